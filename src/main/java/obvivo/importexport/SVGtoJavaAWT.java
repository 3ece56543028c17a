package obvivo.importexport;

import obvivo.mesh.Face;
import obvivo.mesh.Mesh;
import obvivo.mesh.Node;
import obvivo.polygon.Polygon;
import obvivo.polygon.PolygonFunctions;
import obvivo.primitives.Box;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import processing.core.PVector;

/**
 * Methods that convert java.awt objects to svg elements and vice versa
 *
 */
public class SVGtoJavaAWT
{
  /**
   * Creates the root element svg
   * @return
   */
  public static Element createSVG()
  {
    Document doc = XmlInOut.createDom();
    return appendSVGROOT(doc);
  }

  
  public static void writeSVG(Element element, String filePath)
  {
    XmlInOut.writeXmlFile(element.getOwnerDocument(), new File(filePath));
  }
  
  
  /**
   * Appends the root svg element
   * @param doc
   * @return
   */
  public static Element appendSVGROOT(Document doc)
  {
    Element svg = doc.createElement("svg");
    svg.setAttribute("version", "1.1");
    svg.setAttribute("xmlns", "http://www.w3.org/2000/svg");
    // The svg element becomes the document root. Calling this on a document that already has a
    // root element fails, since a DOM document allows only one.
    doc.appendChild(svg);
    return svg;
  }
  
  /**
   * Set the attributes of the viewPort
   * @param element The SVG element
   * @param width
   * @param height
   */
  public static void setAttributeViewPort(Element element, String width, String height)
  {
    element.setAttribute("width", width);
    element.setAttribute("height", height);
  }
  
  /**
   * Sets the viewBox for the given svg element
   * @param element
   * @param x1
   * @param y1
   * @param dimX
   * @param dimY
   */
  public static void setAttributeViewBox(Element element, float x1, float y1, float dimX, float dimY)
  {
    element.setAttribute("viewBox", "" + x1 + " " + y1 + " " + dimX + " " + dimY);
  }
  
  /**
   * Sets the color of the fill
   */
  public static void setAttributeColorFill(Element element, float r, float g, float b)
  {
    // The float components are truncated, not rounded: 254.9 becomes 254.
    element.setAttribute("fill", "rgb(" + (int) r + "," + (int) g +"," + (int) b +")");
  }

  /**
   * Sets the color of the fill
   */
  public static void setFillRGB(Element element, Color color)
  {
    String colorValue = "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    element.setAttribute("fill", colorValue);
  }
  
  
  public static void setAttributeTransform(Element element, float tx, float ty, float scale)
  {
    element.setAttribute("transform", "translate(" + tx + " " + ty + ") scale(" + scale +")");
  }

  public static Element appendGroupTransform(Element element, float tx, float ty, float scale)
  {
    Element g = element.getOwnerDocument().createElement("g");
    // Writes scale with both x and y factors, while setAttributeTransform writes a single factor;
    // both mean uniform scaling.
    g.setAttribute("transform", "translate(" + tx + " " + ty + ") scale(" + scale + " " + scale +")");
    element.appendChild(g);
    return g;
  }
  
  public static Element appendGroup(Element element)
  {
    Element gXML = element.getOwnerDocument().createElement("g");
    element.appendChild(gXML);
    return gXML;
  }

