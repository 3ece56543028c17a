/*
 * Returns one stored constant for every face, node and edge; the constructor without an argument
 * leaves it at 0, and the public field can be reassigned later.
 */
package obvivo.mesh.subdivision;

import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

public class MeshFunctionConstant extends MeshFunction {
  
  public float constant = 0;
  
  public MeshFunctionConstant(float constantIn) {
    constant = constantIn;
  }
  
  public float getFaceValue(Face face) {
    return constant;
  }

  public float getNodeValue(Node node) {
    return constant;
  } 
  
  public float getEdgeValue(Edge edge) {
    return constant;
  } 
  
  public MeshFunctionConstant() {}
}
