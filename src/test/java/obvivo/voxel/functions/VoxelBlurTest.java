/*
 * Checks both blur functions on a 9×9×9 grid with a single 1 at its centre: the total must stay 1
 * and the six face neighbours of the centre must get equal values. The exact blur must also fall
 * off with distance and still reach two cells out with radius 2.
 */
package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.voxel.VoxelSpace;

import org.junit.jupiter.api.Test;

class VoxelBlurTest {
	static VoxelSpace impulse() {
		VoxelSpace grid = new VoxelSpace(9, 9, 9);
		grid.set(4, 4, 4, 1);
		return grid;
	}

	/**
	 * Sums in double to keep rounding over 729 floats small.
	 */
	static double sum(VoxelSpace grid) {
		double sum = 0;
		for (float v : grid.values) {
			sum += v;
		}
		return sum;
	}

	@Test
	void exactBlurSpreadsAnImpulseEvenly() {
		VoxelSpace grid = impulse();
		VoxelBlur.blur_exact(grid, 2);
		assertEquals(1, sum(grid), 1e-5);
		float side = grid.get(3, 4, 4);
		for (float v : new float[] { grid.get(5, 4, 4), grid.get(4, 3, 4), grid.get(4, 5, 4), grid.get(4, 4, 3), grid.get(4, 4, 5) }) {
			assertEquals(side, v, 1e-7f);
		}
		// Centre above a face neighbour, which is above an edge neighbour such as (3,3,4); (2,4,4)
		// lies two cells out.
		assertTrue(grid.get(4, 4, 4) > side && side > grid.get(3, 3, 4) && grid.get(2, 4, 4) > 0);
	}

	@Test
	void separableBlurIsSymmetricAndKeepsTheSum() {
		VoxelSpace grid = impulse();
		VoxelBlur.blur(grid, 2);
		assertEquals(1, sum(grid), 1e-5);
		float side = grid.get(3, 4, 4);
		for (float v : new float[] { grid.get(5, 4, 4), grid.get(4, 3, 4), grid.get(4, 5, 4), grid.get(4, 4, 3), grid.get(4, 4, 5) }) {
			assertEquals(side, v, 1e-7f);
		}
	}
}
