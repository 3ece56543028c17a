/*
 * Writes a voxel grid out as images: one PNG per slice along a chosen axis, or all z slices as the
 * frames of a single GIF. The axis-slicing methods colour each value through a ColorMapper from
 * getHueMapper or getBinaryMapper. saveVoxelsAsImageStack2 and saveVoxelsAsGif instead use a fixed
 * two-sided ramp scaled by the grid's minimum and maximum. Slice files are named folder + prefix +
 * the slice index padded to three digits.
 */
package obvivo.voxel.functions;

import obvivo.importexport.GifSequenceWriter;
import obvivo.voxel.VoxelSpace;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

public class VoxelToImages {
	static final int BINARY = 0, HSB = 1;
	
	public static final ColorMapper getHueMapper (VoxelSpace voxel) {
		return new ColorMapperHue (voxel.getMin(), voxel.getMax());
	}
	
	public static final ColorMapper getBinaryMapper (float iso) {
		return new ColorMapperBinary (iso);
	}
	
	public static void saveVoxelsAsImageStack (VoxelSpace voxel, String folder, ColorMapper mapper) {
		// Writes every z slice with an empty prefix.
		saveVoxelsAsImageStackZ (voxel, folder, "", 0, voxel.nZ, mapper);
	}
	
	/**
	 * One image buffer is reused for every slice, so each slice overwrites every pixel.
	 */
	public static void saveVoxelsAsImageStackZ (VoxelSpace voxel, String folder, String prefix, int z1, int z2, ColorMapper mapper) {
		BufferedImage img = new BufferedImage(voxel.nX, voxel.nY, BufferedImage.TYPE_INT_RGB);
		
		for (int z=z1; z<z2; z++) {
			try {
				for (int x=0; x<voxel.nX; x++) {
					for (int y=0; y<voxel.nY; y++) {
						float cV =voxel.get(x, y, z);
						// Pixel (x, y) holds voxel (x, y, z), so the image is nX wide and nY tall.
						img.setRGB(x, y, mapper.getJavaColor(cV));
					}
				}
				
				File outputfile = new File (folder + prefix + 
										String.format("%03d", z) + 
										".png");
				ImageIO.write(img, "png", outputfile);
			} catch (IOException e) {
				System.exit(1);
			}
		}
	}
	
	public static void saveVoxelsAsImageStackX (VoxelSpace voxel, String folder, String prefix, int x1, int x2, ColorMapper mapper) {
		BufferedImage img = new BufferedImage(voxel.nZ, voxel.nY, BufferedImage.TYPE_INT_RGB);
		
		for (int x=x1; x<x2; x++) {
			try {
				for (int z=0; z<voxel.nZ; z++) {
					for (int y=0; y<voxel.nY; y++) {
						float cV =voxel.get(x, y, z);
						// X slices put z across and y down, giving nZ by nY images.
						img.setRGB(z, y, mapper.getJavaColor(cV));
					}
				}
				
				File outputfile = new File (folder + prefix + 
										String.format("%03d", x) + 
										".png");
				ImageIO.write(img, "png", outputfile);
			} catch (IOException e) {
				System.exit(1);
			}
		}
	}
	
	public static void saveVoxelsAsImageStackY (VoxelSpace voxel, String folder, String prefix, int y1, int y2, ColorMapper mapper) {
		BufferedImage img = new BufferedImage(voxel.nZ, voxel.nX, BufferedImage.TYPE_INT_RGB);
		
		for (int y=y1; y<y2; y++) {
			try {
				for (int z=0; z<voxel.nZ; z++) {
					for (int x=0; x<voxel.nX; x++) {
						float cV =voxel.get(x, y, z);
						// Y slices put z across and x down, giving nZ by nX images.
						img.setRGB(z, x, mapper.getJavaColor(cV));
					}
				}
				
				File outputfile = new File (folder + prefix + 
										String.format("%03d", y) + 
										".png");
				ImageIO.write(img, "png", outputfile);
			} catch (IOException e) {
				System.exit(1);
			}
		}
	}
	
	
	
	
	public static void saveVoxelsAsImageStack2 (VoxelSpace voxel, String folder, int z1, int z2) {
		File directory;
		
		directory = new File (folder);
		// mkdir creates only the last folder level; the absolute path plus a slash then serves as
		// the file-name prefix.
		if (!directory.exists())
			directory.mkdir();
		folder = directory.getAbsolutePath() + "/";
		
		float min = voxel.getMin();
		float max = voxel.getMax();
		
		BufferedImage img = new BufferedImage(voxel.nX, voxel.nY, BufferedImage.TYPE_INT_RGB);
		
		for (int z=z1; z<z2; z++) {
			try {
				for (int x=0; x<voxel.nX; x++) {
					for (int y=0; y<voxel.nY; y++) {
						float cV =voxel.get(x, y, z);
						
						Color p;
						// This ramp is white at zero. Negative values move toward (1, 0, 0.5) as
						// they approach min, and others move toward (0, 0.5, 1) at max. For
						// example, cV = min/2 gives (1, 0.5, 0.75).
						if (cV<0) {
							float r = 1;
							float g = 1 - cV/min;
							float b = 1 - 0.5f * cV/min;
							p = new Color (r, g, b);
						} else {
							float r = 1 - cV/max;
							float g = 1 - 0.5f * cV/max;
							float b = 1;
							p = new Color (r, g, b);
						}
						
						img.setRGB(x, y, p.getRGB());
					}
				}
				
				// Every slice is named img plus its three-digit z index.
				File outputfile = new File (folder + "img" + 
										String.format("%03d", z) + 
										".png");
				ImageIO.write(img, "png", outputfile);
			} catch (IOException e) {
				System.exit(1);
			}
		}
	}
	
	
	
	
	public static void saveVoxelsAsGif (VoxelSpace voxel, String folder, float iso) {
		File directory;
		
		directory = new File (folder);
		if (!directory.exists())
			directory.mkdir();
		folder = directory.getAbsolutePath() + "/";
		
		int z1 = 0;
		int z2 = voxel.nZ;
		
		float min = voxel.getMin();
		float max = voxel.getMax();
		
		BufferedImage img = new BufferedImage(voxel.nX, voxel.nY, BufferedImage.TYPE_INT_RGB);
		
		try {
			ImageOutputStream output = 
					new FileImageOutputStream(new File(folder + "anim" + ".gif"));
			GifSequenceWriter writer = 
					new GifSequenceWriter(output, img.getType(), 1, true);

			for (int z=z1; z<z2; z++) {
				try {
					for (int x=0; x<voxel.nX; x++) {
						for (int y=0; y<voxel.nY; y++) {
							float cV =voxel.get(x, y, z);
							
							Color p;
							if (cV<0) {
								float r = 1;
								float g = 1 - cV/min;
								float b = 1 - 0.5f * cV/min;
								p = new Color (r, g, b);
							} else {
								float r = 1 - cV/max;
								float g = 1 - 0.5f * cV/max;
								float b = 1;
								p = new Color (r, g, b);
							}
							
							img.setRGB(x, y, p.getRGB());
						}
					}
					
					writer.writeToSequence(img);
					
				} catch (IOException e) {
					System.exit(1);
				}
			}
			
			// The writer is closed before the stream it writes into.
			writer.close();
			output.close();
			
		} catch (IOException e1) {
			// Failures opening or closing the GIF are rethrown unchecked, while a failure on one
			// frame exits the process.
			throw new UncheckedIOException(e1);
		}		
		
	}
}
