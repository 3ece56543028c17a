/*
 * Contract adding a point, from a PVector or three floats, returning a PVector.
 */
package obvivo.interfaces;

import processing.core.PVector;

public interface IsPolygon {
  PVector addPoint(PVector v);

  PVector addPoint(float x, float y, float z);
}
