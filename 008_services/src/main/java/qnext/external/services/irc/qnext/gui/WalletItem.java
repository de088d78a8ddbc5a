package qnext.external.services.irc.qnext.gui;

import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.dcc.DccChat;
import qnext.external.services.irc.qnext.resources.ModeFlags;

/**
 * Implementation of AbstractSourcePanel for DCC GET/SEND interaction and logging.
 */
public final class WalletItem extends AbstractSourcePanel {

    /**
     * Creates new WalletItem.
     * @param settings settings
     * @param dccGet DccChat instance
     */
    WalletItem(final IrcSettings settings, final DccChat dccGet) {
        super(settings, dccGet);
        String args[] = {connection.getName()};
        setTitleText(connection.getName(), args);
    }

    @Override
    protected int getTitleMessageId() {
        return ModeFlags.DCC_TITLE;
    }

    @Override
    public void reportReceived(String string, IrcSource connection) {
        // Lines with this prefix are not printed in this panel.
        boolean b1 = string.startsWith("QNEXT REPORT:");
        if (b1) {
            return;
        }
        // Other lines are printed with colour index 4.
        printLineWithColor(string, 4);
    }
}
