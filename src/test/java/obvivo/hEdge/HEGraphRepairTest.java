/*
 * Runs HEGraphRepair on a "#" of four crossing segments, splitting them where they cross, pruning
 * dead ends and building faces, then reads bounds, topological distances, a PDF and a mesh off the
 * result. Further tests cover a crossing that lands on an edge's end and the clearing of negative
 * faces.
 */
package obvivo.hEdge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.mesh.Mesh;
import obvivo.primitives.Rect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PApplet;
import processing.core.PGraphics;

class HEGraphRepairTest {
	static HEdge edge(float x1, float y1, float x2, float y2) {
		return new HEdge(new HENode(x1, y1), new HENode(x2, y2));
	}

	// "#": two horizontal and two vertical segments that cross four times
	static ArrayList<HEdge> hash() {
		ArrayList<HEdge> edges = new ArrayList<HEdge>();
		edges.add(edge(0, 10, 30, 10));
		edges.add(edge(0, 20, 30, 20));
		edges.add(edge(10, 0, 10, 30));
		edges.add(edge(20, 30, 20, 0));
		return HEGraphRepair.fixGraph(edges, 0.01f);
	}

	@Test
	void repairsCrossingSegmentsIntoFaces(@TempDir Path dir) throws Exception {
		ArrayList<HEdge> edges = hash();
		// Each segment is crossed twice, so 4 × 3 = 12 edges; the eight outer stubs are dead ends,
		// leaving the four sides of the square from 10 to 20.
		assertEquals(12, edges.size());
		edges = HEGraphRepair.removeDeadEnds(edges);
		assertEquals(4, edges.size());

		ArrayList<HEFace> faces = HEGraphRepair.buildFaces(edges);
		assertEquals(2, faces.size());
		float a0 = faces.get(0).getArea2D(), a1 = faces.get(1).getArea2D();
		// One face encloses 10 × 10 = 100 and the face on the other side of the same edges -100.
		assertEquals(100f, Math.max(a0, a1), 1e-4);
		assertEquals(-100f, Math.min(a0, a1), 1e-4);

		Rect r = HEGraphRepair.getBounds(edges);
		assertEquals(10f, r.x1);
		assertEquals(10f, r.getDimX());
		assertEquals(10f, r.getDimY());

		ArrayList<HENode> nodes = HEGraphRepair.collectAllNodes(edges);
		ArrayList<HENode> start = new ArrayList<HENode>();
		start.add(nodes.get(0));
		int[] d = HEGraphRepair.calculateTopoDistance(nodes, start);
		// From one corner: itself 0, its two neighbours 1, the opposite corner 2.
		java.util.Arrays.sort(d);
		assertArrayEquals(new int[] {0, 1, 1, 2}, d);

		File pdf = dir.resolve("graph.pdf").toFile();
		PApplet p = new PApplet();
		p.g = new PGraphics(); // createGraphics only asks the main renderer whether it is OpenGL
		HEGraphRepair.saveAsPDF(edges, faces, p, pdf.getAbsolutePath());
		String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%PDF"));
		// The page is the 10 by 10 of the bounds.
		assertTrue(text.contains("/MediaBox[0 0 10 10]"));

		Mesh mesh = HEGraphRepair.getMesh(edges);
		assertEquals(1, mesh.getNumFaces());
		assertEquals(4, mesh.getNumPoints());
	}

	// The crossing is computed exactly onto the edge's dest, so the edge must stay.
	@Test
	void splitWithSegmentKeepsAnEdgeEndingOnTheCut() {
		HEdge e = edge(0, 1000, 0, 1001);
		// n1 sits one float step below 1001, so the segment meets x = 0 within a step of the
		// edge's end (0, 1001).
		HENode n1 = new HENode(-3, Math.nextDown(1001f)), n2 = new HENode(1, 1001);
		ArrayList<HEdge> in = new ArrayList<HEdge>();
		in.add(e);
		ArrayList<HEdge> out = HEGraphRepair.splitWithSegment(n1, n2, in);
		assertEquals(3, out.size());
		// The edge is kept first, and its end node gains the two pieces of the cut segment, three
		// edges in all.
		assertSame(e, out.get(0));
		assertEquals(3, e.getDest().getNHEdges());
	}

	@Test
	void removeNegativeFacesFromEdgesCountsTheFacesItClears() {
		ArrayList<HEdge> edges = HEGraphRepair.removeDeadEnds(hash());
		ArrayList<HEFace> faces = HEGraphRepair.buildFaces(edges);
		for (HEFace f : faces) f.hEdge = null;
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The printed count is read from captured standard output, which finally restores even if
		// the call throws.
		System.setOut(new PrintStream(buf));
		try {
			HEGraphRepair.removeNegativeFacesFromEdges(edges);
		} finally {
			System.setOut(old);
		}
		assertTrue(buf.toString().contains("negative faces: 2"));
		for (HEdge h : edges) assertEquals(null, h.getSym().getFace());
	}
}
