/*
 * Drives the right-click popup for IRC output panels. show4 records the clicked panel, works out
 * which of the eleven menu entries are enabled, and then shows the popup at the mouse position.
 * The enabled set depends on the panel's source type, text selection, ignore status and dock
 * state. The handler is the listener for every entry, so each chosen entry comes back to
 * actionPerformed, which calls the matching method on the last recorded panel. Menu keys are
 * compared by reference against the ChatWindowSkin key fields.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import qnext.external.services.common.gui.skin.PopupMenuController;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.IgnoreListOwner;
import qnext.external.services.irc.core.QuerySource;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowSkin;
import qnext.services.api.SkinAPI;

public final class ContextMenuHandler extends PopupMenuController
        implements ActionListener
  {
    /**
     * Bit values line up with menuCommands by position: 1 is copy, 2 is select-all, 4 is find, 8
     * is join-channel, and so on up to 1024 for task-bar dock.
     */
    private static final int FLAG_SELECTION = 1;
    private static final int FLAG_TEXT = 2;
    private static final int FLAG_BASE = 4;
    private static final int FLAG_CHANNEL = 8;
    private static final int FLAG_NICK = 16;
    private static final int FLAG_MODE = 32;
    private static final int FLAG_OP = 64;
    private static final int FLAG_QUERY = 128;
    private static final int FLAG_CONNECTED = 256;
    private static final int FLAG_CONNECTING = 512;
    private static final int FLAG_IDLE = 1024;
  
    private static final ChatWindowSkin ACTION_NAMES =
            ChatWindowSkin.getInstance();
  
    /**
     * This order fixes both the popup order and which flag bit controls each entry, so inserting
     * or moving a key shifts the bit of every later entry.
     */
    private static final Object[] menuCommands =
            {
                    ACTION_NAMES.copyKey,
                    ACTION_NAMES.selectAllKey,
                    ACTION_NAMES.findKey,
                    ACTION_NAMES.joinChannelKey,
                    ACTION_NAMES.addToFavoritesKey,
                    ACTION_NAMES.ignoreKey,
                    ACTION_NAMES.unignoreKey,
                    ACTION_NAMES.channelManagementKey,
                    ACTION_NAMES.selectFontKey,
                    ACTION_NAMES.taskBarUndockKey,
                    ACTION_NAMES.taskBarDockKey };
  
    /**
     * Panel the menu acts on; set by show4 and read by updateFlags and actionPerformed.
     */
    private DockControls target;
  
    ContextMenuHandler(SkinAPI api)
      {
        super(api);
      }
  
    void show4(final MouseEvent event, final DockControls control)
      {
        // Deferred through ComponentLayout.invokeLater. target is assigned before updateFlags
        // because the flags are computed from it. If showing the popup throws
        // IllegalComponentStateException, the menu is simply not shown.
        ComponentLayout.invokeLater(new Runnable()
        {
            public void run()
              {
                try
                  {
                    target = control;
                    updateFlags();
                    ContextMenuHandler.this.showPopup(event.getComponent(),
                                                      event.getX(), event.getY());
                  }
                catch (IllegalComponentStateException ignored)
                  {
                  }
              }
        });
      }
  
    // Each bit enables the menu entry at the same position in menuCommands
    private void updateFlags()
      {
        // Panels that are not an AbstractSourcePanel leave the previous enabled state untouched.
        if (target instanceof AbstractSourcePanel)
          {
            int bits = FLAG_BASE;
            IrcSource source = ((AbstractSourcePanel) target).getConnection();
  
            // Status windows get find, join-channel and add-to-favorites. Every other source gets
            // select-all, plus copy when the selection is non-empty.
            if (source instanceof StatusSource)
                bits |= (FLAG_CHANNEL | FLAG_NICK);
            else
              {
                if (((AbstractSourcePanel) target).outputPane.getTextComponent().getSelectionStart() !=
                        ((AbstractSourcePanel) target).outputPane.getTextComponent().getSelectionEnd())
                    bits |= FLAG_SELECTION | FLAG_TEXT;
                else
                    bits |= FLAG_TEXT;
                // Channels add channel-management and add-to-favorites. Queries with ignoring
                // enabled add unignore when the nick is already ignored, and ignore otherwise.
                if (source instanceof ChannelInfo)
                    bits |= FLAG_QUERY | FLAG_NICK;
                else if (source instanceof QuerySource &&
                        ((IgnoreListOwner) source.getConnection()).isIgnoreEnabled())
                  {
                    if (((IgnoreListOwner) source.getConnection()).isIgnored(source.getNick()))
                        bits |= FLAG_OP;
                    else
                        bits |= FLAG_MODE;
                  }
              }
            // Select-font is always enabled. Closable panels add undock when active and dock when
            // not. Example: an active, closable channel panel with text selected gives
            // 4|1|2|128|16|256|512 = 919.
            bits |= FLAG_CONNECTED;
            if (((AbstractSourcePanel) target).canClose())
              {
                if (((AbstractSourcePanel) target).isActive())
                    bits |= FLAG_CONNECTING;
                else
                    bits |= FLAG_IDLE;
              }
            setEnabledState(bits);
          }
      }
  
    @Override
    protected int getComponentCount()
      {
        return menuCommands.length;
      }
  
    @Override
    protected String getComponentId(int pos)
      {
        // Assumes each menuCommands entry is a String; any other kind of key would throw
        // ClassCastException here.
        return (String) menuCommands[pos];
      }
  
    @Override
    protected ActionListener createListener(int pos)
      {
        return this;
      }
  
    @Override
    protected boolean isSeparator(String actionKey)
      {
        // True for eight of the eleven keys; only copy, select-all and join-channel return false.
        return (actionKey == ACTION_NAMES.findKey ||
                actionKey == ACTION_NAMES.addToFavoritesKey ||
                actionKey == ACTION_NAMES.channelManagementKey ||
                actionKey == ACTION_NAMES.selectFontKey ||
                actionKey == ACTION_NAMES.taskBarUndockKey ||
                actionKey == ACTION_NAMES.taskBarDockKey ||
                actionKey == ACTION_NAMES.ignoreKey ||
                actionKey == ACTION_NAMES.unignoreKey);
      }
  
    public void actionPerformed(ActionEvent ae)
      {
        // Commands not matched below do nothing. Several keys call differently named panel
        // methods: add-to-favorites calls cut, join-channel calls paste and channel-management
        // calls print. Ignore and unignore call setAway(true/false), and the two dock keys call
        // activeChanged.
        String actionCommand = ae.getActionCommand();
  
        if (actionCommand == ACTION_NAMES.selectAllKey)
            target.selectAll();
        else if (actionCommand == ACTION_NAMES.copyKey)
            target.copy();
        else if (actionCommand == ACTION_NAMES.findKey)
            target.find();
        else if (actionCommand == ACTION_NAMES.addToFavoritesKey)
            target.cut();
        else if (actionCommand == ACTION_NAMES.ignoreKey)
            target.setAway(true);
        else if (actionCommand == ACTION_NAMES.unignoreKey)
            target.setAway(false);
        else if (actionCommand == ACTION_NAMES.joinChannelKey)
            target.paste();
        else if (actionCommand == ACTION_NAMES.selectFontKey)
            target.chooseFont();
        else if (actionCommand == ACTION_NAMES.channelManagementKey)
            target.print();
        else if (actionCommand == ACTION_NAMES.taskBarDockKey)
            target.activeChanged(true);
        else if (actionCommand == ACTION_NAMES.taskBarUndockKey)
            target.activeChanged(false);
      }
  }
