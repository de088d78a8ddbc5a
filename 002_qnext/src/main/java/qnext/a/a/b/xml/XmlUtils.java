/*
 * Holds the static helpers every ConfigHandler uses to move between bytes, DOM trees and model
 * values. parseBytesWithCharset and toBytes sit at the two ends, createDocumentElement and
 * appendChildElement build the tree, and the typed attribute and collection methods convert single
 * fields through ValueCodec. Read-side failures surface as XmlReadException and write-side
 * failures as XmlWriteException, whatever the underlying cause.
 */
package qnext.a.a.b.xml;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM helpers of the XML codec. Values travel as attributes in the text forms of ValueCodec; a
 * null value writes no attribute, and an absent attribute reads as null. A collection is a list
 * element holding one item element per value, the value as its text.
 */
final class XmlUtils {

	private XmlUtils() {
	}

	/**
	 * The bytes are decoded with the given charset through ValueCodec.newReader, and the
	 * characters are then parsed, so the charset named here wins over any encoding the XML
	 * declares.
	 */
	static Document parseBytesWithCharset(final byte[] data, final String charset) throws XmlReadException {
		try {
			// A default factory is not namespace-aware, so nodes are matched by their qualified
			// tag names.
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return builder.parse(new InputSource(ValueCodec.newReader(data, charset)));
		} catch (XmlReadException e) {
			// The exception is rethrown unchanged so the general catch below does not wrap it in a
			// second XmlReadException.
			throw e;
		} catch (Exception e) {
			// Any other failure, from parser setup to malformed XML, is wrapped together with its
			// cause.
			throw new XmlReadException(e);
		}
	}

	/**
	 * The result joins the text of the node and all its descendants, as DOM getTextContent defines
	 * it.
	 */
	static String getTextContent(final Node node) {
		return node.getTextContent();
	}

	/**
	 * Creates a new document whose root element has the given tag, and returns the root.
	 */
	static Element createDocumentElement(final String tag) throws XmlWriteException {
		try {
			// Each call builds a separate document; elements added later stay in it because
			// appendChildElement creates them from the parent's owner document.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = document.createElement(tag);
			document.appendChild(root);
			return root;
		} catch (Exception e) {
			throw new XmlWriteException(e);
		}
	}

	static Element appendChildElement(final Element parent, final String tag) {
		// The child is created through the parent's owner document, since DOM refuses to append a
		// node that belongs to a different document.
		Element child = parent.getOwnerDocument().createElement(tag);
		parent.appendChild(child);
		return child;
	}

	static Element appendChildElement(final Element parent, final String tag, final String text) {
		Element child = appendChildElement(parent, tag);
		// setTextContent replaces any existing children with one text node; a freshly created
		// child has none.
		child.setTextContent(text);
		return child;
	}

