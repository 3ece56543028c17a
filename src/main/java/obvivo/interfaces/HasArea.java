/*
 * Contract with one no-argument method returning a float area.
 */
package obvivo.interfaces;

public interface HasArea {
  float getArea2D();
}
