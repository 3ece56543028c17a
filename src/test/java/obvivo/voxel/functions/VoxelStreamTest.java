/*
 * Checks VoxelStream on a 3×4×2 grid that has geometry but no values, kept as one file per y layer
 * under two name prefixes. It creates planes, loads and saves ranges of layers, merges another
 * stream's files by keeping the smaller value, loads a sub-block and writes one PNG per layer.
 * Each step reads what the one before wrote, so the calls must run in this order.
 */
package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvivo.voxel.VoxelSpace;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;

class VoxelStreamTest {
	@Test
	void layerFilesAreWrittenMergedReadAndDrawn(@TempDir Path dir) throws IOException {
		// a grid of 3 by 4 by 2 known only by its geometry, one file per y layer
		VoxelSpace gridHD = new VoxelSpace(null, 3, 4, 2);
		gridHD.x1 = 10; gridHD.y1 = 20; gridHD.z1 = 30; gridHD.dim = 0.5f;
		String a = dir.resolve("a").toString(), b = dir.resolve("b").toString();
		PApplet parent = new PApplet();
		VoxelStream sa = new VoxelStream(a, gridHD, parent);
		VoxelStream sb = new VoxelStream(b, gridHD, parent);
		sa.createPlanes();
		sb.createPlanes();

		// Layers 1 and 2 of 4: y1 is 20 + 1·0.5, and newly created planes hold 1000.
		VoxelSpace middle = sa.loadPlanes(1, 3);
		assertEquals(2, middle.nY);
		assertEquals(20.5f, middle.y1);
		assertEquals(1000, middle.getMin());
		for (int i = 0; i < middle.n; i++) {
			// x + 10y + 20z over 3×2×2 cells runs from 0 to 32, all below 15 at z = 0 only for
			// small values.
			middle.set(i, middle.getX(i) + 10 * middle.getY(i) + 20 * middle.getZ(i)); // 0 .. 32
		}
		sa.savePlanes(middle);
		// Loads by world y from 20 to 22, which covers all four layers.
		VoxelSpace allB = sb.loadPlanes(20f, 22f);
		allB.setValueToAll(15);
		sb.savePlanes(allB);
		// Each cell of a keeps the smaller of its own value and b's 15; untouched layers 0 and 3
		// drop from 1000 to 15.
		sa.mergeDistances(b);

		// layers 0 and 3 come from b; layers 1 and 2 keep what is below 15
		VoxelSpace block = sa.loadPlanes(1, 0, 1, 3, 4, 2);
		// x starts at cell 1 (10 + 0.5) and z at cell 1 (30 + 0.5).
		assertEquals(10.5f, block.x1);
		assertEquals(30.5f, block.z1);
		for (int i = 0; i < block.n; i++) {
			int x = block.getX(i) + 1, y = block.getY(i);
			// y here counts from layer 0 while middle's y counted from layer 1, hence y - 1; z is
			// 1, hence + 20.
			float expected = y == 0 || y == 3 ? 15 : Math.min(15, x + 10 * (y - 1) + 20);
			assertEquals(expected, block.get(i), "" + i);
		}

		// Writes layers 1 and 2 with threshold 12 as images 3 wide in x and 2 high in z, named by
		// the prefix and 10000 plus the layer.
		sa.savePNG(parent, 1, 3, 12);
		BufferedImage img = ImageIO.read(new File(a + "10001.png"));
		assertEquals(3, img.getWidth());
		assertEquals(2, img.getHeight());
		for (int x = 0; x < 3; x++) {
			assertEquals(0xff000000, img.getRGB(x, 0)); // x below 12
			assertEquals(0xffffffff, img.getRGB(x, 1)); // 20 + x
		}
		// In layer 2, z = 0 holds 10 + x: 11 is black and 12 white, so a value equal to the
		// threshold turns white.
		assertEquals(0xff000000, ImageIO.read(new File(a + "10002.png")).getRGB(1, 0)); // 11
		assertEquals(0xffffffff, ImageIO.read(new File(a + "10002.png")).getRGB(2, 0)); // 12
	}
}
