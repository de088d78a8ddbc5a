package qnext.external.services.irc.qnext.gui;

/**
 * Event listener interface for the IRC UI
 */
public interface KIRCGUITaskBarListener
{
    /**
     * Invoked when a source becomes inactive.
     *
     * @param bar the task bar that was acted on
     * @param source the 'now' inactive panel
     */
    public void KIRCGUISourceDesactivated(IrcTaskBar bar, AbstractSourcePanel source);

    /**
     * Invoked when a source becomes active.
     *
     * @param bar the task bar that was acted on
     * @param source the 'now' active panel
     */
    public void KIRCGUISourceActivated(IrcTaskBar bar, AbstractSourcePanel source);

    /**
     * Invoked when a new source is added to the task bar.
     *
     * @param bar the task bar that was acted on
     * @param source the panel that was added
     */
    public void KIRCGUISourceAdded(IrcTaskBar bar, AbstractSourcePanel source);

    /**
     * Invoked when a source is removed from the task bar.
     *
     * @param bar the task bar that was acted on
     * @param source the source that was removed
     */
    public void KIRCGUISourceRemoved(IrcTaskBar bar, AbstractSourcePanel source);
}
