/*
 * Declares the group and server actions (add, rename, delete; add, edit, delete) that a skin
 * action handler can call on the server panel.
 */
package qnext.external.services.irc.qnext.gui.qnext.serverdialog;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface ServerPanelActions extends SkinActionHandler {
    public void newGroup();

    public void deleteGroup();

    public void renameGroup();

    public void newServer();

    public void deleteServer();

    public void editServer();
}
