/*
 * File transfer dialog that keeps the base button mask but turns off entry 3.
 */
package qnext.external.services.sphoto.dialogs;

import com.zalrelix.skin.SkinException;

import qnext.external.services.common.gui.filetransferdialog.FileTransferDialog;
import qnext.external.services.common.gui.skin.SkinPanelParams;

public final class KPSSaveReducedDialog extends FileTransferDialog {

    public KPSSaveReducedDialog(SkinPanelParams params) throws SkinException {
        super(params);
    }

    @Override
    protected void initButtonMask() {
        super.initButtonMask();
        // This runs after the base fills the mask, so only index 3 changes.
        buttonMask[3] = false;
    }


}
