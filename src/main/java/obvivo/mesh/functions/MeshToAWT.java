package obvivo.mesh.functions;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;

import java.awt.geom.Area;
import java.awt.geom.PathIterator;

import processing.core.PVector;

public class MeshToAWT {
  public static Mesh getPoints(Area area){
    // A null transform means the path coordinates are taken as they are.
    return getPoints(area.getPathIterator(null));
  }
  
  /**
   * Extract the points of a PathIterator, creating a new face for each subpath.
   * Only move and line segments are used.
  */
  public static Mesh getPoints(PathIterator pi){
    Mesh mesh = new Mesh();
    Face face = null;
    while(!pi.isDone()) {
      double[] coordinates = new double[6];
      int type = pi.currentSegment(coordinates);
      switch(type) {
        case PathIterator.SEG_MOVETO:
          face = new Face();
          mesh.addFace(face);
          face.addPoint(new Node((float)coordinates[0], (float)coordinates[1]));
        break;
        case PathIterator.SEG_LINETO:
          PVector newP = new PVector((float)coordinates[0], (float)coordinates[1]);
          //skip points equal to the first point of the face
          if(!face.getPoint(0).equals(newP))
            face.addPoint(newP);
        break;
        case PathIterator.SEG_CLOSE:
          System.out.println("FACE CLOSED");
        break;
      }
      pi.next();
    }
    mesh.collectNodesFromFaces();
    return mesh;
  }
  
  
}
