/*
 * Normalizes each face's histogram value through the histogram's map onto 0..1 and feeds it to a
 * Function. Node values average the normalized inputs first and apply the function once. Edge
 * values instead average the function's outputs for the adjacent faces.
 */
package obvivo.mesh.subdivision;

import obvivo.math.Function;
import obvivo.math.Histogram;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.util.ArrayList;

public class MeshFunctionSine extends MeshFunction {

  public Histogram histogram;
  public Function function;

  /**
   * Returns the normalized input before the function is applied; getNodeValue reuses it to average
   * inputs.
   */
  public float getFaceV(Face face) {    
    float val = histogram.values[face.id];
    return histogram.map(val, 0, 1);
  }

  public float getFaceValue(Face face) {
    return function.getValue(getFaceV(face));
  }

  public float getNodeValue(Node node) {
    ArrayList<Face> faces = node.getFaces();
    float sum = 0;
    for (int i = 0; i < faces.size(); i++) {
      sum += getFaceV(faces.get(i));
    }
    // Averaging before the function differs from averaging function outputs whenever the function
    // is not linear.
    return function.getValue(sum / faces.size());
  }

  public float getEdgeValue(Edge edge) {
    float sum = 0;
    if (edge.f1 != null) {
      sum += getFaceValue(edge.f1);
    }
    if (edge.f2 != null) {
      sum += getFaceValue(edge.f2);
      // Two faces are averaged; one face is returned as is; none gives 0.
      return sum / 2;
    }
    return sum;
  }
}
