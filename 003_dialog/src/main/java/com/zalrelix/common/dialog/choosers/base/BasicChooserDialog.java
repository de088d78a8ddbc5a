/*
 * Hosts a BasicChooser panel in a shared chooser dialog skin with Ok and Cancel buttons, and acts
 * as the chooser's confirmation listener. prepareShowable() resets the confirmed flag. initGUI()
 * looks up the panel and buttons, builds the chooser into the panel, and applies any enabled state
 * or Ok text that was set before the dialog existed. Confirmation, from the chooser or from the
 * ConfirmSelection action, records confirmed and hides the dialog, and show() reports that flag
 * once the blocking show returns.
 */
package com.zalrelix.common.dialog.choosers.base;

import com.zalrelix.common.dialog.base.BasicSkinDialog;
import com.zalrelix.common.dialog.util.StringUtils;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;

import qnext.services.api.SkinAPI;

public abstract class BasicChooserDialog extends BasicSkinDialog implements IConfirmationListener
{
    private static final String XML_FILE = "chooser_dialog.xml";
    private static final String FRAME_ID = "IDF_CHOOSER_DIALOG";
    
    /**
     * Reset on each show, so it reflects only the latest showing.
     */
    private boolean confirmed;
    private InstancePanel chooserPanel;
    private InstanceButton okButton;
    private InstanceButton cancelButton;
    
    /**
     * Boxed so that null means no pending value; held until initGUI(), when the buttons exist.
     */
    private Boolean pendingEnabled;
    private String pendingOkText;
    
    protected BasicChooserDialog(SkinAPI skinAPI, Component parent)
    {
        super(skinAPI, parent);
    }

    /**
     * Shows up dialog and returns whether user pressed Ok or not
     */
    public boolean show()
    {
        // Blocks until the dialog is hidden, so isConfirmed() reads the final outcome; Cancel or
        // closing leaves it false.
        show(OPT_DISABLE_PARENT);
        return isConfirmed();
    }

    /**
     * @return true if user pressed Ok button, false otherwise
     */
    public final boolean isConfirmed()
    {
        return confirmed;
    }
    
    /**
     * @see IConfirmationListener#confirmed()
     */
    public void confirmed()
    {
        confirmed = true;
        hide();
    }

    protected void parseAction(InstanceQuery query, String[] args, int startIndex)
    {
        // Compares the argument just before startIndex with ConfirmSelection; any other action is
        // ignored.
        if (args[startIndex - 1].equals("ConfirmSelection"))
        {
            confirmed();
        }
    }

    protected SkinDialog prepareShowable()
    {
        // Reset before the dialog is created or reused, so a dialog shown again starts
        // unconfirmed.
        confirmed = false;
        return super.prepareShowable(); 
    }
    
    /**
     * @see IConfirmationListener#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled)
    {
        // Before the dialog is built the buttons do not exist, so the value is deferred.
        if (getSkinDialog() == null)
        {
            pendingEnabled = enabled;
        }
        else
        {
            okButton.setEnabled(enabled);
        }
    }

    /**
     * @see IConfirmationListener#isEnabled()
     */
    public boolean isEnabled()
    {
        return okButton.isEnabled();
    }
    
    /**
     * Sets the text of the Ok button and updates the mnemonics for Ok and Cancel buttons. If the dialog is not created
     * yet, the text is applied once it is.
     */
    public final void setOkButtonText(String text)
    {
        if (getSkinDialog() == null)
        {
            pendingOkText = text;
        }
        else
        {
            okButton.setText(text);
            updateMnemonics();
        }
    }
    
    public final String getOkButtonText()
    {
        return okButton.getText();
    }
    
    /**
     * Computes mnemonics from both current labels together, so the Ok and Cancel keys are chosen
     * as a set; index 0 is Ok and index 1 is Cancel, matching the array order.
     */
    private void updateMnemonics()
    {
        String [] buttons = new String[] {okButton.getText(), cancelButton.getText()};
        char[] mnemonics = StringUtils.getMnemonics(buttons);
        okButton.setMnemonic(mnemonics[0]);
        cancelButton.setMnemonic(mnemonics[1]);
    }

    /**
     * super.initGUI() runs first so the title and location are applied. Components are then looked
     * up by FRAME_ID-prefixed IDs, and pending values are applied only after the buttons are
     * found, through the same setters, which now take the live branch because getSkinDialog() is
     * non-null.
     */
    protected void initGUI()
    {
        super.initGUI();
        final SkinWindow skinContentPane = getSkinDialog().getSkinContentPane();
        chooserPanel = (InstancePanel) skinContentPane.findComponent(FRAME_ID + ".Panel.Chooser");
        okButton = (InstanceButton) skinContentPane.findComponent(FRAME_ID + ".Button.Ok");
        cancelButton = (InstanceButton) skinContentPane.findComponent(FRAME_ID + ".Button.Cancel");

        // Builds the subclass's chooser into the panel; any setEnabled() call the chooser makes
        // here already finds okButton assigned.
        getBasicChooser().createGUI(chooserPanel);

        if (pendingEnabled != null)
        {
            setEnabled(pendingEnabled.booleanValue());
            pendingEnabled = null;
        }

        if (pendingOkText != null)
        {
            setOkButtonText(pendingOkText);
            pendingOkText = null;
        }
    }

    protected String getXMLFile()
    {
        return XML_FILE;
    }

    protected String getFrameID()
    {
        return FRAME_ID;
    }
    
    protected final InstancePanel getChooserPanel()
    {
        return chooserPanel;
    }
    
    protected final InstanceButton getOkBtn()
    {
        return okButton;
    }
    
    protected final InstanceButton getCancelBtn()
    {
        return cancelButton;
    }

    /**
     * Supplies the chooser shown inside the dialog; it is called during initGUI().
     */
    protected abstract BasicChooser getBasicChooser();
}
