/*
 * Contract with one method testing a 3D point, returning a boolean.
 */
package obvivo.interfaces;

public interface HasInside {
  boolean isInside(float nX, float nY, float nZ);
}
