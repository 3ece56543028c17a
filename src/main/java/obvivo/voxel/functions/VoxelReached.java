/*
 * Region growing over a voxel grid stored as a flat float array, where cell (x,y,z) sits at
 * x*nY*nZ+y*nZ+z. A cell joins the region when its value is negated in place, so a negative sign
 * marks a reached cell and also stops it from being added twice. Each fill uses one index array as
 * a queue: the slice startI..endI is the current front, and cells found while scanning it are
 * appended after endI. The loop ends when a pass adds none. The fills differ in their seeds (one
 * start cell or every negative cell), in the neighbours they test (six faces, four in the xy
 * plane, or one step that adds xy diagonals) and in the rule a neighbour must meet (value above
 * iso, or positive and no larger than the current cell's magnitude).
 */
package obvivo.voxel.functions;

import obvivo.voxel.VoxelSpace;

public class VoxelReached {
	
	/**
	 * Grows from startIndex into face neighbours whose positive value is no larger than the
	 * magnitude of the cell they are reached from, so the region follows non-increasing values
	 * downhill. Cells at zero or already negative are never entered.
	 */
	public static void reachedMin(float[] values, int nX, int nY, int nZ, int startIndex){
		// Sized to the whole grid because each cell is appended at most once; once negated,
		// values[nb]>0 fails for it.
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		int startI = 0;
		int endI = 1;
		int nNew = 0;
		indices[startI] = startIndex;
		values[startIndex] *= -1.0f;
		nNew++;
		// nNew counts the cells found in the previous pass; it starts at 1 for the seed, and a
		// pass that adds nothing ends the loop.
		while (nNew>0){
			nNew = 0;
			for (int i=startI; i<endI; i++){
				int cellIndex = indices[i];
				
				// Splits the flat index back into coordinates; with nY=4 and nZ=5, index 47 gives
				// x=47/20=2, y=(47/5)%4=1 and z=47%5=2.
				int x = cellIndex/nYZ;
				int  y = (cellIndex/nZ)%nY;
				int z = cellIndex%nZ;
				// The cell itself has already been negated, so its magnitude is what neighbours
				// are compared against.
				float value = Math.abs(values[cellIndex]);
				// Each bound test keeps a neighbour offset (nYZ in x, nZ in y, 1 in z) from
				// wrapping onto the far edge of another row or slab.
				if (x>0){
					int nb = cellIndex-nYZ;
					if (values[nb]>0 && values[nb]<=value){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (x<nXLimit){
					int nb = cellIndex+nYZ;
					if (values[nb]>0 && values[nb]<=value){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if (y>0){
					int nb = cellIndex-nZ;
					if (values[nb]>0 && values[nb]<=value){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (y<nYLimit){
					int nb = cellIndex+nZ;
					if (values[nb]>0 && values[nb]<=value){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (z>0){
					int nb = cellIndex-1;
					if (values[nb]>0&& values[nb]<=value){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (z<nZLimit){
					int nb = cellIndex+1;
					if (values[nb]>0&& values[nb]<=value){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
			}
			// The cells appended during this pass become the next front.
			startI = endI;
			endI += nNew;
		}
	}
	/**
	 * Flips the start cell's sign, then grows over cells above iso from every negative cell, so
	 * cells already negative on entry also act as seeds.
	 */
	public static void reached(float[] values, int nX, int nY, int nZ, int startIndex, float iso){
		values[startIndex] *= -1.0f;
		reachedAllNegative(values, nX, nY, nZ, iso);
		
	}
	
	/**
	 * Same face-neighbour fill as reachedAllNegative, but seeded only from startIndex.
	 */
	public static void reachedOld(float[] values, int nX, int nY, int nZ, int startIndex, float iso){
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		int startI = 0;
		int endI = 1;
		int nNew = 0;
		// A start value at or below iso leaves nNew at 0, so the while loop never runs and nothing
		// changes.
		if (values[startIndex]>iso){
			indices[startI] = startIndex;
			values[startIndex] *= -1.0f;
			nNew++;}
		while (nNew>0){
			nNew = 0;
			for (int i=startI; i<endI; i++){
				int cellIndex = indices[i];
				
				int x = cellIndex/nYZ;
				int  y = (cellIndex/nZ)%nY;
				int z = cellIndex%nZ;
				if (x>0){
					int nb = cellIndex-nYZ;
					// With iso not negative, a negated cell never passes this test again, which
					// keeps each cell to one slot in indices.
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (x<nXLimit){
					int nb = cellIndex+nYZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if (y>0){
					int nb = cellIndex-nZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (y<nYLimit){
					int nb = cellIndex+nZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (z>0){
					int nb = cellIndex-1;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (z<nZLimit){
					int nb = cellIndex+1;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
			}
			startI = endI;
			endI += nNew;
		}
	}
	
	/**
	 * Grows from all negative cells over x and y neighbours only; z is never stepped, so each z
	 * layer fills independently.
	 */
	static public void reachedAllNegativeXY(float[] values, int nX, int nY, int nZ, float iso){
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		int startI = 0;
		int endI = 0;
		int nNew = 0;
		// Every cell negative on entry is a seed; one scan in index order fills the first front.
		for (int i=0; i<values.length; i++){
			if (values[i]<0.0f){
				indices[endI+nNew] = i;
				nNew++;
			}
		}
		startI = endI;
		endI += nNew;
		while (nNew>0){
			nNew = 0;
			for (int i=startI; i<endI; i++){
				int cellIndex = indices[i];
				
				int x = cellIndex/nYZ;
				int  y = (cellIndex/nZ)%nY;
				if (x>0){
					int nb = cellIndex-nYZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (x<nXLimit){
					int nb = cellIndex+nYZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if (y>0){
					int nb = cellIndex-nZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (y<nYLimit){
					int nb = cellIndex+nZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
			}
			startI = endI;
			endI += nNew;
		}
	}
	
	/**
	 * Like reachedAllNegativeXY, but it also steps in z, so the region grows across all six face
	 * neighbours.
	 */
	static public void reachedAllNegative(float[] values, int nX, int nY, int nZ, float iso){
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		int startI = 0;
		int endI = 0;
		int nNew = 0;
		for (int i=0; i<values.length; i++){
			if (values[i]<0.0f){
				indices[endI+nNew] = i;
				nNew++;
			}
		}
		startI = endI;
		endI += nNew;
		while (nNew>0){
			nNew = 0;
			for (int i=startI; i<endI; i++){
				int cellIndex = indices[i];
				
				int x = cellIndex/nYZ;
				int  y = (cellIndex/nZ)%nY;
				int z = cellIndex%nZ;
				if (x>0){
					int nb = cellIndex-nYZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (x<nXLimit){
					int nb = cellIndex+nYZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
					
				}
				if (y>0){
					int nb = cellIndex-nZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (y<nYLimit){
					int nb = cellIndex+nZ;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (z>0){
					int nb = cellIndex-1;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
				if (z<nZLimit){
					int nb = cellIndex+1;
					if (values[nb]>iso){
						indices[endI+nNew] = nb;
						values[nb] *= -1.0f;
						nNew++;
					}
				}
			}
			startI = endI;
			endI += nNew;
		}
	}

	/**
	 * These overloads take the grid array and its dimensions from a VoxelSpace and pass them on.
	 */
	static public void reachedAllNegativeXY(VoxelSpace space, float iso){
		reachedAllNegativeXY(space.values, space.nX, space.nY, space.nZ, iso);
	}
	static public void reachedAllNegative(VoxelSpace space, float iso){
		reachedAllNegative(space.values, space.nX, space.nY, space.nZ, iso);
	}
	/**
	 * Performs a single growth layer rather than a full fill. Every negative cell is a seed, and
	 * each neighbour above iso among the six face cells and four xy diagonals is negated.
	 */
	static public int reachedStep(float[] values, int nX, int nY, int nZ, float iso){
		int[] indices = new int[values.length];
		int nYZ = nY*nZ;
		int nZLimit = nZ-1;
		int nXLimit = nX-1;
		int nYLimit = nY-1;
		int startI = 0;
		int endI = 0;
		int nNew = 0;
		// Seeds fill indices[0..endI) directly and new cells go after them. With iso not negative,
		// a seed fails the iso test, so seeds and new cells together stay within values.length.
		for (int i=0; i<values.length; i++){
			if (values[i]<0.0f){
				indices[endI] = i;
				endI++;
			}
		}
		
		nNew = 0;
		for (int i=startI; i<endI; i++){
			int cellIndex = indices[i];
			
			int x = cellIndex/nYZ;
			int  y = (cellIndex/nZ)%nY;
			int z = cellIndex%nZ;
			if (x>0){
				int nb = cellIndex-nYZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (x<nXLimit){
				int nb = cellIndex+nYZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
				
			}
			if (y>0){
				int nb = cellIndex-nZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (y<nYLimit){
				int nb = cellIndex+nZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (z>0){
				int nb = cellIndex-1;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (z<nZLimit){
				int nb = cellIndex+1;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			
			/* include diagonal neighbors in the xy plane */
			if (x>0&&y>0){
				// This is (x-1, y-1), one slab back and one row back; the other three diagonals
				// change the signs on nYZ and nZ.
				int nb = cellIndex-nYZ-nZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (x>0&&y<nYLimit){
				int nb = cellIndex-nYZ+nZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (x<nXLimit&&y<nYLimit){
				int nb = cellIndex+nYZ+nZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
			if (x<nXLimit&&y>0){
				int nb = cellIndex+nYZ-nZ;
				if (values[nb]>iso){
					indices[endI+nNew] = nb;
					values[nb] *= -1.0f;
					nNew++;
				}
			}
		}
		startI = endI;
		endI += nNew;
		// Returns the count of cells negated in this step; 0 means a further call would change
		// nothing.
		return nNew;
	}
}
