package qnext.external.services.irc.qnext.gui;

/**
 * Secondary event listener interface for the IRC UI
 */
public interface KIRCGUISourceListener
{
    /**
     * Called after a source's title text has been changed.
     *
     * @param source the source whose title text has changed
     */
    public void titleTextChanged(AbstractSourcePanel source);

    /**
     * Called after a source's topic text has been changed.
     *
     * @param source the source whose topic text has changed
     */
    public void topicTextChanged(AbstractSourcePanel source);

    /**
     * Called when an event is raised within a certain source.
     *
     * @param source the source where the event occured
     */
    public void eventOccured(AbstractSourcePanel source);

    /**
     * Requests that the specified network and channel be added to
     * the list of favorites.
     *
     * @param channel the channel to add
     * @param nick the nick the user is using
     * @param network the network the channel is on
     */
    public void addToFavorites(String channel, String nick, String network);

    /**
     * Called when the channel management for a source should be shown.
     *
     * @param in the selected source panel
     */
    public void showChannelManagement(AbstractSourcePanel in);

    /**
     * Called when a find should be performed in a source.
     *
     * @param in the source panel to search
     */
    public void performFind(AbstractSourcePanel in);
}
