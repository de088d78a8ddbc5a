/*
 * Builds and drives the client window of the file share service. In standalone mode it assembles a
 * skinned layout with a local explorer, a remote explorer, a transfer queue table, a four-line
 * status bar, a context menu and its own focus ring; in embedded mode it mainly places the layout
 * in its frame and disables the splitters. Server messages enter through accepts, which routes
 * them by command number to handlers that refresh the remote explorer, forward codes to the client
 * command handler and write the status lines. The field currentView is shared state: focus
 * listeners set it, and status handling, the focus policy and setView read it. The expected order
 * is construction, setConfiguration, start (initGui, then initSplitters, then handler start-up and
 * restoring the saved state), exportGuiState when saving, and dispose, which needs start to have
 * run.
 */
package qnext.external.services.file.client.gui;

import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import qnext.external.services.common.gui.StatusBar;
import qnext.external.services.common.gui.skin.SkinActionRouter;
import qnext.external.services.common.gui.skin.SkinGuiBase;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.file.FileShareConfiguration;
import qnext.external.services.file.FileShareService;
import qnext.external.services.file.client.ClientConfiguration;
import qnext.external.services.file.client.Refreshable;
import qnext.external.services.file.client.gui.live.LiveCommandHandler;
import qnext.external.services.file.client.gui.live.LiveLayout;
import qnext.external.services.file.client.gui.live.LiveLayoutBase;
import qnext.external.services.file.client.gui.live.LiveView;
import qnext.external.services.file.client.logic.KFSTransferPairData;
import qnext.external.services.file.client.logic.TransferCodes;
import qnext.external.services.file.client.logic.TransferOwner;
import qnext.external.services.file.client.logic.transferqueue.TransferStatistics;
import qnext.external.services.file.common.FileShareModule;
import qnext.external.services.file.common.SettingsStore;
import qnext.external.services.file.common.callback.KeyValueStore;
import qnext.external.services.file.common.data.message.KFSOperation;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.file.common.data.message.KFSStringPairMessage;
import qnext.external.services.file.common.data.message.VersionComparator;
import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.FileSkinStrings;
import qnext.external.services.file.common.gui.TransferDialogs;
import qnext.external.services.file.common.gui.browser.FileIcons;
import qnext.external.services.file.common.gui.browser.FileTableController;
import qnext.external.services.file.common.gui.browser.LocalBrowser;
import qnext.external.services.file.common.gui.browser.LocalExplorer;
import qnext.external.services.file.common.gui.browser.RemoteExplorer;
import qnext.external.services.file.common.gui.browser.SearchBrowser;
import qnext.external.services.file.common.gui.xmltree.FileTreeDialog;
import qnext.external.services.file.common.operation.ResourceCounter;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.worker.queue.MessageHandler;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.text.util.StringUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * GUI of the file share client: local and remote explorers, transfer queue and status lines.
 */
public class FileClientGui extends SkinGuiBase implements Resettable, TransferFilter {

    // ******************************************************************************
    // VIEW TAG
    // ******************************************************************************

    public static final int VIEW_NONE = 0;
    /**
     * VIEW_DEFAULT has the same value as VIEW_NONE, the start value of currentView, so a
     * comparison cannot tell them apart; no explorer is current until a focus event calls
     * switchView.
     */
    public static final int VIEW_DEFAULT = 0;
    /**
     * The ids 1 to 3 are what switchView stores in currentView, what notifyViewAction maps to
     * handler codes and what ViewListener uses to pick an explorer; applyViewState acts only on 1
     * and 2.
     */
    public static final int VIEW_LOCAL = 1;
    public static final int VIEW_REMOTE = 2;
    public static final int VIEW_QUEUE = 3;

    // ******************************************************************************
    // CLASS VARIABLE
    // ******************************************************************************

    private FileTableController localExplorer = null;
    /**
     * Holds a RemoteExplorer in standalone mode, and handleBrowseReply casts it back to that
     * class. Both explorers stay null in embedded mode.
     */
    private FileTableController remoteExplorer = null;
    /**
     * Both splitters are taken from the layout in initSplitters; they are null before start, and
     * dispose and exportGuiState use them without a check.
     */
    private InstanceSplitter mainSplitter = null;
    private InstanceSplitter localRemoteSplitter = null;
    /**
     * Read from the key-value store in the constructor and installed as the skin's content pane in
     * initGui; transferPair also uses it as the parent of the overwrite dialog.
     */
    public JPanel mainPanel;
    /**
     * Created only in standalone mode and null in embedded mode. shutdown and the ViewListener
     * refresh, toggle and icon actions check it; the message handlers use it without a check and
     * so belong to standalone mode.
     */
    private GuiClientCmd clientHandler = null;
    private TransferOwner pairHandler = null;
    /**
     * Its refresh is called as the last step of setConnected.
     */
    private final Refreshable callback;
    /**
     * Only the debug keys F10 and F11 use it; when it is null they log a warning instead of
     * running a server command.
     */
    private final String serverName;
    /**
     * Created in standalone initGui only; the three activation methods return false while it is
     * null, and the ViewListener menu actions skip it then.
     */
    private ExplorerContextMenu viewManager;
    /**
     * The queue table's controller; it is built before the explorers, and setupViews and
     * handleDrop in initGui use it.
     */
    private FileTableView queueExplorer;
    /**
     * Taken from the creation object's API when embedded, or from the key-value store in
     * standalone mode; used for string lookups, dialogs and the debug tree dialog.
     */
    private SkinAPI skin;
    /**
     * Final and assigned in both accepted branches of the constructor; initGui passes it to both
     * explorers.
     */
    private final BaseAPI api;

    /**
     * Default view mode of the explorers.
     */
    private static final int DEFAULT_VIEW = 3;

    /**
     * Flag: client embedded in the file share service (true) or running as standalone client (false).
     */
    private boolean isEmbedded = false;

    /**
     * Current view as local (1), remote (2), queue (3).
     */
    private int currentView = VIEW_NONE;

    /**
     * Main GUI layout for all components.
     */
    private LiveLayoutBase guiWindow = null;

    /**
     * One instance listens both to property changes of the main splitter and, until that splitter
     * first has a non-zero height, to its resize events.
     */
    private SplitterListener splitterListener;

    /**
     * Set only in standalone initGui and handed to the action router through setHandler.
     */
    ViewListener viewListener;

    /**
     * Read from the skin context at the end of initGui and passed to clientHandler.initialize in
     * start.
     */
    private JFrame frame;

    /**
     * Exists only in standalone mode; every method that writes a status line, and the static
     * format strings, depend on initGui having built it.
     */
    private StatusBar statusBar;
    /**
     * Computed once per class load and shared by all instances; reason 15 of handleStatus inserts
     * it into its message.
     */
    private static final String invalidNameChars = FileUtils2.getInvalidChars();
    /**
     * Given to the constructor; start passes it to initGui, where it becomes the remote explorer's
     * transfer handler, and to clientHandler.initialize.
     */
    private TransferCodes transferManager = null;
    /**
     * Created lazily by getDialogHelper; initGui calls that getter before using the field, so
     * setupViews and the debug F9 key find it non-null after a standalone start.
     */
    private TransferQueueController dialogHelper;

    /**
     * Must be set through setConfiguration before start in standalone mode: importGuiState and the
     * splitter listener read its GUI state without a null check.
     */
    private ClientConfiguration configuration;

    /**
     * Created only in standalone mode as the skin callback; it receives viewListener as its
     * handler.
     */
    private SkinActionRouter skinPane;

    /**
     * Static fields filled from skin strings by each standalone initGui, so all instances share
     * the values of the last one started; they stay null until then and serve as MessageFormat
     * patterns in updateQueueStatus.
     */
    public static String queueStatusFormat;
    public static String queueSpeedFormat;
    public static String queueSummaryFormat;

    /**
     * updateTransferStatus picks these by whether a filter is active, for either side: with a
     * filter it uses remoteProgressFormat and remoteDetailFormat, otherwise localProgressFormat
     * and localDetailFormat.
     */
    public static String localProgressFormat;
    public static String remoteProgressFormat;
    public static String localDetailFormat;
    public static String remoteDetailFormat;

    /**
     * updateQueueStatus appends each label after the counter it goes with, one tooltip line per
     * non-zero counter.
     */
    public static String fileLabel;
    public static String folderLabel;
    public static String bytesLabel;
    public static String pendingLabel;
    public static String errorLabel;
    public static String skippedLabel;
    public static String retryLabel;

    /**
     * Passed to setDividerLocation(double) for the local/remote splitter when the main splitter
     * first gets a height, before any stored location is applied.
     */
    private final double localRemoteDividerRatio = 0.5;

    /**
     * Passed the same way to the main splitter, right after the local/remote ratio.
     */
    private final double mainDividerRatio = 0.7;

    /**
     * Last text written to the local status line; updateTransferStatus skips rewriting the line
     * when the new text equals it, and the empty start value lets the first non-empty text
     * through.
     */
    private String lastLocalStatus = "";

    /**
     * The remote counterpart of lastLocalStatus, compared and replaced the same way.
     */
    private String lastRemoteStatus = "";

