/*
 * Loads an XML document from a URL, from a string in a given encoding, or from an existing DOM
 * Document, and offers lookups on it: finding a descendant by case-insensitive local name, reading
 * a node's direct text, and reading its name. The URL path trims everything after the last '>' and
 * re-encodes the text in its declared encoding before handing the bytes to DOMReader.parseXML.
 * Every lookup reads the single document field, so a wrapper built around a null Document fails on
 * its first lookup.
 */
package com.zalrelix.utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraper class for Document, provides further manipulation options.
**/


public class DocumentWrapper
{
    private Document document = null; 

    /**
     * Reads the whole URL body, drops anything after the last '>' and appends a newline before
     * parsing in the declared encoding (UTF-8 if none is declared).
     */
    public DocumentWrapper(URL xmlURL) throws IOException
    {
        String xmlContent = URLReader.readURLStream(xmlURL);
        int damnedCount = 0;
        // Scans backwards from the final character, and the loop stops at index 0 even when no '>'
        // is found. Example: "<a/>\r\n" stops at the '>' at index 3, keeps "<a/>" and then appends
        // "\n".
        int startIndex = xmlContent.length()-1;

        // Strip anything trailing the last closing bracket
        while ((xmlContent.charAt(startIndex) != '>') && (startIndex > 0))
        {
            damnedCount++;
            startIndex--;
        }
        xmlContent = xmlContent.substring(0,startIndex+1);
        xmlContent += "\n";
        
        // The trimmed text is re-encoded in the encoding the source declared, or UTF-8 if none.
        InputStream is = new ByteArrayInputStream(xmlContent.getBytes(declaredEncoding(xmlContent)));
        // The bytes must be in the declared encoding because the parser decodes them by the XML
        // declaration. An encoding name the platform does not know makes getBytes throw
        // UnsupportedEncodingException, an IOException, before any parsing.
        document = DOMReader.parseXML(is);
    }
    public DocumentWrapper(String xmlFileName) throws IOException, MalformedURLException
    {
        // The string must be a full URL with a protocol; a bare file path makes the URL
        // constructor throw MalformedURLException.
        this(new URL(xmlFileName));
    }
    /**
     * Matches an XML declaration at the very start, after an optional byte-order mark or
     * whitespace, and returns its encoding value: <?xml version="1.0" encoding='ISO-8859-1'?>
     * gives ISO-8859-1, and text without such a declaration gives UTF-8.
     */
    public static String declaredEncoding(String xml)
    {
        Matcher m = Pattern.compile("^[\\uFEFF\\s]*<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']").matcher(xml);
        return m.find() ? m.group(1) : "UTF-8";
    }
    /**
     * Encodes the string with the given charset name and parses the bytes; the parser decodes them
     * by any encoding the XML declares, so the two should agree.
     */
    public DocumentWrapper(String xmlString, String encoding) throws IOException
    {
        byte[] buffer = xmlString.getBytes(encoding);
        InputStream is = new ByteArrayInputStream(buffer);
        document = DOMReader.parseXML(is);
    }
    public DocumentWrapper(Document doc)
    {
        document = doc;
    }
    /**
     * Counts processing instructions as well as element nodes.
     */
    public boolean isElement(Node n)
    {
        return ((n.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) ||
                (n.getNodeType() == Node.ELEMENT_NODE));
    }
    public Document getDocument()
    {
        return document;
    }
    /**
     * Returns the document's first child, which is the root element only when no comment, doctype
     * or processing instruction comes before it.
     */
    public Node getRoot()
    {
        return document.getChildNodes().item(0);
    }
    /**
     * Indexes the document's direct children; an index out of range yields null, as NodeList.item
     * does.
     */
    public Node getChild(int n)
    {
        return document.getChildNodes().item(n);
    }        
    public Node getChild(String name)
    {
        return getChild(getRoot(), name);
    }    
    /**
     * Checks every direct child for a case-insensitive local-name match first, then recurses into
     * each child in order. A direct child therefore always wins, but below that the search is
     * depth-first, so a deep match under the first child beats a shallow one under the second.
     * Nodes without a local name, such as text nodes, never match, and null means nothing matched.
     */
    public Node getChild(Node root, String name)
    {
        NodeList nList = root.getChildNodes();
        int length = nList.getLength();

        for (int n = 0; n < length; n++)
        {
            String localName = nList.item(n).getLocalName();
            if ((localName != null) && (localName.equalsIgnoreCase(name)))
                return nList.item(n);
        }
        for (int n = 0; n < length; n++)
        {
            Node child = getChild(nList.item(n), name);
            if (child != null)
                return child;
        }
        
        return null;
    }    
    public String getName(Node root)
    {
        return root.getLocalName();
    }
    /**
     * Processing instructions return their data. Otherwise only text, CDATA and notation nodes
     * directly under the node are joined, so <a>x<b>y</b>z</a> yields "xz" and an element without
     * text yields an empty string.
     */
    public String getValue(Node root)
    {
        if (root.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE)
            return root.getNodeValue();

        String value = "";
        Node n = root.getFirstChild();

        while (n != null)
        {
            short type = n.getNodeType();
            if ((type == Node.CDATA_SECTION_NODE) || 
                (type == Node.TEXT_NODE) || 
                (type == Node.NOTATION_NODE))
                value += n.getNodeValue();
            n = n.getNextSibling();
        }
        return value;
    }
}