	static byte[] toBytes(final Document document) throws XmlWriteException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// Output is always UTF-8, whatever charset the bytes were parsed with.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(document), new StreamResult(out));
			return out.toByteArray();
		} catch (Exception e) {
			throw new XmlWriteException(e);
		}
	}

	static String getAttributeValue(final NamedNodeMap attributes, final String name) {
		// An absent attribute gives null, while one present with empty text gives the empty
		// string, which the typed getters then pass on to ValueCodec.
		Node attribute = attributes.getNamedItem(name);
		return (null == attribute) ? null : attribute.getNodeValue();
	}

	static Integer getIntegerAttribute(final NamedNodeMap attributes, final String name) throws XmlReadException {
		String value = getAttributeValue(attributes, name);
		// ValueCodec parses only when the attribute exists, so absence never reaches the parser.
		return (null == value) ? null : ValueCodec.parseInteger(value);
	}

	static Boolean getBooleanAttribute(final NamedNodeMap attributes, final String name) throws XmlReadException {
		String value = getAttributeValue(attributes, name);
		return (null == value) ? null : ValueCodec.parseBoolean(value);
	}

	static Date getDateAttribute(final NamedNodeMap attributes, final String name) throws XmlReadException {
		String value = getAttributeValue(attributes, name);
		return (null == value) ? null : ValueCodec.parseDate(value);
	}

	static byte[] getBytesAttribute(final NamedNodeMap attributes, final String name) throws XmlReadException {
		String value = getAttributeValue(attributes, name);
		// The attribute holds a hex string that ValueCodec turns back into bytes; an absent
		// attribute skips the conversion.
		return (null == value) ? null : ValueCodec.fromHexString(value);
	}

	static void setStringAttribute(final Element element, final String name, final String value) {
		// Every setter shares this guard: a null value leaves the element untouched rather than
		// writing an empty or "null" attribute.
		if (null != value) {
			element.setAttribute(name, value);
		}
	}

	static void setIntegerAttribute(final Element element, final String name, final Integer value) {
		if (null != value) {
			// Integer.toString writes plain decimal; for example, -5 becomes "-5".
			element.setAttribute(name, value.toString());
		}
	}

	static void setBooleanAttribute(final Element element, final String name, final Boolean value) {
		if (null != value) {
			// Boolean.toString writes exactly true or false.
			element.setAttribute(name, value.toString());
		}
	}

	static void setDateAttribute(final Element element, final String name, final Date value) {
		if (null != value) {
			// Dates are written through ValueCodec.formatDate, while getDateAttribute reads them
			// with ValueCodec.parseDate.
			element.setAttribute(name, ValueCodec.formatDate(value));
		}
	}

	static void setBytesAttribute(final Element element, final String name, final byte[] value) {
		if (null != value) {
			// Bytes are written as ValueCodec's hex string, which getBytesAttribute reads with
			// fromHexString.
			element.setAttribute(name, ValueCodec.toHexString(value));
		}
	}

	/**
	 * Returns the texts of the item elements directly under the one list element found below the
	 * given element, or null when there is no such list element or more than one.
	 */
	static Collection getCollection(final Element element, final String listTag, final String itemTag) {
		// getElementsByTagName searches all descendants, so a list element nested anywhere below
		// counts; two RECIPIENTS elements at any depth make the result null.
		NodeList lists = element.getElementsByTagName(listTag);
		if (lists.getLength() != 1) {
			return null;
		}
		Collection values = new LinkedList();
		// Only direct children of the list are examined, so item elements nested deeper are not
		// collected.
		for (Node child = lists.item(0).getFirstChild(); null != child; child = child.getNextSibling()) {
			// Text, comment and whitespace nodes are skipped; the comparison uses getNodeName,
			// which includes any prefix.
			if (child.getNodeType() == Node.ELEMENT_NODE && itemTag.equals(child.getNodeName())) {
				// Each item's text includes the text of its descendants; an empty item gives the
				// empty string.
				values.add(child.getTextContent());
			}
		}
		return values;
	}

	/**
	 * The lookup is the same as getCollection, and each text is then parsed as an Integer; an
	 * unreadable text can stop the conversion with XmlReadException.
	 */
	static Collection getIntegerCollection(final Element element, final String listTag, final String itemTag) throws XmlReadException {
		Collection texts = getCollection(element, listTag, itemTag);
		if (null == texts) {
			return null;
		}
		Collection values = new LinkedList();
		for (Iterator iter = texts.iterator(); iter.hasNext(); ) {
			values.add(ValueCodec.parseInteger((String) iter.next()));
		}
		return values;
	}

	/**
	 * A null collection writes nothing; each value is written as its string form.
	 */
	static void setCollection(final Element element, final String listTag, final String itemTag, final Collection values) {
		if (null != values) {
			Element list = appendChildElement(element, listTag);
			for (Iterator iter = values.iterator(); iter.hasNext(); ) {
				// String.valueOf writes a null element as the text null and Integer 7 as 7; an
				// empty collection still writes an empty list element, which reads back as an
				// empty collection, not null.
				appendChildElement(list, itemTag, String.valueOf(iter.next()));
			}
		}
	}

	/**
	 * No conversion of its own is needed, because String.valueOf already gives each Integer its
	 * decimal text.
	 */
	static void setIntegerCollection(final Element element, final String listTag, final String itemTag, final Collection values) {
		setCollection(element, listTag, itemTag, values);
	}
}
