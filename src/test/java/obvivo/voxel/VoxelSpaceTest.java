/*
 * Checks that saveValues writes a grid to a text file from which the VoxelSpace(String)
 * constructor restores the dimensions, origin, cell size and every value.
 */
package obvivo.voxel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxelSpaceTest {
	@Test
	void fileRoundTripKeepsPlaceAndValues(@TempDir Path dir) {
		VoxelSpace grid = new VoxelSpace(2, 3, 4);
		grid.x1 = -1.5f; grid.y1 = 0.1f; grid.z1 = 7; grid.dim = 0.3f;
		for (int i = 0; i < grid.n; i++) {
			// Values up to about ±1000 with fractional parts test that the text form keeps them
			// exactly.
			grid.set(i, (float) Math.sin(i) * 1e3f - 0.1f);
		}
		String file = dir.resolve("grid.txt").toString();
		grid.saveValues(file);

		VoxelSpace read = new VoxelSpace(file);
		assertEquals(2, read.nX); assertEquals(3, read.nY); assertEquals(4, read.nZ);
		// n is 2·3·4 = 24 and nYZ is 3·4 = 12.
		assertEquals(24, read.n); assertEquals(12, read.nYZ);
		assertEquals(-1.5f, read.x1); assertEquals(0.1f, read.y1); assertEquals(7f, read.z1);
		assertEquals(0.3f, read.dim);
		assertArrayEquals(grid.values, read.values);
		// Index 23 is 1·12 + 2·4 + 3, so cell (1,2,3) is the last one, with x as the outermost
		// index.
		assertEquals(grid.get(1, 2, 3), read.get(23));
	}
}
