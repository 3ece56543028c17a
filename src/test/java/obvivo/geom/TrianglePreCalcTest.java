/*
 * Checks TrianglePreCalc against a right triangle with legs 4 in the z = 0 plane: ray intersection
 * results, signed and unsigned distances, bounds, and agreement with TrianglePVectorPrecalc on a
 * tilted triangle.
 */
package obvivo.geom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class TrianglePreCalcTest {

	TrianglePreCalc tri = new TrianglePreCalc(new PVector(0, 0, 0), new PVector(4, 0, 0), new PVector(0, 4, 0));

	@Test
	void rayHitsMissesAndPointsAway() {
		float[] hit = new float[3];
		assertEquals(TrianglePreCalc.INTERSECT, tri.triIntersect(1, 1, -3, 0, 0, 1, hit));
		assertArrayEquals(new float[] { 1, 1, 0 }, hit, 1e-6f);
		// (3, 3) lies past the hypotenuse x + y = 4, and a ray aimed down from z = -3 moves away
		// from the plane, so both miss.
		assertEquals(TrianglePreCalc.DISJOINT, tri.triIntersect(3, 3, -3, 0, 0, 1, hit));
		assertEquals(TrianglePreCalc.DISJOINT, tri.triIntersect(1, 1, -3, 0, 0, -1, hit));
		assertEquals(TrianglePreCalc.SAME_PLANE, tri.triIntersect(1, 1, 0, 1, 0, 0, hit));
		assertEquals(TrianglePreCalc.INTERSECT, TrianglePreCalc.triIntersect(1, 1, 5, 0, 0, -1, 0, 0, 0, 4, 0, 0, 0, 4, 0, hit));
		// A triangle whose corners are collinear yields -1.
		assertEquals(-1, new TrianglePreCalc(0, 0, 0, 1, 1, 1, 2, 2, 2).triIntersect(0, 0, -1, 0, 0, 1, hit));
	}

	@Test
	void distancesToFaceEdgeAndVertex() {
		assertEquals(-2, tri.getDistancePlane(1, 1, -2), 1e-6);
		assertEquals(2, tri.getDistance(1, 1, -2), 1e-6);
		// Nearest points: (2, 0, 0) at sqrt(9 + 16) = 5, then vertex (4, 0, 0) at the same
		// distance, then (2, 2, 0) on the hypotenuse at sqrt(2).
		assertEquals(5, tri.getDistance(2, -3, 4), 1e-5); // edge (0,0)-(4,0)
		assertEquals(5, tri.getDistance(7, -4, 0), 1e-5); // vertex (4,0)
		assertEquals((float) Math.sqrt(2), tri.getDistance(3, 3, 0), 1e-5); // hypotenuse
	}

	@Test
	void bounds() {
		float[] b = new float[6];
		new TrianglePreCalc(1, 5, -2, 3, -1, 0, 2, 2, 4).calculateBounds(b);
		// Bounds come as min x, y, z followed by max x, y, z.
		assertArrayEquals(new float[] { 1, -1, -2, 3, 5, 4 }, b, 1e-6f);
	}

	@Test
	void precalcFaceMeasuresTheSameDistances() {
		// a tilted triangle: TrianglePVectorPrecalc rotates it flat and measures to its edges as Lines
		PVector a = new PVector(0, 0, 0), b = new PVector(4, 0, 4), c = new PVector(0, 4, 0);
		TrianglePVectorPrecalc face = new TrianglePVectorPrecalc(a, b, c);
		TrianglePreCalc pre = new TrianglePreCalc(a, b, c);
		float[][] pts = { { 1, 1, 3 }, { 6, -2, 1 }, { -3, -3, 0 }, { 5, 5, 5 } };
		for (float[] p : pts) {
			assertEquals(pre.getDistance(p[0], p[1], p[2]), face.getDistance(p[0], p[1], p[2]), 1e-3);
		}
		assertEquals((float) Math.sqrt(18), face.getDistance(-3, -3, 0), 1e-3);
	}
}
