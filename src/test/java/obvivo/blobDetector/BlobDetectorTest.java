/*
 * Builds small grids with dark shapes on a light ground and runs both detectors at an iso value.
 * It checks their outlines against border cells computed here: each outline must be closed and
 * 8-connected, and all outlines together must hold each border cell exactly once. Further tests
 * cover inside checks, bounds, perimeter, shapes on the grid edges, the role of the iso value and
 * the applet's image.
 */
package obvivo.blobDetector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import obvivo.primitives.Box;
import processing.core.PConstants;
import processing.core.PGraphics;

class BlobDetectorTest {
    static final int W = 24, H = 14;

    /** Light ground (255) with a 5x5 square at x 0..4 (on the left edge) and a disk of radius 4. */
    static float[][] twoShapes() {
	// Indexed [x][y]. The disk, centred at (14, 7) with radius 4, spans x 10..18 and y 3..11.
	float[][] v = new float[W][H];
	for (int x = 0; x < W; x++)
	    for (int y = 0; y < H; y++) {
		boolean square = x <= 4 && y >= 4 && y <= 8;
		boolean disk = (x - 14) * (x - 14) + (y - 7) * (y - 7) <= 16;
		v[x][y] = square || disk ? 0 : 255;
	    }
	return v;
    }

    static float[] flat(float[][] v) {
	// Row-major: cell (x, y) lands at y * width + x, the same key that borderCells and
	// assertOutlines use.
	float[] f = new float[v.length * v[0].length];
	for (int x = 0; x < v.length; x++)
	    for (int y = 0; y < v[0].length; y++)
		f[y * v.length + x] = v[x][y];
	return f;
    }

    /** Inside cells (value <= iso) on the image edge or with an edge neighbour outside. */
    static Set<Integer> borderCells(float[][] v, float iso) {
	Set<Integer> set = new HashSet<Integer>();
	int w = v.length, h = v[0].length;
	for (int x = 0; x < w; x++)
	    for (int y = 0; y < h; y++) {
		if (v[x][y] > iso)
		    continue;
		boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
		// Edge cells count as border, and the || short-circuits before the neighbour reads, so
		// they never leave the array.
		if (edge || v[x - 1][y] > iso || v[x + 1][y] > iso || v[x][y - 1] > iso || v[x][y + 1] > iso)
		    set.add(y * w + x);
	    }
	return set;
    }

    /** Each blob one closed 8-connected outline of distinct cells; together all border cells once. */
    static void assertOutlines(Vector<Blob> blobs, Set<Integer> expected, int w) {
	Set<Integer> seen = new HashSet<Integer>();
	for (Blob blob : blobs) {
	    Vector<BlobCell> b = blob.getBorders();
	    for (int i = 0; i < b.size(); i++) {
		// For the last cell, q wraps to the first, so the step that closes the loop is checked
		// too.
		BlobCell p = b.get(i), q = b.get((i + 1) % b.size());
		assertTrue(Math.abs(p.x - q.x) <= 1 && Math.abs(p.y - q.y) <= 1, "gap at " + p.x + "," + p.y);
		assertTrue(seen.add(p.y * w + p.x), "cell traced twice: " + p.x + "," + p.y);
	    }
	}
	assertEquals(expected, seen);
    }

    static Blob blobAt(Vector<Blob> blobs, int minX) {
	for (Blob b : blobs)
	    if (b.getMinX() == minX)
		return b;
	throw new AssertionError("no blob starting at x " + minX);
    }

    static void assertInsideOutside(Vector<Blob> blobs) {
	// The disk's cells span 9 columns from x 10. in[4][4] is the centre (14, 7), and in[0][0] is
	// the corner (10, 3), outside the circle. (14, 1) lies 6 above the centre.
	Blob disk = blobAt(blobs, 10);
	assertTrue(disk.contains(14, 7));
	assertFalse(disk.contains(14, 1));
	boolean[][] in = disk.containsMatrix();
	assertEquals(9, in.length);
	assertTrue(in[4][4]);
	assertFalse(in[0][0]);
	assertTrue(blobAt(blobs, 0).contains(2, 6));
    }

