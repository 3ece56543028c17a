/*
 * Static rules that replace one polygon face with new faces: strip, grid, rhythm and plane-cut
 * splits, insets built from planar offsets, a roof, a centre subdivision and several extrusions.
 * The class keeps no state. Each rule reads the vertices of the given Face, builds new points with
 * the interpolation and 2D line helpers near the end of the class, and returns the pieces in an
 * array or ArrayList. Strip and grid rules read the face as a quad whose vertices 0, 1, 2, 3 run
 * in order. The offset rules work in 2D, so they first move the face with the matrix from
 * getMatrixXY and then move it back. Extrusions that build a cap put it after their side faces.
 */
package obvivo.mesh.subdivision;

import obvivo.geom.Plane;
import obvivo.mesh.Face;
import obvivo.mesh.Node;

import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Arrays;

import processing.core.PMatrix3D;
import processing.core.PVector;

public class FaceRules {
	
	/**
	 * Makes a single cut at a distance, in length units, from vertex dir along edge dir, which
	 * gives two faces; the array version does the work.
	 */
	public static Face[] splitAbs(Face f, int dir, float split) {
		return splitAbs(f, dir, new float[]{split});
	}

	/**
	 * Cuts a quad with one line whose ends may sit at different fractions. p1 sits at split1 along
	 * edge dir1, and p2 sits at split2 along the opposite edge, measured from vertex dir1+2. On a
	 * rectangle, split1 0.3 and split2 0.7 give a cut parallel to the other two edges. Only dir1 0
	 * or 1 fill the result; for any other value both entries stay null.
	 */
	public static Face[] splitRelFreeQuad(Face f, int dir1, float split1, float split2) {
		PVector p1 = getPointBetweenRel(f.getPoint(dir1), f.getPoint(dir1 + 1), split1);
		PVector p2 = getPointBetweenRel(f.getPoint(dir1 + 2), f.getPoint(dir1 + 3), split2);
		Face[] result = new Face[2];
		if(dir1 == 0) {
			result[0] = new Face(f.getPoint(0), p1, p2, f.getPoint(3));
			result[1] = new Face(p1, f.getPoint(1), f.getPoint(2), p2);
		} else if(dir1 == 1) {
			result[0] = new Face(f.getPoint(0), f.getPoint(1), p1, p2);
			result[1] = new Face(p2, p1, f.getPoint(2), f.getPoint(3));
		}
		return result;
	}

	/**
	 * Cuts any polygon between p1 on edge dir1 and p2 on edge dir2. The first face walks from p1
	 * through the vertices after dir1 up to vertex dir2 and ends at p2. The second walks from p2
	 * through the remaining vertices back to p1, so both keep f's winding. For a quad with dir1 0
	 * and dir2 2 the faces are p1,1,2,p2 and p2,3,0,p1. When dir1 equals dir2 the first face holds
	 * only p1 and p2.
	 */
	public static Face[] splitRelFree(Face f, int dir1, float split1, int dir2, float split2) {
		PVector p1 = getPointBetweenRel(f.getPoint(dir1), f.getPoint(dir1 + 1), split1);
		PVector p2 = getPointBetweenRel(f.getPoint(dir2), f.getPoint(dir2 + 1), split2);
		Face[] result = new Face[2];
		result[0] = new Face();
		result[1] = new Face();
		int i1 = (dir1 + 1) % f.getNumPoints();
		
		result[0].addPoint(p1);
		while(i1 != (dir2 + 1) % f.getNumPoints()) {
			result[0].addPoint(f.getPoint(i1));
			i1++;
			i1 %= f.getNumPoints();
		}
		result[0].addPoint(p2);
		
		int i2 = (dir2 + 1) % f.getNumPoints();
		result[1].addPoint(p2);
		while(i2 != (dir1 + 1) % f.getNumPoints()) {
			result[1].addPoint(f.getPoint(i2));
			i2++;
			i2 %= f.getNumPoints();
		}
		result[1].addPoint(p1);
				
		return result;
	}

	/**
	 * Makes one relative cut at fraction split of edge dir, forwarded to the array version.
	 */
	public static Face[] splitRel(Face f, int dir, float split) {
		return splitRel(f, dir, new float[]{split});
	}
	
	public static Face[] splitAbs(Face f, int dir, float split1, float split2) {
		return splitAbs(f, dir, new float[]{split1, split2});
	}
	
	public static Face[] splitRel(Face f, int dir, float split1, float split2) {
		return splitRel(f, dir, new float[]{split1, split2});
	}	
	
