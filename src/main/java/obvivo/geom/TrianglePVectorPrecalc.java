package obvivo.geom;

import obvivo.line.Line;
import obvivo.mesh.Face;
import obvivo.primitives.Box;

import java.awt.geom.Line2D;
import java.util.ArrayList;

import processing.core.PConstants;
import processing.core.PGraphics;
import processing.core.PMatrix3D;
import processing.core.PVector;

/**
 * Triangle with edge vectors, unit normal, plane offset and bounds cached by init(); init() must
 * run again if points change.
 */
public class TrianglePVectorPrecalc extends Face {

	public Box bounds;
	PVector u, v, n;
	float d0;

	double SMALL_NUM = 0.00000001;

	public TrianglePVectorPrecalc(PVector p0, PVector p1, PVector p2) {
		addPoint(p0);
		addPoint(p1);
		addPoint(p2);
		init();
	}

	public PVector normal() {
		return n;
	}

	public void init() {
		u = PVector.sub(getPoint(1), getPoint(0));
		v = PVector.sub(getPoint(2), getPoint(0));
		n = u.cross(v);
		n.normalize();
		d0 = -n.dot(getPoint(0));
		// Bounds are cached, so getBounds returns stale values after points move unless init()
		// runs again.
		this.bounds = super.getBounds();

	}

	@Override
	public Box getBounds() {
		return bounds;
	}

	// Intersects the line through r0 and r1 with the triangle.
	// start / end limit the line at r0 / r1 (ray or segment).
	// Returns the intersection point or null.
	public PVector intersectLineTriangle(PVector r0, PVector r1, boolean start, boolean end) {
		// first we intersect plane then calculate with u, v etc if
		// its in the plane
		PVector i = linePlaneIntersection(r0, r1, start, end);
		if (i == null)
			return null;

		double uu = PVector.dot(u, u);
		double uv = PVector.dot(u, v);
		double vv = PVector.dot(v, v);

		PVector w = PVector.sub(i, getPoint(0));
		double wu = PVector.dot(w, u);
		double wv = PVector.dot(w, v);
		// D is the denominator of the barycentric solve; near zero means a degenerate triangle.
		double D = uv * uv - uu * vv;

		if (Math.abs(D) < SMALL_NUM)
			return null;

		// get and test parametric coords
		double s = (uv * wv - vv * wu) / D;
		if (s < 0.0 || s > 1.0)
			return null; // outside triangle

		double t = (uv * wu - uu * wv) / D;
		if (t < 0.0 || (s + t) > 1.0)
			return null; // outside triangle

		return i;

	}

	// ray starting at r0 in direction of r1
	public PVector intersect_RayTriangle(PVector r0, PVector r1) {

		return intersectLineTriangle(r0, r1, true, false);

	}

	public PVector intersectSegTriangle(PVector r0, PVector r1) {
		return intersectLineTriangle(r0, r1, true, true);
	}

	// ray or segment
	public PVector linePlaneIntersection(PVector r0, PVector r1, boolean start, boolean end) {

		PVector dir = PVector.sub(r1, r0);
		PVector w0 = PVector.sub(r0, getPoint(0));
		double a = -1 * PVector.dot(n, w0);
		double b = PVector.dot(n, dir);

		// A line lying in the plane returns null too, like a parallel one.
		if (Math.abs(b) < SMALL_NUM) {
			if (a == 0) {
				return null; // r is on the plane
			} else {
				return null; // no intersect (parallel)
			}
		}

		// get intersection parameter
		double r = a / b; // with this we can get the intersection
		if (start && r < 0.0) {
			return null; // no intersection for ray
		}

		if (end && r > 1.0) {
			return null; // no intersection for segment
		}

		return PVector.add(r0, PVector.mult(dir, (float) r));
	}

	public PVector rayPlaneIntersection(PVector r0, PVector r1) {
		return linePlaneIntersection(r0, r1, true, false);
	}

	public PVector segPlaneIntersection(PVector r0, PVector r1) {
		return linePlaneIntersection(r0, r1, true, true);
	}

