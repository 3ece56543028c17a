/*
 * Writes a one-triangle mesh with saveMeshAsVRML2Colors and checks the VRML2 text: its header, the
 * face's indices ended by -1, the point list and the per-point colours.
 */
package obvivo.importexport;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvivo.mesh.Mesh;

class VRML2ImportExportTest {

	@TempDir
	Path dir;

	/** The VRML2 file holds the faces, the mesh's points and their colours. */
	@Test
	void writesPointsAndColours() throws Exception {
		Mesh mesh = new Mesh();
		mesh.addPoint(0, 0, 0); mesh.addPoint(1, 0, 0); mesh.addPoint(1, 2, 3);
		mesh.addFace(0, 1, 2);
		Path file = dir.resolve("m.wrl");
		// The three arrays hold red, green and blue per point on 0 to 255 and come out divided by
		// 255: point 0 red, 1 green, 2 blue.
		VRML2ImportExport.saveMeshAsVRML2Colors(mesh, new int[] { 255, 0, 0 }, new int[] { 0, 255, 0 }, new int[] { 0, 0, 255 },
				file.toString());
		String text = String.join("\n", Files.readAllLines(file));
		assertTrue(text.startsWith("#VRML V2.0 utf8"));
		assertTrue(text.contains("coordIndex [\n0, 1, 2,  -1,\n]"), text);
		assertTrue(text.contains("point [\n0.0, 0.0, 0.0,\n1.0, 0.0, 0.0,\n1.0, 2.0, 3.0,\n]}"), text);
		assertTrue(text.contains("color [\n1.0, 0.0, 0.0,\n0.0, 1.0, 0.0,\n0.0, 0.0, 1.0,\n]}"), text);
	}
}
