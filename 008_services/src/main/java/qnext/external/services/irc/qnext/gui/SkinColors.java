package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.util.HashMap;

import qnext.external.services.debuglog.DebugLog;

/**
 * This class encapsulates and abstracts the reference to the color
 * resolvers.
 */
public final class SkinColors
{
    // The color codes for different colors can be added here.

    /** Operator color, for color coding label colors */
    static final int OP_COLOR = 1;

    /** Voiced color, for color coding label colors */
    static final int VOICE_COLOR = 2;

    /** Semi-Operator color, for color coding label colors */
    static final int SEMI_OP_COLOR = 3;

    /** Male color, for color coding label colors */
    static final int MALE_COLOR = 4;

    /** Female color, for color coding label colors */
    static final int FEMALE_COLOR = 5;

    /** Topic Selection color, for color coding label colors */
    static final int TOPIC_SELECTION_BACKGROUND = 6;

    /** Topic Selection color, for color coding label colors */
    static final int TOPIC_SELECTION_FOREGROUND = 7;

    /** The default color. */
    final static Color DEFAULT_COLOR = Color.BLACK;

	//
	//  Fields
	//

	/** A mapping of a color code to its <code>String</code> description */
	private static HashMap colorKeys = new HashMap();

    /** The skin reference to load the colors from. */
    private Skin skin = null;


	//
	//  Static initializers
	//

	static
	{
		// color entries
		registerKey(OP_COLOR, "IRC.Op.Color");
		// Each code maps to one skin property name; resolveColor logs and falls back for codes
		// that are not registered here.
		registerKey(VOICE_COLOR, "IRC.Voice.Color");
		registerKey(SEMI_OP_COLOR, "IRC.SemiOp.Color");
		registerKey(MALE_COLOR, "IRC.Male.Color");
		registerKey(FEMALE_COLOR, "IRC.Female.Color");
		registerKey(TOPIC_SELECTION_BACKGROUND, "IRC.TopicTextField.Selection.Background.Color");
		registerKey(TOPIC_SELECTION_FOREGROUND, "IRC.TopicTextField.Selection.Color.Foreground");
	}


	//
	//  Constructors
	//

    /**
     * Creates a new instance of SkinColors for the given skin.
     *
     * @param skin the skin to read the IRC colors from.
     */
    SkinColors(Skin skin)
    {
        this.skin = skin;

        // A null skin is allowed but logged; every later lookup then returns DEFAULT_COLOR.
        if (null == this.skin)
            DebugLog.log("Skin is null!", DebugLog.LogLevel.ERROR, true);
    }


    //
    //  Private methods
    //

	/**
	 * Maps the key code with the string key  of the property to be used
	 * when getting the color value entry from the skin.
	 *
	 * @param code the color code that is used in the coded accesses
	 * @param key the property name with the color code that is speficied in the skin
	 */
	private static void registerKey(int code, String key)
	{
		colorKeys.put(new Integer(code), key);
	}


    //
    //  Package-accessible methods
    //

    /**
     * Gets the color for the given code from this skin
     *
     * @param colorCode the color code that you need
     * @return the color from the skin, or Color.BLACK as a default
     */
    /**
     * The color of a nick by its ASL key ("age/sex/location"): the male color for sex "m", the
     * female color for "f", otherwise the default.
     */
    Color resolveColor(String aslKey, Color maleColor, Color femaleColor, Color defaultColor)
    {
        String[] parts = aslKey.split("/");
        String sex = parts.length > 1 ? parts[1].trim().toLowerCase() : "";
        if (sex.startsWith("m"))
            return maleColor;
        if (sex.startsWith("f"))
            return femaleColor;
        return defaultColor;
    }

    /**
     * An ASL key as a nick's tooltip shows it: its parts separated by commas.
     */
    String formatNick(String aslKey)
    {
        return aslKey.replace("/", ", ");
    }

    Color getColor(int colorCode)
    {
        return resolveColor(this.skin, colorCode);
    }

    /**
     * Resolves a given color based on a color code and returns the
     * application color for it.
     *
     * @param skin the skin, where the color is resolved from.
     * @param colorCode the color code, that is used to get the color from the skin.
     */
    static Color resolveColor(Skin skin, int colorCode)
    {
        // The default color
        Color color = DEFAULT_COLOR;

        if (skin != null)
        {
            // Get the resource key for the color
            Integer key = new Integer(colorCode);

            String colorResourceKey = (String)colorKeys.get(key);

            if (null != colorResourceKey)
            {
                // Resolve the color, that is associated with the given key, from the skin
                Color resolvedColor = skin.resolveColor(colorResourceKey, color);

                // A resolved colour equal to the default is treated as missing and logged, even if
                // the skin really defines black.
                if (false == color.equals(resolvedColor))
                    color = resolvedColor;

                else
                    DebugLog.log("Cannot find the resource with ID:" + colorResourceKey, DebugLog.LogLevel.ERROR, true);
            }

            else
                // A color entry, that is not in the key map.
                DebugLog.log("Cannot find skin relation for code=" + colorCode, DebugLog.LogLevel.WARNING, true);
        }

        else
            DebugLog.log("Skin is null", DebugLog.LogLevel.WARNING, true);

        // Return the color
        return color;
    }

    /**
     * Gets the number of keys (the number of entries in the skin).
     *
     * @return the number of the keys/entries.
     */
    static int getKeyCount()
    {
        // This counts the registered codes, currently seven.
        return colorKeys.size();
    }
}
