package obvivo.importexport;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Creates, writes and reads XML documents (used for SVG). Creating and writing go through
 * SVGExporter's document handling.
 */
public class XmlInOut {

	/**
	 * Returns an empty document. SVGExporter's document comes with its own svg root, which is
	 * removed here, since callers append their own root element.
	 */
	public static Document createDom() {
		Document doc = new SVGExporter(null).xmlDoc;
		// A DOM document takes only one root element, so the exporter's svg root must go before
		// the caller appends one.
		doc.removeChild(doc.getDocumentElement());
		return doc;
	}

	/**
	 * Writes the document indented and without an XML declaration.
	 */
	public static void writeXmlFile(Document doc, File file) {
		new SVGExporter(null).writeXMLDocument(doc, file);
	}

	/**
	 * Parses the file. A DTD the file names (many SVG files name the W3C one) is not fetched, so
	 * no network is needed. A file that cannot be read or parsed throws an unchecked exception.
	 */
	public static Document loadDoc(File file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// This is a Xerces feature name, known to the JDK's built-in parser. A parser lacking
			// it makes setFeature throw, and every load then fails.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return factory.newDocumentBuilder().parse(file);
		} catch (Exception e) {
			// Covers parse, IO and configuration errors alike; the cause is kept.
			throw new RuntimeException("could not load " + file, e);
		}
	}
}
