/*
 * Edits one row of the user list through a single editable UserCellPanel, which is reused for
 * every row. Mouse events never start editing; other events focus the text field and select its
 * text. Pressing Enter in the field fires an action that ends editing, and the edited value is
 * then read back from the panel.
 */
package qnext.external.services.gtc.client.gui.userlist;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JList;

import qnext.external.services.gtc.client.gui.ChatUi;
import qnext.external.services.ui.editor.list.ListCellEditor;

/**
 * <p> Cell editor for the user list; editing stops when the text field fires an action </p>
 */
final class UserCellEditor extends AbstractCellEditor
  implements ListCellEditor, ActionListener
{
  public UserCellEditor(ChatUi chatui)
  {
    this.editorPanel = new UserCellPanel(chatui, true);
    this.editorPanel.addActionListener(this);
  }

  private UserCellPanel editorPanel;

  public Object getCellEditorValue()
  {
    return editorPanel.readUser();
  }

  /**
   * cellHasFocus is always passed as true, so the row being edited always gets the focused border.
   */
  public Component getListCellEditorComponent(JList list, Object value, boolean isSelected, int index)
  {
    return editorPanel.getRenderComponent(list, value, index, isSelected, true);
  }

  /**
   * Editing always starts once allowed; focusing the field and selecting all its text first lets
   * typing replace the whole name.
   */
  public boolean shouldStartEditing(EventObject anEvent)
  {
    if (null != editorPanel)
    {
      editorPanel.focusField();
    }
    return true;
  }

  @Override
  public boolean isCellEditable(EventObject anEvent)
  {
    // Mouse events never begin editing, so only keyboard or programmatic events can.
    if (anEvent instanceof MouseEvent)
    {
      return false;
    }
    return true;
  }

  /**
   * Enter in the text field ends editing, which leads the list to read getCellEditorValue.
   */
  public void actionPerformed(ActionEvent ev)
  {
    stopCellEditing();
  }
}
