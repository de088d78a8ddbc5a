/*
 * Configuration panel that fills a list with channel names, taken either from a per-host cache or
 * from a live retrieval through ChannelListService. connect picks the source; the retrieval then
 * reports through start, onChannel, onEnd and onReport, which may run off the UI thread. Accepted
 * names are buffered in pendingLines and moved into ChannelListModel in batches by runnables
 * handed to ComponentLayout.invokeLater. The idle flag, guarded by lock, records whether a
 * retrieval is running; names arriving while idle are dropped. initializeView must run before the
 * list or options are used, and setConnection and setChannelLookup must be called before connect,
 * endJoin or updateDefaultEnabled, since those dereference the service and cache.
 */
package qnext.external.services.irc.qnext.gui.qnext.defaultchannel;

import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceTextField;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractListModel;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.config.ErrorCodeException;
import qnext.external.services.common.gui.config.PanelException;
import qnext.external.services.common.gui.skin.ApplicationActionHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.ChannelEntry;
import qnext.external.services.irc.qnext.ChannelListCallback;
import qnext.external.services.irc.qnext.ChannelListService;
import qnext.external.services.irc.qnext.cache.CacheItem;
import qnext.external.services.irc.qnext.cache.ChannelCache;
import qnext.external.services.irc.qnext.cache.ChannelCacheListener;
import qnext.external.services.irc.qnext.gui.qnext.dcc.AbstractIrcConfigPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.ListDialogPanel;
import qnext.external.services.irc.qnext.gui.qnext.options.RetrieveButton;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.SkinAPI;

