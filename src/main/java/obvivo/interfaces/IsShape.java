package obvivo.interfaces;

import obvivo.primitives.Box;

import processing.core.PMatrix3D;
import processing.core.PVector;

/**
 * A basic interface for general, simple shapes.
 */
public interface IsShape {


  /**
   *
   * @return Number of points defining this shape
   */
  int getNumPoints();

  PVector getPoint(int idx);

  void setPoint(int idx, float x, float y, float z);


  void alignToCenter();


  /**
   * Uniformly scale this shape to size
   * @param size
   */
  void normaliseSize(float size);

  /**
   * Uniformly scales this shape to the size of a unit
   */
  void normaliseSize();


  /**
   * Apply coordinate transform (which will typically be defined by a Processing PMatrix3D object)
   * @param mat
   */
  void transform(PMatrix3D mat);


  void translate(float x, float y, float z);

  void scale(float num);

  void scale(float x, float y, float z);

  void scaleToBox(float x1, float y1, float z1, float x2, float y2, float z2);

  void rotateX(float radians);

  void rotateY(float radians);

  void rotateZ(float radians);

  void rotateZAroundPoint(float theta, PVector cent);

  void rotateZAroundCenter(float theta);

  void XToZ();

  void YToZ();

  void XToY();

  Box getBounds();

}
