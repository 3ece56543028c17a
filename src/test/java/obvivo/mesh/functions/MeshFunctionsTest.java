/*
 * Exercises the mesh tools of obvivo.mesh.functions on small shapes whose answers are known:
 * factory primitives, welding, smoothing, booleans, inside and ray tests, pipes, reorienting,
 * components and AWT paths. closed() and looseGrid() build shared inputs; closed() passes a mesh
 * only if it has no border edges once its topology is built. Several tests chain several tools,
 * for example weld, then build topology, then smooth, so each step's output is the next step's
 * input.
 */
package obvivo.mesh.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.line.LinePointDistance;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.mesh.subdivision.FaceRules;

import java.awt.geom.Area;
import java.io.File;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import processing.core.PVector;

class MeshFunctionsTest {

	/**
	 * Returns the same mesh after the check, so a face count can be asserted on the same line.
	 */
	static Mesh closed(Mesh m) {
		m.constructTopology();
		assertEquals(0, m.analyseBorderEdges());
		return m;
	}

	/** A 2 x 2 grid of loose quads over (0,0)-(2,2). */
	static Mesh looseGrid() {
		Mesh grid = new Mesh();
		// The four quads are put straight into faces, with no node list or edges, which is the
		// state weldVertices is tested on.
		grid.faces.addAll(Arrays.asList(FaceRules.splitGrid(new Face(0, 0, 2, 2), 2, 2)));
		return grid;
	}

	@Test
	void factoryPrimitivesAreClosed() {
		assertEquals(6, closed(MeshFactory.fabricateBox(1, 2, 3)).getNumFaces());
		assertEquals(20, closed(MeshFactory.fabricateIcosahedron(0, 0, 0, 2)).getNumFaces());
		assertEquals(24, closed(MeshFactory.fabricateCylinderXY(0, 0, 0, 1, 1, 8)).getNumFaces());
		assertEquals(24, closed(MeshFactory.fabricateCone(0, 0, 0, 1, 1, 0.5f, 8)).getNumFaces());
		assertEquals(32, closed(MeshFactory.fabricateDoubleCone(0, 0, 0, 1, 1, 0.5f, 8)).getNumFaces());
		// Icosahedron corners lie on the sphere of radius 2 around the given centre.
		assertEquals(2, MeshFactory.fabricateIcosahedron(0, 0, 0, 2).getPoint(0).mag(), 1e-5);
		assertEquals(4, MeshFactory.fabricateQuad(0, 0, 2, 2, 1).getFace(0).getArea(), 1e-6);
		// From a (1,1,1) to b (4,5,1) is (3,4,0), of length 5 and unit direction (0.6, 0.8, 0).
		// Projecting every node onto it must give exactly 0 to 5, so the box runs from a to b and
		// no further, through both overloads.
		PVector a = new PVector(1, 1, 1), b = new PVector(4, 5, 1);
		for (Mesh m : new Mesh[] {MeshFactory.fabricateRotatedBoxByLine(a, b, 0.2f, 0.2f),
				MeshFactory.fabricateRotatedBoxByLine(1, 1, 1, 4, 5, 1, 0.2f, 0.2f)}) {
			closed(m);
			float min = 9, max = -9;
			for (Node n : m.points) {
				float t = PVector.sub(n, a).dot(new PVector(0.6f, 0.8f, 0));
				min = Math.min(min, t);
				max = Math.max(max, t);
			}
			assertEquals(0, min, 1e-5);
			assertEquals(5, max, 1e-5);
		}
	}

	@Test
	void weldJoinsLooseFacesOfAMeshWithoutEdges() {
		Mesh grid = looseGrid();
		MeshVertexWeld.weldVertices(grid, 0.01f);
		// Welding the 16 quad corners within 0.01 leaves the 3 x 3 = 9 grid points. Of the 12
		// edges, the 8 around the outside are border edges.
		assertEquals(9, grid.getNumPoints());
		grid.constructTopology();
		assertEquals(12, grid.getNumEdges());
		assertEquals(8, grid.analyseBorderEdges());
	}

	@Test
	void laplacianPullsRaisedNodeIntoItsNeighboursPlane() {
		Mesh grid = looseGrid();
		MeshVertexWeld.weldVertices(grid, 0.01f);
		grid.constructTopology();
		Node mid = null;
		// Finds the centre node by exact equality on the grid's coordinates.
		for (Node n : grid.points) if (n.x == 1 && n.y == 1) mid = n;
		mid.z = 4;
		// Fixing node 0 lets the test check that smoothing leaves a fixed node where it is.
		grid.getPoint(0).fix = true;
		PVector fixed = grid.getPoint(0).copy();
		MeshLaplacianSmooth.laplacianSmooth(grid, 1);
		// All neighbours of the raised centre are at z 0, so one pass drops it to 0. At least one
		// other node ends above 0, pulled up by the old height.
		assertEquals(0, mid.z, 1e-6);
		assertEquals(fixed, grid.getPoint(0));
		assertTrue(grid.points.stream().anyMatch(n -> n.z > 0));
	}

