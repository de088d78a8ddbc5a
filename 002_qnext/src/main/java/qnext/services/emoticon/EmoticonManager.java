/*
 * Holds the loaded emoticons and applies them to Swing text panes. The constructor loads the list
 * and hands this manager to EmoticonMenu, which builds its shared popup only on the first call.
 * Call initializePaneStyles on a pane before convertTextToEmoticons, because conversion looks up
 * the "Emoticon." + tag styles that it adds. Conversion scans text after a start index and gives
 * any tag found in "dynamic"-styled text the matching icon style. Loops over the shared list lock
 * it.
 */
package qnext.services.emoticon;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class EmoticonManager
{
    /**
     * Style names are PREFIX + tag; EmoticonMenu builds the same names to find the icon style.
     */
    public static final String PREFIX = "Emoticon.";
    public static final char PLACEHOLDER = '#';
    public static final String STYLE_DYNAMIC = "dynamic";
    /**
     * When this is two characters long, convertTextToEmoticons counts '\r' characters to correct
     * document offsets.
     */
    public static final String terminator =
        System.getProperty("line.separator");

    /**
     * The synchronized list built by EmoticonLoader; it is locked while iterating.
     */
    private List emoticons;
    private Color focusColor;

    public EmoticonManager(String directory, Color focusColor)
    {
        this.focusColor = focusColor;
        emoticons = new EmoticonLoader().loadEmoticons(directory);
        // Only the first manager constructed is bound to the shared popup; later calls leave it
        // unchanged.
        EmoticonMenu.initialize(this);
    }

    public int size()
    {
        return emoticons.size();
    }

    public Color getFocusColor()
    {
        return focusColor;
    }

    public Emoticon get(int index)
    {
        return (Emoticon)emoticons.get(index);
    }

    /**
     * Returns the index of the first emoticon, in load order, whose tag matches exactly, or -1 if
     * none does.
     */
    public int find(String tag)
    {
        synchronized(emoticons)
        {
            for(int i = 0; i < emoticons.size(); i++)
            {
                if(get(i).getTag().equals(tag)) return i;
            }
        }

        return -1;
    }

    public Object[] toArray()
    {
        return emoticons.toArray();
    }

    /**
     * Leaves out entries marked duplicate, so each image file appears once; EmoticonPanel builds
     * its grid from this array.
     */
    public Object[] toUniqueArray()
    {
        ArrayList list = null;
        synchronized(emoticons)
        {
            list = new ArrayList();

            for(int i = 0; i < emoticons.size(); i++)
            {
                if(!((Emoticon)emoticons.get(i)).isDuplicate())
                    list.add(emoticons.get(i));
            }
        }

        return list.toArray();
    }

    /**
     * startIndex indexes the pane's getText() string. With a two-character terminator, each '\r'
     * seen is added to startOffset and subtracted from positions, so text indexes map to document
     * offsets without those characters. For example, with two '\r' before startIndex 10, text
     * index 0 maps to document position 8.
     */
    public void convertTextToEmoticons(JTextPane textPane, int startIndex)
    {
        String fullText = textPane.getText();
        String text = fullText.substring(startIndex);
        int startOffset = 0;
        if(EmoticonManager.terminator.length() == 2)
        {
            for(int i = 0; i < startIndex; i++)
            {
                if(fullText.charAt(i) == '\r') startOffset++;
            }
        }

        StyledDocument doc = (StyledDocument) textPane.getDocument();
        AttributeSet attributeSet = null;

        StringBuffer buffer = new StringBuffer(text);
        // An array snapshot taken before the lock; matches are read from it while the size comes
        // from the live list.
        Object[] emoticons = this.emoticons.toArray();

        synchronized(this.emoticons)
        {
            int len = buffer.length();

            // Worked example: the buffer is "a:)b" and the tag is ":)". At i = 1 the two
            // characters are restyled from startIndex + 1 - startOffset. Then i becomes 2, and the
            // loop's increment moves on to the 'b'.
            for(int i = 0; i < len; i++)
            {
                if(terminator.length() == 2 && buffer.charAt(i) == '\r')
                {
                    startOffset++;
                }
                else
                {
                    attributeSet = doc.getCharacterElement(
                        startIndex + i - startOffset).getAttributes();
                    String attribute = (String) attributeSet.getAttribute(
                        StyleConstants.NameAttribute);

                    /*
                     * Only text in the dynamic style has its tags
                     * converted to icons.
                     */
                    if(attribute.equals(EmoticonManager.STYLE_DYNAMIC))
                    {
                        // Tags are tried in list order and the first match wins, so an earlier tag
                        // that is a prefix of a later one takes precedence.
                        for(int j = 0; j < this.emoticons.size(); j++)
                        {
                            final Emoticon e = (Emoticon)emoticons[j];
                            int tagLength = e.getTag().length();

                            // Skips tags longer than the text that is left, so the substring stays
                            // in bounds.
                            if(len - i >= tagLength)
                            {
                                String substring = buffer.substring(i, i + tagLength);
                                // Passing false merges the icon style into the existing attributes
                                // instead of replacing them.
                                if(substring.equals(e.getTag()))
                                {
                                    //Set Attributes on Document
                                    doc.setCharacterAttributes(startIndex
                                        + i - startOffset, tagLength,
                                            textPane.getStyle(
                                                EmoticonManager.PREFIX + e.getTag()),
                                                false);
                                    // Skips the rest of the matched tag so its characters are not
                                    // matched again.
                                    i += tagLength - 1;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds one "Emoticon." + tag style per emoticon, carrying its icon, to the pane's document;
     * conversion and menu insertion both depend on these styles.
     */
    public void initializePaneStyles(JTextPane textPane)
    {
        StyledDocument doc = (StyledDocument) textPane.getDocument();

        // Add an icon style for each emoticon to the pane's document
        synchronized(emoticons)
        {
            for(int i = 0; i < emoticons.size(); i++)
            {
                Emoticon emoticon = (Emoticon) emoticons.get(i);

                // Add initial emoticon icons
                Style styl = doc.addStyle(EmoticonManager.PREFIX
                    + emoticon.getTag(), null);
                StyleConstants.setIcon(styl, emoticon.getIcon());
            }
        }
    }
}
