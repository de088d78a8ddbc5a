package qnext.external.services.irc.qnext.integration;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import qnext.external.services.irc.core.EmoticonSource;
import qnext.services.emoticon.Emoticon;
import qnext.services.emoticon.EmoticonManager;

/**
 * An emoticon source backed by the emoticons of an emoticon manager.
 */
public class EmoticonIcons implements EmoticonSource {

    /**
     * Keys are emoticon tags and values are their icons; a later emoticon with the same tag
     * replaces the earlier one.
     */
    private final Map iconsByTag = new HashMap();

    /**
     * Creates an emoticon source holding the icons of the given manager, if any.
     */
    public EmoticonIcons(EmoticonManager emoticonList) {
        super();
        // A null manager leaves the source empty, so every lookup returns null.
        if (emoticonList != null) {
            // Extract the icons arranged by emoticon tags
            for (int i = 0; i < emoticonList.size(); i++) {
                Emoticon emoticon = emoticonList.get(i);
                iconsByTag.put(emoticon.getTag(), emoticon.getIcon());
            }
        }
    }


    /**
     * @param text The text used to represent the emoticon.
     * @return The emoticon icon, or <code>null</code> if none exists.
     */
    public Icon getIcon(String text) {
        // The cast assumes every stored icon is an ImageIcon; any other icon type fails here with
        // a ClassCastException.
        return (ImageIcon)iconsByTag.get(text);
    }

    /**
     * Returns the live internal map, so changes made by the caller alter what getIcon returns.
     */
    public Map getIcons() {
        return iconsByTag;
    }

}
