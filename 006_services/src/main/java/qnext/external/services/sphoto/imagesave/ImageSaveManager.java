/*
 * Saves a batch of selected photos as JPEG files through two chained workers, each fed by its own
 * SampleProcessor that is built when the component starts. saveImages picks a folder for
 * multi-photo batches, and enqueue hands each item to the primary worker. The primary worker loads
 * the photo's properties, resolves the target file name (asking through file chooser and overwrite
 * dialogs when needed), records it in savedDuids, adds a dialog row and forwards the item to the
 * secondary worker. The secondary worker loads the image view, waits on queueLock until
 * TransferListener reports the load complete or onRemove drops the item, then writes the file and
 * reports the outcome. savedDuids, overwriteMode, targetDirectory and cancelled are shared by both
 * workers and the dialog callbacks for the whole batch.
 */
package qnext.external.services.sphoto.imagesave;

import com.zalrelix.common.dialog.choosers.file.FileChooserDialog;
import com.zalrelix.common.dialog.common.CommonDialog;
import com.zalrelix.common.dialog.overwrite.FileNameVerifier;
import com.zalrelix.common.dialog.overwrite.OverwriteDlg;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFile;
import com.zalrelix.common.dialog.overwrite.OverwriteItemFileUnknown;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.common.dialog.util.DefaultExtensionFileFilter;
import com.zalrelix.utility.Toolbox;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.delegate.GraphDelegate;
import qnext.external.services.common.gui.FileTransferController;
import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.filetransferdialog.FileTransferListener;
import qnext.external.services.common.gui.filetransferdialog.transfers.FileTransferRow;
import qnext.external.services.common.gui.filetransferdialog.view.FileTransferView;
import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.common.gui.table.model.ColumnTypeException;
import qnext.external.services.common.network.filetransfer.KFileTransferLoader;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.AbstractChannel;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.SampleProcessor;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.file.FileOperations;
import qnext.external.services.lib.util.FileNameUtils;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.dialogs.KPSSaveReducedDialog;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.services.api.SkinAPI;

/**
 * A worker class for saving selected images. For every selected image, two
 * sequential image processing tasks are initiated - one to load the image
 * and another one to actually store image data to a file selected by the user.
 *
 */
public class ImageSaveManager extends LifecycleComponent implements FileTransferListener {

    /**
     * Passed to FileNameUtils.withExtension for default names and, upper-cased, to the chooser's
     * file filter.
     */
    public static final String JPG_EXTENSION = "jpg";

    /**
     * Number of queue and worker pairs; index 0 is the primary worker and index 1 the secondary,
     * which removeMessage addresses directly as workers[1]. Also passed to transferDialog.jbInit.
     */
    static final int WORKER_COUNT = 2;

    /**
     * Created in getStartState and torn down in getStopState; null before the component starts, so
     * enqueue cannot be used earlier.
     */
    private SampleProcessor[] queues;

    private SaveWorker[] workers;

    private GraphDelegate host;
    /**
     * Reset to 2 by enqueue and replaced by each overwrite dialog's answer code, so one answer
     * carries over to later items of the batch: 3 skips the existence check, 4 cancels any item
     * whose file exists, 5 renames to a unique name without asking, and 6 makes the primary worker
     * drop remaining messages; other values show the dialog again.
     */
    private volatile int overwriteMode;
    /**
     * Copied from each message by the primary worker: a folder ending in the separator for
     * batches, or null for a single image, in which case SaveResult asks for a file and then sets
     * it to that file's parent.
     */
    private String targetDirectory;
    /**
     * True while an overwrite dialog is showing; SaveResult.handle ignores property events during
     * that time.
     */
    private boolean dialogOpen = false;

    private FileTransferDialog transferDialog;
    /**
     * Replaced by the secondary worker for each item, then read both by PhotoDownloadView
     * callbacks and by that worker's wait loop.
     */
    private TransferListener progressListener;

    /**
     * Reset by enqueue and set when the write-error dialog answers -5; while set, a failed write
     * ends with -7 instead of showing the dialog again.
     */
    private boolean cancelled;

    // map of duids and their resolved file names, includes files that are in
    // the process of saving
    private final Map savedDuids = Collections.synchronizedMap(new TreeMap());

    // guards the pending map between the workers and the transfer listener
    private final Object queueLock = new Object();

