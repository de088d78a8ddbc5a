/*
 * Supplies server-side chat strings, styles and emoticon bytes on top of BaseChatResources, all
 * drawn from the ServiceAPI skin. Construction fills defaultStrings with English fallbacks. It
 * then runs loadStyles, which registers each STYLE_TABLE default and, when the skin extension XML
 * loads, parses each Gtc.Style.<name> property into styleCache. After that, getRawString reads the
 * skin string table, getRawStyle reads styleCache and getRawColor returns null; api is cast to
 * ServiceAPI wherever it is used.
 */
package qnext.external.services.gtc.chat;

import com.zalrelix.skin.Skin;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.common.chat.BaseChatResources;
import qnext.external.services.gtc.common.html.HtmlFormatter;
import qnext.services.api.ServiceAPI;
import qnext.services.emoticon.Emoticon;

class SkinChatResources extends BaseChatResources implements ServerChatResources {

	// Configuration
	private static final boolean LOAD_STYLES = true;
	/**
	 * When false, loadSkin is never called, skinLoaded stays false and no skin styles are parsed;
	 * LOAD_STYLES alone gates only the applyStyle calls.
	 */
	private static final boolean LOAD_SKIN = true;

	// Constants
	private static final String RESOURCE_PACKAGE	= "qnext/external/services/gtc";
	/**
	 * Joined as qnext/external/services/gtc/PLCHTSRVResources.xml and handed to the skin loader
	 * together with the package name.
	 */
	private static final String RESOURCE_FILE		= "PLCHTSRVResources.xml";

	// Help: green
	private static final Color HELP_COLOR	= new Color(0, 128, 0);

	// Emote: purple
	private static final Color EMOTE_COLOR	= new Color(128, 0, 128);

	// Define styles [style name; foreground color; three style flags]
	private static final int COL_NAME				= 0;
	private static final int COL_COLOR				= 1;
	private static final int COL_FLAG_2				= 2;
	private static final int COL_FLAG_3				= 3;
	private static final int COL_FLAG_4				= 4;
	/**
	 * One row per style, read by column index in loadStyles; the three Boolean flags go to
	 * putStyle by position, so column order must match that method's parameters. Each name also
	 * selects the skin property Gtc.Style.<name>.
	 */
	private static final Object STYLE_TABLE[][] = new Object[][] {
		{"Cmd.Help",		HELP_COLOR,			false,			false,			false},
		{"Cmd.Me",			EMOTE_COLOR,		false,			true,			false},
		{"Cmd.Whisper",		Color.DARK_GRAY,	false,			true,			false},
		{"Cmd.Nick",		HELP_COLOR,			false,			false,			false},
		{"Cmd.Who",			HELP_COLOR,			false,			false,			false},
		{"Cmd.Whois",		HELP_COLOR,			false,			false,			false},
		{"User.Connect",	new Color(60,88,254),false,			true,			false},
		{"User.Disconnect",	new Color(60,88,254),false,			true,			false},
		{"Init",			new Color(162,62,62),false,			false,			false},
		{"Error",			Color.RED,			false,			false,			false}
	};

	// Patterns
	private final Pattern COLOR_PATTERN = Pattern.compile(".*forecolor=(\\d{1,3}),(\\d{1,3}),(\\d{1,3});.*");

	// Cache
	private final Map styleCache = new HashMap();

	/**
	 * defaultStrings gets its English fallbacks first; styles are then registered and, when the
	 * skin loads, parsed into styleCache.
	 */
	public SkinChatResources(ServiceAPI api) {
		super(api);
		loadStrings();
		loadStyles();
	}
	