    /**
     * UI main panel of Client.
     *
     * @param api             - provides the main panel, the creation object and the skin.
     * @param kVRefreshable   - refresh call-back.
     * @param transferManager - transfer logic.
     * @param serverName      - name of the own server, may be null.
     * @param baseAPI         - service API.
     */
    public FileClientGui(KeyValueStore api, Refreshable kVRefreshable, TransferCodes transferManager, String serverName, BaseAPI baseAPI) {
        super();

        this.callback = kVRefreshable;
        this.transferManager = transferManager;
        this.serverName = serverName;

        // Retrieve main panel.
        mainPanel = (JPanel) api.get(SettingsStore.zeroKey);

        // The creation object decides the mode: a FileShareConfiguration makes the client embedded
        // with the skin from its API, a DefaultClient keeps standalone mode with the skin from the
        // key-value store, and anything else, null included since instanceof is false for null,
        // throws IllegalStateException before any GUI is built.
        Object creationObject = api.get(SettingsStore.twoKey);
        if (creationObject instanceof FileShareConfiguration) {
            isEmbedded = true;
            this.api = baseAPI;
            skin = ((FileShareConfiguration) creationObject).getAPI().skin;
        } else if (creationObject instanceof DefaultClient) {
            skin = (SkinAPI) api.get(SettingsStore.fourKey);
            this.api = baseAPI;
        } else {
            throw new IllegalStateException("Invalid creation object: " + creationObject);
        }

        if (!isEmbedded) {
            // Controller of GUI action.
            clientHandler = new GuiClientCmd(this);
        }
    }

    /**
     * Read message symbols and initialize main GUI.
     */
    private void initGui(TransferCodes transferHandler) {
        // Runs once from start. The layout must exist before skinGui and, later, the splitters can
        // be read from it.
        guiWindow = new LiveLayout();

        // skinGui is not declared in this class; it takes the layout's context, which later
        // supplies the frame and the strings read by getStatusText and handleStatus.
        skinGui = guiWindow.getContext();
        skinGui.setSkinApi(skin);
        skinGui.setContentPane(mainPanel);

        guiWindow.setMode(2);

        // Embedded mode only adds the layout to its frame with the state flag off; explorers,
        // status bar, context menu and listeners stay null.
        if (true == isEmbedded) {
            guiWindow.addToFrame();
            guiWindow.setStateFlag(false);
        } else {
            // Create static action bar.
            skinPane = new LiveCommandHandler();
            skinGui.setCallback(skinPane);

            // Its methods turn view actions into explorer calls or handler codes.
            viewListener = new ViewListener();
            skinPane.setHandler(viewListener);

            guiWindow.addToFrame();
            guiWindow.setStateFlag(true);

            // The same layout is used through its base type for frames and tables and cast to
            // LiveLayout for icons and the load label; the cast holds because guiWindow was
            // created as a LiveLayout above.
            LiveLayoutBase base = guiWindow;
            LiveLayout layout = (LiveLayout) base;
            // Create status bar with its status lines.
            statusBar = new StatusBar(base.getSkinFrame(), base.getInstanceNames(
                    new String[]{
                            "PLFTCLNT_LIVE.StatusLineMessage",
                            "PLFTCLNT_LIVE.StatusLineLocal",
                            "PLFTCLNT_LIVE.StatusLineQueue",
                            "PLFTCLNT_LIVE.StatusLineRemote"})) {
                @Override
                public String formatNumber(Integer integer) {
                    return FileSkinStrings.getStringFromApi(skin, integer);
                }

                // The status lines are named by their skin ids; the bar holds them under the
                // layout's instance names.
                @Override
                protected JComponent getComponent(String id) {
                    // The single id is wrapped in an array for getInstanceNames, and its first
                    // result is the instance name the bar holds.
                    return super.getComponent(guiWindow.getInstanceNames(new String[] {id})[0]);
                }
            };

            // Initialize pattern in status bars.
            queueSpeedFormat = statusBar.formatNumber(FileSkinStrings.statusBarQueueSpeedKey);
            queueStatusFormat = statusBar.formatNumber(FileSkinStrings.statusBarQueueFilesKey);
            queueSummaryFormat = statusBar.formatNumber(FileSkinStrings.statusBarQueueTooltipKey);

            localProgressFormat = statusBar.formatNumber(FileSkinStrings.statusBarExplorerKey);
            remoteProgressFormat = statusBar.formatNumber(FileSkinStrings.statusBarExplorerSelectedKey);
            localDetailFormat = statusBar.formatNumber(FileSkinStrings.statusBarExplorerTooltipKey);
            remoteDetailFormat = statusBar.formatNumber(FileSkinStrings.statusBarExplorerTooltipSelectedKey);

            // updateQueueStatus appends these after its counters: fileLabel after the completed
            // count, folderLabel after the failed count, bytesLabel inside both lines for the
            // retried and deleted counts, then pendingLabel, errorLabel, skippedLabel and
            // retryLabel after the paused, skipped, cancelled and pending counts.
            fileLabel = statusBar.formatNumber(FileSkinStrings.downloadingKey);
            folderLabel = statusBar.formatNumber(FileSkinStrings.uploadingKey);
            bytesLabel = statusBar.formatNumber(FileSkinStrings.queuedKey);
            pendingLabel = statusBar.formatNumber(FileSkinStrings.completedKey);
            errorLabel = statusBar.formatNumber(FileSkinStrings.pausedKey);
            skippedLabel = statusBar.formatNumber(FileSkinStrings.canceledKey);
            retryLabel = statusBar.formatNumber(FileSkinStrings.failedKey);

            // Controller for queue table.
            queueExplorer = new FileTableView(clientHandler, base, getDialogHelper());
            dialogHelper.setupViews(base, queueExplorer);
            // Controller of local file table.
            localExplorer = new LocalExplorer(base, base.getLocalTable(), api);
            localExplorer.setLogic(clientHandler);

            FileIcons.setLabelFont(SkinToolbarBase.getFont());

            // Four icons from the layout are shared by both explorers: the closed folder for
            // folders, the large closed folder for links, the large file icon for drives and the
            // null image for files.
            ImageIcon dir = layout.getFolderClosedIcon();
            ImageIcon link = layout.getFolderClosedLargeIcon();
            ImageIcon none = layout.getNullImage();
            ImageIcon drive = layout.getFileLargeIcon();
            localExplorer.setFileIcon(none);
            localExplorer.setFolderIcon(dir);
            localExplorer.setDriveIcon(drive);
            localExplorer.setLinkIcon(link);

            // The cast expects the local explorer's path model to be a LocalBrowser; its icon size
            // becomes the row height offset of both file tables, so rows of the two explorers
            // match.
            int size = ((LocalBrowser) localExplorer.getPathModel()).getIconSize();

            localExplorer.getFileTable().setRowHeightOffset(size);
            localExplorer.onActivate();
            localExplorer.getPathHistory().setEnabled(true);

            // Controller of remote file table.
            remoteExplorer = new RemoteExplorer(transferHandler, layout, base.getRemoteTable(), api);
            remoteExplorer.getPathHistory().setEnabled(true);

            remoteExplorer.setLogic(clientHandler);

            // Same icons as in the local explorer.
            remoteExplorer.setFileIcon(none);
            remoteExplorer.setFolderIcon(dir);
            remoteExplorer.setDriveIcon(drive);
            remoteExplorer.setLinkIcon(link);

            remoteExplorer.onActivate();
            remoteExplorer.getFileTable().setRowHeightOffset(size);

            // The queue gets a one-item vector holding the null image, then both explorers as drop
            // partners.
            Vector vector = new Vector(1);
            vector.add(none);
            queueExplorer.setItems(vector);
            queueExplorer.handleDrop(localExplorer, remoteExplorer);

            // Each explorer is registered as listener of the other, linking the pair in both
            // directions.
            localExplorer.setListener(remoteExplorer);
            remoteExplorer.setListener(localExplorer);

            // The context menu gets the local explorer's menu state as primary and the remote
            // one's as secondary; applyViewState keeps the same pairing when it sets view modes.
            viewManager = new ExplorerContextMenu(clientHandler, layout);
            viewManager.setPrimaryFilter(localExplorer.getMenuState());
            viewManager.setSecondaryFilter(remoteExplorer.getMenuState());

            // Must come after all three tables exist, since ExplorerFocusPolicy copies them into
            // its ring when constructed and key bindings are then installed on each.
            installFocusPolicy();

            // currentView changes only through this listener: isLocalActive and the other
            // activation methods merely request focus, and the view switches when the matching
            // table reports focus gained. Focus on any other component leaves currentView
            // unchanged.
            FocusAdapter focusListener = new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent focusEvent) {
                    if (focusEvent.getComponent().equals(queueExplorer.getTable())) {
                        switchView(VIEW_QUEUE);
                    } else if (focusEvent.getComponent().equals(localExplorer.getTable())) {
                        switchView(VIEW_LOCAL);
                    } else if (focusEvent.getComponent().equals(remoteExplorer.getTable())) {
                        switchView(VIEW_REMOTE);
                    }
                }
            };

            localExplorer.getTable().addFocusListener(focusListener);
            remoteExplorer.getTable().addFocusListener(focusListener);
            queueExplorer.getTable().addFocusListener(focusListener);

