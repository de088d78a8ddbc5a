/*
 * Lets the browse action call back into the dialog that owns it.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filetypes;

import qnext.external.services.irc.qnext.gui.qnext.dcc.ConfigButtonListener;

interface BrowseCallback extends ConfigButtonListener
{
    void browse();
}
