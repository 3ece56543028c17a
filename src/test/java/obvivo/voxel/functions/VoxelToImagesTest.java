/*
 * Checks VoxelToImages on a 3 by 2 by 4 voxel space: slices along x, y and z are written as
 * numbered PNGs, read back with ImageIO, and their sizes and pixels compared with the mapper
 * colours. It also checks a red-white-blue stack and an animated GIF whose first frame carries a
 * looping extension.
 */
package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import obvivo.voxel.VoxelSpace;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoxelToImagesTest {
	/** 3 by 2 by 4, values from -90 to 42, 0 at (0,1,2) */
	static VoxelSpace voxels() {
		VoxelSpace voxel = new VoxelSpace(3, 2, 4);
		for (int i = 0; i < voxel.n; i++) {
			// Value is x + 10y + 40z - 90, so (2,1,3) gives 42, the maximum, and (2,0,2) gives -8.
			voxel.set(i, voxel.getX(i) + 10 * voxel.getY(i) + 40 * voxel.getZ(i) - 90);
		}
		return voxel;
	}

	static BufferedImage read(String file) throws IOException {
		return ImageIO.read(new File(file));
	}

	@Test
	void stacksAlongXAndYAndAnAnimatedGif(@TempDir Path dir) throws IOException {
		VoxelSpace voxel = voxels();
		String folder = dir.toString() + "/";
		ColorMapper hue = VoxelToImages.getHueMapper(voxel);
		VoxelToImages.saveVoxelsAsImageStackX(voxel, folder, "x", 0, 3, hue);
		VoxelToImages.saveVoxelsAsImageStackY(voxel, folder, "y", 1, 2, hue);
		BufferedImage x2 = read(folder + "x002.png"); // nZ wide, nY high
		assertEquals(4, x2.getWidth());
		assertEquals(2, x2.getHeight());
		// In an x slice, the pixel column is z and the row is y, so (3,1) in slice 2 is voxel
		// (2,1,3).
		assertEquals(hue.getJavaColor(voxel.get(2, 1, 3)), x2.getRGB(3, 1));
		// Voxel (0,0,0) holds -90, the lowest value, which the hue mapper turns into pure red.
		assertEquals(Color.RED.getRGB(), read(folder + "x000.png").getRGB(0, 0)); // the minimum
		BufferedImage y1 = read(folder + "y001.png"); // nZ wide, nX high
		assertEquals(3, y1.getHeight());
		// In a y slice, the column is z and the row is x, so (3,2) in slice 1 is again voxel
		// (2,1,3).
		assertEquals(hue.getJavaColor(voxel.get(2, 1, 3)), y1.getRGB(3, 2));
		assertFalse(new File(folder + "y000.png").exists());

		// white at 0, towards red below and blue above
		VoxelToImages.saveVoxelsAsImageStack2(voxel, folder + "red", 0, 4);
		// The extremes -90 and 42 map to the two end colours, and 0 at (0,1,2) maps to white.
		assertEquals(new Color(255, 0, 128).getRGB(), read(folder + "red/img000.png").getRGB(0, 0));
		assertEquals(new Color(0, 128, 255).getRGB(), read(folder + "red/img003.png").getRGB(2, 1));
		assertEquals(Color.WHITE.getRGB(), read(folder + "red/img002.png").getRGB(0, 1));

		VoxelToImages.saveVoxelsAsGif(voxel, folder + "gif", 0);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new File(folder + "gif/anim.gif"))) {
			reader.setInput(in);
			// One frame per z slice, four in all.
			assertEquals(4, reader.getNumImages(true));
			BufferedImage last = reader.read(3);
			assertEquals(3, last.getWidth());
			assertEquals(2, last.getHeight());
			assertEquals(new Color(0, 128, 255).getRGB(), last.getRGB(2, 1));
			assertEquals(new Color(255, 0, 128).getRGB(), reader.read(0).getRGB(0, 0));
			IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
			IIOMetadataNode loop = (IIOMetadataNode) root.getElementsByTagName("ApplicationExtension").item(0);
			// The NETSCAPE 2.0 application extension is the standard GIF marker for a looping
			// animation.
			assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
			assertEquals("2.0", loop.getAttribute("authenticationCode"));
		}
	}

	@Test
	void zStackUsesItsPrefix(@TempDir Path dir) throws IOException {
		VoxelSpace voxel = voxels();
		String folder = dir.toString() + "/";
		VoxelToImages.saveVoxelsAsImageStackZ(voxel, folder, "z", 2, 4, VoxelToImages.getBinaryMapper(0));
		BufferedImage z2 = read(folder + "z002.png"); // nX wide, nY high
		assertEquals(3, z2.getWidth());
		assertEquals(2, z2.getHeight());
		// -8 lies below the threshold 0, so it maps to black, while 0 itself maps to white.
		assertEquals(Color.BLACK.getRGB(), z2.getRGB(2, 0)); // -8
		assertEquals(Color.WHITE.getRGB(), z2.getRGB(0, 1)); // 0
		// The range 2 to 4 writes exactly two files, z002 and z003, so the upper bound is
		// exclusive.
		assertEquals(2, dir.toFile().list().length);
	}
}
