/*
 * Skin action handler that passes the Browse command to its owner's browse method and takes its
 * name from the file-types skin.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filetypes;

import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractConfigDialogPanel;

class BrowseAction extends AbstractConfigDialogPanel
{
    private static final String BROWSE_COMMAND = "Browse";

    @Override
    protected void onUnhandled( Object action )
    {
        // The owner is cast before the command is checked, so any unhandled action fails unless
        // the owner implements BrowseCallback.
        BrowseCallback fileTypesDialog = (BrowseCallback)owner;

        if ( action.equals( BROWSE_COMMAND ) )
        {
            fileTypesDialog.browse();
        }
    }

    @Override
    protected String getActionName()
    {
        return FileTypesSkin.getInstance().getDisplayName();
    }
}
