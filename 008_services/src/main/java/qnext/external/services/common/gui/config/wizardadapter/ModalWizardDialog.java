/*
 * Skinned wizard dialog that meets CreateWizard with data and navigation methods that do nothing.
 * Construction sets the size, correcting for native window borders, then sets the title and
 * centers the dialog on screen; the fuller constructor then applies modality and resize limits.
 * Several methods cast the skin frame to SkinDialog, so the wizard's frame must be one.
 */
package qnext.external.services.common.gui.config.wizardadapter;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.wizard.newzone.CreateWizard;

public class ModalWizardDialog extends Wizard implements CreateWizard {

    /**
     * Default minimum and maximum sizes used by the six-argument constructor.
     */
    private static final Dimension defaultSize=new Dimension(200, 200);
    private static final Dimension maxSize=new Dimension(2048, 2048);

    public ModalWizardDialog(Skin skin, JFrame parent, String name, Dimension size, boolean modalDialog, boolean resizeable)
    {
        this(skin, parent, name, size, defaultSize, maxSize, modalDialog, resizeable);
    }

    public ModalWizardDialog(Skin skin, JFrame parent, String name, Dimension size)
    {
        // The title is passed empty here and is set after the size correction below.
        super(skin, parent, "", size);

        SkinFrame skinFrame=super.getSkinFrame();

        // With native frames, the requested size is the content size: pack measures the border and
        // title bar, and the difference is added to the size. For 400x300 requested, a packed
        // dialog of 416x339 with a 400x300 content pane gives 416x339. The caller's Dimension is
        // changed in place.
        if(skinFrame instanceof SkinDialog && Skin.getUseNativeFrames())
        {
            // size+offset
            getSkinFrame().getSkinContentPane().setSize(size);
            SkinDialog dialog=(SkinDialog)skinFrame;
            dialog.pack();
            Dimension offset=dialog.getSize();
            Dimension contentSize=dialog.getContentPane().getSize();
            size.width+=offset.width-contentSize.width;
            size.height+=offset.height-contentSize.height;
            dialog.setSize(size);
        }

        skinFrame.setTitle(name);
        ComponentLayout.centerOnScreen((Component) (SkinDialog) getSkinFrame());
    }

    public ModalWizardDialog(Skin skin, JFrame parent, String name, Dimension size, Dimension minSize, Dimension maxSize, boolean modalDialog, boolean resizeable)
    {
        // Size, title and centering come first, then modality, then resize limits.
        this(skin, parent, name, size);

        applyModal(modalDialog);
        applySizeable( resizeable,  minSize, maxSize);
    }

    private void applyModal(boolean modalState)
    {
        ((SkinDialog)getSkinFrame()).setModal(modalState);
    }

    /**
     * The same flag drives both the limits of the skin content pane and the resizable state of the
     * native dialog.
     */
    private void applySizeable(boolean sizeable, Dimension minSize, Dimension maxSize)
    {
        getSkinFrame().getSkinContentPane().setSizeable(sizeable,minSize.width, minSize.height, maxSize.width, maxSize.height);
        ((SkinDialog) getSkinFrame()).setResizable(sizeable);
    }

    /**
     * The CreateWizard data methods hold nothing: the getters return null and the setters ignore
     * their input.
     */
    public String getData() {
        return null;
    }

    public void setDialogTitle(String title) {
        super.getSkinFrame().setTitle(title);
    }

    public void setData(String enc) {
    }

    public String getServerData() {
        return null;
    }

    public void setServerData(String enc) {

    }

    public void performNext() {
    }

    public void performBack() {
    }

    /**
     * The header text and icon are only logged, not shown.
     */
    public void setHeader(String text)
    {
        DebugLog.log("KWizard::setHeader: " + text);
    }

    @Override
    public void setHeaderIcon(ImageIcon icon)
    {
        DebugLog.log("KWizard::setHeaderIcon: " + icon);
    }

    /**
     * Keeps the current size and moves the dialog to the center of c, or of the usable screen area
     * when c is null. Example: c at (100,50), sized 800x600, with a 400x300 dialog gives x = 100 +
     * 200 = 300 and y = 50 + 150 = 200. A dialog larger than c ends up left of or above c's
     * origin.
     */
    public void centerOn(final java.awt.Component c) {

        Dimension size=((SkinDialog)getSkinFrame()).getSize();
        int w = (int)size.getWidth();
        int h = (int)size.getHeight();
        int x, y;

        if ( c != null )
        {
            Rectangle jr = c.getBounds();
            Dimension csize = size;

            x = (int)(jr.getX() + (jr.getWidth() - csize.getWidth())/2);
            y = (int)(jr.getY() + (jr.getHeight() - csize.getHeight())/2);
        }
        else
        {
            // usable bounds of the default screen
            Rectangle screenSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            Dimension dialogSize = size;

            // Only the width and height of the bounds are used; for 1920x1040 and a 400x300 dialog
            // this gives (760, 370).
            x = (int)(screenSize.getWidth()-dialogSize.getWidth())/2;
            y = (int)(screenSize.getHeight()-dialogSize.getHeight())/2;
        }

        ((SkinDialog)getSkinFrame()).setBounds(x, y, w, h);
    }
}
