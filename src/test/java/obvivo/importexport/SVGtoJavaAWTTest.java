/*
 * Round-trips SVG through SVGtoJavaAWT: elements built with its append methods, or written by hand
 * as other programs write them, are saved and read back as rectangles, colours, lines, text,
 * polygons, GeneralPaths and meshes. Expected results are compared as short text built by the
 * segments and points helpers, which keeps each check to one line.
 */
package obvivo.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import processing.core.PVector;

class SVGtoJavaAWTTest {

	@TempDir
	Path dir;

	/**
	 * Two rings of opposite winding in the x, y plane, a 4 by 3 rectangle and a right triangle
	 * with legs 1; the widest x, 6, is the width expected of the file saveMeshAsSVG writes.
	 */
	static Mesh squares() {
		Mesh mesh = new Mesh();
		mesh.addPoint(0, 0, 0); mesh.addPoint(4, 0, 0); mesh.addPoint(4, 3, 0); mesh.addPoint(0, 3, 0);
		mesh.addPoint(5, 0, 0); mesh.addPoint(6, 0, 0); mesh.addPoint(6, 1, 0);
		mesh.addFace(0, 1, 2, 3); // counter-clockwise
		mesh.addFace(6, 5, 4); // clockwise
		return mesh;
	}

	/** Segments of a path as text: M/L x,y and Z. */
	static String segments(GeneralPath path) {
		StringBuilder s = new StringBuilder();
		float[] c = new float[6];
		for (PathIterator pi = path.getPathIterator(null); !pi.isDone(); pi.next()) {
			// Coordinates are cut to int, and a curve segment would print as L with its first
			// control point, so only straight paths compare meaningfully.
			int type = pi.currentSegment(c);
			s.append(type == PathIterator.SEG_CLOSE ? "Z " : (type == PathIterator.SEG_MOVETO ? "M" : "L") + (int) c[0] + "," + (int) c[1] + " ");
		}
		return s.toString().trim();
	}

	static String points(Face f) {
		StringBuilder s = new StringBuilder();
		for (PVector v : f.getPoints()) s.append((int) v.x + "," + (int) v.y + " ");
		return s.toString().trim();
	}

	/** An SVG built and written by SVGtoJavaAWT reads back through its loaders. */
	@Test
	void buildWriteAndLoad() throws Exception {
		Element svg = SVGtoJavaAWT.createSVG();
		SVGtoJavaAWT.appendSVGRect(svg, new Rectangle2D.Float(1, 2, 3, 4)).setAttribute("fill", "rgb(255, 128, 0)");
		SVGtoJavaAWT.appendSVGPolygon(svg, Arrays.asList(new PVector(0, 0), new PVector(4, 0), new PVector(4, 3)));
		SVGtoJavaAWT.appendLine2D(svg, 1, 2, 3, 4);
		SVGtoJavaAWT.appendSVGPath(svg, squares());
		Element text = svg.getOwnerDocument().createElement("text");
		text.setAttribute("x", "5");
		text.setAttribute("y", "6");
		// The matrix moves the text by (10, 20), so x 5 and y 6 are expected back as 15 and 26;
		// the clone with translate and scale is expected at the same place.
		text.setAttribute("transform", "matrix(1 0 0 1 10 20)");
		text.setTextContent("label");
		svg.appendChild(text);
		Element text2 = (Element) text.cloneNode(true);
		text2.setAttribute("transform", "translate(10,20) scale(2)");
		svg.appendChild(text2);
		File file = dir.resolve("built.svg").toFile();
		SVGtoJavaAWT.writeSVG(svg, file.getPath());

		Element rect = (Element) XmlInOut.loadDoc(file).getElementsByTagName("rect").item(0);
		// getRect2D gives doubles, which equal the floats written because all four values are
		// small integers.
		assertEquals(new Rectangle2D.Double(1, 2, 3, 4), SVGtoJavaAWT.getRect2D(rect));
		assertEquals(new Color(255, 128, 0), SVGtoJavaAWT.getFillRGB(rect));
		assertEquals(new Point2D.Double(3, 4), SVGtoJavaAWT.loadLines(file).get(0).getP2());
		SVGText t = SVGtoJavaAWT.loadText(file).get(0);
		assertEquals("label 15.0 26.0", t.text + " " + t.x + " " + t.y);
		t = SVGtoJavaAWT.loadText(file).get(1);
		assertEquals("15.0 26.0", t.x + " " + t.y);
		assertEquals(Arrays.asList(new Point2D.Double(0, 0), new Point2D.Double(4, 0), new Point2D.Double(4, 3)),
				SVGtoJavaAWT.loadPolygons(file).get(0));
		// Only the mesh's path reaches the GeneralPath: the rectangle keeps its corner order and
		// the triangle its clockwise order.
		assertEquals("M0,0 L4,0 L4,3 L0,3 Z M6,1 L6,0 L5,0 Z", segments(SVGtoJavaAWT.loadSVGasGeneralPath(file.getPath())));
		assertEquals(1, SVGtoJavaAWT.loadSVGPathsasGeneralPaths(file.getPath()).size());
		Mesh back = SVGtoJavaAWT.loadSVGPathsAsMeshes(file.getPath()).get(0);
		assertEquals("0,0 4,0 4,3 0,3|6,1 6,0 5,0", points(back.getFace(0)) + "|" + points(back.getFace(1)));

		File meshFile = dir.resolve("mesh.svg").toFile();
		SVGtoJavaAWT.saveMeshAsSVG(squares(), meshFile.getPath());
		assertEquals(2, SVGtoJavaAWT.loadPolygons(meshFile).size());
		assertEquals(6.0, SVGtoJavaAWT.getSVGWidth(XmlInOut.loadDoc(meshFile)));
	}

