/*
 * Cuts a triangulated box into layers at z = 2, 5 and 8 and checks the Stack built from them: its
 * bounds, and that appendFirstPoint(true) closes a face loop by repeating its first point while
 * appendFirstPoint(false) takes that point off again.
 */
package obvivo.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.functions.MeshCut;
import obvivo.mesh.functions.MeshFactory;
import obvivo.mesh.functions.MeshTriangulateQuads;
import obvivo.primitives.Box;

class StackTest {

	/** A stack of layers cut from a box: its bounds, and closing and opening the face loops. */
	@Test
	void boundsAndFirstPoint() {
		Mesh box = MeshFactory.fabricateBox(0, 0, 0, 4, 2, 10);
		MeshTriangulateQuads.triangulateQuads(box);
		Stack stack = new Stack();
		for (float z = 2; z < 9; z += 3) {
			Layer layer = new Layer();
			layer.z = z;
			layer.faces.addAll(MeshCut.getLayer(box, z).faces);
			stack.layers.add(layer);
		}
		Box b = stack.getBounds();
		// x and y span the box's 4 by 2 cross section, while z runs only from the first layer to
		// the last, 2 to 8.
		assertEquals("0.0 0.0 2.0 4.0 2.0 8.0", b.x1 + " " + b.y1 + " " + b.z1 + " " + b.x2 + " " + b.y2 + " " + b.z2);

		Face ring = stack.layers.get(1).faces.get(0);
		assertEquals(1, stack.layers.get(1).faces.size());
		int n = ring.getNumPoints();
		stack.appendFirstPoint(true);
		assertEquals(n + 1, ring.getNumPoints());
		assertEquals(ring.getPoint(0), ring.getPoint(n));
		stack.appendFirstPoint(false);
		assertEquals(n, ring.getNumPoints());
	}
}
