/*
 * Insets selected faces of a mesh. Each chosen face is shrunk in its plane by a per-face offset,
 * and the shrunk copy is pushed along the face normal by a per-face distance. Quads then bridge
 * the gaps between the original, shrunk and moved outlines. The three MeshFunction fields supply
 * the offset, translation and mask values per face. replace reads them and builds a new mesh
 * without changing the input.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import processing.core.PVector;

public class RuleInset {

  public MeshFunction offsetFunction;
  public MeshFunction translateFunction;
  public MeshFunction maskFunction;
  public boolean closed;
  public boolean pyramide;

  public RuleInset(float offset, float translate) {
    // A constant mask of 1 makes every non-fixed face eligible for the inset.
    this(new MeshFunctionConstant(offset), new MeshFunctionConstant(translate), new MeshFunctionConstant(1));
  }

  public RuleInset(float offset, float translate, boolean[] mask) {
    this(new MeshFunctionConstant(offset), new MeshFunctionConstant(translate), new MeshFunctionBoolean(mask));
  }

  public RuleInset(MeshFunction offset, MeshFunction translate, MeshFunction maskFunction) {
    offsetFunction = offset;
    translateFunction = translate;
    this.maskFunction = maskFunction;
  }

  public Mesh replace(Mesh meshIn) {
    Mesh mesh = meshIn.getCopy(); //we need a copy to be able to loop thru while building
    Mesh newMesh = new Mesh();
    for (Face face : mesh.faces) {
      // A face with n points becomes 2n bridging quads plus the moved cap, so a quad yields 9
      // faces.
      if (maskFunction.getFaceValue(face) != 0 && !face.fix) { //inset this face
        Face offsetFace = face.offset3D(offsetFunction.getFaceValue(face));
        PVector normal = face.getNormal();
        // setMag rescales the normal to the translate value, so a value of 0 leaves the cap in the
        // inset plane and collapses the second ring of quads to zero area.
        normal.setMag(translateFunction.getFaceValue(face));
        Face translateFace = offsetFace.getDeepCopy();
        translateFace.translate(normal.x, normal.y, normal.z);

        //create new faces
        for (int i = 0; i < face.getNumPoints(); i++) {
          Node origin1 = face.getPoint(i);
          Node origin2 = face.getPoint(i + 1);
          Node inner1 = offsetFace.getPoint(i);
          Node inner2 = offsetFace.getPoint(i + 1);
          Node far1 = translateFace.getPoint(i);
          Node far2 = translateFace.getPoint(i + 1);
          Face newFace1 = new Face(origin1, origin2, inner2, inner1);
          Face newFace2 = new Face(inner1, inner2, far2, far1);
          newFace1.inheritPropertiesFrom(face);
          newFace2.inheritPropertiesFrom(face);
          newMesh.addFace(newFace1);
          newMesh.addFace(newFace2);
        }
        translateFace.comment = face.comment;
        newMesh.addFace(translateFace);
      } else {
        newMesh.addFace(face);
      }
    }
    newMesh.constructTopology();
    return newMesh;
  }

}
