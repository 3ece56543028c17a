/*
 * Contract with two methods, each given a Processing PGraphics target.
 */
package obvivo.interfaces;

import processing.core.PGraphics;

public interface IsDrawable {
  void display3D(PGraphics pg);
  void display2D(PGraphics pg);
}
