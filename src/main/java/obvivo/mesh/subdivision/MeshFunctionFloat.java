/*
 * Reads each face value directly from a float array indexed by face id; nodes and edges fall back
 * to the base value of 1.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

public class MeshFunctionFloat extends MeshFunction {
  
  float[] mask;
  
  MeshFunctionFloat(float[] maskIn) {
    // The array reference is kept, so it must stay at least one longer than the largest face id.
    mask = maskIn;   
  }
  
  public float getFaceValue(Face face) {
    return mask[face.id];
  }
  
  public float getNodeValue(Node node) {
    return super.getNodeValue(node);
  }
  
  public float getEdgeValue(Edge edge) {
    return super.getEdgeValue(edge);
  }
  
  
}
