/*
 * Static helpers over the W3C DOM. Builders add child elements that carry text, attributes, map
 * entries or sequence items, and values implementing XmlWritable write themselves. Writers turn a
 * Document into a string, file or bytes through a JAXP Transformer and fall back to
 * XmlDocumentWriter when that fails. Parsers read bytes, strings, readers and files with external
 * entities and DTDs off, and return null on failure. Typed getters read attributes or first text
 * children with defaults, and toTree mirrors a DOM into a Swing tree. Shared state is the lazily
 * built builder for new documents and the parse factory guarded by LOCK.
 */
package qnext.external.services.lib.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import qnext.external.services.debuglog.DebugLog;

public final class XmlUtil{
    /**
     * Only parseReader synchronizes on it, covering creation of factory and each
     * newDocumentBuilder call.
     */
    private final static Object LOCK = new Object();
    /**
     * Parse factory, created on the first parseReader call and assigned only after external
     * entities are turned off.
     */
    private static DocumentBuilderFactory factory;
    /**
     * Builder for createDocument, made on first use and reused for every new document.
     */
    private static DocumentBuilder builder;

    /**
     * The element is created by the parent's owner document and appended as the last child, so
     * repeated calls with one tag give sibling elements.
     */
    public static final Element addChild(Element parent, String tag) {
        Document factory = parent.getOwnerDocument();
        Element elem = factory.createElement(tag);
        parent.appendChild(elem);
        return elem;
    }

    /**
     * Passes no document, so appendElement takes the parent's owner document; a null value gives
     * an empty element.
     */
    public static final Element addTextChild(Element parent, String tag, String value) {
        return appendElement(null, parent, tag, value);
    }

    /**
     * Unlike addValueChild, plain values go to a value attribute on elem itself, and null becomes
     * the literal text !null! rather than a missing attribute.
     */
    public static final void setValue(Element elem, Object value) {
        if (value instanceof XmlWritable)
            ((XmlWritable)value).writeXml(elem);
        else if (value != null)
            elem.setAttribute("value", value.toString());
        else
            elem.setAttribute("value", "!null!");
    }

    /**
     * A non-writable value becomes a text child through toString; null leaves the new element
     * empty.
     */
    public static final Element addValueChild(Element parent, String tag, Object value) {
        return appendElement(null, parent, tag, value);
    }


    /**
     * The map {id=7, x=null} sets id="7" and x="null", since String.valueOf turns a null value
     * into that text; null keys are skipped with a warning. Any throwable, such as a DOMException
     * for a key that is not a legal attribute name, ends the loop and is logged, and the
     * attributes already set stay.
     */
    public static final void setAttributesFromMap(Element elem, Map<?,?> values) {
        try {
            Iterator<?> i = values.entrySet().iterator();
            while (i.hasNext()) {

                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
                Object key = entry.getKey();
                Object value = entry.getValue();
                if (null != key)
                    elem.setAttribute(String.valueOf(key), String.valueOf(value));
                else
                    DebugLog.log("Cannnot export to XML null key", DebugLog.LogLevel.WARNING, true);
            }
        } catch (Throwable t) {
            DebugLog.log(t, DebugLog.LogLevel.WARNING);
        }
    }

