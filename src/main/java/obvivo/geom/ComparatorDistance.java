/*
 * Orders PVectors by ascending distance from the fixed point p, equal distances comparing as 0;
 * the casts fail on non-PVector arguments.
 */
package obvivo.geom;

import java.util.Comparator;

import processing.core.PVector;

public class ComparatorDistance implements Comparator {
	PVector p;

	public ComparatorDistance(PVector p) {
		this.p = p;
	}

	@Override
	public int compare(Object o1, Object o2) {
		PVector p1 = (PVector) o1;
		PVector p2 = (PVector) o2;
		float d1 = p.dist(p1);
		float d2 = p.dist(p2);
		if (d1 > d2) {
			return 1;
		}
		if (d1 < d2) {
			return -1;
		}
		return 0;

	}

}
