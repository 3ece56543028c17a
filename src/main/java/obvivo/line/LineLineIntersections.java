package obvivo.line;

import processing.core.PVector;

public class LineLineIntersections {

  /**
   * Intersects the ray starting at p1 and passing through p2 with the segment p3,p4
   * @param p1 Start of the ray
   * @param p2 A point the ray passes through
   * @param p3 Start of the segment
   * @param p4 End of the segment
   * @return The intersection point, or null if not intersecting
   */
  public static PVector raySegmentIntersection(PVector p1, PVector p2, PVector p3, PVector p4){
    return raySegmentIntersection(p1.x,p1.y,p2.x,p2.y,p3.x,p3.y,p4.x,p4.y);
  }

  public static PVector raySegmentIntersection(float aX, float aY, float bX, float bY, float cX, float cY, float dX, float dY) {

    // Fail if the lines are parallel or either one is zero-length.
    // Denominator for ua and ub are the same, so store this calculation
    double   d   =  (bX-aX)*(dY-cY) - (bY-aY)*(dX-cX);

    // d is the 2D cross product of the two direction vectors, so it is zero when they are
    // parallel, collinear or either has zero length.
    if (d == 0) return null;

    //   n_a and n_b are calculated as seperate values for readability
    double   n_a =  (aY-cY)*(dX-cX) - (aX-cX)*(dY-cY);
    double   n_b =  (aY-cY)*(bX-aX) - (aX-cX)*(bY-aY);
    // Calculate the intermediate fractional point that the lines potentially intersect.
    double   ua  =  n_a / d;
    double   ub  =  n_b / d;

    // ub is the fraction along the segment; the ends themselves are excluded, so a ray passing
    // exactly through an endpoint gives null.
    if (ub <= 0 || ub >= 1) return null;
    // ua is the fraction along the ray; ua may exceed 1 because the ray continues past p2, but a
    // hit at the start point (ua 0) is rejected.
    if (ua <= 0 ) return null;

    // Offset of the intersection from the ray's start.
    double   ixOff =  ua * (bX-aX);
    double   iyOff =  ua * (bY-aY);

    // Compute intersection coordinates
    double   intersectX =  aX + ixOff;
    double   intersectY =  aY + iyOff;

    return new PVector((float)intersectX,(float)intersectY);

  }


  /**
   * Intersects the segment (aX,aY)-(bX,bY) with the segment (cX,cY)-(dX,dY)
   * @return The intersection point, or null if not intersecting
   */
  public static PVector  segmentSegmentIntersection(float aX, float aY, float bX, float bY, float cX, float cY, float dX, float dY) {

    // Fail if the lines are parallel or either one is zero-length.
    // Denominator for ua and ub are the same, so store this calculation
    double   d   =  (bX-aX)*(dY-cY) - (bY-aY)*(dX-cX);

    if (d == 0) return null;

    //   n_a and n_b are calculated as seperate values for readability
    double   n_a =  (aY-cY)*(dX-cX) - (aX-cX)*(dY-cY);
    double   n_b =  (aY-cY)*(bX-aX) - (aX-cX)*(bY-aY);
    // Calculate the intermediate fractional point that the lines potentially intersect.
    double   ua  =  n_a / d;
    double   ub  =  n_b / d;

    // Both fractions must lie strictly inside (0,1), so touching at an endpoint or meeting at a
    // shared vertex gives null.
    if (ua <= 0 || ub >= 1 ) return null;
    if (ub <= 0 || ua >= 1 ) return null;

    // The fractional points lie strictly between 0 and 1 if the segments
    // intersect.  Convert the fraction to an offset along the first segment.
    double   ixOff =  ua * (bX-aX);
    double   iyOff =  ua * (bY-aY);

    // Compute intersection coordinates
    double   intersectX =  aX + ixOff;
    double   intersectY =  aY + iyOff;

    return new PVector((float)intersectX,(float)intersectY);

  }

