/*
 * Contract for getting and setting two PVector endpoints of an edge.
 */
package obvivo.interfaces;

import processing.core.PVector;

public interface IsEdge {
  PVector getPoint1();
  PVector getPoint2();

  void setPoint1(PVector p1);
  void setPoint2(PVector p2);
}
