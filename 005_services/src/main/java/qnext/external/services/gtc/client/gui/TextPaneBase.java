package qnext.external.services.gtc.client.gui;

import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.common.html.CompactHtmlWriter;
import qnext.external.services.gtc.common.html.HtmlFormatter;
import qnext.external.services.flags.Flags;

/**
 * Base class for GUI components which contain or display editable styled text.
 * The component can be read and modified in text or simplified HTML,
 */
public abstract class TextPaneBase implements EventHandler {
    /**
     * When true, every caret update jumps to the end of the document.
     */
    protected static final boolean ALWAYS_SCROLL_DISABLED = false;   // Set to true to always move the caret to the end upon update
    protected static final int CARET_UPDATE_MASK = 0x08;

    protected final JEditorPane editorPane;
    protected final ChatUi chatUi;
    protected final ClientProperties properties;
    /** Styled action with default controller behaviour */
    private final StyledEditorKit.StyledTextAction[] clearActions = {
        new RemoveTextAction(0, Integer.MAX_VALUE)
    };
    private static final int SCROLL_MARGIN = 50;
    private final LinkHoverHandler editorController;

    /**
     * The editor must sit in a viewport inside a JScrollPane; otherwise the casts or getParent()
     * calls fail.
     */
    protected TextPaneBase(final ChatUi ui, final ClientProperties props,
                final JEditorPane targetEditor, final boolean isEditable)
            throws NullPointerException {
        editorPane = targetEditor;
        editorPane.setEditable(isEditable);
        chatUi = ui;
        properties = props;
        final JScrollPane scrollPane = (JScrollPane) editorPane.getParent().getParent();
        scrollPane.setFocusable(false);
        // The content type is set to HTML before the link handler is installed; later code casts
        // the document to HTMLDocument.
        editorPane.setContentType("text/html");
        editorController = new LinkHoverHandler(targetEditor, ui);
        editorController.install();
    }

    public void releaseController() {
        editorController.uninstall();
    }
    
    /**
     * Counts as at the bottom when the bar is hidden or within 50 pixels of its maximum, e.g.
     * value 400, visible 150, margin 50 against a maximum of 600.
     */
    private static boolean isNearBottom(final JScrollBar bar) {
        if (false == bar.isVisible())
            return true;
        return bar.getValue() + bar.getVisibleAmount() + SCROLL_MARGIN >= bar.getMaximum();
    }

    /**
     * Updates caret position and scroll position according to the update mask.
     * The caret is changed if mask CARET_UPDATE_MASK is set.
     * @param updateMask Update flags
     */
    protected final void updateCaretPosition(final int updateMask) {
        final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
        if (Flags.intersects(updateMask, CARET_UPDATE_MASK)) {
            int position;
            final JScrollPane scrollPane = (JScrollPane) editorPane.getParent().getParent();
            // Follows new text only when the view was already near the bottom. Otherwise the caret
            // is pinned to the top-left visible position so the view does not jump.
            if (ALWAYS_SCROLL_DISABLED || isNearBottom(scrollPane.getVerticalScrollBar())) {
                position = doc.getLength();
            } else {
                Rectangle visibleRect = new Rectangle();
                editorPane.computeVisibleRect(visibleRect);
                Point topLeft = new Point(visibleRect.x, visibleRect.y);
                position = editorPane.viewToModel(topLeft);
            }
            editorPane.setCaretPosition(position);
        }
    }

    protected final String getTextRange(final int startOffset, final int length,
                final boolean asHtml) {
        if (asHtml) {
            String html = readHtml(startOffset, length, false);
            return HtmlFormatter.stripHtmlBody(html);
        } else {
            return readRawText(startOffset, length);
        }
    }

    protected final String readAllText(final boolean asHtml) {
        // A length of -1 means the whole document.
        return getTextRange(0, -1, asHtml);
    }

    /**
     * Returns portion of the document as plain text.
     * @param fromOffset initial offset (cannot be negative)
     * @param length min length to read (or -1 for the whole document)
     * @return The text read from the document
     */
    private String readRawText(final int fromOffset, final int length) {
        Document doc = editorPane.getDocument();
        // A length of 0 or less reads the whole document, so 0 does not mean an empty read. A
        // BadLocationException is logged and returns null.
        int docLength = (length > 0) ? length : doc.getLength();
        try {
            return doc.getText(fromOffset, docLength);
        } catch (final BadLocationException ex) {
            GtcLog.logWithError(GtcLog.CATEGORY_GUI_TEXT_PANES, "offset=" + fromOffset +
                    "; length=" + docLength, ex);
        }
        return null;
    }

