/*
 * Skin action handler offering add, edit and delete operations on the notify entry list.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface NotifyListActions extends SkinActionHandler {

	public abstract void addEntry();

	public abstract void editEntry();

	public abstract void deleteEntry();

}
