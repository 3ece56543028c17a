/*
 * Base value source for mesh elements: every face, node and edge gets 1, and subclasses override
 * the getters they need.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

public class MeshFunction {
  
  public float getFaceValue(Face face) {
    return 1;
  }  
  
  public float getNodeValue(Node node) {
    return 1;
  } 
  
  public float getEdgeValue(Edge edge) {
    return 1;
  } 
}