public class DefaultChannelGui
  extends AbstractIrcConfigPanel
  implements ChannelListCallback, ChannelCacheListener, DefaultChannelActions {

  /**
   * Buffer size at which a flush is forced: the 21st buffered name triggers one. Also used as the
   * buffer's initial capacity.
   */
  private static final int MAX_PENDING = 20;

  private ChannelListModel listModel;
  private final java.util.Vector pendingLines;
  private final Object lock = new Object();
  /**
   * True when no retrieval is running. addLine and queued flushes do nothing while it is true.
   */
  private boolean idle = true;
  /**
   * Set while a flush runnable is queued, so at most one is pending; read and written under the
   * pendingLines monitor.
   */
  private boolean flushScheduled = false;

  private InstanceTextField channelField;
  private InstanceList channelList;
  private IrcMessages strings;
  private ListDialogPanel gui;
  private ChannelOptions options;
  private ChannelCache channelLookup;
  private ChannelListService connection;
  private MouseListener mouseListener;

  private static final boolean debugFlag = false;
  private static int queuedCount = 0;

  /**
   * A failure while building the view or loading strings is only logged, so gui, model and strings
   * may be left unset.
   */
  public DefaultChannelGui(SkinAPI manager) {
    super(manager);
    pendingLines = new Vector();
    pendingLines.ensureCapacity(MAX_PENDING);

    try {
      this.view = new ListDialogPanel();
      gui = (ListDialogPanel) view;
      model = gui.getContext();
      model.setSkinApi(manager);

      ApplicationActionHandler actionHandler = new RetrieveButton();
      actionHandler.setOwner(this);
      model.setCallback(actionHandler);

      strings = IrcMessages.initialize(manager.getSkin());
    } catch (Exception e) {
      DebugLog.log("KIRCDefaultChannelGui not initialized", DebugLog.LogLevel.ERROR, true);
    }
  }

  /**
   * bindComponents and ChannelOptions.create must both run before loadOptions, which reads the
   * controls and the options.
   */
  @Override
  public void initializeView() throws Exception {
    super.initializeView();
    bindComponents();
    options = ChannelOptions.create();
    loadOptions();
  }

  /**
   * A single left click on a non-empty selection copies that channel name into the name field.
   */
  private void bindComponents() {
    channelField = gui.getNameField();
    channelList = gui.getItemList();

    mouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 1) {
          if (e.getButton() == MouseEvent.BUTTON1) {
            String name = (String) channelList.getSelectedValue();
            if ((name != null) && (name.length() > 0)) {
              channelField.setText(name);
            }
          }
        }
      }
    };

    channelList.addMouseListener(mouseListener);
    listModel = new ChannelListModel();
    channelList.setModel(listModel);
  }

  /**
   * The mouse listener is removed on the UI thread through invokeLater.
   */
  @Override
  public void dispose() {
    pendingLines.clear();
    listModel.clear();

    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        channelList.removeMouseListener(mouseListener);
      }
    });

    super.dispose();
  }

  private String getHost() {
    return ((DefaultChannelHandler) configuration).getHost();
  }

  /**
   * The timeout field is editable only when the popup option is on.
   */
  private void loadOptions() {
    gui.getEnableCheckBox().setSelected(options.getEnabled());
    gui.getPopupCheckBox().setSelected(options.isPopupEnabled());
    gui.getTimeoutField().setEnabled(options.isPopupEnabled());
    gui.getTimeoutField().setText(options.getNewChannel());
    gui.getShowCheckBox().setSelected(options.isEnabled());
  }

  /**
   * The enable checkbox stays usable only when a host is configured and the cache already holds an
   * entry for it.
   */
  private void updateDefaultEnabled() {
    boolean state;
    String host = getHost();

    if (host == null || host.length() == 0) {
      state = false;
    } else {
      state = channelLookup.exists(host);
    }

    gui.getEnableCheckBox().setEnabled(state);
  }

  /**
   * The enabled flag is stored only when the checkbox is both usable and ticked, so a greyed-out
   * tick never selects the cache path in connect.
   */
  private void saveOptions() {
    options.setEnabledFlag(gui.getEnableCheckBox().isEnabled() && gui.getEnableCheckBox().isSelected());
    options.setPopupEnabled(gui.getPopupCheckBox().isSelected());
    options.setNewChannel(gui.getTimeoutField().getText());
    options.setEnabled(gui.getShowCheckBox().isSelected());
  }

  public void setConnection(ChannelListService cul) {
    this.connection = cul;
  }

  public void setChannelLookup(ChannelCache cc) {
    this.channelLookup = cc;
  }

  /**
   * Terminate active connections in a clean way.
   */
  @Override
  public void onClose() {
    // Stops any running retrieval and marks the panel idle.
    endJoin();
  }

  @Override
  public String getInfoMessage() {
    endJoin();
    return super.getInfoMessage();
  }

  /**
   * Always stops any running retrieval first, then returns 50.
   */
  @Override
  public int validate()
    throws ErrorCodeException {
    endJoin();
    return 50;
  }

  @Override
  public String getIntroText() {
    // Refreshes whether the cache checkbox is usable each time the intro text is requested.
    updateDefaultEnabled();
    return super.getIntroText();
  }

  /**
   * Starts a retrieval only when idle; idle is cleared before starting so a second call meanwhile
   * is a no-op. On any failure idle is restored and a PanelException with the retrieveFailed
   * message is thrown.
   */
  private void requestJoin()
    throws PanelException {

    synchronized (lock) {
      if (idle) {
        try {
          idle = false;
          connection.start(false);
        } catch (Throwable e) {
          DebugLog.log(e, DebugLog.LogLevel.ERROR);
          idle = true;
          throw new PanelException(strings.getMessageById(ModeFlags.retrieveFailed));
        }
      }
    }
  }

  /**
   * Re-enables the OK button, then stops the service and marks the panel idle under lock.
   */
  private void endJoin() {
    gui.getOkButton().setEnabled(true);

    synchronized (lock) {
      connection.stop();
      idle = true;
    }
  }

  /**
   * Returns the service's isListReady result; connect uses true to ask for the list directly
   * instead of starting a new retrieval.
   */
  private boolean isBusy() {
    return connection.isListReady();
  }

  /**
   * Marks a retrieval as running and asks the service for the channel list.
   */
  private void suspend() {
    synchronized (lock) {
      idle = false;
      connection.retrieveChannelsList();
    }
  }

  /**
   * Handler for the connect button.
   */
  public void connect() {
    CacheItem cache;

    // Options are saved first so the choice below follows the current checkbox state.
    saveOptions();

    if (options.getEnabled()) {
      String host = getHost();
      cache = channelLookup.open(host);

      // With no cache entry for the host nothing happens and idle stays unchanged.
      if (cache != null) {
        // Idle is cleared before loading, otherwise addLine would drop every cached name passed to
        // this listener.
        synchronized (lock) {
          idle = false;
          cache.load(this);
        }
      }
    } else {
      showMessage(strings.getMessageById(ModeFlags.retrieving));

      if (isBusy()) {
        suspend();
      } else {
        try {
          requestJoin();
        } catch (PanelException e) {
          DebugLog.log(e, DebugLog.LogLevel.WARNING);
          showError(e.getMessage());
        }
      }
    }
  }

  /**
   * Shows the retrieval error; the given text is not used.
   */
  public void onReport(String mess) {
    // Runs on the UI thread and re-enables OK so the user can try again.
    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        showError(strings.getMessageById(ModeFlags.retrieveFailed));
        gui.getOkButton().setEnabled(true);
      }
    });
  }

  /**
   * Empties the buffer and list before new names arrive, then shows the started message and
   * disables OK.
   */
  public synchronized void start() {
    clearPending();

    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        showMessage(strings.getMessageById(ModeFlags.listStarted));
        gui.getOkButton().setEnabled(false);
      }
    });
  }

  public synchronized void onChannel(ChannelEntry message) {
    // Entries rejected by the options are dropped; the rest go through addLine.
    if (!options.isFiltered(message)) {
      addLine(message.name);
    }
  }

  public synchronized void onEnd() {
    // Remaining buffered names are flushed before the summary runnable is queued; the count is
    // read from the list model when that runnable runs.
    flushPending();

    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        showMessage(strings.getMessageWithArg(ModeFlags.listReceived, Integer.toString(listModel.getSize())));
        updateDefaultEnabled();
        gui.getOkButton().setEnabled(true);

        // Idle is set last, on the UI thread, after the list count is shown.
        synchronized (lock) {
          idle = true;
        }
      }
    });
  }

  /**
   * Names arriving while idle are discarded. Otherwise the name is buffered, and once the buffer
   * holds more than MAX_PENDING entries a flush is requested; flushPending re-enters the
   * pendingLines monitor held here.
   */
  private void addLine(String line) {
    synchronized (lock) {
      if (idle) {
        return;
      }
    }

    int count = 0;

    synchronized (pendingLines) {
      pendingLines.add(line);

      if (pendingLines.size() > MAX_PENDING) {
        flushPending();
      }
    }
  }

  /**
   * Queues at most one UI runnable. That runnable takes whatever is buffered when it runs, so
   * names added after scheduling are included. If the panel is idle by then, the buffer is left as
   * is and flushScheduled stays true until clearPending resets it.
   */
  private void flushPending() {
    synchronized (pendingLines) {
      if (flushScheduled) {
        return;
      } else {
        flushScheduled = true;
      }
    }

    ComponentLayout.invokeLater(new Runnable() {
      public void run() {

        synchronized (lock) {
          if (idle) {
            return;
          }
        }

        synchronized (pendingLines) {
          listModel.addAll(pendingLines);
          pendingLines.clear();
          flushScheduled = false;
        }
      }
    });
  }

  /**
   * Resets the buffer and the scheduling flag at once; the visible list is cleared later, on the
   * UI thread.
   */
  private void clearPending() {
    synchronized (pendingLines) {
      pendingLines.clear();
      flushScheduled = false;
    }
    queuedCount = 0;

    ComponentLayout.invokeLater(new Runnable() {
      public void run() {
        listModel.clear();
      }
    });
  }

  /**
   * Vector-backed list model for the channel list. addAll appends and fires one interval event for
   * the new rows: with 5 rows, adding 3 fires rows 5 to 7. An empty batch is logged and fires
   * nothing.
   */
  private static class ChannelListModel
    extends AbstractListModel {

    protected Vector items;

    public ChannelListModel() {
      super();
      items = new Vector();
    }

    public int getSize() {
      return items.size();
    }

    public Object getItem(int pos) {
      return items.elementAt(pos);
    }

    public Object getElementAt(int i) {
      return getItem(i);
    }

    public void addAll(Vector items) {
      if (items.size() <= 0) {
        DebugLog.log("Cannot insert empty list", DebugLog.LogLevel.WARNING, false);
        return;
      }

      int index0 = getSize();
      this.items.addAll(items);
      fireIntervalAdded(this, index0, getSize() - 1);
    }

    /**
     * The removal event covers rows 0 to the old size minus one and is fired only when the list
     * was not empty.
     */
    public void clear() {
      int index1 = items.size() - 1;
      items.clear();

      if (index1 >= 0) {
        this.fireIntervalRemoved(this, 0, index1);
      }
    }

  }
}
