/*
 * Cuts a triangulated 2 x 2 x 2 box with a horizontal plane at z 0.5 through the MeshCut entry
 * points, checking where the pieces lie and how many faces and edges they have. triBox gives each
 * call a fresh box, since splitMesh and trimMesh change the mesh passed to them. cropBoxFast is
 * checked on an icosahedron. The last test uses a slanted plane through a box corner, where some
 * triangles touch the plane at only one vertex.
 */
package obvivo.mesh.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.geom.Plane;
import obvivo.mesh.Edge;
import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.primitives.Box;

import org.junit.jupiter.api.Test;

class MeshCutSplitTest {

	static Mesh triBox() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		// Each of the 6 quads becomes 2 triangles, 12 in all, and collectNodesFromFaces then fills
		// the mesh's node list from them.
		MeshTriangulateQuads.triangulateQuads(box);
		box.collectNodesFromFaces();
		return box;
	}

	static float[] zRange(Mesh m) {
		// Starting at MAX_VALUE and -MAX_VALUE lets the first node set both the minimum and the
		// maximum.
		float[] r = {Float.MAX_VALUE, -Float.MAX_VALUE};
		for (Face f : m.faces) for (Node n : f.points) {
			r[0] = Math.min(r[0], n.z);
			r[1] = Math.max(r[1], n.z);
		}
		return r;
	}

	@Test
	void splitTrimAndCropABox() {
		Plane half = new Plane(0, 0, 0.5f, 0, 0, 1);
		Mesh upper = MeshCut.split(triBox(), half, 0.001f, true, false);
		assertEquals(0.5f, zRange(upper)[0], 1e-5);
		// The plane crosses each of the 8 side triangles once, so the upper part keeps one edge
		// per crossing.
		assertEquals(8, upper.getNumEdges()); // the cut ring

		Mesh rings = new Mesh(), ringsTopo = new Mesh(), topo = triBox();
		MeshCut.splitGetFacesRings(triBox(), half, 0.001f, rings);
		// Only the topology variant gets a mesh whose topology has been built first.
		topo.constructTopology();
		MeshCut.splitGetFacesRingsTopology(topo, half, 0.001f, ringsTopo);
		for (Mesh r : new Mesh[] {rings, ringsTopo}) {
			assertEquals(1, r.getNumFaces());
			assertEquals(8, r.getFace(0).getNumPoints());
		}

		Mesh both = triBox();
		MeshCut.splitMesh(both, half);
		both.constructTopology();
		assertEquals(0, both.analyseBorderEdges());
		// The 2 top and 2 bottom triangles stay whole, and each of the 8 side triangles splits
		// into 3, so 4 + 24 = 28. Both halves together still have no border edges.
		assertEquals(4 + 8 * 3, both.getNumFaces()); // each cut side triangle gives 3

		Mesh trimmed = triBox();
		MeshCut.trimMesh(trimmed, half);
		trimmed.constructTopology();
		assertEquals(0.5f, zRange(trimmed)[0], 1e-5);
		// Trimming drops everything below 0.5 and leaves the open rim as 8 border edges.
		assertEquals(8, trimmed.analyseBorderEdges());

		Mesh cropped = MeshFactory.fabricateIcosahedron(0, 0, 0, 1);
		MeshCut.cropBoxFast(new Box(-0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f), cropped);
		Box b = cropped.getBounds();
		assertTrue(cropped.getNumFaces() > 0);
		// The widest extents of the cropped icosahedron reach exactly the crop box walls at 0.5
		// and -0.5.
		assertEquals(0.5f, Math.max(Math.max(b.x2, b.y2), b.z2), 1e-5);
		assertEquals(-0.5f, Math.min(Math.min(b.x1, b.y1), b.z1), 1e-5);
	}

	@Test
	void cutEdgesFormARingOnThePlane() {
		Mesh ring = MeshCut.getCutEdges(triBox(), new Plane(0, 0, 0.5f, 0, 0, 1));
		assertEquals(8, ring.getNumPoints());
		assertEquals(8, ring.getNumEdges());
		for (Edge e : ring.edges) {
			// Each edge's n1 is the very node stored at its id, so ids index the node list. Each
			// node joins exactly 2 edges, which closes the ring.
			assertSame(e.n1, ring.getPoint(e.n1.id));
			assertEquals(0.5f, e.n1.z, 1e-5);
			// max(|x|, |y|) = 1 puts the point on a side wall of the box.
			assertEquals(1, Math.max(Math.abs(e.n1.x), Math.abs(e.n1.y)), 1e-5); // on the box's sides
			assertEquals(2, e.n1.getNumEdges());
		}
	}

	@Test
	void trimBordersSkipFacesTouchingThePlaneAtOneVertex() {
		// through the corner (1, 1, 1); the triangle (-1,1,1), (1,1,1), (1,1,-1) only touches it there
		Plane plane = new Plane(1, 1, 1, 1, -1, 0.5f);
		Mesh box = triBox();
		Mesh borders = new Mesh();
		MeshCut.splitMesh(box, plane, 0.001f, true, borders);
		// Every border edge must have two distinct, non-null end nodes on the plane. A face
		// touching the plane at one corner must not add a one-node edge.
		assertTrue(borders.getNumEdges() > 0);
		for (Edge e : borders.edges) {
			assertNotNull(e.n2);
			assertNotSame(e.n1, e.n2);
			assertEquals(0, plane.getDistanceSigned(e.n1.x, e.n1.y, e.n1.z), 1e-5);
		}
	}
}