  /**
   * Saves a mesh as svg with all faces filled black
   * @param meshClean
   * @param fileOut
   */
  public static void saveMeshAsSVG(Mesh meshClean, String fileOut)
  {
    Element svg = createSVG();
    Box bds = meshClean.getBounds();
    // The viewport is the mesh bounds truncated to whole pixels, while the viewBox keeps the exact
    // float bounds. For example, bounds 10.7 by 5.2 give 10px by 5px, a slight scale mismatch.
    setAttributeViewPort(svg, ((int) bds.getDimX()) + "px",((int) bds.getDimY()) +  "px");
    setAttributeViewBox(svg, bds.x1, bds.y1, bds.getDimX(), bds.getDimY());
    for (int i=0; i < meshClean.getNumFaces(); i++)
    {
      Face f = meshClean.getFace(i);
      Element svgPoly = SVGtoJavaAWT.appendSVGPolygon(svg, f.getPoints());
      SVGtoJavaAWT.setAttributeColorFill(svgPoly, 0, 0, 0);
    }
    writeSVG(svg, fileOut);
  }

  
  /**
   * Saves a mesh as black and white svg
   * @param meshClean
   * @param fileOut
   */
  public static void saveMeshAsSVGBlackWhite(Mesh meshClean, String fileOut)
  {
    Element svg = createSVG();
    Box bds = meshClean.getBounds();
    setAttributeViewPort(svg, ((int) bds.getDimX()) + "px",((int) bds.getDimY()) +  "px");
    setAttributeViewBox(svg, bds.x1, bds.y1, bds.getDimX(), bds.getDimY());
    for (int i=0; i < meshClean.getNumFaces(); i++)
    {
      Face f = meshClean.getFace(i);
      Element svgPoly = SVGtoJavaAWT.appendSVGPolygon(svg, f.getPoints());
      // Faces with positive signed 2D area (counter-clockwise in x,y) are filled black and all
      // others white.
      if (PolygonFunctions.getArea2D(f.getPoints()) > 0)
        SVGtoJavaAWT.setAttributeColorFill(svgPoly, 0, 0, 0);
      else
        SVGtoJavaAWT.setAttributeColorFill(svgPoly, 255, 255, 255);     
    }
    writeSVG(svg, fileOut);
  }

  
  public static Element appendSVGRect(Element element, Rectangle2D rect)
  {
    Element svgRect = element.getOwnerDocument().createElement("rect");
    svgRect.setAttribute("x", "" + (rect.getX()));
    svgRect.setAttribute("y", "" + (rect.getY()));
    svgRect.setAttribute("width", "" + (rect.getWidth()));
    svgRect.setAttribute("height", "" + (rect.getHeight()));
    element.appendChild(svgRect);
    return svgRect;
  }
  

  
  public static Element appendSVGPolygon(Element element, List<? extends PVector> pts)
  {
    Element svgPolygon = element.getOwnerDocument().createElement("polygon");
    StringBuilder pointsBuilder = new StringBuilder();
    for (int i=0; i < pts.size(); i++)
    {
      if(i>0) pointsBuilder.append(" ");
      PVector v  = pts.get(i);
      pointsBuilder.append(v.x + "," + v.y);
    }
    svgPolygon.setAttribute("points", pointsBuilder.toString());
    element.appendChild(svgPolygon);
    return svgPolygon;
  }
  
  public static Element appendSVGPolygon(Element element, PVector[] pts)
  {
    Element svgPolygon = element.getOwnerDocument().createElement("polygon");
    StringBuilder pointsBuilder = new StringBuilder();
    for (int i=0; i < pts.length; i++)
    {
      if(i>0) pointsBuilder.append(" ");
      PVector v  = pts[i];
      pointsBuilder.append(v.x + "," + v.y);
    }
    svgPolygon.setAttribute("points", pointsBuilder.toString());
    element.appendChild(svgPolygon);
    return svgPolygon;
  }
  

  

  
  
  public static Element appendSVGPolygon(Element element, GeneralPath path)
  {
    Element svgPolygon = element.getOwnerDocument().createElement("polygon");   
    String points = "";
    float[] coords = new float[6];
    // Curves are flattened into lines; a closepath adds no point, as a polygon closes itself.
    PathIterator pathIterator = path.getPathIterator(null, 0.5);
    while(!pathIterator.isDone())
    {
      if (pathIterator.currentSegment(coords) != PathIterator.SEG_CLOSE)
        points = points + (points.isEmpty() ? "" : " ") + coords[0] + "," + coords[1];
      pathIterator.next();
    }
    
    svgPolygon.setAttribute("points", points);
    element.appendChild(svgPolygon);
    return svgPolygon;
  }
  
