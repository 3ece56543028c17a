/*
 * Computes 2D travel distances over a voxel grid. Each z layer is treated as its own x-y grid with
 * eight neighbours, and negative values mark blocked cells. distance2D spreads distances from
 * every cell holding 0, paying getCost2D per straight or diagonal step, optionally weighted per
 * cell. centrality repeats this from each free cell and averages the results, and getCloserNb2D
 * steps to the lowest or a random free neighbour. reachedStep is a separate static step that grows
 * negative-marked cells through ten neighbours.
 */
package obvivo.voxel.functions;

import obvivo.voxel.VoxelSpace;

import java.util.Random;

public class VoxelTraffic extends VoxelSpace{
	public VoxelTraffic(float[] values, int nX, int nY, int nZ) {
		super(values, nX, nY, nZ);
	}
	
	public VoxelTraffic (int nX, int nY, int nZ) {
		super (nX, nY, nZ);
	}
	
	
	
	
	public float getCost2D(int dir) {
		// Even directions of getNb2Dof8 are straight steps costing d1, and odd ones are diagonal
		// steps costing d2.
		if (dir %2 == 0) {
			return d1;
		} else {
			return d2;
		}
	}
	
	
	public int getCloserNb2D (int index, float prob) {
		return getCloserNb2D(index, new Random((int) (Math.random()*1000)), prob);
	}
	
	public int getCloserNb2D (int index, Random seed, float prob) {
		int x = getX (index); int y = getY (index); int z = getZ (index);
		
		// With probability prob, draws up to 20 random directions until one gives an in-grid
		// neighbour with a non-negative value; if all 20 fail, the last draw is returned as is,
		// which may be -1 or a blocked cell.
		if (seed.nextFloat()<prob) {
			int cNb = -1;
			int nTries = 0;
			while ((cNb<0 || values[cNb]<0) && nTries<20) {
				cNb = getNb2Dof8 (x, y, z, (int) (seed.nextFloat()*8));
				nTries++;
			}
			
			return cNb;
		} else {
			return getCloserNb2D (index);
		}
	}
	
	
	public int getCloserNb2D (int index) {
		int x = getX (index); int y = getY (index); int z = getZ (index);
		
		float cD = (float) 1E7;
		int cNb = -1;
		for (int i=0; i<8; i++) {
			int nb = getNb2Dof8 (x, y, z, i);
			// Takes the neighbour with the smallest non-negative value below 1E7, the first in
			// direction order on a tie, whatever the cell's own value; -1 means no such neighbour
			// exists.
			if (nb>=0 && values[nb]<cD && values[nb] >= 0) {
				cD = values[nb];
				cNb = nb;
			}
		}
		
		return cNb;
	}
	
	

