package qnext.external.services.irc.qnext.gui;

import com.zalrelix.spellchecker.SpellChecker;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.irc.core.ChannelContext;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.MessageLookup;
import qnext.external.services.irc.core.gui.SettingsProvider;
import qnext.external.services.irc.qnext.gui.irctext.smiley.IconMap;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.HighlightSettings;
import qnext.external.services.irc.qnext.gui.qnext.dcc.display.OptionsState;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Container for the configuration properties necessary for
 * initializing and running the application.
 *
 * @see qnext.external.services.irc.core.gui.SettingsProvider
 */
final public class IrcSettings implements SettingsProvider, OptionsState
{

	//
	//  Fields
	//

    /** Tag for fields whose values are not set or defined */
	private UnsetMarker unsetMarker = new UnsetMarker();
    /** the connection these settings belong to */
    private final IrcConnection connection;
    /** storage the saved settings are written to */
    private final ChannelContext serverSettings;
	/** store of name-value pairs for config-only properties */
	private final HashMap properties;
	/** handler for adding iconmap support */
    private IconMap iconMap;
    /** the words that should be highlighted, if we're highlighting at all */
	private String[] highlightWords;
	/** store of localized strings */
    private MessageLookup stringTable;
    /** the colors loaded from the skin */
    private SkinColors colorScheme;
    /** handler for the context menus, created on demand */
    private ContextMenuHandler contextMenuHandler;
    /** wrapper for the highlighter service */
    private HighlightSettings highlightSet;
    /** keeper of the font object */
    private Font font;
    /** reference to the spell check the service wants to use */
    private SpellChecker spellChecker;
    /** ref to the object used for swing element customization */
    private SkinAPI skin;
    /** ref to the base service API */
    private BaseAPI baseApi;
    /** ref to the skinned gui object */
    private SkinToolbarBase skinTheme;


	//
	//  Constructors
	//

    IrcSettings(IrcConnection connection, ChannelContext serverContext)
	{
        this.connection 	= connection;
        this.serverSettings = serverContext;
		// The icon map is created eagerly so getIconMap never returns null unless it is
		// replaced with null.
		this.iconMap 	= new IconMap();

		this.properties     = new HashMap();
		// An empty array, not null, so getHighlightWords can be used before setHighlight is
		// called.
		this.highlightWords = new String[0];
    }


    //
    //  Package-access methods
    //

    synchronized ContextMenuHandler getContextMenuHandler()
    {
        // Created lazily with whatever skin is set at the first call; a later setSkin does not
        // rebuild it.
        if (null == this.contextMenuHandler)
            this.contextMenuHandler = new ContextMenuHandler(skin);

        return contextMenuHandler;
    }

	/**
	 * Gets the <code>IrcConnection</code> reference that the settings are
	 * for.
	 *
	 * @return the connection
	 */
	synchronized IrcConnection getConnection()
	{
		return this.connection;
	}

    /**
     * Useful when updating localized strings
     *
     * @param stringTable a reference for the loaded strings
     * @see MessageLookup
     */
    synchronized void setStringTable(MessageLookup stringTable)
    {
        this.stringTable = stringTable;
    }

    /**
     * Allows you to plug in a new skin to handle all the GUI elements colors
     *
     * @see SkinColors
     */
    synchronized SkinColors getColorScheme()
    {
        return colorScheme;
    }

    synchronized void setColorScheme(SkinColors newColors)
    {
        this.colorScheme = newColors;
    }


	//
	//  Properties
	//

	/**
	 * Sets the <code>name</code> property to <code>value</code>.
	 * The property is only set for the current session; to save it
	 * as well, call <code>setPropertyAndSave(String,Object,boolean)</code>
	 * with <code>true</code> as the boolean <code>save</code> parameter.
	 *
	 * @param name the name of the property
	 * @param value the new value of the property (or <code>null</code>
	 * to mark it as not set)
     * @see #setPropertyAndSave(String,Object,boolean)
	 */
	synchronized void setProperty(String name, Object value)
	{
		this.setPropertyAndSave(name, value, false);
	}

