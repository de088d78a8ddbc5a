/*
 * Translates numeric message codes from the IRC core, the alias handling and the client into
 * display text held in a Skin's string table. A static map, filled once by registerStrings when
 * the class is initialised, turns each code into a string table key. Each instance pairs that
 * shared map with its own Skin. getString goes from code to key to skin entry through resolveCode
 * and resolveName, while getStringByName skips the map and hands a key straight to the skin. A
 * missing code or missing entry is logged through DebugLog rather than thrown, and comes back as
 * UNDEFINED_STRING or as null depending on which step failed.
 */
package qnext.external.services.irc.qnext.resources;

import com.zalrelix.skin.Skin;

import java.util.HashMap;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.irc.core.IrcCoreIds;
import qnext.external.services.irc.qnext.alias.MessageCodes;

final class SkinStringTable {
  /**
   * getString returns this when the skin is null or the code has no registered key.
   * getStringByName does not fall back to it and yields null for a missing entry instead, so
   * callers may need to check for both values.
   */
  public static final String UNDEFINED_STRING = "Undefined string";

  /* Maps numeric message codes to skin string table keys */
  private static final HashMap idKeys = new HashMap();

  /**
   * Only the constructor assigns this, and it may be null. getString tolerates a null skin, but
   * getStringByName does not.
   */
  private Skin skin = null;

  static {
    // Runs once, during class initialisation, so the code map is complete before any constructor
    // or static lookup can read it.
    registerStrings();
  }

  /**
   * A null skin is logged at ERROR level but still stored, so construction never fails. Each later
   * call decides how to treat the missing skin.
   */
  public SkinStringTable(Skin skin) {
    this.skin = skin;
    if (null == this.skin) {
      DebugLog.log("Skin is null!", DebugLog.LogLevel.ERROR, true);
    }
  }

  /**
   * There are three outcomes. A null skin or an unregistered code gives UNDEFINED_STRING. A
   * registered code gives the skin's entry for its key, which is null when the skin lacks that
   * key. Code that displays the result should expect both UNDEFINED_STRING and null.
   */
  public String getString(int code) {
    return resolveCode(skin, code);
  }

  /**
   * Treats the name as a string table key and never consults the code map. It requires a non-null
   * skin: with a null skin, the skin.findStringTableEntry call in resolveName throws
   * NullPointerException, whereas getString only logs.
   */
  String getStringByName(String name) {
    return resolveName(skin, name);
  }

