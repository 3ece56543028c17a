/*
 * Represents an infinite plane by an origin and a normal, and answers signed-distance, projection,
 * mirroring and intersection queries. Distances come from n·p - n·origin, and intersections from
 * the parameter t = -n·(s1 - origin) / n·direction. Results are true lengths only when the normal
 * has unit length. The six-float and three-point constructors normalize it, but the (origin,
 * normal) constructor keeps the given vectors by reference.
 */
package obvivo.geom;

import processing.core.PVector;

public class Plane {

	public PVector origin = null;
	public PVector normal = null;

	/**
	 * Neither vector is copied or normalized, so later changes to o or n move this plane.
	 */
	public Plane(PVector o, PVector n) {
		origin = o;
		normal = n;
	}

	public Plane(float x, float y, float z, float nx, float ny, float nz) {
		origin = new PVector(x, y, z);
		normal = new PVector(nx, ny, nz);
		normal.normalize();
	}

	/**
	 * The normal is (p3 - p2) × (p2 - p1), normalized, so reversing the point order flips it.
	 */
	public Plane(PVector p1, PVector p2, PVector p3) {
		origin = p1;
		PVector v = PVector.sub(p3, p2);
		PVector u = PVector.sub(p2, p1);

		normal = new PVector();
		PVector.cross(v, u, normal);
		normal.normalize();
	}

	public Plane(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {

		this(new PVector(x1, y1, z1), new PVector(x2, y2, z2), new PVector(x3, y3, z3));
	}

	public PVector segmentPlaneIntersection(PVector s1, PVector s2) {
		PVector u = PVector.sub(s2, s1);
		PVector w = PVector.sub(s1, origin);

		// Example: origin (0,0,0), normal (0,0,1), s1 = (0,0,-1), s2 = (0,0,3) gives d = 4, n = 1,
		// t = 0.25 and the point (0,0,0).
		float d = PVector.dot(normal, u);
		float n = -PVector.dot(normal, w);

		if (Math.abs(d) < 1e-07) { // segment is parallel to plane

			return null;
		}

		// they are not parallel
		// compute intersect param
		float t = n / d;

		// Keeping t within [0,1] accepts only hits between s1 and s2, endpoints included.
		if (t < 0 || t > 1)
			return null; // intersection lies outside the segment

		return new PVector(s1.x + t * u.x, s1.y + t * u.y, s1.z + t * u.z);

	}

	public PVector linePlaneIntersection(float x, float y, float z, float dx, float dy, float dz) {

		return linePlaneIntersection(new PVector(x, y, z), new PVector(dx, dy, dz));
	}

	public PVector linePlaneIntersectionAB(PVector a, PVector b) {
		PVector ab = PVector.sub(b, a);
		return linePlaneIntersection(a, ab);
	}

	/**
	 * Treats u as a direction of unbounded length, so t may be negative or greater than one.
	 */
	public PVector linePlaneIntersection(PVector s1, PVector u) {
		PVector w = PVector.sub(s1, origin);

		double d = getDotDouble(normal, u);
		double n = -getDotDouble(normal, w);

		// A parallel line returns a copy of s1 instead of null, so a caller cannot tell it from a
		// real hit at s1 by the result alone.
		if (Math.abs(d) < 1e-11f) { // segment is parallel to plane

			return s1.get();
		}

		// they are not parallel
		// compute intersect param
		float t = (float) (n / d);

		return new PVector(s1.x + t * u.x, s1.y + t * u.y, s1.z + t * u.z);
	}

	/**
	 * Reflects the point by moving it twice its signed distance against the normal.
	 */
	public PVector mirror(float x, float y, float z) {
		PVector shift = PVector.mult(normal, getDistanceSigned(x, y, z) * (-2f));
		shift.x += x;
		shift.y += y;
		shift.z += z;
		return shift;
	}

	/**
	 * Projects the point onto the plane by intersecting the line through it along the normal.
	 */
	public PVector getPlanePoint(float x, float y, float z) { // shoot ray
																// from point

		return linePlaneIntersection(x, y, z, normal.x, normal.y, normal.z);
	}

	/**
	 * Positive on the side the normal points to; for example, origin (0,0,2), normal (0,0,1) and
	 * point (5,5,7) give -2 + 7 = 5.
	 */
	public float getDistanceSigned(float x, float y, float z) {// signed
																// distance
		// normally with d = - normal.dot(pT);
		float d0 = -normal.dot(origin);
		return d0 + normal.dot(x, y, z);
	}

	public float getDistanceSigned(PVector v) {

		return getDistanceSigned(v.x, v.y, v.z);
	}

	public double getDotDouble(PVector v1, PVector v2) {

		return getDotDouble(v1.x, v1.y, v1.z, v2.x, v2.y, v2.z);
	}

	public double getDotDouble(float x1, float y1, float z1, float x2, float y2, float z2) {
		// The products and sum are computed in float arithmetic; only the result is widened to
		// double.
		return x1 * x2 + y1 * y2 + z1 * z2;
	}

	// double variant
	public double getDistanceSignedDouble(float x, float y, float z) {
		// normally with d = - normal.dot(pT);
		double d0 = -getDotDouble(normal, origin);
		return d0 + getDotDouble(normal.x, normal.y, normal.z, x, y, z);
	}

	/**
	 * Takes its normal from Geom.normal of the three points, normalizes it and uses pointA as the
	 * origin, without building a Plane.
	 */
	public static float getDistanceSignedToPlane(PVector pointA, PVector pointB, PVector pointC, float x, float y,
			float z) {
		PVector normal = Geom.normal(pointA, pointB, pointC);
		normal.normalize();
		float d0 = -normal.dot(pointA);
		return d0 + normal.dot(x, y, z);
	}

	public static float getDistanceSignedToPlane(PVector pointA, PVector pointB, PVector pointC, PVector v) {
		return getDistanceSignedToPlane(pointA, pointB, pointC, v.x, v.y, v.z);
	}

}
