/*
 * Adds Refreshable's dispose() to the file transfer button handler; dispose() clears the owner
 * reference, and setContainer() only delegates to the base class.
 */
package qnext.external.services.irc.qnext.gui.qnext.chat;

import javax.swing.JComponent;

import qnext.external.services.common.gui.filetransfer.FileTransferButtonHandler;
import qnext.external.services.lib.external.util.dispose.Refreshable;

public class ListenerPanel extends FileTransferButtonHandler implements Refreshable
{
  public ListenerPanel()
  {
  }

  @Override
  public void setContainer(JComponent component)
  {
    super.setContainer(component);
  }

  public void dispose()
  {
    owner = null;
  }
}
