/*
 * Contract exposing three float accessors, one per coordinate axis.
 */
package obvivo.interfaces;

public interface HasPos {
  float x();
  float y();
  float z();
}
