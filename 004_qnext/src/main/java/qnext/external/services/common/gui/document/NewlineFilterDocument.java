package qnext.external.services.common.gui.document;

import com.zalrelix.skin.TemplateDocument;

import qnext.external.services.text.util.StringUtils;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * This is a TemplateDocument that can be configured
 * to automatically filter newline characters out of inserted strings.
 * <p>
 * To configure:
 * myDocument.putProperty("filterNewlines", Boolean.TRUE);
 */
public class NewlineFilterDocument extends TemplateDocument
{
    protected static final char[] newlineChars = {'\n', '\r'};

    private final char[] filterChars;

    public NewlineFilterDocument()
    {
        // The no-argument form filters both line feed and carriage return, so text pasted from
        // Windows, Unix or old Mac sources all collapses to one line.
        this(newlineChars);
    }

    public NewlineFilterDocument(final char[] filterChars)
    {
        super(0, 0, null);
        this.filterChars = filterChars;
    }

    /**
     * If the document property "filterNewlines" is true,
     * then replace all filtered characters in the string with spaces
     * before inserting it.
     */
    @Override
    public void insertString(final int offset, String str, final AttributeSet attr)
            throws BadLocationException
    {
        final Object filterProperty = this.getProperty("filterNewlines");
        // The filter applies only when the property is a Boolean equal to TRUE. A missing
        // property, FALSE, or the string "true" inserts the text unchanged.
        if(filterProperty instanceof Boolean && filterProperty.equals(Boolean.TRUE))
            str = StringUtils.replaceChars(str, this.filterChars, ' ');
        super.insertString(offset, str, attr);
    }
}
