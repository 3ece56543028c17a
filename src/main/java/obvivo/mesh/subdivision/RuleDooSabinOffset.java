/*
 * Swaps the Doo-Sabin geometry for a fixed-distance version, while the topology from the inherited
 * replace stays unchanged. Faces are inset through their own offset3D. Shortened boundary edges
 * move each end by offset along the edge direction.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.util.ArrayList;

import processing.core.PVector;

public class RuleDooSabinOffset extends RuleDooSabin {

  public float offset = 0;

  public Mesh replace(Mesh mesh, float offset) {
    // The overridden getters read this field, so it must be set before the inherited replace runs.
    this.offset = offset;
    return replace(mesh);
  }    

  public Face getNewFace(Face f) {
    // New face corners come from offsetting the face in its own plane by the same offset.
    ArrayList<Node> pts = f.offset3D(offset).points;
    Face newFace = new Face();
    for(PVector p : pts) {
      newFace.addPoint(p);
    }
    return newFace;
  }

  public Edge getNewEdge(Edge e) {
    PVector ab = e.getVector(); 
    // The vector's length is set to offset, so each end moves that distance, and an offset of 0
    // leaves the edge unchanged.
    ab.setMag(offset);
    Edge newEdge = new Edge();

    newEdge.n1 = new Node(
      e.x1() + ab.x, 
      e.y1() + ab.y, 
      e.z1() + ab.z);

    // The second end moves against ab while the first moves along it, shifting the two ends in
    // opposite directions along the edge.
    newEdge.n2 = new Node(
      e.x2() - ab.x, 
      e.y2() - ab.y, 
      e.z2() - ab.z);
    return newEdge;
  }
}
