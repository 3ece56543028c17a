/*
 * Looks up each face's raw value in the histogram by face id and passes it through the histogram's
 * map onto targetMin..targetMax. Node and edge values are averages of those mapped face values.
 */
package obvivo.mesh.subdivision;

import obvivo.math.Histogram;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.util.ArrayList;

public class MeshFunctionRange extends MeshFunction {

  public Histogram histogram;
  /**
   * Both targets start at 0, so callers set them before sampling.
   */
  public float targetMin = 0;
  public float targetMax = 0;

  public float getFaceValue(Face face) {    
    float val = histogram.values[face.id];
    return histogram.map(val, targetMin, targetMax);
  }

  public float getNodeValue(Node node) {
    ArrayList<Face> faces = node.getFaces();
    float sum = 0;
    for (int i = 0; i < faces.size(); i++) {
      sum += getFaceValue(faces.get(i));
    }
    // NaN when the node has no faces.
    return sum / faces.size();
  }

  public float getEdgeValue(Edge edge) {
    float sum = 0;
    if (edge.f1 != null) {
      sum += getFaceValue(edge.f1);
    }
    if (edge.f2 != null) {
      sum += getFaceValue(edge.f2);
      // Halved only when both faces exist; one face returns its own value, none returns 0.
      return sum / 2;
    }
    return sum;
  }
}