	private void loadStrings() {
		// {0}-style placeholders are filled in later; &quot; and &#x0A; are left as HTML entities
		// in the text.
		defaultStrings.put(MSG_WELCOME,
				"Welcome to the &quot;{0}&quot;&#x0A;" +
				"There are currently {1} user(s) in the zone.&#x0A;" +
				"Type {2} for a list of available commands."
			);
		defaultStrings.put(MSG_USER_CONNECT,
				"User {0} has joined the chat"
			);
		defaultStrings.put(MSG_USER_DISCONNECT,
				"User {0} has left the chat"
			);
		// Commands
		defaultStrings.put(CMD_DESC_HELP, "{0} generates this list:");
		defaultStrings.put(CMD_DESC_ME, "{0} performs an emote;");
		defaultStrings.put(CMD_DESC_WHISPER, "{0} X,Y sends a private message to users X and Y.<br>" +
				"If you use username instead of UID, make sure you quote it;");
		defaultStrings.put(CMD_DESC_NICK, "{0} changes your nick name;");
		defaultStrings.put(CMD_DESC_CLEAR, "{0} will clear the chat window;");
		
		// Formatted messages
		defaultStrings.put(CMD_NICK2, "User {0} has changed the nick to {1}");
		defaultStrings.put(CMD_NICK_YOU, "You changed your nick from {0} to {1}");
		defaultStrings.put(CMD_WHISPER2, "{0} whispers \"{1}\"");
		defaultStrings.put(CMD_WHISPER_YOU, "You whisper to {0} \"{1}\"");
		defaultStrings.put(CMD_ME2, "{0} {1}");
		
		// Errors
		defaultStrings.put(ERROR_GOODBYE, "Server error: Your session has expired.");
		defaultStrings.put(ERROR_PARSER, "Error occurred: {0}");
		defaultStrings.put(ERROR_INVALID_CONTENTS, "Trying to send invalid contents!");
		defaultStrings.put(ERROR_INTERNAL_ERROR, "Internal error!");
		defaultStrings.put(ERROR_NICK_NO_NICK, "No nick specified!");
		defaultStrings.put(ERROR_NICK_ILLEGAL_NICK, "Specified nick is illegal!");
		defaultStrings.put(ERROR_ME_NO_EMOTION, "No emotion specified!");
		defaultStrings.put(ERROR_WHISPER_WRONG_FORMAT, "Wrong format of whisper command!");
		defaultStrings.put(ERROR_WHISPER_NO_RECEIVERS, "No one to whisper to!");
		defaultStrings.put(ERROR_WHISPER_NO_MESSAGE, "No whisper message specified!");
		defaultStrings.put(ERROR_WHISPER_DUPLICATE_RECEIVERS, "There is more than one user with this nick!");
		defaultStrings.put(ERROR_WHISPER_ILLEGAL_RECEIVERS, "No valid users to whisper to!");

		// Users
		defaultStrings.put(USER_GUEST, "Guest {0}");

		// Web
		defaultStrings.put(WEB_TOOLTIP, "Users in this Webcast are displayed on the right." + 
				"There is one special user - the Webcast owner, whose username appears in bold." + 
				"Initially the web clients are connected using a Guest nick." + 
				"You can use rich text format in your messages by pressing any of the icons at the bottom - type colored messages, bold, underlined or italic." + 
				"By pressing Whisper you send a private message to the highlighted user (this cannot be seen by the others)."
		);
		defaultStrings.put(WEB_TOTAL_USERS, "Total Users: ");
		defaultStrings.put(WEB_BTN_TIPS, "Tips");
	}

	/**
	 * A null or empty zone name from ServiceAPI throws IllegalStateException instead of returning
	 * a blank name.
	 */
	public String getAccountName() {
		final String zone = ((ServiceAPI) api).getZoneName();
		if (null != zone && zone.length() > 0)
			return zone;
		else
			throw new IllegalStateException("Cannot retrieve correct zone name");	}
	
	
	/**
	 * Because styleCache is private to this class, getRawStyle sees a style only after applyStyle
	 * has stored it; with no skin loaded, every getRawStyle call returns null.
	 */
	private void loadStyles() {
		boolean skinLoaded = LOAD_SKIN ? loadSkin() : false;
		for (int i=0; i<STYLE_TABLE.length; ++i) {
			final String styleName = (String) STYLE_TABLE[i][COL_NAME];
			putStyle(
					styleName,
					(Color) STYLE_TABLE[i][COL_COLOR],
					(Boolean) STYLE_TABLE[i][COL_FLAG_2],
					(Boolean) STYLE_TABLE[i][COL_FLAG_3],
					(Boolean) STYLE_TABLE[i][COL_FLAG_4]
			);
			// Pick up skin styles if possible.
			if (LOAD_STYLES && skinLoaded)
				applyStyle(((ServiceAPI) api).skin.getSkin(), styleName);
		}
	}

