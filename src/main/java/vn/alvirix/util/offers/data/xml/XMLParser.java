/*
 * Text helpers over a DOM. getDomElement parses a string, getValue and getIntValue read the first
 * descendant with a tag name, and getElementValue and getChildElements look only at direct
 * children. Missing input gives empty results (null, "" or 0) instead of exceptions, though
 * getValue and getChildElements need a non-null element.
 */
package vn.alvirix.util.offers.data.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import vn.alvirix.util.network.NetworkUtil;

public class XMLParser {

	public String getXmlFromUrl(String url) {
		return NetworkUtil.getDataFromUrl(url);
	}

	/** The parsed document, or null when the text is missing or not XML. */
	public static Document getDomElement(String xml) {
		if (xml == null)
			return null;
		try {
			// The default factory is not namespace-aware, so tags are matched by their full
			// qualified name.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the first descendant with that tag, or "" when there is none. */
	public static String getValue(Element item, String tag) {
		// Searches all descendants in document order, so a nested element with the same tag can be
		// the one found.
		NodeList n = item.getElementsByTagName(tag);
		if (n.getLength() == 0)
			return "";
		return getElementValue(n.item(0));
	}

	/** The text and CDATA directly inside the node, trimmed. */
	public static String getElementValue(Node elem) {
		StringBuilder value = new StringBuilder();
		if (elem != null) {
			// Only direct children count: for <a>x<b>y</b>z</a> the value of a is "xz".
			for (Node child = elem.getFirstChild(); child != null; child = child.getNextSibling()) {
				if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
					value.append(child.getNodeValue());
				}
			}
		}
		return value.toString().trim();
	}

	public static List<Element> getChildElements(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				elements.add((Element) child);
			}
		}
		return elements;
	}

	/** The number in the first descendant with that tag, or 0 when there is none. */
	public static int getIntValue(Element item, String tag) {
		try {
			// getValue trims, so " 12 " parses as 12; "1.5", an empty text and a missing tag all
			// give 0.
			return Integer.parseInt(getValue(item, tag));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