    // monitor for two separate threads, worker & event dispatch
    private final Object resultLock = new Object();

    /**
     * Builds the transfer dialog from a FileTransferView that uses the host's skin, and registers
     * this manager as the dialog's listener through jbInit.
     */
    public ImageSaveManager(final GraphDelegate host) {

        this.host = host;
        final FileTransferView view = new FileTransferView();

        view.getContext().setSkinApi(host.getSkinApi());

        this.transferDialog = (FileTransferDialog) view.createChildDialog(KPSSaveReducedDialog.class);

        transferDialog.jbInit(this, WORKER_COUNT);
    }

    /**
     * Null or empty lists do nothing. With several images the folder chooser runs first and the
     * batch is queued only from its onFolderSelected callback; a single image is queued at once
     * with a null directory, which makes SaveResult show a file chooser for it.
     */
    public void saveImages(final List images) {

        if ((images == null) || images.isEmpty()) {
            return;
        }

        if (images.size() > 1) {
            FileTransferController.showFolderChooser(host,
                    new FileTransferController.FolderSelectionListener() {
                        @Override
                        protected void onFolderSelected(String targetDirectory) {
                            // SaveResult builds paths by plain concatenation, so the separator is
                            // needed: "/photos" becomes "/photos/" and "a.jpg" then yields
                            // "/photos/a.jpg".
                            if (!targetDirectory.endsWith(File.separator)) {
                                targetDirectory += File.separator;
                            }

                            transferDialog.setVisible(true);
                            enqueue(images, targetDirectory);
                        }
                    });
        } else {
            enqueue(images, null);
        }
    }

    /**
     * Resetting overwriteMode to 2 keeps an earlier batch's 3 or 6 from applying here. Each item
     * must be a PhotoItem or the cast throws; it is sent to the primary worker as an {item,
     * directory} pair.
     */
    public void enqueue(final List items, String targetDirectory) {

        overwriteMode = 2;
        cancelled = false;
        for (final Iterator i = items.iterator(); i.hasNext();) {
            final PhotoItem pro = (PhotoItem) i.next();
            final TreeItem item = pro.getProperties().getData();
            workers[0].send(new Message(new Object[]{item, targetDirectory}));
        }
    }

    /**
     * removes the items from the pending map and wakes up a waiting worker
     */

    public void onRemove(final long[] duids, final boolean cancel) {
        // Removing a duid makes the secondary worker's containsKey check fail, and notify wakes it
        // so it skips that item; only the secondary worker waits on queueLock. getStopState calls
        // this with every id.
        synchronized (queueLock) {
            for (int i = 0; i < duids.length; i++) {
                savedDuids.remove(new Long(duids[i]));
            }

            queueLock.notify();
        }
    }

    /**
     * Pausing has no effect; the callback is left empty.
     */
    public void onPause(final long[] duids) {

    }

    /**
     * For each selected row whose state is 11, the event the secondary worker reports after a
     * successful write, the file transfer service is asked to confirm viewing the file named by
     * the row's icon label.
     */
    public void onView(final long[] duids) {
        final Object lFTC = host.getBuildGraph().getForwardServices().getService(
                KFileTransferLoader.getFileTransferClass());

        for (int i = 0; i < duids.length; i++) {
            final FileTransferRow row = transferDialog.getModel().getTransferById(
                    duids[i]);
            if (row.getProgress().getState() == 11) {
                KFileTransferLoader.confirmView(lFTC, new File(row.getIcon().getLabel()));
            }
        }

    }

    /**
     * Hiding the dialog stops nothing; the workers keep processing.
     */
    public void onDialogHidden() {

    }