  /**
   * Adds a path to the document using the General Path. The other version is to use the Path Iterator. 
   * @param path
   * @return
   */
  public static Element appendSVGPath(Element element, GeneralPath path)
  {
    return appendSVGPath(element, path.getPathIterator(null));
  }
  
  public static Element appendSVGPath(Element element, Mesh mesh)
  {
    Element svgPath = element.getOwnerDocument().createElement("path");   
    StringBuilder pts = new StringBuilder();
    // Each face becomes one subpath, starting with M, continuing with L and closed with z, all
    // inside a single "d" attribute. A face with no points still appends a lone "z".
    for (int i = 0; i < mesh.getNumFaces(); i++){
      Face f = mesh.getFace(i);
      for (int j=0; j < f.getNumPoints(); j++){
        PVector v = f.getPoint(j);
        if (j==0)
          pts.append("M"+v.x+","+v.y);
        else
          pts.append("L"+v.x+","+v.y);
      }
      pts.append("z");
    }

    
    svgPath.setAttribute("d", pts.toString());
    element.appendChild(svgPath);
    return svgPath;    
  }
  
  
  /**
   * Adds a path to the document
   * @param pi
   * @return
   */
  public static Element appendSVGPath(Element element, PathIterator pi)
  {
    Element svgPath = element.getOwnerDocument().createElement("path");   
    float[] coords = new float[6];
    
    StringBuilder pts = new StringBuilder();
    // Curves are flattened into lines, as VSSWriter's draw(Shape) does.
    for (PathIterator fi = new FlatteningPathIterator(pi, 0.5); !fi.isDone(); fi.next()) {
      int type = fi.currentSegment(coords);
      if (type == PathIterator.SEG_CLOSE)
        pts.append("z");
      else
        pts.append((type == PathIterator.SEG_MOVETO ? "M" : "L") + coords[0] + "," + coords[1]);
    }
    svgPath.setAttribute("d", pts.toString());
    element.appendChild(svgPath);
    return svgPath;
  }
  
    
  public static Element appendLine2D(Element element, Line2D line)
  {
    return appendLine2D(element, (float) line.getX1(), (float) line.getY1(), (float) line.getX2(), (float) line.getY2());
  }

  public static Element appendLine2D(Element element, float x1, float y1, float x2, float y2)
  {
    Element svgLine = element.getOwnerDocument().createElement("line");
    svgLine.setAttribute("x1", "" + x1);
    svgLine.setAttribute("y1", "" + y1);
    svgLine.setAttribute("x2", "" + x2);
    svgLine.setAttribute("y2", "" + y2);
    element.appendChild(svgLine);
    return svgLine;
  }
  
  public static Vector<Ellipse2D> getEllipse2DList(Document doc)
  {
  	Vector<Ellipse2D> ellipseList = new Vector<Ellipse2D>();
  	
  	NodeList nodes = doc.getElementsByTagName("circle");
  	for (int i = 0; i < nodes.getLength(); i++){
  		Element element = (Element) nodes.item(i);
  		ellipseList.add(getEllipse2D(element));
  	}
  	
  	return ellipseList;
  }
  
 public static Line2D.Double getLine2D(Element element)
 {
  	double x1 = Double.valueOf(element.getAttribute("x1"));
  	double y1 = Double.valueOf(element.getAttribute("y1"));
  	double x2 = Double.valueOf(element.getAttribute("x2"));
  	double y2 = Double.valueOf(element.getAttribute("y2"));
  	return new Line2D.Double(x1, y1, x2, y2);
 }
 
