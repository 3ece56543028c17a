/*
 * Checks the VoxelScan functions on a box from 0.5 to 3.7, 0.5 to 2.5 and 1 to 4 in a 5×4×6 grid
 * at the origin with cell size 1, indexed x·NY·NZ + y·NZ + z. Distances are compared with
 * boxDistance, and binary scans of the triangulated and quad meshes with the cells inside the box.
 * Some scans take the mesh, others flat coordinate arrays built from its triangles, and short
 * scans of three layers must match the first three layers of the full ones.
 */
package obvivo.voxel.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.functions.MeshFactory;
import obvivo.mesh.functions.MeshTriangulateQuads;
import obvivo.primitives.Box;

import org.junit.jupiter.api.Test;

class VoxelScanTest {
	// no ray through a cell column runs along an edge or a diagonal of the triangulated box
	static final Box BOX = new Box(0.5f, 0.5f, 1, 3.7f, 2.5f, 4);
	static final int NX = 5, NY = 4, NZ = 6;

	static Mesh triangulatedBox() {
		Mesh mesh = MeshFactory.fabricateBox(BOX);
		// Splits each quad of the box into two triangles.
		MeshTriangulateQuads.triangulateQuads(mesh);
		return mesh;
	}

	/** distance to the surface of BOX, inside or out */
	static float boxDistance(float x, float y, float z) {
		if (BOX.contains(x, y, z)) {
			return BOX.getInnerDistance(x, y, z);
		}
		// Outside, each axis gives how far the point lies beyond the box, 0 if within; (0,0,0)
		// gives 0.5, 0.5 and 1, so √1.5 ≈ 1.225.
		float dx = Math.max(0, Math.max(BOX.x1 - x, x - BOX.x2));
		float dy = Math.max(0, Math.max(BOX.y1 - y, y - BOX.y2));
		float dz = Math.max(0, Math.max(BOX.z1 - z, z - BOX.z2));
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Test
	void distanceAndBinaryScansOfABox() {
		Mesh mesh = triangulatedBox();
		int nF = mesh.faces.size();
		float[] xC = new float[nF * 3], yC = new float[nF * 3], zC = new float[nF * 3];
		int[] faces = new int[nF * 3];
		// Triangle k puts its three corners at 3k, 3k+1 and 3k+2 of the coordinate arrays, and
		// faces lists those indices in order.
		for (int i = 0; i < nF * 3; i++) {
			Face f = mesh.faces.get(i / 3);
			xC[i] = f.getPoint(i % 3).x; yC[i] = f.getPoint(i % 3).y; zC[i] = f.getPoint(i % 3).z;
			faces[i] = i;
		}
		float[] dist = new float[NX * NY * NZ];
		VoxelScan.scanMeshDistanceAll(xC, yC, zC, faces, 0, 0, 0, NX, NY, NZ, 1, dist);
		int[] inside = new int[NX * NY * NZ];
		VoxelScan.scanMeshBinary(mesh, 0, 0, 0, NX, NY, NZ, 1, inside);
		int[] quads = new int[NX * NY * NZ];
		VoxelScan.scanMeshBinary(MeshFactory.fabricateBox(BOX), 0, 0, 0, NX, NY, NZ, 1, quads);
		// three layers end inside the box, below its top
		int[] low = new int[NX * NY * 3];
		VoxelScan.scanMeshBinary(mesh, 0, 0, 0, NX, NY, 3, 1, low);
		float[] low2 = new float[NX * NY * 3], lowPairs = new float[NX * NY * 3];
		VoxelScan.scanMeshBinary2(xC, yC, zC, faces, 0, 0, 0, NX, NY, 3, 1, low2);
		VoxelScan.scanMeshBinary(xC, yC, zC, faces, 0, 0, 0, NX, NY, 3, 1, lowPairs);

		for (int x = 0; x < NX; x++) {
			for (int y = 0; y < NY; y++) {
				for (int z = 0; z < NZ; z++) {
					int i = x * NY * NZ + y * NZ + z;
					assertEquals(boxDistance(x, y, z), dist[i], 1e-5f, x + " " + y + " " + z);
					// cells inside the box are 0, the rest 1
					boolean in = x >= 1 && x <= 3 && y >= 1 && y <= 2 && z >= 1 && z <= 3;
					assertEquals(in ? 0 : 1, inside[i], x + " " + y + " " + z);
					assertEquals(inside[i], quads[i], x + " " + y + " " + z);
					// Only the first three layers exist in the short scans, so j uses 3 in place
					// of NZ.
					if (z < 3) {
						int j = x * NY * 3 + y * 3 + z;
						assertEquals(inside[i], low[j]);
						assertEquals(inside[i], low2[j]);
						// The array form of scanMeshBinary fills the other way round, 1 inside and
						// 0 outside.
						assertEquals(1 - inside[i], lowPairs[j]);
					}
				}
			}
		}
	}
}
