/*
 * Wraps the skin library's Wizard in a dialog that can be modal, resizable within size limits and
 * centered, and implements CreateWizard mostly with empty or logging stubs. The shorter
 * constructors chain down to the four-argument one. That constructor builds the frame, corrects
 * its size for native decorations, sets the title and centers it. The longer constructors then
 * apply modality and resize limits. Later calls can re-center the dialog over an owner component
 * or the screen.
 */
package qnext.external.services.common.gui.wizard.frame;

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

import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.wizard.newzone.CreateWizard;

public class ModalWizard extends Wizard implements CreateWizard
{
	/**
	 * Limits used by the six-argument constructor, which takes none: 200x200 up to 2048x2048
	 * pixels.
	 */
	private static final Dimension DEFAULT_MIN_SIZE = new Dimension(200, 200);
	private static final Dimension DEFAULT_MAX_SIZE = new Dimension(2048, 2048);
	
	public ModalWizard(Skin skin, JFrame owner, String title, Dimension size, boolean modal, boolean resizable)
	{
		this(skin, owner, title, size, DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE, modal, resizable);		
	}
	
	public ModalWizard(Skin skin, JFrame owner, String title, Dimension size)
	{
		// The frame starts with an empty title; the real title is set only after resizing.
		super(skin, owner, "", size);
		
		SkinFrame frame = super.getSkinFrame();
		if (frame instanceof SkinDialog && Skin.getUseNativeFrames())
		{
			getSkinFrame().getSkinContentPane().setSize(size);
			
			// grow the dialog by its decorations so the content keeps the requested size
			SkinDialog dialog = (SkinDialog)frame;
			dialog.pack();
			Dimension dialogSz = dialog.getSize();
			Dimension sz = dialog.getContentPane().getSize();
			// The caller's Dimension is changed in place. For example, a requested 400x300 with a
			// packed dialog of 410x330 and content of 400x300 makes size 410x330.
			size.width += dialogSz.width - sz.width;
			size.height += dialogSz.height - sz.height;
			dialog.setSize(size);
		}
		
		frame.setTitle(title);
		SkinUtils.centerOnScreen((Component) (SkinDialog) getSkinFrame());
	}

	public ModalWizard(Skin skin, JFrame owner, String title, Dimension size, Dimension minSize, Dimension maxSize, boolean modal, boolean resizable)
	{	
		this(skin, owner, title, size);

		setModal(modal);
		setSizeableAndResizable(resizable, minSize, maxSize);
	}
	
	private void setModal(boolean modal)
	{
		((SkinDialog) getSkinFrame()).setModal(modal);
	}

	private void setSizeableAndResizable(boolean isResizable, Dimension minSize, Dimension maxSize)
	{
		getSkinFrame().getSkinContentPane().setSizeable(isResizable, (int) minSize.getWidth(), (int) minSize.getHeight(), (int) maxSize.getWidth(), (int) maxSize.getHeight());
		((SkinDialog) getSkinFrame()).setResizable(isResizable);
	}
	
    public String getData()
    {
        return null;
    }

    public void setWizardTitle(String label)
    {
        super.getSkinFrame().setTitle(label);
    }

    public void setData(String data)
    {
    }

	public String getServerData()
	{
		return null;
	}

	public void setServerData(String data)
	{		
	}

	public void performNext()
	{
	}

	public void performBack()
	{
	}
	
	public void setHeader(String headerText)
	{
		DebugLog.debug("KWizard::setHeader: " + headerText);
	}

	public void setHeaderIcon(ImageIcon icon)
	{
		DebugLog.debug("KWizard::setHeaderIcon: " + icon);
	}

	public void centerOn(Component owner)
	{
        Dimension frameSize = ((SkinDialog) getSkinFrame()).getSize();
        int width = (int) frameSize.getWidth();
        int height = (int) frameSize.getHeight();

        int x, y;
        if (null != owner) 
        {
            Rectangle ownerBounds = owner.getBounds();
            // Centers on the owner: owner bounds (100,50,800,600) and a 400x300 frame give x = 300
            // and y = 200.
            x = (int) (ownerBounds.getX() + (ownerBounds.getWidth() - frameSize.getWidth()) / 2.);
            y = (int) (ownerBounds.getY() + (ownerBounds.getHeight() - frameSize.getHeight()) / 2.);
        }
        else 
        {
            Rectangle screenBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            // Centers within the usable screen area measured from (0,0); a 1920x1040 area and a
            // 400x300 frame give x = 760 and y = 370.
            x = (int) (screenBounds.getWidth() - frameSize.getWidth()) / 2;
            y = (int) (screenBounds.getHeight() - frameSize.getHeight()) / 2;
        }

        ((SkinDialog) getSkinFrame()).setBounds(x, y, width, height);
	}
    
}
