package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class VoxelTrafficTest {
	@Test
	void distancesGoAroundAWallAndStepsGoDownhill() {
		// 5 by 5, a wall (negative) at x = 2 for y = 0..3, the source (0) at (0,0)
		VoxelTraffic grid = new VoxelTraffic(5, 5, 1);
		// Cells start at 1000 so the wave can lower them. The negative wall cells stay untouched,
		// as the -1 check shows.
		grid.setValueToAll(1000);
		for (int y = 0; y < 4; y++) grid.set(2, y, 0, -1);
		grid.set(0, 0, 0, 0);
		grid.distance2D();

		float r2 = (float) Math.sqrt(2);
		// Two straight steps to (0,2), then two diagonals to (2,4): 2 + 2√2. The cell behind the
		// wall adds that again.
		assertEquals(2 + 2 * r2, grid.get(2, 4, 0), 1e-5f); // the gap at the wall's end
		assertEquals(4 + 4 * r2, grid.get(4, 0, 0), 1e-5f); // straight behind the wall
		assertEquals(-1, grid.get(2, 0, 0));

		int cell = grid.getIndex(4, 0, 0);
		boolean gap = false;
		// Four steps reach the gap and four more reach the source.
		for (int step = 0; step < 8; step++) {
			int next = grid.getCloserNb2D(cell);
			assertTrue(grid.values[next] >= 0 && grid.values[next] < grid.values[cell]);
			gap |= next == grid.getIndex(2, 4, 0);
			cell = next;
		}
		assertEquals(grid.getIndex(0, 0, 0), cell);
		assertTrue(gap);

		// mean distance to all free cells of a row of three
		VoxelTraffic row = new VoxelTraffic(new float[] { 0, 0, 0 }, 3, 1, 1);
		// Each mean counts the cell itself: the middle gives (1+0+1)/3 = 2/3 and the ends give
		// (0+1+2)/3 = 1.
		assertArrayEquals(new float[] { 1, 2 / 3f, 1 }, row.centrality(), 1e-6f);
	}

	/** A wave that lowers one cell from several neighbours queues it once; both fields stay octile distances. */
	@Test
	void aWideWaveDoesNotOverflowTheBuffer() {
		VoxelTraffic grid = new VoxelTraffic(3, 4, 1);
		VoxelTraffic weighted = new VoxelTraffic(3, 4, 1);
		grid.setValueToAll(1000);
		weighted.setValueToAll(1000);
		grid.set(2, 2, 0, 0);
		weighted.set(2, 2, 0, 0);
		grid.distance2D();
		float[] ones = new float[12];
		Arrays.fill(ones, 1);
		// Unit weights must give the unweighted field.
		weighted.distance2D(ones);
		for (int i = 0; i < 12; i++) {
			int dx = Math.abs(grid.getX(i) - 2), dy = Math.abs(grid.getY(i) - 2);
			// For example, (0,0) has dx = dy = 2, so 2 + 2(√2 − 1) = 2√2.
			float octile = Math.max(dx, dy) + (float) (Math.sqrt(2) - 1) * Math.min(dx, dy);
			assertEquals(octile, grid.get(i), 1e-5f);
			assertEquals(octile, weighted.get(i), 1e-5f);
		}
	}
}