	/**
	 * Names are stored lower-cased, so "FontSize" and "fontsize" are the same property.
	 */
	synchronized void setPropertyAndSave(String name, Object value, boolean save)
	{
		// convert null to UnsetMarker
		if (value == null)
			value = this.unsetMarker;

        // add the property name to the keymap
		this.properties.put(name.toLowerCase(), value);

		// A null value is kept only for the session; it is never written to the saved settings.
		if (save == true && value != this.unsetMarker)
		{
			String propValue = TextUtil.valueToString(value);

			// Values that TextUtil cannot turn into text are set in memory but not saved.
			if (propValue != null)
                this.serverSettings.saveProperty(name.toLowerCase(), propValue);
		}
	}

	/**
	 * Gets the value of the specified property.
	 *
	 * @param name the name of the property
	 * @return the value of the property (or <code>null</code> if it was not set)
	 * @throws RuntimeException if the property is unknown
	 */
	synchronized public Object getProperty(String name)
	{
		Object v = this.properties.get(name.toLowerCase());

		// An unknown name throws, whereas a name set to null returns null; the marker keeps the
		// two apart.
		if (v == null)
            throw new RuntimeException("Unknown configuration property " + name);

		// allow the calling method to know that the value is not set
		return (v == this.unsetMarker) ? null : v;
	}

	/**
	 * Gets the value of the specified property as an <code>int</code>.
	 *
	 * @param name the name of the property
     * @return the value as an <code>int</code>
	 * @throws ClassCastException if the property value was not an <code>Integer</code>
	 */
	synchronized int getInt(String name)
	{
		// An unset property gives null here, so unboxing throws NullPointerException instead of
		// returning zero.
		return ((Integer) this.getProperty(name)).intValue();
	}

	/**
	 * Gets the value of the specified property as a <code>boolean</code>.
	 *
	 * @param name the name of the property
     * @return if on, <code>true</code>, else <code>false</code>
	 */
	synchronized boolean getBoolean(String name)
	{
		// An unset property unboxes null and throws NullPointerException.
		return ((Boolean) this.getProperty(name)).booleanValue();
	}

	/**
	 * Gets the value of the specified property as a <code>String</code>.
	 *
	 * @param name the name of the property
     * @return a String representation of the value (or <code>null</code> if it was not set)
	 */
	synchronized String getString(String name)
	{
		return (String) this.getProperty(name);
	}


	//
	//  Text
	//

    /**
     * Gets the specified text resource from the string table used by the
     * GUI elements displayed inside the application.
     *
     * @param index the index of the resource to get
     * @return the requested string (or Undefined String, if no str table is available)
     */
    synchronized String getText(/*StringID*/int index)
    {
        // Callers get a placeholder instead of an exception until a string table is set.
        if (null == this.stringTable)
            return "Undefined String";

        return this.stringTable.getMessageById(index);
    }

    /**
     * Gets the specified text resource from the string table used by the
     * GUI elements displayed inside the application, with one argument.
     *
     * @param index the index of the resource to get
     * @param arg0 first string parameter for the formatter
     * @return the requested string with arguments substituted (or Undefined String, if no str table is available)
     */
    synchronized String getFormattedText(/*StringID*/int index, String arg0)
    {
        if (null == this.stringTable)
            return "Undefined String";

        return this.stringTable.getMessageWithArg(index, arg0);
    }

    /**
     * Gets the specified text resource from the string table used by the
     * GUI elements displayed inside the application, with two arguments.
     *
     * @param index the index of the resource to get
     * @param arg0 first string parameter for the formatter
     * @param arg1 second string parameter for the formatter
     * @return the requested string with arguments substituted (or Undefined String, if no str table is available)
     */
    synchronized String getFormattedText(/*StringID*/int index, String arg0, String arg1)
    {
        if (null == this.stringTable)
            return "Undefined String";

        return this.stringTable.getMessageWithTwoArgs(index, arg0, arg1);
    }

    /**
     * Gets the specified text resource from the string table used by the
     * GUI elements displayed inside the application, with three arguments.
     *
     * @param index the index of the resource to get
     * @param arg0 first string parameter for the formatter
     * @param arg1 second string parameter for the formatter
     * @param arg2 third string parameter for the formatter
     * @return the requested string with arguments substituted (or Undefined String, if no str table is available)
     */
    synchronized String getFormattedText(/*StringID*/int index, String arg0, String arg1, String arg2)
    {
        if (null == this.stringTable)
            return "Undefined String";

        return this.stringTable.getMessageWithThreeArgs(index, arg0, arg1, arg2);
    }

