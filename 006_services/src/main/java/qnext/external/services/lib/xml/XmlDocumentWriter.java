/*
 * Serializes a DOM tree to XML text by walking it recursively. write emits the optional
 * declaration, then hands each top-level node to writeNode. writeNode writes elements with their
 * attributes and recurses into children one depth deeper, writes text and attribute values through
 * escape, and wraps CDATA and comments without changing them. Line breaks and indentation come
 * only from newLine, which runs before each element and comment, while text is written inline. The
 * writer and the indent flag are set through setters and must be in place before write is called.
 */
package qnext.external.services.lib.xml;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a DOM document as XML text to a Writer, without a transformer.
 */
public class XmlDocumentWriter
{
    private final boolean declaration;
    /**
     * Must be set before write; it is flushed but never closed here, so the caller keeps ownership
     * of it.
     */
    private Writer writer;
    private boolean indent;

    /**
     * @param declaration write an XML declaration before the root element
     */
    public XmlDocumentWriter(boolean declaration) {
        this.declaration = declaration;
    }

    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public void write(Document doc) throws IOException {
        // The declaration has no line break of its own; with indent on, the root element's
        // newLine(0) supplies one.
        if (declaration)
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        NodeList children = doc.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
            writeNode(children.item(i), 0);
        writer.flush();
    }

    private void writeNode(Node node, int depth) throws IOException {
        switch (node.getNodeType()) {
        case Node.ELEMENT_NODE:
            // With indent on, an element starts on a new line indented four spaces per depth, so a
            // child at depth 2 gets eight spaces.
            newLine(depth);
            writer.write('<');
            writer.write(node.getNodeName());
            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                writer.write(' ');
                writer.write(attr.getNodeName());
                writer.write("=\"");
                writer.write(escape(attr.getNodeValue(), true));
                writer.write('"');
            }
            NodeList children = node.getChildNodes();
            // An element with no children is self-closed, for example <img src="a"/>; an element
            // with even an empty text child gets a separate closing tag.
            if (children.getLength() == 0) {
                writer.write("/>");
                return;
            }
            writer.write('>');
            boolean elements = false;
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                elements |= child.getNodeType() == Node.ELEMENT_NODE;
                writeNode(child, depth + 1);
            }
            // The closing tag goes on its own line only when some child was an element: for
            // <a><b/>x</a> with indent, this writes a newline and four spaces before <b/>, then x,
            // then a newline before </a>.
            if (elements)
                newLine(depth);
            writer.write("</");
            writer.write(node.getNodeName());
            writer.write('>');
            break;
        case Node.TEXT_NODE:
            writer.write(escape(node.getNodeValue(), false));
            break;
        case Node.CDATA_SECTION_NODE:
            writer.write("<![CDATA[");
            writer.write(node.getNodeValue());
            writer.write("]]>");
            break;
        case Node.COMMENT_NODE:
            newLine(depth);
            writer.write("<!--");
            writer.write(node.getNodeValue());
            writer.write("-->");
            break;
        // Other node kinds, such as processing instructions and document types, are not written.
        default:
            break;
        }
    }

    private void newLine(int depth) throws IOException {
        if (!indent)
            return;
        writer.write('\n');
        for (int i = 0; i < depth; i++)
            writer.write("    ");
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            // Double quotes are escaped only inside attribute values, which are always written
            // between double quotes; a"b becomes a&quot;b in an attribute but stays a"b in text.
            case '"': out.append(attribute ? "&quot;" : "\""); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }
}
