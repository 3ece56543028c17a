/*
 * Checks the 2D bounds of three points and their lookup in a BagGrid2D built over the same points.
 */
package obvivo.primitives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import obvivo.geom.BagGrid2D;
import obvivo.polygon.PolygonFunctions;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class RectTest {

	@Test
	void boundsOfPointsAndGridLookup() {
		ArrayList<PVector> pts = new ArrayList<PVector>();
		pts.add(new PVector(-2, 1));
		pts.add(new PVector(8, 3));
		pts.add(new PVector(4, 11));
		Rect r = PolygonFunctions.getBounds2D(pts);
		assertEquals(-2, r.getX1());
		assertEquals(1, r.getY1());
		// x runs from -2 to 8 and y from 1 to 11, so both dimensions are 10.
		assertEquals(10, r.getDimX());
		assertEquals(10, r.getDimY());

		BagGrid2D grid = new BagGrid2D(5, 5, pts);
		assertEquals(-2, grid.x1);
		// The grid takes its extent from the points: lowest x -2, highest y 11.
		assertEquals(11, grid.y2);
		assertTrue(grid.getObjects(8, 3).contains(pts.get(1)));
		// Only the point at (-2,1) shares its cell.
		assertEquals(1, grid.getObjects(-2, 1).size());
		assertEquals(3, grid.getAllObjects().size());
	}
}