  /**
   * Only tests for intersection against the segment a,b
   * @param a Start of the segment
   * @param b End of the segment
   * @param c - Lines go to infinity
   * @param d
   * @return The intersection point or null if not intersecting
   */
  public static PVector segmentLineIntersection(PVector a, PVector b, PVector c, PVector d){
   return segmentLineIntersection(a.x,a.y,b.x,b.y,c.x,c.y,d.x,d.y);
  }

  /**
   * ub is computed but never tested, so the second pair is treated as an infinite line; only ua
   * below 0 rejects.
   */
  public static PVector rayLineIntersection(float aX, float aY, float bX, float bY, float cX, float cY,float dX,float dY){
    float d = (bX-aX) * (dY-cY) - (bY-aY) * (dX-cX);
    if(d == 0) return null;
    float n_a = (aY-cY) * (dX-cX) - (aX-cX) * (dY-cY);
    float n_b = (aY-cY) * (bX-aX) - (aX-cX) * (bY-aY);

    //parameters to calualte if line is negative
    float ua = n_a/d;
    float ub = n_b/d;

    if(ua<0) return null;
    // Returns the start point exactly rather than relying on float rounding of aX + 0 * (bX-aX).
    if(ua==0) return new PVector(aX,aY);

    float ixOut = aX + ua * (bX-aX);
    float iyOut = aY + ua * (bY-aY);

    return new PVector(ixOut,iyOut);
  }

// RETURNS: Intersection of a segment and a line
// null - lines do not intersect
  public static PVector segmentLineIntersection(float aX, float aY, float bX, float bY, float cX, float cY,float dX,float dY) {


    // Denominator for ua and ub are the same, so store this calculation
    float   d   =  (bX-aX) * (dY-cY) - (bY-aY) * (dX-cX);

    if (d == 0) return null;


    //   n_a and n_b are calculated as seperate values for readability
    float   n_a =  (aY-cY) * (dX-cX) - (aX-cX) * (dY-cY);
    float   n_b =  (aY-cY) * (bX-aX) - (aX-cX) * (bY-aY);

    // Calculate the intermediate fractional point that the lines potentially intersect.
    float   ua  =  n_a / d;
    float   ub  =  n_b / d;


    // Only the segment fraction is bounded; the line through c and d is unbounded. Unlike the
    // double versions, ua 0 is accepted here, while ua 1 (point b) is rejected.
    if (ua < 0 || ua >= 1) return null;

    if (ua==0) return new PVector(aX,aY);

    // The fractional point will be between 0 and 1 if the line crosses
    // the segment.  Convert the fraction to an offset along the segment.
    float   ixOff =  ua * (bX-aX);
    float   iyOff =  ua * (bY-aY);

    // Compute intersection coordinates
    float   intersectX =  aX + ixOff;
    float   intersectY =  aY + iyOff;


    return new PVector(intersectX,intersectY);


  }


  public static PVector segmentRayIntersection(float aX, float aY, float bX, float bY, float cX, float cY,float dX,float dY){
    float d = (bX-aX) * (dY-cY) - (bY-aY) * (dX-cX);
    if(d == 0) return null;
    float n_a = (aY-cY) * (dX-cX) - (aX-cX) * (dY-cY);
    float n_b = (aY-cY) * (bX-aX) - (aX-cX) * (bY-aY);

    //parameters to calualte if line is negative
    float ua = n_a/d;
    float ub = n_b/d;

    // ub below 0 means the hit is behind the ray start c; ub has no upper bound because the ray
    // runs on past d.
    if(ub<0) return null;
    if(ua<0) return null;
    if(ua>=1) return null;
    if(ua==0) return new PVector(aX,aY);

    float ixOut = aX + ua * (bX-aX);
    float iyOut = aY + ua * (bY-aY);

    return new PVector(ixOut,iyOut);
  }