    /**
     * Gets the specified text resource from the string table used by the
     * GUI elements displayed inside the application, with an argument list.
     *
     * @param index the index of the resource to get
     * @param args the string parameter list for the formatter
     * @return the requested string with arguments substituted (or Undefined String, if no str table is available)
     */
    synchronized String getFormattedText(/*StringID*/int index, String[] args)
    {
        if (null == this.stringTable)
            return "Undefined String";

        return this.stringTable.getMessage(index, args);
    }


    //
    //  Highlighting
    //

    /**
	 * Changes highlighting settings.
	 *
     * @param highlightColor color for the text to use when drawing the highlight
     * @param highlightNick should the nick be highlighted too
	 * @param highlightWords string elements containing the words to highlight
	 */
	synchronized void setHighlight(Integer highlightColor, Boolean highlightNick, String[] highlightWords)
	{
		// Highlight colour and nick flag are kept only for the session, not saved.
		this.setProperty("highlightcolor", highlightColor);
        this.setProperty("highlightnick", highlightNick);
        // locally cache the values for the highlight engine to use
        this.highlightWords = highlightWords;
	}

	/**
	 * Gets whether highlighting is globally enabled and set to highlight the nickname
	 *
	 * @return <code>true</code> if both are enabled, or <code>false</code>
	 */
	synchronized boolean isHighlightNickEnabled()
	{
		// Both "highlight" and "highlightnick" must be set first, or getBoolean throws.
		return this.getBoolean("highlight") && this.getBoolean("highlightnick");
	}

	/**
	 * Gets the words to highlight.
	 *
	 * @return the highlight words, or an empty array if highlighting is disabled
	 */
	synchronized String[] getHighlightWords()
	{
		// The stored words are kept while highlighting is off, so turning it back on restores
		// them.
		if (this.getBoolean("highlight") == false)
			return new String[0];

		return this.highlightWords;
	}


    //
    //  Colors
    //

    /**
     * Gets the color for the given code from the color scheme.  Without a color
     * scheme, the default color is returned.
     *
     * @param skinColorTag the id tag we want to get the color for (ensure we have that tag in SkinColors first)
     * @return the color for the tag, or the default color
     */
    synchronized Color getColor(int skinColorTag)
    {
        if (null == this.colorScheme)
            return SkinColors.DEFAULT_COLOR;

        return this.colorScheme.getColor(skinColorTag);
    }


    //
    //  Font
    //

    /**
     * Sets the font properties and creates the font used by the source panel elements.
     *
     * @param name the name of the font
     * @param style the font style
     * @param size the new size of the font
     */
    synchronized void setFont(String name, Integer style, Integer size)
    {
        this.setProperty("fontname", name);
        this.setProperty("fontstyle", style);
        this.setProperty("fontsize", size);

        // A null style or size throws NullPointerException after the three properties have already
        // been set.
        font = new Font(name, style.intValue(), size.intValue());
    }

    /**
     * Sets the font, optionally saving its name, style and size.
     *
     * @param newFont the new font object to use; <code>null</code> is ignored
     * @param isDefault whether to save the font settings
     * @see Font
     */
    synchronized void applyFont(Font newFont, boolean isDefault)
    {
        if (null == newFont)
            return;

        font = newFont;

        if (true == isDefault)
        {
            // Only the saved settings are written; the in-memory properties keep their old values.
            this.serverSettings.saveProperty("fontname", font.getName());
            this.serverSettings.saveProperty("fontstyle", Integer.toString(font.getStyle()));
            this.serverSettings.saveProperty("fontsize", Integer.toString(font.getSize()));
        }
    }


    //
    //  Map
    //

    /** Retrieve the map object that holds the associated icons */
    synchronized IconMap getIconMap()
    {
        return iconMap;
    }

    /** Change the current map object */
    synchronized void setIconMap(IconMap iconMap)
    {
        this.iconMap = iconMap;
    }


    //
    //  Highlighting
    //

    /**
     * Sets the highlight settings object
     *
     * @param highlightSet the highlight settings
     */
    public synchronized void setHighlightSet(HighlightSettings highlightSet)
    {
        this.highlightSet = highlightSet;
    }

