/*
 * Checks VoxelDistance writing distances into a VoxelSpace: to a triangle, to box meshes compared
 * with an exact box distance, and from volumes combined by union, subtraction, intersection and
 * smooth blends. Most tests use a grid of 9 cells per axis from -2 to 2 filled with 1000, so cells
 * a job does not reach keep 1000. The last test checks that each volume job reaches exactly the
 * cells whose sample points lie in its box.
 */
package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import obvivo.interfaces.IsVolume;
import obvivo.mesh.functions.MeshFactory;
import obvivo.primitives.Box;
import obvivo.voxel.BooleanGrid;
import obvivo.voxel.VoxelSpace;

import org.junit.jupiter.api.Test;

class VoxelDistanceTest {

	/** A sphere; its dist is signed (negative inside) or unsigned. */
	static class Sphere implements IsVolume {
		/**
		 * Centre and radius; signed selects whether dist returns the signed or the absolute
		 * distance.
		 */
		float cx, cy, cz, r;
		boolean signed;

		Sphere(float cx, float cy, float cz, float r, boolean signed) {
			this.cx = cx; this.cy = cy; this.cz = cz; this.r = r; this.signed = signed;
		}

		/**
		 * Signed distance to the sphere surface: negative inside, 0 on it.
		 */
		float sdf(float x, float y, float z) {
			return (float) Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy) + (z - cz) * (z - cz)) - r;
		}

		public float dist(float x, float y, float z) {
			return signed ? sdf(x, y, z) : Math.abs(sdf(x, y, z));
		}

		public boolean isInside(float x, float y, float z) {
			return sdf(x, y, z) < 0;
		}

		public Box getBounds() {
			return new Box(cx - r, cy - r, cz - r, cx + r, cy + r, cz + r);
		}
	}

	/** 9 cells from -2 to 2 on each axis, all 1000 */
	static VoxelSpace offsetGrid() {
		VoxelSpace grid = new VoxelSpace(9, 9, 9);
		grid.x1 = grid.y1 = grid.z1 = -2;
		// Cell i lies at -2 + 0.5·i, so index 4 is 0 and index 8 is 2.
		grid.dim = 0.5f;
		grid.setValueToAll(1000);
		return grid;
	}

	@Test
	void distancesToATriangleAndToAMesh() {
		VoxelSpace grid = offsetGrid();
		VoxelDistance vd = new VoxelDistance(grid);
		// A right triangle in the z = 0 plane with corners (-1,-1), (1,-1) and (-1,1).
		vd.addTriangle(-1, -1, 0, 1, -1, 0, -1, 1, 0, 10);
		assertEquals(1.5f, grid.get(grid.getIndex(3, 3, 7)), 1e-5f); // above the face at (-0.5,-0.5,1.5)
		// (0.5,0.5,0) lies 1/√2 from the long edge on x + y = 0.
		assertEquals((float) Math.sqrt(0.5), grid.get(5, 5, 4), 1e-5f); // beside the long edge
		// (-2,-2) is 1 from the corner (-1,-1) on each axis, so √2 away.
		assertEquals((float) Math.sqrt(2), grid.get(0, 0, 4), 1e-5f); // beyond a corner, at (-2,-2,0)

		VoxelSpace scan = new VoxelSpace(6, 5, 7);
		scan.setValueToAll(1000);
		// Cell indices are used directly as coordinates for boxDistance.
		new VoxelDistance(scan).scanMeshDistanceAll(VoxelScanTest.triangulatedBox());
		for (int i = 0; i < scan.n; i++) {
			assertEquals(VoxelScanTest.boxDistance(scan.getX(i), scan.getY(i), scan.getZ(i)), scan.get(i), 1e-5f);
		}
		VoxelSpace quads = new VoxelSpace(6, 5, 7);
		quads.setValueToAll(1000);
		new VoxelDistance(quads).scanMeshDistanceAll(MeshFactory.fabricateBox(VoxelScanTest.BOX)); // both halves of each quad
		assertArrayEquals(scan.values, quads.values, 1e-5f);
	}

	@Test
	void volumesAddSubtractIntersectAndBlend() {
		VoxelSpace grid = offsetGrid();
		VoxelDistance vd = new VoxelDistance(grid);
		Sphere a = new Sphere(0, 0, 0, 1.2f, true);
		Sphere b = new Sphere(0.5f, 0, 0, 0.7f, true);
		Sphere c = new Sphere(-0.5f, 0.5f, 0, 1.3f, true);
		Box all = grid.getBounds3D();
		vd.addVol(a, all);
		vd.subVol(b, all);
		// Union with a on a grid of 1000, then subtraction of b and intersection with c, give
		// max(c, max(-b, a)) for signed distances, as checked below.
		vd.intVol(c, all);

		BooleanGrid solid = new BooleanGrid(9, 9, 9);
		for (int i = 0; i < grid.n; i++) {
			// Marks cells with negative distance as solid, to be checked against the sign of the
			// expected value.
			solid.set(grid.get(i) < 0, i);
		}
		for (int i = 0; i < grid.n; i++) {
			float x = grid.getXFloat(grid.getX(i)), y = grid.getYFloat(grid.getY(i)), z = grid.getZFloat(grid.getZ(i));
			float expected = Math.max(c.sdf(x, y, z), Math.max(-b.sdf(x, y, z), a.sdf(x, y, z)));
			assertEquals(expected, grid.get(i), 1e-5f);
			assertEquals(expected < 0, solid.get(grid.getX(i), grid.getY(i), grid.getZ(i)));
		}

		// a smooth union of a shape with itself lies k/4 further out
		VoxelSpace blend = offsetGrid();
		new VoxelDistance(blend).addVol(a, all);
		new VoxelDistance(blend).addSmooth(a, all, 0.4f);
		// The centre goes from -1.2 to -1.3 and cell (0,4,4) at x = -2 from 0.8 to 0.7, a shift of
		// 0.4/4 = 0.1.
		assertEquals(-1.2f - 0.1f, blend.get(4, 4, 4), 1e-5f);
		assertEquals(0.8f - 0.1f, blend.get(0, 4, 4), 1e-5f);
	}

	@Test
	void subVolumeWorksInWorldCoordinatesOfAnOffsetGrid() {
		VoxelSpace grid = offsetGrid();
		VoxelDistance vd = new VoxelDistance(grid);
		Sphere outer = new Sphere(0, 0, 0, 1.5f, false);
		// Both spheres are unsigned, so dist is the absolute distance to their surface.
		Sphere hole = new Sphere(0, 0, 0, 0.75f, false);
		vd.addVolume(outer, grid.getBounds3D());
		// The hole is carved only within its bounds widened by 1.
		vd.subVolume(hole, hole.getBounds().getOffsetBox(1));
		assertEquals(0.75f, grid.get(4, 4, 4), 1e-5f); // the centre, now carved out
		assertEquals(-0.25f, grid.get(6, 4, 4), 1e-5f); // (1,0,0) in the remaining shell
	}

	@Test
	void addSegmentReachesTheLastLayer() {
		VoxelSpace grid = new VoxelSpace(4, 4, 4);
		grid.setValueToAll(1000);
		// A segment along x = 3, y = 3 from z 0 to 3, on an edge of the grid.
		new VoxelDistance(grid).addSegment(3, 3, 0, 3, 3, 3, 1);
		for (int z = 0; z < 4; z++) {
			assertEquals(0, grid.get(3, 3, z));
			assertEquals(1, grid.get(2, 3, z));
		}
		// A neighbour 1 away gets 1 on the top layer too.
		assertEquals(1, grid.get(3, 2, 3));
	}

	/** Each volume job reaches exactly the cells whose sample point lies in the box, upper corner included. */
	@Test
	void volumeJobsReachTheCellsInTheirBox() {
		Sphere s = new Sphere(0, 0, 0, 1.2f, true);
		Box b = s.getBounds();
		List<Consumer<VoxelDistance>> jobs = Arrays.asList(v -> v.addVol(s, b), v -> v.addSmooth(s, b, 1),
				v -> v.addSmoothExp(s, b, 1), v -> v.addVolume(s, b), v -> v.subVol(s, b), v -> v.intVol(s, b),
				v -> v.subVolume(s, b));
		for (int j = 0; j < jobs.size(); j++) {
			VoxelSpace grid = offsetGrid();
			if (j > 3) grid.setValueToAll(-1000); // the last three keep the larger value
			jobs.get(j).accept(new VoxelDistance(grid));
			for (int i = 0; i < grid.n; i++) {
				// The sphere's bounds run -1.2 to 1.2; cells at -1 to 1 lie in them, and those at
				// ±1.5 and ±2 must keep ±1000.
				boolean in = Math.max(Math.abs(grid.getXFloat(grid.getX(i))), Math.max(
						Math.abs(grid.getYFloat(grid.getY(i))), Math.abs(grid.getZFloat(grid.getZ(i))))) <= 1.2f;
				assertEquals(in, Math.abs(grid.get(i)) < 1000, j + " " + i);
			}
		}
	}
}
