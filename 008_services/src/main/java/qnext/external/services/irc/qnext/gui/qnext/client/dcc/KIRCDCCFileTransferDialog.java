/*
 * Shows a table of DCC file transfers, sent and received, and reacts to transfer events to update
 * each row's progress, speed and state. create loads the skin frame and embeds the dialog's panel.
 * setupTable must run before any request or accept, because it creates the queue that onRequest
 * and completeTransfer hand transfers to. Incoming files wait in pendingOverwrites, keyed by row
 * id, until the Accept button (onClose) or Accept All mode (onRefresh) resolves them through
 * decideOverwrite and handleOverwriteResult. overwriteAction holds an all-files choice from the
 * overwrite dialog, and that choice is reused until a batch ends.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.dcc;

import com.zalrelix.common.dialog.overwrite.FileNameVerifier;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.common.gui.table.TypeMismatchException;
import qnext.external.services.common.gui.transfer.TransferTableDialog;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DccFileTransfer;
import qnext.external.services.irc.qnext.j.DccTransferQueue;
import qnext.external.services.irc.qnext.gui.qnext.chat.ListenerPanel;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.support.DefaultFileActions;
import qnext.external.services.irc.qnext.support.FileActions;
import qnext.external.services.lib.common.file.FileOps;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

/**
 * Dialog listing DCC file transfers, both sent and received.
 */
public class KIRCDCCFileTransferDialog extends TransferTableDialog implements DCCFileListener
{

    /**
     * Hook run by onDataChanged whenever the table data changes, despite its name.
     */
    public interface CloseCallback
    {

        void onClose();

    }

    private CloseCallback closeCallback;
    private final String sendLabel;
    private final String acceptLabel;
    private final String saveLabel;
    /**
     * Constant false and not read by the code shown here.
     */
    private static final boolean debugFlag = false;
    /**
     * Flag used for "Accept All" button
     */
    private boolean batchMode = false;
    /**
     * Maps a row id (Long) to the wall-clock millis of its start event; computeSpeed reads it and
     * finished/failed remove it.
     */
    private HashMap startTimes = new HashMap();
    private final Calendar calendar = Calendar.getInstance();
    /**
     * Maps a row id (Long) to the saved Object[] of a received file still waiting for an overwrite
     * decision; its presence drives the Accept button.
     */
    private HashMap pendingOverwrites = new HashMap();
    /**
     * True only while decideOverwrite has an OverwriteDlg open; toFront checks it.
     */
    private boolean dialogShowing = false;
    /**
     * Sentinel for overwriteAction meaning no remembered all-files choice, so every file is judged
     * on its own.
     */
    private static int NO_ACTION = -100;
    private int overwriteAction = NO_ACTION;
    private FileActions pathListener;
    private static final boolean enabledFlag = true;
    private DccTransferQueue transferLog;
    /**
     * Index 0 applies when a transfer ends done, index 1 when it ends stopped; both false by
     * default, so the dialog stays open.
     */
    private boolean[] hideOnFinish = new boolean[] { false, false };
    /**
     * When set, setVisible and toFront act on the owner window instead of this dialog.
     */
    private boolean delegateToOwner = false;