	/**
	 * Returns true only when loadSkinExtension gives a non-null result. A null api, a null result
	 * (logged as a warning) or any exception (logged) gives false, which turns off skin styles in
	 * loadStyles.
	 */
	private boolean loadSkin() {
		if (null != api)
			try {
				if (null != ((ServiceAPI) api).skin.loadSkinExtension(this, RESOURCE_PACKAGE + "/" + RESOURCE_FILE, RESOURCE_PACKAGE))
					return true;
				GtcLog.logWarning(GtcLog.CATEGORY_SERVER_RESOURCES, "Cannot load: " + RESOURCE_PACKAGE + "/" + RESOURCE_FILE, false);
			} catch (Exception e) {
				GtcLog.logThrowable(GtcLog.CATEGORY_SERVER_RESOURCES, e);
			}
		return false;
	}

	/**
	 * Needs forecolor=R,G,B; somewhere in Gtc.Style.<style>; matches() must cover the whole value,
	 * hence the .* at both ends. For forecolor=128,0,128;italic=true; the style is
	 * Color(128,0,128), italic, not bold and not underlined. A flag counts only with its trailing
	 * semicolon. Up to three digits pass the pattern, so 300 reaches new Color, whose
	 * IllegalArgumentException is logged and leaves the style uncached.
	 */
	protected void applyStyle(Skin skin, String style) {
		final String property = "Gtc.Style." + style;
		final String value = skin.getProperty(property);
		if (null == value) {
			GtcLog.logWithFlag(GtcLog.CATEGORY_SERVER_RESOURCES, "Cannot find skin property: " + property, false);
		} else {
			try {
				Matcher m = COLOR_PATTERN.matcher(value);
				// Thrown only to reach the generic catch below, which logs it, so no exception
				// leaves this method.
				if (false == m.matches()) {
					throw new IllegalStateException("Color value '" + value +
							"' does not match pattern: " + COLOR_PATTERN);
				}
				final int red = Integer.parseInt(m.group(1));
				final int green = Integer.parseInt(m.group(2));
				final int blue = Integer.parseInt(m.group(3));
				AttributeSet style1 = HtmlFormatter.createStyleAttributes(
						new Color(red, green, blue),
						-1 != value.indexOf("bold=true;"),
						-1 != value.indexOf("italic=true;"),
						-1 != value.indexOf("underline=true;")
					);
				styleCache.put(style, style1);
			} catch (NumberFormatException e) {
				GtcLog.logException(GtcLog.CATEGORY_SERVER_RESOURCES, e);
			} catch (Exception e) {
				GtcLog.logThrowable(GtcLog.CATEGORY_SERVER_RESOURCES, e);
			}
		}
	}

	/**
	 * Reads the current skin's string table directly and does not consult defaultStrings; a
	 * missing entry is logged and returned as null, and a null api also gives null.
	 */
	@Override
	protected String getRawString(String string) {
		if (null != api) {
			final String value = ((ServiceAPI) api).skin.getSkin().findStringTableEntry(string, false);
			if (null == value)
				GtcLog.logWithFlag(GtcLog.CATEGORY_SERVER_RESOURCES, "Cannot find string: " + string, false);
			return value;
		}
		return null;
	}

	/**
	 * This source supplies no colors, so every raw color lookup yields null.
	 */
	@Override
	protected Color getRawColor(String string) {
		return null;
	}

	/**
	 * Returns the AttributeSet that applyStyle cached under that name; a name the skin did not
	 * define is logged and gives null.
	 */
	@Override
	protected AttributeSet getRawStyle(String string) {
		if (null != styleCache) {
			AttributeSet style = (AttributeSet) styleCache.get(string);
			if (null == style)
				GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_RESOURCES, "Cannot find skin style: " + string, false);
			return style;
		}
		return null;
	}

	/**
	 * Looks the name up with findEmoticon(name, false) and returns its bytes, or null when no
	 * emoticon is found.
	 */
	public byte[] getEmoticonData(String emoticonName) {
		final Emoticon emoticon = findEmoticon(emoticonName, false);
		return null != emoticon ? emoticon.getData() : null;
	}

}