  /**
   * Find the closest points on two segments
   * @param S1
   * @param S2
   * @return A segment between the closest 2 points
   */
  public static Line dist3D_Segment_to_Segment( Line S1, Line S2)
  {
    // Threshold on D below which the segments are treated as parallel; D scales with squared
    // lengths, so its meaning depends on the coordinate scale.
    final float SMALL_NUM = 0.0001f;
    PVector   u = PVector.sub(S1.p1() , S1.p0());
    PVector   v = PVector.sub(S2.p1() , S2.p0());
    PVector   w = PVector.sub(S1.p0() , S2.p0());
    float    a = PVector.dot(u , u);         // always >= 0
    float    b = PVector.dot(u , v);
    float    c = PVector.dot(v , v);         // always >= 0
    float    d = PVector.dot(u , w);
    float    e = PVector.dot(v , w);
    // D = |u|^2|v|^2 - (u.v)^2, zero for parallel or zero-length segments. Example: u=(1,0,0),
    // v=(0,1,0) gives a=1, b=0, c=1, D=1.
    float    D = a*c - b*b;        // always >= 0
    float    sc, sN, sD = D;       // sc = sN / sD, default sD = D >= 0
    float    tc, tN, tD = D;       // tc = tN / tD, default tD = D >= 0

    // compute the line parameters of the two closest points
    if (D < SMALL_NUM) { // the lines are almost parallel
      sN = 0.0f;        // force using point P0 on segment S1
      sD = 1.0f;        // to prevent possible division by 0.0 later
      tN = e;
      tD = c;
    }
    else {                // get the closest points on the infinite lines
      sN = (b*e - c*d);
      tN = (a*e - b*d);
      // Clamping s to an end requires t to be recomputed against that end point: tN/tD = e/c at
      // s=0, (e+b)/c at s=1.
      if (sN < 0.0) {       // sc < 0 => the s=0 edge is visible
        sN = 0.0f;
        tN = e;
        tD = c;
      }
      else if (sN > sD) {  // sc > 1  => the s=1 edge is visible
        sN = sD;
        tN = e + b;
        tD = c;
      }
    }

    // After t is clamped, s is re-solved for that end of S2 and clamped to [0,1]; sD becomes a so
    // sc = -d/a or (b-d)/a. A zero-length S2 (c = 0) is its t=0 end.
    if (tN < 0.0 || c == 0) { // tc < 0 => the t=0 edge is visible
      tN = 0.0f;
      // recompute sc for this edge
      if (-d < 0.0)
        sN = 0.0f;
      else if (-d > a)
        sN = sD;
      else {
        sN = -d;
        sD = a;
      }
    }
    else if (tN > tD) {      // tc > 1  => the t=1 edge is visible
      tN = tD;
      // recompute sc for this edge
      if ((-d + b) < 0.0)
        sN = 0;
      else if ((-d + b) > a)
        sN = sD;
      else {
        sN = (-d + b);
        sD = a;
      }
    }
    // finally do the division to get sc and tc; a zero-length segment leaves 0/0, which is taken as 0
    sc = (sD == 0 ? 0 : sN / sD);
    tc = (tD == 0 ? 0 : tN / tD);

    // get the two closest points
    PVector p1 = u.mult(sc).add(S1.p0());
    PVector   p2 = v.mult(tc).add(S2.p0());
    return new Line(p1,p2 );
  }

  public static PVector lineLineIntersection(PVector p1, PVector p2, PVector p3, PVector p4){
    return lineLineIntersection(p1.x,p1.y,p2.x,p2.y,p3.x,p3.y,p4.x,p4.y);
  }

  public static PVector lineLineIntersection(float aX, float aY, float bX, float bY, float cX, float cY, float dX, float dY) {

    // Fail if the lines are parallel or either one is zero-length.
    double   d   =  (bX-aX)*(dY-cY) - (bY-aY)*(dX-cX);
    // No range checks: both inputs are infinite lines, so any non-parallel pair returns a point.
    if (d == 0) return null;

    double   n_a =  (aY-cY)*(dX-cX) - (aX-cX)*(dY-cY);
    // Calculate the intermediate fractional point that the lines intersect.
    double   ua  =  n_a / d;

    // Convert the fraction to an offset along the first line.
    double   ixOff =  ua * (bX-aX);
    double   iyOff =  ua * (bY-aY);

    // Compute intersection coordinates
    double   intersectX =  aX + ixOff;
    double   intersectY =  aY + iyOff;


    return new PVector((float)intersectX,(float)intersectY);

  }