    /**
     * Returns portion of the document as simplified HTML.
     * @param fromOffset initial offset; cannot be negative
     * @param length min length to read (or -1 for the whole document)
     * @param autoHexColors flag passed on to the HTML writer
     * @return The text read from the document
     */
    private String readHtml(final int fromOffset, final int length,
            final boolean autoHexColors) {
        try {
            final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
            // The HTML read clamps the length to the document, while the plain-text read does not.
            int max = (length > 0) ? Math.min(length, doc.getLength()) : doc.getLength();
            return CompactHtmlWriter.toHtmlString(doc, fromOffset, max, autoHexColors);
        } catch (final IOException ex) {
            GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, ex);
        } catch (BadLocationException ex) {
            GtcLog.logThrowable(GtcLog.CATEGORY_GUI_TEXT_PANES, ex);
        }
        return null;
    }

    /**
     * Inserts a block of HTML text into the editor.
     * @param offset Initial position
     * @param html DOM-compatible HTML source code
     * @param atom wrapping tag
     * @throws java.io.IOException Reading error
     * @throws javax.swing.text.BadLocationException Invalid position
     */
    protected final void insertHtml(final int offset, final String html, final HTML.Tag atom)
            throws IOException, BadLocationException {
        final HTMLEditorKit kit = (HTMLEditorKit) editorPane.getEditorKit();
        final HTMLDocument doc = (HTMLDocument) editorPane.getDocument();
        // Insert with pop and push depths of 0; atom names the tag to insert and may be null.
        kit.insertHTML(doc, offset, html, 0, 0, atom);
    }

    protected void appendHtml(final String html)
            throws IOException, BadLocationException {
        int offset = editorPane.getDocument().getLength();
        insertHtml(offset, html, null);
    }

    protected final void replaceWithHtml(String html)
            throws IOException, BadLocationException {
        // The HTML is passed as the title part of a new paragraph, with no begin or message parts.
        clearAll();
        appendFormatted(null, html, null);
    }

    protected final void appendPlain(String s) {
    }

    /**
     * Removes the paragraph's full span, including its end. A bad offset is only logged.
     */
    protected final void deleteParagraph(int offset) {
        try {
            StyledDocument doc = (StyledDocument) editorPane.getDocument();
            Element spe = doc.getParagraphElement(offset);
            int so = spe.getStartOffset();
            doc.remove(so, spe.getEndOffset() - so);
        } catch (BadLocationException ex) {
            GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_TEXT_PANES,
                    "deleteParagraph" + ex.getMessage() + "; location=" + ex.offsetRequested(), false);
        }
    }

    protected final void appendFormatted(final String beginHtml,
            final String titleHtml, final String messageHtml)
            throws IOException, BadLocationException {
        final String s = HtmlFormatter.buildParagraph(null, beginHtml, titleHtml, messageHtml);
        appendHtml(s);
    }
    
    /**
     * Runs the action on the editor pane.
     * @param action
     */
    protected void runAction(final StyledEditorKit.StyledTextAction action) {
        runActionNamed(action, null);
    }

    /**
     * Runs the action on the editor pane with the given command name.
     * @param action
     * @param cmd Name of the action
     */
    private void runActionNamed(StyledEditorKit.StyledTextAction action, String cmd) {
        // With no command name, the action's own NAME is used.
        if (null == cmd)
            cmd = (String) action.getValue(Action.NAME);
        action.actionPerformed(new ActionEvent(editorPane, 0, cmd));
    }

    /**
     * Erases entire document.
     */
    protected final void clearAll() {
        handleToken("ClearAll");
        runAction(clearActions[0]);
    }

    /**
     * Creates a style sheet based on the editor font.
     */
    protected final StyleSheet createStyleSheet() {
        Font font = editorPane.getFont();
        HTMLEditorKit editorKit = (HTMLEditorKit) editorPane.getEditorKit();
        StyleSheet editStyleSheet = editorKit.getStyleSheet();
        // The copy keeps the kit's shared style sheet unchanged; the body font rule is added only
        // to the new one.
        StyleSheet newStyleSheet = new StyleSheet();
        newStyleSheet.addStyleSheet(editStyleSheet);
        final String fontRule = "body {font-family:" + font.getFamily() +
                ";font-size:" + font.getSize() + "pt}";
        newStyleSheet.addRule(fontRule);
        return newStyleSheet;
    }

    protected final static void flushLog() {
        GtcLog.checkEventThread();
    }

    /**
     * Notification hook; does nothing.
     * @param name Event ID
     */
    protected final static void handleToken(final String name) {
    }

    /**
     * Stub for child classes.
     */
    protected final void onReady() {
    }

    protected final void setScrollPolicy(final int hPolicy, final int vPolicy,
                final boolean isWrapping) {
        JScrollPane pane = (JScrollPane) editorPane.getParent().getParent();
        pane.setHorizontalScrollBarPolicy(hPolicy);
        pane.setVerticalScrollBarPolicy(vPolicy);
        // Adds a white-space rule for p elements to the current document's style sheet; repeated
        // calls add further rules.
        String rule = "p {white-space:" + (isWrapping ? "normal" : "nowrap") + '}';
        StyleSheet styleSheet = ((HTMLDocument) editorPane.getDocument()).getStyleSheet();
        styleSheet.addRule(rule);
    }

    /**
     * Removes text.
     */
    protected static class RemoveTextAction extends EditorAction {
        private final int startOffset, length;
        public RemoveTextAction(final int start, final int size) {
            super("contents-remove");
            startOffset = start;
            length = size;
        }

        @Override
        protected void performEdit(final JEditorPane editor, final ActionEvent ev) {
            final Document doc = editor.getDocument();
            try {
                // The length is capped to the current document length. A start past the end is
                // logged, not thrown.
                doc.remove(startOffset, Math.min(length, doc.getLength()));
            } catch (BadLocationException ex) {
                GtcLog.logErrorWithText(GtcLog.CATEGORY_GUI_TEXT_PANES, "Offset: " + startOffset +
                        "; Length: " + Math.min(length, doc.getLength()) +
                        "; Current: " + doc.getLength(), ex);
            }
        }

        @Override
        protected boolean isActionEnabled(final JEditorPane editor) {
            return true;
        }
    }

    /**
     * Editor action.
     */
    protected static abstract class EditorAction extends StyledEditorKit.StyledTextAction {
        private SimpleAttributeSet  attributes;

        public EditorAction(final String nm) {
            super(nm);
        }

        /**
         * A disabled editor produces look-and-feel error feedback and no edit. Input attributes
         * are saved before the edit and restored after, so the typing style survives it.
         */
        public void actionPerformed(final ActionEvent ev) {
            final JEditorPane targetEditor = getEditor(ev);
            if (null != targetEditor) {
                if (false == isActionEnabled(targetEditor)) {
                    UIManager.getLookAndFeel().provideErrorFeedback(targetEditor);
                    return;
                }
                final StyledEditorKit kit = getStyledEditorKit(targetEditor);
                saveInputAttributes(kit);
                performEdit(targetEditor, ev);
                restoreInputAttributes(kit);
            }
        }

        /**
         * Saves the input attributes of the specified kit.
         * @param kit
         */
        protected void saveInputAttributes(StyledEditorKit kit) {
            // One attribute buffer is reused per action instance, which is not reentrant.
            if (attributes != null)
                attributes.removeAttributes(attributes);
            else
                attributes = new SimpleAttributeSet();
            attributes.addAttributes(kit.getInputAttributes());
        }

        /**
         * Restores the input attributes of the specified kit.
         * @param kit
         */
        protected void restoreInputAttributes(StyledEditorKit kit) {
            MutableAttributeSet inputAttrs = kit.getInputAttributes();
            inputAttrs.removeAttributes(inputAttrs);
            inputAttrs.addAttributes(attributes);
            attributes.removeAttributes(attributes);
        }

        protected boolean isActionEnabled(final JEditorPane targetEditor) {
            return targetEditor.isEditable() && targetEditor.isEnabled();
        }

        /**
         * Executes the text edit
         * @param targetEditor
         * @param ev
         */
        protected abstract void performEdit(final JEditorPane targetEditor, final ActionEvent ev);
    }
}