    public synchronized HighlightSettings getHighlightSet()
    {
        return highlightSet;
    }


    //
    //  OptionsState methods
    //

    public synchronized void setFont(Font newFont)
    {
        applyFont(newFont, true);
    }

    public synchronized Font getFont()
    {
        return font;
    }

    public synchronized boolean isShowHighlights()
    {
        // The getter and setter here both use "emoticons", so they stay paired despite the method
        // name.
        return this.getBoolean("emoticons");
    }

    public synchronized boolean isShowNicks()
    {
        return this.getBoolean("timestamp");
    }

    public synchronized boolean isShowJoinParts()
    {
        return this.getBoolean("spellcheck");
    }

    /**
     * Not synchronized; the value lives on the connection, not in this object's properties.
     */
    public boolean isShowModes()
    {
        return this.connection.getBooleanProperty("asl");
    }

    public boolean isShowNotices()
    {
        // True only when all four properties are on; a single one off makes this false.
        return this.getBoolean("showchannelnickjoin") && this.getBoolean("showchannelnickquit") &&
                this.getBoolean("showchannelnickpart") && this.getBoolean("showchannelnickkick");
    }

    public boolean isShowAway()
    {
        // True only when all four properties are on.
        return this.getBoolean("showchanneltopicchanged") && this.getBoolean("showchannelmodeapply") &&
                this.getBoolean("showchannelnickmodeapply") && this.getBoolean("showchannelnickchanged");
    }

    public synchronized void setShowTimestamps(boolean newValue)
    {
        // Writes "emoticons", the same key that isShowHighlights reads.
        setPropertyAndSave("emoticons", Boolean.valueOf(newValue), true);
    }

    public void setShowNicks(boolean newValue)
    {
        setPropertyAndSave("timestamp", Boolean.valueOf(newValue), true);
    }

    public synchronized void setShowJoinParts(boolean newValue)
    {
        setPropertyAndSave("spellcheck", Boolean.valueOf(newValue), true);
    }

    public void setShowModes(boolean newValue)
    {
        // stored on the connection, not locally
        this.connection.setProperty("asl", Boolean.valueOf(newValue), true);
    }

    public void setShowNotices(boolean newValue)
    {
        // one value for all four join/quit/part/kick properties
        Boolean boolValue = newValue == true ? Boolean.TRUE : Boolean.FALSE;
        this.setPropertyAndSave("showchannelnickjoin", boolValue, true);
        this.setPropertyAndSave("showchannelnickquit", boolValue, true);
        this.setPropertyAndSave("showchannelnickpart", boolValue, true);
        this.setPropertyAndSave("showchannelnickkick", boolValue, true);
    }

    public void setShowAway(boolean newValue)
    {
        // one value for all four topic/mode/nick-mode/nick-change properties
        Boolean boolValue = newValue == true ? Boolean.TRUE : Boolean.FALSE;
        this.setPropertyAndSave("showchanneltopicchanged", boolValue, true);
        this.setPropertyAndSave("showchannelmodeapply", boolValue, true);
        this.setPropertyAndSave("showchannelnickmodeapply", boolValue, true);
        this.setPropertyAndSave("showchannelnickchanged", boolValue, true);
    }


    //
    //  Service management
    //

    synchronized void setBaseApi(BaseAPI toUse)
    {
        baseApi = toUse;
    }

    synchronized BaseAPI getBaseApi()
    {
        return baseApi;
    }

    synchronized void setSkin(SkinAPI toUse)
    {
        skin = toUse;
    }

    synchronized SkinAPI getSkin()
    {
        return skin;
    }

    synchronized void setSkinTheme(SkinToolbarBase toUse)
    {
        skinTheme = toUse;
    }

    synchronized SkinToolbarBase getSkinTheme()
    {
        return skinTheme;
    }

    synchronized void setSpellChecker(SpellChecker toUse)
    {
        spellChecker = toUse;
    }

    synchronized SpellChecker getSpellChecker()
    {
        return spellChecker;
    }


    //
    //  Subclasses
    //

    /**
	 * We use this class to mark <code>null</code> values in the property
	 * key-value table, so that a property set to <code>null</code> can be
	 * told apart from an unknown property.
	 */
	private static class UnsetMarker
	{
	}
}
