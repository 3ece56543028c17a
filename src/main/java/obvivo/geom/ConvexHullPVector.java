package obvivo.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;
import java.util.Vector;

import processing.core.PVector;

public class ConvexHullPVector {

	public final static int CWRIGHT = 1;
	public final static int CCWLEFT = -1;
	public final static int PARALLEL = 0;
	public ArrayList<PVector> pts;
	public ArrayList<PVector> hull;

	class Point2DComparator implements Comparator<PVector> {

		public Point2DComparator() {
		}

		@Override
		public int compare(PVector p1, PVector p2) {
			// Orders by angle around the origin using the cross-product sign. It is meant for
			// points already shifted so the lowest point is the origin.
			double cArea = p1.x * p2.y - p2.x * p1.y;

			if (p1.x == p2.x && p1.y == p2.y) {
				System.out.println("the same");
			}
			if (cArea < 0)
				return -1;
			if (cArea > 0)
				return 1;

			// collinear or identical
			double d1 = Math.abs(p1.x) + Math.abs(p1.y);
			double d2 = Math.abs(p2.x) + Math.abs(p2.y);
			if (d1 < d2) {
				return -1;
			}
			return d1 > d2 ? 1 : 0;
		}
	}

	/**
	 * Creates a new convex hull from the given points
	 * 
	 * @param p
	 *            the points to build the hull from
	 */
	public ConvexHullPVector(ArrayList<? extends PVector> p) {
		this.hull = computeHull(p);
	}

	public ArrayList<PVector> getConvexHull() {
		return hull;
	}

	/**
	 * The list is copied, but the PVector objects are shared, so grahamScan shifts the caller's
	 * points and then shifts them back.
	 */
	private ArrayList<PVector> computeHull(ArrayList<? extends PVector> p) {
		pts = new ArrayList<PVector>(p);
		if (pts.size() < 3)
			return pts;
		return grahamScan();
	}

	private ArrayList<PVector> computeHullOfSorted2(Vector<PVector> pts) {
		ArrayList<PVector> hull = new ArrayList<PVector>();
		PVector p0 = pts.firstElement();
		hull.add(p0);
		PVector p1 = pts.get(1);
		hull.add(p1);
		PVector p2 = pts.get(2);
		hull.add(p2);
		// we add the first three points without processing them
		// check for counter clockwise holds for the remaining points
		for (int i = 3; i < pts.size(); i++) {
			p0 = p1;
			p1 = p2;
			p2 = pts.get(i);
			hull.add(p2);
			while (relativeCCW(p0, p2, p1) == CWRIGHT) {
				hull.remove(hull.size() - 2);
				p1 = p0;
				p0 = hull.get(hull.size() - 3);
			}
		}
		return hull;
	}

	/**
	 * Determines the position of point p2 relative to the vector p0--p1 by the sign of the area of the parallelogram built on
	 * p0 - p1 and p0 - p2.
	 * 
	 * @param p0
	 *            the first point of the reference vector
	 * @param p1
	 *            the second point of the reference vector
	 * @param p2
	 *            the point to determine the position of
	 * 
	 * @return 1 if p2 is clockwise of the vector p0--p1, -1 if p2 is counter-clockwise of the vector, 0 if p2 is on the vector
	 */
	public static int relativeCCW(PVector p0, PVector p1, PVector p2) {
		double ar = parallelArea(p0, p1, p2);
		// Areas below 1e-8 count as collinear.
		if (Math.abs(ar) < 1e-8)
			return PARALLEL;
		if (ar > 0.0)
			return CCWLEFT;
		return CWRIGHT;
	}

	/**
	 * Computed in double and returned as float. For example, p0 (0,0), p1 (1,0), p2 (0,1) gives 1,
	 * which relativeCCW reports as CCWLEFT.
	 */
	public static float parallelArea(double x0, double y0, double x1, double y1, double x2,
			double y2) {
		double d1X = x0 - x1;
		double d1Y = y0 - y1;
		double d2X = x0 - x2;
		double d2Y = y0 - y2;
		return (float) (d1X * d2Y - d2X * d1Y);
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

	/**
	 * The stack top is popped while the next point would make a clockwise turn. Collinear points
	 * are kept. Needs at least two points.
	 */
	private ArrayList<PVector> computeHullOfSorted(ArrayList<PVector> pts) {
		Stack<PVector> hull = new Stack<PVector>();
		// we add the first two points without processing them
		// check for counter clockwise holds for the remaining points

		PVector p0 = pts.get(0);
		hull.add(p0);
		PVector p1 = pts.get(1);
		hull.add(p1);

		PVector s;
		int i = 2;
		int n = pts.size();
		while ((i < n) && (hull.size() >= 2)) {
			p0 = hull.peek();
			p1 = hull.get(hull.size() - 2);
			s = pts.get(i);
			if (relativeCCW(p0, p1, s) == CWRIGHT) {
				hull.pop();
			} else {
				hull.add(s);
				i++;
			}
		}
		return new ArrayList<PVector>(hull);
	}

	private ArrayList<PVector> grahamScan() {
		PVector pl = lowestPoint();
		// Copied because the lowest point is itself one of pts and becomes (0,0) during makeRelTo.
		// Without the copy, later points would be shifted by zero.
		PVector sub = new PVector(pl.x, pl.y);
		makeRelTo(sub);
		Collections.sort(pts, new Point2DComparator());
		// Negating the offset moves every point back to its original position.
		sub.set(sub.x * -1, sub.y * -1);
		makeRelTo(sub);
		return computeHullOfSorted(pts);
	}

	private void makeRelTo(PVector p0) {
		for (int i = 0; i < pts.size(); i++) {
			PVector p = pts.get(i);
			PVector newP = PVector.sub(p, p0);
			p.set(newP.x, newP.y, p.z);
		}
	}

	/**
	 * Smallest y, with ties going to smallest x. Every other point then lies at an angle from 0 to
	 * π around it.
	 */
	private PVector lowestPoint() {
		PVector minP = pts.get(0);
		for (int i = 1; i < pts.size(); i++) {
			PVector p = pts.get(i);
			if (p.y < minP.y || (p.y == minP.y && p.x < minP.x)) {
				minP = p;
			}
		}
		return minP;
	}
}