 public static SVGText getText(Element element)
 {
   SVGText svgText= new SVGText();

   // An empty attribute would make Float.valueOf throw, so a missing x or y keeps the SVGText
   // default.
   if (!element.getAttribute("x").isEmpty())
    svgText.x = Float.valueOf(element.getAttribute("x"));
   
   if (!element.getAttribute("y").isEmpty())
     svgText.y = Float.valueOf(element.getAttribute("y"));
   
   svgText.text = element.getTextContent();

   // test if there is a transformation
   AffineTransform at = getTransform(element);
   
   // getTransform returns null when there is no transform attribute. In that case x and y stay as
   // read.
   if (at != null)
   {
     svgText.setX(svgText.x+ (float) at.getTranslateX());
     svgText.setY(svgText.y+ (float) at.getTranslateY());
   }
  
   return svgText;
 }

 
 public static AffineTransform getTransform(Element element)
 {
   String matrix = element.getAttribute("transform");
   if (matrix != null && !matrix.isEmpty()) 
   {
     // The first transform's name and numbers, e.g. "matrix", "1", "0", "0", "1", "10", "20"
     String values[] = matrix.trim().split("\\)")[0].split("[\\s,(]+");
     AffineTransform at = new AffineTransform();
     // Only the translation of the first transform is kept: e and f of "matrix(a b c d e f)", or
     // tx and ty of "translate(tx [ty])". Rotation and scale are dropped.
     if (values[0].equals("matrix"))
       at.translate(Float.valueOf(values[5]), Float.valueOf(values[6]));
     else if (values[0].equals("translate"))
       at.translate(Float.valueOf(values[1]), values.length > 2 ? Float.valueOf(values[2]) : 0);
     return at;
   }  
   else
     return null;
 }
 
 
 public static Ellipse2D getEllipse2D(Element element)
 {
  	double cx = Double.valueOf(element.getAttribute("cx"));
  	double cy = Double.valueOf(element.getAttribute("cy"));
  	double r = Double.valueOf(element.getAttribute("r"));
  	double w = r * 2;
  	
  	return new Ellipse2D.Double(cx - r, cy - r, w, w);
 }
 
 
 public static Color getColorFromRGBString(String value)
 {
	 // Returns null for any value not starting with "rgb", for example hex or named colours. A
	 // component outside 0..255 throws.
	 if (value.startsWith("rgb"))
  {
	 String rgb;
	 
	 int s = value.indexOf("(");
	 int e = value.indexOf(")");
	 rgb = value.substring(s+1, e);
	 
	 String[] rgbSplit = rgb.split(",");
	 
	 int r = Integer.valueOf(rgbSplit[0].trim());
	 int g = Integer.valueOf(rgbSplit[1].trim());
	 int b = Integer.valueOf(rgbSplit[2].trim());
	 
	 return new Color(r, g, b);
	}
 	
	return null;
 }
 
 
 public static Color getFillRGB(Element element)
 {
	 // rgb(%d,%d,%d)
  String rgb = element.getAttribute("fill");
  	
  return getColorFromRGBString(rgb);
 }
 
 
 
 public static Rectangle2D.Double getRect2D(Element element)
 {
  	double x = Double.valueOf(element.getAttribute("x"));
  	double y = Double.valueOf(element.getAttribute("y"));
  	double w = Double.valueOf(element.getAttribute("width"));
  	double h = Double.valueOf(element.getAttribute("height"));
  	
  	return new Rectangle2D.Double(x, y, w, h);
 }
 
 public static double getSVGWidth(Document doc)
 {
	 // Reads the first svg element; a "px" unit, as the save methods write, is dropped. Other units
	 // make Double.valueOf throw, and a file with no svg element gives a null element.
	 Element svgElement = (Element) doc.getElementsByTagName("svg").item(0);
 	return Double.valueOf(svgElement.getAttribute("width").replace("px", ""));
 }
 
 public static double getSVGHeight(Document doc)
 {
  Element svgElement = (Element) doc.getElementsByTagName("svg").item(0);
 	return Double.valueOf(svgElement.getAttribute("height").replace("px", ""));
 }
 
 public String getClass(Element element)
 {
	 return element.getAttribute("class");
 }
 
