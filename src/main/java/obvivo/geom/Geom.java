package obvivo.geom;

import java.awt.geom.Line2D;

import processing.core.PMatrix3D;
import processing.core.PVector;

public class Geom {

	/**
	 * 2D only, and z is ignored. Points within 0.001 of the segment count as on it.
	 */
	public static boolean isOnline(PVector a, PVector b, PVector p) {
		double d = Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y);
		if (d < 0.001) {
			return true;
		}
		return false;
	}

	public static float dot(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		return x1 * x2 + y1 * y2 + z1 * z2;
	}

	/**
	 * This method checks if a shape is convex. this is only meant for shapes with four corner points and all points should be added in
	 * order. This method assumes that the points are in order.
	 * 
	 * @param a
	 *            the first corner point
	 * @param b
	 *            the second corner point
	 * @param c
	 *            the third corner point
	 * @param d
	 *            the fourth corner point
	 * @return true if convex and false if not convex
	 */
	public static boolean isConvex(PVector a, PVector b, PVector c, PVector d) {
		// All four turns must be CCWLEFT, so corners must be listed counterclockwise in
		// relativeCCW's sense. A clockwise order, or collinear corners, gives false.
		if (relativeCCW(a, b, c) != -1) {
			return false;
		}
		if (relativeCCW(b, c, d) != -1) {
			return false;
		}
		if (relativeCCW(c, d, a) != -1) {
			return false;
		}
		if (relativeCCW(d, a, b) != -1) {
			return false;
		}
		return true;

	}

	public final static int CWRIGHT = 1;
	public final static int CCWLEFT = -1;
	public final static int PARALLEL = 0;

	static final float SMALL_NUM = 1e-9f;
	static double minValue = SMALL_NUM;

	/**
	 * Determines the position of point p2 relative to the vector p0--p1 by the sign of the parallelogram area.
	 * 
	 * @param p0
	 *            the first point of the reference vector
	 * @param p1
	 *            the second point of the reference vector
	 * @param p2
	 *            the point to determine the position of
	 * @return 1 if clockwise, -1 if counter-clockwise, 0 if on the vector
	 */
	public static int relativeCCW(PVector p0, PVector p1, PVector p2) {
		// Float version with tolerance 1e-9, tighter than the 1e-8 used in ConvexHullPVector.
		double cA = parallelArea(p0, p1, p2);
		if (Math.abs(cA) < SMALL_NUM)
			return PARALLEL;
		if (cA < 0.0)
			return CWRIGHT;
		return CCWLEFT;
	}

	public static float parallelArea(float x0, float y0, float x1, float y1, float x2,
			float y2) {
		float d1X = x0 - x1;
		float d1Y = y0 - y1;
		float d2X = x0 - x2;
		float d2Y = y0 - y2;
		return d1X * d2Y - d2X * d1Y;
	}

	/**
	 * Computes the area of the parallelogram built on the two vectors p0 - p1 and p0 - p2. This is also called the 2D cross-product of
	 * the vectors p0 - p1 and p0 - p2)
	 * 
	 * @param p0
	 *            the first point of the vectors
	 * @param p1
	 *            the second point of the first vector
	 * @param p2
	 *            the second point of the second vector
	 * @return the area of the parallelogram
	 */
	public static float parallelArea(PVector p0, PVector p1, PVector p2) {
		return parallelArea(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y);
	}

	public static float distSqr2D(PVector p0, PVector p1) {
		float dX = p0.x - p1.x;
		float dY = p0.y - p1.y;
		return (dX * dX + dY * dY);
	}

	public static PVector normal(PVector v0, PVector v1, PVector v2) {
		PVector normal = getNormalUnscaled(v0, v1, v2);
		normal.normalize();
		return normal;
	}

	public static PVector getNormalUnscaled(PVector v0, PVector v1, PVector v2) {
		PVector v = PVector.sub(v1, v0);
		PVector u = PVector.sub(v2, v0);
		PVector normal = new PVector();
		PVector.cross(v, u, normal);
		return normal;
	}

	/**
	 * Rotates the unit direction by 90° to (-y, x) and shifts both ends by it. For example,
	 * (0,0)-(10,0) with offset 2 gives (0,2)-(10,2).
	 */
	public static Line2D.Float getOffsetLine(PVector p1, PVector p2, float offset) {
		PVector v = PVector.sub(p2, p1);
		v.normalize();
		v.mult(offset);
		float tmp = v.x;
		v.x = -v.y;
		v.y = tmp;
		return new Line2D.Float(p1.x + v.x, p1.y + v.y, p2.x + v.x, p2.y + v.y);
	}

	public static PVector[] getOffset(PVector p1, PVector p2, float offset) {
		PVector v = PVector.sub(p2, p1);
		v.normalize();
		v.mult(offset);
		float tmp = v.x;
		v.x = -v.y;
		v.y = tmp;
		return new PVector[] { new PVector(p1.x + v.x, p1.y + v.y),
				new PVector(p2.x + v.x, p2.y + v.y) };
	}

	public static float getAngle(PVector v) {
		return (float) Math.atan2(v.y, v.x);
	}

	/**
	 * atan2 of |a×b| and a·b gives an angle from 0 to π.
	 */
	public static float angleTan(PVector a, PVector b) {
		return (float) Math.atan2(a.cross(b).mag(), a.dot(b));
	}

	/**
	 * a and b must be unit vectors. acos of a dot product outside [-1,1] gives NaN.
	 */
	public static PMatrix3D getRotateMatrix(PVector a, PVector b) {
		PMatrix3D rot = new PMatrix3D();
		PVector axis = b.cross(a);
		float angle = (float) Math.acos(b.dot(a));
		rot.rotate(-angle, axis.x, axis.y, axis.z);
		return rot;
	}

	/**
	 * Gets a point between v1 and v2 at a relative distance to v1 corresponding to f. Input between 0 and 1.
	 */
	public static PVector getPointBetweenRelative(PVector v1, PVector v2, float f) {
		return new PVector((v2.x - v1.x) * f + v1.x, (v2.y - v1.y) * f + v1.y, (v2.z - v1.z)
				* f + v1.z);
	}

	/**
	 * Returns nSegs+1 points, with the ends being v1 and v2 themselves. For example, x 0 to 10
	 * with nSegs 4 gives 0, 2.5, 5, 7.5, 10. nSegs must be at least 1.
	 */
	public static PVector[] getPointsBetween(PVector v1, PVector v2, int nSegs) {
		PVector[] newPoints = new PVector[nSegs + 1];
		float vX = (v2.x - v1.x) / nSegs;
		float vY = (v2.y - v1.y) / nSegs;
		float vZ = (v2.z - v1.z) / nSegs;
		newPoints[0] = v1;
		for (int i = 1; i < nSegs; i++) {
			newPoints[i] = new PVector(vX * i + v1.x, vY * i + v1.y, vZ * i + v1.z);
		}
		newPoints[nSegs] = v2;
		return newPoints;
	}

	/**
	 * f is an absolute distance from v1. For example, distance 10 with f 3 gives relative 0.3.
	 * Equal points divide by zero.
	 */
	public static PVector getPointBetweenAbs(PVector v1, PVector v2, float f) {
		float d = v1.dist(v2);
		return getPointBetweenRelative(v1, v2, f / d);
	}

	public static float getAngleBetween(PVector a1, PVector a2, PVector b1, PVector b2) {
		return getAngleBetween(PVector.sub(a2, a1), PVector.sub(b2, b1));
	}

	/**
	 * Calculates the smaller internal angle between two vectors assuming that the vectors are spanning from the same point. Both
	 * vectors are normalized in place.
	 */
	public static float getAngleBetween(PVector a, PVector b) {
		a.normalize();
		b.normalize();
		double dot = a.dot(b);
		return (float) Math.acos(dot);
	}

	/**
	 * Returns the angle between a and b around p in counter clockwise fashion.
	 * 
	 * @param p
	 *            the central point
	 * @param a
	 *            point a
	 * @param b
	 *            point b
	 * @return the angle from a to b around p in counter clockwise fashion, between 0 and 2 PI
	 */
	public static double getAngleBetweenCCW(PVector p, PVector a, PVector b) {
		// Both vectors point toward p. Reversing both leaves their angle difference unchanged.
		PVector va = PVector.sub(p, a);
		PVector vb = PVector.sub(p, b);
		return getAngleBetweenCCW(Math.atan2(vb.y, vb.x), Math.atan2(va.y, va.x));
	}

	public static double getAngleBetweenCCW(PVector va, PVector vb) {
		return getAngleBetweenCCW(Math.atan2(vb.y, vb.x), Math.atan2(va.y, va.x));
	}

	/**
	 * atan2 values differ by less than 2π, so one added 2π maps the result into [0, 2π). For
	 * example, θ1 −π/2 and θ2 π/2 gives π.
	 */
	public static double getAngleBetweenCCW(double theta1, double theta2) {
		double cAngle = theta1 - theta2;
		if (cAngle < 0) {
			return cAngle + Math.PI * 2;
		}
		return cAngle;
	}

	public static PVector getPolar(double x, double y, double theta, double length) {
		double xv = length * Math.cos(theta);
		double yv = length * Math.sin(theta);
		return new PVector((float) (x + xv), (float) (y + yv));
	}

	public static PVector getPolar(double theta, double length) {
		double x = length * Math.cos(theta);
		double y = length * Math.sin(theta);
		return new PVector((float) x, (float) y);
	}

	/**
	 * Points within 0.001 of an edge count as inside. The triangle must be counterclockwise in
	 * relativeCCW's sense, since interior points of a clockwise one lie right of every edge and
	 * give false.
	 */
	public static boolean contains(PVector p, PVector p1, PVector p2, PVector p3) {

		if (isOnline(p1, p2, p)) {
			return true;
		}
		if (isOnline(p2, p3, p)) {
			return true;
		}
		if (isOnline(p3, p1, p)) {
			return true;
		}
		if (relativeCCW(p1, p2, p) == CWRIGHT) {
			return false;
		}
		if (relativeCCW(p2, p3, p) == CWRIGHT) {
			return false;
		}
		if (relativeCCW(p3, p1, p) == CWRIGHT) {
			return false;
		}
		return true;
	}

	/**
	 * Rotates in place to (-y, x). For example, (1,0) becomes (0,1).
	 */
	public static void rot90(PVector p) {
		float tmp = p.x;
		p.x = -p.y;
		p.y = tmp;
	}

	public static float distance(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		return (float) Math.sqrt(distanceSqr(x1, y1, z1, x2, y2, z2));
	}

	public static float distanceSqr(float x1, float y1, float z1, float x2, float y2,
			float z2) {
		float dX = x2 - x1;
		float dY = y2 - y1;
		float dZ = z2 - z1;
		return (dX * dX + dY * dY + dZ * dZ);
	}

	public static float distanceSqr(float x1, float y1, float x2, float y2) {
		float dX = x2 - x1;
		float dY = y2 - y1;
		return (dX * dX + dY * dY);
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		float dX = x2 - x1;
		float dY = y2 - y1;
		return (float) Math.sqrt(dX * dX + dY * dY);
	}
}
