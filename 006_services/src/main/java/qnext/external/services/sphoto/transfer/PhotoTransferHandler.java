package qnext.external.services.sphoto.transfer;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.common.delegate.GraphSource;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.util.FileListTransferable;
import qnext.external.services.lib.f.a.clipboard.ListTransferable;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.core.selection.AbstractPhotoListView;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.browser.AbstractPhotoPanel;
import qnext.external.services.sphoto.browser.PhotoMenuComponent;
import qnext.external.services.sphoto.album.tree.AlbumView;

/**
 * A {@link TransferHandler} for photo list views. In multi-view mode it
 * exports the selected photos and accepts index lists; otherwise it accepts
 * photo lists and file lists and hands everything else to a
 * {@link VirtualTransferHandler}.
 */
public class PhotoTransferHandler extends TransferHandler {

    /** defines the allowable transfer actions */
    protected int sourceActions = COPY_OR_MOVE;

    /** a fallback virtual transfer handler */
    protected VirtualTransferHandler fallbackHandler = new VirtualTransferHandler();

    /** the PhotoViewPanel associated with this transfer handler */
    private PhotoViewPanel photoViewPanel;

    /** flag to determine if this transfer handler is in multi-panel mode */
    private final boolean multiView;

    /**
     * Constructor.
     * @param ap PhotoViewPanel associated with this transfer handler
     */
    public PhotoTransferHandler(PhotoViewPanel ap) {
        photoViewPanel = ap;
        // The panel is assigned before this check, but the exception still stops any handler from
        // being built with a null panel.
        if (null == ap) {
            throw new IllegalArgumentException("photoViewPanel == null");
        }
        // Multi-view mode is fixed when the handler is built and follows only the panel's runtime
        // type, so every later export and import decision rests on this one check.
        multiView = ap instanceof AbstractPhotoPanel;
    }

