/*
 * Wraps a SoundChooser in a chooser dialog and returns the chosen sound ID. The blocking
 * showDialog creates the dialog through Toolbox.invokeAndWait, shows it, and then reads the result
 * and disposes the dialog in a second invokeAndWait. It returns the selected ID only if the dialog
 * was confirmed, and null otherwise. The listener variant creates and shows the dialog through
 * invokeLater with a hide listener that disposes it. A confirmation is held back while the
 * selected file is missing.
 */
package com.zalrelix.common.dialog.choosers.sound;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.base.IHideListener;
import com.zalrelix.common.dialog.choosers.base.BasicChooser;
import com.zalrelix.common.dialog.choosers.base.BasicChooserDialog;
import com.zalrelix.common.dialog.resource.CommonResourceLoader;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;

import qnext.services.api.SkinAPI;

public class SoundChooserDialog extends BasicChooserDialog {
    private final SoundChooser chooser;

    public SoundChooserDialog (SkinAPI skinAPI, Component parent, String[] sounds) {
        super (skinAPI, parent);
        this.setTitle(CommonResourceLoader.getString(skinAPI, "IDS_SOUND_CHOOSER_DIALOG_TITLE"));
        // Registering as the confirmation listener sends the chooser's Enter and double-click
        // confirmations into this dialog.
        this.chooser = new SoundChooser(skinAPI, sounds); this.chooser.setConfirmationListener(this);
    }
    public SoundChooser getChooser(){ return this.chooser; }
    public void dispose(){
        this.chooser.dispose();
        super.dispose();
    }

    /*
     * Show methods
     */
    public static String showDialog(final SkinAPI skinAPI, final Component parent, final String[] knownSoundIDs, int buttons){
        // One-element arrays let the anonymous Runnables hand the dialog and the result back to
        // this method.
        final SoundChooserDialog[] dialog = new SoundChooserDialog[]{ null };
        Toolbox.invokeAndWait(new Runnable(){
            public void run(){
                dialog[0] = new SoundChooserDialog(skinAPI, parent, knownSoundIDs);
            }
        });
        dialog[0].show(buttons);

        final String[] tmp = new String[]{ null };
        Toolbox.invokeAndWait(new Runnable(){
            public void run(){
                // Reads the selection before dispose, which also disposes the chooser.
                tmp[0] = dialog[0].isConfirmed() ? dialog[0].getChooser().getSelectedSoundID() : null;
                dialog[0].dispose();
            }
        });
        return tmp[0];
    }
    public static void showDialog(final SkinAPI skinAPI, final Component parent, final String[] knownSoundIDs, final int buttons, final IHideListener listener){
        Toolbox.invokeLater(new Runnable(){
            public void run(){
                (new SoundChooserDialog(skinAPI, parent, knownSoundIDs)).show(
                    buttons, new BasicSkinDialog.AutoDisposeHideListener(listener))
                ;
            }
        });
    }
    public void confirmed(){
        // If the selected file is missing, the chooser asks the user about it and the dialog stays
        // open.
        if(this.chooser.checkIfSelectedFileExists()) super.confirmed();
    }
    /*
     * Chooser dialog overrides:
     */
    protected BasicChooser getBasicChooser(){ return this.chooser; }
    /**
     * The size is looked up under the skin resource "SoundChooserDialog", with 180 and 220 passed
     * along.
     */
    protected Dimension getDefaultSize(){
        return CommonResourceLoader.getDimension(this.getSkinAPI(), "SoundChooserDialog",
            180, 220)
        ;
    }
}
