/*
 * Displays the server's channel list in a table, filled from list events that arrive in three
 * stages: a start, one event per channel, and an end. Channels that pass the filter are buffered
 * in pendingChannels and flushed in batches on the UI queue. During a flush, each channel is
 * inserted into the sorted channels list and into the table at the same index, so both stay
 * ordered by descending user count. A mode field (idle, collecting, finished) and a toggled flag
 * decide whether channels are accepted and which MenuCommands callbacks fire. Mouse handling sends
 * joins and opens a context menu, and the filter dialog supplies both the filter and cached
 * channel lists.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.ChanListListener;
import qnext.external.services.irc.core.ChannelListSource;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcSource;
import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.qnext.cache.CacheItem;
import qnext.external.services.irc.qnext.cache.ChannelCacheListener;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.DefaultFilter;
import qnext.external.services.irc.qnext.gui.qnext.client.filter.FilterDialog;
import qnext.external.services.irc.qnext.gui.qnext.components.ChannelsTableSkinner;
import qnext.external.services.irc.qnext.gui.qnext.components.channelstablemodel.customtype.ChannelNameType;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.support.TextUtil;
import qnext.external.services.irc.qnext.support.search.Searcher;
import qnext.external.services.irc.qnext.support.search.TableSearcher;

/**
 * Implementation of AbstractSourcePanel for the channel list.
 */
