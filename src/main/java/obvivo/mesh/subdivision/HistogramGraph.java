/*
 * Counts a histogram's values into equal-width bars, builds a filled bar chart from the counts and
 * draws it. updateBars must run before updateGraph, because the chart is built from the current
 * counts. updateGraph must run before displayGraph, which draws nothing while no shape is cached.
 * The chart is built once in unit coordinates and scaled into the requested rectangle on each
 * draw.
 */
package obvivo.mesh.subdivision;

import obvivo.math.Histogram;

import processing.core.PApplet;
import processing.core.PShape;

public class HistogramGraph {

  /**
   * The length of 20 fixes the number of bars; updateBars reallocates with the same length, so
   * counts reset without resizing.
   */
  int[] bars = new int[20];
  PShape shape;

  public void updateBars(Histogram h) {
    bars = new int[bars.length];
    for (int i = 0; i < h.values.length; i++) {
      float v = h.values[i];
      // Equal-width bars over the range; the top value, which would start a bar past the end, is
      // counted in the last one. With 20 bars a value at min+d/2 goes to bar 10.
      int percentile = Math.min(bars.length-1, (int) (bars.length * (v - h.min) / h.d));
      bars[percentile]++;
    }
  }

  public int getBarsMax() {
    int max = 0;
    for (int i = 0; i < bars.length; i++) {
      if (bars[i] > max) {
        max = bars[i];
      }
    }
    return max;
  }

  public void displayGraph(
    PApplet parent,
    float displayX,
    float displayY,
    float displayWidth,
    float displayHeight) {

    if(shape != null) {
      parent.pushMatrix();
      parent.translate(displayX, displayY);
      // The shape spans 0..1 on both axes, so scaling by the display size stretches it to exactly
      // the target rectangle.
      parent.scale(displayWidth, displayHeight);
      parent.shape(shape);
      parent.popMatrix();
    }
  }

  public void updateGraph(PApplet parent) {
    shape = getNormalizedGraph(parent);
  }

  public PShape getNormalizedGraph(PApplet parent) {
    // The floor of 1 avoids dividing by zero when every bar is empty; all bars then get zero
    // height.
    int max = Math.max(1, getBarsMax());
    PShape graph = parent.createShape();
    graph.beginShape(PApplet.QUADS);
    // The color mode is switched to HSB on the parent itself and is not restored, so later color
    // calls on the parent also see HSB.
    parent.colorMode(PApplet.HSB);
    for (int i = 0; i < bars.length; i++) {
      float x1 = i / (float) bars.length;
      float x2 = (i+1) / (float) bars.length;
      float y1 = 1;
      // The y axis points down, so each bar rises from the bottom edge at 1, and the fullest bar
      // reaches the top at 0.
      float y2 = 1-bars[i] / (float) max;      
      // Hue follows the bar's left edge: with 20 bars the first bar gets hue 0 and the last gets
      // 242.25.
      graph.fill(parent.color(x1 * 255, 255, 255));
      graph.vertex(x1, y1);
      graph.vertex(x1, y2);
      graph.vertex(x2, y2);
      graph.vertex(x2, y1);
    }
    graph.endShape();
    return graph;
  }
}
