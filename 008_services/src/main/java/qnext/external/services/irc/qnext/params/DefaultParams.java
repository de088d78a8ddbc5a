/*
 * Supplies the built-in default value and export mode for every IRC parameter name that ParamNames
 * defines. Construction runs define() from the ParamDefinitions constructor, which registers each
 * entry through add or addInt. ParamStore.getDefinitions creates one of these lazily and falls
 * back to it when a key has no stored value. The export mode of each entry decides whether
 * ParamXml.saveProperties writes that parameter out.
 */
package qnext.external.services.irc.qnext.params;

/**
 *
 * Default parameters for each IRC server and client config.
 *
 */

public class DefaultParams extends ParamDefinitions implements ParamNames {

  public DefaultParams() {
    super();
  }

  /**
   * Called from the superclass constructor before any field of this class is initialised, so it
   * may use only constants. Each name must be added once; a repeat is logged as an error and the
   * first entry is kept.
   */
  protected void define() {
    add(NICK, ParamXml.ExportMode.CONFIG, ""); 
    add(NAME, ParamXml.ExportMode.CONFIG, "");  
    add(HOST, ParamXml.ExportMode.CONFIG, ""); 
    add(PASSWORD, ParamXml.ExportMode.CONFIG, ""); 
    // Stored as text, whereas IDENT_PORT below goes in as an Integer; getParamAsString renders
    // both as plain decimal strings.
    add(PORT, ParamXml.ExportMode.CONFIG, Integer.toString(6667)); 
    add(EMAIL, ParamXml.ExportMode.CONFIG, ""); 
    add(INVISIBLE, ParamXml.ExportMode.CONFIG,
        Boolean.FALSE);

    add(DEFAULT_CHANNEL, ParamXml.ExportMode.CONFIG, "");

    add(ALTERNATE_NICK, ParamXml.ExportMode.CONFIG, "");


    // CLIENT entries are written only in CLIENT exports, while the CONFIG entries above are
    // written in both CONFIG and CLIENT exports.
    add(ASL, ParamXml.ExportMode.CLIENT, Boolean.TRUE);
    add(ASL_MALE, ParamXml.ExportMode.CLIENT, "m"); 
    add(ASL_FEMALE, ParamXml.ExportMode.CLIENT, "f"); 
    add(ASL_UNKNOWN, ParamXml.ExportMode.CLIENT, "x"); 
    add(ASL_SEPARATOR_STRING, ParamXml.ExportMode.CLIENT, "");
    add(USE_INFO, ParamXml.ExportMode.CLIENT, Boolean.FALSE);
    add(DISABLE_QUERIES, ParamXml.ExportMode.CLIENT, Boolean.FALSE);
    // NEVER entries are never written by saveProperties; they only supply default values for
    // lookups.
    add(USER_ID, ParamXml.ExportMode.NEVER, "");
    add(USER_SYSTEM, ParamXml.ExportMode.NEVER, "");

    add(USE_IDENT_SERVER, ParamXml.ExportMode.NEVER, Boolean.TRUE);
    addInt(IDENT_PORT, ParamXml.ExportMode.NEVER, 113);

    add(QUIT_MESSAGE, ParamXml.ExportMode.NEVER, "Example IRC - www.ircclient.example "); 
    add(SOUND_BEEP, ParamXml.ExportMode.NEVER, "Irc.Beep");
    add(SOUND_QUERY, ParamXml.ExportMode.NEVER, "Irc.Query"); 
    add(FINGER_REPLY, ParamXml.ExportMode.NEVER, "EXAMPLE IRC CLIENT USER"); 
    add(USER_INFO_REPLY, ParamXml.ExportMode.NEVER, "EXAMPLE IRC CLIENT USER");

    add(AUTHORIZED_JOIN_LIST, ParamXml.ExportMode.NEVER, "");
    add(AUTHORIZED_LEAVE_LIST, ParamXml.ExportMode.NEVER, "");
    add(AUTHORIZED_COMMAND_LIST, ParamXml.ExportMode.NEVER, "");

    add(ALLOW_DCC_CHAT, ParamXml.ExportMode.NEVER, Boolean.TRUE);
    add(ALLOW_DCC_FILE, ParamXml.ExportMode.NEVER, Boolean.TRUE);
    add(AUTO_CONNECTION, ParamXml.ExportMode.NEVER, Boolean.TRUE);
    final Boolean multiServer = Boolean.TRUE;
    add(MULTI_SERVER, ParamXml.ExportMode.NEVER, multiServer);

    add(SERVER_ALIAS, ParamXml.ExportMode.NEVER, "");

    addInt(CODING, ParamXml.ExportMode.NEVER, 2);
    add(RIGHT_TO_LEFT, ParamXml.ExportMode.NEVER, Boolean.FALSE);
    add(SOUND_WORDS, ParamXml.ExportMode.NEVER, "");
    add(COMMANDS, ParamXml.ExportMode.NEVER, "");
    add(PLUGIN_MODE, ParamXml.ExportMode.NEVER, Boolean.FALSE);

    add(AUTO_START, ParamXml.ExportMode.CLIENT, Boolean.FALSE);
    add(QNEXT_DIR, ParamXml.ExportMode.CLIENT, "");
    add(QNEXT_UID, ParamXml.ExportMode.CLIENT, "");
    add(QNEXT_NICK, ParamXml.ExportMode.CLIENT, ""); 
  }

}