 public static Vector<Point2D> getPolygon(Element element)
 {
  	// get the points
  	Vector<Point2D> pList = new Vector<Point2D>();
  	String allPoints = element.getAttribute("points");
  	String[] points = allPoints.split(" ");
  	for (int i = 0; i < points.length; i++){
  		String[] coords = points[i].split(",");
  		// Tokens without a comma, such as the empty strings left by repeated spaces, are skipped
  		// rather than failing. Only space-separated "x,y" pairs are recognised.
  		if (coords.length > 1){
  			Point2D.Double p = new Point2D.Double(Double.valueOf(coords[0]), Double.valueOf(coords[1]));
  			pList.add(p);
  		}
  	}
  	
  	return pList;
 }
 
 
 public static Face getPolygonAsFace(Element element)
 {
	 Face face = new Face();
  // get the points
  String allPoints = element.getAttribute("points");
  String[] points = allPoints.split(" ");
  for (int i = 0; i < points.length; i++)
  {
  	String[] coords = points[i].split(",");
  	if (coords.length > 1){
  		double x = Double.valueOf(coords[0]);
  		double y = Double.valueOf(coords[1]);
  		face.addPoint(new Node((float) x, (float) y));
  	}
  }
  	
  return face;
  
 }
 
 public static Polygon getPolygonAsPolygon(Element element){
	 Polygon face = new Polygon();
	 // get the points
	 String allPoints = element.getAttribute("points");
	 String[] points = allPoints.split(" ");
	 for (int i = 0; i < points.length; i++)
	 {
	 	String[] coords = points[i].split(",");
	 	if (coords.length > 1){
	 		double x = Double.valueOf(coords[0]);
	 		double y = Double.valueOf(coords[1]);
	 		face.addPoint(new Node((float) x, (float) y));
	 	}
	 }
	 	
	 return face;
	 
	}
 
 
 public static Mesh getPathAsMesh(Element el)
 {
	 Mesh mesh = new Mesh();
  String pathString = el.getAttribute("d");
  
  char nextChar = ' ';
  char cChar = ' ';
  char lowChar = ' ';

  StringBuilder buildCoordinates = new StringBuilder();
  int i;
  
  Face currentFace = new Face();
  ArrayList<Node> nodes = new ArrayList<Node>();
  // Start of the subpath the previous command closed with z, else null
  Node closedStart = null;
 
  for (i = 0; i < pathString.length(); i++)
  {
  	cChar = pathString.charAt(i);
  	lowChar = Character.toLowerCase(cChar);
  	if (lowChar == 'm' || lowChar == 'l' || lowChar == 'z')
  	{
  		// extract the value
  		buildCoordinates.setLength(0);
  		
  		// Skips past the command letter. Every character up to the next command letter is collected
  		// as the argument text, with commas and spaces both normalised to a single space. Other
  		// commands (curves, h, v) are skipped with their arguments.
  		i++;
  		while(i<pathString.length())
  		{
  			  			
  			nextChar = Character.toLowerCase(pathString.charAt(i));
  			if (Character.isLetter(nextChar) && nextChar != 'e') break;
  			
  			if (nextChar == ',' || nextChar == ' ')
  				buildCoordinates.append(" ");
  			else if (nextChar == '-' && buildCoordinates.length() > 0 && buildCoordinates.charAt(buildCoordinates.length()-1) != 'e')
  			{
  				// A minus sign that follows a digit starts a new number, so a separator is added
  				// first. For example "10-5" becomes "10 -5". A minus right after a space is kept
  				// as it is, which avoids a double space. A minus after an exponent's e, as in
  				// "1.0E-4", belongs to its number.
  				if (buildCoordinates.charAt(buildCoordinates.length()-1) == ' ')
  					buildCoordinates.append("-");
  				else
  					buildCoordinates.append(" -");
  			}
  			else
  				buildCoordinates.append(nextChar);
  			i++;
  		}
  		
  		// Steps back one character because the inner loop stops on the next command letter. The
  		// outer loop's i++ then lands on that letter, so it gets read as a command.
  		i--;

  		// now we have a new value
  		String coords[] = buildCoordinates.toString().trim().split("\\s+");
  		// Commands with fewer than two tokens are skipped, so "z" (empty argument) adds no node. A
  		// closing command therefore never adds a point to a face or path.
  		if (coords.length > 1)
  		{
	       float x=0, y = 0;
  	    // move to
  			if (lowChar == 'm')
  			{
  				
  				// Each moveto starts a new face. Points from "l" commands are appended to the face
  				// opened by the most recent moveto.
  				currentFace = new Face();
  				mesh.addFace(currentFace);
  
  				// Every coordinate pair makes a node; pairs after the first are line-tos in the same
  				// face. For a relative command each pair is offset from the node before it, the first
  				// pair after a z from the start of the closed subpath, as in getPathAsPath.
  				for (int k = 0; k < coords.length; k +=2)
  				{
  					x = Double.valueOf(coords[k]).floatValue();
  					y = Double.valueOf(coords[k+1]).floatValue();
  					
  					// A relative "m" that opens the path has no earlier node and is read as absolute.
  					if (cChar == 'm' && !nodes.isEmpty())
  					{
  	  				Node cPoint = k == 0 && closedStart != null ? closedStart : nodes.get(nodes.size()-1);
  	  				x += cPoint.x;
  	  				y += cPoint.y;
  	  			}
  					
  					Node n = new Node(x,y);
  					currentFace.addPoint(n);
  					nodes.add(n);
  				}
  			}
  			// line to
  			else if (lowChar == 'l')
  			{
  				for (int k = 0; k < coords.length; k +=2)
  				{
  					x = Double.valueOf(coords[k]).floatValue();
  					y = Double.valueOf(coords[k+1]).floatValue();
  					// Lower-case "l" is relative: the offset is added to the last node created,
  					// which may belong to an earlier face.
  					if (cChar == 'l')
  					{
  	  				Node cPoint = nodes.get(nodes.size()-1);
  	  				x += cPoint.x;
  	  				y += cPoint.y;
  	  			}
  					
  					Node n = new Node(x,y);
  					currentFace.addPoint(n);
  					nodes.add(n);
  				}
  			}
  		}
  		closedStart = lowChar == 'z' && !nodes.isEmpty() ? currentFace.getPoint(0) : null;
  	}
  }
  
  // The mesh point list is replaced by every node created in parse order. Faces share these same
  // Node instances.
  mesh.points = nodes;
  return mesh;
 }
 
