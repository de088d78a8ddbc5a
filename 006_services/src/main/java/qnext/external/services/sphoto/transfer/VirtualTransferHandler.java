package qnext.external.services.sphoto.transfer;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.TransferHandler;

import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.external.services.common.gui.dragdrop.PointProvider;
import qnext.external.services.common.gui.table.cellselection.CellSelectionTable;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.clipboard.ListTransferable;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.core.selection.AbstractPhotoListView;

/**
 * A {@link TransferHandler} that exports the selected keys of a photo list
 * view and inserts dropped index lists at the drop location. Only the
 * <code>LIST_INDEX_FLAVOR</code> data flavor is supported.
 * <br/>
 * A component provides the drop location by implementing the
 * <code>PointProvider</code> interface or by having user data that
 * implements it.
 */
public class VirtualTransferHandler extends TransferHandler {

    /** defines the allowable transfer actions */
    protected int sourceActions = COPY_OR_MOVE;

    /**
     * Create a transferable object from the selected info in the panel.
     * @param c The JComponent to export data from
     * @return A new <code>Transferable</code>
     */
    @Override
    protected Transferable createTransferable(JComponent c) {
        AbstractPhotoListView listView = (AbstractPhotoListView) getComponentData(c);
        Object photo = null;
        // Check selection
        List selection = listView.getSelectedKeys();
        // An empty selection gives no transferable, which cancels the export.
        if (0 == selection.size()) {
            return null;
        }
        if (null != PhotoSettings.FIELD_H) {
            DebugLog.log(PhotoSettings.FIELD_H,
            "Create DnDTransferableListIndex: Selected: "+selection.toString());
        }

        // The transferable carries the selected keys, not the photos, so the drop target reorders
        // items by key.
        return new ListTransferable(selection);
    }

    /**
     * Import the <code>Transferable</code> into the view component.
     * @param c JComponent to import the <code>Transferable</code> data into
     * @param t <code>Transferable</code> containing data to import
     * @return Success or failure
     */
    @Override
    public boolean importData(JComponent c, Transferable t) {
        AbstractPhotoListView listView = (AbstractPhotoListView) getComponentData(c);
        Point dropPoint = getDropPoint(c);
        Object objImport = null;
        try {
            // Only the index-list flavor is read; if it is missing, the exception is printed and
            // the method returns false below.
            objImport = t.getTransferData(ListTransferable.LIST_FLAVOR);
        } catch (UnsupportedFlavorException lf) {
            lf.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (null == objImport) {
            return false;
        }

        int copyIndex = listView.indexAt(dropPoint);
        List keys = (List) objImport;
        if (null != PhotoSettings.FIELD_H) {
            DebugLog.log(PhotoSettings.FIELD_H, "virtualToVirtual: Selected:"+keys.toString());
        }
        // Cannot move to itself...
        if (!keys.contains(new Integer(copyIndex))) {
            listView.setMultiSelectMode(false);
            listView.insertItems(keys, copyIndex);
        }
        // The base TransferHandler decides the returned value, even when the items were inserted
        // above.
        return super.importData(c, t);
    }

    /**
     * Check to see if the data can be imported into the view component.
     * @param c JComponent to import the <code>Transferable</code> data into
     * @param flavors DataFlavors that can be imported
     * @return Can or cannot import
     */
    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        for (int i = 0; i < flavors.length; i++) {
            if (ListTransferable.LIST_FLAVOR.equals(flavors[i])) {
                return true;
            }
        }
        return false;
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

    /**
     * Retrieve the user data stored on the <code>JViewport</code>'s view or
     * the <code>JComponent</code> given. If the component is neither a
     * <code>SkinInstancePanel</code> nor a <code>CellSelectionTable</code>
     * then null is returned.
     * @param c JComponent to retrieve data for
     * @return Returns the user data if possible or null.
     */
    public static Object getComponentData(JComponent c) {

        // For a scroll pane viewport the data belongs to the view inside it, not to the viewport
        // itself.
        if (c instanceof JViewport) {
            c = (JComponent) ((JViewport) c).getView();
        }
        if (c instanceof SkinInstancePanel) {
            return ((SkinInstancePanel)c).getUserData();
        }
        if (c instanceof CellSelectionTable) {
            return ((CellSelectionTable)c).getUserData();
        }
        // Callers cast this result straight to AbstractPhotoListView, so any other kind of
        // component yields null.
        return null;
    }

    /**
     * Get the drop point for a DnD operation for a given component. If the c
     * argument implements the <code>PointProvider</code> interface, that method
     * will be called.
     * @param c JComponent to retrieve data for
     * @return Returns the drag location of the mouse cursor during a DnD.
     */
    public static Point getDropPoint(JComponent c) {
        if (c instanceof JViewport) {
            c = (JComponent) ((JViewport) c).getView();
        }
        // A component that is itself a PointProvider takes precedence over a PointProvider in its
        // user data.
        if (c instanceof PointProvider) {
            return ((PointProvider) c).getDragLocation();
        }
        // Check for a PointProvider in the UserData
        Object userData = getComponentData(c);
        if (userData instanceof PointProvider) {
            return ((PointProvider) userData).getDragLocation();
        }
        // A null point here is passed on to indexAt by the importers.
        return null;
    }
}
