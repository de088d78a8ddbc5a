/*
 * Shows a channel's nicks in a Swing list and keeps that list in step with updates coming from the
 * channel. Setup and teardown are deferred through ComponentLayout.invokeLater, and each model
 * change passes through runIfAlive, which queues it the same way unless the panel is already
 * destroyed. Mouse and key handlers select nicks by typed letter, open a query on double-click and
 * show a command menu. A file dropped on the list becomes a command built from
 * CommandTemplates.DCC_SEND for the selected nick, and the renderer draws alternating rows,
 * optional nick colors and a prefix.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.InstanceList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.text.Position;

import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.dragdrop.FileDropHandler;
import qnext.external.services.common.gui.dragdrop.FileTargetContainer;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.qnext.gui.ChannelItem.NickEntry;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

public final class NickListPanel implements FileTargetContainer {
    private final ChannelItem owner;

    /**
     * Read by runIfAlive on whatever thread calls it and written inside the deferred teardown, so
     * it is volatile for visibility across threads.
     */
    private volatile boolean destroyed = false;

    /**
     * Created lazily on the first popup request and reused after that.
     */
    private CommandMenu popupMenu;
    private InstanceList nickList;
    private NickListModel nickModel;
    private NickMouseHandler mouseHandler;
    private NickKeyHandler keyHandler;
    private NickCellRenderer cellRenderer;
    
    /**
     * Shared by every panel; the renderer picks one per cell depending on whether that cell has
     * focus.
     */
    private static final Border focusedBorder;
    private static final Border unfocusedBorder; 
    
    static {
        focusedBorder = qnext.external.services.common.gui.border.FocusBorders.createBorder();
        unfocusedBorder = qnext.external.services.common.gui.border.FocusBorders.createEmptyBorder();
    }
    
    NickListPanel(final ChannelItem context) {

        this.owner = context;
        
        // Every list-related field stays null until this runnable runs, so methods that touch
        // nickList directly must not be called before then.
        ComponentLayout.invokeLater( new Runnable() {

            @Override
            public void run() {
                
                nickList = context.listFactory.createNickList();

                mouseHandler = new NickMouseHandler();
                keyHandler = new NickKeyHandler();

                boolean showModes =  context.settings.isShowModes();
                cellRenderer = new NickCellRenderer(showModes);
                // The renderer's constructor reads nickList's font, background and orientation, so
                // nickList must be assigned first, as it is above.
                nickList.setCellRenderer(cellRenderer);
                
                nickList.addMouseListener(mouseHandler);
                nickList.addKeyListener(keyHandler);
                nickList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                nickModel = new NickListModel();
                nickList.setModel(nickModel);

                setTransferTarget(NickListPanel.this);
                
                setListFont( context.settings.getFont() );
            }
        });
    }

    /**
     * The flag is set only at the end of the deferred block, so updates queued through runIfAlive
     * before that point are still scheduled.
     */
    void destroy() {
        
        if ( true == this.destroyed ) {
            DebugLog.log("Nick list is already destroyed!", LogLevel.ERROR, true);
            return;
        }
    
        ComponentLayout.invokeLater( new Runnable() {

            @Override
            public void run() {
                
                // Removing the drop handler first stops further file drops from reaching addFile
                // during teardown.
                setTransferTarget(null);
                
                nickList.removeMouseListener(mouseHandler);
                nickList.removeKeyListener(keyHandler);
                nickList.setCellRenderer(null);
                nickList.getUI().uninstallUI(nickList);

                destroyed = true;
            }
        });

    }

    /**
     * Runs immediately rather than deferred. The font is also pushed to the renderer because the
     * renderer component paints the cells; the default renderer is a JComponent.
     */
    void setListFont(final Font font) {
        
        nickList.setFont(font);
        
        ListCellRenderer renderer = nickList.getCellRenderer();
        if ( renderer instanceof JComponent) {
            ((JComponent) renderer).setFont(font);
        }
    }
    
    /**
     * Skips the work once destroyed; otherwise it queues run through ComponentLayout.invokeLater
     * instead of running it on the caller's thread.
     */
    private final void runIfAlive(Runnable run) { 
        if ( true == destroyed ) {
            return;
        }
        
        ComponentLayout.invokeLater(run);
    }

    /**
     * One entry point for all three edits: a negative index clears the model, a null nick with
     * index 2 removes row 2, and a nick with index 2 inserts it at row 2, shifting later rows
     * down.
     */
    private final void setNickAt(final NickEntry nick, final int index) {
        
        runIfAlive( 
            new Runnable() {

                @Override
                public void run() {
                    
                    if ( 0 > index ) { // clear the nicks
                        nickModel.clear();
                    } else if ( nick == null ) { // removing a nick

                        nickModel.remove(index);
                        
                    } else { // add a nick
                        nickModel.add(index, nick);
                        
                    }
                }
            }
        );
    }
    
    /**
     * Rejects a null nick or negative index here, because either would be read by setNickAt as a
     * removal or a clear.
     */
    void addNick(NickEntry nick, int index) {
        if ( null == nick || 0 > index)
            throw new IllegalArgumentException("Nick: " + nick + " on pos:" + index);

        setNickAt(nick, index);
    }

    void removeNick(int index) {
        if ( 0 > index ) {
            throw new IllegalArgumentException("Pos:" + index);
        }
        setNickAt(null, index);
    }
    
    /**
     * The -1 index is the clear signal that setNickAt checks first.
     */
    void clearNicks() {
        setNickAt(null, -1);
    }

    /**
     * Repaints the row holding this entry without replacing it; nothing happens if the entry is no
     * longer in the model.
     */
    void refreshNick(final NickEntry nick) {
        runIfAlive( 
            new Runnable() {
                public void run() {
                    nickModel.contentChanged(nick);                
                }
            }
        );
    }

    /**
     * JList.locationToIndex returns the nearest row even for a point below the last cell. With
     * three nicks, a click in the empty space underneath gives 2, and the bounds check turns it
     * into -1.
     */
    private int indexAt(Point point) {
        int index = nickList.locationToIndex(point);

        // Test for location out of bounds of nick entries, not just out of
        // bounds of the list
        if ((index != -1)
            && !nickList.getCellBounds(index, index).contains(point)) {
            index = -1; // value is out of bounds of the nicks;
        }

        return index;
    }

    /**
     * Maps -1, the "no row" value, to an empty string so callers can test length instead of null.
     */
    private String nickAt(int index) {
        if (index == -1)
            return "";

        NickEntry result = (NickEntry) nickModel.getElementAt(index);
        return result != null ? result.nick : "";
    }

    private void setTransferTarget(FileTargetContainer target) {
        FileDropHandler handler = null;
        if (target != null) {
            handler = new FileDropHandler(target);
        }
        nickList.setTransferHandler(handler);
    }

    public boolean acceptsFiles() {
        return true;
    }

    /**
     * Returns true only when a nick is selected and the command was handed to the connection.
     */
    public boolean addFile(File file) {
        boolean result = false;

        // The file path is appended to the template before it is formatted with the nick.
        String cmd = CommandTemplates.DCC_SEND[0] + ' ' + file.getPath();
        if (cmd != null) {
            String nick = nickAt(nickList.getSelectedIndex());
            if (null != nick && nick.length() > 0) {
                String cmdString = CommandTemplates.format(cmd, nick);

                // When IrcCommands is available the send is queued through it; otherwise
                // sendString is called directly on this thread.
                if (IrcCommands.isAvailable()) {
                    IrcCommands.invokeLater(owner.getConnection(), "sendString",
                        new Object[] { cmdString });
                } else {
                    owner.getConnection().sendString(cmdString);
                }

                result = true;
            } else {
                DebugLog.log("No selected nick", LogLevel.ERROR, true);
            }
        } else {
            DebugLog.log("Empty command: ", LogLevel.ERROR, true);
        }

        return result;
    }

    /**
     * The compact flag becomes the renderer's formatted flag. The repaint is needed because the
     * renderer is asked again only when cells are redrawn.
     */
    public void setCompactMode(boolean isCompact) {
        cellRenderer.setFormatted(isCompact);
        nickList.repaint();
    }

    /**
     * Asks the channel's color scheme for the nick's color, with defaultColor as the fallback
     * passed along.
     */
    private Color nickColor(String nick, Color defaultColor){
        return owner.settings.getColorScheme().resolveColor(
            nick,
            owner.settings.getColor(4),
            owner.settings.getColor(5),
            defaultColor
        );
    }
    
    private static class NickListModel extends DefaultListModel {

        public void contentChangedAt(int index) {
            fireContentsChanged(this, index, index);
        }

        /**
         * Finds the row with indexOf, which compares by equals, and fires a single-row change only
         * when found.
         */
        public void contentChanged(Object object) {
            int index = indexOf(object);
            if (index != -1) {
                fireContentsChanged(this, index, index);
            }
        }

    }

    private class NickKeyHandler extends KeyAdapter {
        public void keyTyped(KeyEvent event) {

            String typed = Character.toString(event.getKeyChar());
            int from = 0; // Start at the beginning of the list

            // If the first character of the selected item matches the current
            // key,
            // then continue searching from one past the selected item.
            // This is to support 'jumping' to different nicks per subsequent
            // key press
            Object selected = nickList.getSelectedValue();
            if (selected != null && selected.toString().regionMatches(
                true, 0, typed, 0, 1)) {
                // Example: with alice, adam and bob and alice selected, typing "a" starts at 1 and
                // finds adam. Typing "a" again starts at 2, and getNextMatch wraps round to alice.
                // The modulo wraps the start when the last row is selected.
                from = (nickList.getSelectedIndex() + 1) % nickList.getModel().getSize();
            }

            int index = nickList.getNextMatch(typed, from, Position.Bias.Forward);

            nickList.setSelectedIndex(index);
            nickList.ensureIndexIsVisible(index);
        }
    }

    private class NickMouseHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent event) {
            // Only a left-button double-click counts; a single click just changes the selection
            // through the list's own handling.
            if (event.getClickCount() == 2
                && event.getButton() == MouseEvent.BUTTON1) {
                int index = indexAt(event.getPoint());
                if (index != -1) {
                    // Check for double click on a nick
                    String nick = nickAt(index);

                    // Open a query with any nick other than our own
                    if (!nick.equals(owner.getConnection().getUser().getNick())) {
                        IrcCommands.invokeLater(owner.getConnection(), "sendString",
                            new Object[] { "/query " + nick });
                    }
                }
            }
        }

        /**
         * Both press and release are checked because Swing reports the popup trigger on different
         * events on different platforms.
         */
        public void mousePressed(MouseEvent event) {
            if (event.isPopupTrigger())
                showPopup(event);
        }

        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger())
                showPopup(event);
        }

        private void showPopup(MouseEvent event) {
            if (null == popupMenu) {
                popupMenu = new CommandMenu(owner.settings, owner.getConnection());
            }

            // Moves the selection to the row under the pointer so the menu and the highlight
            // agree; a click off any row passes -1.
            nickList.setSelectedIndex(indexAt(event.getPoint()));

            int index = indexAt(event.getPoint());
            if (index != -1) {
                String nick = nickAt(index);
                popupMenu.showMenu(nick, event);
            }
        }
    }

    /**
     * Renders each item in the list of nicks
     */
    private class NickCellRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {

        private boolean formatted;
        private final Color alternateBackground;
        
        private static final boolean enabled = true;
        
        private static final int extraHeight = 2;
        
        NickCellRenderer(boolean formatted) {

            this.formatted = formatted;

            Color alt = SkinLayout.getAlternateColor();
            this.alternateBackground = ( alt != null ) ? alt : nickList.getBackground();
            
            setFont(nickList.getFont());
            setComponentOrientation(nickList.getComponentOrientation());
        }

        /**
         * The single renderer instance is reused for every row, so each visual property is set on
         * every call or the previous row's value would remain.
         */
        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
            NickEntry entry = (NickEntry) value;
            Color background, foreground;

            // Set background
            if (isSelected) {
                background = list.getSelectionBackground();
                foreground = list.getSelectionForeground();
            } else {
                // Odd rows such as 1 and 3 use the alternate color and even rows use the list
                // background; selection overrides both.
                boolean rowForeground = (index % 2) == 1;
                if (rowForeground) {
                    background = alternateBackground;
                } else {
                    background = list.getBackground();
                }
                foreground = list.getForeground();
            }
            setBackground(background);

            // Set tooltip for nick colors
            String toolTipText;
            // When formatted, a non-empty color key recolors the nick and the tooltip comes from
            // the color scheme; otherwise the raw key is the tooltip.
            if (formatted) {

                if (entry.colorKey.length() > 0) {
                    foreground = nickColor(entry.colorKey, foreground);
                }

                toolTipText = owner.settings.getColorScheme().formatNick(entry.colorKey);
            } else {
                toolTipText = entry.colorKey;
            }
            setToolTipText(toolTipText);

            // The prefix from NickEntry goes before the nick, so a prefixed entry shows as the
            // prefix followed directly by the name.
            String symbol = entry.getPrefix();
            setText(symbol + entry.nick);
            setEnabled(list.isEnabled());
            setBorder((cellHasFocus) ? focusedBorder : unfocusedBorder);
            setForeground(foreground);

            return this;
        }

        /**
         * Adds extraHeight pixels to each row; a cell preferred at 16 pixels high becomes 18.
         */
        public Dimension getPreferredSize() {
            Dimension result = super.getPreferredSize();
            result.height += extraHeight;
            return result;
        }

        public void setFormatted(boolean isFormatted) {
            this.formatted = isFormatted;
        }
    }
}
