/*
 * Contract for the chat controller that buttons and the user list drive, with action ids for
 * setMode and style indexes for setFlag.
 */
package qnext.external.services.gtc.client.gui;

import java.awt.Color;

import qnext.external.services.gtc.client.gui.command.SymbolListener;
import qnext.external.services.gtc.client.gui.userlist.UserListener;
import qnext.external.services.skin.Themed;

/**
 * User interface chat controller.
 */
public interface ChatControls extends Themed, UserListener, EventHandler, SymbolListener {
    /**
     * ACTION_* values are the cases of ChatPanel.ChatActions.setMode, and FLAG_* values go to
     * setFlag, which forwards them to the command pane.
     */
    static final int ACTION_SEND = 1;
    static final int FLAG_BOLD = 0;
    static final int FLAG_ITALIC = 0;
    static final int FLAG_UNDERLINE = 1;
    static final int ACTION_WHISPER = 2;
    static final int ACTION_COLOR = 3;

    /**
     * option_param is untyped; the timestamp button passes a Boolean.
     */
    void setOption(int option, Object option_param);

    void setFlag(int flag, boolean checked);

    /**
     * Sets the current text color.
     * @param color Color to apply
     */
    void setColor(boolean write, Color color);

    /**
     * Refresh notification.
     */
    void refreshView();
}
