/*
 * Computes the unsigned distance from a point to a quadrilateral in 3D, using per-edge side tests
 * to choose between the nearest clamped edge point and the plane distance, with values kept
 * squared until the final root.
 */
package obvivo.voxel.primitives;

import processing.core.PApplet;
import processing.core.PVector;

public class Quad {

  /**
   * Yields -1, 0 or 1 so the side tests can be summed.
   */
  static int sign(float f) {
    if (f > 0) {
      return 1;
    } else if (f < 0) {
      return -1;
    } else {
      return 0;
    }
  }

  static float dot2(PVector v) {
    return PVector.dot(v,v);
  }

  // Unsigned distance from p to the quad a-b-c-d: nearest edge when p projects outside, plane distance otherwise
  public static float distUnsigned(PVector p, PVector a, PVector b, PVector c, PVector d ) {
    PVector ba = PVector.sub(b,a); PVector pa = PVector.sub(p,a);
    PVector cb = PVector.sub(c,b); PVector pb = PVector.sub(p,b);
    PVector dc = PVector.sub(d,c); PVector pc = PVector.sub(p,c);
    PVector ad = PVector.sub(a,d); PVector pd = PVector.sub(p,d);
    float dist = 0;
    PVector nor = ba.cross(ad);

    // The sum stays at 3 or more only with no -1 and at most one 0; otherwise p projects outside
    // an edge.
    if( (sign(PVector.dot(ba.cross(nor),pa)) +
      sign(PVector.dot(cb.cross(nor),pb)) +
      sign(PVector.dot(dc.cross(nor),pc)) +
      sign(PVector.dot(ad.cross(nor),pd)) < 3.0)
      ) {
      // The projection fraction is clamped to 0..1, so 1.4 becomes 1, the segment end.
      float baf = PApplet.constrain( PVector.dot(ba,pa)/dot2(ba), 0, 1 ); 
      float d1 = dot2(PVector.sub(ba.mult(baf),pa));
      float cbf = PApplet.constrain( PVector.dot(cb,pb)/dot2(cb), 0, 1 ); 
      float d2 = dot2(PVector.sub(cb.mult(cbf),pb));
      float dcf = PApplet.constrain( PVector.dot(dc,pc)/dot2(dc), 0, 1 ); 
      float d3 = dot2(PVector.sub(dc.mult(dcf),pc));
      float adf = PApplet.constrain( PVector.dot(ad,pd)/dot2(ad), 0, 1 ); 
      float d4 = dot2(PVector.sub(ad.mult(adf),pd));
      dist = PApplet.min(PApplet.min(PApplet.min(d1,d2),d3),d4);
    }
    else
      dist = PVector.dot(nor,pa)*PVector.dot(nor,pa)/dot2(nor);

    // The plane branch divides by the normal's squared length because the normal is not unit
    // length.
    return PApplet.sqrt(dist);
  }

}
