/*
 * Renders Processing shapes into an in-memory SVG DOM and saves it as a file. The constructor
 * builds a document with an svg root. Each vertex call adds a point to a buffer, and endShape
 * turns that buffer into index faces according to the mode set by beginShape. Each face is
 * appended as a polygon element, using only the x and y coordinates. drawLine and drawPolyLine
 * append elements directly without the buffer, and dispose serializes the whole document to
 * filePath.
 */
package obvivo.importexport;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PVector;

public class SVGExporter extends PGraphics{
	PrintStream printstream;
	// XML Dokument Objekte und Handles
	Document xmlDoc;
	Element svgRoot;
	
	// Datei-Name
	String filePath;

	/**
	 * Mode recorded by beginShape and read by endShape; any value without its own case falls into
	 * the single-polygon default.
	 */
	int shapeMode;
	/**
	 * Value shapeMode is reset to after every endShape.
	 */
	public static final int defMode = 8;

	// Sonstige:
	int endIndex;
	int startIndex;
	// Vertices since beginShape, written as faces by endShape
	ArrayList<PVector> vertices = new ArrayList<PVector>();
	
	// TODO Kein SVG Dokument geöffnet?
	public SVGExporter(int width, int height, PApplet applet, String path) {
		// Width, height and applet are not used; only the path matters.
		this(path);
	}

	public SVGExporter(String path) {
		this.filePath = path;
		createXMLDocument();		
	}
	
	/**
	 * Narrowed to float because PVector stores floats.
	 */
	private void writeVertex(double[] v) {
		vertices.add(new PVector((float) v[0], (float) v[1], (float) v[2]));
	}	

	/**
	 * Face entries are indices into the vertices buffer, so this must run before endShape clears
	 * it.
	 */
	private void writeFace(int[] face) {
		PVector[] pts = new PVector[face.length];
		for (int i = 0; i < face.length; i++) pts[i] = vertices.get(face[i]);
		appendPoints("polygon", pts);
	}

	@Override
	public void beginDraw() {
	}

	@Override
	public void endDraw() {
		
	}
	
	public boolean displayable() {
		return false;
	}
	
	@Override
	public void beginShape(int mode) {
		this.shapeMode = mode;
	}

	@Override
	public void vertex(float x, float y) {
		// 2D vertices are stored with z = 0, and z is never written to the SVG anyway.
		vertex(x, y, 0);
	}

	@Override
	public void vertex(float x, float y, float z) {
		double[] v = { x, y, z };
		writeVertex(v);
	}

	public void vertex(double x, double y, double z) {
		double[] v = { x, y, z };
		writeVertex(v);
	}
	

	@Override
	public void endShape(int close) {

		// The close flag is ignored, because every face becomes an SVG polygon, which closes
		// itself.
		endShape();
	}
	
	/**
	 * Builds the same points string as appendPoints, but from a List, e.g. (1,2),(3,4) gives
	 * "1.0,2.0 3.0,4.0".
	 */
	public void drawPolyLine(List<? extends PVector> pts){
		Element xmlPolyline = xmlDoc.createElement("polyline");
		svgRoot.appendChild(xmlPolyline);
		String attrPoints = new String();
		for(int i = 0; i < pts.size(); i++){
			if(i > 0) attrPoints += " ";
			PVector v = pts.get(i);
			attrPoints += (v.x + "," + v.y);
		}
		xmlPolyline.setAttribute("points", attrPoints);
	}
	
	public void drawLine(float x1, float y1, float x2, float y2){
		Element xmLine = xmlDoc.createElement("line");
		svgRoot.appendChild(xmLine);
		// Float concatenation gives Java's decimal form, e.g. 5 becomes "5.0".
		xmLine.setAttribute("x1",x1 + "");
		xmLine.setAttribute("y1",y1 + "");
		xmLine.setAttribute("x2",x2 + "");
		xmLine.setAttribute("y2",y2 + "");
	}
	
	public void drawPolyLine(PVector[] pts){
		appendPoints("polyline", pts);
	}

	/**
	 * Points are separated by spaces and each point is written as "x,y"; an empty array yields an
	 * empty points attribute.
	 */
	private void appendPoints(String tag, PVector[] pts){
		Element xmlElement = xmlDoc.createElement(tag);
		svgRoot.appendChild(xmlElement);
		String attrPoints = new String();
		for(int i = 0; i < pts.length; i++){
			if(i > 0) attrPoints += " ";
			PVector v = pts[i];
			attrPoints += (v.x + "," + v.y);
		}
		xmlElement.setAttribute("points", attrPoints);
	}

