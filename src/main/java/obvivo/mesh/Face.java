/*
 * Polygon face of a mesh, holding an ordered list of Node objects that may be shared by reference
 * with edges and other faces. getPoint wraps indices, so consecutive pairs around the ring yield
 * the edges. These are looked up through the nodes and lead to neighbouring faces, which
 * getCurvature uses. Geometric measures derive from the face normal. offset3D rotates the face
 * into the XY plane with getMatrixXY, offsets it there and maps the result back. The copy methods
 * differ in whether nodes are shared, recreated or left out.
 */
package obvivo.mesh;

import obvivo.abstracts.AbstractPolygon;
import obvivo.geom.Plane;
import obvivo.polygon.PolygonFunctions;
import obvivo.polygon.PolygonOffset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import processing.core.PConstants;
import processing.core.PMatrix3D;
import processing.core.PVector;

public class Face extends AbstractPolygon {

  public Object data;
  boolean closed = true;
  public short generation;
  public short comment;
  /**
   * Constructors taking a list or another Face keep that very list rather than copying it.
   */
  public ArrayList<Node> points;
  public Face parent;
  public int col;
  public int id;
  public byte group;
  public boolean fix = false;

  public Face() {
    points = new ArrayList<Node>(3);
  }

  public Face(ArrayList<Node> _points) {
    points = _points;

  }

  /**
   * Shares the other face's point list, so edits through either face affect both; no other
   * property is taken.
   */
  public Face(Face _in) {
    points = _in.points;

  }

  public Face(Node[] _nodes) {
    points = new ArrayList<Node>(_nodes.length);

    for (int i = 0; i < _nodes.length; i++) {
      addPoint(_nodes[i]);
    }

  }
  public Face(PVector[] _nodes) {
    points = new ArrayList<Node>(_nodes.length);

    for (int i = 0; i < _nodes.length; i++) {
      addPoint(new Node(_nodes[i]));
    }
  }
  public Face(int _capacity) {
    points = new ArrayList<Node>(_capacity);

  }

  public Face(float x1, float y1, float x2, float y2) {
    // do it clockwise
    this(new PVector(x1, y1), new PVector(x2, y1), new PVector(x2, y2), new PVector(x1, y2));

  }

  public Face(Node n1, Node n2, Node n3) {
    points = new ArrayList<Node>(3);

    points.add(n1);
    points.add(n2);
    points.add(n3);
  }

  public Face(Node n1, Node n2, Node n3, Node n4) {
    points = new ArrayList<Node>(4);

    points.add(n1);
    points.add(n2);
    points.add(n3);
    points.add(n4);
  }

  public Face(PVector n1, PVector n2, PVector n3) {
    this(new Node(n1), new Node(n2), new Node(n3));
  }

  public Face(PVector n1, PVector n2, PVector n3, PVector n4) {
    this(new Node(n1), new Node(n2), new Node(n3), new Node(n4));
  }

  /**
   * Only reports duplicates: each repeated id prints the whole face once, and nothing is changed
   * or returned.
   */
  public void checkIdenticalIds() {

    ArrayList<Integer> fNodes = new ArrayList<Integer>();

    for (int ii = 0; ii < this.getNumPoints(); ii++) {
      Integer id = this.getPoint(ii).id;
      if (fNodes.contains(id)) {
        System.out.println("face");
        for (int iii = 0; iii < getNumPoints(); iii++) {
          System.out.println("f: " + getPoint(iii));
          System.out.println("fid: " + getPoint(iii).id);
        }


      }
      fNodes.add(id);

    }

  }

  public PVector getCenterAverage() {

    return PolygonFunctions.getAverageCenter(getPoints());

  }


