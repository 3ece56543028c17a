/*
 * Checks the FaceRules operations that cut, extrude, offset and roof single faces. Most tests put
 * the resulting pieces back together with untouched box faces and require a closed result.
 * borderEdges welds the pieces, builds topology and counts border edges, so 0 means every piece
 * meets its neighbours along whole matching edges. The other tests check areas, normals and which
 * corner ends up where.
 */
package obvivo.mesh.subdivision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshFactory;
import obvivo.mesh.functions.MeshVertexWeld;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import processing.core.PVector;

class FaceRulesTest {

	/** Welds loose pieces into one mesh and counts its border edges. */
	static int borderEdges(List<Face> faces) {
		Mesh mesh = new Mesh();
		mesh.faces.addAll(faces);
		// Pieces meet only by position, so nodes within 0.001 are merged before the topology is
		// built.
		MeshVertexWeld.weldVertices(mesh, 0.001f);
		mesh.constructTopology();
		return mesh.analyseBorderEdges();
	}

	@Test
	void extrudedTopWithRoofMakesClosedHouse() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		// Faces 0 to 4 of the box, leaving out the top face 5, which gets extruded.
		List<Face> faces = new ArrayList<Face>(box.faces.subList(0, 5));
		// The first four returned faces are the walls and walls[4] is the new top. The top is
		// capped with a roof instead of being kept.
		Face[] walls = FaceRules.extrude(box.getFace(5), 1);
		faces.addAll(Arrays.asList(walls).subList(0, 4));
		Face[] roof = FaceRules.roof(walls[4], 0.5f);
		faces.addAll(Arrays.asList(roof));
		assertEquals(0, borderEdges(faces));
		float top = 0;
		for (Face f : roof) for (Node n : f.points) top = Math.max(top, n.z);
		// The top at z 1 is raised by 1 to z 2, and the roof adds 0.5, so the highest roof point
		// is at 2.5.
		assertEquals(2.5f, top, 1e-5);
	}

	@Test
	void splitPiecesKeepWindingSoSplitBoxStaysClosed() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		List<Face> faces = new ArrayList<Face>();
		faces.add(box.getFace(0));
		faces.add(box.getFace(5));
		// side faces cut half way up, edge 3 of each runs down one vertical box edge
		faces.addAll(Arrays.asList(FaceRules.splitRel(box.getFace(1), 3, 0.5f)));
		faces.addAll(Arrays.asList(FaceRules.splitAbs(box.getFace(2), 3, 1f)));
		// Given the total of 10 faces, each of these list-based splits gives 2 pieces. The
		// absolute positions 0, 1, 2 on a face 2 wide match the relative 0, 0.5, 1.
		faces.addAll(FaceRules.splitRel(box.getFace(3), new float[] {0, 1}, new float[] {0, 0.5f, 1}));
		faces.addAll(FaceRules.splitAbs(box.getFace(4), new float[] {0, 2}, new float[] {0, 1, 2}));
		assertEquals(10, faces.size());
		// No border edges means the half-way cuts of neighbouring sides meet point to point and
		// the pieces fit with the untouched top and bottom.
		assertEquals(0, borderEdges(faces));
	}

	@Test
	void extrudeMultiTopClosesTheTower() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		List<Face> faces = new ArrayList<Face>(box.faces.subList(0, 5));
		// Whatever extrudeMulti adds must close onto the five remaining box faces with no border
		// edge.
		faces.addAll(FaceRules.extrudeMulti(box.getFace(5), 3, 0.5f, true));
		assertEquals(14, faces.size());
		assertEquals(0, borderEdges(faces));
	}

	@Test
	void offsetPlanarStaysInTheFacePlaneAndPassesStraightCorners() {
		// a vertical pentagon in the plane y = -1 with a straight corner at (1, -1, 0)
		Face f = new Face(new PVector[] {new PVector(0, -1, 0), new PVector(1, -1, 0), new PVector(2, -1, 0),
				new PVector(2, -1, 2), new PVector(0, -1, 2)});
		// One distance for all edges and one per edge, both 0.5, must give the same offset.
		Face[] offsets = {FaceRules.offsetPlanar(f, 0.5f), FaceRules.offsetPlanar(f, new float[] {0.5f, 0.5f, 0.5f, 0.5f, 0.5f})};
		for (Face o : offsets) {
			for (Node n : o.points) assertEquals(-1, n.y, 1e-5);
			// At the straight corner the offset point keeps x 1 and moves only inward, about 0.5
			// up the face.
			assertEquals(1, o.getPoint(1).x, 1e-5);
			assertTrue(o.getPoint(1).z > 0.4f && o.getPoint(1).z < 0.6f, "" + o.getPoint(1));
		}
		// The input face is left unchanged.
		assertEquals(0, f.getPoint(0).z, 1e-5);
	}

	@Test
	void splitOffsetOutwardKeepsOrientation() {
		Face f = new Face(0, 0, 4, 4);
		// A negative distance offsets outward: 4 strips plus the last part, the outer face, 6 x 6
		// = 36 after adding 1 on each side of the 4 x 4. Every part keeps the +z normal.
		Face[] parts = FaceRules.splitOffset(f, -1);
		assertEquals(5, parts.length);
		for (Face p : parts) assertEquals(1, p.getNormal().z, 1e-5);
		assertEquals(36, parts[4].getArea(), 1e-4);
	}

	@Test
	void splitRhythmAlternatesAlongEdgeZeroOne() {
		// edge 0-1 is 10 long, edge 1-2 only 2
		ArrayList<Face> strips = FaceRules.splitRhythm(new Face(0, 0, 10, 2), 3, 1);
		// The rhythm 3, 1 repeats along the 10-long edge: 3 + 1 + 3 + 1 = 8 leaves a last strip of
		// 2. Each strip is 2 high, so its width is its area / 2.
		float[] widths = {3, 1, 3, 1, 2};
		assertEquals(widths.length, strips.size());
		for (int i = 0; i < widths.length; i++) assertEquals(widths[i], strips.get(i).getArea() / 2, 1e-4);
	}

	@Test
	void splitEdgePiecesAllStartTheirEdgeTwoOnTheSplitEdge() {
		// Edge 0 of the 3 x 1 face is cut into three 1 x 1 pieces.
		ArrayList<Face> pieces = FaceRules.splitEdge(new Face(0, 0, 3, 1), 0, 3);
		assertEquals(3, pieces.size());
		for (Face p : pieces) {
			// rotated like the others, the last piece too runs its edge 2 along y 0
			assertEquals(0, p.getPoint(2).y, 1e-6);
			assertEquals(0, p.getPoint(3).y, 1e-6);
			assertEquals(1, p.getArea(), 1e-5);
		}
	}

	/** Cut from edge 0 at 0.5 to edge 2 at 0.25, a 4 x 2 rectangle gives quads of area 3 and 5. */
	@Test
	void splitRelFreeKeepsTheCornerAtEachCutEdge() {
		// Edge 0 runs from (0,0) to (4,0), cut at (2,0); edge 2 runs back from (4,2) to (0,2), so
		// 0.25 along is (3,2). The right piece, with sides of 2 and 1 and height 2, has area 3;
		// the left piece, with 2 and 3, has area 5.
		Face[] parts = FaceRules.splitRelFree(new Face(0, 0, 4, 2), 0, 0.5f, 2, 0.25f);
		assertEquals(4, parts[0].getNumPoints());
		assertEquals(4, parts[1].getNumPoints());
		assertEquals(3, parts[0].getArea(), 1e-5);
		assertEquals(5, parts[1].getArea(), 1e-5);
	}

	/** Split along any edge, the strips cover the face and keep its normal. */
	@Test
	void splitEdgeWorksAlongEveryEdge() {
		for (int edge = 0; edge < 4; edge++) {
			// The same 4 x 2 face is cut into 4 strips along each of its edges in turn. Each time
			// the strips must sum to 8 and face +z.
			ArrayList<Face> strips = FaceRules.splitEdge(new Face(0, 0, 4, 2), edge, 4);
			assertEquals(4, strips.size());
			float area = 0;
			for (Face s : strips) {
				area += s.getArea();
				assertEquals(1, s.getNormal().z, 1e-5);
			}
			assertEquals(8, area, 1e-4);
		}
	}
}