public final class NoticeItem extends AbstractSourcePanel implements
        ChanListListener, ChannelCacheListener {

    /**
     * Mirror of the rows shown, kept sorted by comparator. It is added to only inside the queued
     * flush runnable and is cleared by channelBegin and dispose.
     */
    private final List channels;
    private final Comparator comparator;
    private MouseListener mouseListener;
    /**
     * True while a flush runnable is queued but has not yet taken the buffer. It is guarded by the
     * pendingChannels lock and prevents a second runnable from being queued before the first one
     * runs.
     */
    private boolean flushPending = false;
    private final ArrayList pendingChannels;
    /**
     * queueChannel requests a flush once the buffer holds more than this, that is, on the 101st
     * channel. While a flush is still pending, later channels simply join the buffer.
     */
    private static final int MAX_PENDING = 100;
    private ChannelsTableSkinner table;
    /**
     * Idle until the first list starts, collecting between start and end, and finished after the
     * end event.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_COLLECTING = 1;
    private static final int MODE_FINISHED = 2;
    private int mode = MODE_IDLE;
    /**
     * When true during collection, new channels are dropped and listeners receive close() instead
     * of open().
     */
    private boolean toggled = false;
    /**
     * Sample strings measured in the table font to size the name column (wide) and the count
     * column (narrow).
     */
    private static final String WIDE_SAMPLE
            = "1234567890123456789";
    private static final String NARROW_SAMPLE
            = "123456789";
    private final ArrayList listeners;
    private DefaultFilter filter;
    private FilterDialog filterDialog;
    private static final boolean DEBUG = false;

    /**
     * A panel to view the channel list.
     *
     * @param settings settings
     * @param connection connection
     */
    NoticeItem(final IrcSettings settings, final ChannelListSource connection) {
        super(settings, connection);
        connection.addListener(this);
        channels = new ArrayList();
        comparator = new ChannelComparator();
        listeners = new ArrayList();
        pendingChannels = new ArrayList(75);
        // Through setChannelTitle, the connection name and the current channel count (zero here)
        // are also passed as title arguments.
        setChannelTitle(formatMessage(ModeFlags.CHANNELS_TITLE,
                getConnection().getName()));
    }

    @Override
    public void action(String channel, String action, IrcSource c_s) {
        super.action(channel, action, c_s);
    }

    @Override
    protected void createComponents() {
        // table stays null until this runs, and resizeColumns, applyFont and the mouse handlers
        // all depend on it.
        table = ChannelsTableSkinner.wrap(view.getTable());
        table.applyHeaderSkin(settings.getSkinTheme());
        table.applyFont(settings.getFont());
        resizeColumns();
        table.setTopicRendererOption(settings.getIconMap());
        table.setTopicRendererFlag(settings.getBoolean(ConfigKeys.EMOTICONS));
    }

    @Override
    protected void attachListeners() {
        mouseListener = new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double click joins. The first column's value is read as a
                // ChannelNameType, and /join is queued through IrcCommands.invokeLater.
                boolean dblClick = e.getClickCount() == 2;
                if (!dblClick || e.getButton() != MouseEvent.BUTTON1) {
                    return;
                }
                int row = table.getTable().rowAtPoint(e.getPoint());
                if (row == -1) {
                    return;
                }
                ChannelNameType name = (ChannelNameType) table.getTable().
                        getValueAt(row, 0);
                IrcCommands.invokeLater(connection, "sendUserString",
                        new Object[]{
                            "/join " + name.getName()
                        });
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Popup triggers are checked on both press and release because Swing platforms
                // differ in which event reports them.
                if (e.isPopupTrigger()) {
                    handlePopupTrigger(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    handlePopupTrigger(e);
                }
            }

            private void handlePopupTrigger(MouseEvent e) {
                Point p = e.getPoint();
                int row = table.getTable().rowAtPoint(p);
                int col = table.getTable().columnAtPoint(p);
                if (col == -1 || row == -1) {
                    return;
                }
                // The clicked row is selected, honoring Ctrl and Shift, before the menu opens, so
                // the selection matches the row under the pointer.
                table.getTable().changeSelection(row, 0,
                        e.isControlDown(),
                        e.isShiftDown());
                settings.getContextMenuHandler().show4(e, NoticeItem.this);
            }
        };
        table.getTable().addMouseListener(mouseListener);
    }

    @Override
    protected void detachListeners() {
        table.getTable().removeMouseListener(mouseListener);
    }

    @Override
    protected String getSourceType() {
        return "ChannelsList";
    }

    @Override
    void dispose() {
        ((ChannelListSource) connection).removeListener(this);
        channels.clear();
        pendingChannels.clear();
        listeners.clear();
        super.dispose();
    }

    @Override
    protected int getTitleMessageId() {
        return ModeFlags.CHANNEL_LIST_TITLE;
    }

    private void setChannelTitle(String string) {
        String args[] = {
            getConnection().getName(),
            Integer.toString(channels.size())};
        setTitleText(string, args);
    }

    void addListener(MenuCommands listener) {
        listeners.add(listener);
    }

    void removeListener(MenuCommands listener) {
        listeners.remove(listener);
    }

    @Override
    String getNick() {
        return getMessage(ModeFlags.CHANNEL_LIST_LABEL);
    }

    @Override
    void setOutputEnabled(boolean enabled) {
        table.setTopicRendererFlag(enabled);
    }

    /**
     * Name and count widths are the pixel widths of the sample strings in the current font. The
     * topic column gets the full width of the table's parent. Row height is the font size plus 4;
     * for example, a 12-point font gives 16.
     */
    void resizeColumns() {
        Font f = table.getTable().getFont();
        FontMetrics fm = table.getTable().getFontMetrics(f);
        int fontSize = f.getSize();
        int wide = SwingUtilities.computeStringWidth(fm, WIDE_SAMPLE);
        table.setNameColumnWidth(wide);
        int narrow = SwingUtilities.computeStringWidth(fm, NARROW_SAMPLE);
        table.setCountColumnWidth(narrow);
        int width = table.getTable().getParent().getWidth();
        table.setTopicColumnWidth(width);
        table.getTable().setRowHeight(fontSize + 4);
    }

    @Override
    protected Font getFont3() {
        return table.getTable().getFont();
    }

    @Override
    void applyFont(Font f) {
        // ignoreFontChange comes from the superclass and suppresses both the font change and the
        // column resize.
        if (ignoreFontChange) {
            return;
        }
        table.applyFont(f);
        resizeColumns();
    }

    /**
     * Text lines are discarded because this panel shows only the table.
     */
    @Override
    protected void printMessage(String line, boolean cons, int dateColor,
            boolean log, boolean isNick) {
        // do nothing
    }

    @Override
    public void clear(IrcSource c_s) {
        // Only the table model is reloaded, on the UI queue. The channels list is cleared
        // separately by channelBegin.
        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                table.reloadModel();
            }
        });
    }

    /**
     * Adds the selected channel to favorites. It needs at least a name and a topic in the row
     * data; the topic's color codes are formatted, and the host is passed as the connect string.
     */
    @Override
    public void cut() {
        String[] rowData = getSelectedRows();
        if (rowData.length < 2) {
            return;
        }
        String connectString = connection.getConnection().getHost();
        eventDispatcher.fireEvent("addToFavorites", rowData[0],
                TextUtil.formatColors(rowData[1]),
                connectString);
    }

    /**
     * Joins the channel named in the first field of the selected row. Nothing happens when no row
     * data is returned.
     */
    @Override
    public void paste() {
        String[] rowData = getSelectedRows();
        if (rowData.length < 1) {
            return;
        }
        String channelName = rowData[0];
        IrcCommands.invokeLater(connection, "sendUserString", new Object[]{
                    "/join " + channelName
                });
    }

    @Override
    public void focusInput() {
        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                table.getTable().requestFocus();
                table.getTable().repaint();
            }
        });
    }

    @Override
    protected void focusOutput() {
        focusInput();
    }

    @Override
    protected Searcher createSearcher() {
        return new TableSearcher(table.getTable());
    }

    private String[] getSelectedRows() {
        return table.getSelectedChannel();
    }

    private void insertRow(ChannelEntry channel, int index) {
        table.addChannelEntryAt(channel, index);
    }

    /**
     * While collecting, listeners receive close() if toggled and open() otherwise. After the end,
     * they receive update(). In idle mode nothing is sent.
     */
    void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            MenuCommands listener = (MenuCommands) listeners.get(i);
            if (mode == MODE_COLLECTING) {
                if (toggled) {
                    listener.close();
                } else {
                    listener.open();
                }
            } else if (mode == MODE_FINISHED) {
                listener.update();
            }
        }
    }

    void setFilter(DefaultFilter test) {
        filter = test;
    }

    void setFilterDialog(FilterDialog test) {
        filterDialog = test;
    }

    /**
     * In collecting mode, flips toggled and notifies listeners. In finished mode, resets toggled
     * and opens the filter dialog for this host with the current filter, so filterDialog must
     * already be set. In idle mode nothing changes. Returns the resulting toggled value.
     */
    boolean toggleMode() {
        switch (mode) {
            case MODE_COLLECTING:
                toggled = !toggled;
                notifyListeners();
                break;
            case MODE_FINISHED:
                toggled = false;
                filterDialog.setSettings(filter);
                filterDialog.showDialog(connection.getConnection().getHost());
                break;
            case MODE_IDLE:
            default:
                break;
        }
        return toggled;
    }

    /*package private*/ void applyPending() {
        // Loads the cached channel list for this host into this panel through CacheItem.load, but
        // only if the dialog has one.
        CacheItem list = filterDialog.getChannelInfo(connection.getConnection().getHost());
        if (list != null) {
            list.load(this);
        }
    }

    /**
     * Orders channels by descending user count.
     */
    private static class ChannelComparator implements Comparator {

        public int compare(Object o1, Object o2) {
            ChannelEntry ti_1 = (ChannelEntry) o1;
            ChannelEntry ti_2 = (ChannelEntry) o2;
            // Higher counts sort first. For example, counts 50 and 10 give 10 - 50 = -40, so the
            // entry with 50 comes before the one with 10.
            return ti_2.count - ti_1.count;
        }
    }

    /**
     * start, onChannel and onEnd forward the ChanListListener events to the synchronized channel
     * methods, using this panel's own connection.
     */
    public void start() {
        channelBegin((ChannelListSource) connection);
    }

    public void onChannel(ChannelEntry channel) {
        channelAdded(channel, (ChannelListSource) connection);
    }

    public void onEnd() {
        channelEnd((ChannelListSource) connection);
    }

    /**
     * The header is disabled on the UI queue while rows load. The mode becomes collecting, the
     * model and channels list are emptied, and the title shows the loading text before listeners
     * are notified.
     */
    public synchronized void channelBegin(ChannelListSource connection) {
        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                table.setHeaderEnabled(false);
            }
        });
        mode = MODE_COLLECTING;
        clear(connection);
        channels.clear();
        setChannelTitle(settings.getText(ModeFlags.CHANNEL_LIST_LOADING));
        notifyListeners();
    }

    /**
     * Channels are dropped while toggled or when the filter rejects them. filter has no null
     * check, so setFilter must have been called first.
     */
    public synchronized void channelAdded(ChannelEntry channel, ChannelListSource c_s) {
        if (toggled) {
            return;
        }
        if (filter.isFiltered(channel)) {
            return;
        }
        queueChannel(channel);
    }

    public synchronized void channelEnd(ChannelListSource connection) {
        mode = MODE_FINISHED;
        // Channels queued before collection was toggled off are still flushed.
        if (!toggled || !pendingChannels.isEmpty()) {
            flushQueue();
        }
        ComponentLayout.invokeLater(new Runnable() {

            public void run() {
                table.setHeaderEnabled(true);
            }
        });
        notifyListeners();
        // The completion event is fired directly on the IRC event thread and posted from any other
        // thread.
        if (IrcCommands.isEventThread()) {
            eventDispatcher.fireEvent("eventOccured", this);
        } else {
            eventDispatcher.postEvent("eventOccured", this);
        }
    }

    private void queueChannel(ChannelEntry channel) {
        synchronized (pendingChannels) {
            pendingChannels.add(channel);
            if (pendingChannels.size() > MAX_PENDING) {
                flushQueue();
            }
        }
    }

    private void flushQueue() {
        synchronized (pendingChannels) {
            // A runnable that is already queued will take everything in the buffer when it runs,
            // so a second one is not needed.
            if (flushPending) {
                return;
            }
            flushPending = true;
            ComponentLayout.invokeLater(new Runnable() {

                public void run() {
                    ArrayList tempMsg;
                    synchronized (pendingChannels) {
                        // The buffer is copied and emptied under the lock, so producers can keep
                        // adding while the copy is inserted outside it.
                        tempMsg = (ArrayList) pendingChannels.clone();
                        pendingChannels.clear();
                        flushPending = false;
                    }
                    int size = tempMsg.size();
                    for (int i = 0; i < size; i++) {
                        ChannelEntry channel
                                = (ChannelEntry) tempMsg.get(i);
                        // binarySearch relies on channels being sorted by comparator. When no
                        // equal count exists, it returns -(insertion point) - 1, so -pos - 1
                        // recovers the insertion point; for example, -3 gives 2. On an equal
                        // count, the found index is used as is.
                        int pos = Collections.binarySearch(channels,
                                channel, comparator);
                        if (pos < 0) {
                            pos = -pos - 1;
                        }
                        // Using the same index for the list and the table keeps the two aligned
                        // row for row.
                        channels.add(pos, channel);
                        insertRow(channel, pos);
                    }
                    // The title puts the count in front of the formatted CHANNELS_TITLE; for
                    // example, 230 channels gives "230 " followed by that text. setChannelTitle
                    // then passes the count again as an argument.
                    StringBuffer sb = new StringBuffer();
                    sb.append(channels.size()).append(' ').append(formatMessage(
                            ModeFlags.CHANNELS_TITLE, getConnection().getName()));
                    setChannelTitle(sb.toString());
                }
            });
        }
    }
}
