package qnext.external.services.sphoto.transfer;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import qnext.external.services.sphoto.imageloader.Image2;

/**
 * A <code>Transferable</code> carrying a list of photo images under a single
 * list data flavor.
 */
public class ListImageTransferable implements Transferable, ClipboardOwner {

    /** Define the filter flavor */
    public static final DataFlavor LIST_IMAGE_FLAVOR =
            new DataFlavor("application/x-java-list-image-photo"
                        + ";class=java.util.List", null);

    /** The supported flavors for this Transferable */
    private static final DataFlavor[] FLAVORS = {
        LIST_IMAGE_FLAVOR
    };
    /** The items to wrap */
    private List items = null;

    /** An image array */
    public ListImageTransferable(Image2[] items) {
        // Arrays.asList wraps the array without copying it, so later changes to the array show up
        // in the transfer data.
        this.items = Arrays.asList(items);
    }

    /** A list of images */
    public ListImageTransferable(List items) throws ClassCastException {
        // Only the first element is type-checked; an empty list is accepted, and later elements
        // are not checked.
        if (items.size() > 0 && !(items.get(0) instanceof Image2)) {
            throw new ClassCastException();
        }
        this.items = items;
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
     */
    public DataFlavor[] getTransferDataFlavors() {
        // A clone is returned so that callers cannot change the shared static flavor array.
        return FLAVORS.clone();
    }

    /**
     * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i = 0; i < FLAVORS.length; i++) {
            if (flavor.equals(FLAVORS[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
     */
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if (flavor.equals(LIST_IMAGE_FLAVOR)) {
            // The caller gets the same list object that was wrapped, not a copy of it.
            return items;
        }
        throw new UnsupportedFlavorException(flavor);
    }

    /**
     * The Transferable is no longer the owner of any clipboard.
     * @param clipboard The clipboard this Transferable was placed on
     * @param contents The contents of the Transferable
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
