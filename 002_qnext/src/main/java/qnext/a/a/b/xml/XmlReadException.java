/*
 * Signals read-side failures of the XML codec, carrying either a message or the exception that
 * caused it.
 */
package qnext.a.a.b.xml;

/**
 * Raised when an XML packet cannot be parsed or one of its values cannot be read.
 */
public class XmlReadException extends CodecException {
	
	public XmlReadException(final String text) {
		super(text);
	}
	
	public XmlReadException(final Throwable t) {
		super(t);
	}
	
}
