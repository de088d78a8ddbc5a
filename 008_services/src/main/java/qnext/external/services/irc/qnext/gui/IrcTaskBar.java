/*
 * Manages the tab strip of the IRC chat window. Server status, channel, query, dialog, notice and
 * wallet panels are wrapped in UndockController objects and either inserted into a skinned
 * JTabbedPane or moved into their own frames and back. The add and remove methods register this
 * object as a listener, then defer the Swing work through ComponentLayout.invokeLater to insertTab
 * and removeTab. Those two keep dockedItems index-aligned with the tabs and use a per-server
 * ServerTabCount to group each server's status, public and private tabs. activeItem, guarded by
 * stateLock, tracks the focused item and drives the activated and deactivated events sent to
 * taskbar listeners. The find dialog, status label and topic input field are driven from here too,
 * but only after the setupComponents task queued by the constructor has run.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.common.dialog.find.FindDlg;
import com.zalrelix.common.dialog.find.FindDlgAnswer;
import com.zalrelix.common.dialog.find.IFindDlgAnswerListener;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.ComponentTab;
import com.zalrelix.skin.FrameTab;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceTab;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.EventDispatcher;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.qnext.gui.qnext.chat.ChatWindowPanel;
import qnext.external.services.irc.qnext.gui.qnext.components.FocusResettingTab;
import qnext.external.services.irc.qnext.support.TabbedPaneFocus;
import qnext.external.services.text.util.StringUtils;
import qnext.external.services.debuglog.DebugLog;

/**
 * Implements three listener roles: panel callbacks (activity, title and topic changes, find
 * requests), find dialog answers, and controller dock and focus changes.
 */
public final class IrcTaskBar implements KIRCGUISourceListener, IFindDlgAnswerListener, UndockController.UndockListener {

    /**
     * Delivers the named KIRCGUISource events to the listeners registered through addListener.
     */
    private final EventDispatcher eventDispatcher;
    /**
     * ServerTabCount entries in the order their status tabs were added; entries after an insert or
     * removal point have their statusPos shifted by insertTab and removeTab.
     */
    private final Vector serverTabs;
    /**
     * Controllers kept at the same index as their tab in tabbedPane, so an index read from the
     * pane selects the matching controller here.
     */
    private final Vector dockedItems;
    /**
     * Controllers whose panel currently sits in its own frame rather than in a tab.
     */
    private final Vector undockedItems;

    /**
     * Controller whose panel has focus; read and written only inside stateLock, and null when
     * nothing is focused.
     */
    private UndockController activeItem;
    /**
     * Monitor guarding activeItem; separate from the object monitor held by addItem, removeItem
     * and activatePrivate.
     */
    private final Object stateLock = new Object();

    /**
     * Number of characters StringUtils.truncate keeps for tab labels.
     */
    private final static int maxTitleLength = 18;
    /**
     * Width passed with the label's font metrics to StringUtils.fitToWidth when status text is
     * wrapped.
     */
    private final static int maxLabelWidth = 350;

    private InstanceLabel statusLabel;
    private InstanceTextField inputField;
    /**
     * Selection colors read from the input field at setup and restored by setInputEnabled(false).
     */
    private Color selectionColor;
    private Color selectedTextColor;
    /**
     * Selection colors taken from the host palette and applied by setInputEnabled(true).
     */
    private Color editableSelectionColor;
    private Color editableSelectedTextColor;
    private JTabbedPane tabbedPane;
    private MouseListener tabMouseListener;
    private ChangeListener tabChangeListener;
    private WindowAdapter windowFocusListener;


    /**
     * Determines if log messages should be emitted.
     */
    private final static boolean logEnabled = false;

    /**
     * Determines if trace messages should be emitted.
     */
    private final static boolean traceEnabled = false;



    /**
     * Prefixes each message so taskbar lines can be told apart in the debug log.
     */
    private static void logTaskBar(String str) {
        StringBuffer buff = new StringBuffer();
        buff.append("IRC TaskBar: ");
        buff.append(str);
        DebugLog.debug(buff.toString());
    }

    /**
     * The host's skin theme is cast to ChatWindowPanel, so it must be one. Skin widgets and
     * listeners are wired later, on the layout queue, by setupComponents.
     */
    IrcTaskBar(IrcSettings parent) {
        taskBarHost = parent;
        skinProvider = (ChatWindowPanel) taskBarHost.getSkinTheme();
        eventDispatcher = new EventDispatcher();
        serverTabs = new Vector();
        dockedItems = new Vector();
        undockedItems = new Vector();
        setupComponents();
    }

    /**
     * Builds a FocusResettingTab with the same template, insets, bounds, colors, placement and
     * layout policy as tab. If construction or copying throws, the exception is logged and the
     * original tab is returned instead.
     */
    private static InstanceTab cloneTab(SkinFrame frame, InstanceTab tab) {
        InstanceTab cloned = null;
        try {
            cloned = new FocusResettingTab(frame, (ComponentTab) tab.getComponentTemplate(), new FrameTab(), tab.getInsets());
            cloned.getFrameComponent().setSkinBounded(true);
            ComponentBounds tb = tab.getComponentBounds();
            ComponentBounds cb = cloned.getComponentBounds();
            // Bounds are copied field by field onto the clone's own ComponentBounds object.
            cb.setX(tb.getX());
            cb.setY(tb.getY());
            cb.setWidth(tb.getWidth());
            cb.setHeight(tb.getHeight());
            cloned.setForeground(tab.getForeground());
            cloned.setBackground(tab.getBackground());
            cloned.setTabPlacement(tab.getTabPlacement());
            cloned.setTabLayoutPolicy(tab.getTabLayoutPolicy());
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
            cloned = tab;
        }
        return cloned;
    }

