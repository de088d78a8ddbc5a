package qnext.external.services.sphoto.transfer;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.clipboard.ListTransferable;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.core.selection.AbstractPhotoListView;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;

/**
 * A <code>TransferHandler</code> that accepts index lists and removes the
 * listed photos from its owning <code>PhotoViewPanel</code>.
 * {@link #installHandler(Container, TransferHandler)} sets a given handler on
 * every <code>JPanel</code> in a container tree that has no
 * <code>TransferHandler</code> yet.
 */
public final class LocalTransferHandler extends TransferHandler {

    /** determine if debug logging is enabled */
    private final static boolean loggingEnabled = null != PhotoSettings.FIELD_H;

    /** The owner of this <code>LocalTransferHandler</code> */
    private final PhotoViewPanel viewPanel;

    /**
     * Constructor.
     * @param vp The owner <code>PhotoViewPanel</code>
     */
    public LocalTransferHandler(PhotoViewPanel vp) {
        // The panel is not checked for null; importData fails with a NullPointerException if it is
        // null.
        this.viewPanel = vp;
    }

    /**
     * Import the <code>Transferable</code> into the view component.
     * @param c <code>JComponent</code> to import the <code>Transferable</code> data into
     * @param t <code>Transferable</code> containing data to import
     * @return Success or failure
     */
    @Override
    public boolean importData(JComponent c, Transferable t) {
        if (loggingEnabled) {
            log("Import: " +t);
        }
        // The flavors are checked again here because importData can be called without a canImport
        // call first.
        boolean ret = canImport(c, t.getTransferDataFlavors());
        if (true == ret) {
            ret = importTransferable(t, viewPanel);
        }
        return ret;
    }

    /**
     * Check to see if the data can be imported into the view component.
     * @param c <code>JComponent</code> to import the <code>Transferable</code> data into
     * @param flavors <code>DataFlavor</code>s that can be imported
     * @return Can or cannot import
     */
    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        boolean ret = false;
        for (int i=0; i < flavors.length && false == ret; i++) {
            if (ListTransferable.LIST_FLAVOR.equals(flavors[i])) {
                if (loggingEnabled) {
                    log("canImport: " +flavors[i]);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Remove the photos whose indexes the <code>Transferable</code> carries
     * from the given <code>PhotoViewPanel</code>.
     * @param t Transferable to import for the given panel
     * @param vp The target panel for the transferable
     * @return Success or failure
     */
    final static boolean importTransferable(Transferable t, PhotoViewPanel vp) {
       // No active view, nothing to do
       AbstractPhotoListView listView = vp.getCurrentView();
       // With no current view there is nothing to remove from, so the drop is reported as failed.
       if (null == listView) {
           if (loggingEnabled) {
               log("No active view for remove");
           }
           return false;
       }

       // Get the info that is stored in the list and do the actual import
       Object info = null;
       try {
           info = t.getTransferData(ListTransferable.LIST_FLAVOR);
       } catch (UnsupportedFlavorException lf) {
           DebugLog.log(lf, DebugLog.LogLevel.ERROR);
       } catch (IOException ioe) {
           DebugLog.log(ioe, DebugLog.LogLevel.ERROR);
       }
       // Either exception above leaves info null, which ends the import with a logged warning.
       if (null == info) {
           DebugLog.log("Cannot get DnD data: "+t, DebugLog.LogLevel.WARNING, true);
           return false;
       }

       List indexes = (List) info;
       if (loggingEnabled) {
           log("Selected:" +indexes);
       }
       // Multi-select mode is turned off before the photos are removed by index.
       listView.setMultiSelectMode(false);
       vp.removePhotosByIndex(indexes);
       return true;
    }

    /** Log a message */
    private final static void log(String msg) {
        // The static flag is fixed when the class loads, and the channel is checked again in case
        // it changes afterwards.
        if (loggingEnabled && null != PhotoSettings.FIELD_H) {
            DebugLog.log(PhotoSettings.FIELD_H, "Virtual->Local: "+msg);
        }
    }

    /**
     * Install the given handler on all <code>JPanel</code>s in the given
     * container that do not have a <code>TransferHandler</code> set.
     * @param c The <code>Container</code> to supply default handling for
     * @param th The <code>TransferHandler</code> to set
     */
    public static void installHandler(Container c, TransferHandler th) {
        Component[] comps = c.getComponents();
        for (int i=0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof JComponent) {
                JComponent jcomp = (JComponent)comp;
                // Only JPanels receive the handler, but the walk still goes down into every
                // container so that nested panels are reached.
                if (comp instanceof JPanel) {
                    // A panel that already has its own handler keeps it, so calling this again
                    // does not overwrite one that was set before.
                    if (null == jcomp.getTransferHandler()){
                        jcomp.setTransferHandler(th);
                    }
                }
            }
            if (comp instanceof Container) {
                installHandler((Container)comp, th);
            }
        }
    }
}
