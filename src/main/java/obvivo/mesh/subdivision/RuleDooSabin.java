/*
 * Builds a Doo-Sabin style mesh in one pass. Each original face becomes a shrunken copy, each node
 * becomes a face through the copies' corners around it once it gathers three or more, and each
 * edge becomes a quad bridging the copies on its two sides. An edge lacking a face gets a
 * shortened replacement edge whose ends stand in for absent corners. Corner nodes are reused
 * across new faces, not duplicated. Each new face is tagged with FACEFACE, NODEFACE or EDGEFACE,
 * and getNewFace and getNewEdge carry the geometry subclasses override.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import processing.core.PVector;

public class RuleDooSabin {

  /**
   * These tags go into each new face's comment to record whether it came from a node, an edge or a
   * face.
   */
  public static final short NODEFACE = 1;
  public static final short EDGEFACE = 2;
  public static final short FACEFACE = 0;

  /**
   * Compares two edges at node c by the turn between their directions, read against c's normal;
   * the result is only the sign, so equal or collinear directions give 0.
   */
  class EdgeComparator implements Comparator<Edge> {

    Node c;
    PVector n;

    EdgeComparator(Node c) {
      this.c = c;
      this.n = c.getNormal();
    }

    public int compare(Edge o1, Edge o2) {
      PVector cross = new PVector();
      PVector.cross(
        PVector.sub(o1.getOtherNode(c), c).normalize(),
        PVector.sub(o2.getOtherNode(c), c).normalize(),
        cross);
      cross.normalize();
      return (int) Math.signum(PVector.dot(n, cross));
    }
  }

  public Mesh replace(Mesh mesh) {

    Mesh newMesh = new Mesh();

    // Edges must be ordered around each node before node faces are built, because corners are
    // added in edge order.
    for (Node n : mesh.points) {
      sortEdges(n);
    }

    // Face copies go in first and in mesh.faces order, so later lookups by f.id find them. This
    // holds only while each face's id equals its position.
    for (Face f : mesh.faces) {
      Face newFace = getNewFace(f);
      newFace.comment = FACEFACE;
      newMesh.faces.add(newFace);
    }

    HashMap<Edge, Edge> newEdges = new HashMap<Edge, Edge>();
    // Only edges with a missing face get a shortened edge, so the map is read only on those paths.
    for (Edge e : mesh.edges) {
      if (e.f1 == null || e.f2 == null) {
        Edge newEdge = getNewEdge(e);
        newEdges.put(e, newEdge);
      }
    }

    for (Node n : mesh.points) {
      Face nodeFace = new Face();
      newMesh.faces.add(nodeFace);
      ArrayList<Face> nodeFaces = new ArrayList<Face>();
      for (Edge e : n.edges) {
        // Which side's face is taken depends on whether n is the edge's first end, keeping the
        // walk on one consistent side as the sorted edges turn around n.
        Face f = e.f1;
        if (n == e.n1) {
          f = e.f2;
        }
        if (f != null) {
          nodeFaces.add(f);
          int index = f.points.indexOf(n);
          Face nFace = newMesh.faces.get(f.id);
          // A face copy keeps the original's point order, so the index of n in f picks the
          // shrunken corner belonging to n, and the same Node object is shared, not copied.
          nodeFace.addPoint(nFace.getPoint(index));
        }

        if (f == null) {
          Edge ef = newEdges.get(e);
          // At an open side, the node face gets a copy of n plus the shortened edge's end near n,
          // which closes the node face along the boundary.
          nodeFace.addPoint(n.getCopy());
          if (n == e.n1) {
            nodeFace.addPoint(ef.n1);
          } else {
            nodeFace.addPoint(ef.n2);
          }
        }

        if (e.getOtherFace(f) == null) {
          Edge ef = newEdges.get(e);
          if (n == e.n1) {
            nodeFace.addPoint(ef.n1);
          } else {
            nodeFace.addPoint(ef.n2);
          }
        }
      }
      // Node faces with fewer than three corners, such as one on a lone dangling edge, are
      // dropped. Removal only touches entries after the face copies, so f.id lookups stay valid.
      if (nodeFace.points.size() < 3) {
        newMesh.faces.remove(nodeFace);
      }
      nodeFace.comment = NODEFACE;
    }

    for (Edge e : mesh.edges) {
      Face edgeFace = new Face();
      newMesh.faces.add(edgeFace);
      Face f1 = e.getFace(e.n1);
      Face f2 = e.getFace(e.n2);
      if (f1 != null) {
        int index1 = f1.points.indexOf(e.n1);
        int index2 = f1.points.indexOf(e.n2);
        Face nFace1 = newMesh.faces.get(f1.id);
        // Both corners come from one face copy, found by each end's index in the original face.
        edgeFace.addPoint(nFace1.getPoint(index1));
        edgeFace.addPoint(nFace1.getPoint(index2));
      } else {
        Edge ef = newEdges.get(e);
        edgeFace.addPoint(ef.n1);
        edgeFace.addPoint(ef.n2);
      }
      
      if (f2 != null) {
        // The ends are taken in reverse order on the second side, so the four corners run around
        // the quad without crossing.
        int index3 = f2.points.indexOf(e.n2);
        int index4 = f2.points.indexOf(e.n1);
        Face nFace2 = newMesh.faces.get(f2.id);
        edgeFace.addPoint(nFace2.getPoint(index3));
        edgeFace.addPoint(nFace2.getPoint(index4));
      } else {
        Edge ef = newEdges.get(e);
        edgeFace.addPoint(ef.n2);
        edgeFace.addPoint(ef.n1);
      }
      if (edgeFace.points.size() < 3) {
        newMesh.faces.remove(edgeFace);
      }
      edgeFace.comment = EDGEFACE;
      // Flipped so the bridging quad faces the same way as its neighbours.
      edgeFace.inverse();
    }

    // Called only after every face is added, so nodes shared between face copies, node faces and
    // edge faces are collected once.
    newMesh.collectNodesFromFaces();
    newMesh.constructTopology();
    return newMesh;
  }

  public Face getNewFace(Face f) {
    PVector c = f.getCenterAverage();
    Face newFace = new Face();
    for (int i = 0; i < f.getNumPoints(); i++) {
      Node newNode = new Node();
      // At the first and last corner, i-1 and i+1 reach past the ends, so the neighbours depend on
      // how getPoint handles those indices.
      Node n0 = f.getPoint(i - 1);
      Node n1 = f.getPoint(i);
      Node n2 = f.getPoint(i + 1);
      // Each new corner averages the face center, the corner and its two edge midpoints. For the
      // square (0,0),(2,0),(2,2),(0,2), corner (0,0) gives the average of (1,1), (0,0), (0,1) and
      // (1,0), which is (0.5,0.5).
      newNode.x = (c.x + n1.x + (n0.x + n1.x) / 2 + (n1.x + n2.x) / 2) / 4;
      newNode.y = (c.y + n1.y + (n0.y + n1.y) / 2 + (n1.y + n2.y) / 2) / 4;
      newNode.z = (c.z + n1.z + (n0.z + n1.z) / 2 + (n1.z + n2.z) / 2) / 4;
      newFace.addPoint(newNode);
    }
    return newFace;
  }

  public Edge getNewEdge(Edge e) {
    PVector c = e.getCenter();
    Node n1 = new Node();
    // Each end is averaged with e.getCenter(); if that is the midpoint, an edge from 0 to 4
    // becomes one from 1 to 3.
    n1.x = (c.x + e.n1.x) / 2;
    n1.y = (c.y + e.n1.y) / 2;
    n1.z = (c.z + e.n1.z) / 2;
    Node n2 = new Node();
    n2.x = (c.x + e.n2.x) / 2;
    n2.y = (c.y + e.n2.y) / 2;
    n2.z = (c.z + e.n2.z) / 2;
    return new Edge(n1, n2);
  }

  public void sortEdges(Node n) {
    EdgeComparator comp = new EdgeComparator(n);
    // Sorting with the sign comparator and then reversing sets the direction in which replace
    // walks around n.
    n.edges.sort(comp);
    Collections.reverse(n.edges);
  }
}
