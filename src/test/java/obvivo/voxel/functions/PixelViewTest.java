package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.voxel.VoxelSpace;

import org.junit.jupiter.api.Test;

class PixelViewTest {
	@Test
	void aWallHidesWhatIsBehindIt() {
		// 7 by 7: cells of value 0 are open (isObstacle), a wall of 1 at x = 3 for y = 1..5
		VoxelSpace grid = new VoxelSpace(7, 7, 1);
		for (int y = 1; y < 6; y++) grid.set(3, y, 0, 1);

		PixelView one = new PixelView(7, 7, 1);
		// The viewpoint (1,3) is left of the wall.
		one.viewAnalyse(grid, 1, 3);
		// Open cells before the wall and past its end at y 0 are seen.
		assertTrue(one.get(2, 3, 0) > 0 && one.get(0, 3, 0) > 0 && one.get(3, 0, 0) > 0);
		// The wall and all cells right of it in rows 1 to 5 stay unseen.
		for (int y = 1; y < 6; y++) {
			for (int x = 3; x < 7; x++) {
				assertEquals(0, one.get(x, y, 0), x + " " + y);
			}
		}

		PixelView all = new PixelView(7, 7, 1);
		all.viewAnalyse(grid);
		for (int i = 0; i < all.n; i++) {
			// Seen from everywhere, exactly the open cells are reached.
			assertEquals(grid.get(i) == 0, all.get(i) > 0);
		}
	}

	/** drawLine sets each cell after the start up to and including the end, on vertical and steep lines too. */
	@Test
	void drawLineReachesItsEnd() {
		PixelView view = new PixelView(2, 5, 1);
		// Cells are indexed [x][y].
		boolean[][] vertical = new boolean[1][5];
		view.drawLine(vertical, 0, 0, 0, 4);
		assertArrayEquals(new boolean[] { false, true, true, true, true }, vertical[0]);
		boolean[][] steep = new boolean[2][5];
		view.drawLine(steep, 0, 0, 1, 4);
		assertArrayEquals(new boolean[] { false, true, true, false, false }, steep[0]);
		assertArrayEquals(new boolean[] { false, false, false, true, true }, steep[1]);
	}
}
