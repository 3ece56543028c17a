/*
 * Drives SubdivisionModel without a window: a PApplet with a bare PGraphics is enough for it to
 * build PShapes and colours. The tests load a mesh from OBJ or start from one, apply subdivision
 * rules with addMesh and step back with undo. They also read the per-face histograms the model
 * keeps for its current mesh, along with the clipping and bar graph classes built on them.
 */
package obvivo.mesh.subdivision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.functions.MeshFactory;
import obvivo.mesh.functions.MeshHistograms;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PShape;

class SubdivisionModelTest {

	static SubdivisionModel model() {
		PApplet app = new PApplet(); // no window: shapes are built on an off-screen renderer
		app.g = new PGraphics();
		app.g.setParent(app);
		// RGB with a 0 to 255 range, so app.color(0) is black.
		app.g.colorMode(PApplet.RGB, 255);
		return new SubdivisionModel(app);
	}

	@Test
	void importSubdivideUndoAndShadeByHistogram(@TempDir File dir) {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		// Face 0 carries comment 1: startMesh fixes it and its nodes, and fixFacesByComment(1,
		// false) clears both again.
		box.getFace(0).comment = 1;
		String file = new File(dir, "box.obj").getPath();
		box.saveOBJ(file);
		SubdivisionModel model = model();
		model.importMesh3D(file);
		Mesh start = model.getCurrentMesh();
		assertEquals(0, start.analyseBorderEdges());
		assertEquals(-1, start.getFace(5).getNormal().z, 1e-6); // import turns the faces round

		model.startMesh(box);
		assertTrue(box.getFace(0).fix && box.getFace(0).getPoint(0).fix);
		model.fixFacesByComment((short) 1, false);
		assertFalse(box.getFace(0).fix || box.getFace(0).getPoint(0).fix);
		// Each of the 6 quads becomes 4, and the Area histogram holds one value per face, 24.
		model.addMesh(new RuleCatmull().replace(model.getCurrentMesh()));
		assertEquals(24, model.getHistogram("Area").values.length);
		// The second child holds the faces: 4 vertices for each of the 24 quads.
		PShape shape = model.getShape(model.getCurrentMesh(), 4, 0, 1);
		assertEquals(2, shape.getChildCount());
		assertEquals(24 * 4, shape.getChild(1).getVertexCount());
		// undo brings back the very mesh passed to startMesh, and the histograms follow it back to
		// 6 values.
		model.undo();
		assertSame(box, model.getCurrentMesh());
		assertEquals(6, model.getHistogram("Position Z").values.length);

		MeshHistograms histograms = new MeshHistograms(box);
		// The area value at node 0 is 4, the area of each 2 x 2 face around that corner.
		assertEquals(4, histograms.getValue(histograms.area, box.getPoint(0)), 1e-5);
		HistogramClip z = model.getHistogram("Position Z");
		// Face centres run from -1 to 1, so clipping at 0.25 and 0.75 of that range keeps -0.5 to
		// 0.5.
		z.setClipping(0.25f, 0.75f);
		assertEquals(1, z.mapClippedSpan(1, 0, 1), 1e-6); // centre z 1 clips to 0.5, the span's top
		assertEquals(0.75f, z.mapClipped(1, 0, 1), 1e-6); // ... which lies at 3/4 of the whole range
		HistogramGraph graph = new HistogramGraph();
		graph.updateBars(z);
		assertEquals(4, graph.getBarsMax()); // the four side faces at z 0
		// 20 bars at 4 vertices each give 80.
		assertEquals(80, graph.getNormalizedGraph(model.app).getVertexCount());
		// Values 0, 1 and 4 span 4, so each of the 20 bars is 0.2 wide; 0 falls in bar 0 and 4 in
		// the last bar, 19.
		HistogramClip spread = new HistogramClip(new float[] {0, 1, 4});
		spread.calculateMinMax();
		graph.updateBars(spread);
		assertEquals(1, graph.bars[5]); // 20 bars of width 0.2: value 1 starts bar 5
		assertEquals(1, graph.bars[19]);
	}

	@Test
	void histogramShadingWorksRightAfterStart() throws Exception {
		SubdivisionModel model = model();
		Mesh box = MeshFactory.fabricateBox(2, 2, 4);
		model.startMesh(box);
		// Shading right after startMesh already uses the Position Z histogram, with range d 4 for
		// a box 4 high. 6 faces at 4 vertices give 24.
		PShape shape = model.getShape(box, 8, 0, 1);
		assertEquals("Position Z", model.histoDisplay.label);
		assertEquals(4, model.histoDisplay.d, 1e-6);
		assertEquals(6 * 4, shape.getChild(1).getVertexCount());
		// fillColor is not public in PShape, so reflection reads it to check that mode 1 fills the
		// faces black.
		Field fill = PShape.class.getDeclaredField("fillColor");
		fill.setAccessible(true);
		assertEquals(model.app.color(0), fill.getInt(model.getShape(box, 1, 0, 1).getChild(1))); // mode 1: black faces
	}

	@Test
	void undoBringsBackAMeshWithItsOwnTopology() {
		SubdivisionModel model = model();
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		model.startMesh(box);
		model.addMesh(new RulePyramide().replace(box, 0.5f));
		model.undo();
		// After undo each box face again has its 4 neighbours from the box's own topology.
		for (Face f : box.faces) assertEquals(4, f.getNbFaces().size());
		// Every curvature value of the restored box is sqrt(2).
		for (float c : model.getHistogram("Curvature").values) assertEquals(Math.sqrt(2), c, 1e-5);
	}
}
