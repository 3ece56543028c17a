/*
 * Checks straight-skeleton construction on a polygon with a reflex vertex, both in one call
 * (shrinkAll) and step by step (initShrink, shrinkStep until no faces remain, then buildGraph),
 * and runs the calls of SkeletonTestApplet without a window. Each path must yield one skeleton
 * face per polygon side whose areas add up to the polygon's area.
 */
package obvivo.polygon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.hEdge.HEFace;
import obvivo.hEdge.HEdge;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class SkeletonMakerTest {
	static ArrayList<PVector> poly(float... xy) {
		ArrayList<PVector> pts = new ArrayList<PVector>();
		for (int i = 0; i < xy.length; i += 2) pts.add(new PVector(xy[i], xy[i + 1]));
		return pts;
	}

	/**
	 * Each face must have positive area, so all share one orientation; the summed area must match
	 * the polygon within 0.5.
	 */
	static void assertFacesTile(ArrayList<PVector> poly, ArrayList<HEFace> faces) {
		assertEquals(poly.size(), faces.size());
		float sum = 0;
		for (HEFace f : faces) {
			assertTrue(f.getArea2D() > 0);
			sum += f.getArea2D();
		}
		assertEquals(PolygonFunctions.getArea2D(poly), sum, 0.5f);
	}

	@Test
	void shrinkAllGivesOneFacePerSide() {
		// counter-clockwise, with a reflex vertex at (150,100)
		ArrayList<PVector> p = poly(0, 0, 300, 0, 300, 250, 150, 100, 0, 250);
		SkeletonMaker maker = new SkeletonMaker();
		maker.shrinkAll(p);
		assertFacesTile(p, maker.skeletonFaces);

		SkeletonMaker stepped = new SkeletonMaker();
		stepped.initShrink(p);
		while (stepped.faces.size() > 0) stepped.shrinkStep();
		stepped.buildGraph();
		assertFacesTile(p, stepped.skeletonFaces);
		int walls = 0;
		// Each polygon side yields one half-edge tagged WALL.
		for (HEdge e : stepped.alledges) if (e.getData() == SkeletonMaker.WALL) walls++;
		assertEquals(p.size(), walls);
	}

	// The calls SkeletonTestApplet makes in setup, draw and keyPressed, on an applet without window.
	@Test
	void skeletonTestAppletCalls() {
		SkeletonTestApplet applet = new SkeletonTestApplet();
		applet.setup();
		// Moves the fifth polygon point to (300,300), as a mouse position would.
		applet.poly.get(4).set(300, 300); // the mouse
		applet.maker = new SkeletonMaker();
		applet.maker.shrinkAll(applet.poly);
		assertFacesTile(applet.poly, applet.maker.skeletonFaces);
		// No half-edge may be followed directly by its own twin.
		for (HEdge e : applet.maker.alledges) assertNotSame(e.getSym(), e.getNext());

		ArrayList<HEFace> before = applet.maker2.faces;
		assertEquals(0, applet.maker2.skeleton.size());
		applet.key = 's';
		// Pressing 's' must fill maker2's skeleton with at least one entry per side of poly2 and
		// replace its face list.
		applet.keyPressed();
		assertTrue(applet.maker2.skeleton.size() >= applet.poly2.size());
		assertNotSame(before, applet.maker2.faces);
	}
}
