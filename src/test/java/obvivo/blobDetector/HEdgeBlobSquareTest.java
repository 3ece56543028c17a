/*
 * Checks that HEdgeBlobSquare.calculateBlobFaces outlines the cells below iso 1 of a 4 by 4 grid
 * as one closed face with eight corners and area 3.
 */
package obvivo.blobDetector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.polygon.PolygonFunctions;

import org.junit.jupiter.api.Test;

class HEdgeBlobSquareTest {
	// values[x * nY + y] of a 4 x 4 grid; the cells below iso 1 form an L of three cells
	static float[] grid(float neighbour) {
		return new float[] {
			5, 5, 5, 5,
			5, 0, 0, 5,
			5, 0, neighbour, 5,
			5, 5, 5, 5};
	}

	static void assertOutline(Mesh mesh) {
		assertEquals(1, mesh.getNumFaces());
		Face f = mesh.getFace(0);
		assertEquals(8, f.getNumPoints());
		assertEquals(3f, Math.abs(PolygonFunctions.getArea2D(f.getPoints())), 1e-5);
		assertEquals(8, mesh.getNumPoints());
	}

	@Test
	void outlinesTheCellsBelowIso() {
		assertOutline(HEdgeBlobSquare.calculateBlobFaces(1, grid(5), 4, 4));
	}

	@Test
	void aNeighbourExactlyAtIsoClosesTheOutline() {
		// A value equal to iso is not taken as below it: the expected outline is the same as for
		// 5.
		assertOutline(HEdgeBlobSquare.calculateBlobFaces(1, grid(1), 4, 4));
	}
}
