package qnext.external.services.irc.qnext.resources;

/**
 * Tracks the descriptions for the IRC server modes.
 */
public class ServerModeDescriptions extends ModeDescriptionBase {

    /** The resource prefix used to locate the descriptions for the keys in <code>descriptions</code>.*/
    private static final String keyPrefix = "IDS_IRCCLNT_SERVER_MODE_";

    /**
     * Created lazily on first use; the check is not synchronized.
     */
    private static ServerModeDescriptions instance = null;

    private ServerModeDescriptions() {
        super(keyPrefix);
    }

    // Register the modes and their associated messages.
    @Override
    protected void registerModes() {
        // Each letter needs a matching resource key with this class's prefix, or its description
        // comes back null.
        registerMode('i');
        registerMode('x');
        registerMode('o');
        registerMode('a');
        registerMode('z');
        registerMode('s');
        registerMode('w');
        registerMode('h');
        registerMode('d');
        registerMode('r');
        registerMode('t');
        registerMode('g');
        registerMode('p');
        registerMode('v');
        registerMode('q');
        registerMode('O');
        registerMode('A');
        registerMode('N');
        registerMode('C');
        registerMode('B');
        registerMode('S');
        registerMode('V');
        registerMode('W');
        registerMode('T');
        registerMode('G');
        registerMode('H');
        registerMode('R');
    }

    private static void ensureInstance() {
        if (null == instance) {
            instance = new ServerModeDescriptions();
        }
    }

    /**
     * @param letter The letter used to identify the mode.
     * @return If the specified mode letter refers to a mode known to this decoder then a
     * string describing the mode is provided, otherwise <code>null</code> is returned.
     */
    public static String describeServerMode(char letter) {
        ensureInstance();
        return instance.describeMode(letter);
    }

    /**
     * Load the description-string for each known mode in <code>modeString</code>.
     * Unknown modes are grouped into one line formatted by the unknown-mode template.
     */
    public static String describeServerModes(String modeString) {
        ensureInstance();
        return instance.describeModes(modeString);
    }

}