    @Override
    protected ExecutionContext createStateMachine() {
        return new StateMachine(this) {

            @Override
            public State getInitState() {
                return super.getInitState();
            }


            @Override
            public State getStartState() {

                // Each worker is registered as the task of its own queue and the queue is started
                // before the default start state is returned, so queues and workers exist once the
                // component runs.
                queues = new SampleProcessor[WORKER_COUNT];
                workers = new SaveWorker[WORKER_COUNT];
                for (int i = 0; i < WORKER_COUNT; i++) {
                    queues[i] = new SampleProcessor(
                            1, "ImageSaveManager");
                    workers[i] = new SaveWorker(ImageSaveManager.this, i);

                    queues[i].addTask(workers[i]);
                    queues[i].start();
                }

                return super.getStartState();
            }


            @Override
            public State getStopState() {

                // Order matters: the dialog is hidden, all pending ids are dropped so a waiting
                // secondary worker wakes and skips, then the dialog is destroyed. Queue and worker
                // teardown runs on a separate thread, so this returns without waiting for it.
                transferDialog.setVisible(false);
                onRemove(transferDialog.getModel().getAllIds(), true);

                transferDialog.destroy();
                new Thread(new Runnable() {
                    public void run() {

                        for (int i = 0; i < WORKER_COUNT; i++) {
                            queues[i].removeTask(workers[i]);
                            queues[i].destroy();
                            workers[i].destroy();
                        }
                    }
                }, "sample processor stopper")
                        .start();

                return super.getStopState();
            }

        };
    }


    /**
     * One stage of the save chain; primary is true only for index 0. photo and view hold the
     * objects of the item being handled and are cleared by releaseResources.
     */
    private class SaveWorker extends AbstractChannel {

        private PhotoItem photo;
        private PhotoDownloadView view;
        final boolean primary;

        public SaveWorker(final GraphOwner graphOwner, final int index) {
            super(graphOwner);
            primary = (index == 0);
        }

        /*
         * The method represents a processing chain - a series of actions
         * ended up with actual saving of an image to a file selected by the
         * user.
         */

        public void removeMessage(final Message m) {

            // Messages that arrive when the component is neither running nor halted are dropped.
            if (false == isRunningOrHalted()) {
                return;
            }

            TreeItem item;

            if (primary) {

                // After an overwrite answer of 6, every later message to the primary worker is
                // dropped until enqueue resets the mode.
                if (overwriteMode == 6) {
                    return;
                }
                final Object data[] = (Object[]) m.getPayload();
                item = (TreeItem) data[0];
                // The directory travels with each message and is copied into the shared field for
                // SaveResult to read.
                targetDirectory = (String) data[1];
            } else {
                // The secondary worker receives the bare TreeItem sent by the primary worker.
                item = (TreeItem) m.getPayload();
            }

            final long duid = item.getDuid().longValue();

            try {

                // only the second worker creates the transfer listener
                if (!primary) {
                    // A fresh listener per item starts with running true, so the wait below blocks
                    // until this item's load completes.
                    progressListener = new TransferListener();
                }

                // False means the item was skipped, cancelled or failed to load; nothing is
                // forwarded or written.
                if (false == loadPhoto(item, primary)) {
                    return;
                }

                if (primary) {
                    // pass the item on to the second worker
                    workers[1].send(new Message(item));

                } else {
                    boolean skip = false;

                    // skip becomes true once onRemove has taken the duid out of the map, and the
                    // loop also ends when running turns false after a span reaches its end. Both
                    // signals come with notify on queueLock, and the condition is checked again
                    // after every wake-up.
                    synchronized (queueLock) {

                        // wait until the image data has been loaded or the
                        // item has been removed from the pending map
                        while (!(skip = !savedDuids.containsKey(new Long(duid)))
                                && progressListener.running) {

                            queueLock.wait();
                        }

                        // The null value replaces the resolved name; a later primary lookup then
                        // sees null and does not skip the duid, and because the key is still
                        // present it removes the old row before adding a new one.
                        if (!skip) {
                            // mark the item as being saved
                            savedDuids.put(new Long(duid), null);
                        }
                    }

                    if (!skip) {
                        int answer;
                        // Each pass starts from -4, which a successful write keeps. A failure
                        // shows the retry, skip or cancel dialog unless cancelled is set, and only
                        // an answer of -6 tries the write again.
                        do {
                            answer = -4;
                            if (view.saveToFile()) {
                                break;
                            }
                            if (cancelled) {
                                answer = -7;
                            } else {
                                // Display error dialog to the user.
                                final SkinAPI skin = host.getSkinApi();
                                final String message = SkinStrings.getStringFromApi(skin, SkinStrings.ERROR_ID);
                                final String title = SkinStrings.getStringFromApi(skin, SkinStrings.DLG_TITLE_DISK_WRITE_ERROR_ID);
                                answer = CommonDialog.showRetrySkipCancelDialog(
                                        skin, host.getSkinFrame().getFrame(),
                                        message,
                                        title, 0);
                            }
                        } while (answer == -6);

                        // -4 reports event 11 to the dialog and any other answer reports 10; -5
                        // also sets cancelled, so later failures in the batch end without a
                        // dialog.
                        if (answer == -4) {
                            progressListener.onProgress(duid, 11, null);
                        } else {
                            progressListener.onProgress(duid, 10, null);
                            // cancel queue crunching
                            if (answer == -5) {
                                cancelled = true;
                            }
                        }
                    }

                }

                // Not reached when loadPhoto returns false; that method releases its own objects
                // on the cancel and zero-width paths.
                releaseResources();

            } catch (final Throwable e) {
                // Any failure is logged and the method returns normally.
                DebugLog.log(e, DebugLog.LogLevel.ERROR);
            }
        }

