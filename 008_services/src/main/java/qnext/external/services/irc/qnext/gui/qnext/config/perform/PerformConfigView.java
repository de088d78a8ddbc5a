package qnext.external.services.irc.qnext.gui.qnext.config.perform;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Callback interface to be required by the listeners from model delivered to
 * the view as is required.
 */
public interface PerformConfigView extends SkinActionHandler {
    /** Shows list of networks */
    public void showNetworksDialog();

    /** Remove selected network item */
    public void removeSelectedNetwork();
}
