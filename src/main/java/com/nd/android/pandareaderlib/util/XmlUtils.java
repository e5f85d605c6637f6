/*
 * Adds list and text lookups to XmlHelper's first-match path walk: every leading step is resolved
 * to one element by getChildElement, and only the last step can match many.
 */
package com.nd.android.pandareaderlib.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/** The DOM helpers under the name some callers use: XmlHelper's members. */
public class XmlUtils extends XmlHelper {

	/** The element at the "a/b/c" path below parent, or null. */
	public static Element getElement(Element parent, String path) {
		return getChildElement(parent, path);
	}

	/**
	 * Every element at the "a/b/c" path below parent: the first match of each leading step, then
	 * all children named by the last step, in document order. Never null.
	 */
	public static List<Element> getElements(Element parent, String path) {
		List<Element> result = new ArrayList<Element>();
		// A null parent or path gives an empty list, never null.
		if (parent == null || path == null) {
			return result;
		}
		// Example: "data/item" makes the first <data> the container and returns every <item>
		// directly under it; <item>s under a second <data> are not included.
		int slash = path.lastIndexOf('/');
		Element container = slash < 0 ? parent : getChildElement(parent, path.substring(0, slash));
		String name = slash < 0 ? path : path.substring(slash + 1);
		// If a leading step is missing, the container is null and the list stays empty.
		for (Node node = container == null ? null : container.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				result.add((Element) node);
			}
		}
		return result;
	}

	/** The text of the element at the "a/b/c" path below parent, or null when there is none. */
	public static String getElementText(Element parent, String path) {
		return getText(getElement(parent, path));
	}

	/** The text content of the element, or null for null. */
	public static String getText(Element element) {
		return element == null ? null : element.getTextContent();
	}
}