            // The state flag is set true again once every standalone part exists.
            guiWindow.setStateFlag(true);
        }

        // The frame is known once the layout is in its frame.
        frame = skinGui.getFrame();
    }

    /**
     * Start GUI.
     */
    public void start() {
        // Runs once after construction and, in standalone mode, after setConfiguration; the traced
        // lines go to the debug log only while init tracing is on.
        if (DebugFlags.traceInit) {
            DebugLog.log(DebugFlags.logPath, "=====================");
            DebugLog.log(DebugFlags.logPath, "-> Client request init");
        }

        // initGui must run before initSplitters, which reads the splitters from the layout and, in
        // standalone mode, the local explorer's table.
        initGui(transferManager);

        initSplitters();

        // Turning on non-GUI components.
        if (false == isEmbedded) {
            // Enable GUI.
            clientHandler.initialize(transferManager, queueExplorer.getListener(), skin, frame);

            // Activate local explorer.
            isLocalActive();
            // Remote Explorer waits until the connection is established.
            remoteExplorer.handleStatus(new KMessageStatus(KFSOperation.INIT, null, 104));

            // The list is requested before the table is hidden; setConnected makes the table and
            // its parent visible again once the connection is up.
            clientHandler.requestList();
            // Hide remote file table while waiting for the server.
            remoteExplorer.getTable().setVisible(false);

            // Restore last GUI state.
            importGuiState(configuration);
        }
    }

    /**
     * Sends stop to the client handler.
     */
    public void shutdown() {
        // clientHandler is null in embedded mode, so shutdown does nothing there.
        if (null != clientHandler) {
            clientHandler.requestStop();
        }
    }

    /**
     * Initialize parent splitters.
     */
    private void initSplitters() {
        // The listener is kept in a field so dispose can remove it from the main splitter.
        splitterListener = new SplitterListener();
        mainSplitter = guiWindow.getMainSplitter();
        mainSplitter.addPropertyChangeListener(splitterListener);
        localRemoteSplitter = guiWindow.getLocalRemoteSplitter();
        // A ratio needs the panes' size, which they get once the window is laid out: the dividers
        // are placed at the main splitter's first size, now if it has one.
        mainSplitter.addComponentListener(splitterListener);
        // Calling the handler directly with null works because it never reads the event; while the
        // height is still zero, the component listener stays registered and does the work at the
        // first resize.
        splitterListener.componentResized(null);

        // Embedded mode disables both splitters; standalone mode instead removes the border of the
        // local table, which only exists there.
        if (isEmbedded) {
            mainSplitter.setEnabled(false);
            localRemoteSplitter.setEnabled(false);
        } else {
            localExplorer.getTable().setBorder(null);
        }

        // Debug KeyListener.
        if (DebugFlags.debugEx) {
            // The debug key listeners need all three tables, so they are bound after initGui has
            // built them.
            bindKeyListeners();
        }
    }

    /**
     * Revalidates and repaints the skin content pane.
     */
    @Override
    public void refreshSkin() {
        // guiWindow is null until start, so earlier calls do nothing.
        if (guiWindow != null) {
            SkinWindow contentPane = guiWindow.getSkinFrame().getSkinContentPane();
            contentPane.revalidate();
            contentPane.repaint();
        }
    }

    /**
     * Execute on idle processing if any.
     */
    public void onIdle() {
    }

    // ******************************************************************************
    // GETTER / SETTER
    // ******************************************************************************

    FileTableController getLocalExplorer() {
        return localExplorer;
    }

    FileTableController getRemoteExplorer() {
        return remoteExplorer;
    }

    TransferOwner getPairHandler() {
        return pairHandler;
    }

    /**
     * Returns the GuiClientCmd through its TransferCodes interface; null in embedded mode.
     */
    public TransferCodes getClientHandler() {
        return clientHandler;
    }

    public int getCurrentView() {
        return currentView;
    }

    /**
     * Reads through the layout's context, so it works only after initGui has run.
     */
    @Override
    public String getStatusText(Integer integer) {
        LiveLayoutBase base = guiWindow;
        return base.getContext().getString(integer);
    }

    public TransferQueueController getDialogHelper() {
        // Lazy creation uses clientHandler as it is at the first call; in standalone mode initGui
        // makes that call after the constructor built the handler, so the controller gets a
        // non-null one there.
        if (null == dialogHelper) {
            dialogHelper = new TransferQueueController(clientHandler);
        }

        return dialogHelper;
    }

    public void setPairHandler(TransferOwner pairHandler) {
        this.pairHandler = pairHandler;
    }

    /**
     * Report an Init error from Server.
     */
    public void showInitError() {
        // The location name fills the {0} placeholder of the version-difference message on the
        // message line, with the same trailing 3 as the other message-line calls.
        FileShareModule module = FileShareModule.getInstance();
        String errorText = module.getLocationName(2);

        statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                SkinStrings.MSG_ERR_VER_DIFF_ID, "{0}", errorText, "", "", 3);
    }

    /**
     * Check and install Remote Explorer as active. Send focus to Remote Explorer for possibility to track explorer
     * in ExplorerContextMenu.
     *
     * @return Was explorer activated.
     */
    boolean isRemoteActive() {
        // Returns false when the remote view is already current or when no view manager exists, as
        // in embedded mode or before initGui; true means focus was requested, and currentView
        // changes only when the focus listener reports it.
        if (DebugFlags.traceGui) {
            DebugLog.log(DebugFlags.tempDir, "Event Remote active: " + currentView);
        }

        if (VIEW_REMOTE == currentView) {
            return false;
        }

        FileTableController controller = remoteExplorer;

        if (null == viewManager) {
            return false;
        }

        controller.getFileTable().requestTableFocus();

        return true;
    }

    /**
     * Check and install Local Explorer as active. Send focus to Local Explorer for possibility to track explorer
     * in ExplorerContextMenu.
     *
     * @return Was explorer activated.
     */
    boolean isLocalActive() {
        // Works like isRemoteActive for the local table; start calls it to put focus on the local
        // explorer first.
        if (DebugFlags.traceGui) {
            DebugLog.log(DebugFlags.tempDir, "Event Locale active: " + currentView);
        }

        if (VIEW_LOCAL == currentView) {
            return false;
        }

        FileTableController controller = localExplorer;
        if (null == viewManager) {
            return false;
        }

        controller.getFileTable().requestTableFocus();

        return true;
    }

    /**
     * Check and install Queue Explorer as active. Send focus to Queue Explorer for possibility to track explorer
     * in ExplorerContextMenu.
     *
     * @return Was explorer activated.
     */
    boolean isQueueActive() {
        // Besides the current-view check it needs the view manager and all three explorers, so it
        // returns false before initGui and in embedded mode.
        if (VIEW_QUEUE == currentView)
            return false;

        if (null == viewManager) {
            return false;
        }
        if (null == remoteExplorer) {
            return false;
        }

        if (null == localExplorer) {
            return false;
        }

        if (null == viewManager) {
            return false;
        }

        if (null == queueExplorer) {
            return false;
        }

        queueExplorer.focus();

        return true;
    }

    private void switchView(int view) {
        // Acts only on a real change: the queue's corner is reinstalled and the new id stored, so
        // repeated focus on the same table does nothing.
        if (currentView != view) {
            if (null != queueExplorer) {
                queueExplorer.installCorner();
            }

            if (DebugFlags.traceGui) {
                DebugLog.debug("Change view " + currentView + " -> " + view);
            }

            currentView = view;
        }
    }

    void stopQueue() {
        // Any Exception from installCorner is dropped, including the NullPointerException raised
        // when queueExplorer is null in embedded mode, so none reaches the caller.
        try {
            queueExplorer.installCorner();
        } catch (Exception e) {
            // Ignored.
        }
    }

    Integer transferPair(KFSTransferPairData pairData) {
        // Holding this object's monitor lets only one thread at a time show an overwrite
        // confirmation; the dialog's answer is boxed for the caller.
        synchronized (this) {
            int answer = TransferDialogs.confirmOverwrite(skin, pairData, this, mainPanel);
            return new Integer(answer);
        }
    }

    /**
     * The local explorer became the current view (code 80).
     */
    void showLocalPanel() {
        switchView(VIEW_LOCAL);
    }

    /**
     * The remote explorer became the current view (code 81).
     */
    void showRemotePanel() {
        switchView(VIEW_REMOTE);
    }

    /**
     * A listing arrived (code 82): the states of both explorers follow it.
     */
    void showBothPanels() {
        // Sends code 1100 with no data, the same call handleBrowseReply makes last.
        clientHandler.convert(1100, null);
    }

    /**
     * The transfer queue became the current view (code 84).
     */
    void closeConsole() {
        switchView(VIEW_QUEUE);
    }

    void setView(int view) {
        // Applies to the current view only; while the queue or no view is current, applyViewState
        // ignores the request.
        applyViewState(currentView, view);
    }

    private void applyViewState(int explorerId, int isSelected) {
        // isSelected carries a view mode, not a flag: it goes to the explorer and to the matching
        // side of the context menu, primary for local and secondary for remote; any other explorer
        // id is ignored.
        if (explorerId == VIEW_LOCAL) {
            localExplorer.setViewMode(isSelected);
            viewManager.setPrimaryViewMode(isSelected);

            if (DebugFlags.traceGui) {
                DebugLog.log(DebugFlags.tempDir, "Set local view to:" + isSelected);
            }
        } else if (explorerId == VIEW_REMOTE) {
            remoteExplorer.setViewMode(isSelected);
            viewManager.setSecondaryViewMode(isSelected);

            if (DebugFlags.traceGui) {
                DebugLog.log(DebugFlags.tempDir, "Set remote view to:" + isSelected);
            }
        }
    }

    public void refreshExplorer(boolean isLocal) {
        if (isLocal) {
            localExplorer.refreshPath();
        } else {
            remoteExplorer.refreshPath();
        }
    }

    public InstanceSplitter getMainSplitter() {
        return mainSplitter;
    }

    public InstanceSplitter getLocalRemoteSplitter() {
        return localRemoteSplitter;
    }

    /**
     * Set the splitter divider, limited to the splitter's minimum and maximum.
     *
     * @param splitter - pane to repair.
     * @param location - requested location.
     * @return - fixed by limits location.
     */
    private int setValidDivider(InstanceSplitter splitter, int location) {
        // Clamps into the range [min, max]: with min 50 and max 400, a requested 600 becomes 400,
        // 20 becomes 50 and 200 stays, so a location stored for a larger window can still be
        // applied.
        int max = splitter.getMaximumDividerLocation();
        int min = splitter.getMinimumDividerLocation();

        int divider = location;
        if (location > max) {
            divider = max;
        } else if (location < min) {
            divider = min;
        }

        if (DebugFlags.traceGui) {
            DebugLog.log(DebugFlags.tempDir, "Set valid divider location: " + divider);
        }
        splitter.setDividerLocation(divider);

        // The skin is refreshed after every placement, even when the location needed no clamping.
        refreshSkin();

        return divider;
    }

    /**
     * Restore the stored divider locations, once the splitters have their size.
     *
     * @param guiState - state of UI
     */
    private void importDividers(ClientGuiState guiState) {
        // A value of -1 means no location was stored, leaving the ratio placement from the
        // splitter listener in effect; otherwise the clamped stored value replaces it.
        int mainDVal = guiState.getMainDividerLocation();
        if (mainDVal != -1) {
            setValidDivider(mainSplitter, mainDVal);
        }

        int localRemoteDVal = guiState.getLocalRemoteDividerLocation();
        if (localRemoteDVal != -1) {
            if (DebugFlags.traceGui) {
                DebugLog.log(DebugFlags.tempDir, "Import divider location: " + localRemoteDVal);
            }
            setValidDivider(localRemoteSplitter, localRemoteDVal);
        }
    }

    /**
     * Restore last state of GUI from Client properties.
     *
     * @param configuration - state of UI
     */
    private void importGuiState(ClientConfiguration configuration) {
        // A stored view mode of -1 means none was saved, so DEFAULT_VIEW is used for that side.
        ClientGuiState guiState = configuration.getGuiState();

        int localViewted = guiState.getLocalViewState();
        if (localViewted != -1) {
            applyViewState(VIEW_LOCAL, localViewted);
        } else {
            applyViewState(VIEW_LOCAL, DEFAULT_VIEW);
        }

        int remoteViewed = guiState.getRemoteViewState();
        if (remoteViewed != -1) {
            applyViewState(VIEW_REMOTE, remoteViewed);
        } else {
            applyViewState(VIEW_REMOTE, DEFAULT_VIEW);
        }

        // The content pane is resized after both view modes are set, so the new modes are laid
        // out.
        super.getGuiLayout().getSkinFrame().getSkinContentPane().resizeComponents();

        // Navigate the local explorer to the last stored local path.
        LocalPath path = guiState.getPath();
        // The path is restored only when one was stored, it passes isOfKind(1) and isValid;
        // otherwise the local explorer keeps its start path.
        if (null != path && true == path.isOfKind(1) && path.isValid()) {
            localExplorer.navigateTo(path, true);
        }
    }

    public void onConfigLoaded(ClientConfiguration configuration) {
    }

    /**
     * Export current state of GUI to Client properties.
     *
     * @param configuration - state of UI
     */
    public void exportGuiState(ClientConfiguration configuration) {
        // Writes the values importGuiState and importDividers read back: both divider locations,
        // both explorers' view modes and the local path.
        ClientGuiState guiState = configuration.getGuiState();

        int mainD = mainSplitter.getDividerLocation();
        if (DebugFlags.traceGui) {
            DebugLog.log(DebugFlags.tempDir, "Export main divider location: " + mainD);
        }
        // Store main divider location.
        guiState.setMainDividerLocation(mainD);

        int localRemoteD = localRemoteSplitter.getDividerLocation();
        if (DebugFlags.traceGui) {
            DebugLog.log(DebugFlags.tempDir, "Export local/remote divider location: " + localRemoteD);
        }
        // Store local/remote split divider location.
        guiState.setLocalRemoteDividerLocation(localRemoteD);

        if (null != localExplorer) {
            // getSelectedCount returns the list's view mode, which importGuiState applies again.
            guiState.setLocalViewState(localExplorer.getSelectedCount());
        }

        if (null != remoteExplorer) {
            guiState.setRemoteViewState(remoteExplorer.getSelectedCount());
        }

        // The cast requires the local explorer's current path to be a LocalPath or null.
        LocalPath path = (LocalPath) localExplorer.getCurrentPath();

        guiState.setPath(path);
    }

    /**
     * Clean up resources which are not possible finalize by JRE.
     */
    @Override
    public void dispose() {
        // Needs start to have run, since mainSplitter and guiWindow are used below without checks.
        // Tear-down goes from focus policy, open dialogs and status blinking, through handler,
        // explorers and menus, to the splitter listener, and ends with the layout.
        if (null != guiWindow && null != guiWindow.getContentPane()) {
            guiWindow.getContentPane().setFocusTraversalPolicy(null);
        }

        // Close open dialogs.
        TransferDialogs.closeDialogs(this);

        if (null != statusBar) {
            statusBar.stopBlinking();
        }

        CollectionUtil.dispose(clientHandler);
        CollectionUtil.dispose(remoteExplorer);
        CollectionUtil.dispose(viewManager);
        CollectionUtil.dispose(localExplorer);
        CollectionUtil.dispose(queueExplorer);

        // Only the property listener is removed here; the component listener unregisters itself
        // once the main splitter first has a height.
        mainSplitter.removePropertyChangeListener(splitterListener);
        CollectionUtil.dispose(splitterListener);

        guiWindow.dispose();
    }

    public void setConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Callback to handle data sent from the Server.
     *
     * @param data - Transfer data which is sent from Server on client.
     * @return false when a disconnect message was handled by a loaded client, otherwise the handler's result.
     */
    public boolean accepts(KFSTransferData data) {
        // Commands 0 and 2 and unknown commands return true; 110 returns false only for a loaded
        // handler, and 301 returns the handler's Boolean answer when loaded or true otherwise.
        boolean result = true;

        switch (data.getCommand()) {
            case 0:
                result = handleInitCheck(data);
                break;
            case 2:
                result = handleOperation(data);
                break;
            case 110:
                result = handleDisconnect(data);
                break;
            case 301:
                // An unloaded handler leaves result true, so the message counts as handled without
                // being converted.
                if (clientHandler.isLoaded()) {
                    result = (Boolean) clientHandler.convert(5102, data);
                }
                break;
            default:
                // Skip message.
                result = true;
                break;
        }// switch

        return result;
    }

    private boolean handleInitCheck(KFSTransferData data) {
        // compare stays 0 unless the data is a KFSStringPairMessage; only a comparison result of 6
        // counts as a match, so any other value, that 0 included, reports the init error.
        int compare = 0;
        if (DebugFlags.traceInit) {
            DebugLog.log(DebugFlags.logPath, "<- Client check init");
        }
        if (null != data && data instanceof KFSStringPairMessage) {
            KFSStringPairMessage message = (KFSStringPairMessage) data;
            FileShareModule fileShareModule = FileShareModule.getInstance();
            String clientVersion = fileShareModule.getVersion();

            // The server's first string is compared with this module's version; a result of 0 is
            // also logged as an error before the check below.
            compare = VersionComparator.compare(message.getFirst(), clientVersion);
            if (compare == 0) {
                DebugLog.log("Incompatible versions client/server: '" + clientVersion + "'/'" + message.getFirst() + "'",
                        DebugLog.LogLevel.ERROR, false);
            }
        }

        if (6 != compare) {
            // Version does not equal.
            showInitError();

            if (null != remoteExplorer) {
                remoteExplorer.refreshPath();
            }
            if (DebugFlags.traceInit) {
                DebugLog.log(DebugFlags.logPath, "<- Client INIT incorrect");
            }
        } else {
            if (DebugFlags.traceInit) {
                DebugLog.log(DebugFlags.logPath, "<- Client INIT correct");
            }
        }

        if (null != remoteExplorer) {
            remoteExplorer.refreshPath();
        }

        // Runs whether or not the versions matched, so the remote explorer always ends at the
        // share root and the method returns true.
        remoteExplorer.navigateTo(ShareVirtualPath.ROOT, false);

        return true;
    }

    private boolean handleOperation(KFSTransferData data) {
        // Before the handler is loaded the data goes to it with code 0 after the remote path is
        // refreshed; once loaded it goes with code 5002 and also through handleBrowseReply with
        // option 2.
        if (false == clientHandler.isLoaded()) {
            remoteExplorer.refreshPath();
            clientHandler.convert(0, data);
        } else {
            // As operation of Client Command Handler.
            clientHandler.convert(5002, data);
            // As operation from Remote Explorer.
            handleBrowseReply(data, 2);
        }

        // Message completion.
        return true;
    }

    /**
     * Only a loaded handler triggers the reply with option 78 and the cache clearing, and only
     * then is false returned; otherwise the disconnect is accepted with true.
     */
    private boolean handleDisconnect(KFSTransferData data) {
        boolean result = true;

        if (clientHandler.isLoaded()) {
            // Disconnect message.
            handleBrowseReply(data, 78);
            // Clear path list.
            remoteExplorer.clearPathCache();
            result = false;
        }

        return result;
    }

    /**
     * Perform GUI actions on connection status change and notify the refresh call-back.
     *
     * @param isConnected - is connection established right now or failed.
     * @param pathToShow  - path to open on remote server after successful connection.
     */
    public void setConnected(boolean isConnected, String pathToShow) {
        // Stop spinner.
        ((LiveLayout) guiWindow).getRemoteLoadLabel().setVisible(false);

        // Make table visible or hide.
        if (isConnected) {
            // Both the table and its parent are shown because start hid the table; on failure only
            // the parent is hidden, leaving the table's own flag as it was.
            remoteExplorer.getTable().getParent().setVisible(true);
            remoteExplorer.getTable().setVisible(true);
        } else {
            statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                    FileSkinStrings.downUploadFolderNotSetKey, 3);

            // Without a connection the remote table is hidden.
            remoteExplorer.getTable().getParent().setVisible(false);
        }

        // Both tables are redrawn whatever the outcome.
        localExplorer.refreshTable();
        remoteExplorer.refreshTable();

        // A given path starts a search for it from the share root; without one the remote explorer
        // simply shows the root.
        if (null != pathToShow) {
            SearchBrowser browser = (SearchBrowser) remoteExplorer.getPathModel();
            browser.startSearch(pathToShow, ShareVirtualPath.ROOT, false);
        } else {
            remoteExplorer.navigateTo(ShareVirtualPath.ROOT, false);
        }

        // The refresh call-back runs last, after both explorers have been updated.
        callback.refresh();
    }

    /**
     * Receive from Remote Server Browse package and sends it to different components.
     * Reply for all remote file operations.
     *
     * @param msg    - contain KMessageStatus or another message
     * @param option - contains specific option.
     */
    public void handleBrowseReply(Object msg, int option) {
        // Only KFSStatusMessage is processed; anything else is logged as an error, yet the two
        // handler codes at the end are still sent.
        if (msg instanceof KFSStatusMessage) {
            KFSStatusMessage message = (KFSStatusMessage) msg;

            if (true == DebugFlags.traceBrowse) {
                DebugLog.log(DebugFlags.logPath, "<- Client Browse in: " + message.getMessageStatus() +
                        "; " + "; Resources: " + message.getResource());
            }

            // A failed message refreshes the remote path and shows its status; a successful one
            // goes with the option to the remote explorer, the only place option is used.
            if (false == message.isSucceed()) {
                // Operation failed.
                remoteExplorer.refreshPath();

                handleStatus(message.getMessageStatus());
            } else {
                // Delegate command to Explorer.
                remoteExplorer.onDataReceived(option, msg);
            }

            // When the operation finishes, an active search triggers a refresh of the remote
            // explorer before the search state is reset; the casts hold because initGui creates a
            // RemoteExplorer.
            if (message.isFinished()) {
                if (true == ((RemoteExplorer) remoteExplorer).isSearchActive()) {
                    refreshExplorer(false);
                }
                ((RemoteExplorer) remoteExplorer).resetSearch();
            }
        } else {
            DebugLog.log("Invalid data in receive: " + msg, DebugLog.LogLevel.ERROR, true);
        }

        // Codes 82 and 1100 are sent on every call, in this order, whatever the message was.
        clientHandler.convert(82, null);
        clientHandler.convert(1100, null);
    }

    /**
     * Shows the status of an operation in the status line and refreshes the explorers.
     */
    void handleStatus(KMessageStatus status) {
        // Failed statuses are logged as warnings only while status tracing is on.
        if (DebugFlags.traceStatus && false == status.isSucceed()) {
            DebugLog.log("Receive Status failed: " + status, DebugLog.LogLevel.WARNING, false);
        }

        // An operation without a label leaves opName empty, so texts built from opName lose the
        // operation word but are still shown.
        Integer operationLabel = operationLabel(status.getOperation());
        String opName = "";
        String fileName = "";

        if (null != operationLabel) {
            LiveLayoutBase base = guiWindow;
            opName = base.getContext().getString(operationLabel);
        }

        KPath path = status.getPath();
        if (null != path) {
            fileName = path.getFullName();
        }

        // Each reason picks one message for the status line; reasons without a case show nothing
        // but still reach the explorer refresh below.
        switch (status.getReason()) {
            case 3:
                // With no path or an empty name, reason 3 names some items from the skin instead;
                // the operation's label key fills %act%, and the name gets a trailing full stop.
                if (fileName.length() <= 0) {
                    fileName = FileSkinStrings.getStringFromApi(skin, FileSkinStrings.clnMsgSomeItemsKey);
                }
                statusBar.showFormattedPair("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.cannotActionItemKey, "%act%", operationLabel,
                        "", fileName + ".", 3);

                // For remote paths only, a failed CREATE sends code 2003 with a CREATE path info,
                // and a failed RENAME returns the remote explorer to the item's parent.
                if (path instanceof ShareVirtualPath) {
                    if (status.getOperation().equals(KFSOperation.CREATE)) {
                        OperationPathInfo operationPathInfo = new OperationPathInfo(KFSOperation.CREATE, path);
                        clientHandler.convert(2003, operationPathInfo);
                    } else if (status.getOperation().equals(KFSOperation.RENAME)) {
                        remoteExplorer.navigateTo(path.getParent(), true);
                    }
                }
                break;
            case 7:
                if (fileName.length() <= 0) {
                    fileName = FileSkinStrings.getStringFromApi(skin, FileSkinStrings.clnMsgSomeItemsKey);
                }
                // Example: an operation labelled Delete on a.txt gives the inserted text "delete:
                // a.txt".
                statusBar.showNumberFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.explorerNoPermissionKey, "",
                        opName.toLowerCase() + ": " + fileName, 3);
                if (status.getOperation().equals(KFSOperation.RENAME) &&
                        path instanceof ShareVirtualPath) {
                    // Back to parent of invalid folder.
                    remoteExplorer.navigateTo(path.getParent(), true);
                }
                break;
            case 8:
                statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.sameFileExistsKey, 3);
                break;
            case 9:
                // Reasons 9 and 21 both go to handleMissingItem, which picks the explorer by the
                // path's class.
                handleMissingItem(status.getPath());
                break;
            case 15:
                // The name holds characters a file name may not contain; they are listed.
                statusBar.showNumberFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                        SkinStrings.MSG_UNALLOWED_SYMBOLS_ID, "", invalidNameChars, 3);
                break;
            case 18:
                // No media.
                statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.clnMsgErrNoMediaKey, 3);
                break;
            case 20:
                // Media is write protected.
                statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.mediaWriteProtectedKey, 3);
                break;
            case 21:
                handleMissingItem(path);
                break;
            case 22: {
                String name = "";
                if (null != path) {
                    name = path.getFullName();
                }
                statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.clientOnRemoteExistNotKey,
                        "%item%", name, "", "", 3);
                break;
            }
            // Besides the message, a DELETE path info with code 2003 goes to the handler for the
            // missing virtual folder.
            case 102: {
                statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.virtualFolderNotExistKey,
                        "%folder%", fileName, "", "", 3);

                OperationPathInfo operationPathInfo = new OperationPathInfo(KFSOperation.DELETE, path);
                clientHandler.convert(2003, operationPathInfo);
                break;
            }
            case 104:
                // Stop spinner.
                ((LiveLayout) guiWindow).getRemoteLoadLabel().setVisible(false);

                statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.clnMsgNoResponseKey, 3);
                break;
            case 105:
                statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.clnErrBusyKey, 3);
                break;
            case 106:
                statusBar.showNumber("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.fileExistInQueueKey, 3);
                break;
            case 107: {
                // With an item name, the single-item message gets %operation% replaced by the
                // lower-case label, for example "rename", and %item% by the name, and the break
                // inside the if ends the case; without a name it uses the same text as reason 108.
                String loggedItem = "";

                if (null != path) {
                    loggedItem = path.getFullName();
                }
                if (0 < loggedItem.length()) {
                    String message = statusBar.formatNumber(FileSkinStrings.noFatalErrorKey);
                    message = StringUtils.replace(message, "%operation%", opName.toLowerCase());
                    message = StringUtils.replace(message, "%item%", loggedItem);
                    statusBar.showText("PLFTCLNT_LIVE.StatusLineMessage",
                            message, "", "", 3);
                    break;
                }
                statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.multipleIoErrorsKey,
                        "%operation%", opName.toLowerCase(), "", "", 3);
                break;
            }
            case 108:
                statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                        FileSkinStrings.multipleIoErrorsKey,
                        "%operation%", opName.toLowerCase(), "", "", 3);
                break;
            default:
                // Do nothing for another reason's group.
                break;
        }// switch

        // Refresh and focus the explorer of the current side.
        if (currentView != VIEW_LOCAL && !(path instanceof LocalPath)) {
            if (currentView == VIEW_REMOTE || path instanceof ShareVirtualPath) {
                remoteExplorer.reloadItems();
                remoteExplorer.getTable().requestFocusInWindow();
            }
        } else {
            localExplorer.reloadItems();
            localExplorer.getTable().requestFocusInWindow();
        }

        // A finished operation also refreshes the remote path, whichever side it concerned.
        if (status.isFinished()) {
            remoteExplorer.refreshPath();
        }
    }

    /**
     * Updates the status line and tooltip of the local or remote explorer.
     */
    void updateTransferStatus(FileTableController table) {
        // Any controller that is not a LocalExplorer, null included, updates the remote line.
        String statusId = null;

        if (table instanceof LocalExplorer) {
            statusId = "PLFTCLNT_LIVE.StatusLineLocal";
        } else {
            statusId = "PLFTCLNT_LIVE.StatusLineRemote";
        }

        String statusText = null;
        String tooltipText = null;

        if (null != table) {
            table.initSortFilter();

            // The sort counter supplies the totals and the filter counter, when it has items, the
            // filtered values shown beside them.
            ResourceCounter sort = table.getSortState();
            ResourceCounter filter = table.getFilterState();
            //
            // Collect information.
            //
            String allFiles = Long.toString(sort.getCount());
            String allFolder = Long.toString(sort.getFileCount());
            String allDrives = Long.toString(sort.getFolderCount());
            String allBytes = Toolbox.bytesToDisplay(sort.getTotalSize(), " B", " KB", " MB");

            // A null filter or one with zero items counts as no filtering. With a filter, the
            // tooltip gets eight values, filtered ones at {0} to {3} and totals at {4} to {7};
            // showing 5 of 120 items puts "5" at {0} and "120" at {4}.
            if (null != filter && filter.getCount() > 0) {
                // Filtering exists - show different detail in status location.
                String filteredFiles = Long.toString(filter.getCount());
                String filteredFolder = Long.toString(filter.getFileCount());
                String filteredDrive = Long.toString(filter.getFolderCount());
                String filteredBytes = Toolbox.bytesToDisplay(filter.getTotalSize(), " B", " KB", " MB");

                // Bottom status
                Object[] arguments = {filteredFiles, filteredBytes};
                statusText = MessageFormat.format(remoteProgressFormat, arguments);

                // Tool tip status.
                Object[] tooltipValues = {filteredFiles, filteredFolder, filteredDrive, filteredBytes,
                        allFiles, allFolder, allDrives, allBytes};
                tooltipText = MessageFormat.format(remoteDetailFormat, tooltipValues);
            } else if (null != sort) {
                // Bottom status.
                Object[] arguments = {allFiles, allBytes};
                statusText = MessageFormat.format(localProgressFormat, arguments);

                // Tool tip status.
                Object[] tooltipValues = {allFiles, allFolder, allDrives, allBytes};
                tooltipText = MessageFormat.format(localDetailFormat, tooltipValues);
            }
        }

        // Update the status line only when its text changed.
        boolean isUpdate = true;
        // Each line keeps its own last text, so a change on one side never suppresses the update
        // of the other. The tooltip is set on every call, changed or not.
        if (statusId.equals("PLFTCLNT_LIVE.StatusLineLocal")) {
            if (true == lastLocalStatus.equals(statusText)) {
                isUpdate = false;
            } else {
                lastLocalStatus = statusText;
            }
        }
        //
        if (statusId.equals("PLFTCLNT_LIVE.StatusLineRemote")) {
            if (true == lastRemoteStatus.equals(statusText)) {
                isUpdate = false;
            } else {
                lastRemoteStatus = statusText;
            }
        }

        if (true == isUpdate) {
            statusBar.showText(statusId, statusText, "", "", 0);
        }

        statusBar.setTooltip(statusId, tooltipText);
    }

    /**
     * Provided queue statistics and update status line.
     * In case when queue is empty - clear status.
     *
     * @param statistics - statistics of queue for showing.
     */
    public void updateQueueStatus(TransferStatistics statistics) {
        // A null statistics object and one with a zero count both clear the queue line and its
        // tooltip.
        if (null == statistics) {
            clearQueueStatus();
            return;
        }

        // Reading under the statistics object's monitor keeps any writer that locks the same
        // object from changing counters between the getters below.
        synchronized (statistics) {
            if (0L < statistics.getCount()) {
                String sizeQueue = Toolbox.bytesToDisplay(statistics.getTotalSize(), " B", " KB", " MB");
                String sizeCompleted = Toolbox.bytesToDisplay(statistics.getCompletedBytes(), " B", " KB", " MB");
                String sizeFailed = Toolbox.bytesToDisplay(statistics.getFailedBytes(), " B", " KB", " MB");

                // The bytes of the active downloads and uploads (the limits the queue totals) are
                // shown as rates with B/s, KB/s or MB/s units, and are passed as {2} and {3} of
                // the summary format.
                String speedQueue = Toolbox.bytesToDisplay(statistics.getLimitCount(), " B/s", " KB/s", " MB/s");
                String speedCompleted = Toolbox.bytesToDisplay(statistics.getLimitBytes(), " B/s", " KB/s", " MB/s");

                // Bottom status.
                Object[] bottomValues = {Long.toString(statistics.getCount()), sizeQueue};
                String statusText = MessageFormat.format(queueStatusFormat, bottomValues);

                // Tool tip status let as list of statistics.
                StringBuffer tooltipStatus = new StringBuffer(0);

                // First line Speed information if there is some at view.
                String first;

                // The first line of the status shows the item count until at least one transfer
                // downloads or uploads. After that it shows the speed line.
                if (0 >= statistics.getCompletedCount() && 0 >= statistics.getFailedCount()) {
                    first = statusText;
                } else {
                    Object[] speed = {speedQueue, speedCompleted};
                    first = MessageFormat.format(queueSpeedFormat, speed);
                }

                // Each tooltip line starts with a newline and appears only for a non-zero counter.
                // Example: 2 completed with 1 retried gives 2, fileLabel, then (1 bytesLabel), a
                // space, a comma and the completed size.
                if (0 < statistics.getCompletedCount()) {
                    tooltipStatus.append("\n").append(statistics.getCompletedCount()).append(" ").
                            append(fileLabel);

                    // The queued downloads (retried count) are only shown inside the downloading
                    // line, so they are dropped when nothing downloads. The same holds for the
                    // queued uploads (deleted count) inside the uploading line.
                    if (0 < statistics.getRetriedCount()) {
                        tooltipStatus.append(" (").
                                append(statistics.getRetriedCount()).append(" ").
                                append(bytesLabel).
                                append(") ");
                    }

                    tooltipStatus.append(", ").append(sizeCompleted);
                }

                if (0 < statistics.getFailedCount()) {
                    tooltipStatus.append("\n").append(statistics.getFailedCount()).append(" ").
                            append(folderLabel);

                    if (0 < statistics.getDeletedCount()) {
                        tooltipStatus.append(" (").
                                append(statistics.getDeletedCount()).append(" ").
                                append(bytesLabel).
                                append(") ");
                    }
                    tooltipStatus.append(", ").append(sizeFailed);
                }
                if (0 < statistics.getPausedCount()) {
                    tooltipStatus.append("\n").append(statistics.getPausedCount()).append(" ").
                            append(pendingLabel).append(" ");
                }
                if (0 < statistics.getSkippedCount()) {
                    tooltipStatus.append("\n").append(statistics.getSkippedCount()).append(" ").
                            append(errorLabel);
                }
                if (0 < statistics.getCancelledCount()) {
                    tooltipStatus.append("\n").append(statistics.getCancelledCount()).append(" ").
                            append(skippedLabel);
                }
                if (0 < statistics.getPendingCount()) {
                    tooltipStatus.append("\n").append(statistics.getPendingCount()).append(" ").
                            append(retryLabel);
                }

                // Tooltip
                Object[] tootipValues = {statusText, tooltipStatus.toString(), speedQueue, speedCompleted};
                String toolTipText = MessageFormat.format(queueSummaryFormat, tootipValues);

                // The line shows first, so it switches from the count to the rates once a
                // completed or failed counter is non-zero; the full summary sits in the tooltip.
                statusBar.showText("PLFTCLNT_LIVE.StatusLineQueue", first, "", "", 0);
                statusBar.setTooltip("PLFTCLNT_LIVE.StatusLineQueue", toolTipText);

                if (DebugFlags.traceQueueStates) {
                    DebugLog.debug("\n\nQUEUE STATUS:\n" + toolTipText + "\n");
                }
            } else {
                clearQueueStatus();
            }
        }
    }

    private void clearQueueStatus() {
        // An empty text and a null tooltip replace whatever statistics were shown.
        statusBar.showText("PLFTCLNT_LIVE.StatusLineQueue", "", "", "", 0);
        statusBar.setTooltip("PLFTCLNT_LIVE.StatusLineQueue", null);

    }

    void handleOperationPath(OperationPathInfo op) {
        // A null operation is ignored; CREATE, DELETE and RENAME all go to handleMissingItem with
        // the path, while BROWSE or any other operation does nothing.
        KOperationBase command = op.getOperation();

        if (null == command) {
            return;
        }

        KPath path = op.getPath();

        if (command.equals(KFSOperation.CREATE)) {
            handleMissingItem(path);
        } else if (command.equals(KFSOperation.DELETE)) {
            handleMissingItem(path);
        } else if (command.equals(KFSOperation.RENAME)) {
            handleMissingItem(path);
        } else if (command.equals(KFSOperation.BROWSE)) {
        }
    }

    /**
     * Show message that the item with path does not exist and navigate its explorer to a valid path.
     *
     * @param path - resource key.
     */
    private void handleMissingItem(KPath path) {
        // The path's class picks both explorer and branch: a LocalPath walks up to an existing
        // folder, a ShareVirtualPath is removed from the remote explorer and reported to the
        // handler; other classes leave message and itemName null and end at the warning below.
        if (null != path) {
            FileTableController explorer = explorerFor(path);

            String itemName = null;
            Integer message = null;
            if (null != explorer) {
                KPath newPath = null;
                if (path instanceof LocalPath) {
                    message = FileSkinStrings.clientOnLocalExistNotKey;

                    itemName = path.getFullName();
                    LocalPath checkPath = (LocalPath) ((LocalPath) path).getParent();

                    // Find the nearest existing parent.
                    while (null != checkPath && false == checkPath.exists()) {
                        itemName = checkPath.getFullName();
                        checkPath = (LocalPath) checkPath.getParent();
                    }// while

                    if (null != checkPath) {
                        newPath = checkPath;
                    } else {
                        newPath = explorer.getPathModel().getRootPath();
                    }

                    statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                            FileSkinStrings.clientOnLocalExistNotKey,
                            "%item%", itemName, "", "", 3);
                } else if (path instanceof ShareVirtualPath) {
                    message = FileSkinStrings.clientOnRemoteExistNotKey;

                    KPath currentPath = explorer.getPathModel().getCurrentPath();
                    // The current path is read before the item is removed from the explorer; the
                    // handler then gets a DELETE status message for the item with code 5002.
                    explorer.removePath(path);

                    KFSStatusMessage statusMessage = new KFSStatusMessage(
                            201,
                            null, KFSOperation.DELETE, path);

                    clientHandler.convert(5002,
                            statusMessage);

                    // The explorer navigates to its current path again when isInParent holds, to
                    // the item's parent when the item is the current path or
                    // currentPath.isInPath(path) holds, and not at all otherwise.
                    if (path.isInParent(currentPath)) {
                        newPath = currentPath;
                    } else if (path.equals(currentPath) || currentPath.isInPath(path)) {
                        newPath = path.getParent();
                    }

                    itemName = path.getFullName();
                }

                if (null != newPath) {
                    // An empty target path is never navigated to.
                    if (!newPath.isEmpty()) {
                        explorer.navigateTo(newPath, true);
                    }
                }
            } else {
                DebugLog.log("GuiClient::doNoExistItem() explorer are null", DebugLog.LogLevel.WARNING,
                        false);
            }

            // Reached with a null message or name when the path is of neither known class or no
            // explorer matched; then no status text is shown.
            if (null == message || null == itemName) {
                DebugLog.warn("GuiClient::doNoExistItem() Can't set status error because of NPE ");
                return;
            }
            // Status view.
            statusBar.showFormatted("PLFTCLNT_LIVE.StatusLineMessage",
                    message, "%item%", itemName, "", "", 3);

        } else {
            DebugLog.log("GuiClient::doNoExistItem() path are null", DebugLog.LogLevel.WARNING, false);
        }
    }

    /**
     * Return correct explorer for path due to it's kind.
     *
     * @param path - to get kind for Explorer resolving.
     * @return FileTableController explorer corresponding to path type.
     */
    private FileTableController explorerFor(KPath path) {
        // Any other KPath class gives null, which handleMissingItem logs as a warning.
        FileTableController explorer = null;

        if (path instanceof ShareVirtualPath) {
            explorer = remoteExplorer;
        } else if (path instanceof LocalPath) {
            explorer = localExplorer;
        }

        return explorer;
    }

    private Integer operationLabel(KOperationBase operation) {
        // Returns the skin string key for the six known operations and null otherwise;
        // handleStatus then leaves the operation text empty.
        Integer opName = null;
        if (null == operation) {
            // Nothing to say as operation are not specified.
            return null;
        }

        if (operation.equals(KFSOperation.BROWSE)) {
            opName = FileSkinStrings.browseKey;
        } else if (operation.equals(KFSOperation.DOWNLOAD)) {
            opName = FileSkinStrings.downloadKey;
        } else if (operation.equals(KFSOperation.UPLOAD)) {
            opName = FileSkinStrings.UPLOAD_ID;
        } else if (operation.equals(KFSOperation.CREATE)) {
            opName = FileSkinStrings.createKey;
        } else if (operation.equals(KFSOperation.DELETE)) {
            opName = FileSkinStrings.deleteKey;
        } else if (operation.equals(KFSOperation.RENAME)) {
            opName = FileSkinStrings.renameKey;
        }

        return opName;
    }

    private void bindKeyListeners() {
        // Both checks repeat the caller's debug condition and also exclude embedded mode, where
        // the tables used below do not exist.
        if (DebugFlags.debugEx) {
            if (!isEmbedded) {
                KeyAdapter keyListener = new KeyAdapter() {
                    // Debug shortcuts Ctrl+Shift+F8 .. F12.
                    @Override
                    public void keyPressed(KeyEvent e) {
                        if (e.isControlDown() && e.isShiftDown()) {
                            int key = e.getKeyCode();

                            if (!isEmbedded) {
                                // F12, F8 and F9 need the standalone handler and queue controller;
                                // F9 uses the dialogHelper field directly, which initGui has
                                // already filled.
                                if (key == KeyEvent.VK_F12) {
                                    clientHandler.initStorage();
                                } else if (key == KeyEvent.VK_F8) {
                                    clientHandler.convert(5004, null);
                                } else if (key == KeyEvent.VK_F9) {
                                    dialogHelper.convert(12000, null);
                                }
                            }

                            // F11 sends command 1 and F10 command 2 for this client's own server
                            // through the static service call, after giving the tree dialog the
                            // skin; without a server name both only log a warning.
                            if (key == KeyEvent.VK_F10 || key == KeyEvent.VK_F11) {
                                if (null != serverName) {
                                    FileTreeDialog.setSkinApi(skin);
                                    if (key == KeyEvent.VK_F11) {
                                        FileShareService.executeCmd(serverName, 1, null);
                                    } else if (key == KeyEvent.VK_F10) {
                                        FileShareService.executeCmd(serverName, 2, null);
                                    }
                                } else {
                                    DebugLog.log("Cannot observer not own server Data Storage",
                                            DebugLog.LogLevel.WARNING, false);
                                }
                            }
                        }
                    }
                };
                // The same listener goes on both explorer tables, the queue table and the queue
                // table's parent.
                remoteExplorer.getTable().addKeyListener(keyListener);
                localExplorer.getTable().addKeyListener(keyListener);

                JTable table = guiWindow.getQueueTable();
                table.addKeyListener(keyListener);
                table.getParent().addKeyListener(keyListener);
            }
        }
    }

    private void installFocusPolicy() {
        // The policy goes on the layout's content pane, which is made a focus cycle root first
        // because AWT consults a container's own traversal policy only when it is a focus cycle
        // root.
        JComponent parent = guiWindow.getContentPane();

        // An existing policy will be replaced; log it.
        if (null != parent.getFocusTraversalPolicy()) {
            DebugLog.log("Current focus traversal policy will be replaced " +
                    parent.getFocusTraversalPolicy(), DebugLog.LogLevel.WARNING, false);
        }

        // Focus cycle policy root.
        if (false == parent.isFocusCycleRoot()) {
            parent.setFocusCycleRoot(true);
        }

        Object object = new ExplorerFocusPolicy();
        parent.setFocusTraversalPolicy((ExplorerFocusPolicy) object);

        // Check or was it installed.
        if (object != parent.getFocusTraversalPolicy()) {
            DebugLog.log("Cannot set properly focus traversal policy " +
                    parent.getFocusTraversalPolicy(), DebugLog.LogLevel.WARNING, false);
        } else {
            localExplorer.getTable().installKeyBindings();
            remoteExplorer.getTable().installKeyBindings();
            queueExplorer.getTable().installKeyBindings();
        }
    }

    private void notifyViewAction(int actionId) {
        // Maps view ids 1, 2 and 3 to handler codes 80, 81 and 84; any other id sends nothing.
        if (actionId == VIEW_LOCAL) {
            clientHandler.convert(80, null);
        } else if (actionId == VIEW_REMOTE) {
            clientHandler.convert(81, null);
        } else if (actionId == VIEW_QUEUE) {
            clientHandler.convert(84, null);
        }
    }

    /**
     * Tab order runs as a fixed ring of local, remote and queue tables; components outside the
     * ring fall back to the container order of the base policy.
     */
    private final class ExplorerFocusPolicy extends ContainerOrderFocusTraversalPolicy {

        private final ArrayList components;

        public ExplorerFocusPolicy() {
            // The three tables are copied once at construction, so they must exist when
            // installFocusPolicy creates the policy.
            components = new ArrayList(3);

            components.add(localExplorer.getTable());
            components.add(remoteExplorer.getTable());
            components.add(queueExplorer.getTable());
        }

        @Override
        public Component getComponentBefore(Container parent, Component comp) {
            Component component = nextComponent(parent, comp, false);
            if (null == component) {
                return super.getComponentBefore(parent, comp);
            }
            return component;
        }

        @Override
        public Component getComponentAfter(Container parent, Component comp) {
            Component component = nextComponent(parent, comp, true);

            if (null == component) {
                return super.getComponentAfter(parent, comp);
            }

            return component;
        }

        private Component nextComponent(Container parent, Component currrent, boolean isAfter) {
            // From any text field the next or previous component, in either direction, is the
            // table of the current view; with no current view it falls through to the ring search,
            // which finds no text field and returns null.
            if (currrent instanceof JTextField) {
                if (currentView == VIEW_LOCAL) {
                    return localExplorer.getTable();
                } else if (currentView == VIEW_REMOTE) {
                    return remoteExplorer.getTable();
                } else if (currentView == VIEW_QUEUE) {
                    return queueExplorer.getTable();
                }
            }

            Component next = null;

            // Example: forward from the queue table at index 2 wraps to the local table at 0, and
            // backward from the local table wraps to the queue table at 2.
            for (int i = 0; i < components.size(); i++) {
                if (currrent.equals((Component) components.get(i))) {
                    int select;
                    if (isAfter) {
                        // Will be next.
                        if (i < components.size() - 1) {
                            select = i + 1;
                        } else {
                            select = 0;
                        }
                    } else {
                        // Will be previous.
                        if (i > 0) {
                            select = i - 1;
                        } else {
                            select = components.size() - 1;
                        }
                    }

                    next = (Component) components.get(select);
                    break;// for loop.
                }// if current component
            }// loop for all components.

            return next;
        }

        @Override
        public Component getFirstComponent(Container parent) {
            // The first and last components are the local and queue tables whatever the container
            // holds.
            return (Component) components.get(0);
        }

        @Override
        public Component getLastComponent(Container parent) {
            return (Component) components.get(components.size() - 1);
        }
    }

    class SplitterListener extends ComponentAdapter implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change of the main splitter refreshes the skin.
            refreshSkin();
        }

        /**
         * At the main splitter's first size: the dividers at their ratios, then where the window
         * left them last.
         */
        @Override
        public void componentResized(ComponentEvent evt) {
            // Works only once: at the first call with a non-zero height it unregisters itself as
            // component listener, so later resizes do not move the dividers again.
            if (mainSplitter.getHeight() > 0) {
                mainSplitter.removeComponentListener(this);
                // The inner splitter gets its size from the main one's layout; a ratio needs that size.
                mainSplitter.validate();
                // The inner ratio is set before the outer one, then stored locations are applied
                // in standalone mode; embedded mode keeps the ratios.
                localRemoteSplitter.setDividerLocation(localRemoteDividerRatio);
                mainSplitter.setDividerLocation(mainDividerRatio);
                if (!isEmbedded) {
                    importDividers(configuration.getGuiState());
                }
            }
        }
    }

    /**
     * Forwards received messages to the client handler.
     */
    class ClientListener implements MessageHandler {
        public void handle(Object object) {
            // The received object is not passed on; every message sends code 6002 with no data.
            clientHandler.convert(6002, null);
        }
    }

    /**
     * Listen for user interaction with UI views.
     */
    private class ViewListener implements LiveView {

        /**
         * Get view explorer for id.
         *
         * @param explorerId - explorer parameter as LOCAL[1] or REMOTE[2].
         * @return explorer for the id, or null.
         */
        private final FileTableController getExplorer(int explorerId) {
            // Only ids 1 and 2 map to explorers; the queue id and others give null with a logged
            // warning, and callers then skip the action.
            FileTableController explorer = null;

            if (VIEW_LOCAL == explorerId) {
                explorer = getLocalExplorer();
            } else if (VIEW_REMOTE == explorerId) {
                explorer = getRemoteExplorer();
            }

            if (null == explorer) {
                DebugLog.log("No valid explorer for id: " + explorerId, DebugLog.LogLevel.WARNING, true);
            }

            return explorer;
        }

        /**
         * Take action for explorers or transfer queue views.
         *
         * @param actionId - identifier of view menu item.
         */
        public void selectItems(int actionId) {
            // Forwards the id to notifyViewAction, which turns ids 1 to 3 into handler codes.
            notifyViewAction(actionId);
        }

        /**
         * Show the view menu of the explorer.
         *
         * @param explorerId - explorer as TO_LOCAL or TO_REMOTE
         */
        public void showViews(int explorerId, JComponent caller) {
            // Does nothing while the view manager is null, as in embedded mode.
            if (null != viewManager) {
                viewManager.showViewMenu(caller, explorerId);
            }
        }

        /**
         * Show the filter menu of the explorer.
         *
         * @param explorerId - explorer as TO_LOCAL or TO_REMOTE
         */
        public void showFilter(int explorerId, JComponent caller) {
            if (null != viewManager) {
                viewManager.showFilterMenu(caller, explorerId);
            }
        }

        /**
         * Explorer refresh when user click on explorer refresh button.
         *
         * @param explorerId - table to refresh.
         */
        public void refresh(int explorerId) {
            if (null != clientHandler) {
                FileTableController explorer = getExplorer(explorerId);

                if (null != explorer) {
                    // Check state.
                    explorer.isBusy();
                }

                // A local refresh sends code 72 and a remote one 71; other ids send nothing.
                if (explorerId == VIEW_LOCAL) {
                    clientHandler.convert(72, null);
                } else if (explorerId == VIEW_REMOTE) {
                    clientHandler.convert(71, null);
                }
            }
        }

        public void setDialogParent(JComponent owner) {
            // owner is not used; the call only refreshes the view manager.
            if (null != viewManager) {
                viewManager.refresh();
            }
        }

        /**
         * Create new folder in the explorer.
         *
         * @param explorerId - explorer for action.
         */
        public void newFolder(int explorerId) {
            // newFolder, deleteSelected, rename and selectAll act only when getExplorer returns an
            // explorer for id 1 or 2.
            FileTableController explorer = getExplorer(explorerId);
            if (null != explorer) {
                explorer.createFolder();
            }
        }

        /**
         * Delete selected items.
         *
         * @param explorerId - explorer for action.
         */
        public void deleteSelected(int explorerId) {
            FileTableController explorer = getExplorer(explorerId);
            if (null != explorer) {
                explorer.deleteSelected();
            }
        }

        public void rename(int explorerId) {
            if (DebugFlags.traceGui) {
                DebugLog.log(DebugFlags.tempDir, "Rename from panel N: " + explorerId +
                        " = " + ((explorerId == VIEW_LOCAL) ? "local" : "remote"));
            }
            FileTableController explorer = getExplorer(explorerId);

            if (null != explorer) {
                explorer.beginRename();
            }
        }

        public void selectAll(int explorerId) {
            FileTableController explorer = getExplorer(explorerId);
            if (null != explorer) {
                explorer.selectAll();
            }
        }

        public void showView(final int explorerId) {
            FileTableController explorer = getExplorer(explorerId);
            if (null != explorer) {
                explorer.onHide();
            }
        }

        public void raisePriority() {
            // Queue actions go to the queue controller by code; the priority changes pass an
            // Integer of 1 with codes 30 and 31, the other actions no data.
            getDialogHelper().convert(30, new Integer(1));
        }

        public void lowerPriority() {
            getDialogHelper().convert(31, new Integer(1));
        }

        public void startTransfer() {
            getDialogHelper().convert(33, null);
        }

        public void startAllTransfers() {
            getDialogHelper().convert(1300, null);
        }

        public void pauseTransfer() {
            getDialogHelper().convert(54, null);
        }

        public void pauseAllTransfers() {
            getDialogHelper().convert(1301, null);
        }

        public void deleteTransfer() {
            getDialogHelper().convert(32, null);
        }

        public void deleteAllTransfers() {
            getDialogHelper().convert(34, null);
        }

        public void toggleSelectedTransfer() {
            if (null != clientHandler) {
                // Sends the same code 84 that notifyViewAction sends for the queue view.
                clientHandler.convert(84, null);
            }
        }

        public void setIconView(Integer data) {
            if (null != clientHandler) {
                // Passes the given data unchanged with code 60, only when a handler exists.
                clientHandler.convert(60, data);
            }
        }

        public void selectAllTransfers() {
            getDialogHelper().convert(1400, null);
        }
    }
}// E.O.F.
