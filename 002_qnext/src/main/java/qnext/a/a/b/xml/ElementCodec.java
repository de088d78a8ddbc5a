/*
 * Reads state from, or writes state to, a single DOM element.
 */
package qnext.a.a.b.xml;

import org.w3c.dom.Element;

public interface ElementCodec {
	
	public void parse(final Element node) throws XmlReadException;
	
	public void write(final Element node) throws XmlWriteException;
}
