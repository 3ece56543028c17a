package obvivo.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class LineTest {

	@Test
	void closestSegmentBetweenSkewSegments() {
		// one along x at z 0, one along y at z 2: the closest points are above each other
		Line s = LineLineIntersections.dist3D_Segment_to_Segment(new Line(-1, 0, 0, 1, 0, 0), new Line(0.5f, -1, 2, 0.5f, 1, 2));
		assertEquals(0.5f, s.x1, 1e-5);
		assertEquals(0, s.z1, 1e-5);
		assertEquals(0.5f, s.x2, 1e-5);
		assertEquals(2, s.z2, 1e-5);
		assertEquals(2, s.getLength(), 1e-5);
		// past the end of the second segment the end point is clamped
		s = LineLineIntersections.dist3D_Segment_to_Segment(new Line(0, 0, 0, 1, 0, 0), new Line(3, -1, 0, 3, 1, 0));
		assertEquals(2, s.getLength(), 1e-5);
		// a zero-length segment, on either side, is a point
		s = LineLineIntersections.dist3D_Segment_to_Segment(new Line(0, 0, 0, 4, 0, 0), new Line(2, 3, 0, 2, 3, 0));
		assertEquals(2, s.x1, 1e-5);
		assertEquals(3, s.getLength(), 1e-5);
		// The origin end is closest: sqrt(3² + 4²) = 5.
		s = LineLineIntersections.dist3D_Segment_to_Segment(new Line(-3, 4, 0, -3, 4, 0), new Line(0, 0, 0, 4, 0, 0));
		assertEquals(-3, s.x1, 1e-5);
		assertEquals(5, s.getLength(), 1e-5);
	}

	@Test
	void segmentIntersectionsAndDistances() {
		Line a = new Line(new PVector(0, 0), new PVector(2, 2));
		// The two diagonals of the 2 x 2 square cross at (1, 1).
		PVector p = a.segmentSegmentIntersection(new Line(0, 2, 0, 2, 0, 0));
		assertEquals(1, p.x, 1e-6);
		assertEquals(1, p.y, 1e-6);
		// The line x = 3 lies past a's end at x 2, so there is no intersection.
		assertNull(a.segmentSegmentIntersection(new Line(3, 0, 0, 3, 5, 0)));
		assertEquals(2, new Line(0, 0, 0, 4, 0, 0).distToSeg(2, 0, 2), 1e-6);
		// (7,4,0) lies past the end (4,0,0): sqrt(3² + 4²) = 5.
		assertEquals(5, new Line(0, 0, 0, 4, 0, 0).distToSeg(7, 4, 0), 1e-6);
	}

	@Test
	void transformMovesTheStoredPoints() {
		Line l = new Line(1, 0, 0, 2, 0, 0);
		l.translate(0, 0, 5);
		// A quarter turn about z takes (1,0) to (0,1) and (2,0) to (0,2), and z stays at 5.
		l.rotateZ((float) Math.PI / 2);
		assertEquals(1, l.y1, 1e-5);
		assertEquals(2, l.y2, 1e-5);
		assertEquals(0, l.x2, 1e-5);
		assertEquals(5, l.z1, 1e-5);
	}
}