        /**
         * Returns true only when the item may go to its next stage: for the primary worker when a
         * name was resolved without cancel and the width is positive, for the secondary worker
         * when the view was started. An exception is printed and gives false.
         */
        private boolean loadPhoto(final TreeItem item, final boolean primary) {

            final long duid = item.getDuid().longValue();
            boolean result = false;

            int answer = 0;

            final DynamicFilter filter = host.getDynamicFilter();

            try {

                String fileName = null;

                if (!primary) {
                    // The first worker must have stored the resolved
                    // file name for this item
                    fileName = (String) savedDuids.get(new Long(duid));
                    // No name means onRemove dropped the item or it is already marked as being
                    // saved with null.
                    if (fileName == null) {
                        return false;
                    }

                } else {
                    // A non-null entry means a resolved name is already waiting for this duid, so
                    // it is not processed a second time.
                    if (savedDuids.get(new Long(duid)) != null) {
                        return false;
                    }
                }

                photo = new PhotoItem(4, item);
                photo.setBuildGraph(host.getBuildGraph());
                filter.annotate(photo, "getInUpdateProperty",
                        "setOutSelectProperty");

                // The photo is accepted by the dynamic filter through Toolbox.invokeAndWait before
                // it is started.
                Toolbox.invokeAndWait(new Runnable() {

                    public void run() {
                        filter.accepts(photo);
                    }

                });
                SaveResult saveResult = null;

                // The SaveResult listener is attached before start so property events sent while
                // the photo starts are seen.
                if (primary) {
                    saveResult = new SaveResult();
                    photo.getProperties().addListener(saveResult);
                }

                photo.start();

                // first worker resolves the target file name
                if (primary) {

                    String fname;
                    long nSize;
                    boolean cancel;
                    int width;

                    // Blocks until SaveResult has supplied a name, a size and a width; each is set
                    // under resultLock with notify, and copying all four under the same lock gives
                    // a consistent set.
                    synchronized (resultLock) {
                        while ((null == saveResult.fileName)
                                || (saveResult.size == -1)
                                || (saveResult.width == -1)) {
                            resultLock.wait();
                        }

                        nSize = saveResult.size;
                        fname = saveResult.fileName;
                        cancel = saveResult.cancel;
                        width = saveResult.width;
                    }

                    // Cancel from the chooser or overwrite dialog drops the item before any dialog
                    // row is added.
                    if (cancel) {
                        releaseResources();
                        return false;
                    }

                    // the item is already listed - update the dialog
                    if (savedDuids.containsKey(new Long(duid))) {
                        // A row for this duid remains from an earlier pass; it is removed
                        // synchronously so the row added below does not collide with it.
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                transferDialog.getModel().removeRowById(duid);
                            }

                        });
                    }

