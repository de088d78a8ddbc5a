/*
 * Decides whether a channel entry should be hidden, using separately switched rules over its name,
 * topic and count. isFiltered runs the count, symbol, text and contains rules in that order and
 * returns true as soon as one rejects. The fields start at defaults, a count range of 3 to 999
 * with the length and symbol rules on, and the dialog in the same package writes them through
 * their protected access.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.filter;

import java.util.Locale;

import qnext.external.services.irc.core.ChannelEntry;

public class MessageFilter {
    /**
     * Also used by the dialog when a typed bound does not parse.
     */
    static final int DEFAULT_MIN_LENGTH = 3;
    static final int DEFAULT_MAX_LENGTH = 999;

    protected boolean textEnabled;
    protected boolean useAlt;
    protected boolean lengthEnabled = true;
    protected boolean containsEnabled;
    protected boolean symbolEnabled = true;

    protected String text = "";
    protected String altText = "";

    protected int minLength = DEFAULT_MIN_LENGTH;
    protected int maxLength = DEFAULT_MAX_LENGTH;

    protected MessageFilter() {
    }

    public static MessageFilter create() {
        return new MessageFilter();
    }

    public boolean getTextEnabled() {
        return textEnabled;
    }

    public boolean getUseAlt() {
        return useAlt;
    }

    public boolean getLengthEnabled() {
        return lengthEnabled;
    }

    public boolean getContainsEnabled() {
        return containsEnabled;
    }

    public boolean getSymbolEnabled() {
        return symbolEnabled;
    }

    public String getText() {
        return text;
    }

    public String getAltText() {
        return altText;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Returns false only when every enabled rule passes; a disabled rule never rejects.
     */
    public boolean isFiltered(ChannelEntry chatMessage) {
        if (isLengthRejected(chatMessage)) {
            return true;
        }

        if (isSymbolRejected(chatMessage)) {
            return true;
        }

        if (isTextRejected(chatMessage)) {
            return true;
        }

        if (matchesContains(chatMessage)) {
            return true;
        }

        return false;
    }

    public boolean isLengthRejected(ChannelEntry chatMessage) {
        boolean reject = false;
        if (getLengthEnabled()) {
            // Bounds are inclusive: with 3 and 999, counts of 2 or 1000 are rejected while 3 and
            // 999 pass.
            if (getMinLength() > chatMessage.count || chatMessage.count > getMaxLength()) {
                reject = true;
            }
        }

        return reject;
    }

    // Rejects messages whose second character is not a word character, or that are too short to have one.
    public boolean isSymbolRejected(ChannelEntry chatMessage) {
        boolean reject = false;
        if (getSymbolEnabled()) {
            try {
                String s = chatMessage.name.substring(1, 2);
                if (s.matches("\\W")) {
                    reject = true;
                }
            } catch (StringIndexOutOfBoundsException ex) {

                reject = true;
            }
        }
        return reject;
    }

    public boolean isTextRejected(ChannelEntry chatMessage) {
        boolean reject = false;
        if (getTextEnabled()) {
            // Blank text turns the rule off. The search ignores case in the English locale, so
            // java keeps an entry named #JavaScript and rejects #perl.
            if (getText().trim().length() > 0) {
                String s = chatMessage.name.toLowerCase(Locale.ENGLISH);
                if (getUseAlt()) {
                    // With useAlt the topic replaces the name as the searched string.
                    s = chatMessage.topic.toLowerCase(Locale.ENGLISH);
                }
                if (-1 == s.indexOf(getText().toLowerCase(Locale.ENGLISH))) {
                    reject = true;
                }
            }
        }
        return reject;
    }

    public boolean matchesContains(ChannelEntry chatMessage) {
        boolean result = false;
        // Trimmed and lowercased in the default locale; a match in either the name or the topic
        // hides the entry.
        String s = getAltText().toLowerCase().trim();
        if (getContainsEnabled() && s.length() > 0) {
            if (-1 != chatMessage.name.toLowerCase().indexOf(s)) {
                result = true;
            }
            if (-1 != chatMessage.topic.toLowerCase().indexOf(s)) {
                result = true;
            }
        }

        return result;
    }

}