	@Test
	void booleanSplitsTrianglesAlongTheOtherMesh() {
		Mesh flat = new Mesh();
		flat.addFace(new Face(new PVector(-2, -2, 0), new PVector(2, -2, 0), new PVector(0, 2, 0)));
		Mesh wall = new Mesh();
		wall.addFace(new Face(new PVector(-5, 0, -3), new PVector(5, 0, -3), new PVector(0, 0, 3)));
		// The flat triangle lies in z 0 with area 4 * 4 / 2 = 8, and the wall in y 0 crosses it.
		// intersectWith splits flat into several faces whose areas still add up to 8.
		Mesh cut = MeshBoolean.intersectWith(flat, wall);
		assertTrue(cut.getNumFaces() > 1);
		float area = 0;
		for (Face f : cut.faces) area += f.getArea();
		assertEquals(8, area, 1e-4);
		// intersectBoth gives as many faces as the two one-way results together.
		assertEquals(cut.getNumFaces() + MeshBoolean.intersectWith(wall, flat).getNumFaces(),
				new MeshBoolean().intersectBoth(flat, wall).getNumFaces());
	}

	@Test
	void insideTestsOfTriangulatedBox() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		MeshTriangulateQuads.triangulateQuads(box);
		// The box spans -1 to 1, so (0.3, -0.2, 0) is inside and the same point at z 5 is outside.
		assertTrue(MeshInside.isInside(box.faces, 0.3f, -0.2f, 0));
		assertFalse(MeshInside.isInside(box.faces, 0.3f, -0.2f, 5));
		assertTrue(MeshInside.isInside(box.faces, 0.3f, -0.2f, 0.1f, 1, 0.1f, 0.2f));
	}

	@Test
	void axisAlignedRayFromInsideHitsBoxFace() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		MeshTriangulateQuads.triangulateQuads(box);
		// A ray from inside along +z meets the top face; from z 5 upward it meets nothing.
		assertTrue(MeshInside.intersects(box.faces, 0.3f, -0.2f, 0, 0, 0, 1));
		assertFalse(MeshInside.intersects(box.faces, 0.3f, -0.2f, 5, 0, 0, 1));
	}

	/**
	 * An L of two edges, 4 along x and then 3 along y, with no faces.
	 */
	static Mesh lMesh() {
		Mesh l = new Mesh();
		l.addPoint(0, 0, 0);
		l.addPoint(4, 0, 0);
		l.addPoint(4, 3, 0);
		l.addEdge(0, 1);
		l.addEdge(1, 2);
		return l;
	}

	@Test
	void pipeAlongMeshEdgesPutsRingsAtRadius() {
		Mesh l = lMesh();
		// Every pipe node, corner joint included, must lie exactly 0.5 from the nearer of the two
		// segments.
		Mesh pipe = MeshPiping.pipe(l, 6, 0.5f, 1);
		assertTrue(pipe.getNumFaces() > 12);
		for (Node n : pipe.points) {
			float d = Math.min(LinePointDistance.distToSeg(0, 0, 0, 4, 0, 0, n.x, n.y, n.z),
					LinePointDistance.distToSeg(4, 0, 0, 4, 3, 0, n.x, n.y, n.z));
			assertEquals(0.5f, d, 1e-4);
		}
	}

	@Test
	void pipeWithOneSegmentListsEachEdgeOnceAtItsNodes() {
		// a three-armed star: a triangle joint at the centre and a single-point ring at each end
		Mesh star = new Mesh();
		star.addPoint(0, 0, 0);
		star.addPoint(3, 0, 0);
		star.addPoint(0, 3, 0);
		star.addPoint(0, 0, 3);
		for (int i = 1; i < 4; i++) star.addEdge(0, i);
		Mesh pipe = MeshPiping.pipe(star, 1, 0.5f, 1);
		assertEquals(1, pipe.getNumFaces());
		assertEquals(6, pipe.getNumEdges());
		// The set compares nodes by identity, so distinct nodes at the same position count
		// separately. Listing each edge once at each end gives twice the edge count, 12.
		Set<Node> nodes = Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>());
		for (Edge e : pipe.edges) nodes.addAll(Arrays.asList(e.n1, e.n2));
		int listed = 0;
		for (Node n : nodes) listed += n.getNumEdges();
		assertEquals(2 * pipe.getNumEdges(), listed);
	}

	@Test
	void polylinePipeGivesOneRingPerPoint() {
		ArrayList<PVector> line = new ArrayList<PVector>(Arrays.asList(new PVector(0, 0, 0), new PVector(0, 0, 5), new PVector(0, 0, 10)));
		// 3 polyline points times 4 ring points give 12 nodes, and 2 spans times 4 give 8 faces.
		// The input list's first point is left unmoved.
		Mesh pipe = MeshPiping.pipe(line, 4, 1, new PVector(1, 0, 0));
		assertEquals(12, pipe.getNumPoints());
		assertEquals(8, pipe.getNumFaces());
		float maxZ = 0;
		for (Node n : pipe.points) maxZ = Math.max(maxZ, n.z);
		assertEquals(10, maxZ, 1e-5);
		assertEquals(new PVector(0, 0, 0), line.get(0));
	}

	@Test
	void cleanUpReorientsSplitsComponentsAndTriangulates(@TempDir File dir) {
		// Two boxes of 6 faces each; face 2 lies in the small box and face 9 in the big one.
		// Flipping them makes check report faces until reorientFaces turns them back.
		Mesh two = MeshFactory.fabricateBox(2, 2, 2);
		Mesh big = MeshFactory.fabricateBox(0, 0, 0, 10, 4, 4);
		two.faces.addAll(big.faces);
		two.getFace(2).inverse();
		two.getFace(9).inverse();
		two.constructTopology();
		assertTrue(MeshReorientFaces.check(two).getNumFaces() > 0);
		MeshReorientFaces.reorientFaces(two);
		two.constructTopology();
		assertEquals(0, two.analyseBorderEdges());

		ArrayList<Mesh> parts = MeshConnectedComponents.getConnectedComponents(two);
		assertEquals(2, parts.size());
		// The second component found is a box with 8 points.
		assertEquals(8, parts.get(1).getNumPoints());
		Mesh biggest = MeshConnectedComponents.getBiggestComponent(two);
		// 10 x 4 x 4 = 160 against 2 x 2 x 2 = 8, so the big box is the biggest component.
		assertEquals(160, biggest.getBounds().getVolume(), 1e-3);
		// a flat mesh has a biggest component too, and it is saved
		String flat = new File(dir, "flat.obj").getPath(), out = new File(dir, "out.obj").getPath();
		MeshFactory.fabricateQuad(0, 0, 1, 1, 0).saveOBJ(flat);
		// Reads one OBJ file and writes its biggest component to the other; the single quad comes
		// back as one face.
		MeshConnectedComponents.selectBiggestComponent(flat, out);
		assertEquals(1, new Mesh(out).getNumFaces());

		MeshTriangulateQuads.triangulateQuads(biggest);
		// 6 quads triangulated give 12 triangles, still with no border edges.
		assertEquals(12, closed(biggest).getNumFaces());
	}

	@Test
	void meshAndAwtPathsRoundTrip() {
		Mesh quads = MeshFactory.fabricateQuad(0, 0, 2, 3, 0);
		// A second rectangle from (5,0) to (6,1) next to the 2 x 3 quad, so the bounds reach from
		// 0 to 6 in x and 0 to 3 in y.
		quads.faces.add(new Face(5, 0, 6, 1));
		Area area = new Area(quads.getPath());
		assertEquals(new Rectangle2D.Float(0, 0, 6, 3), area.getBounds2D());
		// The two rectangles stay separate on the way back, giving 2 faces of 4 points each; the
		// mesh's point 0 equals face 0's first point.
		Mesh back = MeshToAWT.getPoints(area);
		assertEquals(2, back.getNumFaces());
		assertEquals(8, back.getNumPoints());
		assertEquals(back.getPoint(0), back.getFace(0).getPoint(0));
	}

	/** The quads of a straight polyline pipe face away from its axis. */
	@Test
	void polylinePipeFacesOutward() {
		ArrayList<PVector> line = new ArrayList<PVector>();
		for (int i = 0; i < 4; i++) line.add(new PVector(2 * i, 0, 0));
		// 4 points give 3 spans, and 6 quads around each span give 18.
		Mesh pipe = MeshPiping.pipe(line, 6, 1, new PVector(0, 0, 1));
		assertEquals(18, pipe.getNumFaces());
		for (Face f : pipe.faces) {
			PVector c = f.getCenterAverage();
			// (0, c.y, c.z) points from the x axis to the face centre, so a positive dot product
			// with the normal means the face looks outward.
			assertTrue(f.getNormal().dot(new PVector(0, c.y, c.z)) > 0);
		}
	}
}
