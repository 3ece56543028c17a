/*
 * Checks that RuleSkeleton.replace swaps a flat face for faces of its straight skeleton while a
 * face marked fix is carried through. The pieces of the 100 x 50 rectangle point back to it as
 * parent, sit at generation 1, each have a positive signed area and together cover 5000. The fixed
 * triangle's output is the fifth face, with the triangle as its parent.
 */
package obvivo.mesh.subdivision;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.polygon.PolygonFunctions;

import org.junit.jupiter.api.Test;

class RuleSkeletonTest {
	@Test
	void replacesAFlatFaceByItsSkeletonFaces() {
		Mesh mesh = new Mesh();
		Face rect = new Face(new Node(0, 0, 0), new Node(100, 0, 0), new Node(100, 50, 0), new Node(0, 50, 0));
		Face fixed = new Face(new Node(200, 0, 0), new Node(300, 0, 0), new Node(250, 80, 0));
		fixed.fix = true;
		mesh.addFace(rect);
		mesh.addFace(fixed);
		// Fills the mesh's node list from the two faces before replace runs.
		mesh.collectNodesFromFaces();

		Mesh out = new RuleSkeleton().replace(mesh);
		assertEquals(5, out.getNumFaces());
		float sum = 0;
		for (Face f : out.faces) {
			if (f.parent == rect) {
				assertTrue(PolygonFunctions.getArea2D(f.getPoints()) > 0);
				sum += PolygonFunctions.getArea2D(f.getPoints());
				assertEquals(1, f.generation);
			}
		}
		assertEquals(5000f, sum, 0.1f);
		assertSame(fixed, out.getFace(4).parent);
	}
}
