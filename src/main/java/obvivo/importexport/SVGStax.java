/*
 * Streams an SVG file directly to disk through StAX instead of building a tree in memory. Calls
 * must follow the order of the output: first startSVG, then root attributes, then beginPolygon,
 * its attributes and endElement for each polygon, and finally endSVG.
 */
package obvivo.importexport;

import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import processing.core.PVector;

public class SVGStax {
	
	XMLStreamWriter writer;
	// The file under writer, which writer.close() leaves open
	FileWriter fileWriter;
	
	/**
	 * Leaves the svg start tag open, so writeAttribute, setAttributeViewPort and
	 * setAttributeViewBox can add root attributes until the first child element is started.
	 */
	public void startSVG(String filename){
		try {
		XMLOutputFactory factory=XMLOutputFactory.newInstance();
		// If opening fails, this throws.
		writer=factory.createXMLStreamWriter(fileWriter = new FileWriter(filename));
		
		writer.writeStartDocument();
		writer.writeStartElement("svg");
		writer.writeAttribute("version", "1.1");
		writer.writeAttribute("xmlns", "http://www.w3.org/2000/svg");		
		
		
		} catch (XMLStreamException e) {
			throw new RuntimeException("could not write " + filename, e);
		} catch (IOException e) {
			throw new RuntimeException("could not write " + filename, e);
		}	
	}
	
	/**
	 * StAX attaches the attribute to the most recently started element, so call this before that
	 * element gets content or children.
	 */
	public void writeAttribute(String label, String value) throws XMLStreamException{
		writer.writeAttribute(label, value);
		
	}
	
	public void setAttributeColorFill(float r, float g, float b) throws XMLStreamException{
		// Casts truncate the values, e.g. 254.9 becomes 254, giving "rgb(254,0,0)".
		writer.writeAttribute("fill", "rgb(" + (int)r + "," + (int)g + "," + (int)b + ")");
	}
	
	public void beginPolygon(List<? extends PVector> pts) throws XMLStreamException{
		// The element stays open so attributes such as fill can still be added; endElement must
		// close it.
		writer.writeStartElement("polygon");
		StringBuilder str = new StringBuilder();
		for(int i = 0; i < pts.size(); i++){
			if(i > 0) str.append(" ");
			PVector v = pts.get(i);
			str.append(v.x + "," + v.y);
		}
		writer.writeAttribute("points", str.toString());
	}
	
	public void endElement() throws XMLStreamException{
		writer.writeEndElement();
	}
	
	
	public void setAttributeViewPort(String width, String height) throws XMLStreamException{
		writer.writeAttribute("width",width);
		writer.writeAttribute("height", height);		
	}
	
	public void setAttributeViewBox(float x1, float y1, float dimX, float dimY) throws XMLStreamException{
		// For example, (0, 0, 100, 50) gives "0.0 0.0 100.0 50.0".
		writer.writeAttribute("viewBox", "" + x1 + " " + y1 + " " + dimX + " " + dimY);
	}
	
	
	public void endSVG(){
		try {
		// Closes the svg root; this assumes every polygon has already been closed with endElement.
		writer.writeEndElement();
		writer.writeEndDocument();
		
		// Flushing before the close calls ensures buffered output reaches fileWriter before it is
		// closed.
		writer.flush();
		writer.close();
		fileWriter.close();
		
		} catch (XMLStreamException e) {
			throw new RuntimeException("could not write the svg", e);
		} catch (IOException e) {
			throw new RuntimeException("could not write the svg", e);
		} 
		
	}

}
