/*
 * Computes point-to-line and point-to-segment distances and closest points in 2D and 3D. Each
 * method projects the point onto the direction from the first endpoint to the second, giving a
 * parameter t that is 0 at the first endpoint and 1 at the second. Segment variants clamp t to
 * that range; line variants leave it unclamped. The 3D distances and distToSeg2D take the square
 * root of a squared-distance method.
 */
package obvivo.line;

import obvivo.geom.Geom;

import processing.core.PVector;

public class LinePointDistance {


  /**
   * t is unclamped, so the foot may lie past either endpoint: for (0,0)-(1,0) and point (5,2),
   * t=5, the foot is (5,0) and the distance is 2.
   */
  public static float distToLine(float x1, float y1, float x2, float y2, float pX, float pY){
    float vX, vY=0;

    float dX = x2-x1;
    float dY = y2-y1;
    // t is dot(P-A, B-A) divided by the squared length of AB.
    float t = ((pX-x1)*dX+(pY-y1)*dY) / ((dX*dX) + (dY*dY));

    vX = (x1+t*dX)-pX;
    vY = (y1+t*dY)-pY;

    return (float)Math.sqrt(vX*vX+vY*vY);
  }


  public static float distToSegSq(float x1, float y1, float x2, float y2, float pX, float pY){
    float vX, vY=0;

    float dX = x2-x1;
    float dY = y2-y1;
    float t = ((pX-x1)*dX+(pY-y1)*dY) / ((dX*dX) + (dY*dY));

    // Projections before the start or past the end snap to that endpoint: for segment (0,0)-(10,0)
    // and point (-2,4), t=-0.2, the vector is (2,-4) and the result is 20.
    if(t <= 0){
      vX = x1-pX;
      vY = y1-pY;
    }
    else if (t >= 1){
      vX = x2-pX;
      vY = y2-pY;
    }
    else{
      // Interior case: point (5,3) gives t=0.5, foot (5,0) and result 9.
      vX = (x1+t*dX)-pX;
      vY = (y1+t*dY)-pY;
    }

    return vX*vX+vY*vY;
  }


  // Returns 0-1 if it is within the range of the line segment.
  public static float distToSeg2DT(float x1, float y1, float x2, float y2, float pX, float pY){
    float dX = x2-x1;
    float dY = y2-y1;

    // Returns t itself rather than a distance; values in [0,1] mean the projection lands on the
    // segment.
    return ((pX-x1)*dX+(pY-y1)*dY) / ((dX*dX) + (dY*dY));
  }

  public static float distToSeg2D(float x1, float y1, float x2, float y2, float pX, float pY){
    return (float)Math.sqrt(distToSegSq(x1,y1,x2,y2,pX,pY));
  }

  public static PVector closestPtToSeg(float x1, float y1, float z1, float x2, float y2, float z2, float x , float y , float z) {

    float vx = x2 - x1;
    float vy = y2 - y1;
    float vz = z2 - z1;
    float c2 = Geom.dot(vx, vy, vz, vx, vy, vz );
    float dx = x - x1;
    float dy = y - y1;
    float dz = z - z1;
    float c1 = Geom.dot(dx, dy, dz, vx, vy, vz);

    // c1<=0 means t<=0. Because this test comes first, a zero-length segment (c1=c2=0) returns the
    // first endpoint before any division.
    if(c1 <= 0) return new PVector(x1,y1,z1);
    // c2<=c1 means t>=1, so the second endpoint is nearest.
    if(c2 <= c1) return new PVector(x2,y2,z2);

    // For A=(0,0,0), B=(4,0,0) and P=(1,2,0): c1=4, c2=16, b=0.25, giving the point (1,0,0).
    float b = c1/c2;
    float px = x1 + b*vx;
    float py = y1 + b*vy;
    float pz = z1 + b*vz;
    return new PVector(px,py,pz);

  }

  /**
   * Same projection without clamping, so the result can lie beyond either endpoint.
   */
  public static PVector closestPtToLine(float x1, float y1, float z1, float x2, float y2, float z2, float x , float y , float z) {
    float vx = x2 - x1;
    float vy = y2 - y1;
    float vz = z2 - z1;
    float c2 = Geom.dot(vx, vy, vz, vx, vy, vz );
    float dx = x - x1;
    float dy = y - y1;
    float dz = z - z1;
    float c1 = Geom.dot(dx, dy, dz, vx, vy, vz);

    float b = c1/c2;
    float px = x1 + b*vx;
    float py = y1 + b*vy;
    float pz = z1 + b*vz;
    return new PVector(px,py,pz);
  }

  /**
   * Clamps the same way as closestPtToSeg, then returns the squared distance to that point; the
   * example above gives 4.
   */
  public static float distToSegSqr(float x1, float y1, float z1, float x2, float y2, float z2, float x , float y , float z) {

    float vx = x2 - x1;
    float vy = y2 - y1;
    float vz = z2 - z1;
    float c2 = Geom.dot(vx, vy, vz, vx, vy, vz );
    float dx = x - x1;
    float dy = y - y1;
    float dz = z - z1;
    float c1 = Geom.dot(dx, dy, dz, vx, vy, vz);

    if(c1 <= 0)  {
      return Geom.distanceSqr( x, y, z, x1, y1, z1);
    }
    if(c2 <= c1) return Geom.distanceSqr( x, y, z, x2, y2, z2);

    float b = c1/c2;
    float px = x1 + b*vx;
    float py = y1 + b*vy;
    float pz = z1 + b*vz;
    return Geom.distanceSqr( x, y, z, px, py, pz);


  }


  public static float distToSeg(float x1, float y1, float z1, float x2, float y2, float z2, float x , float y , float z) {
    return (float)Math.sqrt(distToSegSqr(x1,y1,z1,x2,y2,z2,x,y,z));
  }

  public static float distToLine(float x1, float y1, float z1, float x2, float y2, float z2, float x , float y , float z) {
    return (float)Math.sqrt(distToLineSqr(x1,y1,z1,x2,y2,z2,x,y,z));
  }

  /**
   * Unclamped version: for A=(0,0,0), B=(4,0,0) and P=(6,3,0), b=1.5, the foot is (6,0,0) and the
   * result is 9.
   */
  public static float distToLineSqr(float x1, float y1, float z1, float x2, float y2, float z2, float x , float y , float z) {
    float vx = x2 - x1;
    float vy = y2 - y1;
    float vz = z2 - z1;
    float c2 = Geom.dot(vx, vy, vz, vx, vy, vz );
    float dx = x - x1;
    float dy = y - y1;
    float dz = z - z1;
    float c1 = Geom.dot(dx, dy, dz, vx, vy, vz);

    float b = c1/c2;
    float px = x1 + b*vx;
    float py = y1 + b*vy;
    float pz = z1 + b*vz;
    return Geom.distanceSqr( x, y, z, px, py, pz);
  }

}
