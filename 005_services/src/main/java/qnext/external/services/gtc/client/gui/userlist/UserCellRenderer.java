/*
 * Draws user list rows by handing each cell to one shared, read-only UserCellPanel and returning
 * its panel.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import qnext.external.services.gtc.client.gui.ChatUi;

final class UserCellRenderer extends DefaultListCellRenderer
{
  public UserCellRenderer(ChatUi provider)
  {
    this.component = new UserCellPanel(provider, false);
  }

  private final UserCellPanel component;

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus)
  {
    // All arguments are passed through unchanged, so rows with focus get the focused border.
    return component.getRenderComponent(list, value, index, isSelected, cellHasFocus);
  }
}