	/**
	 * Paths as other drawing programs write them, in a file naming the W3C DTD (which must not be
	 * fetched): spaces after command letters, upper-case Z, several pairs after one M or L (line-tos),
	 * a path opening with a relative m (read as absolute), curve, h and v commands (skipped).
	 */
	@Test
	void pathsAsOtherProgramsWriteThem() throws Exception {
		File file = dir.resolve("other.svg").toFile();
		Files.write(file.toPath(), Arrays.asList("<?xml version=\"1.0\" encoding=\"UTF-8\"?>",
				"<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">",
				"<svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\">",
				"<path d=\"M 0 0 L 10 0 10 10 Z\"/>",
				"<path d=\"m 20,0 10,0 0,10 -10,0 z\"/>",
				"<path d=\"M 0,0 5,0 5,5 Z M 7,7 L 8,7 8,8 Z\"/>",
				"<path d=\"M 0 0 L 10 0 C 10 5 5 10 0 10 L 0 5 h 3 V 2 Z\"/>",
				"</svg>"));

		ArrayList<GeneralPath> paths = SVGtoJavaAWT.loadSVGPathsasGeneralPaths(file.getPath());
		// The pair after the first L is a further line-to, so 10,10 becomes L10,10.
		assertEquals("M0,0 L10,0 L10,10 Z", segments(paths.get(0)));
		// The opening m is absolute, while each later pair adds to the last point: 20,0, then
		// 30,0, 30,10 and 20,10.
		assertEquals("M20,0 L30,0 L30,10 L20,10 Z", segments(paths.get(1)));
		assertEquals("M0,0 L5,0 L5,5 Z M7,7 L8,7 L8,8 Z", segments(paths.get(2)));
		// The curve and the h and V commands are dropped with their numbers, leaving straight
		// segments to 10,0 and 0,5.
		assertEquals("M0,0 L10,0 L0,5 Z", segments(paths.get(3)));

		ArrayList<Mesh> meshes = SVGtoJavaAWT.loadSVGPathsAsMeshes(file.getPath());
		// The mesh reader gives the same points, without repeating the start at Z.
		assertEquals("0,0 10,0 10,10", points(meshes.get(0).getFace(0)));
		assertEquals("20,0 30,0 30,10 20,10", points(meshes.get(1).getFace(0)));
		assertEquals("0,0 5,0 5,5|7,7 8,7 8,8", points(meshes.get(2).getFace(0)) + "|" + points(meshes.get(2).getFace(1)));
		assertEquals("0,0 10,0 0,5", points(meshes.get(3).getFace(0)));
	}

	/** Black or white follows the face's winding in x,y (getArea() is never negative). */
	@Test
	void blackWhiteFollowsWinding() throws Exception {
		File file = dir.resolve("bw.svg").toFile();
		SVGtoJavaAWT.saveMeshAsSVGBlackWhite(squares(), file.getPath());
		NodeList polys = XmlInOut.loadDoc(file).getElementsByTagName("polygon");
		// The counter-clockwise rectangle is filled black and the clockwise triangle white.
		assertEquals("rgb(0,0,0) rgb(255,255,255)",
				((Element) polys.item(0)).getAttribute("fill") + " " + ((Element) polys.item(1)).getAttribute("fill"));
	}

