/*
 * Thickens a mesh in place into a shell. Every node is duplicated and moved, either by a fixed
 * vector, along its normal, or along its normal unless a ray check reports a hit. Every face is
 * duplicated onto the moved nodes with reversed winding, and optional side quads close open
 * boundaries. offsetGroups also splits the shell by face comment into separate pieces that share
 * no nodes. Each method runs rebuildIds first and constructTopology last, and the boundary test in
 * between reads the edges built before the call.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshInside;

import java.util.ArrayList;

import processing.core.PVector;

public class RuleOffset {

  public void offsetVector(Mesh mesh, float x, float y, float z, boolean closeSides) {
    mesh.rebuildIds();
    PVector movement = new PVector(x, y, z);
    // The copy of the node at index k lands at index k + nNodes. The later lookups through n.id +
    // nNodes rely on rebuildIds having made ids match these positions.
    int nNodes = mesh.getNumPoints(); //amount before new nodes are added
    int nFaces = mesh.getNumFaces(); //amount before new nodes are added
    for (int i = 0; i < nNodes; i++) {
      Node n = mesh.getPoint(i);
      Node node = new Node(n);
      node.add(movement);
      mesh.addNode(node);
    }
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumPoints()];
      for (int j = 0; j < face.getNumPoints(); j++) {
        Node n = face.getPoint(j);
        nodes[j] = mesh.getPoint(n.id + nNodes);
      }
      // The copy of face i ends up at index i + nFaces, and inverse reverses its winding relative
      // to the source face.
      Face newFace = mesh.addFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      newFace.group = face.group;
      newFace.generation = (short) (face.generation + 1);
      newFace.inverse();
    }
    if (closeSides) {
      for (int faceIndex = 0; faceIndex < nFaces; faceIndex++) {
        Face face = mesh.getFace(faceIndex);
        //check for sides
        ArrayList<Edge> edges = face.getEdges();
        for (int edgeIndex = 0; edgeIndex < edges.size(); edgeIndex++) {
          Edge e = edges.get(edgeIndex);
          // An edge with a missing face is an open boundary, and it gets a quad joining it to its
          // moved copy. For example, a single open quad gives 4 moved nodes, one copied face and 4
          // side quads: six faces closing a box.
          if (e.f1 == null || e.f2 == null) {
            Face newFace = mesh.addFace(e.n2.id, e.n1.id, e.n1.id + nNodes, e.n2.id + nNodes);
            newFace.parent = face;
            newFace.comment = face.comment;
            newFace.generation = (short) (face.generation + 1);
          }
        }
      }
    }
    mesh.constructTopology();
  }

  public void offset(Mesh mesh, float offset, boolean closeSides) {
    mesh.rebuildIds();
    int nNodes = mesh.getNumPoints(); //amount before new nodes are added
    int nFaces = mesh.getNumFaces(); //amount before new nodes are added
    for (int i = 0; i < nNodes; i++) {
      Node n = mesh.getPoint(i);
      PVector normal = n.getNormal();
      normal.setMag(offset);
      Node node = new Node(n);
      node.add(normal);
      mesh.addNode(node);
    }
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumPoints()];
      for (int j = 0; j < face.getNumPoints(); j++) {
        Node n = face.getPoint(j);
        nodes[j] = mesh.getPoint(n.id + nNodes);
      }
      Face newFace = mesh.addFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      // Unlike offsetVector, this copies col rather than group.
      newFace.col = face.col;
      newFace.generation = (short) (face.generation + 1);
      newFace.inverse();
    }
    if (closeSides) {
      for (int faceIndex = 0; faceIndex < nFaces; faceIndex++) {
        Face face = mesh.getFace(faceIndex);
        //check for sides
        ArrayList<Edge> edges = face.getEdges();
        for (int edgeIndex = 0; edgeIndex < edges.size(); edgeIndex++) {
          Edge e = edges.get(edgeIndex);
          if (e.f1 == null || e.f2 == null) {
            Face newFace = mesh.addFace(e.n2.id, e.n1.id, e.n1.id + nNodes, e.n2.id + nNodes);
            newFace.parent = face;
            newFace.comment = face.comment;
            newFace.generation = (short) (face.generation + 1);
          }
        }
      }
    }
    mesh.constructTopology();
  }


  public void offsetCheck(Mesh mesh, float offset, boolean closeSides) {
    mesh.rebuildIds();
    int nNodes = mesh.getNumPoints(); //amount before new nodes are added
    int nFaces = mesh.getNumFaces(); //amount before new nodes are added
    for (int i = 0; i < nNodes; i++) {
      Node n = mesh.getPoint(i);
      PVector normal = n.getNormal();
      normal.setMag(offset);
      Node node = new Node(n);
      // The ray test sees only the original faces, since the copies are added after this loop. On
      // a hit, the copy stays at the original position, leaving a zero-thickness spot.
      if (!MeshInside.intersects(mesh.faces, n.x, n.y, n.z, normal.x, normal.y, normal.z)) {
        node.add(normal);
      }
      mesh.addNode(node);
    }
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumPoints()];
      for (int j = 0; j < face.getNumPoints(); j++) {
        Node n = face.getPoint(j);
        nodes[j] = mesh.getPoint(n.id + nNodes);
      }
      Face newFace = mesh.addFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      newFace.generation = (short) (face.generation + 1);
      newFace.inverse();
    }
    if (closeSides) {
      for (int faceIndex = 0; faceIndex < nFaces; faceIndex++) {
        Face face = mesh.getFace(faceIndex);
        //check for sides
        ArrayList<Edge> edges = face.getEdges();
        for (int edgeIndex = 0; edgeIndex < edges.size(); edgeIndex++) {
          Edge e = edges.get(edgeIndex);
          if (e.f1 == null || e.f2 == null) {
            Face newFace = mesh.addFace(e.n2.id, e.n1.id, e.n1.id + nNodes, e.n2.id + nNodes);
            newFace.parent = face;
            newFace.comment = face.comment;
            newFace.generation = (short) (face.generation + 1);
          }
        }
      }
    }
    mesh.constructTopology();
  }

  public void offsetGroups(Mesh mesh, float offset, boolean closeSides) {
    mesh.rebuildIds();
    int nNodes = mesh.getNumPoints(); //amount before new nodes are added
    int nFaces = mesh.getNumFaces(); //amount before new nodes are added
    for (int i = 0; i < nNodes; i++) {
      Node n = mesh.getPoint(i);
      PVector normal = n.getNormal();
      normal.setMag(offset);
      Node node = new Node(n);
      node.add(normal);
      mesh.addNode(node);
    }
    for (int i = 0; i < nFaces; i++) {
      Face face = mesh.getFace(i);
      Node[] nodes = new Node[face.getNumPoints()];
      for (int j = 0; j < face.getNumPoints(); j++) {
        Node n = face.getPoint(j);
        nodes[j] = mesh.getPoint(n.id + nNodes);
      }
      Face newFace = mesh.addFace(nodes);
      newFace.parent = face;
      newFace.comment = face.comment;
      newFace.generation = (short) (face.generation + 1);
      newFace.inverse();
    }
    ArrayList<Mesh> newMeshes = new ArrayList<Mesh>();
    // Faces whose comment lies outside 0 to 19 are never picked up, so they drop out of the
    // rebuilt mesh.
    for (short s = 0; s < 20; s++) { //NOTE: hard coded limit of 20 groups!!!
      Mesh meshnew = new Mesh();
      //add original and offset faces
      for (int i = 0; i < nFaces; i++) {
        Face face = mesh.getFace(i);
        if (face.comment == s) {
          meshnew.faces.add(face);
          // The offset twin of face i sits at i + nFaces, from the shell pass above.
          meshnew.faces.add(mesh.getFace(i + nFaces));
          //side faces
          ArrayList<Edge> edges = face.getEdges();
          for (int edgeIndex = 0; edgeIndex < edges.size(); edgeIndex++) {
            Edge e = edges.get(edgeIndex);
            // Side walls go on open boundaries and on edges between faces of different comment, so
            // each group is closed on its own. An edge shared by two groups gets one wall from
            // each side.
            if (e.f1 == null || e.f2 == null || e.f1.comment != e.f2.comment) {
              Face newFace = new Face(e.n2, e.n1, mesh.points.get(e.n1.id + nNodes), mesh.points.get(e.n2.id + nNodes));
              if (e.f2 == face) newFace.inverse(); // face runs the edge from n2 to n1
              newFace.parent = face;
              // A wall is fixed if its source face is fixed, if both its edge nodes are fixed, or
              // if it separates two groups.
              newFace.fix = face.fix;
              if (e.n1.fix && e.n2.fix) {
                newFace.fix = true;
              }
              if (e.f1 != null && e.f2 != null && e.f1.comment != e.f2.comment) {
                newFace.fix = true;
              }
              newFace.comment = face.comment;
              newFace.generation = (short) (face.generation + 1);
              meshnew.faces.add(newFace);
            }
          }
        }
      }
      if (meshnew.faces.size() > 0) {
        // Every group gets its own copies of all point positions, and its faces are repointed to
        // these by id. As a result, groups no longer share Node objects and can move apart. The
        // faces are the same objects as in mesh and are modified in place.
        for (int i = 0; i < mesh.points.size(); i++) {
          Node n = mesh.points.get(i);
          meshnew.addPoint(n.x, n.y, n.z);
        }
        //map to the new nodes
        for (int i = 0; i < meshnew.faces.size(); i++) {
          Face f = meshnew.faces.get(i);
          for (int j = 0; j < f.getNumPoints(); j++) {
            f.setPoint(j, meshnew.points.get(f.getPoint(j).id));
          }
        }
        newMeshes.add(meshnew);
      }
    }
    //rebuild meshes
    mesh.points.clear();
    mesh.faces.clear();
    mesh.edges.clear();
    //add faces in new meshes
    for (int i = 0; i < newMeshes.size(); i++) {
      Mesh meshNew = newMeshes.get(i);
      mesh.faces.addAll(meshNew.faces);
    }
    mesh.collectNodesFromFaces();
    mesh.constructTopology();
  }

}
