/*
 * Offers one static entry point that turns an XML stream into a namespace-aware DOM Document,
 * folding every parser failure into IOException so callers handle a single exception type.
 */
package com.zalrelix.utility;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Reads an XML stream into a DOM document.
**/
public class DOMReader
{
    /**
     * The private constructor means the class, which has only static members, is never
     * instantiated.
     */
    private DOMReader()
    {
    }

    /**
     * Parses the whole stream. A parser or syntax error is reported as an IOException carrying
     * the cause.
     */
    public static Document parseXML(InputStream input) throws IOException
    {
        try
        {
            // A new factory is made on each call, so no parser state is shared between calls.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // DocumentWrapper matches nodes by local name, which only a namespace-aware parser sets.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(input);
        }
        catch (ParserConfigurationException e)
        {
            // The original exception is kept as the cause, so the underlying configuration or
            // syntax error stays visible to callers.
            throw new IOException("XML parser unavailable: " + e.getMessage(), e);
        }
        catch (SAXException e)
        {
            throw new IOException("Malformed XML: " + e.getMessage(), e);
        }
    }
}
