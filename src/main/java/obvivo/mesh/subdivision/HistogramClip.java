/*
 * Adds a clip window to the histogram through the fractions clipMin and clipMax, which default to
 * 0 and 1 and are scaled by the inherited min and d. Both mapping methods first clamp a value into
 * that window. One then stretches the window over the whole target range; the other passes the
 * clamped value to the inherited map.
 */
package obvivo.mesh.subdivision;

import obvivo.math.Histogram;

import processing.core.PApplet;

public class HistogramClip extends Histogram {

  public float clipMin = 0;
  public float clipMax = 1;

  public HistogramClip(int nClasses) {
    super(nClasses);
  }
  
  public HistogramClip(float[] val) {
    super(val);
  }  
  
  public HistogramClip() {    
    super();
  }

  public HistogramClip(String name) {
    super(name);
  }  
  
  // maps the clipped span of the value range onto the target range
  public float mapClippedSpan(float v, float colorMin, float colorMax) {    
    // With min 0, d 10 and clipping 0.2 to 0.8, the window becomes 2 to 8, so a value of 9 is
    // clamped to 8.
    float min2 = min + clipMin * d;
    float max2 = min + clipMax * d;
    v = PApplet.constrain(v, min2, max2);
    return mapSpan(v, min2, max2, colorMin, colorMax);
  }

  // clips the value, then maps it using the full value range
  public float mapClipped(float v, float colorMin, float colorMax) {    
    // The window bounds only clamp here, so the clipped ends land wherever the inherited map puts
    // them, not at colorMin and colorMax.
    float min2 = min + clipMin * d;
    float max2 = min + clipMax * d;
    v = PApplet.constrain(v, min2, max2);
    return map(v, colorMin, colorMax);
  }

  /**
   * Linear remap of v from min2..max2 onto minTo..maxTo, for example v 3 in 2..6 onto 0..100 gives
   * 25; a zero-width window returns 0 instead of dividing by zero.
   */
  float mapSpan(float v, float min2, float max2, float minTo, float maxTo) {
    if(max2 == min2) {
      return 0;
    }
    return (v - min2) / (max2-min2) * (maxTo - minTo) + minTo;
  }
  
  public void setClipping(float min, float max) {
    clipMin = min;
    clipMax = max;
  }

 
}
