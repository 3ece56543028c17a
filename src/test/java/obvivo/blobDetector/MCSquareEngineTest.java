/*
 * Runs MCSquareEngine over a 21 by 21 field of distances from the centre (10, 10) and checks that
 * the 6.5 iso line comes back as a closed ring of segments lying on that circle.
 */
package obvivo.blobDetector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class MCSquareEngineTest {
	@Test
	void isoLineOfACircleIsAClosedRingOfSegmentsOnTheCircle() {
		float[][] dist = new float[21][21];
		for (int x = 0; x < 21; x++)
			for (int y = 0; y < 21; y++)
				dist[x][y] = PVector.dist(new PVector(x, y), new PVector(10, 10));
		MCSquareEngine engine = new MCSquareEngine(21, 21);
		engine.setValues(dist);
		engine.calculate(6.5f);
		Vector<PVector> lines = engine.getLines();
		assertEquals(0, lines.size() % 2);
		assertTrue(lines.size() > 40, "segments: " + lines.size() / 2);
		// Counting by identity, not equals: each vertex object must be shared by exactly two
		// segments, which closes the ring.
		Map<PVector, Integer> uses = new IdentityHashMap<PVector, Integer>();
		for (PVector p : lines) {
			assertEquals(6.5f, PVector.dist(p, new PVector(10, 10)), 0.05f, "off the circle: " + p);
			uses.merge(p, 1, Integer::sum);
		}
		for (int n : uses.values())
			assertEquals(2, n);
	}
}
