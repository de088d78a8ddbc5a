/*
 * Builds the chat panel's controllers from named skin components and routes traffic between them.
 * Incoming ChatEvents go through attachToGui to the history view and user list. Button and list
 * actions reach the inner ChatActions, which sends messages through the client callback, styles
 * the command input or opens choosers. Subclasses supply component lookup, the key listener,
 * refresh handling and property storage, and formatting state and the user total are published
 * through storeProperty. The constructor wires everything together, and release undoes the
 * listeners and bindings on the event thread.
 */
package qnext.external.services.gtc.client.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.client.ClientCallback;
import qnext.external.services.gtc.client.gui.command.CommandPane;
import qnext.external.services.gtc.client.gui.history.HistoryPane;
import qnext.external.services.gtc.client.gui.properties.ClientProperties;
import qnext.external.services.gtc.client.gui.userlist.UserListController;
import qnext.external.services.gtc.common.chat.ChatUser;
import qnext.external.services.gtc.common.chat.UserList;
import qnext.external.services.gtc.common.protocol.GuiAttachable;

////////////////////////////////////////////////////////////////////////////
//
// GTC Client UI
//
////////////////////////////////////////////////////////////////////////////

/**
 * Implements the GTC GUI Panel.
 */
public abstract class ChatPanel implements GuiAttachable {
    /**
     * Skin names passed to findComponent; the constructor casts the results, so the users list
     * must be a JList and both text edits JEditorPanes.
     */
    protected static final String USERS_LIST_COMPONENT = "List.Users";
    public static final String COMMAND_EDIT_COMPONENT = "TextEdit.Command";
    protected static final String HISTORY_EDIT_COMPONENT = "TextEdit.History";

    protected static final String COLOR_BUTTON_COMPONENT = "Button.Color";
    protected static final String EMOTE_BUTTON_COMPONENT = "Button.Emote";
    
    /**
     * Property keys written through storeProperty; the style keys are the same strings
     * ButtonActionHandler dispatches on.
     */
    protected static final String STYLE_BOLD_TOKEN = "StyleBold";
    protected static final String STYLE_ITALIC_TOKEN = "StyleItalic";
    protected static final String STYLE_UNDERLINE_TOKEN = "StyleUnderline";
    protected static final String CAN_WHISPER_TOKEN = "CanWhisper";
    protected static final String TOTAL_USERS_TOKEN = "TotalUsers";

    /**
     * Command text, compared ignoring case, that clears the history locally instead of being sent.
     */
    private static final String CLEAR_COMMAND = "/clear";
    private final JPanel chatPanel;
    
    protected final ChatUi chatUi;
    protected final ClientProperties chatProperties;
    private final ClientCallback chatClient;
    private final UserListController userList;
    private final HistoryPane historyView;
    private final CommandPane commandInput;
    private final ColorChooser colorChooser;
    private final EmoticonMenuHandler emoteChooser;
    /**
     * Single controller shared by the user list, the command pane, the color chooser and any
     * ButtonActionHandler attached through attachActions.
     */
    protected final ChatActions actions;
    protected final PasteConfirmDialog dialogManager;

