package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.Arrays;

import processing.core.PConstants;
import processing.core.PMatrix3D;
import processing.core.PVector;

import com.github.quickhull3d.Point3d;
import com.github.quickhull3d.QuickHull3D;

/**
 * Builds pipe meshes: a convex-hull joint around each node plus ring faces along each edge, or a
 * polyline tube from a list of points.
 */
public class MeshPiping{

  
  /******** PIPING */
  public static Mesh pipe(Mesh mesh, int segments, float radius, float nodeRadius){
    int[] edgeSegments = new int[mesh.getNumEdges()];
    Arrays.fill(edgeSegments, segments);
    float[] edgeRadius = new float[mesh.getNumEdges()];
    Arrays.fill(edgeRadius, radius);
    float[] edgeDist1 = new float[mesh.getNumEdges()];
    Arrays.fill(edgeDist1, nodeRadius);
    float[] edgeDist2 = new float[mesh.getNumEdges()];
    Arrays.fill(edgeDist2, nodeRadius);
    return pipe(mesh, edgeSegments, edgeRadius, edgeDist1, edgeDist2);
  }
  
  public static Mesh pipe(Mesh mesh, int[] segments, float[] edgeRadius, float nodeRadius){
    float[] edgeDist1 = new float[mesh.getNumEdges()];
    Arrays.fill(edgeDist1, nodeRadius);
    float[] edgeDist2 = new float[mesh.getNumEdges()];
    Arrays.fill(edgeDist2, nodeRadius);
    return pipe(mesh, segments, edgeRadius, edgeDist1, edgeDist2);
  }
  
