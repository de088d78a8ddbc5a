package qnext.external.services.irc.qnext.resources;

/**
 * Tracks the descriptions for the IRC channel modes.
 */
public class ChannelModeDescriptions extends ModeDescriptionBase {

    /** The resource prefix used to locate the descriptions for the keys in <code>descriptions</code>.*/
    private static final String keyPrefix = "IDS_IRCCLNT_CHANNEL_MODE_";

    private static ChannelModeDescriptions instance = null;

    /**
     * The constructor is public, so other instances can exist beside the shared lazily created
     * one.
     */
    public ChannelModeDescriptions() {
        super(keyPrefix);
    }

    /**
     * Register the known channel-mode letters and their associated messages.
     */
    @Override
    protected void registerModes() {
        // Each letter needs a string under this class's prefix plus the letter; a letter left out
        // here is grouped as unknown.
        registerMode('t');
        registerMode('n');
        registerMode('i');
        registerMode('k');
        registerMode('l');
        registerMode('m');
        registerMode('p');
        registerMode('s');
        registerMode('r');

        registerMode('z');
        registerMode('u');
        registerMode('c');
        registerMode('f');
        registerMode('j');

        registerMode('G');
        registerMode('C');
        registerMode('A');
        registerMode('R');
        registerMode('O');
        registerMode('K');
        registerMode('N');
        registerMode('Q');
        registerMode('T');
        registerMode('V');
        registerMode('S');
        registerMode('M');
        registerMode('L');
    }

    /**
     * Lazy creation without synchronization; concurrent first calls may build more than one
     * instance.
     */
    private static void ensureInstance() {
        if (null == instance) {
            instance = new ChannelModeDescriptions();
        }
    }

    /**
     * @param letter The letter used to identify the mode.
     * @return If the specified mode letter refers to a mode known to this decoder then a
     * string describing the mode is provided, otherwise <code>null</code> is returned.
     */
    public static String describeChannelMode(char letter) {
        ensureInstance();
        return instance.describeMode(letter);
    }

    /**
     * Load the description-string for each known mode in <code>modeString</code>.
     * Unknown modes are grouped into one line formatted by the unknown-mode template.
     */
    public static String describeChannelModes(String modeString) {
        ensureInstance();
        return instance.describeModes(modeString);
    }
}
