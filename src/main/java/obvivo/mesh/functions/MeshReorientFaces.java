package obvivo.mesh.functions;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

public class MeshReorientFaces {

  /**
   * Returns false if both faces run through a shared edge in the same direction, since
   * consistently oriented neighbours traverse a shared edge in opposite directions. Faces with no
   * shared edge count as agreeing.
   */
  public static boolean sameOrientation(Face f1, Face f2){
    //check if face1 and 2 have a shared edge and compare order of edge
    for(int i = 0; i < f1.getNumPoints(); i++){
      Node n1 = f1.getPoint(i);
      Node n2 = f1.getPoint((i + 1) % f1.getNumPoints());
      for(int j = 0; j < f2.getNumPoints(); j++){
        Node m1 = f2.getPoint(j);
        Node m2 = f2.getPoint((j + 1) % f2.getNumPoints());
        if(m1 == n1 && m2 == n2){
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns a mesh made of the faces that touch an edge traversed the same way by more than one
   * face.
   */
  public static Mesh check(Mesh mesh) {
    mesh.constructTopology();

    int[] edgeCheck = new int[mesh.edges.size()];

    for (int i = 0; i < mesh.faces.size(); i++) {
      Face f = mesh.faces.get(i);

      for (int ii = 0; ii < f.getNumPoints(); ii++) {
        Node n1 = f.getPoint(ii);
        Node n2 = f.getPoint(ii + 1);

        // Index ii+1 is passed without wrapping, so the last step depends on Face.getPoint
        // handling an index equal to the point count.
        Edge e = n1.getEdge(n2);

        //count edge direction per face; more than one the same way is not two-manifold
        if(e.n1 == n1){
          edgeCheck[e.id]++;
        }else if(e.n1 == n2){
          edgeCheck[e.id]--;
        }
      }
    }
    
    int wrongEdges = 0;

    for(int i = 0; i < edgeCheck.length; i++){
      if(Math.abs(edgeCheck[i]) > 1) {
        wrongEdges++;
      }
    }
    
    Mesh newMesh = new Mesh();

    for (int i = 0; i < mesh.faces.size(); i++) {
      Face f = mesh.faces.get(i);

      for (int ii = 0; ii < f.getNumPoints(); ii++) {
        Node n1 = f.getPoint(ii);
        Node n2 = f.getPoint((ii + 1) % f.getNumPoints());

        Edge e = n1.getEdge(n2);
        
        if(Math.abs(edgeCheck[e.id]) > 1){
          // A face is added once for each offending edge it has, so it can appear several times.
          newMesh.addFace(f);
        }
      }
    }
    newMesh.collectNodesFromFaces();
    return newMesh;
  }  

  /**
   * Breadth-first flood over face neighbours, flipping each newly reached face to match the face
   * it was reached from. Each connected component takes its orientation from its first face.
   */
  public static void reorientFaces(Mesh mesh) {
    constructTopology(mesh);
  
    boolean[] checked = new boolean[mesh.getNumFaces()];
    Arrays.fill(checked, false);
  
    Vector<Face> candidates = new Vector<Face>();
    Vector<Face> nextCandidates = new Vector<Face>();

    int irotate = 0;
    for(int ii = 0; ii < mesh.getNumFaces(); ii++){
      Face startFace = mesh.getFace(ii);
      if(checked[ii]) continue;
      candidates.clear();
      checked[ii] = true;
      candidates.add(startFace);
      
      while(candidates.size() > 0){         
        //collect the neighbouring faces as next candidates
        nextCandidates = new Vector<Face>();
  
        //go over all current faces, align their unchecked neighbours and fill next candidates
        for(int i = 0; i < candidates.size(); i++){
          Face f = candidates.get(i);
          
          ArrayList<Face> nbs = f.getNbFaces();
          for(int j = 0; j < nbs.size(); j++){
            Face nb = nbs.get(j);
            // The face is marked as checked when it is queued, so each face is flipped at most
            // once and the search ends even if orientations conflict around a loop.
            if(!checked[nb.id]) {
              checked[nb.id] = true;
              nextCandidates.add(nb);
              
              if(!sameOrientation(f, nb)){
                  nb.inverse();
                  irotate ++;
              }
            }
          }
        }
        
        candidates = nextCandidates;
      }
    }
  
  
    //check and flag unchecked faces
    for(int ii = 0; ii < mesh.getNumFaces(); ii++){
      if(!checked[ii]) System.out.println("unchecked");
    }
    
    System.out.println("reoriented "+ irotate+" / "+mesh.getNumFaces());
  }

  /********** CONSTRUCTING TOPOLOGY */


  public static void constructTopology(Mesh mesh){
    //create fast access index for all nodes
    mesh.rebuildIds();
    //collect nodes and construct shared nodes
    mesh.collectNodesFromFaces();

    //delete all edges that we have on nodes
    for(int i=0; i<mesh.getNumPoints(); i++){
      Node n = mesh.getPoint(i);
      // Nodes with null edge lists stay null.
      if(n.edges!=null) n.edges = new ArrayList<Edge>();
    }
       
    //construct edges and put onto nodes
    constructEdgesFromFaces(mesh);
  
    //create fast access index for all nodes
    mesh.rebuildIds();    
    
  }


  /******** constructs edges that are shared by two polygons             
   if there is one adjacent polygon, the second face stays null
  ********/

  public static void constructEdgesFromFaces(Mesh mesh){
    mesh.edges = new ArrayList<Edge>();    
    for(int i=0; i<mesh.getNumFaces(); i++){
      Face face = mesh.getFace(i);
       
      //collect edges
      for(int j=0; j<face.getNumPoints(); j++){
        Node node1 = face.getPoint(j);
        Node node2 = face.getPoint(j+1);
        
        // Shared edges are expected to come back from addEdge as one object. The first face goes
        // into f1, the second into f2, and any further faces are not recorded.
        Edge e = mesh.addEdge(node1, node2);
             
        if(e.f1 == null) e.f1=face;
        else if(e.f2 ==null) e.f2=face;             
      }
    }
  }

  /******** END CONSTRUCTING TOPOLOGY */  

}
