/*
 * Cuts a mesh of two separate closed boxes at height 1 in three ways: getLayer, splitGetFaces with
 * a horizontal plane, and splitMeshTopologyZ on half-edges. Each way must give one closed ring per
 * box. boxes() builds a fresh input for every test, with its node list and topology already built.
 */
package obvivo.mesh.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import obvivo.geom.Plane;
import obvivo.hEdge.HEdge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.polygon.PolygonFunctions;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class MeshCutHEdgeTest {
	// two closed boxes of triangles, 10 x 20 and 4 x 5 in plan, each 4 high
	static Mesh boxes() {
		Mesh mesh = new Mesh();
		Mesh[] boxes = {MeshFactory.fabricateBox(0, 0, 0, 10, 20, 4), MeshFactory.fabricateBox(30, 0, 0, 34, 5, 4)};
		for (Mesh box : boxes) {
			for (Face q : box.faces) {
				// Each quad becomes two triangles along its 0-2 diagonal, so each side face of a
				// box has a diagonal crossing z 1.
				mesh.addFace(new Face(q.getPoint(0), q.getPoint(1), q.getPoint(2)));
				mesh.addFace(new Face(q.getPoint(0), q.getPoint(2), q.getPoint(3)));
			}
		}
		mesh.collectNodesFromFaces();
		mesh.constructTopology();
		return mesh;
	}

	static void assertRings(Mesh rings) {
		assertEquals(2, rings.getNumFaces());
		float[] areas = new float[2];
		for (int i = 0; i < 2; i++) {
			Face f = rings.getFace(i);
			assertEquals(8, f.getNumPoints());
			// Each ring has 8 points at z 1: one on each of the 4 vertical box edges and one on
			// each side's diagonal. Their plan areas are 4 x 5 = 20 and 10 x 20 = 200.
			areas[i] = Math.abs(PolygonFunctions.getArea2D(f.getPoints()));
			for (int j = 0; j < 8; j++) assertEquals(1f, f.getPoint(j).z, 1e-5);
		}
		java.util.Arrays.sort(areas);
		assertEquals(20f, areas[0], 1e-3);
		assertEquals(200f, areas[1], 1e-3);
	}

	@Test
	void getLayerGivesTheRings() {
		assertRings(MeshCut.getLayer(boxes(), 1));
	}

	@Test
	void splitGetFacesGivesTheRings() {
		Mesh borders = new Mesh();
		MeshCut.splitGetFaces(boxes(), new Plane(0, 0, 1, 0, 0, 1), 0.001f, borders);
		assertRings(borders);
	}

	@Test
	void splitMeshTopologyZGivesClosedRings() {
		ArrayList<HEdge> hEdges = MeshCut.splitMeshTopologyZ(boxes(), 1, 0.001f);
		// The two rings of 8 give 16 half-edges. Following next from any of them must return to it
		// after 8 steps, and next must never be the twin. The n < 100 bound stops a broken chain
		// from looping forever.
		assertEquals(16, hEdges.size());
		for (HEdge h : hEdges) {
			assertNotSame(h.getSym(), h.getNext());
			int n = 1;
			for (HEdge w = h.getNext(); w != h && n < 100; w = w.getNext()) n++;
			assertEquals(8, n);
		}
	}
}