  /**
   * Takes a start point and a direction for each ray instead of two points; both parameters must
   * be non-negative.
   */
  public static PVector rayRayIntersectionDir(float x1, float y1, float dX1,float dY1,float x2, float y2,float dX2,float dY2){
    float d = dX1 * dY2 - dY1 * dX2;
    if(d == 0) return null;
    float n_a = (y1-y2)*dX2 - (x1-x2)*dY2;
    float n_b = (y1-y2)*dX1 - (x1-x2)*dY1;

    //parameters to calualte if line is negative
    float ua = n_a/d;
    float ub = n_b/d;

    if(ub < 0) return null;
    if(ua < 0) return null;

    float ixOut = x1 + ua * dX1;
    float iyOut = y1 + ua * dY1;

    return new PVector(ixOut,iyOut);
  }

  public static PVector rayRayIntersectionDir(PVector p1, PVector d1, PVector p2, PVector d2){
   return rayRayIntersectionDir(p1.x, p1.y, d1.x, d1.y, p2.x, p2.y, d2.x, d2.y);
  }

  /**
   * Only the first ray's parameter is checked; the second direction describes an infinite line.
   */
  public static PVector rayLineIntersectionDir(float x1, float y1, float dX1,float dY1,float x2, float y2,float dX2,float dY2){
    float d = dX1 * dY2 - dY1 * dX2;
    if(d == 0) return null;
    float n_a = (y1-y2)*dX2 - (x1-x2)*dY2;

    //parameters to calualte if line is negative
    float ua = n_a/d;

    if(ua < 0) return null;

    float ixOut = x1 + ua * dX1;
    float iyOut = y1 + ua * dY1;

    return new PVector(ixOut,iyOut);
  }
  public static PVector rayLineIntersectionDir(PVector p1, PVector d1, PVector p2, PVector d2){
    return rayLineIntersectionDir(p1.x,p1.y,d1.x,d1.y,p2.x,p2.y,d2.x,d2.y);
  }



  // return angles in polar vector format
  public static float getAngle(PVector v){
    return (float)Math.atan2(v.y,v.x);
  }

  /**
   * The vectors run from a and b to p, so they point toward p, not away from it.
   */
  public static double getAngleBetweenCCW(PVector p, PVector a, PVector b){
    PVector va = PVector.sub(p,a);
    PVector vb = PVector.sub(p,b);
    return getAngleBetweenCCW(Math.atan2(vb.y,vb.x),Math.atan2(va.y,va.x));
  }

  public static double getAngleBetweenCCW(PVector va, PVector vb){
    return getAngleBetweenCCW(Math.atan2(vb.y,vb.x),Math.atan2(va.y,va.x));
  }

  /**
   * Result lies in [0, 2π); equal angles give 0, not 2π.
   */
  public static double getAngleBetweenCCW(double theta1, double theta2)
  {
    double cAngle = theta1 - theta2;
    if(cAngle<0) return cAngle + 2 * Math.PI;
    return cAngle;
  }

  public static PVector getBiSector(PVector p, PVector a, PVector b){
    PVector ap = PVector.sub(p,a);
    PVector bp = PVector.sub(p,b);
    float angle1 =getAngle(ap);
    float angle2 =getAngle(bp);
    // Half the counter-clockwise angle from bp to ap.
    float delta = (float)getAngleBetweenCCW(angle2,angle1)/2;
    // Length 1/sin(delta) is the distance along the bisector at which two lines offset by one unit
    // meet. Example: a right angle gives delta π/4 and length √2. A zero angle gives an infinite
    // length.
    return getPolar( angle1 + delta, 1.0/Math.sin(delta));
  }

// Angle* 180/PI convert to degrees
  public static PVector getPolar(double x, double y, double theta,double length){

    double xv = length*Math.cos(theta);
    double yv = length*Math.sin(theta);

    return new PVector((float)(x+xv),(float)(y+yv));
  }

// Angle* 180/PI convert to degrees
  public static PVector getPolar(double theta,double length){

    double x = length*Math.cos(theta);
    double y = length*Math.sin(theta);

    return new PVector((float)(x),(float)(y));
  }
}
