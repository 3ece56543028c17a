/*
 * Checks that thin reduces a filled 8 by 5 bar in a 12 by 9 boolean grid to three cells on its
 * middle row.
 */
package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PixelThinningTest {
	@Test
	void aBarThinsToItsMiddleLine() {
		boolean[][] grid = new boolean[12][9];
		for (int x = 2; x < 10; x++) {
			for (int y = 2; y < 7; y++) grid[x][y] = true;
		}
		new PixelThinning().thin(grid);
		StringBuilder lit = new StringBuilder();
		for (int y = 0; y < 9; y++) {
			for (int x = 0; x < 12; x++) {
				// Cells are listed row by row, so the string runs by y, then by x.
				if (grid[x][y]) lit.append(x).append(',').append(y).append(' ');
			}
		}
		assertEquals("4,4 5,4 6,4 ", lit.toString());
	}
}
