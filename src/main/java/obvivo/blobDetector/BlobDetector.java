/*
 * Finds regions of a w-by-h value grid whose values fall within an inclusive iso range and traces
 * each region's outline into a Blob. Values sit in one flat array indexed y * w + x.
 * calculateBlobs first marks the border cells, then walks from each unvisited one around its
 * outline with getNextDirection and getNbInt until it returns to the start. setValues must be
 * called before calculateBlobs, and each calculateBlobs call replaces the previous blob list.
 */
package obvivo.blobDetector;

import java.util.Vector;

public class BlobDetector {
    float[] values;
    int w, h;
    boolean[] checked;
    boolean[] borders;
    public Vector<Blob> blobs;
    float minIso, maxIso;

    public BlobDetector(int w, int h) {
	minIso = 0;
	maxIso = 200;
	this.w = w;
	this.h = h;
	blobs = new Vector<Blob>();
    }

    public void setValues(float[][] vals) {
	int index = 0;
	values = new float[w * h];
	// Input is column-first (vals[x][y]) and is flattened row by row into the y * w + x layout.
	for (int y = 0; y < vals[0].length; y++) {
	    for (int x = 0; x < vals.length; x++) {
		values[index] = vals[x][y];
		index++;
	    }
	}
    }

    public void setValues(int[][] vals) {
	int index = 0;
	values = new float[w * h];
	for (int y = 0; y < vals[0].length; y++) {
	    for (int x = 0; x < vals.length; x++) {
		values[index] = vals[x][y];
		index++;
	    }
	}
    }

    /**
     * Keeps the caller's array itself, so later changes to it show up in the next calculation.
     */
    public void setValues(float[] vals) {
	values = vals;
    }

    public void setValues(int[] vals) {
	values = new float[w * h];
	for (int i = 0; i < vals.length; i++)
	    values[i] = vals[i];
    }

    public int getNbInt(int position, int dir) {
	int index = getNb(position, dir);
	// dirs 1..3 step to x + 1 and 5..7 to x - 1: off the left or right edge is no neighbour
	int x = getX(position) + (dir >= 1 && dir <= 3 ? 1 : dir >= 5 ? -1 : 0);
	// With w = 10, position 19 (x = 9) and dir 2 give index 20, a valid cell (x = 0, y = 2), so
	// only the x check rejects it.
	if (outOfArray(index) || x < 0 || x >= w)
	    return -1;
	return index;
    }

    /**
     * Direction codes go around the 8 neighbours: 0 is y + 1, 2 is x + 1, 4 is y - 1 and 6 is x -
     * 1, with odd codes the diagonals between them. Any other code gives -1.
     */
    public int getNb(int position, int dir) {
	if (dir == 0)
	    return position + w;
	if (dir == 1)
	    return position + w + 1;
	if (dir == 2)
	    return position + 1;
	if (dir == 3)
	    return position - w + 1;
	if (dir == 4)
	    return position - w;
	if (dir == 5)
	    return position - w - 1;
	if (dir == 6)
	    return position - 1;
	if (dir == 7)
	    return position + w - 1;
	return -1;
    }

    /**
     * Checks the x and y derived from the index; a step off the left or right edge wraps to the
     * other edge of the next row and is caught in getNbInt.
     */
    public boolean outOfArray(int index) {
	// A negative index yields a negative x through Java's remainder, e.g. -1 % 10 = -1, so it is
	// rejected here.
	int x = getX(index), y = getY(index);
	if (x < 0 || x >= w)
	    return true;
	if (y < 0 || y >= h)
	    return true;
	return false;
    }

    public boolean checkIfInside(int i) {
	float v = values[i];
	// Both ends are inclusive: a value equal to minIso or maxIso counts as inside.
	if (v > maxIso || v < minIso)
	    return false;
	return true;
    }

    public boolean checkIfBorder(int index) {
	if (!checkIfInside(index))
	    return false;
	int x = getX(index), y = getY(index);
	if (x == 0 || x == w - 1)
	    return true;
	if (y == 0 || y == h - 1)
	    return true;
	// Only the four straight neighbours (even codes) decide, so a cell that touches outside only
	// diagonally is not a border.
	for (int i = 0; i < 8; i += 2) {
	    int nbIndex = getNbInt(index, i);
	    if (nbIndex < 0)
		return true;
	    if (!checkIfInside(nbIndex))
		return true;
	}
	return false;
    }

    public int inverseDirection(int i) {
	return (i + 4) % 8;
    }

    public int getNextDirection(int cellIndex, int lastDir) {
	// The search starts one step past lastDir and rotates upward through the codes. It returns the
	// first code whose neighbour is a border cell, or -1 after all 8 fail. It reads the borders
	// array, so calculateBlobs must fill that array first.
	int cDir = lastDir + 1;
	cDir %= 8;
	int nbIndex = getNbInt(cellIndex, cDir);
	int counter = 0;
	while (true) {
	    // try each of the 8 neighbouring directions at most once
	    if (counter >= 8)
		return -1;
	    if (nbIndex >= 0) {
		if (borders[nbIndex])
		    break;
	    }
	    cDir++;
	    cDir %= 8;
	    nbIndex = getNbInt(cellIndex, cDir);
	    counter++;
	}
	return cDir;
    }

    public float getValue(int x, int y) {
	return values[getIndex(x, y)];
    }

    public int getX(int index) {
	return index % w;
    }

    public int getY(int index) {
	return index / w;
    }

    public int getIndex(int x, int y) {
	return y * w + x;
    }

    public void calculateBlobs(float iso) {
	maxIso = iso;
	checked = new boolean[values.length];
	borders = new boolean[values.length];
	blobs = new Vector<Blob>();

	for (int index = 0; index < checked.length; index++)
	    checked[index] = false;

	for (int index = 0; index < checked.length; index++)
	    borders[index] = checkIfBorder(index);

	for (int index = 0; index < values.length; index++) {
	    if (borders[index] && !checked[index]) {
		int startDir = -1;
		// Picks the first neighbour that is off the grid or outside, so the trace starts with
		// outside behind it. A border cell always has one, since an edge cell has a missing
		// neighbour.
		for (int i = 0; i < 8; i++) {
		    int nb = getNbInt(index, i);
		    if (nb < 0 || !checkIfInside(nb)) {
			startDir = i;
			break;
		    }
		}

		int nextIndex = index;
		int nextDir = inverseDirection(startDir);

		Blob blob = new Blob();
		do {
		    int inverseDir = inverseDirection(nextDir);
		    // Each step resumes the search just past the direction that points back to the
		    // previous cell. For an isolated cell this gives -1, the index stays put and the loop
		    // ends after one pass.
		    nextDir = getNextDirection(nextIndex, inverseDir);
		    if (nextDir != -1)
			nextIndex = getNbInt(nextIndex, nextDir);

		    // The start cell is marked only when the trace comes back to it, so it is added last.
		    if (!checked[nextIndex]) {
			checked[nextIndex] = true;
			blob.add(getX(nextIndex), getY(nextIndex));
		    }
		} while (nextIndex != index);
		if (blob.borders.size() > 1)
		    blobs.add(blob);
	    }
	}
    }

    public Vector<Blob> getBlobs() {
	return blobs;
    }
}