    @Test
    void detectorFindsTwoClosedOutlinesOneOnTheLeftEdge() {
	float[][] v = twoShapes();
	BlobDetector bd = new BlobDetector(W, H);
	bd.setValues(v);
	bd.calculateBlobs(200);
	assertEquals(2, bd.getBlobs().size());
	assertOutlines(bd.getBlobs(), borderCells(v, 200), W);
	assertInsideOutside(bd.getBlobs());
    }

    @Test
    void gridFindsTwoClosedOutlinesOneOnTheLeftEdge() {
	float[][] v = twoShapes();
	BlobDetectorGrid bd = new BlobDetectorGrid(W, H);
	bd.setValues(v);
	bd.calculateBlobs(200);
	assertEquals(2, bd.getBlobs().size());
	assertOutlines(bd.getBlobs(), borderCells(v, 200), W);
	assertInsideOutside(bd.getBlobs());
    }

    @Test
    void detectorDoesNotWrapBetweenShapesOnTheLeftAndRightEdges() {
	// Shapes at x 0..1 and 5..7: in the flat array a right-edge cell is followed by a left-edge
	// cell of the next row, yet they must stay two blobs.
	float[][] v = new float[8][6];
	for (int x = 0; x < 8; x++)
	    for (int y = 0; y < 6; y++)
		v[x][y] = (x <= 1 || x >= 5) && y >= 1 && y <= 4 ? 0 : 255;
	BlobDetector bd = new BlobDetector(8, 6);
	bd.setValues(flat(v));
	bd.calculateBlobs(200);
	assertEquals(2, bd.getBlobs().size());
	assertOutlines(bd.getBlobs(), borderCells(v, 200), 8);
    }

    @Test
    void detectorCountsInsideUpToTheGivenIso() {
	float[][] v = twoShapes();
	// Only the square lies at x < 5, so only its cells become 150: outside at iso 100, inside at
	// iso 200.
	for (int y = 0; y < H; y++)
	    for (int x = 0; x < 5; x++)
		if (v[x][y] == 0)
		    v[x][y] = 150;
	BlobDetector bd = new BlobDetector(W, H);
	bd.setValues(v);
	bd.calculateBlobs(100);
	assertEquals(1, bd.getBlobs().size());
	assertEquals(10, bd.getBlobs().get(0).getMinX());
	bd.calculateBlobs(200);
	assertEquals(2, bd.getBlobs().size());
    }

    @Test
    void blobIsAPolygonOfItsBorderCells() {
	BlobDetector bd = new BlobDetector(W, H);
	bd.setValues(twoShapes());
	bd.calculateBlobs(200);
	Blob square = blobAt(bd.getBlobs(), 0);
	// The ring of a 5 x 5 square holds 25 - 9 = 16 cells, and 16 unit steps close it.
	assertEquals(16, square.getNumPoints());
	assertEquals(16, square.getPerimeter(), 1e-4);
	Box b = square.getBounds();
	// Bounds are in cell coordinates, so the 5-cell square spans 0..4.
	assertEquals(0, b.x1, 0);
	assertEquals(4, b.y1, 0);
	assertEquals(4, b.x2, 0);
	assertEquals(8, b.y2, 0);
    }

    @Test
    void blobAppletFindsTheShapesOfItsShippedImage() {
	BlobApplet applet = new BlobApplet();
	applet.sketchPath(); // as when the sketch starts: the working directory
	applet.g = new PGraphics();
	applet.g.colorMode(PConstants.RGB, 255);
	applet.setup();
	assertEquals(320, applet.img.width);
	applet.bD.calculateBlobs(200);
	Vector<Blob> blobs = applet.bD.getBlobs();
	assertEquals(4, blobs.size());
	float[][] v = new float[320][240];
	// brightness is row-major with width 320, so i % 320 is x and i / 320 is y.
	for (int i = 0; i < applet.brightness.length; i++)
	    v[i % 320][i / 320] = applet.brightness[i];
	assertOutlines(blobs, borderCells(v, 200), 320);
	Blob onLeftEdge = blobAt(blobs, 0);
	assertEquals(69, onLeftEdge.getMaxX());
	assertEquals(160, onLeftEdge.getMinY());
    }
}
