/*
 * Checks that splitting a cubic Bezier at 0.5 gives two curves that retrace the halves of the
 * original, and that the angle helpers of Bezier and Geom return the expected radians.
 */
package obvivo.bezier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import obvivo.geom.Geom;
import processing.core.PVector;

class BezierFaultsTest {

	/**
	 * Fails when the points are more than 1e-5 apart and prints both.
	 */
	static void near(PVector a, PVector b) {
		assertEquals(0, a.dist(b), 1e-5, a + " vs " + b);
	}

	@Test
	void splitReturnsBothHalves() {
		Bezier b = new Bezier(new PVector(0, 0, 0), new PVector(1, 2, 0), new PVector(3, 2, 1), new PVector(4, 0, 0));
		ArrayList<Bezier> halves = b.splitBezier(0.5f);
		assertEquals(2, halves.size());
		// Each half maps its own 0..1 onto half of the original range, so original t 0.25 is the
		// middle of the first half.
		near(b.getPoint(0.25f), halves.get(0).getPoint(0.5f));
		near(b.getPoint(0.75f), halves.get(1).getPoint(0.5f));
	}

	@Test
	void angles() {
		float halfPi = (float) (Math.PI / 2);
		assertEquals(Math.PI / 4, Bezier.angleCos(new PVector(1, 0, 0), new PVector(1, 1, 0)), 1e-5);
		// The second vector has length 2, so the angle must not depend on length.
		assertEquals(halfPi, Bezier.angleTan(new PVector(1, 0, 0), new PVector(0, 2, 0)), 1e-6);
		assertEquals(halfPi, Geom.angleTan(new PVector(1, 0, 0), new PVector(0, 2, 0)), 1e-6);
	}
}
