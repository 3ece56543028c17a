/*
 * Holds one traced outline as an ordered list of border cells plus the bounding box around them,
 * and exposes those cells as polygon vertices. Cells enter either through add, which also widens
 * the box, or all at once through setBorders, after which the box has to be set through the
 * setters. contains and containsMatrix work out inside-tests from the border cells alone, column
 * by column.
 */
package obvivo.blobDetector;

import obvivo.abstracts.AbstractPolygon;

import java.util.Vector;

import processing.core.PVector;

public class Blob extends AbstractPolygon {
    /**
     * Bounding box in cell coordinates. Both ends are inclusive, so the box spans maxX - minX + 1
     * columns.
     */
    int minX, minY;
    int maxX, maxY;
    Vector<BlobCell> borders;

    public Blob() {
	borders = new Vector<BlobCell>();

	// These start values lie outside any real coordinate, so the first add sets all four bounds to
	// that cell; e.g. add(4, 7) gives minX = maxX = 4 and minY = maxY = 7.
	minX = Integer.MAX_VALUE;
	maxX = -10000000;
	minY = Integer.MAX_VALUE;
	maxY = -10000000;
    }

    /**
     * Parity test: counts the border cells in column x that lie below y (larger y) and calls the
     * point inside when that count is odd. Border cells at y itself are not counted.
     */
    public boolean contains(int x, int y) {
	int n = 0;
	for (int i = 0; i < borders.size(); i++) {
	    BlobCell bCell = borders.get(i);
	    if (bCell.x == x && bCell.y > y)
		n++;
	}
	if (n % 2 == 1)
	    return true;
	return false;
    }

    public boolean[][] containsMatrix() {
	// Indexed relative to the box; e.g. minX = 3 and maxX = 5 give 3 columns, and a cell at x = 4
	// lands in column 1.
	boolean[][] inside = new boolean[maxX - minX + 1][maxY - minY + 1];
	boolean[][] border = new boolean[maxX - minX + 1][maxY - minY + 1];

	for (int i = 0; i < borders.size(); i++) {
	    BlobCell bCell = borders.get(i);
	    border[bCell.x - minX][bCell.y - minY] = true;
	    inside[bCell.x - minX][bCell.y - minY] = true;
	}

	// Scans each column downward. The flag flips each time a non-border cell has a border cell
	// directly below it, and cells are filled while the flag is on.
	for (int x = 0; x < inside.length; x++) {
	    boolean flag = false;
	    for (int y = 0; y < inside[x].length - 1; y++) {
		// A border cell in the top row starts the column already inside.
		if (y == 0) {
		    if (border[x][y])
			flag = true;
		}

		if (flag || border[x][y])
		    inside[x][y] = true;

		if (!border[x][y] && border[x][y + 1]) {
		    flag = !flag;
		}
	    }
	}
	return inside;
    }

    /**
     * @return the minX
     */
    public int getMinX() {
	return minX;
    }

    /**
     * @param minX
     *            the minX to set
     */
    public void setMinX(int minX) {
	this.minX = minX;
    }

    /**
     * @return the minY
     */
    public int getMinY() {
	return minY;
    }

    /**
     * @param minY
     *            the minY to set
     */
    public void setMinY(int minY) {
	this.minY = minY;
    }

    /**
     * @return the maxX
     */
    public int getMaxX() {
	return maxX;
    }

    /**
     * @param maxX
     *            the maxX to set
     */
    public void setMaxX(int maxX) {
	this.maxX = maxX;
    }

    /**
     * @return the maxY
     */
    public int getMaxY() {
	return maxY;
    }

    /**
     * @param maxY
     *            the maxY to set
     */
    public void setMaxY(int maxY) {
	this.maxY = maxY;
    }

    /**
     * @return the borders
     */
    public Vector<BlobCell> getBorders() {
	return borders;
    }

    /**
     * @return the width
     */
    public int getWidth() {
	// Difference of the bounds, one less than the number of covered columns: a blob one column
	// wide reports 0.
	return maxX - minX;
    }

    /**
     * @return the height
     */
    public int getHeight() {
	return maxY - minY;
    }

    /**
     * @param borders
     *            the borders to set
     */
    public void setBorders(Vector<BlobCell> borders) {
	this.borders = borders;
    }

    public void add(int x, int y) {
	borders.add(new BlobCell(x, y));

	minX = Math.min(minX, x);
	minY = Math.min(minY, y);
	maxX = Math.max(maxX, x);
	maxY = Math.max(maxY, y);
    }

    public float getX(int i) {
	return borders.get(i).x;
    }

    public float getY(int i) {
	return borders.get(i).y;
    }

    public int getNumVertices() {
	return borders.size();
    }

    /**
     * Writes x, y and 0 into the first three slots, so coords needs at least three elements.
     */
    public void getPosition(int i, float[] coords) {
	BlobCell cell = borders.get(i);
	coords[0] = cell.x;
	coords[1] = cell.y;
	coords[2] = 0;
    }

    public PVector getVertex(int i) {
	BlobCell cell = borders.get(i);
	return new PVector(cell.x, cell.y);
    }

    /**
     * Float coordinates are cut to int, dropping the fraction (2.7 becomes 2), and z is ignored.
     */
    public void setPosition(int i, float x, float y, float z) {
	BlobCell cell = borders.get(i);
	cell.x = (int) x;
	cell.y = (int) y;
    }

    public void setPosition(int i, float x, float y) {
	BlobCell cell = borders.get(i);
	cell.x = (int) x;
	cell.y = (int) y;
    }

    public PVector addPoint(float x, float y, float z) {
	return null;
    }

    public PVector addPoint(PVector p) {
	return null;
    }

    public PVector fabricatePoint(float x, float y, float z) {
	return null;
    }

    public AbstractPolygon fabricate() {
	return null;
    }

    public int getNumPoints() {
	return borders.size();
    }

    public PVector getPoint(int i) {
	return getVertex(i);
    }

    public void inverse() {

    }

    public void removePoint(int i) {

    }

    public void setPoint(int ii, PVector node) {

    }

    public void shift(int i) {

    }
}
