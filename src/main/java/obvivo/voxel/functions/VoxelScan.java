package obvivo.voxel.functions;

import obvivo.geom.TrianglePreCalc;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;

import java.util.ArrayList;
import java.util.Collections;

import processing.core.PVector;

/**
 * Voxel scans of a triangle mesh, producing either distance fields or inside/outside grids. Cell
 * centres are x1+x*dim, y1+y*dim and z1+z*dim, with the same x-major indexing.
 */
public class VoxelScan {
	static final int DISJOINT = 0;
    static final int INTERSECT = 1;
    static final int SAME_PLANE = 2;
	
    /**
     * Brute force: every triangle is tested against every cell, so the cost is faces times cells.
     * The start value of 100 caps the result, and no distance at or above 100 is ever written.
     */
    public static void scanMeshDistanceAll(float[] xC, float[] yC, float[] zC, int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float[] result){
    	for (int i=0; i<result.length; i++)
    		result[i] = 100.0f;
		float cValue = 0;
		/* go over the mesh and update the distance of every cell to each triangle */
		for (int i=0; i<faces.length; i+=3){
			if (i%100000==0)
				System.out.println(i+"/"+faces.length);
			
			int i1 = faces[i];
			int i2 = faces[i+1];
			int i3 = faces[i+2];
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1], yC[i1], zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3], zC[i3]);
			for (int x=0; x<nX; x++){
				for (int y=0; y<nY; y++){
					for (int z=0; z<nZ; z++){
						float cellX = x1+x*dim;
						float cellY = y1+y*dim;
						float cellZ = z1+z*dim;
						float planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						int index = x*nY*nZ+y*nZ+z;
						cValue = result[index];
						// The plane distance is a lower bound on the triangle distance, so the
						// exact distance is skipped whenever that bound cannot improve the cell.
						if (planeDist<cValue){
							float cDist =  tri.getDistance(cellX, cellY, cellZ);
							if (cDist<cValue){
								result[index] = cDist;
							}
						}
					}
				}
			}
			
		}
	}    
	
	/**
	 * Lowers the distances in result only for cells inside each triangle's bounds, widened by
	 * offset and then by one more cell below and two above. Cells farther away keep their previous
	 * values, so result has to be initialised first.
	 */
	public static void scanMeshDistanceContinue(float[] xC, float[] yC, float[] zC, int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float offset, float[] result){
		
		float cValue = 0;
		float[]triBounds = new float[6];
		/* go over the mesh and update the distances of the cells near each triangle */
		for (int i=0; i<faces.length; i+=3){
			if (i%100000==0)
				System.out.println("scanned triangles: "+i+"/"+faces.length);
			
			int i1 = faces[i];
			int i2 = faces[i+1];
			int i3 = faces[i+2];
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1], yC[i1], zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3], zC[i3]);
			
			/* go over the bounds of the triangle to create a grid within that region */
			tri.calculateBounds(triBounds);
			
			triBounds[0] -= offset;
			triBounds[1] -= offset;
			triBounds[2] -= offset;
			triBounds[3] += offset;
			triBounds[4] += offset;
			triBounds[5] += offset;
			
			// The -1 and +2 cover truncation toward zero and the exclusive upper bound. For
			// example, a bound of 0.25 with dim 0.1 and x1 0 gives cells 1 to 4, before clamping
			// to the grid.
			int cx1 = (int)((triBounds[0]-x1)/dim)-1;
			int cy1 = (int)((triBounds[1]-y1)/dim)-1;
			int cz1 = (int)((triBounds[2]-z1)/dim)-1;
			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			cz1 = Math.max(0, cz1);
			int cx2 = (int)((triBounds[3]-x1)/dim)+2;
			int cy2 = (int)((triBounds[4]-y1)/dim)+2;
			int cz2 = (int)((triBounds[5]-z1)/dim)+2;
			cx2 = Math.min(nX, cx2);
			cy2 = Math.min(nY, cy2);
			cz2 = Math.min(nZ, cz2);
			
			for (int x=cx1; x<cx2; x++){
				for (int y=cy1; y<cy2; y++){
					for (int z=cz1; z<cz2; z++){
						float cellX = x1+x*dim;
						float cellY = y1+y*dim;
						float cellZ = z1+z*dim;
						int index = x*nY*nZ+y*nZ+z;
						cValue = result[index];
						float cDist =  tri.getDistance(cellX, cellY, cellZ);
						
						result[index] = Math.min(cDist, cValue);
					}
				}
			}
		}
	}
	
	/**
	 * Starts from nX*nY*nZ, a value far beyond any real distance, so cells that no triangle
	 * reaches can be recognised afterwards.
	 */
	public static void scanMeshDistance(float[] xC, float[] yC, float[] zC, int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float offset, float[] result){
		int maxD = nX*nY*nZ;
		/* set everything to a very large distance 
		 * used as border-marker */
		for (int i=0; i<result.length; i++)
			result[i] = maxD;
		scanMeshDistanceContinue(xC, yC, zC, faces, x1, y1, z1, nX, nY, nZ, dim, offset, result);
		
		
	}
	
	/* does the scaning in x and y direction, not in z */
	public static void scanMeshBinary(Mesh mesh, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, int[] result){
		// Parity fill: each upward ray hit toggles every cell below the hit, and for a closed mesh
		// the result alternates with the number of surfaces above each cell. Cells start at 1, so
		// a cell below an odd number of hits ends as 0. Only the x and y ranges come from the
		// triangle bounds; z always starts at 0.
		float offset=dim;
		int nYZ = nY*nZ;
		/* start with every cell set to 1 */
		for (int i=0; i<result.length; i++)
			result[i] = 1;
		// The ray starts one cell below the grid so that hits on the bottom layer are still
		// counted.
		float zStart = z1-dim;
		float[] intersection = new float[3];
		float[]triBounds = new float[6];
		for (int i=0; i<mesh.faces.size(); i++){
			if (i%100000==0)
				System.out.println("scanned triangles: "+i+"/"+mesh.faces.size());
			
			Face f = mesh.faces.get(i);
			PVector p0 = f.getPoint(0);
			// A face of more than three points is scanned as a fan of triangles from p0, so a quad
			// gives 0-1-2 and 0-2-3.
			for (int t=2; t<f.getNumPoints(); t++){
				PVector p1 = f.getPoint(t-1);
				PVector p2 = f.getPoint(t);
				TrianglePreCalc tri = new TrianglePreCalc(p0.x, p0.y,p0.z, p1.x,p1.y, p1.z, p2.x,p2.y, p2.z);
			
				/* go over the bounds of the triangle to create a grid within that region */
				tri.calculateBounds(triBounds);
			
				triBounds[0] -= offset;
				triBounds[1] -= offset;
				triBounds[2] -= offset;
				triBounds[3] += offset;
				triBounds[4] += offset;
				triBounds[5] += offset;
			
				int cx1 = (int)((triBounds[0]-x1)/dim)-1;
				int cy1 = (int)((triBounds[1]-y1)/dim)-1;
				cx1 = Math.max(0, cx1);
				cy1 = Math.max(0, cy1);
				int cx2 = (int)((triBounds[3]-x1)/dim)+2;
				int cy2 = (int)((triBounds[4]-y1)/dim)+2;
				cx2 = Math.min(nX, cx2);
				cy2 = Math.min(nY, cy2);
				/* cast a ray upwards from below the grid and flip every cell under the hit */
				for (int x=cx1; x<cx2; x++){
					for (int y=cy1; y<cy2; y++){
						float oX = x1+x*dim;
						float oY = y1+y*dim;
						int check = tri.triIntersect(oX, oY, zStart, 0, 0, 1, intersection);
						if (check == INTERSECT){
							// The cell containing the hit and the cells above it are left unchanged; a
							// hit below z1 gives endZ 0 or less and toggles nothing, and a hit above
							// the grid toggles the whole column.
							int endZ = Math.min(nZ, (int) ((intersection[2]-z1)/dim));
							for (int z=0; z<endZ; z++){
								int index = x*nYZ+y*nZ+z;
								if (result[index]==0)
									result[index] = 1;
								else
									result[index] = 0;
							}
						}
					}
				}
			}
		}
	}
	
	/* does the scaning in x and y direction, not in z */
	public static void scanMeshBinary2(float[] xC, float[] yC, float[] zC, int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float[] result){
		float offset=dim;
		int nYZ = nY*nZ;
		/* start with every cell set to 1 */
		for (int i=0; i<result.length; i++)
			result[i] = 1;
		float zStart = z1-dim;
		float[] intersection = new float[3];
		float[]triBounds = new float[6];
		for (int i=0; i<faces.length; i+=3){
			if (i%100000==0)
				System.out.println("scanned triangles: "+i+"/"+faces.length);
			
			int i1 = faces[i];
			int i2 = faces[i+1];
			int i3 = faces[i+2];
			TrianglePreCalc tri = new TrianglePreCalc(xC[i1], yC[i1], zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3], zC[i3]);
			
			/* go over the bounds of the triangle to create a grid within that region */
			tri.calculateBounds(triBounds);
			
			triBounds[0] -= offset;
			triBounds[1] -= offset;
			triBounds[2] -= offset;
			triBounds[3] += offset;
			triBounds[4] += offset;
			triBounds[5] += offset;
			
			int cx1 = (int)((triBounds[0]-x1)/dim)-1;
			int cy1 = (int)((triBounds[1]-y1)/dim)-1;
			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			int cx2 = (int)((triBounds[3]-x1)/dim)+2;
			int cy2 = (int)((triBounds[4]-y1)/dim)+2;
			cx2 = Math.min(nX, cx2);
			cy2 = Math.min(nY, cy2);
			/* cast a ray upwards from below the grid and flip every cell under the hit */
			for (int x=cx1; x<cx2; x++){
				for (int y=cy1; y<cy2; y++){
					float oX = x1+x*dim;
					float oY = y1+y*dim;
					int check = tri.triIntersect(oX, oY, zStart, 0, 0, 1, intersection);
					if (check == INTERSECT){
						int endZ = Math.min(nZ, (int) ((intersection[2]-z1)/dim));
						for (int z=0; z<endZ; z++){
							int index = x*nYZ+y*nZ+z;
							if (result[index]==0f)
								result[index] = 1f;
							else
								result[index] = 0f;
						}
					}
				}
			}
		}
	}
    
	/**
	 * Casts one upward ray per xy column against every triangle and fills the cells between sorted
	 * pairs of hits with 1. Other cells are left as they were. Returns every hit point.
	 */
	public static ArrayList<PVector> scanMeshBinary(float[] xC, float[] yC, float[] zC, int[] faces, float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float[] result){
		ArrayList<PVector> intersectors=  new ArrayList<PVector>();
		float[] intersection = new float[3];
		ArrayList<Float> intersections = new ArrayList<Float>();
		for (int x=0; x<nX; x++){
			for (int y=0; y<nY; y++){
				intersections.clear();
				float oX = x*dim+x1;
				float oY = y*dim+y1;
				// The ray starts at z1 rather than below it, so triangles lying under the grid are
				// not counted.
				float oZ = z1;
				
				for (int i=0; i<faces.length; i+=3){
					/* get the mesh triangles */
					int i1 = faces[i];
					int i2 = faces[i+1];
					int i3 = faces[i+2];
					
					int check = TrianglePreCalc.triIntersect(oX, oY, oZ, 0, 0, 1, xC[i1], yC[i1], zC[i1], xC[i2], yC[i2], zC[i2], xC[i3], yC[i3], zC[i3], intersection);
					if (check==INTERSECT){
						intersections.add(intersection[2]);
						intersectors.add(new PVector(oX, oY, intersection[2]));
					}
				}
				
				Collections.sort(intersections);
				// With an odd number of hits the lowest one is skipped, and pairing starts from
				// the second hit.
				int startI = 1;
				if (intersections.size() %2 == 0)
					startI = 0;
				/* go through the intersections two by two, because the meshes are closed */
				for (int i=startI; i<intersections.size()-1; i+=2){
					int zStart = (int) ((intersections.get(i)-z1)/dim);
					int zEnd = Math.min(nZ, (int) ((intersections.get(i+1)-z1)/dim));
					// zEnd is exclusive; a hit above the grid ends the fill at the column's top.
					for (int cZ=zStart; cZ<zEnd; cZ++){
						int index = x*nY*nZ+y*nZ+cZ;
						result[index] = 1;
					}
					
				}
			}
		}
		return intersectors;
	}

}