  /**
   * Each call pairs one code constant with one skin string table key. Several codes may share a
   * key, as both SAVE_DIALOG_CANCEL and modeFlag86 map to IDS_CANCEL. The group headings are for
   * readers only and have no effect on lookup.
   */
  private static void registerStrings() {
    /* Core Interpretor Codes*/
    registerKey(IrcCoreIds.INTERPRETOR_NOT_ON_CHANNEL,
        "IDS_IRCCORE_INTERPRETOR_NOT_ON_CHANNEL");
    registerKey(IrcCoreIds.INTERPRETOR_UNKNOWN_DCC,
        "IDS_IRCCORE_INTERPRETOR_UNKNOWN_DCC");
    registerKey(IrcCoreIds.INTERPRETOR_INSUFFICIENT_PARAMETERS,
        "IDS_IRCCORE_INTERPRETOR_INSUFFICIENT_PARAMETERS");
    registerKey(IrcCoreIds.INTERPRETOR_BAD_CONTEXT,
        "IDS_IRCCORE_INTERPRETOR_BAD_CONTEXT");
    registerKey(IrcCoreIds.INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT,
        "IDS_IRCCORE_INTERPRETOR_CANNOT_CTCP_IN_DCCCHAT");
    registerKey(IrcCoreIds.INTERPRETOR_IGNORE_ON,
        "IDS_IRCCORE_INTERPRETOR_IGNORE_ON");
    registerKey(IrcCoreIds.INTERPRETOR_IGNORE_OFF,
        "IDS_IRCCORE_INTERPRETOR_IGNORE_OFF");
    registerKey(IrcCoreIds.INTERPRETOR_MULTISERVER_DISABLED,
        "IDS_IRCCORE_INTERPRETOR_MULTISERVER_DISABLED");
    registerKey(IrcCoreIds.COMMAND_ERROR, "IDS_IRCCORE_COMMAND_ERROR");
    registerKey(IrcCoreIds.USER_IGNORED, "IDS_IRCCORE_USER_IGNORED");
    registerKey(IrcCoreIds.USER_UNIGNORED, "IDS_IRCCORE_USER_UNIGNORED");

    /* Core DCC Codes*/
    registerKey(IrcCoreIds.DCC_WAITING_INCOMING,
        "IDS_IRCCORE_DCC_WAITING_INCOMING");
    registerKey(IrcCoreIds.DCC_UNABLE_TO_OPEN_CONNECTION,
        "IDS_IRCCORE_DCC_UNABLE_TO_OPEN_CONNECTION");
    registerKey(IrcCoreIds.DCC_CONNECTION_ESTABLISHED,
        "IDS_IRCCORE_DCC_CONNECTION_ESTABLISHED");
    registerKey(IrcCoreIds.DCC_CONNECTION_CLOSED,
        "IDS_IRCCORE_DCC_CONNECTION_CLOSED");
    registerKey(IrcCoreIds.DCC_ERROR, "IDS_IRCCORE_DCC_ERROR");
    registerKey(IrcCoreIds.DCC_UNABLE_TO_SEND_TO,
        "IDS_IRCCORE_DCC_UNABLE_TO_SEND_TO");
    registerKey(IrcCoreIds.DCC_BAD_CONTEXT, "IDS_IRCCORE_DCC_BAD_CONTEXT");
    registerKey(IrcCoreIds.DCC_NOT_CONNECTED, "IDS_IRCCORE_DCC_NOT_CONNECTED");
    registerKey(IrcCoreIds.DCC_UNABLE_PASSIVE_MODE,
        "IDS_IRCCORE_DCC_UNABLE_PASSIVE_MODE");
    registerKey(IrcCoreIds.DCC_STREAM_CLOSED, "IDS_IRCCORE_DCC_STREAM_CLOSED");
    registerKey(IrcCoreIds.DCC_CHAT_REQUEST, "IDS_IRCCORE_DCC_CHAT_REQUEST");
    registerKey(IrcCoreIds.DCC_CHAT_REQUEST_SECURITY_WARNING,
        "IDS_IRCCORE_DCC_CHAT_REQUEST_SECURITY_WARNING");
    registerKey(IrcCoreIds.DCC_GET_REQUEST, "IDS_IRCCORE_DCC_GET_REQUEST");
    registerKey(IrcCoreIds.DCC_GET_REQUEST_SECURITY_WARNING,
        "IDS_IRCCORE_DCC_GET_REQUEST_SECURITY_WARNING");
    registerKey(IrcCoreIds.DCC_CHAT_REQUEST_TITLE, "IDS_IRCCORE_DCC_CHAT_REQUEST_TITLE");
    registerKey(IrcCoreIds.DCC_CONNECTION_FAILED, "IDS_IRCCORE_DCC_CONNECTION_FAILED");
    registerKey(IrcCoreIds.NO_LOCAL_ADDRESS, "IDS_IRCCORE_DCC_NO_LOCAL_ADDRESS");

    /* Core CTCP Codes*/
    registerKey(IrcCoreIds.NOTICE_REPLY, "IDS_IRCCORE_NOTICE_REPLY");
    registerKey(IrcCoreIds.CLIENTINFO_REPLY, "IDS_IRCCORE_CLIENTINFO_REPLY");
    registerKey(IrcCoreIds.CTCP_PING_REPLY, "IDS_IRCCORE_CTCP_PING_REPLY");
    registerKey(IrcCoreIds.CTCP_PING, "IDS_IRCCORE_CTCP_PING");

    /* Core Ident Codes*/
    registerKey(IrcCoreIds.IDENT_FAILED_LAUNCH, "IDS_IRCCORE_IDENT_FAILED_LAUNCH");
    registerKey(IrcCoreIds.IDENT_REQUEST, "IDS_IRCCORE_IDENT_REQUEST");
    registerKey(IrcCoreIds.IDENT_ERROR, "IDS_IRCCORE_IDENT_ERROR");
    registerKey(IrcCoreIds.IDENT_REPLIED, "IDS_IRCCORE_IDENT_REPLIED");
    registerKey(IrcCoreIds.IDENT_DEFAULT_USER, "IDS_IRCCORE_IDENT_DEFAULT_USER");
    registerKey(IrcCoreIds.IDENT_NO_USER, "IDS_IRCCORE_IDENT_NO_USER");
    registerKey(IrcCoreIds.IDENT_RUNNING_ON_PORT,
        "IDS_IRCCORE_IDENT_RUNNING_ON_PORT");
    registerKey(IrcCoreIds.IDENT_LEAVING, "IDS_IRCCORE_IDENT_LEAVING");
    registerKey(IrcCoreIds.IDENT_NONE, "IDS_IRCCORE_IDENT_NONE");
    registerKey(IrcCoreIds.IDENT_UNKNOWN, "IDS_IRCCORE_IDENT_UNKNOWN");
    registerKey(IrcCoreIds.IDENT_UNDEFINED, "IDS_IRCCORE_IDENT_UNDEFINED");

    /* Core Server Status Codes*/
    registerKey(IrcCoreIds.SERVER_HOST_NAME_EMPTY,
        "IDS_IRCCORE_SERVER_HOST_NAME_EMPTY");
    registerKey(IrcCoreIds.SERVER_UNABLE_TO_CONNECT,
        "IDS_IRCCORE_SERVER_UNABLE_TO_CONNECT");
    registerKey(IrcCoreIds.SERVER_UNABLE_TO_CONNECT_STILL,
        "IDS_IRCCORE_SERVER_UNABLE_TO_CONNECT_STILL");
    registerKey(IrcCoreIds.SERVER_DISCONNECTING,
        "IDS_IRCCORE_SERVER_DISCONNECTING");
    registerKey(IrcCoreIds.SERVER_CONNECTING,
        "IDS_IRCCORE_SERVER_CONNECTING");
    registerKey(IrcCoreIds.SERVER_NOT_CONNECTED,
        "IDS_IRCCORE_SERVER_NOT_CONNECTED");
    registerKey(IrcCoreIds.SERVER_LOGIN,
        "IDS_IRCCORE_SERVER_LOGIN");
    registerKey(IrcCoreIds.SERVER_DISCONNECTED,
        "IDS_IRCCORE_SERVER_DISCONNECTED");
    registerKey(IrcCoreIds.SERVER_ERROR,
        "IDS_IRCCORE_SERVER_ERROR");

    /* Core ASL Codes*/
    registerKey(IrcCoreIds.ASL_MALE, "IDS_IRCCORE_ASL_MALE");
    registerKey(IrcCoreIds.ASL_FEMALE, "IDS_IRCCORE_ASL_FEMALE");
    registerKey(IrcCoreIds.ASL_UNKNOWN, "IDS_IRCCORE_ASL_UNKNOWN");

    /* Core Reply Codes*/
    registerKey(IrcCoreIds.REPLY_IDLE, "IDS_IRCCORE_REPLY_IDLE");
    registerKey(IrcCoreIds.REPLY_SIGNON, "IDS_IRCCORE_REPLY_SIGNON");

    /* Core Other */
    registerKey(IrcCoreIds.VERSION_PREFIX, "IDS_IRCCORE_VERSION_PREFIX");

    /* Client Alias */
    registerKey(MessageCodes.ALIAS_SET, "IDS_IRCCLNT_ALIAS_ADDED");
    registerKey(MessageCodes.ALIAS_REMOVED, "IDS_IRCCLNT_ALIAS_REMOVED");
    registerKey(MessageCodes.INVALID_ALIAS, "IDS_IRCCLNT_ALIAS_DEFINITION_ERROR");
    registerKey(MessageCodes.TOO_FEW_ARGS, "IDS_IRCCLNT_ALIAS_USAGE_ERROR");

    /* Client Message Sources */
    registerKey(ModeFlags.modeFlag2, "SOURCE_YOU_KICKED");
    // These SOURCE_ keys have no IDS_ prefix. Keys are looked up exactly as written, so the skin
    // must define entries under these literal names.
    registerKey(ModeFlags.modeFlag4, "SOURCE_STATUS");
    registerKey(ModeFlags.CHANNELS_TITLE, "SOURCE_CHANNELS");
    registerKey(ModeFlags.CHANNEL_LIST_LABEL, "SOURCE_CHANLIST");
    registerKey(ModeFlags.CHANNEL_LIST_LOADING, "SOURCE_CHANLIST_RETREIVING");
    registerKey(ModeFlags.nickJoined, "SOURCE_HAS_JOINED");
    registerKey(ModeFlags.nickPart, "SOURCE_HAS_LEFT");
    registerKey(ModeFlags.nickKicked, "SOURCE_HAS_BEEN_KICKED_BY");
    registerKey(ModeFlags.nickQuit, "SOURCE_HAS_QUIT");
    registerKey(ModeFlags.topicChanged, "SOURCE_TOPIC_IS");
    registerKey(ModeFlags.topicChangedBy, "SOURCE_CHANGED_TOPIC");
    registerKey(ModeFlags.modeAppliedBy, "SOURCE_CHANNEL_MODE");
    registerKey(ModeFlags.modeApplied, "SOURCE_CHANNEL_MODE_IS");
    registerKey(ModeFlags.nickModeApplied, "SOURCE_USER_MODE");
    registerKey(ModeFlags.nickChanged, "SOURCE_KNOWN_AS");
    registerKey(ModeFlags.userModeChanged, "SOURCE_YOUR_MODE");
    registerKey(ModeFlags.operatorModeChanged, "SOURCE_YOUR_MODE_RESET");
    registerKey(ModeFlags.ownNickChanged, "SOURCE_YOUR_NICK");
    registerKey(ModeFlags.modeFlag3, "SOURCE_INFO");
    registerKey(ModeFlags.AWAY_REPLY, "SOURCE_AWAY");
    registerKey(ModeFlags.invitedToChannel, "SOURCE_YOU_INVITED");
    registerKey(ModeFlags.youJoined, "SOURCE_YOU_JOINED_AS");

    /* Client Undocked Frame */
    registerKey(ModeFlags.modeFlag84, "IDS_IRCCLNT_UNDOCKED_FRAME_TITLE_PREFIX");

    /* Client DCC Transfer */
    registerKey(ModeFlags.dccTitle, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_TITLE");
    registerKey(ModeFlags.sendStatus, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_ACTION_SENDING");
    registerKey(ModeFlags.saveStatus, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_ACTION_RECEIVING");
    registerKey(ModeFlags.acceptStatus, "IDS_IRCCLNT_DCCTRANSFER_DIALOG_ACTION_ACCEPTING");
    registerKey(ModeFlags.NICK_DIALOG_TITLE, "IDS_IRCCLNT_NEWNICK_DIALOG_TITLE");
    registerKey(ModeFlags.NICK_DIALOG_TEXT, "IDS_IRCCLNT_NEWNICK_DIALOG_MESSAGE");

    /* Client Configuration */
    registerKey(ModeFlags.retrieving, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_CONNECTING");
    registerKey(ModeFlags.modeFlag35, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_CONNECTED");
    registerKey(ModeFlags.listStarted, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_RETRIEVING");
    registerKey(ModeFlags.listReceived, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_ALLRETRIEVED");
    registerKey(ModeFlags.retrieveFailed, "IDS_IRCCFG_DEFAULT_CHANNEL_STATUS_ERROR");
    registerKey(ModeFlags.MSG_NAME_REQUIRED, "IDS_IRCCFG_IDENTITY_FULLNAME_ERROR");
    registerKey(ModeFlags.MSG_NICK_REQUIRED, "IDS_IRCCFG_IDENTITY_NICKNAME_ERROR");
    registerKey(ModeFlags.invalidPort, "IDS_IRCCFG_CONNECT_ERROR_INVALID_PORT");
    registerKey(ModeFlags.invalidAddress, "IDS_IRCCFG_CONNECT_ERROR_INVALID_HOST");
    registerKey(ModeFlags.serverNameRequired, "IDS_IRCCFG_CONNECT_ERROR_EMPTY_SERVER_NAME");
    registerKey(ModeFlags.networkNameRequired, "IDS_IRCCFG_CONNECT_ERROR_EMPTY_NETWORK_NAME");
    registerKey(ModeFlags.networkRequired, "IDS_IRCCFG_CONNECT_ERROR_ALL_NETWORK_ACCESS");
    registerKey(ModeFlags.modeFlag28, "IDS_IRCCFG_CONNECT_ERROR_DUPLICATE_SERVER_NAME");
    registerKey(ModeFlags.duplicateAddress, "IDS_IRCCFG_CONNECT_ERROR_DUPLICATE_SERVER_HOST");
    registerKey(ModeFlags.serverErrorTitle, "IDS_IRCCFG_CONNECT_ERROR_DIALOG_TITLE_SERVER");
    registerKey(ModeFlags.networkErrorTitle, "IDS_IRCCFG_CONNECT_ERROR_DIALOG_TITLE_NETWORK");
    registerKey(ModeFlags.CONFIGURATION_TITLE, "IDS_IRCCFG_WIZARD_TITLE");
    registerKey(ModeFlags.CONNECTION_NODE, "IDS_IRCCFG_CATEGORY_NAME_SERVER");
    registerKey(ModeFlags.CHANNELS_NODE, "IDS_IRCCFG_CATEGORY_NAME_CHANNEL");
    registerKey(ModeFlags.MESSAGES_NODE, "IDS_IRCCFG_CATEGORY_NAME_ADVANCED");
    registerKey(ModeFlags.DISPLAY_NODE, "IDS_IRCCFG_CATEGORY_NAME_DISPLAY");
    registerKey(ModeFlags.DCC_NODE, "IDS_IRCCFG_CATEGORY_NAME_DCC");
    registerKey(ModeFlags.NETWORKS_DIALOG_TITLE, "IDS_IRCCFG_STARTUPPERFORM_NETWORKS_DIALOG_TITLE");
    registerKey(ModeFlags.NETWORKS_DIALOG_MESSAGE, "IDS_IRCCFG_STARTUPPERFORM_NETWORKS_DIALOG_DESCRIPTION");
    registerKey(ModeFlags.modeFlag46, "IDS_IRCCFG_HIGHLIGHT_ERROR_DIALOG_TITLE");
    registerKey(ModeFlags.modeFlag47, "IDS_IRCCFG_HIGHLIGHT_ERROR_DIALOG_MESSAGE");
    registerKey(ModeFlags.FILE_TYPES_ERROR_CAPTION, "IDS_IRCCFG_DCCFILEFILTERS_ERROR_DIALOG_TITLE");
    registerKey(ModeFlags.FILE_TYPES_ERROR_MESSAGE, "IDS_IRCCFG_DCCFILEFILTERS_ERROR_DIALOG_MESSAGE");
    registerKey(ModeFlags.DCC_PORT_ERROR, "IDS_IRCCFG_DCCFILEFILTERS_INVALID_PORT_ERROR");
    registerKey(ModeFlags.DCC_CONNECTION_ERROR, "IDS_IRCCFG_DCCFILEFILTERS_INVALID_TIMEOUT_ERROR");
    registerKey(ModeFlags.dccBehaviorFirst, "IDS_IRCCFG_DCCFILEFILTERS_BEHAVIOR_ASK");
    registerKey(ModeFlags.dccBehaviorSecond, "IDS_IRCCFG_DCCFILEFILTERS_BEHAVIOR_REJECT");
    registerKey(ModeFlags.dccBehaviorThird, "IDS_IRCCFG_DCCFILEFILTERS_BEHAVIOR_AUTO_ACCEPT");
    registerKey(ModeFlags.fileTypesColumn, "IDS_IRCCFG_DCCFILEFILTERS_TABLE_COL_FILE_TYPES");
    registerKey(ModeFlags.destinationPathColumn, "IDS_IRCCFG_DCCFILEFILTERS_TABLE_COL_DEST_PATH");
    registerKey(ModeFlags.behaviourColumn, "IDS_IRCCFG_DCCFILEFILTERS_TABLE_COL_BEHAVIOUR");
    registerKey(ModeFlags.NICK_LABEL, "IDS_IRCCFG_IGNORE_TABLE_COL_NICK");
    registerKey(ModeFlags.NOTE_LABEL, "IDS_IRCCFG_IGNORE_TABLE_COL_NOTE");
    registerKey(ModeFlags.NICK_HEADER, "IDS_IRCCFG_NOTIFY_TABLE_COL_NICK");
    registerKey(ModeFlags.NOTE_HEADER, "IDS_IRCCFG_NOTIFY_TABLE_COL_NOTE");

    // These entries carry IDS_IRCCLNT_ and plain IDS_ keys although they sit after the
    // configuration entries. Only the exact key string matters for lookup, not its prefix or
    // position.
    registerKey(ModeFlags.NOTIFY_ONLINE, "IDS_IRCCLNT_NOTIFY_DIALOG_TREE_ROOT_ONLINE");
    registerKey(ModeFlags.NOTIFY_OFFLINE, "IDS_IRCCLNT_NOTIFY_DIALOG_TREE_ROOT_OFFLINE");
    registerKey(ModeFlags.SAVE_DIALOG_TITLE, "IDS_IRCCLNT_RECONNECTION_TITLE");
    registerKey(ModeFlags.SAVE_DIALOG_MESSAGE, "IDS_IRCCLNT_RECONNECTION_WARNING");
    registerKey(ModeFlags.SAVE_DIALOG_APPLY, "IDS_IRCCLNT_RECONNECTION_BUTTON_YES");
    registerKey(ModeFlags.SAVE_DIALOG_SAVE_ONLY, "IDS_IRCCLNT_RECONNECTION_BUTTON_NEW_SERVER");
    registerKey(ModeFlags.SAVE_DIALOG_DISCARD, "IDS_IRCCLNT_RECONNECTION_BUTTON_NO");
    // IDS_CANCEL is also registered for modeFlag86, so both codes resolve to the same skin text.
    // Editing that skin entry changes the text for both.
    registerKey(ModeFlags.SAVE_DIALOG_CANCEL, "IDS_CANCEL");
    registerKey(ModeFlags.nameColumnTitle, "IDS_IRCCLNT_CHANNELS_TABLE_COLUMN_NAME");
    registerKey(ModeFlags.countColumnTitle, "IDS_IRCCLNT_CHANNELS_TABLE_COLUMN_COUNT");
    registerKey(ModeFlags.topicColumnTitle, "IDS_IRCCLNT_CHANNELS_TABLE_COLUMN_TOPIC");
    registerKey(ModeFlags.STATUS_TITLE, "IDS_IRCCLNT_TOOLTIP_TITLE_STATUS");
    registerKey(ModeFlags.CHANNEL_TITLE, "IDS_IRCCLNT_TOOLTIP_TITLE_CHANNEL");
    registerKey(ModeFlags.CHANNEL_LIST_TITLE, "IDS_IRCCLNT_TOOLTIP_TITLE_CHANNEL_LIST");
    registerKey(ModeFlags.DIALOG_TITLE, "IDS_IRCCLNT_TOOLTIP_TITLE_QUERY");
    registerKey(ModeFlags.DCC_TITLE, "IDS_IRCCLNT_TOOLTIP_TITLE_DCC_CHAT");
    registerKey(ModeFlags.NICK_DIALOG_OK, "IDS_OK");
    registerKey(ModeFlags.modeFlag86, "IDS_CANCEL");
    
    // 0xFFFF is 65535, so getString(65535) looks up the skin entry ERROR_NOT_DEFINED. Because this
    // is the final put in the method, it takes the slot from any constant registered above with
    // the same value.
    registerKey(0xFFFF, "ERROR_NOT_DEFINED");
  }

  /**
   * The int is boxed so the raw HashMap can hold it. Integer keys compare by value, so the
   * separate Integer that resolveCode builds for the same code finds this entry.
   */
  private static void registerKey(int code, String key) {
    // A plain put, so registering a code twice keeps only the last key, with no warning. The codes
    // come from two different id sources (IrcCoreIds, MessageCodes and ModeFlags), so a value
    // clash between them would silently replace an earlier string.
    idKeys.put(new Integer(code), key);
  }

  /**
   * Static and given the skin as a parameter, so the shared map can serve any skin. For example,
   * with a non-null skin, code USER_IGNORED gives key IDS_IRCCORE_USER_IGNORED and then that
   * entry's text. A code with no key gives UNDEFINED_STRING, plus a warning.
   */
  private static String resolveCode(Skin skin, int code) {
    // This default survives unless the skin is non-null and a key is found for the code.
    String result = UNDEFINED_STRING;
    if (skin != null) {
      Integer integer = new Integer(code);
      // The map is raw, so the cast is needed. registerKey is its only writer and only ever stores
      // String values.
      String key = (String) idKeys.get(integer);
      // key is null only for a code that registerStrings never registered.
      if (null != key) {
        // This may be null when the skin has no entry for the key. That null replaces
        // UNDEFINED_STRING and reaches the caller unchanged.
        result = resolveName(skin, key);
      }
      else {
        // An unknown code is logged at WARNING level, while a registered key missing from the skin
        // is logged at ERROR level in resolveName.
        DebugLog.log("Cannot find skin relation for code=" + code, DebugLog.LogLevel.WARNING,
            true);
      }
    }
    else {
      // The constructor already logged a null skin at ERROR level. Every getString call on such an
      // instance logs once more here, at WARNING level, and returns UNDEFINED_STRING.
      DebugLog.log("Skin is null", DebugLog.LogLevel.WARNING, true);
    }
    return result;
  }

  /**
   * Package-private and static, so code in this package can resolve a key against any skin without
   * building an instance. The skin must be non-null, since it is dereferenced at once.
   */
  static String resolveName(Skin skin, String name) {
    String value = skin.findStringTableEntry(name);
    // There is no fallback text here. A missing entry is logged and the null is returned as it is.
    if (null == value) {
      DebugLog.log("Cannot find the resource with ID:" + name, DebugLog.LogLevel.ERROR,
          true);
    }
    return value;
  }
}
