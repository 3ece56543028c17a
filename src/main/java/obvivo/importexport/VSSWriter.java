/*
 * Writes drawing commands as a procedure script to a text file. The constructor opens the file and
 * prints the procedure header and variable declarations. getVSSGraphic hands out a Graphics2D that
 * prints commands into that same stream, and closeVSS prints the closing lines and closes the
 * stream. Calls must therefore go in the order construct, draw, close. Of the graphics methods,
 * only draw, drawLine, the int drawString, drawOval, drawRect and fillRect print anything; the
 * others return at once without output.
 */
package obvivo.importexport;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.RenderingHints.Key;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.AttributedCharacterIterator;
import java.util.Map;

/**
 * Call the Constructor with the File where you want to write
 * The getVSSGraphic() methode will return the Graphic to draw on. You may use
 * the normal Graphics2D Commands to draw.
 * use the closeVSS() method to close the stream to the file and finish
 * the vss-script
 */
public class VSSWriter{

	/**
	 * The header in the constructor and the run call in closeVSS both read this field, so the two
	 * always name the same procedure.
	 */
	String scriptName = "vssSkript";
	/**
	 * This one stream is shared with every graphics object handed out. If opening the file fails
	 * it stays null, and any later write through it throws NullPointerException.
	 */
	PrintStream p;

	public VSSWriter(File file) {
		try {
			// FileOutputStream truncates an existing file, so each writer starts a fresh script.
			FileOutputStream out = new FileOutputStream(file.getAbsolutePath() );
			p = new PrintStream(out);
			// The declarations come before Begin so that every command printed later lands inside
			// the procedure body.
			p.println("PROCEDURE "+scriptName+";");
			p.println("VAR");
			p.println("hd:HANDLE;");
			p.println("hd1:HANDLE;");
			p.println("bl:BOOLEAN;");
			p.println("Begin");
		} catch (Exception e) {
			// The exception is only reported, so the constructor still returns normally and the
			// caller gets no signal of the failure.
			System.err.println("error writing file");
		}
	}

	/**
	 * get the VectorWorks handler to draw on. For all the comands you can use inside the handler
	 * check out the inner class VSSGraphics2D.
	 */
	public Graphics2D getVSSGraphic(){
		// Each call wraps the same stream in a new object, so graphics from several calls
		// interleave their commands in call order.
		return new VSSGraphics2D(p);
	}

	/**
	 * close the stream to the file. for more information see at:
	 * {@link VSSWriter#getVSSGraphic()}
	 */
	public void closeVSS(){
		// end closes the procedure body and run then invokes it, which is why both must follow all
		// drawing output.
		p.println("end;");
		p.println("run ("+scriptName+");");
		// PrintStream does not throw on writes after closing, so drawing done after this point is
		// silently lost.
		p.close();
	}


	/**
	 * VSS handler to write the vss code to the stream.
	 */
	class VSSGraphics2D extends Graphics2D{

		PrintStream p;
		protected VSSGraphics2D(PrintStream p) {
			super();
			this.p = p;
		}

		/**
		 * Used after an oval's command block to leave an empty separator line in the script.
		 */
		protected void newline(){
			p.println();
		}

		public void draw(Shape s) {
			// The outline is written segment by segment as drawLine writes lines, curves flattened,
			// a closepath as a line back to the subpath's start; zero-length segments are skipped.
			float[] c = new float[6];
			float x = 0, y = 0, mx = 0, my = 0;
			// A null transform keeps the shape's own coordinates, and a flatness of 0.5
			// approximates curves with line segments that stay within half a unit of the true
			// curve.
			for (PathIterator pi = s.getPathIterator(null, 0.5); !pi.isDone(); pi.next()) {
				int type = pi.currentSegment(c);
				// Example: square moveTo(0,0), lineTo(10,0), lineTo(10,10), close gives lines
				// (0,0)-(10,0), (10,0)-(10,10), and (10,10)-(0,0) from the stored start.
				if (type == PathIterator.SEG_CLOSE) { c[0] = mx; c[1] = my; }
				if (type == PathIterator.SEG_MOVETO) { mx = c[0]; my = c[1]; }
				else if (c[0] != x || c[1] != y) this.drawLine(Math.round(x), Math.round(y), Math.round(c[0]), Math.round(c[1]));
				// Updating after every segment, moveTo included, makes the next line start where
				// the pen currently is.
				x = c[0]; y = c[1];
			}
		}

		public boolean drawImage(Image img, AffineTransform xform,
				ImageObserver obs) {
			return false;
		}

		public void drawImage(BufferedImage img, BufferedImageOp op, int x,
				int y) {

		}

		public void drawRenderableImage(RenderableImage img, AffineTransform xform) {

		}

		public void drawRenderedImage(RenderedImage img, AffineTransform xform) {

		}

		/**
		 * The string is printed as given, without added quotes, so drawString("A", 3, 4) yields
		 * write(3,4,A);.
		 */
		public void drawString(String str, int x, int y) {
			p.print("write(");
			p.print(x); p.print(",");
			p.print(y); p.print(",");
			p.print(str);
			p.println(");");
		}

		public void drawString(String str, float x, float y) {

		}

		public void drawString(AttributedCharacterIterator iterator, int x,
				int y) {

		}

		public void drawString(AttributedCharacterIterator iterator, float x,
				float y) {

		}

		public void drawGlyphVector(GlyphVector g, float x, float y) {

		}

		public void fill(Shape s) {
		}

		public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
			return false;
		}

		public GraphicsConfiguration getDeviceConfiguration() {
			
			return null;
		}

