/*
 * Buckets objects into a uniform grid laid over a rectangle, so objects near a point or inside a
 * box are fetched by cell rather than by scanning all of them. Cell indices come from truncating
 * the offset from x1, y1 divided by the cell size.
 */
package obvivo.geom;

import obvivo.primitives.Rect;

import java.util.ArrayList;

import processing.core.PVector;

public class BagGrid2D extends Rect {
	GridBag[][] bags;
	float dimX, dimY;

	public void buildGridBag(int nX, int nY) {
		dimX = getDimX() / nX;
		dimY = getDimY() / nY;
		// A position at x1 + getDimX() maps to index nX, hence one extra cell per axis.
		bags = new GridBag[nX + 1][nY + 1];
		for (int x = 0; x < bags.length; x++) {
			for (int y = 0; y < bags[x].length; y++) {
				bags[x][y] = new GridBag();
			}
		}
	}

	public BagGrid2D() {
	}

	public BagGrid2D(int nX, int nY, ArrayList<? extends PVector> nodes) {
		buildGridBag(nX, nY, nodes);
	}

	public void buildGridBag(int nX, int nY, ArrayList<? extends PVector> nodes) {
		// Positions reach addPos2D before buildGridBag reads the extent; nodes are inserted only
		// once the bags exist.
		for (int i = 0; i < nodes.size(); i++) {
			PVector n = nodes.get(i);
			this.addPos2D(n.x, n.y);
		}
		this.buildGridBag(nX, nY);
		for (int i = 0; i < nodes.size(); i++) {
			PVector n = nodes.get(i);
			insertObject(n, n.x, n.y);
		}

	}

	GridBag getBag(float x, float y) {
		return bags[getXInt(x)][getYInt(y)];
	}

	int getXInt(float x) {
		// With x1 = 0 and dimX = 10, x = 25 gives cell 2.
		return (int) ((x - this.x1) / dimX);
	}

	int getYInt(float y) {
		return (int) ((y - this.y1) / dimY);
	}

	public void insertObject(Object object, float x, float y) {
		this.getBag(x, y).objects.add(object);
	}

	/**
	 * Adds the object to every cell the box touches, inclusive of both corners' cells.
	 */
	public void insertObject(Object object, float bx1, float by1, float bx2, float by2) {
		int ix1 = getXInt(bx1);
		int iy1 = getYInt(by1);
		int ix2 = getXInt(bx2) + 1;
		int iy2 = getYInt(by2) + 1;
		for (int x = ix1; x < ix2; x++) {
			for (int y = iy1; y < iy2; y++) {
				bags[x][y].objects.add(object);
			}
		}

	}

	public ArrayList<Object> getObjects(float x, float y) {
		return this.getBag(x, y).objects;
	}

	public ArrayList<Object> getAllObjects() {
		ArrayList<Object> objects = new ArrayList<Object>();
		for (int x = 0; x < bags.length; x++) {
			for (int y = 0; y < bags[x].length; y++) {
				objects.addAll(bags[x][y].objects);
			}
		}
		return objects;
	}

	public ArrayList<Object> getObjects(float bx1, float by1, float bx2, float by2) {
		ArrayList<Object> objects = new ArrayList<Object>();
		int ix1 = getXInt(bx1);
		int iy1 = getYInt(by1);
		int ix2 = getXInt(bx2) + 1;
		int iy2 = getYInt(by2) + 1;
		// An out-of-grid cell range on either axis yields an empty list.
		if (ix1 < 0 || ix2 > bags.length) {
			return objects;
		}
		if (iy1 < 0 || iy2 > bags[0].length) {
			return objects;
		}
		for (int x = ix1; x < ix2; x++) {
			for (int y = iy1; y < iy2; y++) {
				objects.addAll(bags[x][y].objects);
			}
		}
		return objects;

	}

	public class GridBag {
		ArrayList<Object> objects = new ArrayList<Object>();
	}
}
