/*
 * Turns a boolean array indexed by face id into face values of 1 or 0, while nodes and edges keep
 * the base value of 1.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

public class MeshFunctionBoolean extends MeshFunction {
  
  boolean[] mask;
  
  MeshFunctionBoolean(boolean[] maskIn) {
    // The array reference is stored, so later writes to it change lookups, and it must cover every
    // face id.
    mask = maskIn;   
  }
  
  public float getFaceValue(Face face) {
    if(mask[face.id]) {
      return 1;
    } 
    return 0;
  }
  
  public float getNodeValue(Node node) {
    return super.getNodeValue(node);
  }
  
  public float getEdgeValue(Edge edge) {
    return super.getEdgeValue(edge);
  }
  
  
}