	/**
	 * Splits a quad into strips across edge dir. Rail sA runs from vertex dir to dir+1 and rail sB
	 * from dir+3 to dir+2, so both rails run the same way and share each fraction. Strips follow
	 * the order of splits, so ascending values in 0..1 give adjacent strips. With dir 0 and splits
	 * {0.5}, the faces are P3,P0,m01,m32 and m32,m01,P1,P2, where m01 and m32 are edge midpoints;
	 * each keeps the winding of f.
	 */
	public static Face[] splitRel(Face f, int dir, float[] splits) {
		PVector[] sA = new PVector[splits.length + 2];
		sA[0] = f.getPoint(dir);
		sA[splits.length + 1] = f.getPoint(dir + 1);
		PVector[] sB = new PVector[splits.length + 2];
		sB[0] = f.getPoint(dir + 3);
		sB[splits.length + 1] = f.getPoint((dir + 2) % f.getNumPoints());		
		for(int i = 0; i < splits.length; i++) {
			sA[i+1] = getPointBetweenRel(sA[0], sA[splits.length+1], splits[i]);
			sB[i+1] = getPointBetweenRel(sB[0], sB[splits.length+1], splits[i]);
		}
		Face[] result = new Face[splits.length + 1];
		for(int i = 0; i < splits.length + 1; i++) {
			result[i] = new Face(sB[i], sA[i], sA[i + 1], sB[i + 1]);
		}		
		return result;
	}
	
	/**
	 * Does the same strip split as splitRel, but each split is a distance turned into a fraction
	 * separately on each rail. If rail A is 10 long and rail B is 5 long, split 2 lands at 0.2 of
	 * A and 0.4 of B, so each cut meets both rails at the same distance from their starts.
	 */
	public static Face[] splitAbs(Face f, int edge, float[] splits) {
		PVector[] sA = new PVector[splits.length + 2];
		sA[0] = f.getPoint(edge);
		sA[splits.length + 1] = f.getPoint((edge + 1) % f.getNumPoints());
		PVector[] sB = new PVector[splits.length + 2];
		sB[0] = f.getPoint((edge + 3) % f.getNumPoints());
		sB[splits.length + 1] = f.getPoint((edge + 2) % f.getNumPoints());		
		for(int i = 0; i < splits.length; i++) {
			sA[i+1] = getPointBetweenAbs(sA[0], sA[splits.length+1], splits[i]);
			sB[i+1] = getPointBetweenAbs(sB[0], sB[splits.length+1], splits[i]);
		}
		Face[] result = new Face[splits.length + 1];
		for(int i = 0; i < splits.length + 1; i++) {
			result[i] = new Face(sB[i], sA[i], sA[i + 1], sB[i + 1]);
		}		
		return result;
	}

	/**
	 * Splits a quad into nX by nY cells. Column 0 holds nY + 1 points from vertex 0 to 1, and
	 * column nX holds the matching points from 3 to 2; each column between is interpolated at x /
	 * nX. Cell (x, y) is stored at x * nY + y, so with nX 2 and nY 3 there are 6 cells and cell
	 * (1, 2) is index 5. Cells keep f's turn, so nX = nY = 1 returns P0,P1,P2,P3.
	 */
	public static Face[] splitGrid(Face f, int nX, int nY) {
		Face[] result = new Face[nX * nY];
		//create grid
		PVector[][] grid = new PVector[nX + 1][nY + 1];
		//compute grid points
		grid[0] = getPointsBetween(f.getPoint(0), f.getPoint(1), nY);
		grid[nX] = getPointsBetween(f.getPoint(3), f.getPoint(2), nY);
		// Only inner columns are interpolated, since both edge columns are filled already; with nX
		// 1 there are none.
		for(int x = 1; x < grid.length - 1; x++) {
			for(int y = 0; y < grid[x].length; y++) {
				grid[x][y] = getPointBetweenRel(grid[0][y], grid[nX][y], x * 1.0f / nX);
			}
		}		
		for(int x = 0; x < nX; x++) {
			for(int y = 0; y < nY; y++) {
				result[x*nY + y] = new Face(grid[x][y], grid[x][y+1], grid[x+1][y+1], grid[x+1][y]);
			}
		}		
		return result;		
	}

	/**
	 * Offsets every edge by the same amount. A nonzero offset yields one side face per edge plus
	 * the offset face, and zero yields the offset face alone.
	 */
	public static Face[] splitOffset(Face f, float offset) {
		float[] offsets = new float[f.getNumPoints()];
		Arrays.fill(offsets, offset);		
		return splitOffset(f, offsets);
	}
	
	/**
	 * Offsets only edge i, the edge from vertex i to the next, so a nonzero offset returns that
	 * edge's side face followed by the offset face.
	 */
	public static Face[] splitOffset(Face f, float offset, int i) {
		float[] offsets = new float[f.getNumPoints()];
		Arrays.fill(offsets, 0.0f);		
		offsets[i] = offset;
		return splitOffset(f, offsets);
	}

