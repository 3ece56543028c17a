/*
 * Checks polygon helpers on small lists of PVectors: a union done through java.awt.geom.Area and
 * turned back into rings, start-point rotation, simplification, area, axis swap, offset and
 * scaling into a box. Several tests pass a list and then compare that same list, since the helpers
 * change it in place.
 */
package obvivo.polygon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.List;

import obvivo.geom.JavaAreaConversion;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class PolygonFunctionsTest {

	/**
	 * Builds 2D points from x,y pairs; an odd count of values throws on the missing y.
	 */
	static List<PVector> pts(float... xy) {
		List<PVector> l = new ArrayList<>();
		for (int i = 0; i < xy.length; i += 2) l.add(new PVector(xy[i], xy[i + 1]));
		return l;
	}

	@Test
	void unionOfTwoSquaresThroughAWT() {
		Area area = PolygonAWTConversion.constructArea(new Polygon(0, 0, 2, 2).getPoints());
		area.add(PolygonAWTConversion.constructArea(new Polygon(1, 1, 3, 3).getPoints()));
		ArrayList<Polygon> rings = PolygonAWTConversion.getRings(area);
		// The squares 0..2 and 1..3 overlap in one unit square, so the union is one ring of 8
		// corners with area 4 + 4 - 1 = 7 and perimeter 12.
		assertEquals(1, rings.size());
		List<PVector> ring = rings.get(0).getPoints();
		assertEquals(8, ring.size());
		// The absolute value is taken because the sign of the area follows the ring's direction.
		assertEquals(7, Math.abs(PolygonFunctions.getArea2D(ring)), 1e-5);
		assertEquals(12, PolygonFunctions.getPerimeter(ring), 1e-5);
		// (2.5,2.5) lies in the second square only; (2.5,0.5) lies in neither.
		assertTrue(PolygonFunctions.contains(2.5f, 2.5f, ring));
		assertFalse(PolygonFunctions.contains(2.5f, 0.5f, ring));
		// An empty point list gives an empty Area.
		assertTrue(JavaAreaConversion.createArea(new ArrayList<PVector>()).isEmpty());
	}

	@Test
	void insertStartPointOrientRotatesCallersList() {
		List<PVector> onAxis = pts(1, 0, 0, 2, -1, 0, 0, -2);
		// (0,2) is the point on the y axis with the largest y; the list is rotated to start there
		// and keeps its direction.
		PolygonFunctions.insertStartPointOrient(onAxis);
		assertEquals(pts(0, 2, -1, 0, 0, -2, 1, 0), onAxis);

		List<PVector> square = pts(-1, -1, 1, -1, 1, 1, -1, 1);
		// The square has no corner on the y axis, so (0,1) is inserted on its top edge and becomes
		// the start.
		PolygonFunctions.insertStartPointOrient(square);
		assertEquals(pts(0, 1, -1, 1, -1, -1, 1, -1, 1, 1), square);
	}

	@Test
	void simplificationsChangeCallersList() {
		List<PVector> shortEdge = pts(0, 0, 0.1f, 0, 2, 0, 2, 2, 0, 2);
		// The edge from (0,0) to (0.1,0) is under the 0.5 limit, and (0.1,0) is dropped.
		new PolygonSimplification().removeShortEdges(0.5f, shortEdge);
		assertEquals(pts(0, 0, 2, 0, 2, 2, 0, 2), shortEdge);

		List<PVector> straight = pts(0, 0, 1, 0, 2, 0, 2, 2);
		// (1,0) lies on the straight line between its neighbours and is dropped.
		new PolygonSimplification().simplifyByAngle(0.1f, straight);
		assertEquals(pts(0, 0, 2, 0, 2, 2), straight);

		// a closed ring ends on its start point; its corners are still found
		boolean[] corners = new boolean[5];
		PolygonSimplification.simplify(pts(0, 0, 4, 0, 4, 4, 0, 4, 0, 0), 1, corners);
		assertArrayEquals(new boolean[] { true, true, true, true, true }, corners);
	}

	@Test
	void areaOfQuadThatIsNoParallelogram() {
		// trapezoid with parallel sides 1-2 and 3-0, area (4+2)/2*2
		assertEquals(6, new Polygon(0, 0, 2, 0, 2, 4, 0, 2).getArea(), 1e-5);
	}

	@Test
	void swapAxesOnPolygon() {
		Polygon p = new Polygon();
		p.addPoint(1, 2, 3);
		p.XToZ();
		assertEquals(new PVector(3, 2, 1), p.getPoint(0));
	}

	@Test
	void offsetSquareInward() {
		// Moving each side of the 10 by 10 square in by 1 gives 1 to 9 on both axes.
		List<PVector> off = PolygonOffset.getOffset(1, new Polygon(0, 0, 10, 10).getPoints());
		assertEquals(pts(1, 1, 9, 1, 9, 9, 1, 9), off);
	}

	@Test
	void offsetPointOnCollinearEdgesMoves() {
		// With three points on one line, the offset point lies 1 off the line, on the +y side of a
		// run in +x.
		PVector p = PolygonOffset.getOffsetPoint(new PVector(0, 0), new PVector(5, 0), new PVector(10, 0), 1, 2);
		assertEquals(new PVector(5, 1), p);
	}

	/** scaleToBox: a flat polygon fills a flat box in x and y and stays at z 0. */
	@Test
	void scaleToBoxOfFlatPolygon() {
		Polygon p = new Polygon(0, 0, 4, 2);
		// The 4 by 2 polygon doubles on both axes to fill 10..18 by 20..24.
		p.scaleToBox(10, 20, 0, 18, 24, 0);
		assertEquals(pts(10, 20, 18, 20, 18, 24, 10, 24), p.getPoints());
	}
}
