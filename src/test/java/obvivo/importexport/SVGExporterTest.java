package obvivo.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.awt.geom.Point2D;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import processing.core.PConstants;
import processing.core.PVector;

class SVGExporterTest {

	@TempDir
	Path dir;

	static String attr(Document doc, String tag, String name) {
		// Only the first element with that tag is read.
		return ((Element) doc.getElementsByTagName(tag).item(0)).getAttribute(name);
	}

	/** SVGExporter and SVGStax write files that parse and hold what was drawn; a file that cannot be written throws. */
	@Test
	void exporterAndStaxWriteElements() throws Exception {
		File file = dir.resolve("exporter.svg").toFile();
		SVGExporter svg = new SVGExporter(file.getPath());
		svg.drawLine(1, 2, 3, 4);
		svg.drawPolyLine(Arrays.asList(new PVector(0, 0), new PVector(5, 6)));
		svg.dispose();
		Document doc = XmlInOut.loadDoc(file);
		assertEquals("svg", doc.getDocumentElement().getTagName());
		// Coordinates are written as Java float text, such as "3.0".
		assertEquals("3.0 4.0", attr(doc, "line", "x2") + " " + attr(doc, "line", "y2"));
		assertEquals("0.0,0.0 5.0,6.0", attr(doc, "polyline", "points"));
		assertThrows(RuntimeException.class, () -> new SVGExporter(dir.resolve("no/x.svg").toString()).dispose());

		File staxFile = dir.resolve("stax.svg").toFile();
		SVGStax stax = new SVGStax();
		stax.startSVG(staxFile.getPath());
		// The second value becomes the svg height.
		stax.setAttributeViewPort("10px", "20px");
		stax.beginPolygon(Arrays.asList(new PVector(1, 2), new PVector(3, 4), new PVector(5, 0)));
		stax.setAttributeColorFill(255, 0, 0);
		stax.endElement();
		stax.endSVG();
		doc = XmlInOut.loadDoc(staxFile);
		assertEquals("20px", attr(doc, "svg", "height"));
		// The fill is written as rgb(r,g,b), without spaces.
		assertEquals("1.0,2.0 3.0,4.0 5.0,0.0 rgb(255,0,0)", attr(doc, "polygon", "points") + " " + attr(doc, "polygon", "fill"));
	}

	/** The vertices between beginShape(QUADS) and endShape() are written as one polygon per quad. */
	@Test
	void quadsWrittenAsPolygons() throws Exception {
		File file = dir.resolve("quads.svg").toFile();
		SVGExporter svg = new SVGExporter(file.getPath());
		svg.beginShape(PConstants.QUADS);
		// Eight vertices make two quads, and the second quad holds vertices 4 to 7.
		for (int i = 0; i < 8; i++) svg.vertex(i, 10 * i, 0f);
		svg.endShape();
		svg.dispose();
		Vector<Vector<Point2D>> polys = SVGtoJavaAWT.loadPolygons(file);
		assertEquals(2, polys.size());
		assertEquals(Arrays.asList(new Point2D.Double(4, 40), new Point2D.Double(5, 50), new Point2D.Double(6, 60),
				new Point2D.Double(7, 70)), polys.get(1));
		assertEquals(4, polys.get(0).size());
	}

	/**
	 * A recorder gets a sketch's points through vertex(x, y), as beginRecord and 2D beginRaw hand them;
	 * the LINES shape in which P3D's beginRaw hands stroke outlines is skipped.
	 */
	@Test
	void recordedShapesKeepTheirPointsAndLinesAreSkipped() throws Exception {
		File file = dir.resolve("recorded.svg").toFile();
		SVGExporter svg = new SVGExporter(file.getPath());
		// triangle() reaches the recorder as three vertex(x, y) calls, which give one polygon of
		// three points.
		svg.triangle(10, 10, 100, 10, 50, 80);
		svg.beginShape(PConstants.QUADS);
		svg.vertex(120, 120); svg.vertex(180, 120); svg.vertex(180, 180); svg.vertex(120, 180);
		svg.endShape();
		svg.beginShape(PConstants.LINES);
		svg.vertex(0, 0); svg.vertex(300, 300);
		svg.endShape();
		svg.dispose();
		Vector<Vector<Point2D>> polys = SVGtoJavaAWT.loadPolygons(file);
		// Only the triangle and the quad are written, so the LINES shape added nothing.
		assertEquals(2, polys.size());
		assertEquals(Arrays.asList(new Point2D.Double(10, 10), new Point2D.Double(100, 10), new Point2D.Double(50, 80)), polys.get(0));
		assertEquals(Arrays.asList(new Point2D.Double(120, 120), new Point2D.Double(180, 120), new Point2D.Double(180, 180),
				new Point2D.Double(120, 180)), polys.get(1));
	}
}