	/** A minus after an exponent's E, as Java writes tiny floats, stays with its number in both path readers. */
	@Test
	void pathReadersKeepExponentMinus() {
		Mesh mesh = new Mesh();
		mesh.addPoint(1.0E-4f, 0, 0); mesh.addPoint(10, -4.371139E-8f, 0); mesh.addPoint(10, 10, 0);
		mesh.addFace(0, 1, 2);
		Element path = SVGtoJavaAWT.appendSVGPath(SVGtoJavaAWT.createSVG(), mesh);
		Face f = SVGtoJavaAWT.getPathAsMesh(path).getFace(0);
		assertEquals("1.0E-4 -4.371139E-8", f.getPoint(0).x + " " + f.getPoint(1).y);
		// The other coordinates are 10 or 0, so the bounds' minimum x and y must be exactly the
		// two tiny values.
		Rectangle2D b = SVGtoJavaAWT.getPathAsPath(path).getBounds2D();
		assertEquals("1.0E-4 -4.371139E-8", (float) b.getMinX() + " " + (float) b.getMinY());
	}

	/** A relative m after z is offset from the start of the subpath just closed. */
	@Test
	void relativeMoveAfterCloseInMesh() {
		Element path = SVGtoJavaAWT.createSVG().getOwnerDocument().createElement("path");
		// The first subpath starts at (0, 50) and is closed there; m 20,0 from that start gives
		// (20, 50), where an offset from the last drawn point (10, 60) would give (30, 60).
		path.setAttribute("d", "m 0,50 l 10,0 l 0,10 z m 20,0 l 10,0 l 0,10 z");
		assertEquals("20,50 30,50 30,60", points(SVGtoJavaAWT.getPathAsMesh(path).getFace(1)));
	}

	static void assertOnEllipse(double x, double y) {
		// The ellipse below has centre (50, 25) and semi-axes 50 and 25, so a point on it gives 1
		// within 0.01.
		assertEquals(1, Math.pow((x - 50) / 50, 2) + Math.pow((y - 25) / 25, 2), 0.01, x + "," + y);
	}

	/** A GeneralPath or PathIterator with curves is written as one flattened ring, each point once. */
	@Test
	void curvedShapesWrittenAsRings() throws Exception {
		Ellipse2D ellipse = new Ellipse2D.Float(0, 0, 100, 50);
		File file = dir.resolve("ellipse.svg").toFile();
		SVGtoJavaAWT.exportSVG(ellipse.getPathIterator(null), file.getPath(), 100, 50, 0, 0, 100, 50);
		String path = segments(SVGtoJavaAWT.loadSVGasGeneralPath(file.getPath()));
		// One move-to, at least eight line-tos and a close: the curves are flattened into straight
		// segments.
		assertTrue(path.matches("M[^ML]+( L[^ML]+){8,} Z"), path);
		float[] c = new float[6];
		for (PathIterator pi = SVGtoJavaAWT.loadSVGasGeneralPath(file.getPath()).getPathIterator(null); !pi.isDone(); pi.next())
			if (pi.currentSegment(c) != PathIterator.SEG_CLOSE) assertOnEllipse(c[0], c[1]);
		Mesh mesh = SVGtoJavaAWT.loadSVGPathsAsMeshes(file.getPath()).get(0);
		assertEquals(1, mesh.getNumFaces());
		for (PVector v : mesh.getFace(0).getPoints()) assertOnEllipse(v.x, v.y);

		Element svg = SVGtoJavaAWT.createSVG();
		SVGtoJavaAWT.appendSVGPolygon(svg, new GeneralPath(ellipse));
		File polyFile = dir.resolve("ellipsePolygon.svg").toFile();
		SVGtoJavaAWT.writeSVG(svg, polyFile.getPath());
		Vector<Vector<Point2D>> polys = SVGtoJavaAWT.loadPolygons(polyFile);
		assertEquals(1, polys.size());
		// A GeneralPath given to appendSVGPolygon also comes back as one polygon of flattened
		// points on the ellipse.
		assertTrue(polys.get(0).size() > 8);
		for (Point2D p : polys.get(0)) assertOnEllipse(p.getX(), p.getY());
	}
}
