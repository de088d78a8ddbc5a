/*
 * Contract the chat code uses for localized text, colors, styles, file paths, emoticons, avatars
 * and user tooltips, with the string keys and path codes it accepts declared as constants.
 * BaseChatResources implements every method here except getAccountName.
 */
package qnext.external.services.gtc.common.chat;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.text.AttributeSet;

public interface ChatResources {
// Public Constants
    static final String DEFAULT_STYLE_KEY = "Default";
    static final String CMD_HELP = "Cmd.Help";
    static final String CMD_ME = "Cmd.Me";
    static final String CMD_WHISPER = "Cmd.Whisper";
    static final String CMD_NICK = "Cmd.Nick";
    static final String CMD_WHO = "Cmd.Who";
    static final String CMD_WHOIS = "Cmd.Whois";
    static final String USER_CONNECT = "User.Connect";
    static final String USER_DISCONNECT = "User.Disconnect";
    static final String INIT_KEY = "Init";
    static final String ERROR_KEY = "Error";
    /**
     * Pattern used by BaseChatResources.getToolTip, with the user's name as {0} and the id as {1}.
     */
    static final String USER_DESCRIPTION_WEB_KEY = "IDS_GTC_USER_DESCP_WEB";

    /**
     * The only path code that BaseChatResources.getPath resolves.
     */
    static final int LOG_PATH = 0x1;
//============================================================================================================
// Interface Methods
    String getString(String strKey, Object[] params);
    Color getColor(String strKey);
    AttributeSet getStyle2(String strKey);

    /**
     * BaseChatResources builds the log file name from this value.
     */
    String getAccountName();

    /**
     * Takes a path code such as LOG_PATH; BaseChatResources returns null for any other code.
     */
    String getPath(int iPath);

    Icon getEmoticonIcon(String emoticonFilename);
    String getEmoticonFilename(String emoticonTag);
    Icon getAvatar(int fileTransferProtocol, int peerId);

    /**
     * Obtain a ToolTip (strDescription) for the <code>user</code>.
     *
     * @return a ToolTip, or <code>null</code> if a ToolTip can not be found/created for this <code>user</code>.
     */
    String getToolTip(ChatUser user);
}
