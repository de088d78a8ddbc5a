/*
 * Wraps either a message text or a causing throwable in a CodecException subtype that marks XML
 * write failures.
 */
package qnext.a.a.b.xml;

/**
 * Raised when a message cannot be written as an XML packet.
 */
public class XmlWriteException extends CodecException {
	
	public XmlWriteException(final String text) {
		super(text);
	}
	
	public XmlWriteException(final Throwable t) {
		super(t);
	}
	
}
