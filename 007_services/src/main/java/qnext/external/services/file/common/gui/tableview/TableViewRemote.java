package qnext.external.services.file.common.gui.tableview;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.gui.browser.BrowserBase;
import qnext.external.services.lib.external.util.FileListTransferable;

/**
 * Manages a file manager table for the remote files.
 *
 */
public class TableViewRemote
      extends FileTableView {

    /// Flavor for Vector<PersistentFile>.
    static public final DataFlavor remoteFlavor =
          new DataFlavor(TableViewRemote.class, "Remote PersistentFile class source");

    // transfer handlers for this DnD region
    RemoteTransferHandler    remoteHandler;

    /**
     * Makes a remote file system table.
     */
    public TableViewRemote(
        BrowserBase owner,
        SkinToolbarBase g,
        CellSelectionTable ca)
    {
        super(owner,
              g,
              ca);
    }

    /**
     * Returns the lazily created transfer handler of this table.
     */
    @Override
    public TransferHandler createTransferHandler() {

        // Created on first call and reused, so every call returns the same handler.
        if(null == remoteHandler) {
            remoteHandler = new RemoteTransferHandler();
        }

        return remoteHandler;
    }

    /**
     * Called before discarding the references to this object.
     */
    @Override
    public void dispose() {

        super.dispose();
    }

    @Override
    public String toString() {

        return "Remote table";
    }

    // Custom transfer handler that is aware of DnD with this instance of FileTableView
    final class RemoteTransferHandler extends FileTableView.FileTransferHandler {

        RemoteTransferHandler() {

            super();
        }

        /**
         * Location mask for drops onto this table.
         */
        @Override
        protected int getDropAction() {

            // Drop location mask for the remote table; DropImporter maps mask 8 to cmd 40, which
            // reads the local flavor or native files.
            return 8;
        }

        /**
         * Finds local or Java file flavor in array of supported flavors.
         */
        @Override
        protected DataFlavor findSupportedFlavor(DataFlavor[] flavors) {

            for(int i = 0; i < flavors.length; ++i) {
                DataFlavor flavor = flavors[i];

                // Rows dragged from the local table are accepted only when the target location is
                // writable.
                if(flavor.equals(TableViewLocal.localFlavor)) {
                    if(TableViewRemote.this.targetLocation.isAvailable()) {
                        return flavor;
                    }
                    else {
                        if(DebugFlags.debugEnabled) {
                            DebugLog.logDebug(DebugFlags.tempDir,"No permissions in canImport of Remote");
                        }
                    }
                }
                else if(FileListTransferable.isFileFlavor(flavor)) {
                    return flavor;
                }
            }

            return null;
        }

        /**
         * Put a set of PersistentFile objects for transmission.
         */
        @Override
        protected Transferable createTransferable(JComponent c) {

            FileListTransferable dragReturn = null;
            // The selected files are fetched from the listener under code 111; a null or empty
            // result ends the drag without a transferable.
            List fileList =
                (List) TableViewRemote.this.listener.convert(111,null);

            if(null != fileList && 0 < fileList.size()) {
                // create a pointer to a file list for export
                dragReturn = new FileListTransferable();

                // register the data flavors in the object
                dragReturn.addFlavor(remoteFlavor,fileList);

                if(DebugFlags.debugEnabled) {
                    DebugLog.logDebug(DebugFlags.tempDir,DebugLog.describe("Remote createTransferable ",fileList,0));
                }
            }
            else {
                // Returning null means no drag takes place.
                DebugLog.logMessage("Cannot create transferable in remote",
                         DebugLog.LogLevel.WARNING,
                         false);
            }

            return dragReturn;
        }

    }

}