    /**
     * Create a transferable object from the selected photos in the panel.
     * @param c The JComponent to export data from
     * @return A new <code>Transferable</code>
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        AbstractPhotoListView listView = (AbstractPhotoListView)
            VirtualTransferHandler.getComponentData(c);

        // Outside multi-view mode the export is the fallback handler's index list of selected
        // keys, not a list of photos.
        if (false == multiView) {
            return fallbackHandler.createTransferable(c);
        }

        Object photo = null;
        // Check selection
        List ret = listView.getSelectedItems();
        // An empty selection yields no transferable, which tells Swing that nothing is to be
        // dragged.
        if (0 == ret.size()) {
            return null;
        }
        if (null != PhotoSettings.FIELD_H) {
            DebugLog.log(PhotoSettings.FIELD_H,
                "Create DnDTransferableListImage: size="+ret.size());
        }

        // This constructor throws ClassCastException when the first selected item is not an
        // Image2.
        return new ListImageTransferable(ret);
    }

    /**
     * Import the <code>Transferable</code> into the view component.
     * @param c JComponent to import the <code>Transferable</code> data into
     * @param t <code>Transferable</code> containing data to import
     * @return Success or failure
     */
    @Override
    public boolean importData(JComponent c, Transferable t) {
        AbstractPhotoListView listView = (AbstractPhotoListView)
            VirtualTransferHandler.getComponentData(c);

        Point dropPoint = VirtualTransferHandler.getDropPoint(c);
        DataFlavor[] flavors = t.getTransferDataFlavors();

        // Checking first means a view that is not in multi-select mode rejects the drop before the
        // transferable is read.
        if (false == canImport(c, flavors)) {
            return false;
        }

        boolean isImages = false;
        boolean isList = false;
        boolean isVirtual = false;
        DataFlavor df = null;
        // The first flavor that matches wins, and df is left holding it; the getTransferData call
        // below relies on df being that matched flavor.
        for (int i=0; i < flavors.length; i++) {
            df = flavors[i];
            if (df.equals(ListImageTransferable.LIST_IMAGE_FLAVOR)) {
                isImages = true;
                break;
            }
            if (FileListTransferable.isSupportedFlavor(df)) {
                isList = true;
                break;
            }
            // Index lists are only taken in multi-view mode
            if (df.equals(ListTransferable.LIST_FLAVOR) && true == multiView) {
                isVirtual = true;
                break;
            }
        }

        // In multi-view mode a dropped index list removes those photos from the album's secondary
        // panel instead of inserting them here. It reports success even when the host is not an
        // AlbumView and nothing is removed.
        if (isVirtual && multiView) {
            GuiHost host = photoViewPanel.getHost();
            if (host instanceof AlbumView) {
                LocalTransferHandler.importTransferable(t,
                    ((AlbumView)host).getSecondaryPanel());
            }
            return true;
        }

        // If the fallback handler cannot take the flavors, the code goes on and reads the last
        // flavor the loop looked at.
        if (false == isList && false == isImages) {
            // Fallback
            if (fallbackHandler.canImport(c, flavors)) {
                return fallbackHandler.importData(c, t);
            }
        }

        Object objImport = null;
        try {
            objImport = t.getTransferData(df);
        } catch (UnsupportedFlavorException lf) {
            lf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        // A failed read falls through with a null result and is reported as a failed import.
        if (null == objImport) {
            return false;
        }
        AlbumView albumView = null;
        // The insert position comes from the drop point that the component or its user data
        // reports.
        int copyIndex = listView.indexAt(dropPoint);
        List photos = null;

        if (true == isList) {
            // For file lists the File objects are read again from the transferable, and the value
            // fetched above is used only to check that the read works.
            List list = Arrays.asList(FileListTransferable.extractFiles(t));
            BuildGraph bg = null;
            if (listView instanceof GraphSource) {
                bg = ((GraphSource)listView)
                    .getBuildGraph();
            } else if (listView.getSkin() instanceof AlbumView) {
                albumView = (AlbumView) listView.getSkin();
                bg = albumView.getDelegate().getBuildGraph();
            }
            photos = photoViewPanel.toPhotoInfoList(list, bg);
        } else {
            photos = (List) objImport;
        }

        boolean ret = false;
        // The photos are added only when a list of them was produced; the album node is refreshed
        // either way once an AlbumView was found.
        if (null != photos) {
            ((PhotoMenuComponent) listView.listModel).addCopies(photos, copyIndex);
            listView.setMultiSelectMode(false);
            ret = true;
        }
        if (null != albumView) {
            albumView.refreshCurrentNode();
        }

        return ret;
    }

    /**
     * Check to see if the data can be imported into the view component.
     * @param c JComponent to import the <code>Transferable</code> data into
     * @param flavors DataFlavors that can be imported
     * @return Can or cannot import
     */
    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        AbstractPhotoListView listView = (AbstractPhotoListView)
            VirtualTransferHandler.getComponentData(c);
        boolean ret = false;

        // Drops are taken only while the view is in multi-select mode, whatever the flavors are.
        if (false == listView.isMultiSelect()) {
            return false;
        }

        for (int i = 0; i < flavors.length; i++) {
            // Photo lists and file lists are accepted outside multi-view mode
            if (false == multiView
                && (ListImageTransferable.LIST_IMAGE_FLAVOR.equals(flavors[i])
                    || FileListTransferable.isSupportedFlavor(flavors[i]))) {
                ret = true;
                break;
            }
            // Support for virtual panels (uses the fallback handler)
            if (false == multiView
                && fallbackHandler.canImport(c, flavors)) {
                ret = true;
                break;
            }
            // Index lists are only taken in multi-view mode
            if (true == multiView && flavors[i].equals(ListTransferable.LIST_FLAVOR)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Get allowed transfer actions.
     * @param c JComponent containing data to export
     * @return The allowed transfer actions
     */
    @Override
    public int getSourceActions(JComponent c) {
        if (null != PhotoSettings.FIELD_H) {
            DebugLog.log(PhotoSettings.FIELD_H, "getSourceActions: "+sourceActions);
        }
        return sourceActions;
    }

}