		public void setComposite(Composite comp) {
			

		}

		public void setPaint(Paint paint) {
			

		}

		public void setStroke(Stroke s) {
			

		}

		public void setRenderingHint(Key hintKey, Object hintValue) {
			

		}

		public Object getRenderingHint(Key hintKey) {
			
			return null;
		}

		public void setRenderingHints(Map<?, ?> hints) {

		}

		public void addRenderingHints(Map<?, ?> hints) {

		}

		public RenderingHints getRenderingHints() {

			return null;
		}

		public void translate(int x, int y) {

		}

		public void translate(double tx, double ty) {

		}

		public void rotate(double theta) {

		}

		public void rotate(double theta, double x, double y) {

		}

		public void scale(double sx, double sy) {

		}

		public void shear(double shx, double shy) {

		}

		public void transform(AffineTransform Tx) {

		}

		public void setTransform(AffineTransform Tx) {

		}

		public AffineTransform getTransform() {

			return null;
		}

		public Paint getPaint() {

			return null;
		}

		public Composite getComposite() {

			return null;
		}

		public void setBackground(Color color) {

		}

		public Color getBackground() {

			return null;
		}

		public Stroke getStroke() {

			return null;
		}

		public void clip(Shape s) {

		}

		public FontRenderContext getFontRenderContext() {

			return null;
		}

		public Graphics create() {
			
			return null;
		}

		public Color getColor() {
			return null;
		}

		public void setColor(Color c) {
			

		}

		public void setPaintMode() {
			

		}

		public void setXORMode(Color c1) {
			

		}

		public Font getFont() {
			
			return null;
		}

		public void setFont(Font font) {

		}

		public FontMetrics getFontMetrics(Font font) {
			
			return null;
		}

		public Rectangle getClipBounds() {
			
			return null;
		}

		public void clipRect(int x, int y, int width, int height) {

		}

		public void setClip(int x, int y, int width, int height) {

		}

		public Shape getClip() {
			
			return null;
		}

		public void setClip(Shape clip) {

		}

		public void copyArea(int x, int y, int width, int height, int dx,
				int dy) {

		}

		/**
		 * Every line is written as its own moveTo and lineTo pair; drawLine(0,0,5,5) yields
		 * moveTo(0,0); then lineTo(5,5);.
		 */
		public void drawLine(int x1, int y1, int x2, int y2) {
			p.print("moveTo(");
			p.print(x1); p.print(",");
			p.print(y1);
			p.println(");");
			p.print("lineTo(");
			p.print(x2); p.print(",");
			p.print(y2);
			p.println(");");
		}

		public void fillRect(int x, int y, int width, int height) {
			// Only the outline is written, so a filled rectangle appears the same as drawRect
			// would draw it.
			this.drawRect(x, y, width, height);
		}

		public void clearRect(int x, int y, int width, int height) {

		}

		public void drawRoundRect(int x, int y, int width, int height,
				int arcWidth, int arcHeight) {

		}

		public void fillRoundRect(int x, int y, int width, int height,
				int arcWidth, int arcHeight) {

		}

		public void drawOval(int x, int y, int width, int height) {
			// The oval is written from its bounding box: drawOval(10,20,30,40) gives
			// moveTo(10,20); then resizeTo(40,60); before Ellipse.
			p.print("moveTo(");
			p.print(x); p.print(",");
			p.print(y);
			p.println(");");
			p.print("resizeTo(");
			p.print(x+width); p.print(",");
			p.print(y+height);
			p.println(");");
			p.println("Ellipse;");
			// These two polygon commands follow the ellipse with no points added between them.
			p.println("beginPoly;");
			p.println("endPoly;");
			newline();
		}

		public void fillOval(int x, int y, int width, int height) {

		}

		public void drawArc(int x, int y, int width, int height, int startAngle,
				int arcAngle) {

		}

		public void fillArc(int x, int y, int width, int height, int startAngle,
				int arcAngle) {

		}

		public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {

		}

		public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {

		}

		public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {

		}

		public void drawRect(int x, int y, int width, int height) {
			// The polygon is closed before a new one begins, and the first corner is repeated at
			// the end; drawRect(0,0,4,2) adds (0,0), (4,0), (4,2), (0,2), (0,0).
			p.println("closePoly;");
			p.println("beginPoly;");
			p.print("addPoint(");
			p.print(x); p.print(", ");
			p.print(y);
			p.println(");");
			p.print("addPoint(");
			p.print(x+width); p.print(", ");
			p.print(y);
			p.println(");");
			p.print("addPoint(");
			p.print(x+width); p.print(", ");
			p.print(y+height);
			p.println(");");
			p.print("addPoint(");
			p.print(x); p.print(", ");
			p.print(y+height);
			p.println(");");
			p.print("addPoint(");
			p.print(x); p.print(", ");
			p.print(y);
			p.println(");");
			p.println("endPoly;");
		}

		public boolean drawImage(Image img, int x, int y, Color bgcolor,
				ImageObserver observer) {

			return false;
		}

		public boolean drawImage(Image img, int x, int y, ImageObserver observer) {

			return false;
		}

		public boolean drawImage(Image img, int x, int y, int width, int height,
				Color bgcolor, ImageObserver observer) {

			return false;
		}

		public boolean drawImage(Image img, int x, int y, int width, int height,
				ImageObserver observer) {

			return false;
		}

		public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
				int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer) {

			return false;
		}

		public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2,
				int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {

			return false;
		}

		/**
		 * Disposing the graphics leaves the shared stream open; the file is closed only by
		 * closeVSS.
		 */
		public void dispose() {

		}

	}

}
