/*
 * Parses incoming chat HTML into a Swing HTML document built on EmoticonDocument and reads it back
 * as plain text or compact HTML. setHtml normalises the content and inserts it at offset 0.
 * getPlainText drops the document's first character and getHtmlFrom shifts positive offsets by one
 * to match. The overridden hooks give the superclass newline, carriage return and tab as the
 * characters to replace with a space, the CommandSymbolMax property as its maximum count, and a
 * _blank target for links.
 */
package qnext.external.services.gtc.format;

import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import qnext.external.services.text.util.StringUtils;
import qnext.external.services.gtc.chat.ServerChatResources;
import qnext.external.services.gtc.common.html.CompactHtmlWriter;
import qnext.external.services.gtc.common.html.EmoticonDocument;
import qnext.external.services.gtc.common.html.HtmlFormatter;

final class HtmlChatParser extends EmoticonDocument {

	private static final boolean strictMode = false;
	private static final boolean collapseWhitespace = true;
	private final HTMLEditorKit editorKit;
	private static final boolean preserveNewlines = false;
	/**
	 * Set back to true by setHtml before each parse and cleared by isAllowedTag when a tag is
	 * rejected.
	 */
	private boolean allowText = true;

	private static final char[] WHITESPACE_CHARS = {'\n', '\r', '\t'};
	
	private static final char SPACE_CHAR = 0x20; 

	public HtmlChatParser(ServerChatResources messages) {
		super(messages, null);
		editorKit = new HTMLEditorKit();
	}

	public String getPlainText() throws GtcParseException {
		try {
			final String str = getText(0, getLength());
			// The first character of the document text is left out of the result.
			return str.substring(1);
		} catch (BadLocationException a_ex) {
            throw new GtcParseException(0);
		}
	}

	public String getHtmlFrom(int startIndex) throws GtcParseException {
		try {
			// Positive offsets move one further to skip the leading character, so 5 becomes 6; 0
			// starts at the very beginning.
			startIndex = startIndex > 0 ? startIndex + 1 : startIndex;			
			String htmlBody = CompactHtmlWriter.toHtmlString(this, startIndex, getLength(), false);
			// The body wrapper added by the writer is removed from the result.
			return HtmlFormatter.stripHtmlBody(htmlBody);
		} catch (IOException a_ex) {
            throw new GtcParseException(0);
		} catch (BadLocationException a_ex) {
            throw new GtcParseException(0);
		}
	}

	public String getHtml() throws GtcParseException {
		return getHtmlFrom(0);
	}

	public void setHtml(String content) throws GtcParseException {
		try {
			allowText = true;
			content = collapseImageSpaces(content);			
			// Inserted at offset 0 without removing what is already there; clearDocument is what
			// empties the document.
			editorKit.insertHTML(this, 0, content, 0, 0, null);
		} catch (BadLocationException a_ex) {
            throw new GtcParseException(0);
		} catch (IOException a_ex) {
            throw new GtcParseException(0);
		}
	}

	/**
	 * Runs the superclass image-space collapse, replaces non-breaking spaces, strips the body and
	 * paragraph wrappers and wraps what is left in <pre>.
	 */
	public String collapseImageSpaces(String text) {
		final String plain = super.collapseImageSpaces(text);
		final String noNobsp = replaceNbsp(plain);
        final String noBody = HtmlFormatter.stripHtmlBody(noNobsp);
        final String noP = HtmlFormatter.stripParagraph(noBody);
		return "<pre>" + noP + "</pre>";
	}	
	
	public void clearDocument() throws GtcParseException {
		try {
			remove(0, getLength());
		} catch (BadLocationException a_ex) {
            throw new GtcParseException(0);
		}
	}

	/**
	 * Walks the element tree in document order and returns the first BODY element, or the root
	 * element when there is none.
	 */
	public Element getBodyElement() {
		Element currentElem = this.getDefaultRootElement();
		final ElementIterator elementIterator = new ElementIterator(currentElem);
		while ((currentElem = elementIterator.next()) != null) {
			final Element element = currentElem;
			final AttributeSet attributeSet = element.getAttributes();
			if (attributeSet.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BODY) {
				return element;
			}
		}
		return getDefaultRootElement();
	}
	
	protected String getDocumentTypeName() {
		return "Parser";
	}	
	
	protected String transformText(String text) {
		text = super.transformText(text);
		// Runs StringUtils.filter over the superclass result, with bounds from the space character
		// up to Character.MAX_VALUE.
		text = StringUtils.filter(text, SPACE_CHAR, Character.MAX_VALUE);			
		return text;
	}
	
	protected char[] getCharMap() {
		return WHITESPACE_CHARS;
	}	

	protected char getReplacementChar() {
		return SPACE_CHAR;
	}

	protected int getMaxChars() {
		// Read from the properties on every call.
		return this.properties.getInt("CommandSymbolMax");
	}

	protected boolean isAllowedTag(HTML.Tag a_tag, MutableAttributeSet a_atts) {
		final boolean retval = super.isAllowedTag(a_tag, a_atts);
		if (false == retval) {
			allowText = false;
		}
		return retval;
	}

	/**
	 * Adds target _blank to every link, so it opens in a new browser window.
	 */
	protected void onLinkStart(MutableAttributeSet a_set) {
		a_set.addAttribute(HTML.Attribute.TARGET, "_blank");
	}
}