  /**
   * All four arrays are indexed by edge id, so edge ids must run from 0 to getNumEdges()-1. Each
   * node's hull includes only the rings of its own edges.
   */
  public static Mesh pipe(Mesh mesh, int[] segments, float[] edgeRadius, float[] edgeDist1, float[] edgeDist2){
    Mesh meshNew = new Mesh();

    //for each edge we store the profile nodes for both sides
    Node[][] profiles1 = new Node[mesh.getNumEdges()][];
    Node[][] profiles2 = new Node[mesh.getNumEdges()][];
    
    //go over all nodes
    for(int j=0; j<mesh.getNumPoints(); j++){
      Node n = mesh.getNode(j);
      //create an empty sphere as input for the convex hull at each node
      Mesh meshSphere = new Mesh();
      
      //check number of required hull points
      int sumProfiles = 0;
      for(int i=0; i<n.edges.size(); i++){
        Edge e = n.getEdge(i);
        sumProfiles += segments[e.id];
      }
      
      //all profile points and sphere points
      Point3d[] hull = new Point3d[sumProfiles + meshSphere.getNumPoints()];
      Node[] hullP = new Node[sumProfiles + meshSphere.getNumPoints()];
      
      int index = 0;
      
      //go over all edges of node n
      for(int i=0; i<n.edges.size(); i++){
        //the edge
        Edge e = n.getEdge(i);
        //generate profile points for edge
        ArrayList<PVector> profile = getProfile(edgeRadius[e.id], segments[e.id]);
        
        //copy points right away
        ArrayList<Node> profileNodes = new ArrayList<Node>();
        for(int jj=0; jj<profile.size(); jj++){
          // getProfile fills the list with Node instances, which is why this cast works.
          Node p = (Node)profile.get(jj);
          Node newNode = new Node(p.x, p.y, p.z);
          profileNodes.add(newNode);      
        }
        
        //bring it to edge position and orientation - PMatrix stuff
        PVector pStart = e.getBetweenAbs(edgeDist1[e.id]);
        // The ring sits edgeDist2 back from the far end, so the two rings are edgeDist1 and
        // edgeDist2 in from the ends. If these sum to more than the edge length, the rings cross
        // over.
        PVector pEnd = e.getBetweenAbs(e.getLength()-edgeDist2[e.id]);

        //rotation around its axis - not random
        //also if it so happens that edge is parallel with z axis, choose exception
        PVector ab = PVector.sub(pEnd, pStart);
        // Swapping two components gives an up vector that is not parallel to the edge. If x and y
        // are both zero the edge lies along z, so x and z are swapped instead.
        if(ab.y==0 && ab.x==0){
          float t = ab.x;
          ab.x=-ab.z;
          ab.z=t;
        }else{
          float t = ab.y;
          ab.y=-ab.x;
          ab.x=t;
        }
        
        Node[][] cProfiles = profiles1;

        // Rings are always built pointing from this node into the edge. The n2 side goes into
        // profiles2 with the up vector flipped so the two rings line up.
        if(e.n1!=n){
          PVector temp = pStart;
          pStart=pEnd;
          pEnd=temp;
          cProfiles=profiles2;
          //rotation the other way
          ab.mult(-1);
        }

        PMatrix3D pm = getPMatrix(pStart, pEnd, new PVector(ab.x, ab.y, ab.z));
        
        cProfiles[e.id] = new Node[profileNodes.size()];

        //now copy transformed points
        for(int jj=0; jj<profileNodes.size(); jj++){
          PVector p = profileNodes.get(jj);
          pm.mult(p, p);
          //for convex hull
          hull[index] = new Point3d(p.x, p.y, p.z);
          
          Node newNode = new Node(p.x, p.y, p.z);
          hullP[index] = newNode;
          meshNew.addNode(newNode);
          // Tags the node with the local edge index, so the hull step can tell which faces lie
          // entirely within one ring.
          newNode.id = i;
          //remember this ring for new mesh
          cProfiles[e.id][jj]=newNode;
          index++;
        }
      }
      
      //build new mesh(!)
      //if 3 ring segments, then easy we just need 1 triangle face
      if(hullP.length==3){
        Face f = new Face(hullP[0], hullP[1], hullP[2]);
        meshNew.addFace(f);
      }else if(n.edges.size()>1){
        //build convex hull
        QuickHull3D qh = new QuickHull3D();
        qh.build(hull);
        index = 0;
        // POINT_RELATIVE returns hull faces indexed by input point order, so they map straight
        // into hullP.
        int[][] indexes = qh.getFaces(QuickHull3D.POINT_RELATIVE);
        for(int i=0; i<indexes.length; i++){
          Face f = new Face();
          //if all node ids the same: dont't add face
          boolean partOfRings = true;
          for(int ii=0; ii<indexes[i].length; ii++){
            int vIndex = indexes[i][ii];
            Node nd = hullP[vIndex];
            if(nd.id<0) partOfRings=false;
            // A face whose vertices all come from one ring would cover the pipe opening, so it is
            // dropped.
            if(nd.id!=hullP[indexes[i][0]].id) partOfRings=false;
            f.addPoint(nd);
          }
          if(!partOfRings) meshNew.addFace(f);
        }
      }
    }
    
      
    
    //add all the ring faces
    //each edge side has a ring (coulbe circles or single point)
    for(int i=0; i<mesh.getNumEdges(); i++){
      Edge e = mesh.getEdge(i);
      //get rings from indexes
      Node[] ring1 = profiles1[e.id];
      Node[] ring2 = profiles2[e.id];

      //if([edge] is single point we will do later
      //connect the vertices between both sides
      if(ring1.length>1){
        //loop, wrap around
        for(int ii=0; ii<ring1.length; ii++){
          //wrapping around
          int nextNextIndex = (ii+2)%ring1.length;
          int nextIndex = (ii+1)%ring1.length;
          int prevIndex = ii-1;
          if(prevIndex<0) prevIndex=ring1.length-1;
          //add face
          Face f = new Face();
          //add points, please note the inversions
          f.addPoint(ring1[ii]);
          f.addPoint(ring1[nextIndex]);
          // The far ring was built in the opposite orientation, so it is walked in reverse, offset
          // by one step, to pair with ring1[ii] and ring1[ii+1].
          f.addPoint(ring2[ring1.length-1-nextNextIndex]);
          f.addPoint(ring2[ring1.length-1-nextIndex]);
          meshNew.addFace(f);
        }
      }
    }
         
    //connect topologically
    meshNew.rebuildIds();
    // Nodes are all created as separate objects, so this only discards nodes that no face uses.
    MeshVertexWeld.removeUnusedAndDuplicates(meshNew);
    meshNew.constructTopology();
    
    //now at single points there still are edges to connect
    for(int i=0; i<mesh.getNumEdges(); i++){
      Edge e = mesh.getEdge(i);
      //get rings from indexes
      Node[] ring1 = profiles1[e.id];
      Node[] ring2 = profiles2[e.id];
      //connect the single points of both sides
      if(ring1.length==1){
        Edge eNew = new Edge(ring1[0], ring2[0]);
        // Every added edge is given the same id, one past the input edge count, and rebuildIds
        // below then renumbers them.
        eNew.id = mesh.getNumEdges();
        meshNew.addEdge(eNew);
      }
    }
 
    //in case checking needed
    meshNew.rebuildIds();
    return meshNew;
  }

