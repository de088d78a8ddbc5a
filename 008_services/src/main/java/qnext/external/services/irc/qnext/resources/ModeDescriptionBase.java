package qnext.external.services.irc.qnext.resources;

import java.util.HashMap;

/**
 * Base class for IRC Server and Channel mode descriptions.
 */
public abstract class ModeDescriptionBase {

    // The table of mode descriptions is a hash-map with mode-identifiers as
    // the keys.  Keys are registered to specific messages during registerModes().
    private final HashMap descriptions = new HashMap();
    private final String resourcePrefix;

    // A string to display if decoding is invoked on a null or empty string.
    private static String emptyText = "";
    static {
        emptyText = IrcMessages.lookupStringOrDefault("IDS_IRCCLNT_COMMON_MODE_EMPTY",
                                                      emptyText);
    }

    // A string to use as a formatting template for unknown modes.
    private static String unknownModeText = "{0}";
    static {
        unknownModeText = IrcMessages.lookupStringOrDefault("IDS_IRCCLNT_COMMON_MODE_UNKNOWN",
                                                            unknownModeText);
    }

    // Something to display before each line of mode describes.
    private static String offsetText = "   ";
    static {
        offsetText = IrcMessages.lookupStringOrDefault("IDS_IRCCLNT_COMMON_MODE_OFFSET",
                                                            offsetText);
    }

    /**
     * registerModes runs from this constructor, before subclass fields are set, so overrides may
     * only rely on resourcePrefix being assigned.
     */
    protected ModeDescriptionBase(String resPrefix) {
        resourcePrefix = resPrefix;
        registerModes();
    }

    protected abstract void registerModes();

    /**
     * Load the description-string for each known mode in <code>modeString</code>.
     * Note: The strings requested are provided by <code>lookupString</code>. For handling
     * unknown mode strings, they will be grouped into one line formatted by unknownModeText.
     */
    protected String describeModes(String modeString) {
        // Null and empty input return emptyText rather than an empty string.
        if (null == modeString || modeString.length() == 0) {
            return emptyText;
        }

        // We need to take care of each known mode as well as gather all the unknown modes in
        // one collection.
        StringBuffer unknownModes = new StringBuffer();
		StringBuffer buffer = new StringBuffer();
        // Each known mode becomes its own line, prefixed by a newline and offsetText, so output
        // starts with a newline; e.g. "tZ" gives a line for t plus one line grouping "Z".
        for (int i = 0; i < modeString.length(); i++) {
            char mode = modeString.charAt(i);
			String description = describeMode(mode);
			if (description == null) {
				// An unknown mode, include mode char in the list of unknown modes.
				unknownModes.append(mode);
			} else {
				// A known mode, show description
			    buffer.append('\n').append(offsetText);
				buffer.append(description);
			}
        }

        // Handle unknown modes if any exist.
        if (unknownModes.length() > 0) {
		    buffer.append('\n').append(offsetText);
            String[] modeThing = { unknownModes.toString() };
            // All unknown letters are passed together as the single argument {0} of the template.
            buffer.append(IrcMessages.formatMessage(unknownModeText, modeThing));
        }

		return buffer.toString();
    }

    /**
     * @param letter The letter used to identify the mode.
     * @return If the specified mode letter refers to a mode known to this decoder then a
     * string describing the mode is provided, otherwise <code>null</code> is returned.
     */
    protected String describeMode(char letter) {
        String key = lookupDescription(letter);
        if (null == key) {
            return null;
        }
        // Yields null when the messages are not initialized or the key has no string.
        return IrcMessages.lookupString(key);
    }

    /**
     * Based on <code>letter</code> retrieve a key from the <code>descriptions</code> table.
     */
    private String lookupDescription(char letter) {
        return (String) descriptions.get(new Character(letter));
    }

    /**
     * Register the known user-mode letters and their associated messages.
     */
    protected void registerMode(char letter) {
        // The key is the prefix followed by the letter, so case matters: 'o' and 'O' get different
        // keys.
        descriptions.put(new Character(letter), resourcePrefix + letter);
    }

}