	/**
	 * Directions go around the cell from +x: 0 (x+1,y), 1 (x+1,y+1), 2 (x,y+1), 3 (x-1,y+1), 4
	 * (x-1,y), 5 (x-1,y-1), 6 (x,y-1), 7 (x+1,y-1); z is unchanged, and an off-grid neighbour or a
	 * dir outside 0..7 gives -1.
	 */
	public int getNb2Dof8 (int x, int y, int z, int dir) {
		//STRAIGHT
		if (dir==0) {
			if (x>=nX-1) {
				return -1;
			} else {
				return getIndex (x+1, y, z);
			}
		} 
		//DIAGONAL
		else if (dir==1) {
			if (x<nX-1 && y<nY-1) {
				return getIndex (x+1, y+1, z);
			} else {
				return -1;
			}
		} 
		//STRAIGHT
		else if (dir==2) {
			if (y>=nY-1) {
				return -1;
			} else {
				return getIndex (x, y+1, z);
			}
		} 
		//DIAGONAL
		else if (dir==3) {
			if (x>0 && y<nY-1) {
				return getIndex (x-1, y+1, z);
			} else {
				return -1;
			}
		} 
		//STRAIGHT
		else if (dir==4) {
			if (x<=0) {
				return -1;
			} else {
				return getIndex (x-1, y, z);
			}
		} 
		//DIAGONAL
		else if (dir==5) {
			if (x>0 && y>0) {
				return getIndex (x-1, y-1, z);
			} else {
				return -1;
			}
		} 
		//STRAIGHT
		else if (dir==6) {
			if (y<=0) {
				return -1;
			} else {
				return getIndex (x, y-1, z);
			}
		} 
		//DIAGONAL
		else if (dir==7) {
			if (x<nX-1 && y>0) {
				return getIndex (x+1, y-1, z);
			} else {
				return -1;
			}
		} 
		
		else {
			return -1;
		}
	}
	
	
	public float[] centrality () {
		float[] centrality = new float[values.length];
		for (int i = 0; i <values.length; i++) {
			if (values[i]>=0) {
				int sumTargets = 0;
				for (int ii = 0; ii <values.length; ii++) { 
					// Resets every free cell to 1000000 before each run so that earlier sources
					// leave no trace; sumTargets counts these cells, the source included.
					if (values[ii]>=0) {
						sumTargets++;
						values[ii] = 1000000;
					}
				}
				
				// Cells unreachable from i stay at 1000000 and still enter the average; values end
				// up holding the last source's distances. For example, free cells at 0, d1 and
				// 2*d1 from i give a centrality of d1.
				values[i] = 0; distance2D ();
				for (int ii = 0; ii <values.length; ii++) {
					if (values[ii]>=0) { 
						centrality[i] += values[ii];
					}
				}
				centrality[i] /= sumTargets;
			}
		}
		return centrality;
	}
	
	
	
	public void distance2D() {
		// A wave queues each cell once, but a cell may be both in it and in the next, hence twice
		// values.length.
		int[] indices = new int[2*values.length];
		boolean[] queued = new boolean[values.length];
		int nNew;
		
		//COLLECT INDICES INTO INDICES WITH VALUE=0 
		nNew = 0;
		for (int i=0; i<values.length; i++) {
			// Cells at 0 are the seeds; other free cells need a large start such as 1000000,
			// because values only ever go down.
			if (values[i]==0) {
				indices[nNew] = i;
				nNew++;
			}
		}
		int endI = nNew;
		
		while (nNew>0) {
			nNew = 0;
			for (int i=0; i<endI; i++) {
				int cellIndex = indices[i];
				queued[cellIndex] = false;
				int x = getX (cellIndex); int y = getY (cellIndex); int z = getZ (cellIndex);
				
				for (int j=0; j<8; j++) {
					int nbIndex = getNb2Dof8 (x, y, z, j);
					float cost = getCost2D (j);

					if (nbIndex>=0) {						
						// Blocked cells hold negative values below any candidate, so they are
						// never entered. From a seed at 0, the +x neighbour gets d1 and the +x+y
						// neighbour gets d2 in the first wave, and the cell two steps along +x
						// gets 2*d1 in the next.
						if (values[nbIndex] > values[cellIndex]+cost) {
							values[nbIndex] = values[cellIndex] +cost;
							// The queued flag stops a cell from entering the next wave twice;
							// clearing it on processing lets the cell return in a later wave if it
							// is lowered again.
							if (!queued[nbIndex]) indices[endI + nNew++] = nbIndex;
							queued[nbIndex] = true;
						}
					}
				}
				
			}
			
			//COPY VALUES TO INITIAL INDICES
			for (int i=endI; i<endI+nNew; i++) {
				indices[i-endI] = indices[i];
			}
			
			endI = nNew;
		}
	}
	
	
	
