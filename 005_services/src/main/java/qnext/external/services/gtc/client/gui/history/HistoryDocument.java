package qnext.external.services.gtc.client.gui.history;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.EditorDocument;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatResources;

/**
 * This class contains History document.
 * <p>
 * 
 */
final class HistoryDocument extends EditorDocument {

	private static final boolean debug = false;

	protected HistoryDocument(final StyleSheet stylesheet, //
			final JEditorPane textHolder, final ChatResources logSource, //
			final ClientProperties properties) {
		super(stylesheet, textHolder, logSource, properties);
	}

	//
	// StyledDocument
	//

	@Override
	protected void insert(final int offset, //
			final ElementSpec[] data) throws BadLocationException {

		super.insert(offset, data);

	}

	@Override
	public void insertString(final int offset, //
			final String string, final AttributeSet attributes) //
			throws BadLocationException {

		super.insertString(offset, string, attributes);

	}

	@Override
	protected void create(final ElementSpec[] data) {
		super.create(data);
	}

	//
	// HistoryPane
	//
	@Override
	protected String getDocumentTypeName() {
		return "History";
	}

	//
	// -
	//

	/**
	 * Removes old paragraphs if current amount exceeds limit.
	 * 
	 */
	final void trimExcessParagraphs() {

		// A limit of zero or less turns trimming off.
		final int limit = super.properties.getInt("HistoryParaMax");

		if (limit <= 0) {

			return;

		}

		final int paraCount = countParagraphs();

		// Only one paragraph is removed per call, so this keeps the count near the limit only when
		// called after every append.
		if (paraCount >= limit) {

			try {

				removeParagraph(0);

			} catch (final BadLocationException e) {

				GtcLog.logThrowable(GtcLog.CATEGORY_HTML_DOC, e);

			}

		}

		return;

	}

	/**
	 * Counts paragraphs in this document.
	 * 
	 * @return the count
	 */
	private int countParagraphs() {

		// The paragraph that reaches the end of the document is not counted. For example, three
		// paragraphs give a count of 2.
		int offset = 0;

		int count = 0;

		for (;;) {

			final Element para = getParagraphElement(offset);

			if (null == para) {

				break;

			}

			offset = para.getEndOffset();

			if (offset >= (getLength())) {

				break;

			}

			count++;

		}

		return count;

	}

	/**
	 * Checks if this paragraph is marked as carriage return.
	 * 
	 * @return the carriage return flag.
	 */
	private static boolean isCarriageReturn(final Element element) {

		final AttributeSet attrs = element.getAttributes();
		// The "CR" attribute must be a Boolean when present. Absent or false means a normal
		// element.
		final Boolean attr = (Boolean) attrs.getAttribute("CR");

		if ((null != attr) && (true == attr)) {

			//
			// A carriage return element
			//
			return true;

		} else {

			return false;

		}

	}

	/**
	 * This walks back from the end over paragraphs made of a single CR-marked element. If it
	 * reaches the start of the document, it returns that CR paragraph itself.
	 */
	public Element getLastTextParagraph() {

		int index;
		Element para = getParagraphElement(getLength());

		for (;;) {

			if (para.getElementCount() != 1) {

				//
				// Not a paragraph with a single element.
				//
				break;

			}

			if (false == isCarriageReturn(para.getElement(0))) {

				//
				// No excess carriage return element.
				//
				break;

			}

			//
			// Only a carriage return here, step back to the previous paragraph
			//
			index = para.getStartOffset() - 1;
			if (index <= 0) {

				break;

			}

			//
			// Loop until next text paragraph is found
			//
			para = getParagraphElement(index);

		}

		return para;

	}

}