 public static GeneralPath getPathAsPath(Element el)
 {
 	GeneralPath gPath = new GeneralPath();
 	String pathString = el.getAttribute("d");
 	
 	char nextChar = ' ';
 	char cChar = ' ';
 	char lowChar = ' ';
 	
 	StringBuilder buildCoordinates = new StringBuilder();
 	int i;
 
 	for (i = 0; i < pathString.length(); i++)
 	{
 		cChar = pathString.charAt(i);
 		lowChar = Character.toLowerCase(cChar);
 		if (lowChar == 'm' || lowChar == 'l' || lowChar == 'z')
 		{
 			// extract the value
 			buildCoordinates.setLength(0);
 			
 			i++;
 			while(i<pathString.length())
 			{
 				nextChar = Character.toLowerCase(pathString.charAt(i));
 				if (Character.isLetter(nextChar) && nextChar != 'e') break;
 				
 				if (nextChar == ',' || nextChar == ' ')
 					buildCoordinates.append(" ");
 				else if (nextChar == '-' && buildCoordinates.length() > 0 && buildCoordinates.charAt(buildCoordinates.length()-1) != 'e')
 				{
 					if (buildCoordinates.charAt(buildCoordinates.length()-1) == ' ')
 						buildCoordinates.append("-");
 					else
 						buildCoordinates.append(" -");
 				}
 				else
 					buildCoordinates.append(nextChar);
 				i++;
 			}
 			
 			i--;
 
 			// now we have a new value
 			String coords[] = buildCoordinates.toString().trim().split("\\s+");
 			if (coords.length > 1)
 			{
   	    // move to
 				if (lowChar == 'm')
 				{
 					// Every coordinate pair of a command produces its own point: the first a moveTo,
 					// the others lineTos. Relative pairs chain from the point just added.
 					for (int k = 0; k < coords.length; k +=2)
 					{
 						float x = Double.valueOf(coords[k]).floatValue();
 						float y = Double.valueOf(coords[k+1]).floatValue();
 						// A relative pair is offset from the path's current point. A leading "m" has
 						// none yet (getCurrentPoint is null) and is read as absolute.
 						if (cChar == 'm' && gPath.getCurrentPoint() != null)
 						{
 		  				Point2D cPoint = gPath.getCurrentPoint();
 		  				x += (float) cPoint.getX();
 		  				y += (float) cPoint.getY();
 		  			}
 		  			if (k == 0)
 		  				gPath.moveTo(x, y);
 		  			else
 		  				gPath.lineTo(x, y);
 					}
 				}
 				// line to
 				else if (lowChar == 'l')
 				{
 					for (int k = 0; k < coords.length; k +=2)
 					{
 						float x = Double.valueOf(coords[k]).floatValue();
 						float y = Double.valueOf(coords[k+1]).floatValue();
 						if (cChar == 'l')
 						{
 		  				Point2D cPoint = gPath.getCurrentPoint();
 		  				gPath.lineTo((float) cPoint.getX() + x, (float) cPoint.getY() + y);
 		  			}
 		  			else
 		  				gPath.lineTo(x, y);
 					}
 				}
 			}
 			if (lowChar == 'z')
 				gPath.closePath();
 		}
 	}
 	
 	return gPath;
 }
 
 
 public static ArrayList<Line2D> loadLines(File file)
 {
	 ArrayList<Line2D> lines = new ArrayList<Line2D>();
 	 	
	 Document doc = XmlInOut.loadDoc(file);
 	 	
   NodeList xmlLines = doc.getElementsByTagName("line");
   for (int ii=0; ii < (xmlLines.getLength()); ii++)   
   {
     Element xmlLine = (Element) xmlLines.item(ii);
     Line2D line = SVGtoJavaAWT.getLine2D(xmlLine);
   	 lines.add(line);
   }
  
   return lines;
 }
 
 
 
