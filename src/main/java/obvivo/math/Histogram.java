/*
 * Holds a float array and linearly rescales numbers from its observed range onto a target range.
 * calculateMinMax must run first, because it sets min, max and their span d, and map then uses
 * these.
 */
package obvivo.math;

public class Histogram {

  public float min;
  public float d;
  public float max;
  public float[] values;

  public String label;

  public Histogram(int _size) {
    values = new float[_size];
  }

  public Histogram(float[] _values) {
    values = _values;
  }

  public Histogram() {

  }
  public Histogram(String _label) {
    label = _label;
  }


  public void calculateMinMax() {

    min = Float.MAX_VALUE;
    max = Float.NEGATIVE_INFINITY;

    for (int i = 0; i < values.length; i++) {

      min = Math.min(min, values[i]);
      max = Math.max(max, values[i]);

    }

    d = max - min;


  }


  public float map(float v, float target1, float target2) {

    // A zero span returns 0 rather than dividing by zero. The span is zero when all values are
    // equal, or when calculateMinMax never ran.
    if (d == 0) {

      return 0;
    }

    // With min 2 and max 6, map(4, 0, 10) gives (2/4)*10 + 0 = 5.
    return ((v - min) / d) * (target2 - target1) + target1;
  }

  public float map(float v, Function function) {

    return function.getValue(v);

  }
  public String toString() {

    return "min: " + min + " max:" + max;

  }

}
