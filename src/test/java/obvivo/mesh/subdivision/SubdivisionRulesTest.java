/*
 * Checks that subdivision and extrusion rules turn a closed box into meshes with the expected
 * number of faces and no border edges, and that node moves and mesh functions give the expected
 * values. Each case builds a fresh box with box() and applies one rule. The result goes to
 * closed(), which rebuilds the topology before counting border edges, so every rule is judged on
 * edges recomputed from its own faces. Further tests cover Doo-Sabin on an open box, inset,
 * grouped offset, Doo-Sabin offset and adaptive splitting.
 */
package obvivo.mesh.subdivision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.math.Histogram;
import obvivo.math.SinusFunction;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.functions.MeshFactory;
import obvivo.primitives.Box;

import java.util.function.Function;

import org.junit.jupiter.api.Test;

class SubdivisionRulesTest {

	/**
	 * The box spans -1 to 1 on each axis, as the expectations below show: a pyramid apex 0.5 out
	 * from a face reaches 1.5. Topology is built before any rule sees the mesh.
	 */
	static Mesh box() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		box.constructTopology();
		return box;
	}

	/**
	 * Checks the face count first, then rebuilds the topology of the result so that border edges
	 * are counted from its own faces; zero border edges means the mesh is closed.
	 */
	static Mesh closed(Mesh m, int nFaces) {
		assertEquals(nFaces, m.getNumFaces());
		m.constructTopology();
		assertEquals(0, m.analyseBorderEdges());
		return m;
	}

	/**
	 * Largest absolute coordinate over all nodes, i.e. half the side of the smallest
	 * origin-centred cube that holds the mesh; 0 for a mesh without points.
	 */
	static float maxAbs(Mesh m) {
		float max = 0;
		for (Node n : m.points) max = Math.max(max, Math.max(Math.abs(n.x), Math.max(Math.abs(n.y), Math.abs(n.z))));
		return max;
	}

	@Test
	void rulesAndFunctionsKeepABoxClosed() {
		// One flag per box face, all set, so every face is processed.
		boolean[] all = {true, true, true, true, true, true};
		RuleTapered pyramids = new RuleTapered(new MeshFunctionConstant(0.3f), new MeshFunctionConstant(0.5f), new MeshFunctionBoolean(all));
		pyramids.pyramide = true;
		RuleTapered tapered = new RuleTapered(new MeshFunctionFloat(new float[] {.3f, .3f, .3f, .3f, .3f, .3f}), new MeshFunctionConstant(0.5f), new MeshFunction());
		tapered.closed = true;
		// Each row pairs a rule with the face count it must give: 24 is four faces per box face,
		// 26 for Doo-Sabin is 6 face faces, 12 edge faces and 8 corner faces, and 30 is five faces
		// per box face.
		Object[][] rules = {
			{(Function<Mesh, Mesh>) m -> new RuleSplit().replace(m), 24},
			{(Function<Mesh, Mesh>) m -> new RuleCatmull().replace(m), 24},
			{(Function<Mesh, Mesh>) m -> new RuleSplitAdapt().replace(m, all), 24},
			{(Function<Mesh, Mesh>) m -> new RuleDooSabin().replace(m), 26},
			{(Function<Mesh, Mesh>) m -> pyramids.replace(m), 24},
			{(Function<Mesh, Mesh>) m -> tapered.replace(m), 30},
			{(Function<Mesh, Mesh>) m -> new RuleTaperedFunction().replace(m, 0.3f, 0.2f, true), 30},
			{(Function<Mesh, Mesh>) m -> new RulePyramide().replace(m, 0.5f), 24},
		};
		// Each rule gets its own new box, so no rule sees a mesh already changed by another.
		for (Object[] r : rules) {
			@SuppressWarnings("unchecked")
			Mesh m = ((Function<Mesh, Mesh>) r[0]).apply(box());
			closed(m, (Integer) r[1]);
		}
		// Catmull-Clark pulls the corners in to (5/9, 5/9, 5/9)
		assertTrue(new RuleCatmull().replace(box()).points.stream().allMatch(n -> Math.abs(n.x) + Math.abs(n.y) + Math.abs(n.z) < 1.7f));
		// Each pyramid apex sits 0.5 out from a face at distance 1, so the largest coordinate is
		// 1.5.
		assertEquals(1.5f, maxAbs(new RulePyramide().replace(box(), 0.5f)), 1e-5);

		// an open quad offset upwards with closed sides becomes a box
		Mesh quad = MeshFactory.fabricateQuad(0, 0, 1, 1, 0);
		quad.constructTopology();
		// Offsets the quad by (0, 0, 1) with side faces; bottom, top and four sides make the 6
		// faces checked next.
		new RuleOffset().offsetVector(quad, 0, 0, 1, true);
		closed(quad, 6);

		// node moves: along the normals by a constant, or by a histogram-driven function
		Mesh moved = box();
		RuleTranslate translate = new RuleTranslate();
		translate.function = new MeshFunctionConstant(1);
		translate.translate(moved);
		// A corner at (1,1,1) moved 1 along its normal (1,1,1)/√3 ends at 1 + 1/√3 ≈ 1.577 on each
		// axis.
		assertEquals(1 + 1 / (float) Math.sqrt(3), maxAbs(moved), 1e-5);
		MeshFunctionRange range = new MeshFunctionRange();
		range.histogram = new Histogram(new float[] {0, 1, 2, 3, 4, 5});
		range.histogram.calculateMinMax();
		range.targetMax = 10;
		assertEquals(4, range.getFaceValue(moved.getFace(2)), 1e-5);
		MeshFunctionSine sine = new MeshFunctionSine();
		sine.histogram = range.histogram;
		sine.function = new SinusFunction();
		assertTrue(Float.isFinite(sine.getNodeValue(moved.getPoint(0))));
		MeshFunctionMap map = new MeshFunctionMap();
		map.bounds = new Box(-2, -2, -2, 2, 2, 2);
		map.setMask(new float[] {0, 255, 0, 0}, 2, 2);
		map.target2 = 1;
		assertEquals(0.5f, map.getEdgeValue(moved.getFace(2).getEdges().get(3)), 1e-5);
		Mesh wavy = box();
		new RuleMoveVertex().waveVerticesVertical(wavy, 1, 4);
		// The wave must push some node past the original extent of 1.
		assertTrue(maxAbs(wavy) > 1);
	}

	/** The edge faces along an open border are whichever way round the border edges run. */
	@Test
	void dooSabinBorderEdgesEitherWayRound() {
		Mesh m = box();
		// Dropping face 5 opens the box along the four edges of that face.
		m.faces.remove(5);
		m.constructTopology();
		// Each border edge is turned round: its nodes are swapped and its only face moves from f1
		// to f2, so Doo-Sabin has to handle a border face on either side.
		for (Edge e : m.edges) {
			if (e.f2 != null) continue;
			Node n = e.n1;
			e.n1 = e.n2;
			e.n2 = n;
			e.f2 = e.f1;
			e.f1 = null;
		}
		assertEquals(12, new RuleDooSabin().replace(m).analyseBorderEdges());
	}

	@Test
	void insetBoxStaysClosed() {
		Mesh inset = new RuleInset(0.2f, 0.3f).replace(box());
		// Nine faces come from each of the six box faces.
		closed(inset, 6 * 9);
		// The inset faces end 0.3 out from faces at distance 1, giving 1.3.
		assertEquals(1.3f, maxAbs(inset), 1e-5);
	}

	@Test
	void offsetGroupsClosesEachGroup() {
		Mesh m = box();
		// Puts the top face in group 1; the other five stay in group 0.
		m.getFace(5).comment = 1;
		new RuleOffset().offsetGroups(m, 0.2f, true);
		// group 0: 5 faces, their offsets and 4 sides along the top; group 1: the top, its offset and 4 sides
		closed(m, 14 + 6);
	}

	@Test
	void dooSabinOffsetKeepsFacesOnTheirPlanes() {
		Mesh m = new RuleDooSabinOffset().replace(box(), 0.25f);
		closed(m, 26);
		for (Face f : m.faces) {
			if (f.comment != RuleDooSabin.FACEFACE) continue;
			// Shrinking a side of length 2 by 0.25 at each edge leaves 1.5 by 1.5.
			assertEquals(1.5f * 1.5f, f.getArea(), 1e-4);
			// A dot product of 1 with the unit normal keeps every corner on the plane of its
			// original box face.
			for (Node n : f.points) assertEquals(1, f.getNormal().dot(n), 1e-5);
		}
	}

	@Test
	void splitAdaptKeepsPropertiesOfUnsplitAndFannedFaces() {
		Mesh m = box();
		for (Face f : m.faces) {
			// Distinct comment and colour per face let each child be traced back to its parent.
			f.comment = (short) (f.id + 10);
			f.col = f.id;
		}
		// Only face 5, the top, is marked for splitting.
		Mesh split = new RuleSplitAdapt().replace(m, new boolean[] {false, false, false, false, false, true});
		// top: 4 quads; sides: 4 fans of 5 triangles; bottom unsplit
		closed(split, 4 + 20 + 1);
		for (Face f : split.faces) {
			assertNotNull(f.parent);
			assertEquals(f.parent.comment, f.comment);
			assertEquals(1, f.generation);
			// Colour is checked only for children of faces other than face 5; parent, comment and
			// generation are checked for all.
			if (f.parent != m.getFace(5)) assertEquals(f.parent.col, f.col);
		}
	}
}
