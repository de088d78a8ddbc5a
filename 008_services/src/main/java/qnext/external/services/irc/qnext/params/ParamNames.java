/*
 * Names every IRC parameter as a lowercase string constant. The same strings serve as keys in
 * ParamDefinitions, as keys in the store's value map and as the name attribute of the XML property
 * elements. DefaultParams implements this interface so it can use the names unqualified, and
 * TrackedParams builds its connection and identity groups from eight of them.
 */
package qnext.external.services.irc.qnext.params;

/**
 *  A few params that might need to be referenced by name.
 */
public interface ParamNames {

  /**
   * The values must stay lowercase because definitions are stored lowercased and looked up without
   * lowercasing. TrackedParams also compares group names against the key exactly as it is passed
   * to setValue.
   */
  public static final String NICK = "nick";
  public static final String NAME = "name";
  public static final String EMAIL = "email";
  public static final String INVISIBLE = "invisible";
  public static final String ALTERNATE_NICK = "alternatenick";
  /**
   * HOST, PORT and PASSWORD, together with NAME above, form TrackedParams' connection group; NICK,
   * ALTERNATE_NICK, EMAIL and INVISIBLE form its identity group.
   */
  public static final String HOST = "host";
  public static final String PASSWORD = "password";
  public static final String PORT = "port";
  public static final String USER_ID = "userid";
  public static final String USER_SYSTEM = "usersystem";
  public static final String DEFAULT_CHANNEL = "defaultchannel";
  public static final String ASL = "asl";
  public static final String ASL_MALE = "aslmale";
  public static final String ASL_FEMALE = "aslfemale";
  public static final String ASL_UNKNOWN = "aslunknown";
  public static final String ASL_SEPARATOR_STRING = "aslseparatorstring";
  public static final String USE_INFO = "useinfo";
  public static final String DISABLE_QUERIES = "disablequeries";
  public static final String SOUND_BEEP = "soundbeep";
  public static final String SOUND_QUERY = "soundquery";
  public static final String QUIT_MESSAGE = "quitmessage";
  public static final String FINGER_REPLY = "fingerreply";
  public static final String USER_INFO_REPLY = "userinforeply";
  public static final String AUTHORIZED_JOIN_LIST = "authorizedjoinlist";
  public static final String AUTHORIZED_LEAVE_LIST= "authorizedleavelist";
  public static final String AUTHORIZED_COMMAND_LIST = "authorizedcommandlist";
  public static final String ALLOW_DCC_CHAT = "allowdccchat";
  public static final String ALLOW_DCC_FILE = "allowdccfile";
  public static final String AUTO_CONNECTION = "autoconnection";
  public static final String USE_IDENT_SERVER = "useidentserver";
  public static final String IDENT_PORT = "identport";
  public static final String MULTI_SERVER = "multiserver";
  public static final String SERVER_ALIAS = "serveralias";
  public static final String RIGHT_TO_LEFT = "righttoleft";
  public static final String CODING = "coding";
  public static final String SOUND_WORDS = "soundwords";
  public static final String COMMANDS = "commands";
  public static final String PLUGIN_MODE = "pluginmode";

  /**
   * DefaultParams gives these four the CLIENT export mode, so they are written only in CLIENT
   * exports.
   */
  public static final String AUTO_START = "autostart";
  public static final String QNEXT_DIR = "qnextdir";
  public static final String QNEXT_UID = "qnextuid";
  public static final String QNEXT_NICK = "qnextnick";

}
