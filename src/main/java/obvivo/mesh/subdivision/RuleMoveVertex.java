/*
 * Displaces non-fixed mesh nodes along their normals by a triangle wave, scaled by strength and by
 * the node's z, so nodes at z = 0 stay put. The vertical variant varies the wave with the angle
 * around the z axis. The horizontal variant varies it with the tilt of the node's normal.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RuleMoveVertex {


  public void waveVerticesVertical(Mesh mesh, float strength, int frequence) {
    // All normals are taken before any node moves, so earlier moves don't change the normals of
    // later nodes.
    PVector[] normals = new PVector[mesh.getNumPoints()];
    for (int i = 0; i < mesh.getNumPoints(); i++) {
      Node n = mesh.getPoint(i);
      normals[i] = n.getNormal();
    }
    for (int i = 0; i < mesh.getNumPoints(); i++) {
      Node n = mesh.getPoint(i);
      if (!n.fix) {
        PVector normal = normals[i];
        float angle  = (float) (Math.atan2(n.y, n.x) + Math.PI);
        float rythm = (float) (angle / (2 * Math.PI / frequence) );
        float remaining = rythm - (int) rythm;
        // Folds the fraction into a 0 to 0.5 triangle wave. With frequence 4, the point (1,1)
        // gives angle 5π/4 and rythm 2.5, the full 0.5 step. The point (0,1) gives rythm 3.0 and
        // no move.
        if (remaining > 0.5f) {
          remaining = 1 - remaining;
        }
        normal.mult(remaining * strength * n.z);
        n.add(normal);
      }
    }
  }

  public void waveVerticesHorizontal(Mesh mesh, float strength, int frequence) {
    PVector[] normals = new PVector[mesh.getNumPoints()];
    for (int i = 0; i < mesh.getNumPoints(); i++) {
      Node n = mesh.getPoint(i);
      normals[i] = n.getNormal();
    }
    for (int i = 0; i < mesh.getNumPoints(); i++) {
      Node n = mesh.getPoint(i);
      if (!n.fix) {
        PVector normal = normals[i];
        float dZ = normal.z;
        float dXY = (float) Math.sqrt(normal.x * normal.x + normal.y * normal.y);
        float angle  = (float) (Math.atan2(dXY, dZ) + Math.PI);
        float rythm = (float) (angle / (Math.PI / frequence) );
        float remaining = rythm - (int) Math.floor(rythm);
        if (remaining > 0.5f) {
          remaining = 1 - remaining;
        }
        normal.mult(remaining * strength * n.z);
        n.add(normal);
      }
    }
  }


}