	@Override
	public void endShape() {
		// Faces are numbered from the start of the buffer, since the buffer holds only the current
		// shape.
		startIndex = 0;
		endIndex = vertices.size() - 1;
		
		// Face-Indizes werden je nach Modus berechnet und als polygon ausgegeben
		int[] actFace;
	
		switch (this.shapeMode) {
		// LINES emits nothing, but its vertices are still discarded below.
		case LINES:
			break;
		case TRIANGLES:{
			actFace = new int[3];
			// With 6 vertices (endIndex 5) this gives faces (0,1,2) and (3,4,5).
			for (int i = startIndex; i < endIndex; i = i+3) {
				actFace[0] = i;
				actFace[1] = i + 1;
				actFace[2] = i + 2;
				writeFace(actFace);
				actFace = new int[3];
			};
			break;
		}
		case TRIANGLE_STRIP:{
			actFace = new int[3];
			for (int i = startIndex + 2; i <= endIndex; i++) {
				// Odd steps swap the last two indices to keep a uniform winding: with 5 vertices
				// this gives (2,1,0), (3,1,2), (4,3,2).
				if(i % 2 == 0){
					actFace[0] = i;
					actFace[1] = i - 1;
					actFace[2] = i - 2;
				}else{
					actFace[0] = i;
					actFace[2] = i - 1;
					actFace[1] = i - 2;
				}
				writeFace(actFace);
				actFace = new int[3];
			};
			break;
		}
		case TRIANGLE_FAN:{
			actFace = new int[3];
			// Each face shares vertex 0, so 5 vertices give (0,1,2), (0,2,3), (0,3,4).
			for (int i = startIndex + 1; i < endIndex; i++) {
				actFace[0] = startIndex;
				actFace[1] = i;
				actFace[2] = i + 1;
				writeFace(actFace);
				actFace = new int[3];
			};
			break;
		}
		case QUADS:{
			actFace = new int[4];
			// With 8 vertices (endIndex 7) this gives (0,1,2,3) and (4,5,6,7).
			for (int i = startIndex; i < endIndex; i = i + 4) {
				actFace[0] = i;
				actFace[1] = i + 1;
				actFace[2] = i + 2;
				actFace[3] = i + 3;
				writeFace(actFace);
				actFace = new int[4];
			};
			break;
		}

		case QUAD_STRIP:{
			System.out.println("QUAD_STRIP");
			actFace = new int[4];
			// Takes 1 then 3 then 2 so that the outline goes around the quad rather than
			// zig-zagging; 6 vertices give (0,1,3,2) and (2,3,5,4).
			for (int i = startIndex; i + 3 <= endIndex; i = i + 2) {
				actFace[0] = i;
				actFace[1] = i + 1;
				actFace[2] = i + 3;
				actFace[3] = i + 2;
				writeFace(actFace);
				actFace = new int[4];
			};
			break;
		}
		default:{
			System.out.println("Default");
			// One polygon over all buffered vertices; an empty buffer (endIndex -1) gives a
			// zero-length face and an empty polygon.
			actFace = new int[endIndex + 1 - startIndex];
			for (int i = startIndex; i < endIndex + 1; i++) {
				actFace[i-startIndex] = i;
			};
			writeFace(actFace);
			break;
		}
		};
		// Set mode back to default
		this.shapeMode = SVGExporter.defMode;
		// Clearing the buffer keeps the next shape's indices starting at 0.
		vertices.clear();

	}
	
	@Override
	public void dispose() {
		// The file is written only here, so nothing reaches disk until dispose runs.
		writeXMLDocument(xmlDoc, new File(filePath));
	}
	
 // XML Handling
    
    public static Element appendSVGROOT(Document doc){
		// The namespace is set as a plain attribute, which the serializer writes out unchanged.
		Element svg = doc.createElement("svg");
		svg.setAttribute("version", "1.1");
		svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
		doc.appendChild(svg);		
		return svg;
	}
	
	public Document createXMLDocument(){
		xmlDoc = null;
		try {
			DocumentBuilderFactory docBFac = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuild = docBFac.newDocumentBuilder();
			xmlDoc = docBuild.newDocument();
			svgRoot = appendSVGROOT(xmlDoc); 		
		} catch (Exception e) {
			// On failure the method returns null and svgRoot keeps its old value.
			System.out.println("Dokument konnte nicht erzeugt werden");
		}
		
		return xmlDoc;
	}	
	
	
	public void writeXMLDocument(Document doc, File file){
		// A null file writes nothing. A file that cannot be written throws.
		if(file != null){
			try {
				Source source = new DOMSource(doc);
				Result result = new StreamResult(file);
				Transformer xformer = TransformerFactory.newInstance().newTransformer();
		        // Output has no XML declaration and is indented.
		        xformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				xformer.setOutputProperty(OutputKeys.INDENT, "yes");
		        xformer.transform(source, result);
			} catch (TransformerConfigurationException e) {
				throw new RuntimeException("could not write " + file, e);
			} catch (TransformerException e){
				throw new RuntimeException("could not write " + file, e);
			}			
		}
	}

}
