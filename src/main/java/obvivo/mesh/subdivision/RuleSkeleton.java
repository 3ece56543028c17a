/*
 * Replaces each non-fixed face by the faces SkeletonMaker produces from its outline, and copies
 * fixed faces through unchanged. getFaces runs a fresh SkeletonMaker for each polygon and returns
 * its skeletonFaces.
 */
package obvivo.mesh.subdivision;

import obvivo.hEdge.HEFace;
import obvivo.hEdge.HENode;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.polygon.SkeletonMaker;

import java.util.ArrayList;

import processing.core.PVector;

public class RuleSkeleton {

  public Mesh replace(Mesh mesh) {
    Mesh newMesh = new Mesh();
    for (int i = 0; i < mesh.getNumFaces(); i++) {
      Face face = mesh.getFace(i);
      if (!face.fix) {
        ArrayList<PVector> pts = new ArrayList<PVector>();
        for (Node n : face.getPoints()) {
          pts.add(new PVector(n.x, n.y, n.z));
        }
        ArrayList<HEFace> faces = this.getFaces(pts);
        for (HEFace hf : faces) {
          Face nf = new Face();
          for (HENode n : hf.getFaceNodes()) {
            // Each output face gets fresh Node objects marked fixed, so neighbouring faces built
            // here don't share Node objects.
            Node mn = new Node(n);
            mn.fix = true;
            nf.addPoint(mn);
          }
          nf.parent = face;
          // This branch only runs for non-fixed faces, so the new faces are always non-fixed even
          // though their nodes are fixed.
          nf.fix = face.fix;
          nf.comment = face.comment;
          nf.generation = (short) (face.generation + 1);
          newMesh.faces.add(nf);
        }

      } else {
        Face newFace = new Face(face);
        newFace.parent = face;
        newFace.fix = face.fix;
        newFace.comment = face.comment;
        newFace.generation = (short) (face.generation + 1);
        newMesh.faces.add(newFace);
      }
    }
    newMesh.constructTopology();
    return newMesh;
  }

  public ArrayList<HEFace> getFaces (ArrayList<PVector> poly) {
    SkeletonMaker maker = new SkeletonMaker();
    maker.shrinkAll(poly);
    return maker.skeletonFaces;
  }

}
