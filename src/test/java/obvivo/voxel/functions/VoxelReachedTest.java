package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvivo.voxel.VoxelSpace;

import org.junit.jupiter.api.Test;

class VoxelReachedTest {
	@Test
	void fillsStopAtWallsAndClimbs() {
		// 5 by 2 by 2, a wall below iso across x = 2
		VoxelSpace grid = new VoxelSpace(5, 2, 2);
		grid.setValueToAll(5);
		for (int i = 0; i < grid.n; i++) {
			// The slab at x 2 holds 0.5, below the iso value 1, and walls the fill in.
			if (grid.getX(i) == 2) grid.set(i, 0.5f);
		}
		// Start at (0,1,1) with iso 1; reached cells are negated.
		VoxelReached.reached(grid.values, 5, 2, 2, grid.getIndex(0, 1, 1), 1);
		for (int i = 0; i < grid.n; i++) {
			int x = grid.getX(i);
			assertEquals(x < 2 ? -5 : x == 2 ? 0.5f : 5, grid.get(i));
		}

		// downhill only: the 4 is not climbed, so the 1 behind it stays
		float[] row = { 3, 2, 2, 4, 1 };
		VoxelReached.reachedMin(row, 5, 1, 1, 0);
		assertArrayEquals(new float[] { -3, -2, -2, 4, 1 }, row);

		// one step at a time; the xy fill keeps each z layer apart
		float[] line = { -1, 5, 5, 5 };
		// One step reaches one cell, the neighbour of the negative one, and returns that count.
		assertEquals(1, VoxelReached.reachedStep(line, 4, 1, 1, 1));
		assertArrayEquals(new float[] { -1, -5, 5, 5 }, line);
		VoxelSpace layers = new VoxelSpace(3, 1, 2);
		layers.setValueToAll(5);
		layers.set(0, 0, 0, -5);
		VoxelReached.reachedAllNegativeXY(layers, 1);
		// Index is 2 * x + z: layer z 0 is filled along x, layer z 1 stays untouched.
		assertArrayEquals(new float[] { -5, 5, -5, 5, -5, 5 }, layers.values);
	}
}
