/*
 * Filters and limits what goes into a styled text document. Insertions lose the characters the
 * template rejects and are cut to the room that is left, while deletions that would leave fewer
 * than minimum characters are refused. replace, which removes and then inserts, is exempt from the
 * minimum so that replacing the whole text still works.
 */
package com.zalrelix.skin;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Document of the skinned text components. It holds at most length characters (no limit when
 * length is 0), keeps only the characters the template allows (all when it has none), and does
 * not let the user delete the text below minimum characters. The template is either a list of
 * the allowed characters or a regular expression character class such as "[0-9]".
 */
public class TemplateDocument extends DefaultStyledDocument
{
    private int length;
    private int minimum;
    private String template;
    /**
     * Set while replace runs: a replacement (setText) is not held to the minimum.
     */
    private boolean replacing = false;

    public TemplateDocument(int length, int minimum, String template)
    {
        this.length = length;
        this.minimum = minimum;
        this.template = ((template == null) || (template.length() == 0)) ? null : template;
    }

    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException
    {
        if (str == null)
            return;
        StringBuffer allowed = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++)
        {
            if (isAllowed(str.charAt(i)))
                allowed.append(str.charAt(i));
        }
        if (length > 0)
        {
            // Room is counted after filtering. Example: length 5, document "abc", inserting "12x4"
            // with template "[0-9]" keeps "124" and then cuts it to "12".
            int room = length - getLength();
            if (room <= 0)
                return;
            if (allowed.length() > room)
                allowed.setLength(room);
        }
        if (allowed.length() > 0)
            super.insertString(offset, allowed.toString(), attr);
    }

    public void remove(int offset, int len) throws BadLocationException
    {
        // A deletion that would go below the minimum is refused entirely, not shortened.
        if (!replacing && (minimum > 0) && (getLength() - len < minimum))
            return;
        super.remove(offset, len);
    }

    public void replace(int offset, int len, String text, AttributeSet attrs) throws BadLocationException
    {
        // The flag lets the remove inside super.replace bypass the minimum, while the insert part
        // is still filtered and limited; finally clears the flag even when replace throws.
        replacing = true;
        try
        {
            super.replace(offset, len, text, attrs);
        }
        finally
        {
            replacing = false;
        }
    }

    private boolean isAllowed(char c)
    {
        if (template == null)
            return true;
        // A bracketed template longer than "[]" is matched as a regular expression against the
        // single character; any other template is a plain list of allowed characters.
        if (template.startsWith("[") && template.endsWith("]") && (template.length() > 2))
            return String.valueOf(c).matches(template);
        return template.indexOf(c) >= 0;
    }
}
