/*
 * Keeps a tall voxel grid on disk as a stack of one-voxel-thick y-planes, one file per row, so
 * that only the rows in use sit in memory. Each plane has gridHD's x and z size and origin, and
 * its y origin is the world height of its row. Planes are created, merged with a second stream,
 * read back as slabs or blocks, written from a grid, or thresholded to images. Every step finds a
 * plane only through getFileName.
 */
package obvivo.voxel.functions;

import obvivo.voxel.VoxelSpace;

import processing.core.PApplet;
import processing.core.PImage;

public class VoxelStream {
	String pathStream;
	/**
	 * Used only for its dimensions, origin, voxel size and index-to-world conversions; its values
	 * are never read here.
	 */
	VoxelSpace gridHD;
	PApplet parent;
	
	public VoxelStream (String pathStream, VoxelSpace gridHD, PApplet parent) {
		this.pathStream = pathStream; this.gridHD = gridHD; this.parent = parent;
	}
	
	public void createPlanes () {
		VoxelSpace plane = new VoxelSpace (gridHD.nX, 1, gridHD.nZ);
		plane.x1 = gridHD.x1; plane.z1 = gridHD.z1; plane.dim = gridHD.dim;
		
		for (int y=0; y<gridHD.nY; y++) {
			PApplet.println(y + "/" + gridHD.nY);
			
			plane.y1 = gridHD.getYFloat(y);
			// Every plane starts filled with 1000, a background that mergeDistances can only
			// lower.
			plane.setValueToAll(1000);
			
			String fileName = getFileName(y);
			plane.saveValues(fileName);
		}
	}
	
	public void mergeDistances (String path2) {
		for (int y=0; y<gridHD.nY; y++) {
			System.out.println("y: " +y + "/" + gridHD.nY);
			
			String fileName1 = getFileName(pathStream, y);
			String fileName2 = getFileName(path2, y);
			
			VoxelSpace plane1 = new VoxelSpace (fileName1);
			VoxelSpace plane2 = new VoxelSpace (fileName2);
			for (int i=0; i<plane1.values.length; i++) {
				float value1 = plane1.values[i];
				float value2 = plane2.values[i];
				// Keeps the smaller value per cell, so 1000 and 3.5 give 3.5; both planes must
				// have the same size because index i is shared.
				plane1.values[i] = Math.min(value1, value2);
			}
			
			plane1.saveValues(fileName1);
		}
	}
	
	
	
	
	public VoxelSpace loadPlanes (int x1, int y1, int z1, int x2, int y2, int z2) {
		// Ranges are half open, so x1..x2 covers x2-x1 columns; the origin is the world position
		// of (x1, y1, z1), which keeps the block aligned with gridHD.
		VoxelSpace gridLoaded = new VoxelSpace (x2-x1, y2-y1, z2-z1);
		gridLoaded.x1 = gridHD.getXFloat(x1); 
		gridLoaded.y1 = gridHD.getYFloat(y1);
		gridLoaded.z1 = gridHD.getZFloat(z1); 
		gridLoaded.dim = gridHD.dim;
		
		for (int y=y1; y<y2; y++) {
			String fileName = getFileName(y);
			VoxelSpace plane = new VoxelSpace (fileName);
			
			for (int x=x1; x<x2; x++) {
				for (int z=z1; z<z2; z++) {
					gridLoaded.set(x-x1, y-y1, z-z1, plane.get(x, 0, z));
				}
			}
		}
		
		return gridLoaded;
	}
	
	public VoxelSpace loadPlanes (float y1, float y2) {
		int yint1 = gridHD.getYInt(y1);
		int yint2 = gridHD.getYInt(y2);
		VoxelSpace gridLoaded = loadPlanes(yint1, yint2);
		// Replaces the height of the snapped first row with the requested y1 itself.
		gridLoaded.y1 = y1;
		return gridLoaded;
	}
	
	public VoxelSpace loadPlanes (int yint1, int yint2) {
		VoxelSpace gridLoaded = new VoxelSpace (gridHD.nX, 
												yint2-yint1, gridHD.nZ);
		gridLoaded.x1 = gridHD.x1; gridLoaded.y1 = gridHD.getYFloat(yint1);
		gridLoaded.z1 = gridHD.z1; gridLoaded.dim = gridHD.dim;
		
		for (int y=yint1; y<yint2; y++) {
			String fileName = getFileName(y);
			VoxelSpace plane = new VoxelSpace (fileName);
			
			for (int x=0; x<gridLoaded.nX; x++) {
				for (int z=0; z<gridLoaded.nZ; z++) {
					gridLoaded.set(x, y-yint1, z, plane.get(x, 0, z));
				}
			}
		}
		
		return gridLoaded;
	}
	
	
	
	String getFileName(int y) {
		// Adding 10000 gives five-digit numbers for rows 0 to 89999, so row 7 becomes 10007.txt
		// and the files sort by row.
		return pathStream + (y+10000) + ".txt";
	}
	
	String getFileName(String path, int y) {
		return path + (y+10000) + ".txt";
	}
	
	
	
	public void savePNG (PApplet parent, int y, float iso) {
		String fileName = getFileName(y);
		VoxelSpace plane = new VoxelSpace (fileName);
			
		PImage img = parent.createImage (gridHD.nX, gridHD.nZ, PApplet.RGB);
		for (int x=0; x<plane.nX; x++) {
			for (int z=0; z<plane.nZ; z++) {
				// Values below iso become black and all others white; the image is saved beside
				// the plane file, with .png in place of .txt.
				if (plane.get(x, 0, z)<iso) {
					img.set(x, z, parent.color(0));
				} else {
					img.set(x, z, parent.color(255));
				}
			}
		}
		
		fileName = fileName.replace(".txt", ".png");
		img.save(fileName);
	}
	
	public void savePNG (PApplet parent, int y1, int y2, float iso) {
		for (int y=y1; y<y2; y++) {
			savePNG (parent, y, iso);
		}
	}
	
	public void savePlanes (VoxelSpace grid) {
		VoxelSpace plane = new VoxelSpace (gridHD.nX, 1, gridHD.nZ);
		plane.x1 = gridHD.x1; plane.z1 = gridHD.z1; plane.dim = gridHD.dim;
		
		for (int y=0; y<grid.nY; y++) {
			plane.y1 = grid.getYFloat(y);
			
			for (int x=0; x<grid.nX; x++) {
				for (int z=0; z<grid.nZ; z++) {
					plane.set(x, 0, z, grid.get(x, y, z));
				}
			}
			
			// Shifts the grid row by gridHD's row for grid.y1, so if grid.y1 falls on row 40, grid
			// row 2 goes to 10042.txt, back in its place in the stream.
			String fileName = getFileName(y+gridHD.getYInt(grid.y1));
			plane.saveValues(fileName);
		}	
	}
	
	

}
