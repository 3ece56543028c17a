/*
 * Checks the script text that the two VSS writers put into a file. Drawing calls go either through
 * the Graphics2D that VSSWriter hands out or straight to VSSWriterProcessing. closeVSS is called
 * before the file is read back, because the expected closing "end;" and "run" lines only appear
 * after it. Each test then compares the lines from index 5 onward against the expected drawing
 * commands; of the first five lines, only the first is checked.
 */
package obvivo.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VSSWriterTest {

	/**
	 * JUnit gives each test a fresh temporary directory, so the .vss files of the two tests never
	 * meet.
	 */
	@TempDir
	Path dir;

	/** VSSWriter's Graphics2D and VSSWriterProcessing write their script lines. */
	@Test
	void writersWriteScriptLines() throws Exception {
		File file = dir.resolve("g2d.vss").toFile();
		VSSWriter writer = new VSSWriter(file);
		Graphics2D g = writer.getVSSGraphic();
		g.drawLine(1, 2, 3, 4);
		g.drawString("hi", 5, 6);
		writer.closeVSS();
		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("PROCEDURE vssSkript;", lines.get(0));
		// The sublist from index 5 skips the header block. drawLine becomes a moveTo to its start
		// and a lineTo to its end, and drawString writes x and y before the text.
		assertEquals(Arrays.asList("Begin", "moveTo(1,2);", "lineTo(3,4);", "write(5,6,hi);", "end;", "run (vssSkript);"),
				lines.subList(5, lines.size()));

		file = dir.resolve("processing.vss").toFile();
		VSSWriterProcessing vss = new VSSWriterProcessing(file.getPath());
		// fill(255, 0, 0) is expected as FillBack(65535,0,0), so a 0 to 255 channel comes out
		// scaled by 257 (255 * 257 = 65535).
		vss.fill(255, 0, 0);
		vss.drawClosedPoly2D(new float[][] { { 0, 0 }, { 1, 0 }, { 1, 1 } });
		vss.line(0, 0, 2, 2);
		vss.closeVSS();
		lines = Files.readAllLines(file.toPath());
		// Polygon corners and line ends are written as Java prints floats, for example 1.0, while
		// the Graphics2D path above writes whole ints.
		assertEquals(Arrays.asList("Begin", "FillBack(65535,0,0);", "closePoly;", "beginPoly;", "addPoint(0.0,0.0);",
				"addPoint(1.0,0.0);", "addPoint(1.0,1.0);", "endPoly;", "FillPat(0);", "moveTo(0.0,0.0);", "lineTo(2.0,2.0);",
				"end;", "run (ProcessingExport);"), lines.subList(5, lines.size()));
	}

	/** draw(Shape) writes the shape's own outline as moveTo/lineTo lines, not a fixed oval. */
	@Test
	void drawShapeWritesOutline() throws Exception {
		File file = dir.resolve("shape.vss").toFile();
		VSSWriter writer = new VSSWriter(file);
		Graphics2D g = writer.getVSSGraphic();
		// The 30 x 40 rectangle at (100, 200) is expected as four separate moveTo/lineTo pairs:
		// right, down, left, then back to (100,200). Each side starts with its own moveTo. The
		// line follows as one pair, and subList(5, 18) takes exactly these 13 lines.
		g.draw(new Rectangle(100, 200, 30, 40));
		g.draw(new Line2D.Float(300, 400, 500, 600));
		writer.closeVSS();
		assertEquals(Arrays.asList("Begin", "moveTo(100,200);", "lineTo(130,200);", "moveTo(130,200);", "lineTo(130,240);",
				"moveTo(130,240);", "lineTo(100,240);", "moveTo(100,240);", "lineTo(100,200);", "moveTo(300,400);",
				"lineTo(500,600);", "end;", "run (vssSkript);"), Files.readAllLines(file.toPath()).subList(5, 18));
	}
}
