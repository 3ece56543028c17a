package obvivo.geom;

import obvivo.line.LinePointDistance;

import processing.core.PVector;

/**
 * Triangle in plain floats with its edge vectors, unit normal and the dot products of the ray
 * test computed once, for tests repeated per grid cell.
 */
public class TrianglePreCalc {

	public static final int DEGENERATE = -1;
	public static final int DISJOINT = 0;
	public static final int INTERSECT = 1;
	public static final int SAME_PLANE = 2;

	/**
	 * Below this |n·d| the ray counts as parallel to the plane.
	 */
	static final float SMALL_NUM = 0.00000001f;

	float ax, ay, az;
	float ux, uy, uz; // b - a
	float vx, vy, vz; // c - a
	float nx, ny, nz; // unit normal, zero for a degenerate triangle
	/**
	 * d = uv² - uu·vv is the shared denominator of s and t; it is zero when u and v are parallel.
	 */
	float uu, uv, vv, d;

	public TrianglePreCalc(PVector a, PVector b, PVector c) {
		this(a.x, a.y, a.z, b.x, b.y, b.z, c.x, c.y, c.z);
	}

	public TrianglePreCalc(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
		ax = x1;
		ay = y1;
		az = z1;
		ux = x2 - x1;
		uy = y2 - y1;
		uz = z2 - z1;
		vx = x3 - x1;
		vy = y3 - y1;
		vz = z3 - z1;
		nx = uy * vz - uz * vy;
		ny = uz * vx - ux * vz;
		nz = ux * vy - uy * vx;
		float l = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// Collinear or coincident points give l == 0, so the normal stays zero, the flag
		// triIntersect checks first.
		if (l > 0) {
			nx /= l;
			ny /= l;
			nz /= l;
		}
		uu = Geom.dot(ux, uy, uz, ux, uy, uz);
		uv = Geom.dot(ux, uy, uz, vx, vy, vz);
		vv = Geom.dot(vx, vy, vz, vx, vy, vz);
		d = uv * uv - uu * vv;
	}

	/**
	 * Intersects the ray from o along the direction d (t >= 0 only) with the triangle and writes
	 * the hit into hit.
	 * @return DISJOINT, INTERSECT, SAME_PLANE (the ray lies in the plane) or DEGENERATE
	 */
	public int triIntersect(float ox, float oy, float oz, float dx, float dy, float dz, float[] hit) {
		if (nx == 0 && ny == 0 && nz == 0) {
			return DEGENERATE;
		}
		float wx = ox - ax, wy = oy - ay, wz = oz - az;
		// a / b below is the ray parameter r of the plane hit: hit = o + r·d.
		float a = -Geom.dot(nx, ny, nz, wx, wy, wz);
		float b = Geom.dot(nx, ny, nz, dx, dy, dz);
		if (Math.abs(b) < SMALL_NUM) {
			// a == 0 is an exact test: an origin just off the plane with a parallel ray gives
			// DISJOINT.
			return a == 0 ? SAME_PLANE : DISJOINT;
		}
		float r = a / b;
		if (r < 0) {
			return DISJOINT;
		}
		// hit is written before the inside test, so it holds the plane hit even when DISJOINT
		// follows.
		hit[0] = ox + r * dx;
		hit[1] = oy + r * dy;
		hit[2] = oz + r * dz;
		// parametric coordinates of the hit in the triangle
		wx = hit[0] - ax;
		wy = hit[1] - ay;
		wz = hit[2] - az;
		float wu = Geom.dot(wx, wy, wz, ux, uy, uz);
		float wv = Geom.dot(wx, wy, wz, vx, vy, vz);
		// hit = a + s·u + t·v. E.g. u=(1,0,0), v=(0,1,0), hit-a=(0.25,0.5,0): wu=0.25, wv=0.5,
		// d=-1, so s=0.25 and t=0.5.
		float s = (uv * wv - vv * wu) / d;
		if (s < 0 || s > 1) {
			return DISJOINT;
		}
		float t = (uv * wu - uu * wv) / d;
		if (t < 0 || s + t > 1) {
			return DISJOINT;
		}
		return INTERSECT;
	}

	public static int triIntersect(float ox, float oy, float oz, float dx, float dy, float dz,
			float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float[] hit) {
		// Builds the precalculated values on every call; keep an instance to test one triangle
		// many times.
		return new TrianglePreCalc(x1, y1, z1, x2, y2, z2, x3, y3, z3).triIntersect(ox, oy, oz, dx, dy, dz, hit);
	}

	/**
	 * Signed distance to the triangle's plane, positive on the side the normal points to.
	 */
	public float getDistancePlane(float x, float y, float z) {
		return Geom.dot(nx, ny, nz, x - ax, y - ay, z - az);
	}

	/**
	 * Distance from the point to the closest point of the triangle: face, edge or vertex.
	 */
	public float getDistance(float x, float y, float z) {
		float wx = x - ax, wy = y - ay, wz = z - az;
		float wu = Geom.dot(wx, wy, wz, ux, uy, uz);
		float wv = Geom.dot(wx, wy, wz, vx, vy, vz);
		// A degenerate triangle skips the face test, so only its edges are measured.
		if (d != 0) {
			float s = (uv * wv - vv * wu) / d;
			float t = (uv * wu - uu * wv) / d;
			if (s >= 0 && t >= 0 && s + t <= 1) {
				return Math.abs(getDistancePlane(x, y, z));
			}
		}
		// outside the face: the closest point lies on one of the edges
		float bx = ax + ux, by = ay + uy, bz = az + uz;
		// Squared distances are compared, and the root is taken once at the end.
		float dMin = LinePointDistance.distToSegSqr(ax, ay, az, bx, by, bz, x, y, z);
		dMin = Math.min(dMin, LinePointDistance.distToSegSqr(bx, by, bz, ax + vx, ay + vy, az + vz, x, y, z));
		dMin = Math.min(dMin, LinePointDistance.distToSegSqr(ax + vx, ay + vy, az + vz, ax, ay, az, x, y, z));
		return (float) Math.sqrt(dMin);
	}

	/**
	 * Writes min x, y, z and then max x, y, z into bounds.
	 */
	public void calculateBounds(float[] bounds) {
		bounds[0] = Math.min(ax, Math.min(ax + ux, ax + vx));
		bounds[1] = Math.min(ay, Math.min(ay + uy, ay + vy));
		bounds[2] = Math.min(az, Math.min(az + uz, az + vz));
		bounds[3] = Math.max(ax, Math.max(ax + ux, ax + vx));
		bounds[4] = Math.max(ay, Math.max(ay + uy, ay + vy));
		bounds[5] = Math.max(az, Math.max(az + uz, az + vz));
	}
}
