/*
 * Parses XML files into DOM Documents and walks them by slash paths, each step taking only the
 * first matching direct child element. A failed parse is logged and gives null, and so does a path
 * step that finds nothing, so callers check for null instead of catching exceptions. toXmlString
 * renders a node back to text without the XML declaration. parseDocument, getValue and dump are
 * alternative names for other members.
 */
package com.nd.android.pandareaderlib.util;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * DOM helpers. A child is named by a tag or by a path of tags, "data/item/type", each step the
 * first child element of that name.
 */
public class XmlHelper {

	/** Resolves every external entity and DTD to empty text, so a book's XML reads no other file or URL. */
	public static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		// An empty source stops the parser from fetching the entity; returning null would let the
		// parser fall back to its default resolution.
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	/** The parsed file, or null when it is missing or not XML. */
	public static Document parse(File file) {
		try {
			// A new factory with default settings is made on every call; a missing file and
			// malformed XML are treated alike, logged and returned as null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			ErrorLogger.error(e);
			return null;
		}
	}

	public static Document parseDocument(File file) {
		return parse(file);
	}

	public static Element getChildElement(Element parent, String path) {
		Element current = parent;
		// Example: "data/item/type" takes the first <data> child, then its first <item>, then that
		// item's first <type>; a <type> under a later <item> is not reached. path must not be
		// null, and an empty path gives null.
		for (String name : path.split("/")) {
			Element found = null;
			// Once a step finds nothing, current is null, later steps skip the loop, and the
			// result is null; a null parent gives null the same way.
			for (Node node = current == null ? null : current.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
					found = (Element) node;
					break;
				}
			}
			current = found;
		}
		return current;
	}

	/** The text of the named child, or null when there is no such child. */
	public static String getChildText(Element parent, String path) {
		Element child = getChildElement(parent, path);
		// getTextContent joins the text of all descendants, so a child with nested tags gives
		// their text without the tags.
		return child == null ? null : child.getTextContent();
	}

	public static String getValue(Element parent, String path) {
		return getChildText(parent, path);
	}

	public static String toXmlString(Node node) {
		try {
			StringWriter out = new StringWriter();
			javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Without the declaration the output is a bare fragment, suitable for embedding or
			// logging.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			// When the transform fails, the result is the node's toString, which is not XML.
			return String.valueOf(node);
		}
	}

	public static String dump(Node node) {
		return toXmlString(node);
	}
}