	/**
	 * Builds a gable roof over a quad. Ridge ends ev1 and ev2 sit above the midpoints of edges 0-1
	 * and 2-3, raised by the normal times h. Edges 0-1 and 2-3 therefore get triangular gables,
	 * and edges 1-2 and 3-0 get sloped quads up to the ridge. With h 0 all four faces lie in f's
	 * plane.
	 */
	public static Face[] roof(Face f, float h) {
		Face[] result = new Face[4];
		PVector n = f.getNormal();
		n.mult(h);
		PVector ev1 = PVector.add(f.getPoint(0), f.getPoint(1));
		ev1.mult(0.5f);
		ev1.add(n);
		PVector ev2 = PVector.add(f.getPoint(2), f.getPoint(3));
		ev2.mult(0.5f);
		ev2.add(n);
		result[0] = new Face(f.getPoint(0), f.getPoint(1), ev1);
		result[1] = new Face(f.getPoint(1), f.getPoint(2), ev2, ev1);
		result[2] = new Face(f.getPoint(2), f.getPoint(3), ev2);
		result[3] = new Face(f.getPoint(3), f.getPoint(0), ev1, ev2);		
		return result;
	}

	/**
	 * Splits an n-gon into n quads around its centre point. Quad i joins the centre, the midpoint
	 * of the edge ending at vertex i, vertex i and the midpoint of the edge starting there, so a
	 * triangle gives three quads.
	 */
	public static Face[] subdivide(Face f) {
		Face[] result = new Face[f.getNumPoints()];
		PVector center = f.getCenterAverage();
		PVector[] edgeVertices = new PVector[f.getNumPoints()];
		for(int i = 0; i < f.getNumPoints(); i++) {
			PVector v1 = f.getPoint(i);
			PVector v2 = f.getPoint(i + 1);
			edgeVertices[i] = PVector.add(v1, v2);
			edgeVertices[i].mult(0.5f);
		}
		for(int i = 0; i < f.getNumPoints(); i++) {
			int iPrev = i - 1;
			// The edge before vertex 0 is the last one, n - 1.
			if(iPrev < 0) iPrev = f.getNumPoints() - 1;
			result[i] = new Face(center, edgeVertices[iPrev], f.getPoint(i), edgeVertices[i]);
		}
		
		return result;
	}	
	
	/**
	 * Adds one side face for each nonzero offset, then the offset face last. offset needs one
	 * entry per vertex. Any face turned against the original face is inverted.
	 */
	public static Face[] splitOffset(Face f, float[] offset) {
		// Offset points come from offsetPlanar, so offset[k] moves edge k, which runs from vertex
		// k to k + 1. Nonzero entries of either sign add side faces. For a quad with offsets {1,
		// 0, 0, 0} the result is one side face over edge 0, then the offset face.
		Face offsetFace = offsetPlanar(f, offset);
		int nOffsetFaces = 0;
		for(int i = 0; i < offset.length; i++) {
			if(Math.abs(offset[i]) > 0) {
				nOffsetFaces++;			
			}	
		}
		Face[] result = new Face[nOffsetFaces + 1];
		int index = 0;
		for(int i = 0; i < f.getNumPoints(); i++) {		
			if(Math.abs(offset[i]) > 0) {
				int i2 = (i + 1) % f.getNumPoints();
				// The side face spans the original edge and its offset copy, listed back from i2
				// to i so it closes into a ring.
				result[index] = new Face(f.getPoint(i), f.getPoint(i2), offsetFace.getPoint(i2), offsetFace.getPoint(i));
				index++;
			}			
		}		
		result[index] = offsetFace;
		for(int i = 0; i < result.length; i++) {
			Face face = result[i];
			// A face whose normal has a negative dot product with f's normal is flipped; one at
			// exactly zero is left as built.
			if(face.getNormal().dot(f.getNormal()) < 0) {
				face.inverse();
			}			
		}
		return result;		
	}

	/**
	 * Makes a fan of triangles from each edge to apex v, with no base face, so an n-gon gives n
	 * triangles.
	 */
	public static Face[] extrudeToPoint(Face f, PVector v) {
		Face[] result = new Face[f.getNumPoints()];
		for(int i = 0; i < f.getNumPoints(); i++) {
			Node v1 = f.getPoint(i);
			Node v2 = f.getPoint((i + 1) % f.getNumPoints());
			result[i] = new Face(v1, v2, v);
		}
		return result;
	}	
	
	/**
	 * Places the apex l times f's normal away from the centre point, so a negative l puts it on
	 * the other side.
	 */
	public static Face[] extrudeToPoint(Face f, float l) {
		PVector normal = f.getNormal();
		normal.mult(l);
		PVector center = f.getCenterAverage();
		center.add(normal);
		return extrudeToPoint(f, center);
	}

