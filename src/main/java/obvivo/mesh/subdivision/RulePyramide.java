/*
 * Replaces each non-fixed face with a fan of triangles meeting at one new apex node, turning an
 * n-gon into n triangles. Fixed faces are copied with their properties. The base corners of the
 * triangles reuse the input's Node objects.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RulePyramide {

  public Mesh replace(Mesh mesh, float extrude) {
    Mesh newMesh = new Mesh();
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face face = mesh.getFace(i);
      if (!face.fix) {
        PVector normal = face.getNormal();
        PVector center = face.getCenterAverage();
        normal.mult(extrude);
        // The apex is the face center plus extrude times the normal. With extrude 0, as in
        // replace(mesh), the fan lies flat in the face.
        normal.add(center);
        Node centerNode = new Node(normal);
        for (int ii = 0; ii < face.getNumPoints(); ii++) {
          Node n1 = face.getPoint(ii);
          Node n2 = face.getPoint((ii + 1) % face.getNumPoints());
          Face newFace = newMesh.addFace(n1, n2, centerNode);
          newFace.parent = face;
          newFace.comment = face.comment;
          newFace.group = face.group;
          newFace.generation = (short) (face.generation + 1);
        }
      } else {
        Face newFace = new Face(face);
        newFace.parent = face;
        newFace.fix = face.fix;
        newFace.group = face.group;
        newFace.comment = face.comment;
        newFace.generation = (short) (face.generation + 1);
        newMesh.faces.add(newFace);
      }
    }
    newMesh.constructTopology();
    return newMesh;
  }

  public Mesh replace(Mesh mesh) {
    return replace(mesh, 0);
  }

}
