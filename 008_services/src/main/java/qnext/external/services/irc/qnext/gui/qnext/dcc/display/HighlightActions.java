package qnext.external.services.irc.qnext.gui.qnext.dcc.display;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * Owner of the add, edit and delete list actions.
 */
public interface HighlightActions extends SkinActionHandler {

    public void addItem();

    public void editItem();

    public void deleteItem();
    
}