  /**
   * Builds a look-at transform and inverts it, so the result maps local profile coordinates (z
   * along eye to target) into world space. up must not be parallel to target minus eye, or the
   * cross product becomes zero.
   */
  public static PMatrix3D getPMatrix(PVector eye, PVector target, PVector up){
    // P - E = Z = backv
    PVector zAxis = PVector.sub(target, eye);
    // normalize Z, we already have Z = P-E
    zAxis.normalize();
    // the X axis is perpendicular to Z and V' , so this is a cross product
    PVector xAxis = up.cross(zAxis);
    xAxis.normalize();
    // the Y axis is perpendicular to X and Z i.e. (Y=Z x X) since we already normalized
    PVector yAxis = zAxis.cross(xAxis);
    
    // Calculate the dot product of each axis and the eye vector
    PMatrix3D pm = new PMatrix3D();

    //stored in row-major order!
    pm.m00 = xAxis.x;
    pm.m01 = xAxis.y;
    pm.m02 = xAxis.z;
    pm.m03 = -xAxis.dot(eye);
    pm.m10 = yAxis.x;
    pm.m11 = yAxis.y;
    pm.m12 = yAxis.z;
    pm.m13 = -yAxis.dot(eye);
    pm.m20 = zAxis.x;
    pm.m21 = zAxis.y;
    pm.m22 = zAxis.z;
    pm.m23 = -zAxis.dot(eye);
    pm.m30 = 0;
    pm.m31 = 0;
    pm.m32 = 0;
    pm.m33 = 1f;
    
    pm.invert();

    return pm;
  }



  public static ArrayList<PVector> getProfile(float radius, int nSegments){
    ArrayList<PVector> profile = new ArrayList<PVector>();
    
    // The angle is incremented before use, so the first point is at deltaAngle and the last is at
    // 2π. Example: with 4 segments the points are at 90, 180, 270 and 360 degrees.
    float deltaAngle = PConstants.TWO_PI/nSegments;
    float angle = 0;
    for (int i = 0; i < nSegments;i++) {
      angle += deltaAngle;
      profile.add(new Node(
          radius*(float)Math.cos(angle),
          radius*(float)Math.sin(angle)));
    }
    
    return profile;
  }

  /**
   * Puts one ring at each point and links consecutive rings with quads. n points give n rings and
   * n-1 quad bands.
   */
  public static Mesh pipe(ArrayList<PVector> nodes, int segments, float radius, PVector up){

    Mesh pipe = new Mesh();

    PMatrix3D m = null;

    for(int i = 0; i < nodes.size(); i++){

      PVector n1 = nodes.get(i);
      PVector n2 = null;

      if(i==nodes.size()-1){
        n2 = nodes.get(i-1).get();

        n2.x = n1.x + (n1.x - n2.x);
        n2.y = n1.y + (n1.y - n2.y);
        n2.z = n1.z + (n1.z - n2.z);
      }else{
        n2 = nodes.get(i+1);
      }

      m = getPMatrix(n1, n2, up);

      ArrayList<PVector> profile = getProfile(radius, segments);

      for(int j = 0; j < profile.size(); j++){
        PVector p = profile.get(j);
        m.mult(p, p);

        pipe.addNode(p.x, p.y, p.z);
      }
    }

    // The loop stops one ring before the end because each band connects ring i to ring i+segments.
    for(int i = 0; i < pipe.getNumPoints() - segments; i+=segments){
      for(int j = 0; j < segments; j++){
        int j2 = (j + 1) % segments;
        pipe.addFace(i + j, i + j2, i + j2 + segments, i + j + segments);
      }
    }

    return pipe;
  }
}
