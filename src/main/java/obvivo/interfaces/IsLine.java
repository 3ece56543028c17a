/*
 * Contract exposing six float accessors: coordinates of two 3D endpoints.
 */
package obvivo.interfaces;

public interface IsLine {
  float x1();
  float y1();
  float z1();

  float x2();
  float y2();
  float z2();
}