	public void distance2D (float[] costs) {
		// A wave queues each cell once, but a cell may be both in it and in the next, hence twice
		// values.length.
		int[] indices = new int[2*values.length];
		boolean[] queued = new boolean[values.length];
		int nNew;

		//COLLECT INDICES INTO INDICES WITH VALUE=0 
		nNew = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i]==0) {
				indices[nNew] = i;
				nNew++;
			}
		}
		int endI = nNew;

		while (nNew>0) {
			nNew = 0;
			for (int i=0; i<endI; i++) {
				int cellIndex = indices[i];
				queued[cellIndex] = false;
				int x = getX (cellIndex); int y = getY (cellIndex); int z = getZ (cellIndex);

				for (int j=0; j<8; j++) {
					int nbIndex = getNb2Dof8 (x, y, z, j);
					float cost = getCost2D (j);

					if (nbIndex>=0) {						
						// The step is weighted by the cell being left, so leaving a cell of weight
						// 3 straight adds 3*d1; costs needs values.length entries.
						float nextCost = values[cellIndex] + cost*costs[cellIndex];

						if (values[nbIndex] > nextCost) {
							values[nbIndex] = nextCost;
							if (!queued[nbIndex]) indices[endI + nNew++] = nbIndex;
							queued[nbIndex] = true;
						}
					}
				}

			}

			//COPY VALUES TO INITIAL INDICES
			for (int i=endI; i<endI+nNew; i++) {
				indices[i-endI] = indices[i];
			}

			endI = nNew;
		}
	}
	
	
	
	public static int reachedStep (float[] values, int nX, int nY, int nZ, float iso) {
		int[] indices = new int[values.length];
		int startI, endI;
		int nNew;
		int cellIndex;
		int nb; //index of neighbor
		// Indices are x-major, index = x*nY*nZ + y*nZ + z, so a neighbour is found by adding or
		// subtracting these strides.
		int deltaX = nY*nZ, deltaY = nZ, deltaZ = 1;
		int nZLimit = nZ-1, nXLimit = nX-1, nYLimit = nY-1;
		int x, y, z;
		
		// CREATE LIST OF INDICES
		// filled: collecting
		startI = 0; endI = 0;
		for (int i=0; i<values.length; i++) {
			if (values[i] < 0) {
				indices[endI] = i;
				endI++;
			}
		}
		
		// COLLECT REACHED
		// into the endI of indices; reached cells are marked by negating their value
		nNew = 0;
		for (int i=startI; i<endI; i++) {
			cellIndex = indices[i];
			x  = cellIndex / deltaX;
			y  = cellIndex / deltaY % nY;
			z  = cellIndex % deltaY;
			
			//BACK NB
			if (x > 0) {
				nb = cellIndex - deltaX; //get the nb index
				// A neighbour above iso is negated to mark it reached. For iso >= 0 it becomes
				// negative, so no other source in this call collects it again, and it acts as a
				// source in the next call. This also keeps the buffer within values.length
				// entries.
				if (values[nb] > iso) { //if not yet reached
					indices[endI + nNew] = nb; //to collect
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//FRONT NB
			if (x < nXLimit) {
				nb = cellIndex + deltaX;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//LEFT NB
			if (y > 0) {
				nb = cellIndex - deltaY;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//RIGHT NB
			if (y < nYLimit) {
				nb = cellIndex + deltaY;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//BELOW NB
			if (z > 0) {
				nb = cellIndex - deltaZ;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//ABOVE NB
			if (z < nZLimit) {
				nb = cellIndex + deltaZ;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//BACK LEFT
			if (x > 0 && y > 0) {
				nb = cellIndex - deltaX - deltaY;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//BACK RIGHT
			if (x > 0 && y < nYLimit) {
				nb = cellIndex - deltaX + deltaY;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//FRONT RIGHT
			if (x < nXLimit && y < nYLimit) {
				nb = cellIndex + deltaX + deltaY;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
			
			//FRONT LEFT
			if (x < nXLimit && y > 0) {
				nb = cellIndex + deltaX - deltaY;
				if (values[nb] > iso) {
					indices[endI + nNew] = nb;
					values[nb] *= -1;
					nNew++;
				}
			}
		}
		
		// FINALIZE
		startI = endI; endI += nNew;
		
		// Returns the number of cells reached in this step; 0 means growth has stopped.
		return nNew;
	}
	
	
}
