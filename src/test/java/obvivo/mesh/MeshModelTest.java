/*
 * Checks the core mesh classes on a 2 x 2 x 2 box from MeshFactory: edge and border counts, face
 * normals, areas and neighbours, deep copies, each face's XY matrix and 3D inset, and node
 * numbering in Face.addPoint. constructTopology is called before edges and neighbour lists are
 * read.
 */
package obvivo.mesh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import obvivo.mesh.functions.MeshFactory;

import org.junit.jupiter.api.Test;

import processing.core.PMatrix3D;
import processing.core.PVector;

class MeshModelTest {

	@Test
	void boxTopologyNormalsAreasNeighboursAndCopy() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		box.constructTopology();
		// A closed box has 8 corners and 12 edges, each shared by two faces, so there are no
		// border edges.
		assertEquals(8, box.getNumPoints());
		assertEquals(12, box.getNumEdges());
		assertEquals(0, box.analyseBorderEdges());
		// Face 5 is the top, with normal +z and area 2 * 2 = 4.
		Face top = box.getFace(5);
		assertEquals(1, top.getNormal().z, 1e-6);
		assertEquals(4, top.getArea(), 1e-6);
		for (int[] nbs : box.getNetworkFaces()) {
			assertEquals(4, nbs.length);
		}
		// The closest point to (0.2, 0.3, 5) lies on the top face at z 1.
		assertEquals(1, box.getClosestPoint(0.2f, 0.3f, 5).z, 1e-6);

		// The copy has its own nodes and neighbour lists, so inverting its faces leaves the
		// original top normal at +z.
		Mesh copy = box.getCopy();
		assertNotSame(box.getPoint(0), copy.getPoint(0));
		assertEquals(0, copy.analyseBorderEdges());
		assertEquals(4, copy.getFace(5).getNbFaces().size());
		copy.inverseFaces();
		assertEquals(-1, copy.getFace(5).getNormal().z, 1e-6);
		assertEquals(1, box.getFace(5).getNormal().z, 1e-6);
	}

	@Test
	void matrixXYFlattensFacesAndOffset3DShrinksBottomFace() {
		Mesh box = MeshFactory.fabricateBox(2, 2, 2);
		for (Face f : box.faces) {
			PMatrix3D m = f.getMatrixXY();
			for (Node n : f.points) {
				assertEquals(0, m.mult(n, null).z, 1e-5);
			}
			// the inset keeps the face's plane and shrinks it; the bottom face's normal is -z
			Face inset = f.offset3D(0.5f);
			// Insetting each 2 x 2 face by 0.5 on every side leaves 1 x 1, area 1.
			assertEquals(1, inset.getArea(), 1e-4);
			assertEquals(1, Math.abs(inset.getNormal().dot(f.getNormal())), 1e-5);
			assertEquals(0, PVector.sub(inset.getPoint(0), f.getPoint(0)).dot(f.getNormal()), 1e-5);
		}
	}

	@Test
	void addPointNumbersNodesFromZero() {
		Face f = new Face();
		// Ids count from 0 in the order points are added, through either overload.
		assertEquals(0, f.addPoint(1, 2, 3).id);
		assertEquals(1, f.addPoint(new PVector(4, 5, 6)).id);
	}
}
