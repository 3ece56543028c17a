/*
 * Splits every face into one quad per corner. Each quad is built from a vertex point, the two
 * adjacent edge points and a face point, and each point can be pushed along its normal by the
 * function value times an extrude factor. replace stores the mesh and factors in fields, then runs
 * collectNodes before compose, because compose reads the node arrays that collectNodes fills.
 * Fixed elements are placed without extrusion and marked fixed.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RuleSplit {

  Node[] nodeNodes;
  Node[] edgeNodes;
  Node[] faceNodes;
  Mesh mesh;
  Mesh newMesh;
  /**
   * Supplies the per-element extrude values that are multiplied by the three factors.
   */
  public MeshFunction function = new MeshFunction();
  public float extrudeFactorNode;
  public float extrudeFactorEdge;
  public float extrudeFactorFace = 0;

  public Mesh replace(Mesh mesh, float extrudeNode, float extrudeEdge, float extrudeFace) {
    extrudeFactorNode = extrudeNode;
    extrudeFactorEdge = extrudeEdge;
    extrudeFactorFace = extrudeFace;
    this.mesh = mesh;
    newMesh = new Mesh();
    // With all factors 0, as in replace(mesh), the points sit at the original vertices, edge
    // centers and face averages. A quad therefore becomes four quads and a triangle three.
    collectNodes();
    compose();
    newMesh.constructTopology();
    return newMesh;
  }

  public Mesh replace(Mesh mesh) {
    return replace(mesh, 0, 0, 0);
  }

  // ===== SUBTASKS =============================================================

  public void collectNodes() {
    // The arrays are filled by list position but read in compose by id, so ids must match
    // positions in the input mesh.
    nodeNodes = new Node[mesh.getNumPoints()];
    edgeNodes = new Node[mesh.getNumEdges()];
    faceNodes = new Node[mesh.getNumFaces()];
    // faces
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face face = mesh.getFace(i);
      Node node = null;
      if (face.fix) {
        // Fixed faces take their plain average center, without the normal offset that getFacePt
        // would add.
        node = new Node(face.getCenterAverage()); //fixed faces are not extruded
        node.fix = true;
      } else {// normal faces
        node = getFacePt(face);
      }
      faceNodes[i] = node;
      newMesh.addNode(node);
    }
    // edges
    for (int i = 0; i < mesh.edges.size(); i++) {
      Edge edge = mesh.edges.get(i);
      Node node = null;
      if (edge.n1.fix && edge.n2.fix) {
        node = new Node(edge.getCenter());
        node.fix = true;
      } else {
        node = getEdgePt(edge);
      }
      edgeNodes[i] = node;
      newMesh.addNode(node);
    }
    // nodes
    for (int i = 0; i < mesh.getNumPoints(); i++) {
      Node n = mesh.getPoint(i);
      Node node = null;
      if (n.fix) {
        node = new Node(n);
        node.fix = n.fix;
      } else {
        node = getNodePt(n);
      }
      nodeNodes[i] = node;
      newMesh.addNode(node);
    }
  }

  public void compose() {
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face face = mesh.getFace(i);
      for (int ii = 0; ii < face.getNumPoints(); ii++) {
        Node n1 = face.getPoint(ii);
        Node n2 = face.getPoint((ii + 1) % face.getNumPoints());
        Node n3 = face.getPoint((ii + 2) % face.getNumPoints());
        // getEdge must find an edge for each consecutive pair, since e1.id and e2.id are read
        // directly, so the input's topology must already be built.
        Edge e1 = n1.getEdge(n2);
        Edge e2 = n2.getEdge(n3);
        // create new face
        Node[] newNodes = new Node[4];
        newNodes[0] = edgeNodes[e1.id];
        newNodes[1] = nodeNodes[n2.id];
        newNodes[2] = edgeNodes[e2.id];
        newNodes[3] = faceNodes[face.id];
        // add face
        Face newFace = newMesh.addFace(newNodes);
        newFace.inheritPropertiesFrom(face);
      }
    }
    //post-processing: mark the nodes of new fixed faces as fixed
    for (int i = 0; i < newMesh.getNumFaces(); i++) {
      Face face = newMesh.getFace(i);
      if (face.fix) {
        for (int j = 0; j < face.getNumPoints(); j++) {
          Node n = face.getPoint(j);
          n.fix = true;
        }
      }
    }
  }

  // ===== CALCULATIONS =========================================================

  public float getFaceExtrude(Face face) {
    return function.getFaceValue(face);
  }

  public float getEdgeExtrude(Edge edge) {
    return function.getEdgeValue(edge);
  }

  public float getNodeExtrude(Node node) {
    return function.getNodeValue(node);
  }

  // ==== NODE SHAPING

  public Node getNodePt(Node n) {
    Node node = new Node(n);
    node.comment = n.comment;
    PVector normal = n.getNormal();
    normal.mult(this.getNodeExtrude(n) * extrudeFactorNode);
    node.add(normal);
    return node;
  }

  // ==== FACE SHAPING

  public Node getFacePt(Face face) {
    PVector center = face.getCenterAverage();
    Node node = new Node(center.x, center.y, center.z);
    node.comment = face.comment;
    PVector normal = face.getNormal();
    normal.mult(this.getFaceExtrude(face) * extrudeFactorFace);
    node.add(normal);
    node.fix = face.fix;
    return node;
  }

  // ==== EDGE SHAPING

  public Node getEdgePt(Edge edge) {
    Node n1 = edge.n1;
    Node n2 = edge.n2;
    Node newNode = new Node(edge.getCenter());
    // Edges whose two nodes both carry comment 1 keep their midpoint and pass the tag on, skipping
    // extrusion.
    if (n1.comment == 1 && n2.comment == 1) {
      newNode.comment = 1;
      return newNode;
    }
    PVector normal = edge.getNormal();
    normal.mult(this.getEdgeExtrude(edge) * extrudeFactorEdge);
    newNode.add(normal);
    return newNode;
  }

}