	/**
	 * Moves each new vertex the fraction rel from its original vertex toward target. rel 0 gives
	 * zero-area sides and a cap on f; rel 1 collapses the cap onto target; rel 0.5 gives a cap
	 * that is f scaled by half about target. Side face i spans edge i and its moved copy, and the
	 * cap comes last.
	 */
	public static Face[] extrudeTaperedRel(Face f, PVector target, float rel) {
		Face[] result = new Face[f.getNumPoints() + 1];
		PVector[] newPts = new PVector[f.getNumPoints()];
		for(int i = 0; i < f.getNumPoints(); i++) {
			newPts[i] = getPointBetweenRel(f.getPoint(i), target, rel);
		}
		for(int i = 0; i < f.getNumPoints(); i++) {
			int i2 = i + 1;
			i2 %= f.getNumPoints();
			
			PVector v1 = f.getPoint(i);
			PVector v2 = f.getPoint(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length - 1] = new Face(newPts);
		return result;
	}	
	
	/**
	 * Moves the face along its normal scaled by extrudeFactor, forwarding to the single-vector
	 * extrude.
	 */
	public static Face[] extrude(Face f, float extrudeFactor) {
		PVector normal = f.getNormal();
		normal.mult(extrudeFactor);
		return extrude(f, normal);
	}	
	
	/**
	 * Extrudes toward an apex ptDist along the normal from the centre point, but stops at a cut
	 * plane through vertex 0 pushed cropDist along the same normal. Each vertex's line toward the
	 * apex meets that plane to give the cap. For a planar f with ptDist 2 and cropDist 1, the cap
	 * sits halfway to the apex and its edges are half as long.
	 */
	public static Face[] extrudeToPointTapered(Face f, float ptDist, float cropDist) {
		PVector shift = f.getNormal();
		shift.mult(cropDist);
		shift.add(f.getPoint(0));
		
		PVector normal = f.getNormal();
		normal.mult(ptDist);
		PVector center = f.getCenterAverage();
		center.add(normal);
		
		Plane plane = new Plane(shift, f.getNormal());
		
		Face[] result = new Face[f.getNumPoints() + 1];
		PVector[] newPts = new PVector[f.getNumPoints()];
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			newPts[i] = plane.linePlaneIntersectionAB(f.getPoint(i), center);
		}		
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			int i2 = i + 1;
			i2 %= f.getNumPoints();
			
			PVector v1 = f.getPoint(i);
			PVector v2 = f.getPoint(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length - 1] = new Face(newPts);
		return result;		
	}
	
	/**
	 * Works like extrudeToPointTapered, but the caller supplies both the target point and the cut
	 * plane; each vertex is carried along its line toward target until it meets plane.
	 */
	public static Face[] extrudeTapered(Face f, PVector target, Plane plane) {
		Face[] result = new Face[f.getNumPoints() + 1];
		PVector[] newPts = new PVector[f.getNumPoints()];
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			newPts[i] = plane.linePlaneIntersectionAB(f.getPoint(i), target);
		}
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			int i2 = i + 1;
			i2 %= f.getNumPoints();
			