    /**
     * With tag props, name entry, keyTag k, valTag v and the map {a=1}, useAttribute true gives
     * <props><entry k="a" v="1"/></props>, while false gives <entry><k>a</k><v>1</v></entry>. A
     * null tag puts entries straight under parent, and a null keyTag or valTag drops that part. An
     * exception stops the loop but leaves the entries already appended.
     */
    public static final void appendMap(Element parent, Map<?, ?> values, String tag, String name, String keyTag, String valTag, boolean useAttribute) {
        try {
            Document factory = parent.getOwnerDocument();
            Element container = parent;

            if (null != tag) {
                container = factory.createElement(tag);
                parent.appendChild(container);
            }

            Iterator<?> i = values.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
                Object value = entry.getValue();
                Element elem = factory.createElement(name);
                if (null != keyTag) {
                    if (useAttribute)
                        elem.setAttribute(keyTag, entry.getKey() + "");
                    else
                        appendElement(factory, elem, keyTag, entry.getKey());
                }
                if (null != valTag) {
                    if (true == useAttribute)
                        elem.setAttribute(valTag, value + "");
                    else
                        appendElement(factory, elem, valTag, value);
                }
                container.appendChild(elem);
            }
        } catch (Throwable t) {
            DebugLog.log(t, DebugLog.LogLevel.WARNING);
        }
    }


    /**
     * Walks the list's iterator, so items appear in list order.
     */
    public static final void appendList(Element parent, List<?> l, String tag, String name) {
        appendIterator(parent, l.iterator(), tag, name) ;
    }

    /**
     * Each element becomes a child named name through appendElement, and the document is looked up
     * once and passed along; a null tag appends straight to parent.
     */
    public static final void appendEnumeration(Element parent, Enumeration<?> l, String tag, String name) {
        Document factory = parent.getOwnerDocument();
        Element container = parent;
        if (null != tag) {
            Element c = factory.createElement(tag);
            parent.appendChild(c);
            container = c;
        }

        while (l.hasMoreElements()) {
            appendElement(factory, container, name, l.nextElement());
        }
    }


    /**
     * Same as appendEnumeration for an Iterator, which it exhausts.
     */
    public static final void appendIterator(Element parent, Iterator<?> l, String tag, String name) {
        Document factory = parent.getOwnerDocument();
        Element container = parent;
        if (null != tag) {
            Element c = factory.createElement(tag);
            parent.appendChild(c);
            container = c;
        }

        while (l.hasNext()) {
            appendElement(factory, container, name, l.next());
        }
    }

    /**
     * When factory is null the parent's owner document is used; a Document as parent has no owner
     * document, so it needs factory passed in. XmlWritable values write themselves into the new
     * element, and this is checked before the toString text case.
     */
    public static Element appendElement(Document factory, Node parent, String tag, Object value) {
        if (null == factory)
            factory = parent.getOwnerDocument();
        Element elem = factory.createElement(tag);
        parent.appendChild(elem);
        if (value instanceof XmlWritable)
            ((XmlWritable)value).writeXml(elem);
        else if (null != value) {
            elem.appendChild(factory.createTextNode(value.toString()));
        }
        return elem;
    }


    /**
     * Returns the root element of a new document, not the Document; callers such as saveBean reach
     * the document through getOwnerDocument. Returns null if no builder can be configured.
     */
    public static final Element createDocument(String tag) {
        try {
            if (builder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
            }

            Document doc = builder.newDocument();
            Element e = doc.createElement(tag);
            doc.appendChild(e);
            return e;
        } catch (ParserConfigurationException t) {
            DebugLog.log(t, DebugLog.LogLevel.ERROR);
        }

        return null;
    }

    public static final String toXmlString(Document doc) {
        return toXmlStringWithIndent(doc, true);
    }

    /**
     * On transform failure the StringWriter is replaced, dropping any partial output before the
     * fallback serializer writes.
     */
    public static final String toXmlStringWithIndent(Document doc, boolean indent) {
        StringWriter sw = new StringWriter();
        boolean transformed = transform(doc, new StreamResult(sw), indent);
        if (!transformed) {
            sw = new StringWriter();
            serialize(doc, new StreamResult(sw));
        }

        return sw.getBuffer().toString();
    }
    /**
     * A failed transform retries through serialize with a new StreamResult for the same file.
     */
    public static final void writeToFile(Document doc, File file, boolean indent) {
        boolean transformed = transform(doc, new StreamResult(file), indent);
        if (!transformed)
            serialize(doc, new StreamResult(file));
    }

    public static final void writeToFileIndented(Document doc, File file) {
        writeToFile(doc, file, true);
    }

    /**
     * Builds a new Transformer on each call. Indenting sets four spaces per level through an
     * Apache-specific property. Without indenting, the XML declaration is left out, so the output
     * starts at the root element. Any throwable, including IllegalArgumentException for an
     * unsupported property, is logged with the document and returns false so the caller falls
     * back.
     */
    private static final boolean transform(Document doc, StreamResult res, boolean indent) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            DOMSource ds = new DOMSource(doc);
            if (true == indent) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            } else
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            t.transform(ds, res);
            return true;
        } catch (Throwable t) {
            DebugLog.log(t, DebugLog.LogLevel.ERROR);
            DebugLog.log("Doc:", doc, DebugLog.LogLevel.WARNING, false);
            return false;
        }
    }

    /**
     * Writes through the Writer held by res with indentation off, whatever the caller asked for;
     * any Exception is logged and gives false.
     */
    private static final boolean serialize(Document doc, StreamResult res) {
        try {
            XmlDocumentWriter xdw = new XmlDocumentWriter(false);
            xdw.setWriter(res.getWriter());
            xdw.setIndent(false);
            xdw.write(doc);
            return true;
        } catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
            return false;
        }
    }

    /**
     * Writes the bean under a new root element named tag and saves it indented.
     */
    public static final void saveBean(String tag, File file, XmlWritable bean) {
        Element root = XmlUtil.createDocument(tag);
        bean.writeXml(root);
        XmlUtil.writeToFileIndented(root.getOwnerDocument(), file);
    }

    /**
     * Builds the same tree as saveBean and returns it as UTF-8 bytes without indentation or XML
     * declaration.
     */
    public static final byte[] toBytes(String tag, XmlWritable bean) {
        Element root = createDocument(tag);
        bean.writeXml(root);
        return toUtf8Bytes(root.getOwnerDocument());
    }

    public static final byte[] toUtf8Bytes(Document doc) {
        return toBytesWithEncoding(doc, "UTF-8");
    }


    /**
     * A null enc uses the platform default charset. Only an unknown encoding name returns null; it
     * fails at the first OutputStreamWriter, before anything is written.
     */
    public static final byte[] toBytesWithEncoding(Document doc, String enc) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            OutputStreamWriter osw;
            if (null != enc)
                osw = new OutputStreamWriter(baos, enc);
            else
                osw = new OutputStreamWriter(baos);
            boolean transformed = transform(doc, new StreamResult(osw), false);
            if (!transformed) {
                if (null != enc)
                    osw = new OutputStreamWriter(baos, enc);
                else
                    osw = new OutputStreamWriter(baos);
                serialize(doc, new StreamResult(osw));
            }
            return baos.toByteArray();
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }

        return null;
    }

    public static Document parseUtf8Bytes(byte[] xml) {
        return parseBytes(xml, "UTF-8");
    }

    /**
     * An empty array returns null without parsing, and so does an unknown encoding; otherwise
     * parseReader closes the reader it is given.
     */
    public static Document parseBytes(byte[] xml, String enc) {
        if (xml.length == 0)
            return null;

        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(xml);
            InputStreamReader isr = new InputStreamReader(bais, enc);
            return parseReader(isr);
        } catch (UnsupportedEncodingException e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        return null;
    }

    /**
     * Builds and configures a new factory for each call rather than sharing the parse factory; a
     * missing file, a parse error or an unsupported feature is logged and gives null.
     */
    public static Document parseFile(File file) {
        DocumentBuilderFactory build = DocumentBuilderFactory.newInstance();
        try {
            disableExternalEntities(build);
            DocumentBuilder b = build.newDocumentBuilder();
            return b.parse(file);
       } catch (Throwable t) {
            DebugLog.log(t, DebugLog.LogLevel.ERROR);
        }

        return null;
    }

    /**
     * An empty string returns null without parsing.
     */
    public static Document parseString(String xml) {
        if (xml.length() == 0)
            return null;
        StringReader sr = new StringReader(xml);
        return parseReader(sr);
    }

    /**
     * The parse itself runs outside LOCK on a builder owned by this call, so parses from several
     * threads can proceed together; DocumentBuilderFactory makes no thread-safety promise, hence
     * the lock around it. The reader is closed in every case, and any failure returns null.
     */
    public static Document parseReader(Reader isr) {
        InputSource is = new InputSource(isr);

        try {
            DocumentBuilder b;

            synchronized (LOCK) {
                // factory is assigned only after disableExternalEntities succeeds; if that throws,
                // factory stays null and the next call tries again.
                if (null == factory) {
                    DocumentBuilderFactory created = DocumentBuilderFactory.newInstance();
                    disableExternalEntities(created);
                    factory = created;
                }
                b = factory.newDocumentBuilder();
            }
            return b.parse(is);
        } catch (Throwable t) {
            DebugLog.log(t, DebugLog.LogLevel.ERROR);
            DebugLog.log("" + isr, DebugLog.LogLevel.WARNING, false);
            return null;
        } finally {
            try {
                isr.close();
            } catch (Exception e) {
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            }
        }
    }

    // Keeps parsed documents from pulling in external entities or DTDs
    private static void disableExternalEntities(DocumentBuilderFactory dbf) throws ParserConfigurationException {
        // setFeature throws ParserConfigurationException for a feature the parser does not
        // support, which both callers catch and turn into a null result.
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }


    /**
     * A missing attribute gives defaultVal; present text goes through parseBoolean.
     */
    public static final boolean getBooleanAttr(NamedNodeMap map, String name, boolean defaultVal) {
        return parseBoolean(getAttr(map, name, null), defaultVal);
    }

    public static final long getLongAttr(NamedNodeMap map, String name, long defaultVal) {
        return parseLong(getAttr(map, name, null), defaultVal);
    }

    public static final int getIntAttr(NamedNodeMap map, String name, int defaultVal) {
        return parseInt(getAttr(map, name, null), defaultVal);
    }

    /**
     * Only true or false in any letter case count; yes, 1 or text with spaces gives defaultVal.
     */
    public static final boolean parseBoolean(String attr, boolean defaultVal) {
        if (null == attr)
            return defaultVal;

        if (0 == attr.compareToIgnoreCase("true"))
            return true;
        if (0 == attr.compareToIgnoreCase("false"))
            return false;
        return defaultVal;
    }

    /**
     * Bad text such as "12a" or " 5" is logged and gives defaultVal, since Long.parseLong does not
     * trim.
     */
    public static final long parseLong(String attr, long defaultVal) {
        long value = defaultVal;
        try {
            if (attr != null)
                value = Long.parseLong(attr);
        } catch (NumberFormatException n) {
            DebugLog.log(n, DebugLog.LogLevel.WARNING);
        }
        return value;
    }

    /**
     * Same as parseLong; "3000000000" exceeds int range and gives defaultVal after a warning.
     */
    public static final int parseInt(String attr, int defaultVal) {
        int value = defaultVal;
        try {
            if (attr != null)
                value = Integer.parseInt(attr);
        } catch (NumberFormatException n) {
            DebugLog.log(n, DebugLog.LogLevel.WARNING);
        }
        return value;
    }



    /**
     * A missing attribute gives defaultVal; an attribute that is present but empty returns the
     * empty string.
     */
    public static final String getAttr(NamedNodeMap map, String name, String defaultVal) {
        Node node = map.getNamedItem(name);
        if (node == null)
            return defaultVal;

        String val = node.getNodeValue();
        if (val == null)
            return defaultVal;

        return val;
    }

    /**
     * Utility method which converts a Node
     * into DefaultMutableTreeNode.
     *
     * @return DefaultMutableTreeNode representation of the Node.
     */
    public static DefaultMutableTreeNode toTree(Node node) {
        // Tree nodes hold names and strings only, so editing the tree leaves the DOM unchanged.
        return toTreeWithNodes(node, false);
    }

    /**
     * With includeNodeRef, each element and non-element child becomes an XmlTreeNode holding its
     * DOM node, so text edits write back; attributes stay plain strings either way.
     */
    public static DefaultMutableTreeNode toTreeWithNodes(Node node, boolean includeNodeRef) {
        return XmlUtil.buildTree(null, node, includeNodeRef);
    }

    /**
     * Method which is used by "toTree()" method
     * for building DefaultMutableTreeNode.
     */
    private static DefaultMutableTreeNode buildTree(DefaultMutableTreeNode curr,
            Node node, boolean includeNodeRef) {
        // Recursive calls pass only existing children, so a null result comes only from a null
        // top-level node.
        if (node == null) {
            DebugLog.log("Invalid parameter(s)", DebugLog.LogLevel.WARNING, true);
            return null;
        }

        DefaultMutableTreeNode currentNode = null;
        if (includeNodeRef)
            currentNode = new XmlTreeNode(node);
        else
            currentNode = new DefaultMutableTreeNode(node.getNodeName());
        // Attaching here, before attributes and children are added, lets each recursive call build
        // its subtree directly under its parent.
        if(null != curr)
            curr.add(currentNode);

        // Each attribute becomes a leaf such as "id = 3", placed before the element's child nodes.
        NamedNodeMap attributes = node.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                try {
                    Node item = attributes.item(i);
                    String itemName = item.getNodeName();
                    String val = item.getNodeValue();

                    // Without node refs, a tag or name attribute renames the tree node instead of
                    // adding an attribute child.
                    if (!includeNodeRef && (itemName.equalsIgnoreCase("tag") || itemName.equalsIgnoreCase("name")))
                        currentNode.setUserObject(val);
                    else
                        currentNode.add(new DefaultMutableTreeNode(itemName + " = " + val));
                } catch (DOMException d) {
                    DebugLog.log(d, DebugLog.LogLevel.WARNING);
                }
            }
        }

        // Children are visited in document order; elements recurse with currentNode as their
        // parent, and other nodes become leaves.
        NodeList list = node.getChildNodes();
        if (list != null) {
            for (int i = 0; i < list.getLength(); i++) {
                Node item = list.item(i);
                try {
                    if (item.getNodeType() != Node.ELEMENT_NODE) {
                        DefaultMutableTreeNode textNode = null;
                        // Whitespace-only text, such as indentation between elements, trims to
                        // empty and is also skipped here; with node refs, every non-element child
                        // is kept.
                        if(false == includeNodeRef) {
                            // Non-element children without a value, such as a doctype, are
                            // skipped.
                            String text = (null == item.getNodeValue()) ? "" : item.getNodeValue().trim();
                            if (text.length() > 0)
                                textNode = new DefaultMutableTreeNode(text);
                        } else
                            textNode = new XmlTreeNode(item);


                        if(null != textNode)
                            currentNode.add(textNode);

                    } else
                        buildTree(currentNode, item, includeNodeRef);
                } catch (DOMException d) {
                    DebugLog.log(d, DebugLog.LogLevel.WARNING);
                }
            }
        }

        return currentNode;
    }

    /**
     * Checks direct children only and returns the first element whose name matches ignoring case,
     * so tag Name finds <name>; returns null when none matches.
     */
    public static final Node findChild(Node parent, String tag) {
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (node.getNodeName().equalsIgnoreCase(tag)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Calls handler.readXml for each direct child element named tag, ignoring case, in document
     * order; a failure in one child is logged as an error and the loop goes on to the next.
     */
    public static final void forEachChild(Element parent, String path, String tag, XmlElementHandler handler) {
        try {
            NodeList list = parent.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                try {
                    Node node = list.item(i);
                    if (node.getNodeType() != Node.ELEMENT_NODE)
                        continue;
                    if (tag.equalsIgnoreCase(node.getNodeName())) {
                        handler.readXml((Element) node);
                    }
                } catch (Throwable t) {
                    DebugLog.log(t, DebugLog.LogLevel.ERROR);
                }
            }
        } catch (Throwable t) {
            DebugLog.log(t, DebugLog.LogLevel.WARNING);
        }
    }

    /**
     * Its user object is the DOM node itself; DefaultTreeModel.valueForPathChanged passes edited
     * text to setUserObject, which this class writes into the node.
     */
    public static class XmlTreeNode extends DefaultMutableTreeNode {
        public XmlTreeNode(Node node)  {
            super(node);
        }

        public void setUserObject(Object object) {
            if (object instanceof Node)
                super.setUserObject(object);
            else {
                // Only text nodes accept new text; other node types throw
                // IllegalArgumentException, and a non-String value fails the cast.
                Node referredNode = (Node) super.getUserObject();
                if( referredNode.getNodeType() == Node.TEXT_NODE ) //this is the only node type we can change
                    referredNode.setNodeValue((String)object);
                else
                    throw new IllegalArgumentException("Cannot change node with type: " + referredNode.getNodeType());
            }
        }

        /**
         * JTree shows this text: a text node's content, otherwise the node name, such as #comment
         * for a comment.
         */
        public String toString() {
            Node referredNode = (Node) super.getUserObject();
            if( referredNode.getNodeType() == Node.TEXT_NODE )
                return referredNode.getNodeValue();
            else
                return referredNode.getNodeName();
         }
    }

    /**
     * Reads only the first child, and only when it is a text node: <a>hi<b/></a> gives hi, but
     * <a><b/>hi</a>, a CDATA child or an empty element give defaultVal. Unlike
     * Node.getTextContent, nothing is concatenated or trimmed.
     */
    public static String getTextContent(Node node, String defaultVal) {
        String result = defaultVal;
        if (null != node) {

            Node tnode = node.getFirstChild();
            if(null != tnode && tnode.getNodeType() == Node.TEXT_NODE)
                result = tnode.getNodeValue();
        }
        return result;
    }

    /**
     * Missing text falls to defaultVal, as does any text that parseBoolean rejects.
     */
    public static boolean getBooleanText(Node node, boolean defaultVal) {
        return parseBoolean(getTextContent(node, null), defaultVal);
    }

    public static int getIntText(Node node, int defaultVal) {
        return parseInt(getTextContent(node, null), defaultVal);
    }

    public static long getLongText(Node node, long defaultVal) {
        return parseLong(getTextContent(node, null), defaultVal);
    }


    /**
     * Unlike parseLong, Double.parseDouble trims surrounding whitespace and accepts forms such as
     * NaN or 1e3; other text is logged and gives defaultVal.
     */
    public static double parseDouble(String text, double defaultVal) {
        double dbl = defaultVal;
        if (text != null) {
            try {
                dbl = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                DebugLog.log(e, DebugLog.LogLevel.WARNING);
            }
        }
        return dbl;
    }

    // The services' other names for the calls above.

    public static final Element addChildElement(Element parent, String tag) { return addChild(parent, tag); }
    /**
     * Every alias in this run appends a new element through addChild; finding an existing child is
     * done by getOrCreateChild.
     */
    public static final Element appendChild(Element parent, String tag) { return addChild(parent, tag); }
    public static final Element childElement(Element parent, String tag) { return addChild(parent, tag); }
    public static final Element createChild(Element parent, String tag) { return addChild(parent, tag); }
    public static final Element createChildElement(Element parent, String tag) { return addChild(parent, tag); }
    public static final Element getChild(Element parent, String tag) { return addChild(parent, tag); }
    public static final Element getChildElement(Element parent, String tag) { return addChild(parent, tag); }
    public static final Element writeVersion(Element parent, String tag) { return addChild(parent, tag); }

    /**
     * Each call appends another text element; replacing the text of an existing child is done by
     * setValue with a tag.
     */
    public static final Element addTextElement(Element parent, String tag, String value) {
        return addTextChild(parent, tag, value);
    }
    public static final Element setTextElement(Element parent, String tag, String value) {
        return addTextChild(parent, tag, value);
    }
    public static final Element setChildText(Element parent, String tag, String value) {
        return addTextChild(parent, tag, value);
    }

    /**
     * Each forwards unchanged; importFile writes the bean to the file through saveBean.
     */
    public static final Node findChildElement(Element parent, String tag) { return findChild(parent, tag); }
    public static final void appendUserObject(Element elem, Object value) { setValue(elem, value); }
    public static final void importFile(String tag, File file, XmlWritable bean) { saveBean(tag, file, bean); }

    /** The first child element named tag (case ignored), added when there is none. */
    public static final Element getOrCreateChild(Element parent, String tag) {
        Node child = findChild(parent, tag);
        // The cast holds because findChild returns only element nodes.
        return (null != child) ? (Element) child : addChild(parent, tag);
    }

    /** Sets the text of the child element named tag, adding the child when there is none. */
    public static final void setValue(Element parent, String tag, String value) {
        // setTextContent replaces all of the child's content, nested elements included, with one
        // text node.
        getOrCreateChild(parent, tag).setTextContent(value);
    }

    /** Puts every attribute of the element into the map, name to value. */
    public static final void readAttributes(Element element, Map<String, String> values) {
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            // put overwrites a value already stored under the same name; other map entries stay.
            values.put(attr.getNodeName(), attr.getNodeValue());
        }
    }

    /**
     * Each returns the root element of a new document, not a detached element.
     */
    public static final Element createElement(String tag) { return createDocument(tag); }
    public static final Element createRoot(String tag) { return createDocument(tag); }
    public static final Element createRootElement(String tag) { return createDocument(tag); }
    public static final Element newDocumentElement(String tag) { return createDocument(tag); }

    /**
     * documentToString and serialize(Document) indent; serialize(Document, boolean) overloads the
     * private serialize by parameter type, so passing a boolean picks this one.
     */
    public static final String documentToString(Document doc) { return toXmlString(doc); }
    public static final String serialize(Document doc) { return toXmlString(doc); }
    public static final String serialize(Document doc, boolean indent) { return toXmlStringWithIndent(doc, indent); }
    public static final String toXml(Document doc, boolean indent) { return toXmlStringWithIndent(doc, indent); }
    public static final void saveDocument(Document doc, File file) { writeToFileIndented(doc, file); }

    /**
     * Both return null for an empty string.
     */
    public static Document parse(String xml) { return parseString(xml); }
    public static Document parseDocument(String xml) { return parseString(xml); }

    /**
     * Attribute aliases, each forwarding to getAttr or a typed getter with the same default rules.
     */
    public static final String getAttribute(NamedNodeMap map, String name, String defaultVal) {
        return getAttr(map, name, defaultVal);
    }
    public static final String getStringAttribute(NamedNodeMap map, String name, String defaultVal) {
        return getAttr(map, name, defaultVal);
    }
    public static final boolean getBooleanAttribute(NamedNodeMap map, String name, boolean defaultVal) {
        return getBooleanAttr(map, name, defaultVal);
    }
    public static final boolean getBoolAttribute(NamedNodeMap map, String name, boolean defaultVal) {
        return getBooleanAttr(map, name, defaultVal);
    }
    public static final boolean getBoolean(NamedNodeMap map, String name, boolean defaultVal) {
        return getBooleanAttr(map, name, defaultVal);
    }
    public static final int getIntAttribute(NamedNodeMap map, String name, int defaultVal) {
        return getIntAttr(map, name, defaultVal);
    }
    public static final long getLongAttribute(NamedNodeMap map, String name, long defaultVal) {
        return getLongAttr(map, name, defaultVal);
    }
    public static final long getLong(NamedNodeMap map, String name, long defaultVal) {
        return getLongAttr(map, name, defaultVal);
    }
    public static final long readLong(NamedNodeMap map, String name, long defaultVal) {
        return getLongAttr(map, name, defaultVal);
    }

    /**
     * Text aliases read only the first text child, as getTextContent does.
     */
    public static String getStringValue(Node node, String defaultVal) { return getTextContent(node, defaultVal); }
    public static String getNodeText(Node node, String defaultVal) { return getTextContent(node, defaultVal); }
    public static String getText(Node node, String defaultVal) { return getTextContent(node, defaultVal); }
    public static String getTextValue(Node node, String defaultVal) { return getTextContent(node, defaultVal); }
    public static String readString(Node node, String defaultVal) { return getTextContent(node, defaultVal); }
    public static boolean getBooleanValue(Node node, boolean defaultVal) { return getBooleanText(node, defaultVal); }
    public static boolean getNodeBoolean(Node node, boolean defaultVal) { return getBooleanText(node, defaultVal); }
    public static boolean readBoolean(Node node, boolean defaultVal) { return getBooleanText(node, defaultVal); }
    public static int getIntValue(Node node, int defaultVal) { return getIntText(node, defaultVal); }
    public static int getInt(Node node, int defaultVal) { return getIntText(node, defaultVal); }
    public static int readInt(Node node, int defaultVal) { return getIntText(node, defaultVal); }

    /**
     * Gives the name-only tree, without DOM node references.
     */
    public static DefaultMutableTreeNode toTreeNode(Node node) { return toTree(node); }
}
