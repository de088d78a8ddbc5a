/*
 * Adds server needs to the shared chat resources: raw emoticon bytes by name, plus the keys for
 * localized client messages, command descriptions, errors, the guest name and web UI labels.
 * SkinChatResources looks each key up in the skin string table and registers an English default
 * for every key except WEB_ENABLE_TIMESTAMP.
 */
package qnext.external.services.gtc.chat;

public interface ServerChatResources extends qnext.external.services.gtc.common.chat.ChatResources {
	
	/**
	 * In SkinChatResources this returns null when no emoticon of that name is found.
	 */
	byte[] getEmoticonData(String emoticonName);

	// Client messages
	String MSG_WELCOME				= "IDS_GTC_CLNT_MSG_WELCOME";
	String MSG_USER_CONNECT			= "IDS_GTC_CLNT_MSG_USER_CONNECT";
	String MSG_USER_DISCONNECT		= "IDS_GTC_CLNT_MSG_USER_DISCONNECT";

	/**
	 * Their texts hold {0}/{1} placeholders for names and message text; for example, CMD_WHISPER2
	 * defaults to {0} whispers "{1}".
	 */
	String CMD_NICK2				= "IDS_GTC_CLNT_CMD_NICK";
	String CMD_NICK_YOU				= "IDS_GTC_CLNT_CMD_NICK_YOU";
	String CMD_WHISPER2				= "IDS_GTC_CLNT_CMD_WHISPER";
	String CMD_WHISPER_YOU			= "IDS_GTC_CLNT_CMD_WHISPER_YOU";
	String CMD_ME2					= "IDS_GTC_CLNT_CMD_ME";

	// Client commands descriptions
	String CMD_DESC_HELP			= "IDS_GTC_CLNT_CMD_DESC_HELP";
	String CMD_DESC_ME				= "IDS_GTC_CLNT_CMD_DESC_ME";
	String CMD_DESC_WHISPER			= "IDS_GTC_CLNT_CMD_DESC_WHISPER";
	String CMD_DESC_NICK			= "IDS_GTC_CLNT_CMD_DESC_NICK";
	String CMD_DESC_CLEAR			= "IDS_GTC_CLNT_CMD_DESC_CLEAR";

	// Client errors
	String ERROR_GOODBYE				= "IDS_GTC_CLNT_ERROR_GOODBYE";
	/**
	 * Lookups use the string value, not the constant name, so changing a value changes which
	 * string table entry is read.
	 */
	String ERROR_PARSER					= "IDS_GTC_CLNT_ERROR_PARSER";
	String ERROR_INVALID_CONTENTS		= "IDS_GTC_CLNT_ERROR_INVALID_CONTENTS";
	String ERROR_INTERNAL_ERROR			= "IDS_GTC_CLNT_ERROR_INTERNAL_ERROR";
	String ERROR_NICK_NO_NICK			= "IDS_GTC_CLNT_ERROR_NICK_NO_NICK";
	String ERROR_NICK_ILLEGAL_NICK		= "IDS_GTC_CLNT_ERROR_NICK_ILLEGAL_NICK";
	String ERROR_ME_NO_EMOTION			= "IDS_GTC_CLNT_ERROR_ME_NO_EMOTION";
	String ERROR_WHISPER_WRONG_FORMAT	= "IDS_GTC_CLNT_ERROR_WHISPER_WRONG_FORMAT";
	String ERROR_WHISPER_NO_RECEIVERS	= "IDS_GTC_CLNT_ERROR_WHISPER_NO_RECEIVERS";
	String ERROR_WHISPER_NO_MESSAGE		= "IDS_GTC_CLNT_ERROR_WHISPER_NO_MESSAGE";
	String ERROR_WHISPER_DUPLICATE_RECEIVERS	= "IDS_GTC_CLNT_ERROR_WHISPER_DUBLICATE_RECEIVERS";
	String ERROR_WHISPER_ILLEGAL_RECEIVERS	= "IDS_GTC_CLNT_ERROR_WHISPER_ILLEGAL_RECEIVERS";
	
	// Users
	String USER_GUEST				= "IDS_GTC_USER_GUEST";
	
	// Web UI
	String WEB_TOOLTIP				= "IDS_GTC_WEB_TOOLTIP";
	String WEB_TOTAL_USERS			= "IDS_GTC_WEB_TOTAL_USERS";
	String WEB_BTN_TIPS				= "IDS_GTC_WEB_BTN_TIPS";
	String WEB_ENABLE_TIMESTAMP		= "IDS_GTC_WEB_ENABLE_TIMESTAMP";

}