			PVector v1 = f.getPoint(i);
			PVector v2 = f.getPoint(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length - 1] = new Face(newPts);
		return result;
	}

	/**
	 * Moves vertex i by extrudes[i], which needs at least one entry per vertex. Side face i is
	 * vertex i, vertex i + 1 and their moved copies in reverse, and the cap keeps f's vertex
	 * order; unlike splitOffset, no face is flipped.
	 */
	public static Face[] extrude(Face f, PVector[] extrudes) {
		Face[] result = new Face[f.getNumPoints() + 1];
		PVector[] newPts = new PVector[f.getNumPoints()];
		for(int i = 0; i < f.getNumPoints(); i++) {
			newPts[i] = PVector.add(f.getPoint(i), extrudes[i]);
		}
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			int i2 = i + 1;
			i2 %= f.getNumPoints();
			
			PVector v1 = f.getPoint(i);
			PVector v2 = f.getPoint(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length - 1] = new Face(newPts);		
		return result;
	}

	/**
	 * Carries each vertex along extrudeVector until it meets plane. The vector sets the direction
	 * and the plane sets where the cap lies, so a tilted plane gives a slanted cap.
	 */
	public static Face[] extrude(Face f, PVector extrudeVector, Plane plane) {
		Face[] result = new Face[f.getNumPoints() + 1];
		PVector[] newPts = new PVector[f.getNumPoints()];
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			newPts[i] = plane.linePlaneIntersectionAB(f.getPoint(i), PVector.add(f.getPoint(i), extrudeVector));
		}
		
		for(int i = 0; i < f.getNumPoints(); i++) {
			int i2 = i + 1;
			i2 %= f.getNumPoints();
			
			PVector v1 = f.getPoint(i);
			PVector v2 = f.getPoint(i2);
			PVector v3 = newPts[i2];
			PVector v4 = newPts[i];
			Face face = new Face(v1, v2, v3, v4);
			result[i] = face;
		}
		result[result.length - 1] = new Face(newPts);		
		return result;
	}	
	
	/**
	 * Gives every vertex the same offset. One vector object fills every slot, which works because
	 * PVector.add(a, b) returns a new vector and leaves its inputs unchanged.
	 */
	public static Face[] extrude(Face f, PVector extrudeVector) {
		PVector[] extrudes = new PVector[f.getNumPoints()];
		for(int i = 0; i < extrudes.length; i++) {
			extrudes[i] = extrudeVector;
		}
		return extrude(f, extrudes);
	}
	
	/**
	 * Builds nSteps rings of vertex copies, the first at f itself and each next one stepLength
	 * further along the normal, then joins neighbouring rings with quads. A quad with nSteps 3
	 * gets rings at 0, stepLength and 2 * stepLength, and eight side faces. The base is never
	 * included, and the top ring is capped only when closeTop is true.
	 */
	public static ArrayList<Face> extrudeMulti(Face f, int nSteps, float stepLength, boolean closeTop) {
		ArrayList<Face> result = new ArrayList<Face>();
		PVector[][] grid = new PVector[nSteps][f.getNumPoints()];
		PVector normal = f.getNormal();
		normal.setMag(stepLength);
		PVector addV = new PVector();
		for(int i = 0; i < nSteps; i++) {
			for(int j = 0; j < f.getNumPoints(); j++) {
				// get() copies the vertex, so adding addV shifts the copy and leaves f's vertex in
				// place.
				grid[i][j] = f.getPoint(j).get();				
				grid[i][j].add(addV);				
			}
			// addV grows after each ring, so ring 0 gets no shift.
			addV.add(normal);
		}
		for(int i = 0; i < nSteps - 1; i++) {
			for(int j = 0; j < grid[i].length; j++) {
				int j2 = (j + 1) % grid[i].length;
				result.add(new Face(grid[i][j], grid[i][j2], grid[i+1][j2], grid[i+1][j]));
			}
		}
		if(closeTop) {
			Face top = new Face(grid[nSteps - 1]);
			result.add(top);
		}
		return result;		
	}
	
	/**
	 * Offsets every edge of f by offset within f's own plane. f is transformed in place by
	 * getMatrixXY, the matrix is inverted, the 2D corners are found, and both the new face and f
	 * are mapped back with the inverse. getOffsetPoint reads only x and y and returns points with
	 * z 0, which is why the work happens in that frame.
	 */
	public static Face offsetPlanar(Face f, float offset) {		
		PMatrix3D pm = f.getMatrixXY();
		f.transform(pm);
		pm.invert();
		PVector v1, v2, v3;
		PVector[] newPts = new PVector[f.getNumPoints()];
		for(int i = 0; i < f.getNumPoints(); i++) {
			int iP = i - 1;
			if(iP < 0) iP = f.getNumPoints() - 1;
			int iN = (i + 1) % f.getNumPoints();
			v1 = f.getPoint(iP);
			v2 = f.getPoint(i);
			v3 = f.getPoint(iN);
			newPts[i] = FaceRules.getOffsetPoint(v1, v2, v3, offset, offset);
		}
		Face result = new Face(newPts);
		result.transform(pm);
		f.transform(pm);
		return result;
	}

	/**
	 * Works like the single-value offsetPlanar, but edge k, from vertex k to k + 1, moves by
	 * offset[k]. Corner i therefore combines the offsets of its incoming edge iP and outgoing edge
	 * i.
	 */
	public static Face offsetPlanar(Face f, float[] offset) {		
		PMatrix3D pm = f.getMatrixXY();
		f.transform(pm);
		pm.invert();
		PVector v1, v2, v3;
		PVector[] newPts = new PVector[f.getNumPoints()];
		for(int i = 0; i < f.getNumPoints(); i++) {
			int iP = i - 1;
			if(iP < 0) iP = f.getNumPoints() - 1;
			int iN = (i + 1) % f.getNumPoints();
			v1 = f.getPoint(iP);
			v2 = f.getPoint(i);
			v3 = f.getPoint(iN);
			newPts[i] = FaceRules.getOffsetPoint(v1, v2, v3, offset[iP], offset[i]);
		}
		Face result = new Face(newPts);
		result.transform(pm);
		f.transform(pm);
		return result;
	}	
	
	/**
	 * Returns the vector from vertex i to the next vertex, in the face's vertex order.
	 */
	public static PVector getEdgeVector(Face f, int i) {
		PVector v1 = f.getPoint(i);
		PVector v2 = f.getPoint(i + 1);
		return PVector.sub(v2, v1);
	}
	
	public static float getEdgeLength(Face f, int i) {
		PVector v1 = f.getPoint(i);
		PVector v2 = f.getPoint(i + 1);
		return PVector.dist(v1, v2);		
	}
	
	/**
	 * Uses floor(length / minD) segments, so every piece is at least minD long: an edge of 10 with
	 * minD 3 gives 3 pieces of about 3.33. An edge shorter than minD gives 0 segments, and
	 * splitEdge then returns f unchanged.
	 */
	public static ArrayList<Face> splitEdgeMinDist(Face f, int iEdge, float minD) {
		PVector v = FaceRules.getEdgeVector(f, iEdge);
		int nS = (int)(v.mag() / minD);
		return splitEdge(f, iEdge, nS);
	}
	
	/**
	 * Places nSegments - 1 evenly spaced points on edge iEdge and cuts f with planes through them
	 * whose normal is the edge direction. A 9-long edge with nSegments 3 gets points at 3 and 6
	 * from vertex iEdge. With nSegments 0 or less, f is returned alone in the list.
	 */
	public static ArrayList<Face> splitEdge(Face f, int iEdge, int nSegments) {
		if(nSegments <= 0) {
			ArrayList<Face> result = new ArrayList<Face>();
			result.add(f);
			return result;
		}
		PVector v = f.getPoint(iEdge);
		PVector e = FaceRules.getEdgeVector(f, iEdge);
		e.div(nSegments);
		PVector[] splitPoints = new PVector[nSegments - 1];		
		for(int i = 1; i < nSegments; i++) {
			splitPoints[i - 1] = new PVector(v.x + i * e.x, v.y + i * e.y, v.z + i * e.z);
		}
		// The vector is normalized only after the split points are built, because they need the
		// full step length; the plane normal then points from vertex iEdge toward the next vertex.
		e.normalize();
		return splitByPlanes(f, splitPoints, e);
	}

	/**
	 * Copies the list into an array for the array overload.
	 */
	public static ArrayList<Face> splitByPlanes(Face f, ArrayList<PVector> pts, PVector normal) {
		PVector[] points = new PVector[pts.size()];
		for(int i = 0; i < points.length; i++) {
			points[i] = pts.get(i);
		}
		return splitByPlanes(f, points, normal);
	}
	
	/**
	 * planes must be in order along the normal
	 */
	public static ArrayList<Face> splitByPlanes(Face f, PVector[] pts, PVector normal) {
		// Cuts f with one plane per point, all sharing normal. After each cut, the piece whose
		// centre point lies on the negative side of the plane is kept, and the other piece carries
		// on to the next plane. Points ordered along normal therefore peel off pieces in that
		// order, and the final remainder is appended last.
		ArrayList<Face> result = new ArrayList<Face>();
		Face face = f;
		for(int i = 0; i < pts.length; i++) {
			Plane plane = new Plane(pts[i], normal);			
			ArrayList<Face> temp = splitConvexFace(face, plane);
			int back = plane.getDistanceSigned(temp.get(0).getCenterAverage()) < 0 ? 0 : 1;
			result.add(temp.get(back));
			face = temp.get(1 - back);
		}
		face.shift(2);
		result.add(face);
		return result;
	}	
	
	/**
	 * Cuts a convex face where plane crosses its edges. For each crossed edge it records the hit
	 * point and the index of the edge's end vertex. With exactly two hits the face splits in two;
	 * otherwise f is returned alone. A quad cut across edges 0 and 2 has indexes {1, 3}, giving
	 * I0,1,2,I1 and I1,3,0,I0, both in f's winding.
	 */
	public static ArrayList<Face> splitConvexFace(Face f, Plane plane) {
		int indexIntersect = 0;
		int nPts = f.getNumPoints();
		// Only two hits fit; a third raises ArrayIndexOutOfBoundsException before the count is
		// checked.
		PVector[] intersections = new PVector[2];
		int[] indexes = new int[2];
		for(int i = 0; i < nPts; i++) {
			PVector p1 = f.getPoint(i);
			PVector p2 = f.getPoint((i+1)%nPts);
			PVector intersection = plane.segmentPlaneIntersection(p1, p2);
			if(intersection != null) {
				intersections[indexIntersect] = intersection;
				indexes[indexIntersect] = (i+1)%nPts;
				indexIntersect++;
			}
		}
		ArrayList<Face> newFaces = new ArrayList<Face>();
		if(indexIntersect != 2) {
			//no valid intersection found
			//add face as it is and return 
			newFaces.add(f);
			return newFaces;
		}
		//create new faces
		//first half
		Face f1 = new Face();
		int cI 	 = indexes[0];
		int end  = indexes[1];
		f1.addPoint(intersections[0]);
		while(cI != end) {
			f1.addPoint(f.getPoint(cI));
			cI++;
			cI %= nPts;
		}
		f1.addPoint(intersections[1]);
		//second half
		Face f2 = new Face();
		cI 	= indexes[1];
		end = indexes[0];
		f2.addPoint(intersections[1]);
		while(cI != end) {
			f2.addPoint(f.getPoint(cI));
			cI++;
			cI %= nPts;
		}
		f2.addPoint(intersections[0]);
		newFaces.add(f1);
		newFaces.add(f2);		
		return newFaces;
	}	

	/**
	 * Builds a grid from two lists of fractions. splitU places lines along edges 0-1 and 3-2, and
	 * splitV places points between those two lines. The fractions are the grid lines themselves,
	 * so lists that start at 0 and end at 1 cover the whole face. splitU {0, 0.5, 1} with splitV
	 * {0, 1} gives two faces, and a list with fewer than two entries gives none. Cells keep f's
	 * winding.
	 */
	public static ArrayList<Face> splitRel(Face f, float[] splitU, float[] splitV) {
		int nU = splitU.length;
		int nV = splitV.length;
		PVector p0 = f.getPoint(0);
		PVector p1 = f.getPoint(1);
		PVector p2 = f.getPoint(2);
		PVector p3 = f.getPoint(3);
		PVector[][] grid = new PVector[nU][nV];
		for(int u = 0; u < nU; u++) {
			PVector u1 = FaceRules.getPointBetweenRel(p0, p1, splitU[u]);
			PVector u2 = FaceRules.getPointBetweenRel(p3, p2, splitU[u]);
			for(int v = 0; v < nV; v++) {
				grid[u][v] = FaceRules.getPointBetweenRel(u1, u2, splitV[v]);
			}
		}
		//create new faces
		ArrayList<Face> result = new ArrayList<Face>();
		for(int x = 0; x < nU - 1; x++) {
			for(int y = 0; y < nV - 1; y++) {
				result.add(new Face(grid[x][y], grid[x+1][y], grid[x+1][y+1], grid[x][y+1]));				
			}
		}
		return result;
	}	
	
	/**
	 * Turns distances into fractions before calling splitRel: splitU is divided by the length of
	 * edge 0-1 and splitV by the length of edge 1-2. With edge 0-1 4 long, splitU {0, 1, 4}
	 * becomes {0, 0.25, 1}. These two lengths serve for every line.
	 */
	public static ArrayList<Face> splitAbs(Face f, float[] splitU, float[] splitV) {
		float[] splitURel = new float[splitU.length];
		float[] splitVRel = new float[splitV.length];
		float p01 = f.getPoint(0).dist(f.getPoint(1));
		float p12 = f.getPoint(1).dist(f.getPoint(2));
		for(int i = 0; i < splitURel.length; i++) {
			splitURel[i] = splitU[i] / p01;
		}
		for(int i = 0; i < splitVRel.length; i++) {
			splitVRel[i] = splitV[i] / p12;
		}
		return splitRel(f, splitURel, splitVRel);
	}
	
	/**
	 * Cuts a quad into strips whose widths along edge 0-1 alternate r1, r2, r1 and so on. It stops
	 * once the remaining length is no more than the next width, and the remainder becomes the last
	 * strip. Each cut takes the same fraction of what is left on edge 0-1 and on edge 3-2. For an
	 * edge 10 long with r1 3 and r2 2, the cuts fall at 3, 5 and 8, giving widths 3, 2, 3 and 2.
	 */
	public static ArrayList<Face> splitRhythm(Face f, float r1, float r2) {
		ArrayList<Face> result = new ArrayList<Face>();
		ArrayList<PVector> points1 = new ArrayList<PVector>();
		ArrayList<PVector> points2 = new ArrayList<PVector>();
		boolean rSwitch = true;
		float magCheck = r1;
		PVector v0 = f.getPoint(0);
		PVector v1 = f.getPoint(1);
		PVector v2 = f.getPoint(2);
		PVector v3 = f.getPoint(3);
		points1.add(v0);
		points2.add(v3);
		float mag = v0.dist(v1);
		while(mag > magCheck) {
			PVector v01 = getPointBetweenRel(v0, v1, magCheck * 1.0f / mag);
			PVector v32 = getPointBetweenRel(v3, v2, magCheck * 1.0f / mag);
			points1.add(v01);
			points2.add(v32);
			// Measures what is left from the new cut point, so the next fraction is taken of the
			// remaining part, not of the whole edge.
			mag = v01.dist(v1);
			v0 = v01;
			v3 = v32;
			if(rSwitch) {
				magCheck = r2;
			} else {
				magCheck = r1;
			}
			rSwitch = !rSwitch;
		}
		points1.add(v1);
		points2.add(v2);
		for(int i = 0; i < points1.size() - 1; i++) {
			Face newFace = new Face(points1.get(i), points1.get(i+1), points2.get(i+1), points2.get(i));
			result.add(newFace);
		}
		return result;		
	}
	
	/**
	 * Interpolates linearly: f 0 gives a point at v1, f 1 a point at v2, and values outside 0..1
	 * go past the ends; a new vector is built each time.
	 */
	public static PVector getPointBetweenRel(PVector v1, PVector v2, float f) {
		return new PVector((v2.x - v1.x)*f + v1.x, (v2.y - v1.y)*f + v1.y, (v2.z - v1.z)*f + v1.z);		
	}
	
	/**
	 * Converts the distance f to a fraction of the v1-v2 length: length 10 and f 2.5 give 0.25.
	 */
	public static PVector getPointBetweenAbs(PVector v1, PVector v2, float f) {
		float d = v1.dist(v2);
		return getPointBetweenRel(v1, v2, f / d);
	}

	/**
	 * Returns nSegs + 1 evenly spaced points whose first and last entries are v1 and v2
	 * themselves, with new vectors between; from 0 to 8 with nSegs 4 the points are 0, 2, 4, 6, 8.
	 */
	public static PVector[] getPointsBetween(PVector v1, PVector v2, int nSegs) {
		PVector[] newPoints = new PVector[nSegs + 1];
		float vX = (v2.x - v1.x) / nSegs;
		float vY = (v2.y - v1.y) / nSegs;
		float vZ = (v2.z - v1.z) / nSegs;
		newPoints[0] = v1;
		for(int i = 1; i < nSegs; i++) {
			newPoints[i] = new PVector(vX * i + v1.x, vY * i + v1.y, vZ * i + v1.z);
		}
		newPoints[nSegs] = v2;
		return newPoints;
	}
	
	/**
	 * Intersects the infinite 2D lines AB and CD by solving for r, the fraction along AB; the
	 * result has z 0. Parallel or collinear lines give a zero denominator and null. For A(0,0),
	 * B(2,0), C(1,-1), D(1,1), the denominator is 4, r is 0.5 and the point is (1,0).
	 */
	public static PVector lineLineIntersection(double aX, double aY, double bX, double bY, double cX, double cY, double dX, double dY) {
		double denominator, numerator1, numerator2;
		double r, s;
		double x, y;
		denominator = ((bX - aX) * (dY - cY)) - ((bY - aY) * (dX - cX));
		if (denominator == 0) {
			return null;
		}
		
		numerator1 = ((aY - cY) * (dX - cX)) - ((aX - cX) * (dY - cY));
		numerator2 = ((aY - cY) * (bX - aX)) - ((aX - cX) * (bY - aY));
		r = numerator1 / denominator;
		s = numerator2 / denominator;
		x = aX + r * (bX - aX);
		y = aY + r * (bY - aY);
		
		return new PVector((float)x, (float)y);
	}
		
	/**
	 * Shifts segment p1-p2 sideways by offset. The unit direction is scaled and turned a quarter
	 * turn, (x, y) to (-y, x), so a positive offset moves it to the left of p1 to p2 in a y-up
	 * frame. From (0,0) to (1,0) with offset 1, the line runs from (0,1) to (1,1).
	 */
	public static Line2D.Double getOffsetLine(PVector p1, PVector p2, float offset) {
		PVector v = PVector.sub(p2, p1);
		v.normalize();
		v.mult(offset);
		float t = v.x;
		v.x = -v.y;
		v.y = t;
		return new Line2D.Double(p1.x + v.x, p1.y + v.y, p2.x + v.x, p2.y + v.y);
	}
	
	/**
	 * Only x and y are used, so the face must lie in the XY plane. The result is where the two
	 * offset edges meet; for parallel edges it is the end of the first offset line.
	 */
	public static PVector getOffsetPoint(PVector p1, PVector p2, PVector p3, float offset1, float offset2) {
		if(!Line2D.linesIntersect(p1.x, p1.y, p2.x, p2.y, p2.x, p2.y, p3.x, p3.y)) {
			return null;
		}
		Line2D.Double oL1 = FaceRules.getOffsetLine(p1, p2, offset1);
		Line2D.Double oL2 = FaceRules.getOffsetLine(p2, p3, offset2);
		// Intersecting the two shifted edges gives the new corner. For p1 (0,0), p2 (1,0), p3
		// (1,1) and offsets 0.1, the lines y = 0.1 and x = 0.9 meet at (0.9, 0.1), so on a
		// counterclockwise face positive offsets move corners inward.
		PVector is = FaceRules.lineLineIntersection(oL1.x1, oL1.y1, oL1.x2, oL1.y2, oL2.x1, oL2.y1, oL2.x2, oL2.y2);
		return is != null ? is : new PVector((float) oL1.x2, (float) oL1.y2);
	}
}
