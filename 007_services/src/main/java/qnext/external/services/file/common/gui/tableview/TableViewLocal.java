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
 * Makes a file manager table for the local files.
 *
 */
public class TableViewLocal
      extends FileTableView {

    /// Flavor for Vector<PersistentFile>.
    static public final DataFlavor localFlavor =
          new DataFlavor(TableViewLocal.class, "Local PersistentFile class source");

    // transfer handlers for this DnD region
    LocalTransferHandler    localHandler;

    /**
     * Makes a local file system table.
     *
     * @param owner parent window
     * @param ca cell adjuster
     */
    public TableViewLocal(BrowserBase owner,
                          SkinToolbarBase g,
                          CellSelectionTable ca) {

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
        if(null == localHandler) {
            localHandler = new LocalTransferHandler();
        }

        return localHandler;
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

        return "Local table";
    }

    // Transfer handler that is aware of DnD with this instance of FileTableView
    final class LocalTransferHandler extends FileTableView.FileTransferHandler {

        LocalTransferHandler() {

            super();
        }

        /**
         * Location mask for drops onto this table.
         */
        @Override
        protected int getDropAction() {

            // Drop location mask for the local table; DropImporter maps mask 4 to cmd 10, which
            // reads the remote flavor.
            return 4;
        }

        /**
         * Finds remote flavor in array of supported flavors.
         */
        @Override
        protected DataFlavor findSupportedFlavor(DataFlavor[] flavors) {

            // Only rows dragged from the remote table are accepted; native file drops are not
            // accepted here.
            for(int i = 0; i < flavors.length; ++i) {
                DataFlavor flavor = flavors[i];

                if(flavor.equals(TableViewRemote.remoteFlavor)) {
                    // A remote drop is refused when the current target location cannot be written
                    // to; the loop then goes on to the next flavor.
                    if(TableViewLocal.this.targetLocation.isAvailable()) {
                        return flavor;
                    }
                    else {
                        if(DebugFlags.debugEnabled) {
                            DebugLog.logDebug(DebugFlags.tempDir,"No permissions in canImport of Remote");
                        }
                    }
                }
            }

            // Null means no flavor offered by the drag can be imported here.
            return null;
        }

        /**
         * Put a set of PersistentFile objects for transmission on DnD.
         */
        @Override
        protected Transferable createTransferable(JComponent c) {

            FileListTransferable dragReturn = null;
            // The selected files are fetched from the listener under code 120; a null or empty
            // result ends the drag without a transferable.
            List fileList = (List) TableViewLocal.this.listener.convert(120,null);

            if(null != fileList && 0 < fileList.size()) {
                // create a pointer to a file list for export
                dragReturn = new FileListTransferable();

                // register the data flavors in the object
                dragReturn.addFlavor(localFlavor,fileList);

                if(DebugFlags.debugEnabled) {
                    DebugLog.logDebug(DebugFlags.tempDir,DebugLog.describe("Local createTransferable ",fileList,0));
                }
            }
            else {
                // Returning null means no drag takes place.
                DebugLog.logMessage("Cannot create transferable in local",
                         DebugLog.LogLevel.WARNING,
                         false);
            }

            return dragReturn;
        }

    }

}
