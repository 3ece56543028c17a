package obvivo.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class ConvexHullPVectorTest {

	static ArrayList<PVector> cloud(float z) {
		return new ArrayList<>(Arrays.asList(new PVector(1, 1, z), new PVector(0, 0, z), new PVector(4, 0, z),
				new PVector(2, 3, z), new PVector(4, 4, z), new PVector(3, 1, z), new PVector(0, 4, z)));
	}

	@Test
	void hullOfPointCloud() { // J27
		ArrayList<PVector> hull = new ConvexHullPVector(cloud(0)).getConvexHull();
		assertEquals(4, hull.size());
		for (PVector corner : new PVector[] { new PVector(0, 0), new PVector(4, 0), new PVector(4, 4),
				new PVector(0, 4) }) {
			assertTrue(hull.contains(corner), corner.toString());
		}
	}

	@Test
	void hullKeepsCallersZ() {
		ArrayList<PVector> pts = cloud(7);
		new ConvexHullPVector(pts);
		for (PVector p : pts) assertEquals(7, p.z);
	}
}
