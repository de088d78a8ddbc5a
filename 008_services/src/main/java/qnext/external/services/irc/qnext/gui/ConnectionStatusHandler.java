package qnext.external.services.irc.qnext.gui;

import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowPanel;

/**
 * Reports the connection and channel retrieval state to the
 * chat window panel
 */
final public class ConnectionStatusHandler implements MenuCommands
{
    //
    //  Fields
    //

    private final ChatWindowPanel presenter;

    //
    //  Constructors
    //

    /**
     * @param controller the settings holding the chat window panel
     */
    ConnectionStatusHandler(IrcSettings controller)
    {
        // The cast fails with ClassCastException if the skin theme is not a ChatWindowPanel, and
        // stores null if none is set yet.
        this.presenter = (ChatWindowPanel) controller.getSkinTheme();
    }

    void reset()
    {
        // nothing to reset
    }

    void reportConnection(String msg, boolean connected)
    {
        // Panel updates are posted through ComponentLayout.invokeLater rather than made on the calling
        // thread.
        ComponentLayout.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    // decide which one we should be setting
                    String msg = (true == connected) ? "Connected" : "Disconnected";
                    ConnectionStatusHandler.this.presenter.setConnectionState(msg);
                }
            }
        );
        
    }
    
    public void open()
    {
        // open, close and update report the channel-list retrieval state, not the connection
        // state.
        reportStatus("Started");
    }

    public void close()
    {
        reportStatus("Paused");
    }

    public void update()
    {
        reportStatus("Finished");
    }

    private void reportStatus(final String msg)
    {
        ComponentLayout.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    ConnectionStatusHandler.this.presenter.setRetrieveChannelsState(msg);
                }
            }
        );
    }
}
