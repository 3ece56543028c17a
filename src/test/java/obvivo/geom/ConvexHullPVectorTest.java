/*
 * Checks ConvexHullPVector on a seven-point cloud and on 500 points full of repeated positions,
 * and that building a hull leaves the input points' z unchanged.
 */
package obvivo.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class ConvexHullPVectorTest {

	static ArrayList<PVector> cloud(float z) {
		return new ArrayList<>(Arrays.asList(new PVector(1, 1, z), new PVector(0, 0, z), new PVector(4, 0, z),
				new PVector(2, 3, z), new PVector(4, 4, z), new PVector(3, 1, z), new PVector(0, 4, z)));
	}

	@Test
	void hullOfPointCloud() {
		// The cloud is built at z 0 so that the hull's corners compare equal to the two-argument
		// PVectors below, whose z is 0.
		ArrayList<PVector> hull = new ConvexHullPVector(cloud(0)).getConvexHull();
		assertEquals(4, hull.size());
		for (PVector corner : new PVector[] { new PVector(0, 0), new PVector(4, 0), new PVector(4, 4),
				new PVector(0, 4) }) {
			assertTrue(hull.contains(corner), corner.toString());
		}
		// 500 points on a 5 by 5 grid repeat many positions; sorting them must not fail
		ArrayList<PVector> grid = new ArrayList<>();
		// Seed 0 makes the point set the same on every run.
		Random r = new Random(0);
		for (int i = 0; i < 500; i++) grid.add(new PVector(r.nextInt(5), r.nextInt(5)));
		assertTrue(new ConvexHullPVector(grid).getConvexHull().contains(new PVector(4, 4)));
	}

	@Test
	void hullKeepsCallersZ() {
		ArrayList<PVector> pts = cloud(7);
		new ConvexHullPVector(pts);
		for (PVector p : pts) assertEquals(7, p.z);
	}
}