    public ChatPanel(JPanel panel, ChatUi ui, ClientProperties props,
            ClientCallback client, ChatUser currentUser) {
        chatPanel = panel;
        chatClient = client;
        chatUi = ui;
        chatProperties = props;
        dialogManager = new PasteConfirmDialog(ui, panel);
        // actions must exist before the collaborators below, because the user list, the command
        // pane and createColorChooser all receive it; findComponent is abstract and runs here,
        // while the object is still being constructed.
        actions = new ChatActions();
        JList userslist = (JList) findComponent(USERS_LIST_COMPONENT);
        userList = new UserListController(actions, chatUi, userslist, currentUser);
        colorChooser = createColorChooser(ui);
        JEditorPane commandEdit = (JEditorPane) findComponent(COMMAND_EDIT_COMPONENT);
        commandInput = new CommandPane(actions, chatUi, props, commandEdit);
        JEditorPane historyEdit = (JEditorPane) findComponent(HISTORY_EDIT_COMPONENT);
        historyView = new HistoryPane(ui, props, historyEdit);
        emoteChooser = createEmoteChooser(ui);
        KeyListener kl = createKeyListener();
        commandEdit.addKeyListener(kl);
        historyEdit.addKeyListener(kl);
        userslist.addKeyListener(kl);
        // F2 anywhere inside the panel selects the current user in the list; release clears both
        // this action and its key binding.
        panel.getActionMap().put("KListEditable_F2",
                new AbstractAction() {
                        @Override
                        public void actionPerformed(final ActionEvent ae) {
                            userList.selectCurrentUser();
                        }
                    });
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "KListEditable_F2");
        commandInput.focusInput();
    }

    protected ColorChooser createColorChooser(ChatUi ui) {
        JComponent component = findComponent(COLOR_BUTTON_COMPONENT);
        return new ColorChooser(actions, ui, component);
    }

    protected EmoticonMenuHandler createEmoteChooser(ChatUi ui) {
        AbstractButton component = (AbstractButton) findComponent(EMOTE_BUTTON_COMPONENT);
        JEditorPane commandEdit = (JEditorPane) findComponent(COMMAND_EDIT_COMPONENT);
        return new EmoticonMenuHandler(ui, commandEdit, component);
    }

    protected abstract KeyListener createKeyListener();

    protected abstract JComponent findComponent(String name);

    /**
     * Refresh notification.
     */
    protected abstract void onRefresh();

    /**
     * Stores the specified property locally or remotely.
     * @param key the property name
     * @param defaultValue the property value
     * @param local set to true to change local (client) value.
     * @return <b>true</b> if the value of the property has been updated
     */
    protected abstract boolean storeProperty(String key, String defaultValue, boolean local);

    /**
     * Values are stored as their String.valueOf text, e.g. true becomes "true" and 12 becomes
     * "12".
     */
    protected final boolean storeBooleanProperty(String key, boolean defaultValue, boolean local) {
        return storeProperty(key, String.valueOf(defaultValue), local);
    }

    protected final boolean storeIntProperty(String key, int value, boolean local) {
        return storeProperty(key, String.valueOf(value), local);
    }
   /**
     * Adjusts text formatting according to the specified attributes.
     * @return <b>true</b> if any formatting property is set.
     */

    protected boolean isFormattingActive(final AttributeSet as) {
        // Each storeBooleanProperty call sits left of ||, so all three style properties are
        // written on every call. The chained ORs make the result true if the color check or any
        // store reported an update, e.g. a change to bold alone still makes underlineActive true.
        boolean colorActive, boldActive, italicActive, underlineActive;
        colorActive = colorChooser.isActive(false, StyleConstants.getForeground(as));
        boldActive = storeBooleanProperty(STYLE_BOLD_TOKEN, StyleConstants.isBold(as), false) ||
                colorActive;
        italicActive = storeBooleanProperty(STYLE_ITALIC_TOKEN, StyleConstants.isItalic(as), false) ||
                boldActive;
        underlineActive = storeBooleanProperty(STYLE_UNDERLINE_TOKEN, StyleConstants.isUnderline(as), false) ||
                italicActive;
        return underlineActive;
    }

    public void release() {
        // Must run on the Swing event thread; it tears down the user list, both panes'
        // controllers, the F2 binding, the paste dialog and the two choosers.
        GtcLog.checkEventThread();
        userList.destroy();
        commandInput.releaseController();
        historyView.releaseController();
        chatPanel.getActionMap().put("KListEditable_F2", null);
        chatPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), null);
        dialogManager.hide();
        colorChooser.dispose();
        emoteChooser.close();
    }
    
    // @see GuiAttachable
    public void attachToGui(final ChatEvent ev) {
        // Events are routed by concrete type: message and user events reach the history and the
        // user list, system events reach only the history, and anything else is logged.
        if (ev instanceof MessageEvent) {
            handleMessageEvent((MessageEvent) ev);
        } else if (ev instanceof UserEvent) {
            handleUserListEvent((UserEvent) ev);
        } else if (ev instanceof SystemEvent) {
            handleSystemEvent((SystemEvent) ev);
        } else {
            GtcLog.logWarning(GtcLog.CATEGORY_GUI_CONTAINER, "Unknown event: " + ev, true);
        }
    }

    /**
     * Acts on a new message event.
     * @param ev the Message Event
     */
    private void handleMessageEvent(final MessageEvent ev) {
        historyView.accept(ev);
        userList.accept(ev);
    }
    
    private void handleUserListEvent(final UserEvent ev) {
        historyView.accept(ev);
        userList.accept(ev);
        // Publishes the user total locally, wrapped in bold markup, e.g. 7 users gives "[b]7[/b]";
        // the list takes the event first, so the count includes it.
        storeProperty(TOTAL_USERS_TOKEN, "[b]" + userList.getUserCount() + "[/b]", true);
    }

    private void handleSystemEvent(final SystemEvent ev) {
        historyView.accept(ev);
    }
    
    final void attachActions(final ButtonActionHandler handler) {
        // Throws IllegalStateException if the handler already has a controller.
        handler.setController(actions);
    }

    protected class ChatActions implements ChatControls {
        public void setMode(int command) {
            // Case 4 matches the literal that ButtonActionHandler sends for the emoticon button;
            // unknown ids are only logged.
            switch (command) {
                case ACTION_SEND:
                    sendCurrentMessage();
                    break;
                case ACTION_WHISPER:
                    // Whisper targets the users currently selected in the list.
                    applyUserSelection(userList.getSelectedUserGroup());
                    break;
                case ACTION_COLOR:
                    colorChooser.show(chatPanel);
                    break;
                case 4:
                    emoteChooser.show();
                    break;
                default:
                    GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "Unknown action command: " + command, true);
            }
        }

        public boolean handleCommand(int cmd, Object[] args) {
            // Only dialog id 1 exists: it shows the paste confirmation with the given arguments
            // and returns its answer, while other ids log and return false.
            switch (cmd) {
                case 1:
                    return dialogManager.confirm(args);
            }
            GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "Unknown dialog: " + cmd, true);
            return false;
        }

        public void setFlag(int flag, boolean checked) {
            // The index goes straight to the command pane, e.g. 0 from the bold button.
            commandInput.applyStyleByIndex(flag, checked);
        }

        public void setAttributes(AttributeSet as) {
           // The boolean result is discarded; the call is made for the style properties it stores.
           isFormattingActive(as);
        }

        public void setColor(boolean write, final Color color) {
            commandInput.applyColor(write, color);
        }

        public void refreshView() {
            onRefresh();
        }

        ///////////////////////////////////////
        // @see EventHandler
	public void onEvent(int id, Object param) {
        }

        private void onIdle() {
        }

    	public void setOption(int option, Object option_param) {
            // No option id has a case, so every call, including the timestamp button's
            // setOption(1, ...), is logged as unknown.
            switch (option) {
                default:
                   GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "Unknown option id: " + option, true);
            }
        }

    	///////////////////////////////////////
        // @see UserListener
        public void onUserAction(final int action, final UserList users) {
            // Action 1 applies a non-empty list as recipients, and action 2 publishes CanWhisper
            // as true only when at least one user is given. Action 3 needs a non-null list and
            // sends "/nick" with the first user's name through the client, e.g. name abc gives
            // "/nick abc".
            switch (action) {
                case 1:
                    if (null == users || users.size() <= 0) {
                        GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "List with users is empty", false);
                        return; // expect the non-empty list
                    }
                    applyUserSelection(users);
                    break;
                case 2:
                    boolean enabled = (null != users && users.count() > 0);
                    storeBooleanProperty(CAN_WHISPER_TOKEN, enabled, true);
                    break;
                case 3:
                    ChatUser currentUser = (ChatUser) users.iterator().next();
                    final String currentNickCommand = "/nick " + currentUser.getName();
                    ChatMessage m = new ChatMessage(currentNickCommand, true);
                    chatClient.handle(m);  // Save new user name
                    commandInput.focusInput();
                    break;
                default:
                    GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "Unknown user list event: " + action, true);
            }
        }
        
        /**
         * Reads plain text from the GUI and sends it to the server.
         */
        private void sendCurrentMessage() {
            // A null result means nothing was recorded. "/clear" in any case, such as "/Clear",
            // empties the history and is never sent, and focus returns to the input either way.
            final ChatMessage m = commandInput.recordCommand();
            if (null != m) {
                if (m.getText().equalsIgnoreCase(CLEAR_COMMAND)) {
                    historyView.clearAll();
                } else {
                    chatClient.handle(m);
                }
            } else {
                GtcLog.logWithFlag(GtcLog.CATEGORY_GUI_CONTAINER, "Message is empty", false);
            }
            commandInput.focusInput(); // Return focus to the command line
        }
        
        /**
         * Sets list of users as private message recipients
         * @param users the UserList to notify
         */
        private void applyUserSelection(final UserList users) {
            // The command pane takes the list as the recipients of the next message, then keyboard
            // focus goes back to the input.
            commandInput.sendMessage(users);
            commandInput.focusInput();
        }
    }
}
