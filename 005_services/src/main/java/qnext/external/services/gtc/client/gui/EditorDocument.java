package qnext.external.services.gtc.client.gui;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.chat.ChatResources;
import qnext.external.services.gtc.common.html.EmoticonDocument;

/**
 * Base document bound to an editor pane.
 */
public abstract class EditorDocument extends EmoticonDocument {
    private final JEditorPane editorPane;
    
    public EditorDocument(final StyleSheet ss, final JEditorPane editor,
			ChatResources r, final ClientProperties props) {
        super(ss, r, props);
        editorPane = editor;
    }

    /**
     * The caret position is saved and then clamped to the document length, because formatting can
     * change the length.
     */
    @Override
    protected void afterInsert(final int offset) throws BadLocationException {
        super.afterInsert(offset);
        // Nothing is formatted when there is no character element at the offset.
        if (null == getCharacterElement(offset))
            return;
        final int lastPos = editorPane.getCaretPosition();
        formatParagraph(offset);
        editorPane.setCaretPosition(Math.min(lastPos, getLength()));
    }

    /**
     * Formats paragraph layout. It is called after insertion of a text run.
     * The implementation should format the paragraph containing the specified
     * offset.
     * @param offset
     * @throws javax.swing.text.BadLocationException
     */
    protected final void formatParagraph(final int offset) throws BadLocationException {
        final Element spe = getParagraphElement(offset);
        final int so = spe.getStartOffset();
        // The end offset is capped at getLength(), because the last paragraph's end can lie past
        // the document length.
        final int len = Math.min(spe.getEndOffset(), getLength()) - so;
        final String line = getText(so, len);
        analyseWords(wordAnalyzer, so, line);
    }

    /**
     * Removes the whole paragraph where the cursor is located..
     * @param offset
     * @throws javax.swing.text.BadLocationException
     */
    protected final void removeParagraph(final int offset) throws BadLocationException {
        final Element spe = getParagraphElement(offset);
        final int so = spe.getStartOffset();
        remove(so, spe.getEndOffset() - so);
    }

    /**
     * Inserts an emoticon at the specified location.
     * @return The next input position
     */
    @Override
    protected final int insertEmoticon(final int position, final String text, final Icon icon,
                                   final String emoId, final AttributeSet attr) throws BadLocationException {
        MutableAttributeSet inputAttributes = ((GtcEditorKit) editorPane.getEditorKit()).getInputAttributes();
        AttributeSet oldAttr = inputAttributes.copyAttributes();
        final int next = super.insertEmoticon(position, text, icon, emoId, attr);
        // Clears the live set before copying the saved attributes back, so none of the emoticon's
        // own attributes remain.
        inputAttributes.removeAttributes(inputAttributes);
        inputAttributes.addAttributes(oldAttr);
        ((GtcEditorKit) editorPane.getEditorKit()).notifyAttributes(inputAttributes);
        return next;
    }

    /**
     * Limits and transforms the text of the next entry.
     */
    @Override
    protected String filterText(final String text, final int length) {
        final String limited = limitText(super.filterText(text, length), length);
        return transformText(limited);
    }
    
    /**
     * @return the document type name
     */
    @Override
    protected String getDocumentTypeName() {
        return "Base";
    }   
    
    /**
     * Emoticons need both FormattedHistory and Emoticons to be set.
     */
    @Override
    protected boolean isEmoticonsEnabled() {
        final boolean formattedHistory = properties.getBoolean("FormattedHistory");
        final boolean emoteEnabled = properties.getBoolean("Emoticons");
        return formattedHistory && emoteEnabled;
    }
}
