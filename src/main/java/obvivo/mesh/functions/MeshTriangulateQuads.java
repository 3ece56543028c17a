/*
 * Rebuilds the face list as triangles only: triangles are kept, quads are split along the diagonal
 * from point 0 to point 2, and faces of any other size are dropped.
 */
package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;

public class MeshTriangulateQuads{

  public static void triangulateQuads(Mesh mesh){
    ArrayList<Face> newFaces = new ArrayList<Face>();
    for(Face f : mesh.faces){
      if(f.getNumPoints()==3){
        newFaces.add(f);
        continue;
      }
      if(f.getNumPoints()==4){
        newFaces.add(new Face(f.getPoint(0),f.getPoint(1),f.getPoint(2)));
        // Both halves keep the quad's winding, 0-1-2 then 2-3-0, so their orientation matches the
        // source face.
        newFaces.add(new Face(f.getPoint(2),f.getPoint(3),f.getPoint(0)));
      }
    }
    mesh.faces = newFaces;
  }
  
  
}
