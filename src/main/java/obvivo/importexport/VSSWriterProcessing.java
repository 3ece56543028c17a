package obvivo.importexport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Converter Class for the VectorWorks Script Language (VSS).
 *  You call the Constructor with a String for the File. It wil be written to. 
 *  The drawing methods implemente processing's drawing options. 
 *  
 *  use the closeVSS() method to close the stream to the file and finish
 *  the vss-script
 *
 */
public class VSSWriterProcessing{

	String scriptName = "ProcessingExport";
	/**
	 * Both flags start false and are only recorded, never read in drawing.
	 */
	boolean fill, stroke;
	float strokeWeight = 0.1f;
	PrintStream p;
	/**
	 * The pattern cache starts at 1, so the first noFill() or line() writes FillPat(0), but a
	 * first request for 1 writes nothing.
	 */
	int cFillPat=1, cPenPat=1;

	/**
	 * @param path give the path here where the export file should be placed. 
	 */
	public VSSWriterProcessing(String path) {
		System.out.println("VSS export started.");
		System.out.println("close with -closeVSS()-");
		File file = new File(path);
		
		try {
			FileOutputStream out = new FileOutputStream(file.getAbsolutePath() );
			p = new PrintStream(out);
			p.println("PROCEDURE "+scriptName+";");
			p.println("VAR");
			p.println("hd:HANDLE;");
			p.println("hd1:HANDLE;");
			p.println("bl:BOOLEAN;");
			p.println("Begin");
		} catch (Exception e) {
			throw new RuntimeException("error writing file " + path, e);
		}
	}


	/**
	 * Draws a closed 2D Polyline to the VectorWorks.
	 * @param vertices
	 */
	public void drawClosedPoly2D(float[][] vertices) {
		// Each vertex row needs at least two entries; only x and y are written, extra entries are
		// ignored.
		p.println("closePoly;");
		p.println("beginPoly;");
		for (int i=0; i<vertices.length; i++){
			float x = vertices[i][0];
			float y = vertices[i][1];
			p.println("addPoint("+x+","+y+");");
		}
		p.println("endPoly;");
	}


	/**
	 * draw lines
	 */
	public void line(float x1, float y1, float x2, float y2) {
		// A line always switches to pen on and fill off, overriding earlier noStroke() or fill()
		// until changed again.
		doPenPat(1);
		doFillPat(0);
		p.print("moveTo(");
		p.print(x1);
		p.print(",");
		p.print(y1);
		p.println(");");
		p.print("lineTo(");
		p.print(x2);
		p.print(",");
		p.print(y2);
		p.println(");");
	}


	public void noFill() {
		doFillPat(0);
		fill = false;
	}


	public void noStroke() {
		doPenPat(0);
		stroke = false;
	}


	/**
	 * Unlike the strokeWeight field, this writes the size straight to the script and does not
	 * store it.
	 */
	public void strokeWeight(int m) {
		p.println("PenSize("+m+");");
	}


	/**
	 * Draws outlines of shapes
	 */
	public void stroke(int r, int g, int b) {
		stroke = true;
		doPenPat(1);
		String colorString = "";
		colorString += getIntVWColor(r);
		colorString += ","+getIntVWColor(g);
		colorString += ","+getIntVWColor(b);
		p.println("PenFore("+colorString+");");
	}


	/**
	 * fill Shapes
	 */
	public void fill(int r, int g, int b) {
		fill = true;
		doFillPat(1);
		String colorString = "";
		colorString += getIntVWColor(r);
		colorString += ","+getIntVWColor(g);
		colorString += ","+getIntVWColor(b);
		p.println("FillBack("+colorString+");");
	}


	/**
	 * close the stream to the file. following actions will not have any effect!
	 */
	public void closeVSS(){
		p.println("end;");
		p.println("run ("+scriptName+");");
		p.close();
		System.out.println("VSS export completed.");
	}


	/**
	 * checks state of PenPattern and makes change only if necessary
	 */
	private void doPenPat(int i) {
		// Writes a command only when the pattern changes, so repeated calls add no lines.
		if (cPenPat != i) {
			cPenPat = i;
			p.println("PenPat("+cPenPat+");");
		}
	}


	/**
	 * checks state of FillPattern and makes change only if necessary
	 */
	private void doFillPat(int i) {
		if (cFillPat != i) {
			cFillPat = i;
			p.println("FillPat("+cFillPat+");");
		}
	}


	/**
	 * Converts RGB color range into VW matching range
	 * range of RGB: 0-255
	 * range of VW : 0-65535
	 */
	private int getIntVWColor(int c) {
		// Scales by 65535/255, e.g. 255 gives 65535, 128 gives 32896, 1 gives 257; values outside
		// 0 to 255 are not clamped.
		return (int) (c* 65535.0 / 255.0);
	}
}
