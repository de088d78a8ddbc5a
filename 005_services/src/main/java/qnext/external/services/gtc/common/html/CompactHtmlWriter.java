/*
 * Writes a range of an HTMLDocument as HTML through Swing's HTMLWriter with line wrapping turned
 * off. Unless whitespace is kept, it also drops line separators and indentation, so the markup
 * comes out compact. Callers use the static helpers, which build a one-off writer and call write()
 * once.
 */
package qnext.external.services.gtc.common.html;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

public final class CompactHtmlWriter extends HTMLWriter {

    private CompactHtmlWriter(Writer writer, HTMLDocument document, int startOffset,
            int endOffset, boolean keepWhiteSpace) {
        super(writer, document, startOffset, endOffset);
        this.setCanWrapLines(false);
        // When keepWhiteSpace is false, the line separator becomes empty and the indent becomes
        // zero, so nested tags are written back-to-back instead of on indented lines.
        if (false == keepWhiteSpace) {
            this.setLineSeparator("");
            this.setIndentSpace(0);
        }
    }

    public static final String toHtmlString(HTMLDocument htmlDocument, int startOffset,
            int endOffset, boolean keepWhiteSpace) throws IOException, BadLocationException {
        StringWriter stringWriter = new StringWriter();
        writeHtml(stringWriter, htmlDocument, startOffset, endOffset, keepWhiteSpace);
        return stringWriter.getBuffer().toString();
    }

    public static final void writeHtml(Writer writer, HTMLDocument htmlDocument, int startOffset,
            int endOffset, boolean keepWhiteSpace) throws IOException, BadLocationException {
        CompactHtmlWriter compactWriter = new CompactHtmlWriter(writer, htmlDocument, startOffset,
                endOffset, keepWhiteSpace);
        compactWriter.write();
    }

}
