package qnext.external.services.irc.qnext.gui.qnext.ignore;

import qnext.external.services.common.gui.skin.SkinActionHandler;

/**
 * The ignore view defines the interface for the 
 * gui for editing nicks to be ignored when
 * chatting via IRC channels.
 *
 */
public interface IgnoreView extends SkinActionHandler
{
  /**
   * Opens the dialog used to enter a nick to ignore.
   */
  public void show();
  /**
   * Removes the entry selected in the table.
   */
  public void deleteSelected();
}