  /**
   * Rotates the face normal onto +Z, then shifts z so the first point lies at z 0. When the normal
   * is (nearly) +Z nothing rotates; for (nearly) -Z it turns half a turn about the x axis.
   */
  public PMatrix3D getMatrixXY() {

    PMatrix3D rot = new PMatrix3D();

    PVector s = new PVector(0, 0, 1);
    PVector normal = getNormal();

    // r is the rotation axis and a the angle from +Z to the normal; acos gives that angle only
    // when the normal has unit length.
    PVector r = s.cross(normal);
    float a = (float) Math.acos(s.dot(normal));
    if (normal.z < 0 && r.magSq() < PConstants.EPSILON) { r.set(1, 0, 0); a = PConstants.PI; }

    // E.g. normal (1,0,0) gives r = (0,1,0) and a = PI/2; rotating by -PI/2 about y maps (1,0,0)
    // onto (0,0,1).
    rot.rotate(-a, r.x, r.y, r.z);

    PVector target = new PVector();
    rot.mult(getPoint(0), target);

    PMatrix3D translate = new PMatrix3D();
    translate.translate(0, 0, -target.z);

    // preApply applies the translation after the rotation, so the rotated first point lands at z
    // 0, and with a planar face so does every point.
    rot.preApply(translate);



    return rot;

  }

  public Face offset3D(float i) {

    float[] offsets = new float[this.getNumPoints()];
    // One offset per point, all equal to i.
    Arrays.fill(offsets, i);
    return offset3D(offsets);

  }

  public void transform(PMatrix3D m) {

    // Changes the nodes in place, so shared nodes also move for the edges and faces that use them.
    for (int i = 0; i < getNumPoints(); i++) {
      Node v = getPoint(i);
      m.mult(v, v);

    }

  }

  public Face offset3D(float[] offset) {


    PMatrix3D pm = getMatrixXY();
    // This face's own nodes are moved into the XY plane for the offset and are moved back below.
    transform(pm);

    ArrayList<PVector> newPts = PolygonOffset.getOffset(offset, points);

    Face result = new Face();


    for (PVector p : newPts) {

      result.addPoint(p.x, p.y, p.z);

    }

    // The inverse is applied twice: once to place the result in 3D and once to restore this face's
    // nodes, which return only up to float rounding.
    pm.invert();
    result.transform(pm);
    transform(pm);

    return result;

  }
  /**
   * Mean distance between this face's normal and each neighbour's normal; e.g. (0,0,1) against
   * (1,0,0) adds about 1.414. With no neighbours it divides 0 by 0 and returns NaN.
   */
  public float getCurvature() {

    ArrayList<Face> faces = getNbFaces();

    PVector normal = getNormal();

    float sumD = 0;

    for (int i = 0; i < faces.size(); i++) {

      Face nb = faces.get(i);
      PVector cNormal = nb.getNormal();

      sumD += normal.dist(cNormal);
    }

    return sumD / faces.size();

  }

    @Override

  public float getHorizontality() {

    // Absolute elevation of the normal above the XY plane in radians: 0 for normal (1,0,0) and
    // PI/2 for (0,0,1) or (0,0,-1).
    PVector normal = getNormal();

    double cL = Math.sqrt((normal.x * normal.x) + (normal.y * normal.y));

    return (float) Math.abs(Math.atan2(normal.z, cL));

  }

  public float getVerticality() {

    PVector normal = getNormal();

    // Both arguments are squares, so the angle lies between 0 and PI/2 and ignores sign; e.g.
    // normal (1,1,0) gives PI/4.
    return (float) Math.atan2(normal.y * normal.y, normal.x * normal.x);

  }


  /**
   * Triangles return 0 directly; otherwise only the first four points are passed to the plane
   * distance, and any points beyond the fourth are not used.
   */
  public float getPlanarity() {

    if (getNumPoints() == 3) {

      return 0;
    }

    return Plane.getDistanceSignedToPlane(getPoint(0), getPoint(1), getPoint(2), getPoint(3));



  }

  /**
   * Faces on the far side of each found edge; edges with no other face are skipped, so border
   * faces return fewer neighbours.
   */
  public ArrayList<Face> getNbFaces() {

    ArrayList<Edge> edges = getEdges();

    ArrayList<Face> faces = new ArrayList<Face>();

    for (int i = 0; i < edges.size(); i++) {

      Edge edge = edges.get(i);

      Face nbFace = edge.getOtherFace(this);

      if (nbFace != null) {
        faces.add(nbFace);

      }

    }

    return faces;

  }

