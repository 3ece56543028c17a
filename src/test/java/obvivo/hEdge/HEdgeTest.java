/*
 * Builds small half-edge graphs by hand and checks how HEdge links them: next and previous edges
 * at a node with several edges, the turn at a dead end, detaching, and splitting at a new node,
 * with HEGraphRepair.buildFaces reading faces off the links.
 */
package obvivo.hEdge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

class HEdgeTest {
	/**
	 * Makes an edge from a to b, attaches it and adds it to list for buildFaces.
	 */
	static HEdge attached(ArrayList<HEdge> list, HENode a, HENode b) {
		HEdge h = new HEdge(a, b);
		h.attach();
		list.add(h);
		return h;
	}

	/**
	 * Sums positive face areas, counting those faces in counts[0] and all others in counts[1].
	 */
	static float sumPositive(ArrayList<HEFace> faces, int[] counts) {
		float sum = 0;
		for (HEFace f : faces) {
			if (f.getArea2D() > 0) {
				sum += f.getArea2D();
				counts[0]++;
			} else {
				counts[1]++;
			}
		}
		return sum;
	}

	// A diamond with four spokes to its centre: the centre has four edges.
	@Test
	void nextAndPrevAtANodeOfSeveralEdges() {
		HENode c = new HENode(0, 0), e = new HENode(1, 0), n = new HENode(0, 1), w = new HENode(-1, 0), s = new HENode(0, -1);
		ArrayList<HEdge> all = new ArrayList<HEdge>();
		HEdge nc = attached(all, n, c);
		HEdge ce = attached(all, c, e);
		HEdge cw = attached(all, c, w);
		HEdge sc = attached(all, s, c);
		HENode[] ring = {e, n, w, s};
		for (int i = 0; i < 4; i++) attached(all, ring[i], ring[(i + 1) % 4]);
		// arriving from the north, the face on the left (east) goes on to the east
		assertSame(ce, nc.getNext());
		assertSame(nc, ce.getPrev());
		assertSame(cw, sc.getNext());
		assertSame(nc.getSym(), cw.getSym().getNext());
		// attaching again changes nothing
		for (HEdge h : all) h.attach();
		assertEquals(4, c.getNHEdges());
		ArrayList<HEFace> faces = HEGraphRepair.buildFaces(all);
		int[] counts = new int[2];
		// Four triangles of area 0.5 around the centre sum to 2; the one negative face lies
		// outside the ring.
		assertEquals(2f, sumPositive(faces, counts), 1e-5);
		assertEquals(4, counts[0]);
		assertEquals(1, counts[1]);

		// detach rewires the centre: two triangles and one quad remain inside
		nc.detach();
		all.remove(nc);
		assertFalse(n.isNb(c));
		faces = HEGraphRepair.buildFaces(all);
		counts = new int[2];
		// The quad replaces the two triangles beside the removed spoke, so the positive area is
		// still 2.
		assertEquals(2f, sumPositive(faces, counts), 1e-5);
		assertEquals(3, counts[0]);
	}

	@Test
	void deadEndTurnsBackOnItsSym() {
		HENode a = new HENode(0, 0), b = new HENode(4, 0), d = new HENode(0, 4), tip = new HENode(6, -2);
		ArrayList<HEdge> all = new ArrayList<HEdge>();
		attached(all, a, b);
		attached(all, b, d);
		attached(all, d, a);
		HEdge spur = attached(all, b, tip);
		// No other edge leaves the tip, so the walk turns back along the spur's sym.
		assertSame(spur.getSym(), spur.getNext());
		ArrayList<HEFace> faces = HEGraphRepair.buildFaces(all);
		assertEquals(2, faces.size());
		// the outer face walks out along the spur and back: b is listed twice
		HEFace outer = spur.getFace();
		assertSame(outer, spur.getSym().getFace());
		assertEquals(5, outer.getFaceNodes().size());
		// The triangle's area is 4 × 4 / 2 = 8, and the spur, walked both ways, adds nothing.
		assertEquals(-8f, outer.getArea2D(), 1e-5);
		assertEquals(3, HEGraphRepair.removeDeadEnds(all).size());
	}

	@Test
	void splitKeepsFacesAndLinks() {
		HENode a = new HENode(0, 0), b = new HENode(2, 0), c = new HENode(2, 2), d = new HENode(0, 2);
		ArrayList<HEdge> all = new ArrayList<HEdge>();
		HEdge ab = attached(all, a, b);
		attached(all, b, c);
		attached(all, c, d);
		attached(all, d, a);
		HEGraphRepair.buildFaces(all);
		HEFace inner = ab.getFace(), outer = ab.getSym().getFace();
		HENode p = new HENode(1, 0);
		// Split shortens ab to end at p and returns the new edge from p to b, which takes over
		// ab's links at b.
		HEdge pb = ab.split(p);
		assertSame(p, ab.getDest());
		assertSame(p, pb.getOrg());
		assertSame(b, pb.getDest());
		assertSame(pb, ab.getNext());
		assertSame(ab.getSym(), pb.getSym().getNext());
		assertFalse(a.isNb(b));
		assertSame(pb.getSym(), b.getHEdge(p));
		assertSame(inner, pb.getFace());
		assertSame(outer, pb.getSym().getFace());
		// The inner face now lists a, p, b, c, d and still encloses 2 × 2 = 4.
		assertEquals(5, inner.getFaceNodes().size());
		assertEquals(4f, inner.getArea2D(), 1e-5);
	}
}
