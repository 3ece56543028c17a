/*
 * Triangulates one concave seven-vertex polygon with both TriangulatorClipEar and TriangulatorJ3D
 * and checks each result the same way: five triangles whose areas add up to the polygon's area.
 */
package obvivo.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obvivo.mesh.Face;
import obvivo.polygon.PolygonFunctions;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class TriangulatorTest {

	// the concave polygon TriangulatorJ3D draws
	static final float[][] POLY = { { 0, 0 }, { 20, -10 }, { 100, 0 }, { 100, 100 }, { 30, 50 }, { 0, 100 }, { 20, 50 } };

	static List<PVector> points() {
		List<PVector> pts = new ArrayList<PVector>();
		for (float[] p : POLY) {
			pts.add(new PVector(p[0], p[1]));
		}
		return pts;
	}

	@Test
	void clipEarTriangulatesConcavePolygon() {
		List<PVector> pts = points();
		float area = Math.abs(PolygonFunctions.getArea2D(pts));
		TriangulatorClipEar t = new TriangulatorClipEar(pts);
		t.triangulate();
		// A simple polygon of n vertices splits into n - 2 triangles, here 7 - 2 = 5.
		assertEquals(POLY.length - 2, t.getTriangles().size());
		float sum = 0;
		for (PVector[] tri : t.getTriangles()) {
			// Each area is taken absolute so that the sum does not depend on the order in which a
			// triangle lists its corners.
			sum += Math.abs(PolygonFunctions.getArea2D(Arrays.asList(tri)));
		}
		assertEquals(area, sum, 1e-2);
	}

	@Test
	void java3dTriangulatesConcavePolygon() {
		Face face = new Face();
		for (float[] p : POLY) {
			face.addPoint(p[0], p[1]);
		}
		ArrayList<Face> tris = TriangulatorJ3D.triangulate(face);
		assertEquals(POLY.length - 2, tris.size());
		float sum = 0;
		for (Face f : tris) {
			sum += Math.abs(PolygonFunctions.getArea2D(f.getPoints()));
		}
		assertEquals(Math.abs(PolygonFunctions.getArea2D(points())), sum, 1e-2);
	}
}