 public static ArrayList<SVGText> loadText(File file)
 {
	 ArrayList<SVGText> texts = new ArrayList<SVGText>();
 	 	
	 Document doc = XmlInOut.loadDoc(file);
 	 	
   NodeList xmlTexts = doc.getElementsByTagName("text");
   for (int ii=0; ii < (xmlTexts.getLength()); ii++)   
   {
     Element xmlText = (Element) xmlTexts.item(ii);
     SVGText text = SVGtoJavaAWT.getText(xmlText);
   	 texts.add(text);
   }
  
   return texts;
 }
 
 
 /**
  * Loads all SVG-Polygons of a file as lists of points
  * @param file
  * @return
  */

 public static Vector<Vector<Point2D>> loadPolygons(File file)
 {
	 Vector<Vector<Point2D>> polys = new Vector<Vector<Point2D>>();
 	 	
	 Document doc = XmlInOut.loadDoc(file);
 	 	
   NodeList xmlPolygons = doc.getElementsByTagName("polygon");
   for (int ii=0; ii < (xmlPolygons.getLength()); ii++)   
   {
     Element xmlPolygon = (Element) xmlPolygons.item(ii);
     Vector<Point2D> poly = SVGtoJavaAWT.getPolygon(xmlPolygon);
   	 polys.add(poly);
   }
  
   return polys;
 }
 
 
 public static ArrayList<obvivo.polygon.Polygon> loadPolygonsAsPolygons(File file)
 {
	 ArrayList<obvivo.polygon.Polygon> polys = new ArrayList<obvivo.polygon.Polygon>();
 	 	
	 Document doc = XmlInOut.loadDoc(file);
 	 	
   NodeList xmlPolygons = doc.getElementsByTagName("polygon");
   for (int ii=0; ii < (xmlPolygons.getLength()); ii++)   
   {
     Element xmlPolygon = (Element) xmlPolygons.item(ii);
     obvivo.polygon.Polygon poly = SVGtoJavaAWT.getPolygonAsPolygon(xmlPolygon);
   	 polys.add(poly);
   }
  
   return polys;
 }
 
