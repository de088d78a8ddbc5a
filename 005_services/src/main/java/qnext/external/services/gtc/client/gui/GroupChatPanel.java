/*
 * Chat panel that builds on the splitter panel and embeds a skinned chat view. It routes key
 * presses to the panel's helper, resolves skin components by qualified name, and opens or closes a
 * properties dialog. The constructor runs in a fixed order: superclass set-up, then a button
 * handler named after the menu item is registered on the context, then layout, then the controller
 * that the same handler is attached to. The dialog reference is shared between opening and hiding
 * and is guarded by dialogLock. Property edits from the dialog are written into the one
 * KGTCProperties instance that getProperties returns.
 */
package qnext.external.services.gtc.client.gui;

import com.zalrelix.common.dialog.base.AbstractShowable;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.skin.InstanceList;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.ClientCallback;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.client.gui.properties.KGTCProperties;
import qnext.external.services.gtc.client.gui.properties.PropertiesDialog;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.panel.SplitterPanel;
import qnext.external.services.gtc.common.protocol.GuiAttachable;
import qnext.external.services.ui.editor.list.EditableList;
import qnext.external.services.skin.MenuItemText;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

// Class qnext.external.services.gtc.client.gui.GroupChatPanel
public final class GroupChatPanel extends SplitterPanel
  implements GuiAttachable
{
  public GroupChatPanel(SkinAPI skinApi, ClientAPI api, JPanel parent,
    boolean docked, ClientCallback callback, ChatUser user, KGTCProperties properties)
  {
    super(skinApi, parent, docked);
    this.properties = properties;

    // The menu item is cast to MenuItemText, so any other menu item type throws ClassCastException
    // here.
    final String name = ((MenuItemText)getMenuItemBase()).getName();
    final ButtonActionHandler handler = new ButtonActionHandler(name);
    context.setCallback(handler);
    configureLayout();

    // Strings, colours, sounds and account data for the chat view come from the client API and the
    // current skin.
    final GtcResources resprovider = new GtcResources(api, skinApi.getSkin());
    controller = new ChatControls(parent, resprovider, properties, callback, user);
    controller.attachActions(handler);
  }

  private final ChatControls controller;
  private final KGTCProperties properties;
  /**
   * Null when no dialog is open; onRefresh creates it and hidden clears it.
   */
  private PropertiesDialog dialog = null;
  /**
   * Guards both the creation and the clearing of dialog, so a show and a hide cannot both replace
   * it at once.
   */
  private final Object dialogLock = new Object();

  @Override
  public void reloadSkin()
  {
    GtcLog.checkEventThread();
    // The controller is released before the superclass reloads the skin.
    controller.release();
    super.reloadSkin();
  }

  public void attachToGui(ChatEvent event)
  {
    controller.attachToGui(event);
  }

  public KGTCProperties getProperties()
  {
    return properties;
  }

  /**
   * Chat view that uses the enclosing panel for key handling, component lookup, property storage
   * and the properties dialog.
   */
  private final class ChatControls extends ChatPanel
    implements IHideListener, PropertyChangeListener
  {
    public ChatControls(JPanel parent, ChatUi resprovider,
      ClientProperties properties, ClientCallback callback, ChatUser user)
    {
      super(parent, resprovider, properties, callback, user);
    }

    @Override
    protected KeyListener createKeyListener()
    {
      return new KeyAdapter()
      {
        @Override
        public void keyPressed(KeyEvent e)
        {
          // Every key press goes to the enclosing panel's helper instead of being handled here.
          GroupChatPanel.this.getHelper().dispatch(e);
        }
      };
    }

    @Override
    protected synchronized JComponent findComponent(String name)
    {
      // Skin components are named relative to this panel, e.g. panel name "Chat" and name
      // "List.Users" give "Chat.List.Users".
      final String fullname = GroupChatPanel.this.getName() + "." + name;
      JComponent component = (JComponent)GroupChatPanel.this.findQueryComponent(fullname);

      // For the user list the skin component must be an InstanceList; it is wrapped once as an
      // editable list and the cached wrapper is returned on every later call, while other names
      // return the queried component unchanged.
      if (name.equals("List.Users"))
      {
        if (null == userList2)
        {
          // create editable list for users
          userList2 = EditableList.wrapList(GroupChatPanel.this.context.getSkinAPI().getSkin(),
            (InstanceList)component);
        }
        component = userList2;
      }
      return component;
    }

    @Override
    protected boolean storeProperty(String name, String value, boolean bool)
    {
      return GroupChatPanel.this.applyStringFlag(name, value, bool);
    }

    /**
     * Cached editable wrapper around the skin's user list; created lazily under the findComponent
     * lock.
     */
    private InstanceList userList2;

    @Override
    protected boolean isFormattingActive(AttributeSet style)
    {
      // The superclass decides whether formatting is active; only when it is does the panel fire
      // its action event.
      final boolean ok = super.isFormattingActive(style);
      if (ok)
      {
        GroupChatPanel.this.fireActionPerformed();
      }
      return ok;
    }

    @Override
    protected void onRefresh()
    {
      // toggle the properties dialog
      synchronized (GroupChatPanel.this.dialogLock)
      {
        // An open dialog is hidden rather than shown again; hidden() then disposes it and clears
        // the reference, so the next call creates a new one.
        if (null != GroupChatPanel.this.dialog)
        {
          GroupChatPanel.this.dialog.hide();
          return;
        }
        else
        {
          GroupChatPanel.this.dialog = new PropertiesDialog(chatUi, GroupChatPanel.this.getContentPanel(), this);
        }
      }
      // The dialog is shown outside the lock, with the shared properties as its data.
      GroupChatPanel.this.dialog.showDialog(0, this, GroupChatPanel.this.properties);
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      // Only a value that differs from the old one, by equals on the new value, is copied into the
      // properties.
      if (false == e.getNewValue().equals(e.getOldValue()))
      {
        GroupChatPanel.this.properties.setProperty(e.getPropertyName(), e.getNewValue());
      }
    }

    public void hidden(AbstractShowable dialog)
    {
      // The closed dialog is disposed first, then the reference is cleared under the lock so that
      // onRefresh builds a new dialog next time.
      GroupChatPanel.this.dialog.dispose();
      synchronized (dialogLock)
      {
        GroupChatPanel.this.dialog = null;
      }
    }
  }
}