	// signed distance of a point to the triangle plane
	public float distanceToPlane(float x, float y, float z) {
		return n.dot(x, y, z) + d0;
	}

	// squared distance of a point to the triangle, computed after rotating the
	// triangle into the xy plane
	public float getDistanceSqr(float x, float y, float z) {

		PMatrix3D m = new PMatrix3D();
		PVector planeAxis = new PVector(0, 0, 1);
		PVector v1 = getPoint(0);
		PVector v2 = getPoint(1);
		PVector v3 = getPoint(2);

		PVector v12 = PVector.sub(v2, v1);
		PVector v13 = PVector.sub(v3, v1);
		PVector n = v12.cross(v13);
		n.normalize();

		float angle = (float) Math.acos(n.dot(planeAxis));

		// If n already equals ±z this cross product is zero and the axis cannot be normalized.
		PVector u = n.cross(planeAxis);
		u.normalize();

		float c = (float) Math.cos(angle);
		float s = (float) Math.sin(angle);
		float t = 1 - c;

		m.m00 = c + u.x * u.x * t;
		m.m01 = u.x * u.y * t - u.z * s;
		m.m02 = u.x * u.z * t + u.y * s;

		m.m10 = u.y * u.x * t + u.z * s;
		m.m11 = c + u.y * u.y * t;
		m.m12 = u.y * u.z * t - u.x * s;

		m.m20 = u.z * u.x * t - u.y * s;
		m.m21 = u.z * u.y * t + u.x * s;
		m.m22 = c + u.z * u.z * t;

		float[] f1 = { v1.x, v1.y, v1.z };
		float[] f2 = { v2.x, v2.y, v2.z };
		float[] f3 = { v3.x, v3.y, v3.z };

		float[] f1T, f2T, f3T;
		f1T = m.mult(f1, null);
		f2T = m.mult(f2, null);
		f3T = m.mult(f3, null);

		Line l1 = new Line(f1T[0], f1T[1], f1T[2], f2T[0], f2T[1], f2T[2]);
		Line l2 = new Line(f2T[0], f2T[1], f2T[2], f3T[0], f3T[1], f3T[2]);
		Line l3 = new Line(f3T[0], f3T[1], f3T[2], f1T[0], f1T[1], f1T[2]);

		float d1, d2, d3;
		float minD = Float.MAX_VALUE;
		float[] pt = { x, y, z };
		float[] trans = new float[3];
		trans = m.mult(pt, null);
		float cX, cY, cZ;
		cX = trans[0];
		cY = trans[1];
		cZ = trans[2];

		// this is for point inside triangle
		int r1 = Line2D.relativeCCW(l1.x1, l1.y1, l1.x2, l1.y2, cX, cY);
		int r2 = Line2D.relativeCCW(l2.x1, l2.y1, l2.x2, l2.y2, cX, cY);
		int r3 = Line2D.relativeCCW(l3.x1, l3.y1, l3.x2, l3.y2, cX, cY);

		// inside triangle is true when all signum same sign
		if (r1 == r2 && r1 == r3) {
			float cDistance;
			// Inside the projection the squared distance is only the height difference, as all
			// rotated vertices share one z.
			cDistance = (cZ - l1.z1) * (cZ - l1.z1);

			if (cDistance < minD) {
				minD = cDistance;
			}
		} else {
			d1 = l1.distToSegSqr(cX, cY, cZ);
			d2 = l2.distToSegSqr(cX, cY, cZ);
			d3 = l3.distToSegSqr(cX, cY, cZ);
			// look on segment that is closest
			if (d1 < minD) {
				minD = d1;
			}
			if (d2 < minD) {
				minD = d2;
			}
			if (d3 < minD) {
				minD = d3;
			}
		}

		return minD;

	}

	public float getDistance(float x, float y, float z) {
		return (float) Math.sqrt(getDistanceSqr(x, y, z));
	}

