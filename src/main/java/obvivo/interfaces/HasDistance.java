/*
 * Contract with one method mapping a 3D point to a float.
 */
package obvivo.interfaces;

public interface HasDistance {
  public float dist(float nX, float nY, float nZ);
}
