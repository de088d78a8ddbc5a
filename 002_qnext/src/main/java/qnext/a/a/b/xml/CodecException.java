/*
 * Checked exception for codec failures, built from a message, a cause, or both.
 */
package qnext.a.a.b.xml;

public class CodecException extends Exception {
	
	public CodecException(final String text) {
		super(text);
	}
	
	public CodecException(final Throwable t) {
		super(t);
	}
	
	public CodecException(final String text, final Throwable t) {
		super(text, t);
	}
	
}