	/**
	 * Tests whether the point lies within the triangle's xy projection and
	 * on the negative side of the plane through p2, p1, p0.
	 * 
	 * @return a new PVector if so, otherwise null
	 */
	public PVector intersect_VerRayTriangle(float x, float y, float z) {
		PVector r0 = new PVector(x, y, z);

		PVector p0, p1, p2;
		p0 = getPoint(0);
		p1 = getPoint(1);
		p2 = getPoint(2);

		// first the orientation and exchange
		if (Line2D.relativeCCW(p0.x, p0.y, p1.x, p1.y, p2.x, p2.y) == 1) {
			PVector t = p0;
			p0 = p1;
			p1 = t;
		}

		if (Line2D.relativeCCW(p2.x, p2.y, p0.x, p0.y, r0.x, r0.y) == 1) { // CCW
			return null;

		}

		if (Line2D.relativeCCW(p0.x, p0.y, p1.x, p1.y, r0.x, r0.y) == 1) { // CCW
			return null;

		}

		if (Line2D.relativeCCW(p1.x, p1.y, p2.x, p2.y, r0.x, r0.y) == 1) { // CCW
			return null;
		}
		// ok we can get distance,
		Plane plane = new Plane(p2, p1, p0);
		float d = plane.getDistanceSigned(r0);

		if (d < 0) {
			// Only the presence of a result matters; the returned vector is zero, not the hit
			// point.
			return new PVector();
		} else {
			return null;
		}

	}

	/**
	 * Counts the edges of this triangle that intersect the given triangle.
	 * 
	 * @param tri
	 * @return number of intersecting edges
	 */
	public int isEdgesIntersectWithTriangle(TrianglePVectorPrecalc tri) {
		// Each edge is tested as a closed segment against the other triangle; counts range from 0
		// to 3.
		int nIntersections = 0;
		for (int i = 0; i < 3; i++) {
			PVector v1, v2;
			v1 = getPoint(i);
			v2 = getPoint((i + 1) % 3);

			PVector intersect = tri.intersectSegTriangle(v1, v2);

			if (intersect != null) {
				nIntersections++;
			}
		}

		return nIntersections;

	}

	public float getAngle(PVector n1, PVector n2) {
		// atan2 of |a x b| and a·b gives an angle in [0, π] and stays accurate near 0 and π,
		// unlike acos.
		return (float) Math.atan2((n1.cross(n2)).mag(), n1.dot(n2));

	}

	/**
	 * Treats the triangle as degenerate when the edges at point 0 are nearly parallel or opposite
	 * within dAngle.
	 */
	public boolean isLine(float dAngle) {

		// only test with two edges probably not many in the same line

		PVector v1 = PVector.sub(getPoint(1), getPoint(0));
		PVector v2 = PVector.sub(getPoint(2), getPoint(0));

		float angle = getAngle(v1, v2);

		if (angle < dAngle || angle > Math.PI - dAngle)
			return true;

		return false;
	}

	public boolean isIntersectWithPlane(Plane plane) {
		float small = 0.001f, smallAngle = 0.0001f;
		PVector n1 = n;
		PVector n2 = plane.normal;
		float angle = getAngle(n1, n2);

		if (angle < smallAngle || angle > Math.PI - smallAngle)
			return false;

		else {
			int edgeIntersect = 0;

			float[] dist = new float[3];

			for (int i = 0; i < 3; i++) {

				dist[i] = plane.getDistanceSigned(getPoint(i));

			}

			for (int i = 0; i < 3; i++) {
				int i2 = (i + 1) % 3;

				// Vertices within this tolerance of the plane are not counted as crossing, so
				// touching a corner does not count as an intersection.
				if (Math.abs(dist[i]) < small)
					continue; // too small for cornerpoints

				if (Math.abs(dist[i2]) < small)
					continue; // too small for cornerpoints

				if ((dist[i] > 0) != (dist[i2] > 0))
					edgeIntersect++;

			}

			// A plane crossing a triangle cuts exactly one or two edges; zero means no cut.
			if (edgeIntersect > 0 && edgeIntersect < 3)
				return true;
			else
				return false;

		}

	}