  public ArrayList<Edge> getEdges() {

    ArrayList<Edge> edges = new ArrayList<Edge>();

    for (int i = 0; i < getNumPoints(); i++) {

      Node node1 = getPoint(i);
      // getPoint wraps at the end, so the closing pair is included; e.g. 4 points give pairs 0-1,
      // 1-2, 2-3 and 3-0.
      Node node2 = getPoint(i + 1);

      Edge edge = node1.getEdge(node2);

      if (edge != null) {
        edges.add(edge);


      }

    }

    return edges;
  }


  /**
   * New nodes are created at the same coordinates, so the copy shares no nodes with this face. The
   * new nodes get ids 0..n-1 from addPoint.
   */
  public Face getDeepCopy() {

    Face face = getCopy();

    face.points.clear();

    for (Node n : points) {

      face.addPoint(n.x, n.y, n.z);

    }

    return face;


  }

  /**
   * Copies scalar fields and the data reference but neither parent nor points, so the returned
   * face is empty.
   */
  public Face getCopy() {

    Face face = new Face();

    face.data = data;
    face.id = id;
    face.group = group;
    face.col = col;
    face.comment = comment;
    face.generation = generation;
    face.fix = fix;

    return face;

  }

  public void inheritPropertiesFrom(Face parentFace) {

    parent = parentFace;
    col = parentFace.col;
    fix = parentFace.fix;
    comment = parentFace.comment;

    group = parentFace.group;

    // Generation is one above the parent's, e.g. 2 becomes 3; the short cast wraps past 32767.
    generation = (short) (parentFace.generation + 1);
    data = parentFace.data;

  }

  public ArrayList<Node> getPoints() {
    return points;
  }

  /**
   * Indices wrap: with 4 points, -1 gives index 3 and 5 gives 1. An index below -size still
   * throws, and an empty face fails in the modulo.
   */
  public Node getPoint(int i) {

    if (i < 0) {
      return points.get(getNumPoints() + i);

    } else {

      return points.get(i % getNumPoints());
    }

  }

  @Override public void shift(int _shift) {

    // Points move forward by _shift with wrap-around, e.g. shift 1 turns [a,b,c] into [c,a,b].
    Collections.rotate(points, _shift);

  }

  @Override public AbstractPolygon fabricate() {

    return new Face();
  }

  @Override public PVector fabricatePoint(float x, float y, float z) {
    return new Node(x, y, z);

  }

  /**
   * creates a new node at the given coordinates and appends it
   */
  public Node addPoint(float _x, float _y, float _z) {

    Node n = new Node(_x, _y, _z);
    // The id is the node's index in this face, e.g. the fourth point added gets id 3.
    n.id = getNumPoints();
    points.add(n);

    return n;

  }

  /**
   * Keeps the given node object and its id, and trims spare list capacity after each add.
   */
  public void addPoint(Node node) {

    points.add(node);
    points.trimToSize();

  }

  public Node addPoint(PVector pVector) {

    return addPoint(pVector.x, pVector.y, pVector.z);



  }


  public int getNumPoints() {

    return points.size();

  }

  public void inverse() {

    // Reversing the order flips the face's winding.
    Collections.reverse(points);



  }

  public void removePoint(int i) {

    points.remove(i);

  }

  public void setPoint(int ii, PVector node) {

    // The vector must really be a Node, otherwise the cast throws ClassCastException.
    points.set(ii, (Node) node);

  }

  public void appendFirstPoint() {

    PVector vStart = this.getPoint(0);
    PVector vEnd = this.getPoint(this.getNumPoints() - 1);

    // Only x and y are compared, so a last point that differs only in z counts as closing the
    // ring; when the ring is open, a new node copying the first point is appended.
    if (vStart.x != vEnd.x || vStart.y != vEnd.y) {

      this.addPoint(vStart);
    }



  }

  public void removeLastDuplicatePoint() {

    PVector vStart = this.getPoint(0);
    PVector vEnd = this.getPoint(this.getNumPoints() - 1);
    // Mirrors appendFirstPoint: drops the last point when it matches the first in x and y,
    // ignoring z.
    if (vStart.x == vEnd.x && vStart.y == vEnd.y) {

      this.removePoint(this.getNumPoints() - 1);

    }




  }
}