 /**
  * Loads the first path of an svg file into a GeneralPath.
  * @param fileInput
  * @return
  */
 public static GeneralPath loadSVGasGeneralPath(String fileInput)
 {
 	Document doc = XmlInOut.loadDoc(new File(fileInput));
 	
  NodeList xmlPaths = doc.getElementsByTagName("path");
  
  for (int ii=0; ii < (xmlPaths.getLength()); ii++)   
  {
    // Returns on the first iteration, so only the first path element is converted. It returns null
    // when the file has no path.
    Element xmlPath = (Element) xmlPaths.item(ii);
  	return SVGtoJavaAWT.getPathAsPath(xmlPath);
  }
  
 	return null;
 }
 
 /**
  * Loads all path elements from an svg file into a list of GeneralPaths.
  * @param fileInput
  * @return
  */
 public static ArrayList<GeneralPath> loadSVGPathsasGeneralPaths(String fileInput)
 {
	 Document doc = XmlInOut.loadDoc(new File(fileInput));
	 ArrayList<GeneralPath> paths = new ArrayList<GeneralPath>();
		 
	 NodeList xmlPaths = doc.getElementsByTagName("path");  
	 for (int ii=0; ii < (xmlPaths.getLength()); ii++)
	 	 paths.add(SVGtoJavaAWT.getPathAsPath((Element) xmlPaths.item(ii)));
	 return paths;
 }

 
 /**
  * Loads all path elements from an svg file into a list of Meshes.
  * @param fileInput
  * @return
  */
 public static ArrayList<Mesh> loadSVGPathsAsMeshes(String fileInput)
 {
	 Document doc = XmlInOut.loadDoc(new File(fileInput));
	 ArrayList<Mesh> meshes = new ArrayList<Mesh>();
		 
	 NodeList xmlPaths = doc.getElementsByTagName("path");  
	 for (int ii=0; ii < (xmlPaths.getLength()); ii++)
	 	 meshes.add(SVGtoJavaAWT.getPathAsMesh((Element) xmlPaths.item(ii)));
	 return meshes;
 }
 
 
 /**
  * Creates an SVG and saves it to a file
  * @param pi
  * @param filename
  * @param viewPortX
  * @param viewPortY
  * @param viewBoxX1
  * @param viewBoxY1
  * @param viewBoxX2
  * @param viewBoxY2
  */
 public static void exportSVG(PathIterator pi, String filename, 
		 int viewPortX, int viewPortY, float viewBoxX1, float viewBoxY1, float viewBoxX2, float viewBoxY2 )
 {
   Element svg = SVGtoJavaAWT.createSVG();
   SVGtoJavaAWT.setAttributeViewPort(svg, ""+viewPortX+"px", ""+viewPortY+"px");
   // The viewBox takes a width and height, so the corner coordinates are converted. For example,
   // corners (10,20) to (110,70) give the viewBox "10 20 100 50".
   SVGtoJavaAWT.setAttributeViewBox(svg, viewBoxX1, viewBoxY1, viewBoxX2-viewBoxX1, viewBoxY2-viewBoxY1);
   SVGtoJavaAWT.appendSVGPath(svg, pi);
   SVGtoJavaAWT.writeSVG(svg, filename);
 }
}