                    // The name is stored before the item is forwarded, so the secondary worker's
                    // lookup finds it.
                    savedDuids.put(new Long(duid), fname);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {

                            try {
                                transferDialog.getModel().addTransferWithId(duid, fname,
                                        0, "***", nSize,
                                        0, 0,
                                        -1, null);
                            } catch (final ColumnTypeException e) {
                                e.printStackTrace();
                            }

                            // If we have a valid width, then we can
                            // proceed with saving. If width is not
                            // available, disable the row.
                            int state;
                            if (width > 0) {
                                state = 6;
                            } else {
                                state = 10;
                            }

                            transferDialog.getModel().setStatusById(duid, state);
                        }

                    });

                    // A width of zero or less stops here without forwarding; the name stays in
                    // savedDuids, so a later request for this duid is skipped at the non-null
                    // check.
                    if (width <= 0) {
                        releaseResources();
                        return false;
                    }

                } else {
                    // The image view comes from the loaded photo; the listener and file name it
                    // needs are the current item's.
                    view = (PhotoDownloadView) photo.getImageView();
                    filter.annotate(view, "getInUpdateView",
                            "setOutSelectView");

                    Toolbox.invokeAndWait(new Runnable() {

                        public void run() {
                            filter.accepts(view);
                        }

                    });
                    // The listener and file name have to be set before start, because
                    // onResize and onProgress use them.
                    view.setListener(progressListener);
                    view.setFileName(fileName);
                    view.start();
                }

                result = true;

            } catch (final Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        /*
         * Release references in order to avoid memory leaking.
         */
        private void releaseResources() {

            // Unregisters the view and then the photo from the dynamic filter, skipping the call
            // when the host returns no filter, and clears both references for the next message. A
            // photo without properties is only logged, not unregistered.
            if (null != view) {
                Toolbox.invokeAndWait(new Runnable() {

                    public void run() {

                        final DynamicFilter filter = host.getDynamicFilter();

                        if (filter != null) {
                            filter.rejects(view);
                        }
                    }

                });
                view = null;
            }
            if (null != photo) {
                if (null != photo.getProperties()) {

                    Toolbox.invokeAndWait(new Runnable() {
                        public void run() {

                            final DynamicFilter filter = host.getDynamicFilter();

                            if (filter != null) {
                                filter.rejects(photo);
                            }
                        }
                    });
                } else {
                    DebugLog.log("Image is null", DebugLog.LogLevel.WARNING, true);
                }
                photo = null;
            }
        }

    }

    /**
     * Collects one photo's name, size and width from its property events for the primary worker;
     * null and -1 mean not known yet, and each value is set only once.
     */
    private class SaveResult extends EdtDispatcher {

        public String fileName;
        public boolean cancel;
        public long size = -1;
        public int width = -1;
        private boolean busy;

        @Override
        public void handle(final Object result) {

            // busy is set while the file chooser is open and dialogOpen while the overwrite dialog
            // is open; events during either are ignored.
            if (dialogOpen || busy) {
                return;
            }

            PropertyBag props;

            props = (PropertyBag) result;
            if (null == this.fileName) {
                // Events without a Name property leave fileName null, so the primary worker keeps
                // waiting.
                final String name = props.getString("Name");
                final SkinAPI api = host.getSkinApi();

                if (name != null) {
                    boolean cancel = false;
                    String fname = FileNameUtils.withExtension(name, JPG_EXTENSION);

                    if (targetDirectory == null) {
                        // Need to specify the destination name manually
                        // (using the default dialog)
                        busy = true;
                        final File file[] = FileChooserDialog.showCustomDialog(
                                api, api.getFrame(1),
                                host.getLocalizedText(SkinStrings.MSG_SAVE_IMAGE_DEST_FILE_ID),
                                CommonResourceLoader.getString(api,
                                        "IDS_FILE_CHOOSER_DIALOG_SAVE_BUTTON"),
                                null, false, new FileFilter[]{
                                        new DefaultExtensionFileFilter(
                                                JPG_EXTENSION.toUpperCase())}, null, fname,
                                1);
                        busy = false;

                        // Closing the chooser without a file cancels; fileName is still set below
                        // to the default name, so the waiting worker wakes and sees cancel.
                        if (file == null) {
                            cancel = true;
                        } else {
                            fname = file[0].getPath();
                            // Setting the target directory variable to
                            // be able to display overwrite dialogs.
                            targetDirectory = file[0].getParent();

                            transferDialog.setVisible(true);

                        }
                    } else {
                        fname = targetDirectory + fname;
                    }

                    // With mode 3 the name is used even if the file exists; 4 cancels; 5 switches
                    // to FileOperations.getUniqueFile's name in the same folder; any other mode
                    // shows the overwrite dialog, passing that unique name and a verifier for the
                    // target directory.
                    if (overwriteMode != 3) {
                        if ((new File(fname)).exists()) {
                            if (overwriteMode == 4) {
                                cancel = true;
                            } else {
                                final File existingFile = new File(fname);
                                final String existingName = FileOperations.getUniqueFile(existingFile).getName();

                                if (overwriteMode == 5) {
                                    // Renames the saved file if asked.
                                    fname = new File(existingFile.getParentFile(), existingName).getPath();
                                } else {
                                    final OverwriteItemFileUnknown unknown = new OverwriteItemFileUnknown(api, fname);
                                    final OverwriteItemFile existing = new OverwriteItemFile(api, existingFile);

                                    final FileNameVerifier verifier = new FileNameVerifier(api,
                                            targetDirectory);

                                    final OverwriteDlg overwriteDialog = new OverwriteDlg(
                                            api, transferDialog,
                                            existing, unknown, existingName,
                                            verifier);

                                    overwriteDialog.setResumable(false);
                                    dialogOpen = true;
                                    overwriteDialog.show(0);
                                    // The answer becomes the batch-wide overwriteMode, so it also
                                    // decides how the following items are handled.
                                    overwriteMode = overwriteDialog.getAnswerCode();

                                    dialogOpen = false;
                                    switch (overwriteMode) {
                                        case 1:
                                        case 4:
                                        case 6:
                                            cancel = true;
                                            break;

                                        case 2:
                                        case 5:
                                            // A file name newly specified by
                                            // the user goes here
                                            final String newName = overwriteDialog.getNewName();
                                            fname = new File(existingFile.getParentFile(), newName).getPath();
                                            break;
                                        default:
                                            // Do nothing
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    // Synchronize on change
                    synchronized (resultLock) {
                        // Name and cancel are published together, so the worker never sees a name
                        // without its cancel flag.
                        this.fileName = fname;
                        this.cancel = cancel;

                        resultLock.notify();
                    }
                }
            }

            // Size and width may come in the same event as the name or in later ones; each notify
            // wakes the worker to check all three again.
            if (this.size == -1) {
                final long size = props.getLong("Size [Bytes]", -1);
                if (size != -1) {
                    // Synchronize on change
                    synchronized (resultLock) {
                        this.size = size;

                        resultLock.notify();
                    }
                }
            }

            if (this.width == -1) {
                final int width = props.getInt("Width [Pixels]", -1);
                if (width != -1) {
                    // Synchronize on change
                    synchronized (resultLock) {
                        this.width = width;

                        resultLock.notify();
                    }
                }
            }


        }

    }

    /**
     * Receives view progress for the current secondary item and passes it to the dialog through
     * SwingUtilities.invokeLater; startTime is set by event 7 and used for the elapsed time of
     * later events.
     */
    private class TransferListener implements PhotoDownloadView.Listener {

        public boolean running = true;
        private long startTime;

        public void onProgress(final long duid, final int event, final Span span) {

            final long currentTime = System.currentTimeMillis();
            final double progress;
            boolean complete = false;

            switch (event) {
                case 7:
                    startTime = currentTime;
                    progress = 0.0;
                    break;

                case 5:
                    // With span start 0 and end 200, current 50 gives progress 0.25, and current
                    // reaching 200 sets complete.
                    complete = span.getCurrent() >= span.getEnd();
                    progress = (double) (span.getCurrent() - span.getStart())
                            / (span.getEnd() - span.getStart());
                    break;

                case 11:
                    progress = 1.0;
                    break;

                default:
                    progress = 0.0;
                    break;

            }

            final long elapsed = currentTime - startTime;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    switch (event) {
                        case 11:
                        case 5:

                            final FileTransferRow row = transferDialog.getModel().getTransferById(duid);
                            if (row != null) {
                                // Rate in bytes per second from the fraction done: progress 0.25
                                // of a 1,000,000-byte row after 500 ms gives 0.25 × 1,000,000 ×
                                // 1000 / 500 = 500,000; zero elapsed gives 0 instead of dividing
                                // by zero.
                                final long size = row.getSize().getBytes();
                                // calculate the transfer rate per second
                                final int rate = (elapsed == 0) ? 0
                                        : (int) Math.round(progress * size * 1000
                                        / elapsed);

                                transferDialog.getModel().updateProgressById(duid, progress, event, rate);
                            }
                            break;

                        default:
                            // Other events, such as 7 and 10, only change the row's status.
                            transferDialog.getModel().setStatusById(duid, event);
                            break;
                    }

                    transferDialog.onSelectionChanged();
                }
            });

            // Completion clears running under queueLock and wakes the secondary worker waiting
            // before the write.
            if (complete) {
                synchronized (queueLock) {
                    running = false;
                    queueLock.notify();
                }
            }
        }

    }

}