    public static KIRCDCCFileTransferDialog create(final SkinPanelParams context, BaseAPI services) throws SkinException {
        // The skin extension is loaded only the first time, when no frame with this name exists
        // yet; later calls reuse it.
        if (false == context.getSkinApi().getUtility().frameExists("PLIRCCLNTDCCDialog")) {
            if (null == context.getSkinApi().loadSkinExtension(
                    new DialogExtension(), //dummy object
                    "qnext/external/services/irc/PLIRCCLNTDCCDialog.xml",
                    "qnext/external/services/irc")) {
                throw new SkinException("Unable to load default skinApi extension!");
            }
        }
        final SkinApplication skinApplication = new SkinApplication();
        //attach skin, initialize its windows control widgets
        skinApplication.initializeSkin(context.getSkinApi().getSkin(),
                null, "PLIRCCLNTDCCDialog", true, true);
        //attach skin to context
        context.setSkinFrame(skinApplication);
        final KIRCDCCFileTransferDialog dialog =
                (KIRCDCCFileTransferDialog) context.getLayout().createChildDialog(KIRCDCCFileTransferDialog.class);
        // From here on showing and raising go through the owner window that hosts the skin frame.
        dialog.useOwnerWindow();

        if (context.getCallback() instanceof ListenerPanel) {
            ((ListenerPanel) context.getCallback())
                    .setContainer(skinApplication.getSkinContentPane());
        }

        // Window-control listener: each of the two handled event ids moves the skin frame to one
        // window state (maximized or normal) and does nothing if it is already there; other ids
        // are ignored.
        final ActionListener listener = new ActionListener() {

            public void actionPerformed(ActionEvent e) {

                switch (e.getID()) {

                    case 40010:
                        if (skinApplication.getWindowState() != SkinFrame.WINDOW_MAXIMIZE) {
                            skinApplication.setWindowState(SkinFrame.WINDOW_MAXIMIZE);
                        }
                        break;

                    case 40011:
                        if (skinApplication.getWindowState() != SkinFrame.WINDOW_NORMAL) {
                            skinApplication.setWindowState(SkinFrame.WINDOW_NORMAL);
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        services.registerWindowControls(skinApplication.getTitle(), listener,
                true, true);

        // The dialog's own content container is placed inside the skin frame's wrapper panel, so
        // the table shows in the skinned window.
        final JPanel content = (JPanel)skinApplication.getSkinContentPane()
                        .findComponent("PLIRCCLNTDCCDialog.Panel.Wrapper");

        content.setLayout(new BorderLayout());
        content.add(dialog.getSkinContentPane().getContentContainer());
        //make sure all components are sized and positioned correctly
        skinApplication.getSkinContentPane().resizeComponents();
        return dialog;
    }

    private void useOwnerWindow() {
        delegateToOwner = true;
    }

    public KIRCDCCFileTransferDialog(SkinPanelParams context) throws SkinException {

        super(context);

        // Status texts are resolved once here from the skin's message set; acceptTransfer later
        // compares a status string against them to pick its branch.
        final IrcMessages mgr = IrcMessages.initialize(context.getSkinApi().getSkin());
        sendLabel = mgr.getMessageById(ModeFlags.sendStatus);
        acceptLabel = mgr.getMessageById(ModeFlags.acceptStatus);
        saveLabel = mgr.getMessageById(ModeFlags.saveStatus);
        setTitle(mgr.getMessageById(ModeFlags.dccTitle));
    }

    /**
     * Initialize event listeners.
     */
    @Override
    protected void bindEvents() {
    }

    /**
     * Initialize GUI elements.
     */
    @Override
    protected void buildUi() {

        // Only columns 0 and 3 stay visible; the other listed columns are hidden.
        hiddenColumns[0] = false;
        hiddenColumns[1] = true;
        hiddenColumns[2] = true;
        hiddenColumns[4] = true;
        hiddenColumns[5] = true;
        hiddenColumns[3] = false;
        hiddenColumns[3] = false;
        hiddenColumns[6] = true;
    }

    /**
     * Initialize GUI state.
     */
    public void setupTable() {

        // Also creates the transfer queue, which onRequest and completeTransfer need, so transfers
        // must not arrive before this call.
        super.open(null);
        transferLog = new DccTransferQueue();
        view.getTable().getTableHeader().setReorderingAllowed(false);

        // The Delete key runs onHide, which leaves the selected transfers and removes their rows.
        final AbstractAction action = new AbstractAction() {

            public void actionPerformed(ActionEvent e) {

                onHide();
            }
        };
        //the delete key removes the selected rows
        view.getTable().getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "DEL is pressed");
        view.getTable().getActionMap().put("DEL is pressed", action);

    }

    /**
     * Set fileaction callback, used to view a transferred file or explore
     * its directory.
     * 
     * @param pathListener
     */
    public void setPathListener(FileActions pathListener) {
        this.pathListener = pathListener;
    }

    /**
     * Does nothing while an overwrite dialog is showing; otherwise delegates
     * to the owner window if in use.
     */
    @Override
    public void toFront() {
        // While an overwrite dialog is open the request is ignored, so the table window is not
        // raised over that dialog.
        if (dialogShowing) {
            return;
        } else {
            if (false == delegateToOwner) {
                super.toFront();
            } else {
                getOwner().toFront();
            }
        }
    }

    /**
     * Ensure delegation to owner window if in use.
     */
    @Override
    public void setVisible(boolean b) {
        if (false == delegateToOwner) {
            super.setVisible(b);
        } else {
            getOwner().setVisible(b);
        }
    }

    public void setCloseCallback(CloseCallback callback) {
        closeCallback = callback;
    }

    /**
     * Set whether the dialog hides once all transfers are over.
     * 
     * @param hideWhenSendingComplete flag for hiding when a transfer is
     *            *completed*
     * @param hideWhenSendingStopped flag for hiding when a transfer is
     *            *stopped*
     */
    public void setHideOnFinish(boolean hideWhenSendingComplete,
            boolean hideWhenSendingStopped) {
        hideOnFinish = new boolean[] { hideWhenSendingComplete,
                hideWhenSendingStopped };
    }

    /* --------------------------------------------------------------
     * DCCFileListener methods - call back on various dcc activities
     * ---------------------------------------------------------- */

    public void started(final DccFileTransfer dccFile) {
        // Only the start time is recorded; transmitted needs it to compute a speed.
        recordStartTime(getId(dccFile));
    }

    public void transmitted(final Integer bytes, final DccFileTransfer dccFile) {
        final long id = getId(dccFile);
        // Fraction from 0 to 1, e.g. 512 bytes of a 2048-byte file gives 0.25.
        final double percent = ((double) (bytes.intValue())) / dccFile.getSize();
        final int speed = computeSpeed(bytes, dccFile);
        getModel().updateProgressById(id, percent, 5, speed);
    }

    public void finished(final DccFileTransfer dccFile) {
        final long id = getId(dccFile);
        // The row's state is changed before the start time is dropped and the buttons are
        // refreshed.
        getModel().setStateById(id, 11);
        clearStartTime(dccFile);
        updateButtonStates();
        //hide the dialog if requested for this kind of ending
        if ((dccFile.isDone() && hideOnFinish[0]) ||
                (dccFile.isStopped() && hideOnFinish[1])) {
            hideIfComplete();
        }
    }

    /**
     * Hides only when every row in the model counts as completed; one unfinished row keeps the
     * dialog visible.
     */
    private void hideIfComplete() {
        final long completedIds[] = getModel().getCompletedIds();
        final long allIds[] = getModel().getAllIds();
        if (completedIds.length == allIds.length) {
            setVisible(false);
        }

    }

    /**
     * A failed transfer also loses any pending overwrite entry, so the Accept button no longer
     * offers it.
     */
    public void failed(final DccFileTransfer dccFile) {
        final long id = getId(dccFile);
        getModel().setStateById(id, 10);
        clearStartTime(dccFile);
        //remove any pending overwrites
        pendingOverwrites.remove(new Long(id));
        updateButtonStates();
    }

    /**
     * Scans every row for a transfer that is not done and whose nick equals the given one exactly
     * (case-sensitive); rows without a transfer are skipped.
     */
    public boolean hasActiveTransferTo(final String nick) {
        boolean result = false;
        final long[] ids = getModel().getAllIds();
        for (int i = 0; i < ids.length; i++) {
            final DccFileTransfer dccFile = getTransfer(ids[i]);
            if (null != dccFile) {
                if (!dccFile.isDone()) {
                    if (dccFile.getNick().equals(nick)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;

    }

    /**
     * saved holds { IrcConnection, String event number, Integer depth }. The depth is the number of
     * parent directories kept in the name that is sent.
     */
    public synchronized void onRequest(final DccFileTransfer dccFile,
            final Object[] saved) {
        final long id = getId(dccFile);
        final String status = sendLabel;
        final int progress = 0;
        dccFile.addListener(this);
        dccFile.setState(1);
        dccFile.prepare();
        try {
            getModel().updateItem(id, dccFile.getNick(), progress, status,
                    dccFile.getSize(), 0, 0, -1, 6, dccFile);
        }
        catch (final TypeMismatchException ex) {
            DebugLog.log(ex, DebugLog.LogLevel.ERROR);
        }
        logCompletion(dccFile, (IrcConnection) saved[0],
                (String) saved[1], (Integer) saved[2]);
    }

    /**
     * Builds the name sent to the peer from the file name plus the given number of parent folders,
     * e.g. /a/b/c.txt with 1 gives "b" + separator + "c.txt". If the path has fewer parents,
     * getParentFile returns null, the loop throws, and the bare name is returned.
     */
    private static String relativePath(File file, int parents) {
        if (parents == 0) {
            return file.getName();
        }
        else {
            try {
                File parent = file;
                String relative = parent.getName();
                for (int i = 0; i < parents; i++) {
                    parent = parent.getParentFile();
                    relative = parent.getName() + File.separator + relative;
                }
                return relative;
            }
            catch (Exception ex) {
                return file.getName();
            }
        }
    }

    /**
     * Uses the dialog's current Accept All flag to choose the branch.
     */
    public synchronized void onAccept(final DccFileTransfer dccFile,
            final Object[] saved) {
        acceptTransfer(dccFile, saved, batchMode);
    }

    /**
     * For an incoming file saved[0] holds the size as an Integer; the same array later reaches
     * completeTransfer, which also reads the nick and event from saved[1] and saved[2]. In batch
     * mode the file is queued at once; otherwise it waits in pendingOverwrites for the user.
     */
    public synchronized void acceptTransfer(final DccFileTransfer dccFile,
            final Object[] saved, boolean batchMode) {
        String status = batchMode ? acceptLabel : saveLabel;
        final long id = getId(dccFile);
        final int progress = 0;
        dccFile.addListener(this);
        dccFile.setState(3);
        try {
            getModel().updateItem(id, dccFile.getNick(), progress, status,
                    ((Integer) saved[0]).longValue(), 0, 0,
                    -1, 6, dccFile);
        }
        catch (final TypeMismatchException ex) {
            DebugLog.log(ex, DebugLog.LogLevel.ERROR);
        }

        // check to see if file overwrite needed
        if (dccFile.getFile().exists()) {
            dccFile.setFileExists(true);
        }
        if (status.equals(acceptLabel)) {
            // if in 'batch' mode, then accept receiving file
            completeTransfer(dccFile, saved);

        }
        else if (status.equals(saveLabel)) {
            // not in 'batch' mode, note this for later
            pendingOverwrites.put(new Long(id), saved);
        }
    }

    private void recordStartTime(long id) {
        final long now = System.currentTimeMillis();
        startTimes.put(new Long(id), new Long(now));
    }

    private void clearStartTime(DccFileTransfer transfer) {
        final long id = getId(transfer);
        startTimes.remove(new Long(id));
    }

    /**
     * Bytes per second from the seconds of day at start and now, e.g. start 10:00:00 (36000) and
     * now 10:00:04 (36004) with 8000 bytes gives 2000. Within the same second the span is 0, the
     * division throws ArithmeticException, and 0 is returned.
     */
    private int computeSpeed(Integer bytes, DccFileTransfer transfer) {
        try {
            final long now = System.currentTimeMillis();
            final long id = getId(transfer);
            final Long startTime = (Long) startTimes.get(new Long(id));
            final long start = secondsOfDay(startTime.longValue());
            final long end = secondsOfDay(now);
            long span = end - start;
            return bytes.intValue() / (int) span;
        }
        catch (ArithmeticException ex) {
        }
        return 0;
    }

    /**
     * Reduces a timestamp to seconds since local midnight through the shared Calendar, e.g.
     * 10:00:04 gives 36004.
     */
    private long secondsOfDay(long timestamp) {
        try {
            calendar.setTimeInMillis(timestamp);
            final int seconds = calendar.get(Calendar.HOUR_OF_DAY) * 3600 +
                    calendar.get(Calendar.MINUTE) * 60 +
                    calendar.get(Calendar.SECOND);
            return (long) seconds;
        }
        catch (ArithmeticException ex) {
        }
        return 0;
    }

    /**
     * Quotes the relative name when it holds whitespace before the send is queued with the
     * connection and event number.
     */
    private void logCompletion(DccFileTransfer transfer, IrcConnection accept,
            String eventNumber, int fileDepth) {
        final String fname = DefaultFileActions.quoteIfWhitespace(
                relativePath(transfer.getFile(), fileDepth));
        transferLog.queueSend(transfer, accept, fname, eventNumber);
    }

    /**
     * Final step for a received file: drops its pending entry, marks its row with state 13 and
     * queues the receive with size, nick and event from the data array.
     */
    private void completeTransfer(DccFileTransfer dccFile, Object[] data) {

        final Integer size = (Integer) data[0];
        final String fromNick = (String) data[1];
        final String event = (String) data[2];
        long id = getId(dccFile);
        //remove waiting for file completion
        pendingOverwrites.remove(new Long(id));

        getModel().setStateById(id, 13);
        transferLog.queueGet(dccFile, fromNick, event, size);
    }

    /**
     * Applies one decision code from decideOverwrite: 0 receives into the existing path, 2
     * receives into the renamed path put in buffer, 1 aborts and leaves, 6 leaves and deletes the
     * row. A single-file call also clears any remembered all-files choice afterwards.
     */
    private void handleOverwriteResult(boolean multipleDialog,
            DccFileTransfer transfer, Object[] data) {
        final StringBuffer buffer = new StringBuffer(0);
        final int result = decideOverwrite(transfer, data, buffer);
        switch (result) {

        case 0:
            completeTransfer(transfer, data);
            break;

        case 2:
            final File file = new File(buffer.toString());
            try {
                // Creates the empty target first; an IOException is only logged and the transfer
                // still goes ahead with the new file.
                file.createNewFile();
            }
            catch (final IOException ex) {
                DebugLog.log(ex, DebugLog.LogLevel.ERROR);
            }
            transfer.setFile(file);
            completeTransfer(transfer, data);
            break;

        case 1:
            transfer.abort();
            transfer.removeListener(this);
            IrcCommands.invokeLater(transfer, "leave", new Object[] {});
            break;

        // Unlike case 1 there is no abort here, but the row and pending entry are removed.
        case 6:
            //drop the transfer and its table row
            transfer.removeListener(this);
            IrcCommands.invokeLater(transfer, "leave", new Object[] {});
            final int row = getModel().indexOfRowId(transfer.getId());
            getModel().deleteRows(row, 1);
            Long id = new Long(getId(transfer));
            pendingOverwrites.remove(id);
            break;

        default:
            break;
        }

        if (multipleDialog) {
            overwriteAction = NO_ACTION;
        }
    }

    /**
     * Batch handle pending overwrite requests
     * 
     * @param pending transfers that have pending overwrite requests. The hash
     *            map keys are transfers. Values are Object[] arrays
     *            containing file size, nick and event name
     */
    private void resolveAllOverwrites(HashMap pending) {
        for (Iterator i = pending.keySet().iterator(); i.hasNext();) {
            DccFileTransfer item = (DccFileTransfer) i.next();
            handleOverwriteResult(false, item,
                    (Object[]) pending.get(item));
        }
        overwriteAction = NO_ACTION;
    }

    /**
     * Returns a decision code for handleOverwriteResult and, for a rename, appends the new full
     * path to renamed. A remembered choice wins without asking; otherwise the dialog is shown only
     * when the transfer says a prompt is needed, and 0 (receive as is) is returned when it is not.
     */
    private int decideOverwrite(final DccFileTransfer dccFile,
            final Object[] data, StringBuffer renamed) {
        final File file = dccFile.getFile();
        String overwriteCurrentDir = file.getParent();
        //a choice made for all files is reused without asking again
        if (overwriteAction != NO_ACTION) {
            // A remembered rename picks a free name next to the original in the same folder for
            // each file.
            if (2 == overwriteAction) {
                File newFileTarget = FileOps.findAvailableFile(file);
                String basename = newFileTarget.getName();
                File path = new File(file.getParent(), basename);
                renamed.append(path.getPath());
            }
            return overwriteAction;
        }
        else if (dccFile.needsOverwritePrompt()) {
            final SkinAPI skinApi = context.getSkinApi();
            OverwriteItemFile originalFile = new OverwriteItemFile(skinApi, file);
            OverwriteItemFileUnknown newFile = new OverwriteItemFileUnknown(skinApi, file
                    .getPath(), null, new Long(((Integer) data[0]).longValue()),
                    null);
            FileNameVerifier verifier = new FileNameVerifier(skinApi,
                    overwriteCurrentDir);
            File newFileTarget = FileOps.findAvailableFile(file);
            String newFileTargetName = newFileTarget.getName();
            OverwriteDlg dialog = new OverwriteDlg(skinApi, this, originalFile,
                    newFile, newFileTargetName, verifier);
            //set a state flag indicating that we are in the process
            //of showing an overwrite dialog
            dialogShowing = true;
            // dialog.show() returns once the user has chosen; dialogShowing is cleared right after
            // so toFront works again.
            final int action = dialog.show();
            dialogShowing = false;
            switch (action) {

            // Dialog results 0, 1 and 2 apply to this file only and are returned unchanged; 3, 4
            // and 5 are stored as all-files choices 0, 1 and 2; any other result stores 6,
            // dropping this and later files of the batch.
            case 0:
            case 1:
                break;

            case 2:
                renamed.append(new File(file.getParentFile(), dialog
                        .getNewName()).getPath());
                break;

            case 3:
                overwriteAction = 0;
                return overwriteAction;

            case 4:
                overwriteAction = 1;
                return overwriteAction;

            case 5:
                renamed.append(new File(file.getParentFile(), dialog
                        .getNewName()).getPath());
                overwriteAction = 2;
                return overwriteAction;

            default:
                overwriteAction = 6;
                return overwriteAction;
            }
            return action;

        }
        return 0;
    }

    /**
     * Accept button handler: resolves pending overwrites of the selected rows only, then disables
     * Accept.
     */
    @Override
    public void onClose() {
        final long[] ids = getSelectedIds();
        final HashMap pending = new HashMap();
        if (ids != null && ids.length > 0) {
            for (int i = 0; i < ids.length; i++) {
                long id = ids[i];
                Long id_obj = new Long(id);
                //get pending overwrite data if any
                Object[] data = (Object[]) pendingOverwrites.get(id_obj);
                if (data != null) {
                    pending.put(getTransfer(id), data);
                }
            }
            resolveAllOverwrites(pending);
            //invalidate buttons as the overwrites are all gone now
            view.getAcceptButton().setEnabled(false);
        }
    }

    /**
     * Refresh button serves as a special button for turning on/off the Accept
     * All mode.
     */
    @Override
    public void onRefresh() {

        if (batchMode) {
            batchMode = false;
            updateButtonStates();
        } else {
            batchMode = true;
            view.getAcceptButton().setEnabled(false);
            // get all ids waiting for overwrite decision
            HashMap items = new HashMap();
            // Entries are copied into a new map first, because completeTransfer removes from
            // pendingOverwrites while the batch runs.
            for (Iterator i = pendingOverwrites.keySet().iterator(); i
                    .hasNext();) {
                Long id_obj = (Long) i.next();
                Object[] data = (Object[]) pendingOverwrites.get(id_obj);
                if (data != null) {
                    items.put(getTransfer(id_obj), data);
                }
            }
            resolveAllOverwrites(items);
        }
    }

    @Override
    public void onCancel() {
        final long[] ids = getModel().getAllIds();

        for (int i = 0; i < ids.length; i++) {
            final DccFileTransfer transfer = getTransfer(ids[i]);
            if ((null != transfer) && transfer.canCancel()) {
                IrcCommands.invokeLater(transfer, "abort", new Object[] {});
            }
        }
    }

    @Override
    public void onHide() {
        final long[] ids = getSelectedIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                long id = ids[i];
                // Rows already gone from the model are skipped, since getTransfer needs an
                // existing row.
                if (null != getModel().getRowById(id)) {
                    DccFileTransfer transfer = getTransfer(id);
                    if (null != transfer) {
                        //stop listening and leave the transfer
                        pendingOverwrites.remove(new Long(id));
                        transfer.removeListener(this);
                        IrcCommands.invokeLater(transfer, "leave",
                                new Object[] {});

                    }
                }
            }
            getModel().removeRowsAt(view.getTable().getSelectedRows());
            if (getModel().getRowCount() > 0) {
                view.getTable().addRowSelectionInterval(0, 0);
            }
        }
    }

    @Override
    public void onRowSelected() {
        final long[] ids = getSelectedIds();
        if ((null != ids) && (ids.length > 0)) {
            final DccFileTransfer transfer = getTransfer(ids[0]);
            if (null != transfer && pathListener != null) {
                pathListener.viewFile(transfer.getFile());
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        if (pathListener == null) {
            return;
        }
        final long[] ids = getSelectedIds();
        if ((null != ids) && (ids.length > 0)) {
            final DccFileTransfer transfer = getTransfer(ids[0]);
            if (null != transfer && pathListener != null) {
                pathListener.exploreDirectory(transfer.getFile()
                        .getParent());
            }
        }
    }

    @Override
    public void onDataChanged() {
        if (closeCallback != null) {
            closeCallback.onClose();
        }
    }

    @Override
    public void updateButtonStates() {

        super.updateButtonStates();
        //if rows are selected, enable/disable menu item
        final long[] ids = getSelectedIds();
        boolean hasPendingOverwrite = false;
        if ((null != ids) && (ids.length > 0)) {
            //check if any selected rows have a pending overwrite
            for (int i = 0; i < ids.length; i++) {
                if (pendingOverwrites.containsKey(new Long(ids[i]))) {
                    hasPendingOverwrite = true;
                    break;
                }

            }
            view.getAcceptButton()
                    .setEnabled(hasPendingOverwrite);
        }
        view.getPauseButton().setEnabled(
                view.getAcceptButton().isEnabled());
    }

    private long[] getSelectedIds() {
        return getModel().getRowIds(view.getTable().getSelectedRows());
    }

    /**
     * Returns the transfer stored as row user data, or null when there is none or it is another
     * type; the row for the id must exist.
     */
    private DccFileTransfer getTransfer(long id) {
        final Object data = getModel().getRowById(id).getUserData();
        if (null == data) {
            return null;
        }
        else if (data instanceof DccFileTransfer) {
            return (DccFileTransfer) data;
        }
        else {
            DebugLog
                    .warn("The external data in the file transfer model is not DCCFile as shoul be");
        }
        return null;
    }

    /**
     * The row id in the table is the transfer's own id.
     */
    private static long getId(final DccFileTransfer xfer) {
        return xfer.getId();
    }

    /**
     * Only an instance is needed by loadSkinExtension in create.
     */
    private static class DialogExtension
    {

        //placeholder object passed to loadSkinExtension
    }
}
