package obvivo.voxel.functions;

import obvivo.geom.TrianglePreCalc;
import obvivo.interfaces.IsVolume;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.primitives.Box;
import obvivo.voxel.VoxelSpace;

public class VoxelDistance {
	public VoxelSpace grid;
	
	public VoxelDistance(VoxelSpace grid){
		this.grid = grid;
	}
	
	// A cell's sample point is its lower corner (getXFloat): firstCell to endCell (exclusive) are
	// the cells, along one axis, whose corner lies between min and max.
	private int firstCell(float min, float gridMin) {
		return (int)Math.ceil((min - gridMin)/grid.dim);
	}

	private int endCell(float max, float gridMin) {
		return (int)Math.floor((max - gridMin)/grid.dim + 1);
	}
	
	public void addVol(IsVolume hd, Box b3d){ 
		int x1 = firstCell(b3d.x1, grid.x1);
		int y1 = firstCell(b3d.y1, grid.y1);
		int z1 = firstCell(b3d.z1, grid.z1);
		
		int x2 = endCell(b3d.x2, grid.x1);
		int y2 = endCell(b3d.y2, grid.y1);
		int z2 = endCell(b3d.z2, grid.z1);
		
		// check is standing within bounds
		int ix1 = Math.max(0, x1);
		int iy1 = Math.max(0, y1);
		int iz1 = Math.max(0, z1);
		
		// The end index is exclusive, so clamping to nX keeps the loop inside the grid; a box
		// wholly outside the grid leaves an empty range and nothing changes.
		int ix2 = Math.min(grid.nX, x2);
		int iy2 = Math.min(grid.nY, y2);
		int iz2 = Math.min(grid.nZ, z2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					// get current point
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					float d = hd.dist(xF, yF, zF);
					
					// TODO get other distance determination
					grid.set(index, Math.min(d, grid.get(index)));
				}
			}
		}
	}
	
	public void subVol(IsVolume hd, Box b3d){
		int x1 = firstCell(b3d.x1, grid.x1);
		int y1 = firstCell(b3d.y1, grid.y1);
		int z1 = firstCell(b3d.z1, grid.z1);
		
		int x2 = endCell(b3d.x2, grid.x1);
		int y2 = endCell(b3d.y2, grid.y1);
		int z2 = endCell(b3d.z2, grid.z1);
		
		// check is standing within bounds
		int ix1 = Math.max(0, x1);
		int iy1 = Math.max(0, y1);
		int iz1 = Math.max(0, z1);
		
		int ix2 = Math.min(grid.nX, x2);
		int iy2 = Math.min(grid.nY, y2);
		int iz2 = Math.min(grid.nZ, z2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					// get current point
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					float d = hd.dist(xF, yF, zF);
					
					// TODO get other distance determination
					grid.set(index, Math.max(-d, grid.get(index)));
				}
			}
		}
	}
	
	public void intVol(IsVolume hd, Box b3d){
		int x1 = firstCell(b3d.x1, grid.x1);
		int y1 = firstCell(b3d.y1, grid.y1);
		int z1 = firstCell(b3d.z1, grid.z1);
		
		int x2 = endCell(b3d.x2, grid.x1);
		int y2 = endCell(b3d.y2, grid.y1);
		int z2 = endCell(b3d.z2, grid.z1);
		
		// check is standing within bounds
		int ix1 = Math.max(0, x1);
		int iy1 = Math.max(0, y1);
		int iz1 = Math.max(0, z1);
		
		int ix2 = Math.min(grid.nX, x2);
		int iy2 = Math.min(grid.nY, y2);
		int iz2 = Math.min(grid.nZ, z2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					// get current point
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					float d = hd.dist(xF, yF, zF);
					
					// max of current value and the new
					grid.set(index, Math.max(d, grid.get(index)));
				}
			}
		}
	}
	
	public void addSmooth(IsVolume hd, Box b3d, float k){		
		int x1 = firstCell(b3d.x1, grid.x1);
		int y1 = firstCell(b3d.y1, grid.y1);
		int z1 = firstCell(b3d.z1, grid.z1);
		
		int x2 = endCell(b3d.x2, grid.x1);
		int y2 = endCell(b3d.y2, grid.y1);
		int z2 = endCell(b3d.z2, grid.z1);
		
		// check is standing within bounds
		int ix1 = Math.max(0, x1);
		int iy1 = Math.max(0, y1);
		int iz1 = Math.max(0, z1);
		
		int ix2 = Math.min(grid.nX, x2);
		int iy2 = Math.min(grid.nY, y2);
		int iz2 = Math.min(grid.nZ, z2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					// get current point
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					float b = hd.dist(xF, yF, zF);
					
					// smooth minimum of current value and the new
					float a = grid.get(index);
					grid.set(index, sdf_smin_polynomial(a, b, k));
				}
			}
		}
	}
	
	public void addSmoothExp(IsVolume hd, Box b3d, float k){
		int x1 = firstCell(b3d.x1, grid.x1);
		int y1 = firstCell(b3d.y1, grid.y1);
		int z1 = firstCell(b3d.z1, grid.z1);
		
		int x2 = endCell(b3d.x2, grid.x1);
		int y2 = endCell(b3d.y2, grid.y1);
		int z2 = endCell(b3d.z2, grid.z1);
		
		// check is standing within bounds
		int ix1 = Math.max(0, x1);
		int iy1 = Math.max(0, y1);
		int iz1 = Math.max(0, z1);
		
		int ix2 = Math.min(grid.nX, x2);
		int iy2 = Math.min(grid.nY, y2);
		int iz2 = Math.min(grid.nZ, z2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					// get current point
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					float b = hd.dist(xF, yF, zF);
					
					// smooth minimum of current value and the new
					float a = grid.get(index);
					grid.set(index, sdf_smin_exponential(a, b, k));
				}
			}
		}
	
	}
	
	
	/**
	 * This is a blended minimum that is always at or below min(a,b); k must be nonzero.
	 */
	private float sdf_smin_exponential(float a, float b, float k){
		// For large positive k times a negative distance the exponentials can overflow to
		// infinity, and the log of that is infinite.
		double res = Math.exp(-k*a) + Math.exp(-k*b);
		// The floor of 0.0001 stops the log of zero when both terms underflow, which caps the
		// result at about 9.21/k. Example: a=b=0, k=1 gives -ln 2, about -0.69.
		return (float) (-Math.log(Math.max(0.0001, res))/k);
	}
	
	/**
	 * k must be nonzero since it is a divisor; larger k widens the blend.
	 */
	private float sdf_smin_polynomial(float a, float b, float k){
		// h is 0.5 when a equals b and clamps to 0 or 1 once they differ by k or more, where the
		// result is then just the plain minimum. Example: a=1, b=1, k=1 gives h=0.5 and 1 - 0.25 =
		// 0.75.
		float h = 0.5f + 0.5f*(b-a)/k;
		h = clamp(h,0,1);
		double mix = b + h*(a-b);
		return (float) (mix - k*h*(1.0-h));
	}
	
	private float sdf_smin_power(float a, float b, float k){
		float at = (float)Math.pow(a,k);
		float bt = (float)Math.pow(b, k);
		return (float)Math.pow(at*bt/(at+bt), 1.0/k);
	}
	
	private float clamp(float v, float l, float h){
		return Math.max(l, Math.min(v, h));
	}

	public void addVolume(IsVolume hd, Box b3d) {
		int x1 = firstCell(b3d.x1, grid.x1);
		int y1 = firstCell(b3d.y1, grid.y1);
		int z1 = firstCell(b3d.z1, grid.z1);
		
		int x2 = endCell(b3d.x2, grid.x1);
		int y2 = endCell(b3d.y2, grid.y1);
		int z2 = endCell(b3d.z2, grid.z1);
		
		// check is standing within bounds
		int ix1 = Math.max(0, x1);
		int iy1 = Math.max(0, y1);
		int iz1 = Math.max(0, z1);
		
		int ix2 = Math.min(grid.nX, x2);
		int iy2 = Math.min(grid.nY, y2);
		int iz2 = Math.min(grid.nZ, z2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					float d = hd.dist(xF, yF, zF);
					
					// negative distance inside the volume
					if(hd.isInside(xF, yF, zF)) d*= -1;
				
					grid.set(index, Math.min(d, grid.get(index)));
				}
			}
		}		
	}
	
	public void subVolume(IsVolume hd, Box b3d) {
		// get int bounds of box
		int ix1 = Math.max(0, firstCell(b3d.x1, grid.x1));
		int iy1 = Math.max(0, firstCell(b3d.y1, grid.y1));
		int iz1 = Math.max(0, firstCell(b3d.z1, grid.z1));
		
		int ix2 = Math.min(grid.nX, endCell(b3d.x2, grid.x1));
		int iy2 = Math.min(grid.nY, endCell(b3d.y2, grid.y1));
		int iz2 = Math.min(grid.nZ, endCell(b3d.z2, grid.z1));
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					int index = grid.getIndex(x, y, z);
					
					float xF = grid.getXFloat(x);
					float yF = grid.getYFloat(y);
					float zF = grid.getZFloat(z);
					
					// The distance is negated first and flipped back for inside cells, so outside
					// cells get -d and inside cells get +d before the max is taken.
					float d = hd.dist(xF, yF, zF) * -1;
					
					if(hd.isInside(xF, yF, zF)) d*= -1;
					
					grid.set(index, Math.max(d, grid.get(index)));
				}
			}
		}
	}
	
	/**
	 * Calculates the distance to a line segment for each point
	 * within the segment's bounds extended by the limit, keeping
	 * the smaller of the current and the new value.
	 * 
	 * @param x1 x coordinate of p1 of the line
	 * @param y1 y coordinate of p1 of the line
	 * @param z1 z coordinate of p1 of the line
	 * @param x2 x coordinate of p2 of the line
	 * @param y2 y coordinate of p2 of the line
	 * @param z2 z coordinate of p2 of the line
	 * @param limit offset added to the segment bounds
	 */
	public void addSegment(float x1, float y1, float z1, float x2, float y2, float z2, float limit){
		// get segment and determine bounds
		Box b3d = new Box();
		b3d.addPoint(x1, y1, z1);
		b3d.addPoint(x2, y2, z2);
		b3d.offset(limit);
		
		// create line object
		Edge line = new Edge(x1, y1, z1, x2, y2, z2);
		
		// determine grid overlap including a margin
		int ix1 =(int)Math.max(0, b3d.x1 - 1);
		int iy1 =(int)Math.max(0, b3d.y1 - 1);
		int iz1 =(int)Math.max(0, b3d.z1 - 1);
		
		int ix2 = (int)Math.min(grid.nX, b3d.x2 + 2);
		int iy2 = (int)Math.min(grid.nY, b3d.y2 + 2);
		int iz2 = (int)Math.min(grid.nZ, b3d.z2 + 2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z = iz1; z < iz2; z++){
					
					// The cell's integer indices go straight into distToSeg as coordinates, so
					// this assumes segment coordinates are given in cell units, not world units.
					float d = line.distToSeg(x, y, z);
					
					// A cell is only ever lowered here, so overlapping segments keep the nearest
					// one.
					if(d < grid.get(x, y, z)){
						grid.set(x, y, z, d);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Calculates the shortest distance to a triangle for each point
	 * of the voxelspace near the triangle, using real world x,y,z
	 * coordinates. No construction process needs to be made before.
	 * 
	 * @param x1 x coordinate in world space of p1 of triangle
	 * @param y1 y coordinate in world space of p1 of triangle
	 * @param z1 z coordinate in world space of p1 of triangle
	 * @param x2 x coordinate in world space of p2 of triangle
	 * @param y2 y coordinate in world space of p2 of triangle
	 * @param z2 z coordinate in world space of p2 of triangle
	 * @param x3 x coordinate in world space of p3 of triangle
	 * @param y3 y coordinate in world space of p3 of triangle
	 * @param z3 z coordinate in world space of p3 of triangle
	 * @param limit maximum plane distance to calculate
	 */
	public void addTriangle(float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float limit){		
		
		TrianglePreCalc tri = new TrianglePreCalc(x1, y1, z1,
				x2, y2, z2,
				x3, y3, z3);
		
		float[] bds = new float[6];
		addTriangle(tri, bds, limit);
	}
	
	/**
	 * bds is scratch space that is overwritten with the triangle bounds; callers reuse one array
	 * across triangles to avoid allocation.
	 */
	public void addTriangle(TrianglePreCalc tri, float[] bds, float limit){
		// get the bounds of the point filled by the triangle
		tri.calculateBounds(bds);
		
		// Indices 0 to 2 hold the minimum corner and 3 to 5 the maximum, so the box grows by limit
		// in each direction.
		bds[0] -= limit;
		bds[1] -= limit;
		bds[2] -= limit;
		bds[3] += limit;
		bds[4] += limit;
		bds[5] += limit;
		
		int ix1 = Math.max(0, grid.getXInt(bds[0])-1);
		int iy1 = Math.max(0, grid.getYInt(bds[1])-1);
		int iz1 = Math.max(0, grid.getZInt(bds[2])-1);
		
		// Upper bounds add two cells while lower bounds subtract one, so cells that the
		// float-to-int conversion of the bounds might cut off are still covered; the min with nX
		// keeps the exclusive loop inside the grid.
		int ix2 = Math.min(grid.nX, grid.getXInt(bds[3])+2);
		int iy2 = Math.min(grid.nY, grid.getYInt(bds[4])+2);
		int iz2 = Math.min(grid.nZ, grid.getZInt(bds[5])+2);
		
		for(int x = ix1; x < ix2; x++){
			for(int y = iy1; y < iy2; y++){
				for(int z =iz1; z < iz2; z++){
					
					// check how far we are from the triangle plane
					// if it's less than the current user value
					// then we want to calculate further
					
					// first get cell value
					float oldvalue = grid.get(x, y, z);
					
					float pX = grid.getXFloat(x);
					float pY = grid.getYFloat(y);
					float pZ = grid.getZFloat(z);
					
					float planeD = Math.abs(tri.getDistancePlane(pX, pY, pZ));
					
					// if plane is closer and we are within a limit
					if(planeD < oldvalue && planeD < limit)
					{
						//  check true distance
						float triD = tri.getDistance(pX, pY, pZ);
						
						// if that distance is also lower then conitnue
						if(triD < oldvalue){
							grid.set(x, y, z, triD);
						}
						
					}
					// else onto the next cell
				}
			}
		}
		
		
	}

	
	/**
	 * Scans the list of triangles and calculates
	 * the shortest distance to a triangle for each point in your
	 * initalised voxelspace. No construction process needs to be made before.
	 * 
	 * @param mesh a Mesh to scan with
	 */
	public void scanMeshDistanceAll(Mesh mesh){
		
		int cIndex;
		float cValue = 0f;
				
		// go through all the triangles in the mesh
		for(int i = 0; i< mesh.getNumFaces(); i++){
			
			// This loop visits every cell for every face, so the cost is faces times the full grid
			// size.
			if(i % 1000 == 0) System.out.println(i + "/" + mesh.getNumFaces());
			
			Face f = mesh.faces.get(i);
			
			// A face of more than three points is scanned as a fan of triangles from point 0, so a
			// quad gives 0-1-2 and 0-2-3, the halves scanMeshDistanceContinue takes.
			for(int t = 2; t < f.getNumPoints(); t++){
				TrianglePreCalc tri = new TrianglePreCalc(f.getPoint(0), f.getPoint(t-1), f.getPoint(t));
			
				// cycle through every point in the grid
				for(int x = 0; x < grid.nX; x++){
					for(int y = 0; y < grid.nY; y++){
						for(int z =0; z < grid.nZ; z++){
						
							// get the position of the cell we are scanning
							float cellX = grid.x1 + x*grid.dim;
							float cellY = grid.y1 + y*grid.dim;
							float cellZ = grid.z1 + z*grid.dim;
						
							// check how far we are from the triangle plane
							// if it's less than the current user value
							// then we want to calculate further
							float planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						
							// get cell value from grid
							cIndex = grid.getIndex(x, y, z);
							cValue = grid.values[cIndex];
						
							// if plane is closer
							if(planeDist < cValue)
							{
								//  check true distance
								float cDist = tri.getDistance(cellX, cellY, cellZ);
							
								// if that distance is also lower then conitnue
								if(cDist < cValue){
									// simply replace closest disatnce
									grid.values[cIndex] = cDist;
								}		
							}
						
							// else onto the next cell
						}
					}
				}
			}
		}
	}
	
	public void scanMeshDistanceContinue(Mesh mesh, float offset){
		
		int nFaces = mesh.faces.size();
		float[] bds = new float[6]; 
		
		for(int i = 0; i < nFaces; i++){
			
			if(i % 100000 == 0){
				System.out.println("scanned triangles: " + i + "/" + nFaces);
			}
			
			Face f = mesh.faces.get(i);
			
			// create a triangle based on the faces 3 points
			TrianglePreCalc tri = new TrianglePreCalc(f.getPoint(0), f.getPoint(1), f.getPoint(2));
			addTriangle(tri, bds, offset);
			
			// if this face is a quad then we want to split it up into another TrianglePreCalc for checking
			if(f.getNumPoints() == 4){
				tri = new TrianglePreCalc(f.getPoint(2), f.getPoint(3), f.getPoint(0));
				addTriangle(tri, bds, offset);
			}
		}
	}
	
	/**
	 * Scans triangles given as vertex coordinate arrays and a flat
	 * index array, writing the shortest distance per cell into result.
	 */
	public static void scanMeshDistanceContinue(float[] xC, float yC[], float[] zC, int[] faces,
			float x1, float y1, float z1, int nX, int nY, int nZ, float dim, float offset,
			float[] result){ 
		
		float cValue = 0f;
		// go through all the triangles in the mesh
		int v1, v2, v3; 	
		
		float[] triBounds = new float[6];
		
		// faces holds three vertex indices per triangle; a length that is not a multiple of three
		// reads past the end.
		for(int i = 0; i< faces.length; i+=3){
			
			if(i % 1000000 == 0){
				System.out.println("scanned triangles: " + i + "/" + faces.length);	
			}

			
			// grab the vertexs values to make our triangle
			v1 = faces[i];
			v2 = faces[i+1];
			v3 = faces[i+2];
			
			// make our triangle
			TrianglePreCalc tri = new TrianglePreCalc(xC[v1], yC[v1], zC[v1],
					xC[v2], yC[v2], zC[v2],
					xC[v3], yC[v3], zC[v3]);
			
			// check its bounds to see if it is even worth continuing
			tri.calculateBounds(triBounds);
			
			// extend bounds based on offset
			triBounds[0]-=offset;
			triBounds[1]-=offset;
			triBounds[2]-=offset;
			
			triBounds[3]+=offset;
			triBounds[4]+=offset;
			triBounds[5]+=offset;			

			
			// bake these bounds into the grid dims
			int cx1 = (int) ((triBounds[0]-x1)/dim)-1;
			int cy1 = (int) ((triBounds[1]-y1)/dim)-1;
			int cz1 = (int) ((triBounds[2]-z1)/dim)-1;

			cx1 = Math.max(0, cx1);
			cy1 = Math.max(0, cy1);
			cz1 = Math.max(0, cz1);
			
			int cx2 = (int) ((triBounds[3]-x1)/dim)+2;
			int cy2 = (int) ((triBounds[4]-y1)/dim)+2;
			int cz2 = (int) ((triBounds[5]-z1)/dim)+2;
			
			cx2 = Math.min(nX, cx2);
			cy2 = Math.min(nY, cy2);
			cz2 = Math.min(nZ, cz2);
			

			// cycle through every point in the bounds
			for(int x = cx1; x < cx2; x++){
				for(int y = cy1; y < cy2; y++){
					for(int z = cz1; z < cz2; z++){
						
						// get the position of the cell we are scanning
						float cellX = x1 + x*dim;
						float cellY = y1 + y*dim;
						float cellZ = z1 + z*dim;
						
						// check how far we are from the triangle plane
						// if it's less than the current user value
						// then we want to calculate further
						float planeDist = Math.abs(tri.getDistancePlane(cellX, cellY, cellZ));
						
						// get cell value from grid
						int cIndex = x*nY*nZ + y*nZ + z;

						cValue = result[cIndex];
						
						// if plane is closer
						if(planeDist < cValue)
						{
							//  check true distance
							float cDist = tri.getDistance(cellX, cellY, cellZ);
							
							// The min makes the write order-independent, so overlapping triangles
							// keep the nearest distance.
							result[cIndex] = Math.min(cDist, cValue);
						}
						
						// else onto the next cell
					}
				}
			}
		}
	}
}
