package obvivo.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import processing.core.PApplet;
import processing.core.PGraphics;

class OBJImportExportTest {

	@TempDir
	Path dir;

	/** A unit square (quad 0) and a triangle (1) over four points, with one edge. */
	static Mesh mesh() {
		Mesh mesh = new Mesh();
		// Point 3 has z = 2, so z must survive the round trip.
		mesh.addPoint(0, 0, 0); mesh.addPoint(1, 0, 0); mesh.addPoint(1, 1, 0); mesh.addPoint(0, 1, 2);
		mesh.addFace(0, 1, 2, 3);
		mesh.addFace(0, 2, 3);
		mesh.addEdge(0, 2);
		return mesh;
	}

	/** The indices in mesh.points of a face's nodes. */
	static String ids(Mesh mesh, Face f) {
		StringBuilder s = new StringBuilder();
		// indexOf goes by PVector equality, so loaded points map back by coordinates.
		for (int i = 0; i < f.getNumPoints(); i++) s.append(mesh.points.indexOf(f.getPoint(i)));
		return s.toString();
	}

	/**
	 * A mesh saved with faces (Mesh.saveOBJ) and with a face comment loads back; runs of spaces
	 * or tabs separate values; an export to a missing folder throws.
	 */
	@Test
	void saveAndLoadMesh() throws Exception {
		String file = dir.resolve("m.obj").toString();
		mesh().saveOBJ(file);
		Mesh back = new Mesh(file);
		assertEquals(4, back.getNumPoints());
		assertEquals(2f, back.getPoint(3).z);
		// Both faces keep their node order after loading.
		assertEquals("0123 023", ids(back, back.getFace(0)) + " " + ids(back, back.getFace(1)));

		OBJImportExport obj = new OBJImportExport();
		obj.startOBJExport(file);
		Mesh mesh = mesh();
		obj.writeVertices(mesh);
		// The comment is set before the face is written. Only this one face is written, so it
		// loads back as face 0.
		mesh.getFace(1).comment = 7;
		obj.writeFaceWithComment(mesh.getFace(1));
		obj.endOBJExport();
		assertEquals(7, OBJImportExport.loadFromOBJ(file).getFace(0).comment);

		// This file uses doubled spaces and a tab between values.
		Files.write(dir.resolve("s.obj"), Arrays.asList("v 0  0 0", "v 1\t0 0", "v 1 1  0", "f 1  2 3"));
		assertEquals(1, OBJImportExport.loadFromOBJ(dir.resolve("s.obj").toString()).getNumFaces());
		// The folder "no" does not exist under dir.
		assertThrows(RuntimeException.class, () -> obj.startOBJExport(dir.resolve("no/x.obj").toString()));
	}

	/** Saved edges are written as OBJ "l" lines, which loadFromOBJ reads back. */
	@Test
	void edgesLoadBack() {
		String file = dir.resolve("e.obj").toString();
		OBJImportExport.saveEdgesAsOBJ(mesh(), file);
		Mesh back = OBJImportExport.loadFromOBJ(file);
		assertEquals(1, back.getNumEdges());
		// The edge (0, 2) is written with OBJ's 1-based indices and loads back with id 2.
		assertEquals(2, back.getEdge(0).n2.id);
	}

	/**
	 * Groups written by saveMeshes load as one mesh each, and the same exporter writes the same
	 * file again; quads load as two triangles.
	 */
	@Test
	void groupsAndQuadsToTriangles() throws Exception {
		String file = dir.resolve("g.obj").toString();
		Mesh other = mesh();
		// other keeps only the triangle 0, 2, 3 but still holds all four points.
		other.faces.remove(0);
		OBJImportExport obj = new OBJImportExport();
		obj.saveMeshes(new ArrayList<Mesh>(Arrays.asList(mesh(), other)), file);
		// A second save with the same exporter must not carry indices or groups over from the
		// first.
		obj.saveMeshes(new ArrayList<Mesh>(Arrays.asList(mesh(), other)), dir.resolve("g2.obj").toString());
		assertEquals(Files.readAllLines(dir.resolve("g.obj")), Files.readAllLines(dir.resolve("g2.obj")));
		ArrayList<Mesh> groups = OBJImportExport.loadOBJGroups(file);
		assertEquals(2, groups.size());
		// Each group loads only the points its faces use, so the second group has 3.
		assertEquals("2 4 1 3", groups.get(0).getNumFaces() + " " + groups.get(0).getNumPoints() + " "
				+ groups.get(1).getNumFaces() + " " + groups.get(1).getNumPoints());

		Mesh tris = OBJImportExport.loadFromOBJTriangulateQuads(file);
		// The quad becomes two triangles: 2 + 1 from the first group, plus 1 from the second.
		assertEquals(4, tris.getNumFaces());
		// The quad 0123 is cut along 0-2 into 012 and 230.
		assertEquals("012 230", ids(tris, tris.getFace(0)) + " " + ids(tris, tris.getFace(1)));
	}

	/** Faces grouped by colour, with a .mtl holding each colour. */
	@Test
	void coloursWithMtl() throws Exception {
		File file = dir.resolve("c.obj").toFile();
		Mesh mesh = mesh();
		mesh.getFace(0).col = 0xffff0000;
		mesh.getFace(1).col = 0xff0000ff;
		PApplet app = new PApplet();
		// red(), green() and blue() go through app.g.
		app.g = new PGraphics(); // red(), green(), blue() of a sketch without a window
		OBJImportExport.saveMeshAsOBJColors(app, mesh, file.getPath());
		List<String> obj = Files.readAllLines(file.toPath());
		// The .mtl is named after the whole .obj file name.
		assertEquals("mtllib ./c.obj.mtl", obj.get(0));
		assertEquals(Arrays.asList("usemtl -65536", "g -65536", "f 1 2 3 4", "usemtl -16776961", "g -16776961", "f 1 3 4"),
				obj.subList(5, obj.size()));
		List<String> mtl = Files.readAllLines(dir.resolve("c.obj.mtl"));
		// Kd holds each channel as 0 to 1.
		assertEquals(Arrays.asList("newmtl -16776961", "Kd 0.0  0.0 1.0", "newmtl -65536", "Kd 1.0  0.0 0.0"), mtl);
	}

	/** Given a bare file name, the .mtl is written beside the .obj in the working directory. */
	@Test
	void coloursWithBareFileName() {
		File obj = new File("bareColours.obj"), mtl = new File("bareColours.obj.mtl");
		PApplet app = new PApplet();
		app.g = new PGraphics();
		try {
			OBJImportExport.saveMeshAsOBJColors(app, mesh(), obj.getPath());
			assertTrue(mtl.isFile());
		} finally {
			// These files land in the working directory, not dir, so they are deleted even if the
			// assertion fails.
			obj.delete();
			mtl.delete();
		}
	}

	/** Groups that follow the vertices, as saveMeshAsOBJCommentsAsGroups writes them, load as one mesh each. */
	@Test
	void groupsAfterVerticesGiveNoEmptyMesh() {
		String file = dir.resolve("cg.obj").toString();
		Mesh mesh = mesh();
		mesh.getFace(1).comment = 1;
		OBJImportExport.saveMeshAsOBJCommentsAsGroups(mesh, new short[] {0, 1}, file);
		ArrayList<Mesh> groups = OBJImportExport.loadOBJGroups(file);
		assertEquals(2, groups.size());
		assertEquals(1, groups.get(0).getNumFaces());
	}
}