	/**
	 * Splits the triangle along the plane into two or three triangles. Returns
	 * an empty list if the plane does not split it.
	 * 
	 * @param plane
	 * @return
	 */
	public ArrayList<TrianglePVectorPrecalc> splitWithPlane(Plane plane) {
		// Vertices closer than 0.01 are treated as lying on the plane; this tolerance is larger
		// than the one in isIntersectWithPlane.
		float small = 0.01f;
		ArrayList<TrianglePVectorPrecalc> newFaces = new ArrayList<TrianglePVectorPrecalc>();

		ArrayList<Integer> indexVertex = new ArrayList<Integer>();
		ArrayList<Integer> indexEdge = new ArrayList<Integer>();
		ArrayList<PVector> intersections = new ArrayList<PVector>();

		float[] dist = new float[3];

		for (int i = 0; i < 3; i++) {

			dist[i] = plane.getDistanceSigned(getPoint(i));

		}

		for (int i = 0; i < 3; i++) {
			int i2 = (i + 1) % 3;

			if (Math.abs(dist[i]) < small) { // too near this is a corner point just
										// add everything on corner then
				indexVertex.add(i);
				continue;
			}

			if (Math.abs(dist[i2]) < small)
				continue; // it is included in the first point check

			if ((dist[i] > 0) != (dist[i2] > 0)) {
				PVector v = plane.segmentPlaneIntersection(getPoint(i), getPoint(i2));

				indexEdge.add(i); // where started to test the edge
				intersections.add(v);

			}
		}

		// One vertex on the plane and one crossed edge: splits into two triangles sharing the
		// vertex and the crossing point.
		if (indexVertex.size() == 1 && indexEdge.size() == 1) {
			int i = indexVertex.get(0);
			int i2 = (i + 1) % 3;
			int i3 = (i + 2) % 3;
			// point as the base
			newFaces.add(new TrianglePVectorPrecalc(getPoint(i), getPoint(i2), intersections.get(0)));

			newFaces.add(new TrianglePVectorPrecalc(intersections.get(0), getPoint(i3), getPoint(i)));

		} else if (indexEdge.size() == 2) { // split along edge

			int e1 = indexEdge.get(0);
			int e2 = indexEdge.get(1);
			PVector v1 = intersections.get(0);
			PVector v2 = intersections.get(1);

			if (e1 == 0 && e2 == 1) {
				newFaces.add(new TrianglePVectorPrecalc(v1, getPoint(1), v2));
				newFaces.add(new TrianglePVectorPrecalc(v2, getPoint(2), getPoint(0)));
				newFaces.add(new TrianglePVectorPrecalc(getPoint(0), v1, v2));

			} else if (e1 == 1 && e2 == 2) {
				newFaces.add(new TrianglePVectorPrecalc(v1, getPoint(2), v2));
				newFaces.add(new TrianglePVectorPrecalc(v2, getPoint(0), getPoint(1)));
				newFaces.add(new TrianglePVectorPrecalc(getPoint(1), v1, v2));

			} else if (e1 == 0 && e2 == 2) {
				newFaces.add(new TrianglePVectorPrecalc(v2, getPoint(0), v1));
				newFaces.add(new TrianglePVectorPrecalc(v1, getPoint(1), getPoint(2)));
				newFaces.add(new TrianglePVectorPrecalc(getPoint(2), v2, v1));

			}

		}

		return newFaces;

	}

	/**
	 * Assumes three points, as the wrap-around index is fixed at 3.
	 */
	public boolean edgeLengthZero(float small) {

		for (int i = 0; i < points.size(); i++) {
			PVector v1 = points.get(i);
			PVector v2 = points.get((i + 1) % 3);

			if (v1.dist(v2) < small)
				return true;

		}

		return false;
	}

	public void display(PGraphics g) {

		g.beginShape(PConstants.TRIANGLES);
		for (int i = 0; i < points.size(); i++) {
			PVector v = points.get(i);
			g.vertex(v.x, v.y, v.z);

		}

		g.endShape();

	}

}
