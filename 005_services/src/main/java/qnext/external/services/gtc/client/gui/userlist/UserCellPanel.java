/*
 * Builds one reusable row component, an icon on the left and a name text field in the centre, and
 * reconfigures it for each list cell it is asked to draw. The renderer uses a read-only instance
 * and the editor an editable one. getRenderComponent records the user it last drew, and readUser
 * builds its result from that user. The editor therefore has to draw a row before its value is
 * read.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import qnext.external.services.gtc.client.gui.ChatUi;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.ui.editor.border.CellBorders;

final class UserCellPanel
{
  public UserCellPanel(ChatUi chatui, boolean edit)
  {
    this.provider = chatui;

    // The provider is checked before any widgets are built; a null provider throws
    // NullPointerException.
    if (null == provider)
    {
      throw new NullPointerException("providerResource");
    }

    // construct user panel
    this.panel = new JPanel(new BorderLayout(5, 0));
    panel.setFocusable(true);

    // Add icon to user list
    iconLabel = new JLabel();
    iconLabel.setOpaque(false);
    iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
    iconLabel.setVerticalAlignment(SwingConstants.CENTER);
    iconLabel.setPreferredSize(iconSize);
    iconLabel.setBorder(null);
    panel.add(iconLabel, BorderLayout.WEST);

    // add user name
    textField = new JTextField();
    textField.setOpaque(false);
    // Editability also decides the panel background later: an editable panel gets a null
    // background, a read-only one the row colour.
    textField.setEditable(edit);
    textField.setBorder(null);
    panel.add(textField, BorderLayout.CENTER);
  }

  /**
   * Border for the cell that has focus
   */
  private final static Border selectedBorder = CellBorders.createBorder();
  /**
   * Border for cells without focus
   */
  private final static Border normalBorder = CellBorders.createEmptyBorder();
  /**
   * Icon size
   */
  private final static Dimension iconSize = new Dimension(30, 28);

  /**
   * Source of the alternate row colour, avatars and tooltips.
   */
  private final ChatUi provider;
  final private JComponent panel;
  final private JLabel iconLabel;
  final private JTextField textField;
  /**
   * Represent association for currently visual user
   * This should be shareable between get render component and get celllist editor component
   */
  private ChatUser user;

  public Component getRenderComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    // The value must be a ChatUser (any other type throws ClassCastException) and is kept for
    // readUser.
    user = (ChatUser)value;
    final Color background, foreground;

    // get UI environment
    if (isSelected)
    {
      background = list.getSelectionBackground();
      foreground = list.getSelectionForeground();
    }
    else
    {
      // Odd rows get the alternate colour and even rows the list background, e.g. index 3 gives 3
      // & 1 = 1, so the alternate colour is used.
      final boolean alternate = (0x01 & index) != 0;
      background = alternate ? provider.getColor("Service.Color.List.Alternate") : list.getBackground();
      foreground = list.getForeground();
    }

    // get UI metrics
    final Icon icon = provider.getAvatar(user.getId(), 0);
    final String tip = provider.getToolTip(user);
    panel.setToolTipText(tip);

    final String name = user.getDisplayName();
    final Font ufont = list.getFont();

    // apply to panel
    applyColors(panel, list.isEnabled(), foreground, textField.isEditable() ? null : background);
    // Only the cell that has focus gets the visible border; every other cell gets the empty one.
    panel.setBorder(cellHasFocus ? selectedBorder : normalBorder);

    // apply to text
    applyColors(textField, list.isEnabled(), foreground, background);

    // set up bold for own entry

    final Font font = user.isOwner() ? ufont.deriveFont(Font.BOLD) : ufont;
    // The owner's own entry is shown in bold, everyone else in the list font.
    textField.setFont(font);
    textField.setText(name);

    // apply to icon
    iconLabel.setIcon(icon);

    final Dimension prefSize = iconLabel.getPreferredSize();
    // An icon wider than the current preferred width widens the label, e.g. a 40-pixel icon
    // against a width of 30 gives 40 with the height unchanged; any other case resets the label to
    // 30 by 28.
    if (null != icon && prefSize.width < icon.getIconWidth())
    {
      prefSize.width = icon.getIconWidth();
      iconLabel.setPreferredSize(prefSize);
    }
    else
    {
      iconLabel.setPreferredSize(iconSize);
    }

    // apply colors icon
    applyColors(iconLabel, list.isEnabled(), foreground, background);

    // The same panel is returned for every row, so callers must use it before drawing the next
    // row.
    return panel;
  }

  /**
   * Enabled state and both colours are set together, so every part of the row follows the list's
   * enabled state.
   */
  private static void applyColors(JComponent component, boolean enabled, Color fore, Color back)
  {
    component.setEnabled(enabled);
    component.setForeground(fore);
    component.setBackground(back);
  }

  /////////////// Editor implementation
  void focusField()
  {
    // Focus and a full selection let the user type over the current name at once.
    textField.requestFocusInWindow();
    textField.selectAll();
  }

  ChatUser readUser()
  {
    // Starts from the last user drawn; text that is blank after trimming keeps that user, and
    // otherwise a copy is made with the trimmed name, e.g. "  Bob " becomes "Bob".
    ChatUser u = user;
    final String text = textField.getText();
    if (null != text)
    {
      final String trimmed = text.trim();
      if (trimmed.length() > 0)
      {
        u = new ChatUser(u, trimmed);
      }
    }
    return u;
  }

  void addActionListener(ActionListener l)
  {
    // The text field fires an action when the user presses Enter in it.
    this.textField.addActionListener(l);
  }
}
