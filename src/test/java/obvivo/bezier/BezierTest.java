/*
 * Traces one symmetric cubic Bezier: its midpoint, its unit tangents and the two halves a split
 * writes into given curves.
 */
package obvivo.bezier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class BezierTest {

	static void assertVec(float x, float y, float z, PVector v) {
		assertEquals(x, v.x, 1e-5);
		assertEquals(y, v.y, 1e-5);
		assertEquals(z, v.z, 1e-5);
	}

	@Test
	void pointTangentAndSplit() {
		Bezier b = new Bezier(new PVector(0, 0, 0), new PVector(0, 4, 0), new PVector(4, 4, 0), new PVector(4, 0, 0));
		// With control points (0,0), (0,4), (4,4) and (4,0), the midpoint is (P0 + 3P1 + 3P2 + P3)
		// / 8 = (16, 24) / 8 = (2, 3).
		assertVec(2, 3, 0, b.getPoint(0.5f));
		// The raw derivative is (6, 0) at 0.5 and (0, 12) at 0, so these expectations show the
		// tangent comes back at unit length.
		assertVec(1, 0, 0, b.getTangent(0.5f));
		assertVec(0, 1, 0, b.getTangent(0));
		Bezier b1 = new Bezier(), b2 = new Bezier();
		b.splitBezier(0.5f, b1, b2);
		assertVec(0, 0, 0, b1.getPoint(0));
		assertVec(2, 3, 0, b1.getPoint(1));
		assertVec(2, 3, 0, b2.getPoint(0));
		assertVec(4, 0, 0, b2.getPoint(1));
		// the halves trace the original curve
		PVector p = b.getPoint(0.25f);
		assertVec(p.x, p.y, p.z, b1.getPoint(0.5f));
	}
}
