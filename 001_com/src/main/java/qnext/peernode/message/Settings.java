/*
 * Holds the instant message option flags and writes nine of them as a flat run of XML elements,
 * such as <autoread>true</autoread>. Each tag name is taken from SETTING_KEYS through its index
 * constant. The keys from message through password have index constants but no field here, and
 * toXml does not write them. The output has no root element, and its order differs from the index
 * order: sound comes before visitors, and enter comes before emoticons.
 */
package qnext.peernode.message;

public final class Settings {
	//***********************************************************************************
	//Member Variables:
	//***********************************************************************************
	protected static final int AUTOREAD_INDEX = 0;
	protected static final int SPELLCHECKER_INDEX = 1;
	protected static final int VISITORS_INDEX = 2;
	protected static final int SOUND_INDEX = 3;
	protected static final int TYPING_INDEX = 4;
	protected static final int EMOTICONS_INDEX = 5;
	protected static final int LOGBLOCK_INDEX = 6;
	protected static final int AUTOHIDE_INDEX = 7;
	protected static final int MESSAGE_INDEX = 8;
	protected static final int ENTER_INDEX = 9;
	protected static final int EXTERNAL_INDEX = 10;
	protected static final int PROTOCOL_INDEX = 11;
	protected static final int ID_INDEX = 12;
	protected static final int VERSION_INDEX = 13;
	protected static final int CONNECT_INDEX = 14;
	protected static final int STATE_INDEX = 15;
	protected static final int RECONNECT_INDEX = 16;
	protected static final int USERNAME_INDEX = 17;
	protected static final int PASSWORD_INDEX = 18;

	/**
	 * The order must match the index constants above, because inserting or reordering a key shifts
	 * every later index.
	 */
	protected static final String[] SETTING_KEYS = {
		"autoread", "spellchecker", "visitors", "sound",
		"typing", "emoticons", "logblock", "autohide",
		"message", "enter", "external", "protocol",
		"id", "version", "connect", "state",
		"reconnect", "username", "password"
	};
	/**
	 * All flags default to true except logBlock and autoHide, which default to false.
	 */
	protected boolean autoRead = true;
	protected boolean spellChecker = true;

	protected boolean visitors = true;
	protected boolean sound = true;
	protected boolean typing = true;
	protected boolean logBlock = false;
	protected boolean autoHide = false;
	protected boolean emoticons = true;
	protected boolean enter = true;

	//***********************************************************************************
	//Other Methods:
	//***********************************************************************************
	public String toXml() {
		// The elements are concatenated with no separators and no enclosing root, so the result is
		// an XML fragment rather than a document.
		StringBuilder xml = new StringBuilder();

		xml.append("<" + SETTING_KEYS[AUTOREAD_INDEX] + ">" + autoRead + "</" + SETTING_KEYS[AUTOREAD_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[SPELLCHECKER_INDEX] + ">" + spellChecker + "</" + SETTING_KEYS[SPELLCHECKER_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[SOUND_INDEX] + ">" + sound + "</" + SETTING_KEYS[SOUND_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[VISITORS_INDEX] + ">" + visitors + "</" + SETTING_KEYS[VISITORS_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[TYPING_INDEX] + ">" + typing + "</" + SETTING_KEYS[TYPING_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[ENTER_INDEX] + ">" + enter + "</" + SETTING_KEYS[ENTER_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[EMOTICONS_INDEX] + ">" + emoticons + "</" + SETTING_KEYS[EMOTICONS_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[LOGBLOCK_INDEX] + ">" + logBlock + "</" + SETTING_KEYS[LOGBLOCK_INDEX] + ">");
		xml.append("<" + SETTING_KEYS[AUTOHIDE_INDEX] + ">" + autoHide + "</" + SETTING_KEYS[AUTOHIDE_INDEX] + ">");

		return xml.toString();
	}
}
