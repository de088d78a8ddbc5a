/*
 * Callbacks a transfer dialog receives for opening, closing, showing, hiding, selection, data
 * changes, refresh and cancel, on top of skin action handling.
 */
package qnext.external.services.common.gui.transfer;

import qnext.external.services.common.gui.skin.SkinActionHandler;

public interface TransferDialogListener extends SkinActionHandler {

    public void onOpen();

    public void onClose();

    public void onShow();

    public void onHide();

    public void onRowSelected();

    public void onSelectionChanged();

    public void onDataChanged();

    public void onRefresh(); 

    public void onCancel();
}