    /**
     * Replaces the specified component with a new component.
     *
     * @param oldComponent The component that must be replaced.
     * @param newComponent The component that will replace the old one.
     */
    private static void replaceComponent(final JComponent oldComponent, final JComponent newComponent) {
        // If oldComponent has no parent, getComponents throws; the exception is logged as a
        // warning and nothing is replaced.
        try {
            // Get a reference to the parent.
            final Container parent = oldComponent.getParent();

            // Get the components of the parent.
            final Component[] components = parent.getComponents();

            // Loop through the components on this container, identify the old
            // component, remove it, and add in the new component at the same index
            // location.
            for (int i = 0; i < components.length; i++) {
                // The match is by identity. If oldComponent is not among the parent's children,
                // the container is left unchanged.
                if (oldComponent == components[i]) {
                    parent.remove(oldComponent);
                    // Reusing index i puts the new component in the old one's slot, so layouts
                    // that depend on child order keep their arrangement.
                    parent.add(newComponent, i);
                    break;
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.WARNING);
        }
    }

    /**
     * All work runs later on the layout queue, so the fields set here stay null until that task
     * has executed. Exceptions thrown while queuing are logged.
     */
    private void setupComponents() {
        try {
            ComponentLayout.invokeLater(new Runnable() {
                public void run() {
                    inputField = skinProvider.getTopicField();
                    selectionColor = inputField.getSelectionColor();
                    selectedTextColor = inputField.getSelectedTextColor();
                    // Editable selection colors come from the host palette and are used while
                    // input is enabled.
                    editableSelectionColor = taskBarHost.getColor(6);
                    editableSelectedTextColor = taskBarHost.getColor(7);
                    statusLabel = skinProvider.getStatusLabel();
                    tabbedPane = skinProvider.getTaskBarTab();

                    tabChangeListener = new ChangeListener() {

                        public void stateChanged(ChangeEvent e) {
                            // Because dockedItems is index-aligned with the tabs, the selected
                            // index picks the controller directly. An index of -1 (nothing
                            // selected) or one past the list is ignored.
                            int newIndex = tabbedPane.getSelectedIndex();
                            if (newIndex < 0 || newIndex >= dockedItems.size()) {
                                return;
                            }
                            UndockController newItem = (UndockController) dockedItems.get(newIndex);
                            // Resets the tab text color, undoing the red highlight eventOccured
                            // sets for unseen activity.
                            tabbedPane.setForegroundAt(newIndex, tabbedPane.getForeground());
                            // activatePrivate is invoked by name through IrcCommands rather than
                            // called directly.
                            IrcCommands.invokeLater(IrcTaskBar.this, "activatePrivate", new Object[]{newItem.getDock()});
                        }
                    };
                    tabbedPane.addChangeListener(tabChangeListener);

                    tabMouseListener = new MouseAdapter() {

                        // One popup menu is created for this listener and reused for every popup.
                        final ActionMenu actionMenu = new ActionMenu(taskBarHost.getSkin());

                        public void mousePressed(MouseEvent e) {
                            if (e.isPopupTrigger()) {
                                handlePopup(e);
                            } else {
                                // A middle click, or Shift plus left click, on a closable tab
                                // queues a "leave" call on that panel's connection.
                                if (e.getButton() == MouseEvent.BUTTON2 || (e.getButton() == MouseEvent.BUTTON1 && e.isShiftDown())) {
                                    // tabForCoordinate returns -1 when the point is not over any
                                    // tab.
                                    int tabIndex = tabbedPane.getUI().tabForCoordinate(tabbedPane, e.getX(), e.getY());
                                    if (tabIndex != -1) {
                                        Component comp = tabbedPane.getComponentAt(tabIndex);
                                        UndockController dockedItem = findDockedItemByComponent(comp);
                                        if (isClosable(dockedItem.getDock())) {
                                            IrcCommands.invokeLater(dockedItem.getDock().getConnection(), "leave", new Object[0]);
                                        }
                                    }
                                }
                            }
                        }

                        // Popup triggers are checked on both press and release because platforms
                        // differ on which of the two events carries the trigger.
                        public void mouseReleased(MouseEvent e) {
                            if (e.isPopupTrigger()) {
                                handlePopup(e);
                            }
                        }

                        // The menu is offered only for closable tabs, so the status tab of the
                        // only server gets none.
                        private void handlePopup(MouseEvent e) {
                            int tabIndex = tabbedPane.getUI().tabForCoordinate(tabbedPane, e.getX(), e.getY());
                            if (tabIndex != -1) {
                                Component comp = tabbedPane.getComponentAt(tabIndex);
                                UndockController dockedItem = findDockedItemByComponent(comp);
                                if (isClosable(dockedItem.getDock())) {
                                    actionMenu.showMenu(dockedItem, e);
                                }
                            }
                        }
                    };
                    tabbedPane.addMouseListener(tabMouseListener);

                    // Ctrl+Shift+F anywhere inside the tab pane opens the find dialog with no
                    // initial text and no immediate search.
                    AbstractAction findAction = new AbstractAction() {

                        public void actionPerformed(ActionEvent e) {
                            showFind(null, false);
                        }
                    };
                    // FIND_KEY_ACTION links this input map entry to the action map entry;
                    // clearItems removes the action by the same key.
                    tabbedPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                            KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), FIND_KEY_ACTION);
                    tabbedPane.getActionMap().put(FIND_KEY_ACTION, findAction);

                    // Asks the skin window to lay out the pane's parent again now that the pane is
                    // wired.
                    skinProvider.getSkinWindow().resizeComponents(tabbedPane.getParent());
                    windowFocusListener = new WindowAdapter() {

                        // When the main frame regains focus, the selected tab's controller becomes
                        // active again, because onFocusEvent may have pointed activeItem at a
                        // framed panel in the meantime.
                        public void windowGainedFocus(WindowEvent e) {
                            synchronized (stateLock) {
                                activeItem = findDockedItemByComponent(tabbedPane.getSelectedComponent());
                            }
                        }
                    };
                    // The listener is attached to the skin frame at index 0 and removed from the
                    // same frame in clearItems.
                    taskBarHost.getSkin().getFrame(0).addWindowFocusListener(windowFocusListener);
                }
            });
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
        }
    }
    private final static boolean verboseLogging = false;

    /**
     * Remove all undocked and docked items.
     */
    void clearItems() {
        // Close all undocked frames.
        for (int i = 0; i < undockedItems.size(); i++) {
            ((UndockController) undockedItems.get(i)).closeFrame();
        }
        // Close any docked frames.
        for (int i = 0; i < dockedItems.size(); i++) {
            ((UndockController) dockedItems.get(i)).closeFrame();
        }

        // Clear out the structures.
        serverTabs.clear();
        // dockedItems is emptied before the tabs are removed. Until the queued task below runs,
        // the change listener's bounds check therefore ignores any selection.
        dockedItems.clear();
        undockedItems.clear();

        // Tab removal and listener teardown are queued, so the pane can still show tabs for a
        // while after the lists are already empty.
        ComponentLayout.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Remove all tab from the tabbedpane and unregister all listeners.
                tabbedPane.removeAll();
                // After these removals the pane no longer reports selections, clicks or the find
                // shortcut to this object.
                tabbedPane.removeChangeListener(tabChangeListener);
                tabbedPane.removeMouseListener(tabMouseListener);
                // Putting null for the key removes the find action from the action map.
                tabbedPane.getActionMap().put(FIND_KEY_ACTION, null);
               
                taskBarHost.getSkin().getFrame(0).removeWindowFocusListener(windowFocusListener);

                // Dispose the find dialog.
                if (findDialog != null) {
                    findDialog.dispose();
                }
            }
        });
    }

    /**
     * Add a new irc gui taskbar listener.
     */
    void addListener(KIRCGUITaskBarListener listener) {
        // Listeners receive the KIRCGUISourceAdded, Removed, Activated and Desactivated events
        // fired in this class.
        eventDispatcher.addListener(listener);
    }

    /**
     * Remove an irc gui taskbar listener.
     */
    void removeListener(KIRCGUITaskBarListener listener) {
        eventDispatcher.removeListener(listener);
    }

    /**
     * Created lazily by ensureFindDialog and tied to findWindow; it is replaced when find is
     * requested from a different window.
     */
    private FindDlg findDialog;
    /**
     * Set when the dialog is shown and cleared by a non-search answer. ensureFindDialog hides an
     * active dialog before disposing it.
     */
    private boolean findDialogActive;
    private Window findWindow;
    private final IrcSettings taskBarHost;
    private final ChatWindowPanel skinProvider;

    /**
     * The dialog is reused only while its parent window matches. Otherwise the existing one is
     * hidden if active, disposed, and rebuilt for the new parent with empty initial text.
     */
    private void ensureFindDialog(Window parent) {
        if (null != findDialog && findWindow != parent) {
            if (findDialogActive) {
                findDialog.hide();
            }
            findDialog.dispose();
            findDialog = null;
        }
        if (findDialog == null) {
            findDialog = new FindDlg(skinProvider.getSkinApi(), parent, "", new String[0], false, false, false, 0);
            // Keeps the dialog open after Find Next so searches can be repeated.
            findDialog.setHideOnFindNext(false);
            // Answers from the dialog come back to performFindDlgAnswer.
            findDialog.setAnswerListener(this);
            findWindow = parent;
        }
    }


    /**
     * Show the find dialog.
     *
     * @param initialText The initial value to place in the text field.
     */
    void showFind(String initialText, boolean findNext) {
        // The dialog is parented to the window that contains the tab pane; getWindowAncestor gives
        // null if the pane is not in a window.
        Window parentWindow = javax.swing.SwingUtilities.getWindowAncestor(tabbedPane);
        showFindDialog(parentWindow, initialText, findNext);
    }

    private final static boolean debugLogging = false;

    /**
     * Show the find dialog.
     *
     * @param initialText The initial value to place in the text field.
     */
    void showFindDialog(final Window activeWindow, final String initialText, final boolean findNext) {
        // Dialog creation and display are deferred to the layout queue along with the other widget
        // work.
        ComponentLayout.invokeLater(new Runnable() {

            @Override
            public void run() {
                ensureFindDialog(activeWindow);                
                if (findDialog != null) {
                    try {
                        if (initialText != null) {
                            findDialog.setCurrentText(initialText);
                        }
                        // Marked active before show, so a later request from another window hides
                        // this dialog before disposing it.
                        findDialogActive = true;
                        findDialog.show(0);
                        if (findNext) {
                            // With findNext, a search with the current text runs right after the
                            // dialog appears; showFind("foo", true) fills in foo and searches at
                            // once.
                            findDialog.performFindNext();
                        }
                    } catch (IllegalStateException e) {
                        DebugLog.logException(e, DebugLog.LogLevel.WARNING);
                        // On IllegalStateException the dialog is disposed and dropped, so the next
                        // request builds a fresh one.
                        findDialog.dispose();
                        findDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Perform a find or findandreplace function.
     *
     * @param answer The informational packet gained from the dialog.
     */
    public void performFindDlgAnswer(FindDlgAnswer answer) {
        // Answer code 0 is handled as a search request. Any other code resets the active panel's
        // search and marks the dialog inactive.
        if (answer.getFindAnswerCode() == 0) {
            String findString = answer.getFindString();
            // Empty search strings are ignored. Direction 0 is passed through as 0, and every
            // other direction becomes 1.
            if (findString.length() > 0) {
                getActiveItem().searchAndSelect(findString,
                        findDialog.isWholeWords(),
                        findDialog.isCaseSensitive(),
                        findDialog.isRegularExpressions(),
                        findDialog.getDirection() == 0 ? 0 : 1);
            }
        } else {
            // The active panel is given a null search string with every option off.
            getActiveItem().searchAndSelect(null,false, false, false, 0);
            findDialogActive = false;
        }
    }

    /**
     * Get the raw string of the input field.
     * @return the text of the input field
     */
    String getInputText() {
        return inputField.getText();
    }

    /**
     * Set the status text.
     *
     * @param text The text to put in the status bar.
     * @param wrap true if the text needs to be fitted to the label width, false otherwise.
     * @param tooltip The tooltip to place in the label.
     */
    void setStatusText(String text, boolean wrap, String tooltip) {
        // Status text is applied only when the active controller reports isUndocked true.
        // removeItem and onDockChanged use the same test to treat an item as tabbed; otherwise the
        // call is dropped.
        synchronized (stateLock) {
            if (activeItem == null || false == activeItem.isUndocked()) {
                return;
            }
        }
        final String displayText;
        if (wrap) {
            // Wrapping runs on the caller's thread, using the label's font metrics and the
            // maxLabelWidth limit.
            displayText = StringUtils.fitToWidth(text, statusLabel.getFontMetrics(statusLabel.getFont()), maxLabelWidth);
        } else {
            displayText = text;
        }
        final String displayTip = tooltip;

        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                statusLabel.setText(displayText);
                statusLabel.setToolTipText(displayTip);
                // The skin content pane lays out the label's parent again so the new text width is
                // honoured.
                skinProvider.getSkinFrame().getSkinContentPane().resizeComponents(statusLabel.getParent());
            }
        });
    }



    void setInputText(String s) {
        final String convertedText;
        final String tooltip;

        // Non-empty text goes through TextUtil.formatColors and also becomes the tooltip, so a
        // long value can still be read in full. Empty text clears the tooltip.
        if (s.length() > 0) {
            s = qnext.external.services.irc.qnext.support.TextUtil.formatColors(s);
            convertedText = s;
            tooltip = convertedText;
        } else {
            convertedText = s;
            tooltip = null;
        }
        ComponentLayout.invokeLater(new Runnable() {

            public void run() {

                inputField.setText(convertedText);
                inputField.setToolTipText(tooltip);
                skinProvider.getSkinFrame().getSkinContentPane().resizeComponents(inputField.getParent());
                // The caret is reset to 0 so the start of the text is visible after a long value
                // is set.
                inputField.setCaretPosition(0);
            }
        });
    }

    boolean isClosable(AbstractSourcePanel component) {
        // Only a StatusSource panel is refused, and only while exactly one server group exists.
        // With two servers connected, every tab, status tabs included, is closable.
        if (serverTabs.size() == 1 && component.getConnection() instanceof StatusSource) {
            return false;
        }
        return true;
    }

    void setInputEnabled(boolean value) {
        // Copied into a final local for use by the anonymous Runnable.
        final boolean enabled = value;

        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                inputField.setEditable(enabled);
                // The editable state uses the host palette's selection colors; the read-only state
                // restores the field's original ones.
                inputField.setSelectedTextColor(enabled ? editableSelectedTextColor : selectedTextColor);
                inputField.setSelectionColor(enabled ? editableSelectionColor : selectionColor);
            }
        });
    }

    /**
     * Returns the focused controller's panel, not the controller itself, or null when nothing is
     * active.
     */
    AbstractSourcePanel getActiveItem() {
        synchronized (stateLock) {
            if (activeItem == null) {
                return null;
            } else {
                return activeItem.getDock();
            }
        }
    }

    void showDockedChannel(final ChannelItem dockedItem, boolean focus) {
        // Channels are type 1: they go after their server's status tab and after that server's
        // existing public tabs.
        addItem(dockedItem, 1, focus);

        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                int pos = dockedItem.getUserListWidth();
                // The divider is measured from the right edge so the user list keeps its width. A
                // 600-pixel split pane with a 150-pixel user list puts the divider at 450. This
                // task is submitted after addItem's insertion task.
                dockedItem.splitPane.setDividerLocation(dockedItem.splitPane.getWidth() - pos);
            }
        });
    }

    void removeChannel(ChannelItem channelItem) {
        removeItem(channelItem);
    }

    void addServer(ServerItem serverItem, boolean focus) {
        // Server status panels are type 0, which starts a new group at the current end of the tab
        // strip.
        addItem(serverItem, 0, focus);
    }

    void removeServer(ServerItem serverItem) {
        removeItem(serverItem);
    }

    void addQuery(DefaultSourceWindow defaultSourceWindow, boolean focus) {
        // Queries also use type 0, so each gets its own ServerTabCount entry and is placed at the
        // end of the strip.
        addItem(defaultSourceWindow, 0, focus);
    }

    void removeQuery(DefaultSourceWindow defaultSourceWindow) {
        removeItem(defaultSourceWindow);
    }

    void addDialogItem(DialogItem dialogItem, boolean focus) {
        // Dialog items are type 2, placed after their server's public tabs.
        addItem(dialogItem, 2, focus);
    }

    void removeDialogItem(DialogItem dialogItem) {
        removeItem(dialogItem);
    }

    void addNotice(final NoticeItem noticeItem, boolean focus) {
        // Notices are type 2 like dialog items; their columns are resized in a task submitted
        // after the insertion task.
        addItem(noticeItem, 2, focus);

        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                noticeItem.resizeColumns();
            }
        });
    }

    void removeNotice(NoticeItem noticeItem) {
        removeItem(noticeItem);
    }

    void addWallet(WalletItem walletItem, boolean focus) {
        // Wallets use type 0, like server status panels.
        addItem(walletItem, 0, focus);
    }

    void removeWallet(WalletItem walletItem) {
        removeItem(walletItem);
    }

    /**
     * Returns the index in dockedItems, which equals the tab index; -1 for null or for a
     * controller that has no tab.
     */
    private int indexOfItem(UndockController state) {
        if (state == null) {
            return -1;
        }
        return dockedItems.indexOf(state);
    }

    /**
     * Linear search by identity of each panel's Swing component; maps the pane's selected
     * component back to its controller, or null if none matches.
     */
    private UndockController findDockedItemByComponent(Component comp) {
        if (comp == null) {
            return null;
        }

        for (int i = 0; i < dockedItems.size(); i++) {
            if (((UndockController) dockedItems.elementAt(i)).getDock().getComponent() == comp) {
                return (UndockController) dockedItems.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Matches by panel identity among tabbed controllers only.
     */
    private UndockController findDockedItem(AbstractSourcePanel dockedItem) {
        if (dockedItem == null) {
            return null;
        }

        for (int i = 0; i < dockedItems.size(); i++) {
            if (((UndockController) dockedItems.elementAt(i)).getDock() == dockedItem) {
                return (UndockController) dockedItems.elementAt(i);
            }
        }
        return null;
    }

    /**
     * Matches by panel identity among framed controllers only.
     */
    private UndockController findUndockedItem(AbstractSourcePanel dockedItem) {
        if (dockedItem == null) {
            return null;
        }

        for (int i = 0; i < undockedItems.size(); i++) {
            if (((UndockController) undockedItems.elementAt(i)).getDock() == dockedItem) {
                return (UndockController) undockedItems.elementAt(i);
            }
        }
        return null;
    }

    private ServerTabCount findServerTabCount(IrcConnection server) {
        // A throwaway ServerTabCount serves as the lookup key, because equals compares only the
        // connection.
        int idx = serverTabs.indexOf(new ServerTabCount(server));
        if (idx != -1) {
            return (ServerTabCount) serverTabs.elementAt(idx);
        }
        return null;
    }

    /**
     * Appends without checking for an existing entry with the same connection; indexOf then
     * returns the first such entry.
     */
    private ServerTabCount addServerTabCount(IrcConnection server) {
        ServerTabCount stc = new ServerTabCount(server);
        serverTabs.add(stc);
        return stc;
    }

    /**
     * Source events are registered at once, but the controller is built and its tab inserted later
     * on the layout queue. Only after that does this object receive the controller's dock and
     * focus events.
     */
    private synchronized void addItem(final AbstractSourcePanel dockedItem, final int type, final boolean focus) {
        dockedItem.addSourceListener(this);

        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                final UndockController state = new UndockController(dockedItem, type);
                insertTab(state, true, focus);
                state.addListener(IrcTaskBar.this);

            }
        });

    }

    /**
     * Source events stop at once; finding the controller and tearing it down happen later on the
     * layout queue.
     */
    private synchronized void removeItem(final AbstractSourcePanel dockedItem) {
        dockedItem.removeSourceListener(this);


        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                UndockController state = findDockedItem(dockedItem);
                // The panel may be in a tab or in its own frame; a panel found in neither is
                // ignored.
                if (state == null) {
                    state = findUndockedItem(dockedItem);
                }
                if (state == null) {
                    return;
                }

                if (state.isUndocked()) {
                    // A new active item is chosen only if the removed panel was the focused one.
                    boolean active = getActiveItem() == dockedItem;
                    removeTab(state, true, active);
                } else {
                    // Framed item: the frame is hidden, its content detached and the item dropped
                    // from undockedItems. The selected tab's controller then becomes active.
                    state.setFrameVisible(false);
                    state.setContent((Component) null);
                    undockedItems.remove(state);
                    eventDispatcher.fireEvent("KIRCGUISourceRemoved", IrcTaskBar.this, state.getDock());
                    synchronized (stateLock) {
                        activeItem = findDockedItemByComponent(tabbedPane.getSelectedComponent());
                    }

                }
                // In both cases the controller stops notifying this object and its frame is
                // closed.
                state.removeListener(IrcTaskBar.this);
                state.closeFrame();
            }
        });
    }

    /**
     * Debug summary of the active item's title and the sizes of both lists, built under stateLock.
     */
    private String logState() {
        String ac = "";
        synchronized (stateLock) {
            ac = (activeItem != null ? activeItem.getDock().getTitleText() : "null");
            ac = "\n\t\t active is : " + ac +
                    "\n\t\t docked items are : " + dockedItems.size() +
                    "\n\t\t undocked items are : " + undockedItems.size();
        }
        return ac;
    }

    // Invoked by name through IrcCommands when a tab gets selected.
    public synchronized void activatePrivate(AbstractSourcePanel dockedItem) {
        // Null panels are ignored. A panel with no tab gives a null newItem, which clears
        // activeItem and fires an activated event with null.
        if (dockedItem == null) {
            return;
        }
        UndockController newItem = findDockedItem(dockedItem);

        synchronized (stateLock) {
            // Selecting the item that is already active fires nothing.
            if (newItem == activeItem) {
                return;
            }
            // The deactivation event is skipped when the previous item no longer has a tab, for
            // example after it was moved into a frame or removed.
            if (activeItem != null && -1 != indexOfItem(activeItem)) {
                eventDispatcher.fireEvent("KIRCGUISourceDesactivated", this, activeItem.getDock());
            }
            activeItem = newItem;

            // Events fire while stateLock is held, so listeners run inside that lock.
            eventDispatcher.fireEvent("KIRCGUISourceActivated", this, activeItem != null ? activeItem.getDock() : null);
        }
    }

    /**
     * Insert a tab into the tabbedpane.
     *
     * @param state The UndockController containing all the parameters for the tab.
     * @param fireAdded True if the added event should be fired, false otherwise.
     * @param focus If the item should take focus of the tab or not.
     */
    private void insertTab(UndockController state, boolean fireAdded, boolean focus) {
        try {
            // The label is truncated to maxTitleLength characters, and the full derived title
            // becomes the tab tooltip.
            final String formattedLabel = StringUtils.truncate(state.getDock().getTitleText(), maxTitleLength, 0);
            final JComponent comp = state.getDock().getComponent();
            final String topic = state.getDock().getDerivedTitle();
            tabbedPane.getTabCount();
            // Different behaviour depending on the type of the component.
            int position = 0;
            // getIndex is the type given to addItem; the case comments below name each type.
            switch (state.getIndex()) {
                case 0:
                    // Status tab of a server.
                    ServerTabCount stc = addServerTabCount(state.getDock().getConnection().getConnection());
                    // A new group starts at the current end of the strip: with 3 tabs open, the
                    // new status tab goes to position 3.
                    stc.statusPos = tabbedPane.getTabCount();
                    position = stc.statusPos;
                    break;
                case 1:
                    // Public tab, placed after the server's status tab.
                    stc = findServerTabCount(state.getDock().getConnection().getConnection());
                    if (stc != null) {
                        // Example: server A has statusPos 0 and one public tab, and server B has
                        // statusPos 2. A second public tab for A goes to 0 + 2 = 2, and B's
                        // statusPos moves to 3.
                        position = stc.statusPos + (++stc.numberPublics);
                        // Every later group's status tab shifts right by one, because the insert
                        // lands before it.
                        for (int i = serverTabs.indexOf(stc) + 1; i < serverTabs.size(); i++) {
                            ((ServerTabCount) serverTabs.get(i)).statusPos++;
                        }
                    } else {
                        // Without a group for this connection the item gets no tab and no
                        // dockedItems entry.
                        return;
                    }
                    break;
                case 2:
                    // Private tab, placed after the server's public tabs.
                    stc = findServerTabCount(state.getDock().getConnection().getConnection());
                    if (stc != null) {
                        // Private tabs follow the public ones: statusPos 0 with 2 publics and this
                        // as the first private gives 0 + 2 + 1 = 3.
                        position = stc.statusPos + stc.numberPublics + (++stc.numberPrivates);
                        for (int i = serverTabs.indexOf(stc) + 1; i < serverTabs.size(); i++) {
                            ((ServerTabCount) serverTabs.get(i)).statusPos++;
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    DebugLog.logMessage("Unknown KIRCGUITaskBarItem.type", DebugLog.LogLevel.WARNING, true);
                    return;
            }
            // The tab and its dockedItems entry are inserted at the same position, keeping both
            // lists aligned.
            tabbedPane.insertTab(formattedLabel, null, comp, topic, position);
            skinProvider.getSkinWindow().resizeComponents(tabbedPane);
            dockedItems.insertElementAt(state, position);
            if (fireAdded) {
                eventDispatcher.fireEvent("KIRCGUISourceAdded", this, state.getDock());
            }
            if (focus) {
                // Focusing selects the tab, which also notifies the change listener, and sets
                // activeItem directly with an activated event.
                tabbedPane.setSelectedIndex(dockedItems.indexOf(state));
                synchronized (stateLock) {
                    activeItem = state;
                    eventDispatcher.fireEvent("KIRCGUISourceActivated", this, activeItem != null ? activeItem.getDock() : null);
                }

            }
        } catch (Exception e) {
            // Any exception during insertion is logged, and the item is left as far as it got.
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
        }
    }

    /**
     * Remove a tab from the tabbedpane.
     *
     * @param state The UndockController containing all the parameters for the tab.
     * @param fireRemoved True if the removed event should be fired, false otherwise.
     * @param updateLabel True if the active item has to be updated, false otherwise.
     */
    private void removeTab(UndockController state, boolean fireRemoved, boolean updateLabel) {
        try {
            // The group is looked up by the item's connection; if no group exists, nothing is
            // removed.
            ServerTabCount stc = findServerTabCount(state.getDock().getConnection().getConnection());
            int idx = serverTabs.indexOf(stc);
            if (stc == null) {
                return;
            }
            // Different behaviour depending on the type of the component.
            switch (state.getIndex()) {
                case 0:
                    // Removing a status tab drops the whole group and shifts later groups left by
                    // one.
                    for (int i = idx + 1; i < serverTabs.size(); i++) {
                        ((ServerTabCount) serverTabs.get(i)).statusPos--;
                    }
                    serverTabs.remove(stc);
                    break;
                case 1:
                    for (int i = idx + 1; i < serverTabs.size(); i++) {
                        ((ServerTabCount) serverTabs.get(i)).statusPos--;
                    }
                    // The group keeps its status position; only its public count shrinks.
                    stc.numberPublics--;
                    break;
                case 2:
                    for (int i = idx + 1; i < serverTabs.size(); i++) {
                        ((ServerTabCount) serverTabs.get(i)).statusPos--;
                    }
                    stc.numberPrivates--;
                    break;
                default:
                    DebugLog.logMessage("Unknown KIRCGUITaskBarItem.type", DebugLog.LogLevel.WARNING, true);
                    break;
            }
            // If the controller has no tab, the method stops here.
            final int position = indexOfItem(state);
            if (position == -1) {
                return;
            }
            // When the last tab is removed, the pane's focus index is reset first: through
            // FocusResettingTab when possible, or TabbedPaneFocus for other skinned tabs.
            if (position == tabbedPane.getTabCount() - 1) {
                if (tabbedPane instanceof FocusResettingTab) {
                    ((FocusResettingTab) tabbedPane).resetFocusIndex();
                } else {
                    if (tabbedPane instanceof InstanceTab) {
                        TabbedPaneFocus.resetFocusIndex(tabbedPane);
                    }
                }
            }
            tabbedPane.removeTabAt(position);
            skinProvider.getSkinWindow().resizeComponents(tabbedPane);
            // The entry is dropped so dockedItems stays aligned with the remaining tabs.
            dockedItems.removeElement(state);
            if (fireRemoved) {
                eventDispatcher.fireEvent("KIRCGUISourceRemoved", this, state.getDock());
            }
            // With updateLabel set, the newly selected tab's controller becomes active and an
            // activated event fires; it carries null when no tabs remain.
            if (updateLabel) {
                synchronized (stateLock) {
                    activeItem = findDockedItemByComponent(tabbedPane.getSelectedComponent());
                    eventDispatcher.fireEvent("KIRCGUISourceActivated", this, activeItem != null ? activeItem.getDock() : null);
                }
            }
        } catch (Exception e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
        }
    }

    /**
     * Marks activity in a background panel. A tab turns red unless it is already selected, while a
     * framed panel is handed to its controller's onFocusCheck. The active item is never marked.
     */
    public void eventOccured(AbstractSourcePanel dockedItem) {
        UndockController state = findDockedItem(dockedItem);
        if (state == null) {
            state = findUndockedItem(dockedItem);
        }
        if (state == null) {
            return;
        }

        synchronized (stateLock) {
            if (state == activeItem) {
                return;
            }
        }

        if (state.isUndocked()) {
            final int index = indexOfItem(state);
            if (index == -1) {
                return;
            }

            ComponentLayout.invokeLater(new Runnable() {

                public void run() {
                    try {
                        // The index was captured before queuing; if that tab is selected by now,
                        // no highlight is needed. Exceptions, such as from an index that has gone
                        // stale, are swallowed.
                        if (index == tabbedPane.getSelectedIndex()) {
                            return;
                        }

                        // Set the color of the tab of which activity state has changed.
                        tabbedPane.setForegroundAt(index, Color.RED);
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            state.onFocusCheck(2000);
        }
    }

    /**
     * A tab gets the truncated new title and tooltip; every known item also gets its frame title
     * updated.
     */
    public void titleTextChanged(AbstractSourcePanel dockedItem) {
        UndockController state = findDockedItem(dockedItem);
        if (state == null) {
            state = findUndockedItem(dockedItem);
        }
        if (state == null) {
            return;
        }

        if (state.isUndocked()) {
            final int index = indexOfItem(state);
            if (index != -1) {
                ComponentLayout.invokeLater(new Runnable() {

                    public void run() {
                        try {
                            // The title is read again when the task runs, so the latest text is
                            // used.
                            final String title = StringUtils.truncate(dockedItem.getTitleText(), maxTitleLength, 0);

                            tabbedPane.setTitleAt(index, title);
                            tabbedPane.setToolTipTextAt(index, dockedItem.getDerivedTitle());
                        } catch (Exception e) {
                        }
                    }
                });

            }
        }
        // Show the new topic string in the frames title.
        String text = dockedItem.getTitleText();
        // Channel frames show the topic after the name: title #java with topic Welcome gives
        // "#java - Welcome". An empty topic leaves just the name.
        if (dockedItem instanceof ChannelItem) {
            String s = ((ChannelInfo) dockedItem.getConnection()).getTopic();
            if (s.length() > 0) {
                text = text + " - " + s;
            }
        }
        state.setFrameTitle(text);
    }

    /**
     * Applies the same frame title rule as titleTextChanged, without touching the tab.
     */
    public void topicTextChanged(AbstractSourcePanel dockedItem) {
        UndockController state = findDockedItem(dockedItem);
        if (state == null) {
            state = findUndockedItem(dockedItem);
        }
        if (state == null) {
            return;
        }

        // Show the new topic string in the frames title.
        String text = dockedItem.getTitleText();
        if (dockedItem instanceof ChannelItem) {
            String s = ((ChannelInfo) dockedItem.getConnection()).getTopic();
            if (s.length() > 0) {
                text = text + " - " + s;
            }
        }
        state.setFrameTitle(text);
    }

    /**
     * Channel management requests cause no action here.
     */
    public void showChannelManagement(AbstractSourcePanel e) {
    }

    /**
     * Favorites requests cause no action here.
     */
    public void addToFavorites(String name, String address, String cps) {
    }

    /**
     * The dialog is parented to the panel's own window, so a framed panel owns its own find
     * dialog.
     */
    public void performFind(AbstractSourcePanel dockedItem) {
        Window parent = javax.swing.SwingUtilities.getWindowAncestor(dockedItem.getComponent());
        showFindDialog(parent,null,false);
    }

    /**
     * A controller action also opens find, parented to the window that holds the panel.
     */
    public void onAction(UndockController state) {
        Window parent = javax.swing.SwingUtilities.getWindowAncestor(state.getDock().getComponent());
        showFindDialog(parent,null,false);
    }

    /**
     * Only event 0 changes state: it makes this controller active without firing an activated
     * event. Other values are ignored.
     */
    public void onFocusEvent(UndockController state, int focusEvent) {
        switch (focusEvent) {
            case 0:
                synchronized (stateLock) {
                    activeItem = state;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Called after a controller switches. If isUndocked now reports true, the frame is hidden and
     * the panel goes back into a focused tab; otherwise its tab is removed and the panel moves
     * into a shown frame. Neither direction fires added or removed events.
     */
    public void onDockChanged(UndockController obj) {
        if (obj.isUndocked()) {

            // Hide the frame and take back its content.
            obj.setFrameVisible(false);
            obj.setContent((Component) null);
            undockedItems.remove(obj);
            insertTab(obj, false, true);
        } else {
            removeTab(obj, false, true);
            undockedItems.add(obj);
            // Move the panel into the frame.
            obj.setContent(obj.getDock().getComponent());
            obj.show();

        }
    }

    // Keeps the tab position of a server's status tab and the number of its public and private tabs.
    private class ServerTabCount {

        /**
         * Identity of the group; equals and hashCode use only this field.
         */
        IrcConnection server;
        /**
         * Tab index of the server's status tab.
         */
        int statusPos;
        /**
         * Number of public tabs that directly follow the status tab.
         */
        int numberPublics;
        /**
         * Number of private tabs that follow the public ones.
         */
        int numberPrivates;

        ServerTabCount(IrcConnection server) {
            this.server = server;
        }

        /**
         * Two entries are equal when they wrap equal connections or both wrap null, which lets a
         * fresh instance find the stored entry with Vector.indexOf.
         */
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof ServerTabCount)) {
                return false;
            }
            ServerTabCount otherServers = (ServerTabCount) object;
            return server != null ? server.equals(otherServers.server) : otherServers.server == null;
        }

        public int hashCode() {
            return server != null ? server.hashCode() : 0;
        }

        /**
         * Calls getServerName on server, so it needs a non-null connection.
         */
        public String toString() {
            return "Server name=" + server.getServerName() + ", statusPos=" + statusPos +
                    ",numberPublics=" + numberPublics + ",numberPrivates=" + numberPrivates;
        }
    }
    /**
     * Key shared by the input map and action map entries of the find shortcut.
     */
    private static final String FIND_KEY_ACTION = "CTRL-F is pressed";
}
