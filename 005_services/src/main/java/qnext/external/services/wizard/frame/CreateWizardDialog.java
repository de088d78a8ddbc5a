/*
 * Skinned wizard dialog used as the create wizard. The constructors size the dialog so that its
 * content pane gets the requested size, then set the title, modality and resize limits. The
 * remaining CreateWizard methods either forward to the skin frame or only log. centerOn places the
 * dialog over a component or over the usable screen area.
 */
package qnext.external.services.wizard.frame;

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
import qnext.external.services.skin.ComponentLayouts;
import qnext.wizard.newzone.CreateWizard;

/**
 * A skinned wizard dialog used as the create wizard.
*/
public class CreateWizardDialog extends Wizard implements CreateWizard {

	/**
	 * Defaults used as the minimum and maximum sizes passed to setSizeable when the caller gives
	 * none.
	 */
	private static final Dimension defaultSize = new Dimension(200, 200);
	private static final Dimension maxSize = new Dimension(2048,2048);
	
	public CreateWizardDialog(Skin skin, JFrame j, String title, Dimension size, boolean modal,
			boolean sizeable) {
		
		this(skin, j, title, size, CreateWizardDialog.defaultSize, CreateWizardDialog.maxSize, modal, sizeable);
	}

	/**
	 * The base wizard is built with an empty title, and the real title is set once sizing is done.
	 */
	public CreateWizardDialog(Skin skin, JFrame j, String title, Dimension size) {
		super(skin, j, "", size); 
		
		SkinFrame dialog = super.getSkinFrame();
		
		// Only for native-frame skin dialogs: after pack, the gap between dialog and content pane
		// is the decoration size. It is added to the request, so 400x300 with a packed dialog
		// 410x330 around a 400x300 pane becomes 410x330. The caller's Dimension object is changed
		// in place.
		if (dialog instanceof SkinDialog && Skin.getUseNativeFrames()) {
			
			this.getSkinFrame().getSkinContentPane().setSize(size);

			SkinDialog skinDialog = (SkinDialog) dialog;
			skinDialog.pack();
			
			// Set the actual size of the dialog
			final Dimension skinSize = skinDialog.getSize();
			final Dimension paneSize = skinDialog.getContentPane().getSize();
			final int deltaWidth = skinSize.width - paneSize.width;
			final int deltaHeight = skinSize.height - paneSize.height;
			
			size.width += deltaWidth;
			size.height += deltaHeight;

			skinDialog.setSize(size);
		}
		
		dialog.setTitle(title);
		ComponentLayouts.disposeWindow((SkinDialog)this.getSkinFrame());
	}

	/**
	 * Modality and resize limits are applied after the base sizing, so they act on the already
	 * sized dialog.
	 */
	public CreateWizardDialog(Skin skin, JFrame j, String title, Dimension size, 
			Dimension defaultSize, Dimension maxSize, boolean modal, boolean sizeable) {
		this(skin, j, title, size);
		setModal2(modal);
		applySizeable(sizeable, defaultSize, maxSize);
	}
	
	private void setModal2(boolean modal) {
		((SkinDialog)this.getSkinFrame()).setModal(modal);
	}

	/**
	 * The dimensions are cut to int for setSizeable, and the native resizable flag follows the
	 * same sizeable value.
	 */
	private void applySizeable(boolean sizeable, Dimension defaultSize, Dimension maxSize) {
		this.getSkinFrame().getSkinContentPane().setSizeable(sizeable, 
			(int)defaultSize.getWidth(), (int) defaultSize.getHeight(), 
			(int) maxSize.getWidth(),(int)maxSize.getHeight());
		((SkinDialog)this.getSkinFrame()).setResizable(sizeable);
	}
	
	public String getData() {
		return null;
	}

	public void setFrameTitle(String text) {
		super.getSkinFrame().setTitle(text);
	}
	
	public void setData(String Data) {
	}

	public String getServerData() {
		return null;
	}

	public void setServerData(String server) {
	}

	public void performNext() {
	}

	public void performBack() {
	}

	/**
	 * Only logs the text; no header is changed.
	 */
	public void setHeader(String Text) {
		DebugLog.debug("KWizard::setHeader: " + Text);
	}

	public void setHeaderIcon(ImageIcon newImage) {
		DebugLog.debug("KWizard::setHeaderIcon: " + newImage);
	}

	/**
	 * Keeps the current size and centers on c's bounds. For example, a 400x300 dialog over a
	 * component at (100,50) sized 800x600 goes to (300,200). Without c, it centers in the screen's
	 * maximum window bounds, measured from their width and height only.
	 */
	public void centerOn(Component c){
		Dimension size = ((SkinDialog)this.getSkinFrame()).getSize();
		int l = (int) size.getWidth();
		int h = (int) size.getHeight();
		
		int x,y;
		if(null != c){
			Rectangle rect = c.getBounds();	
			x = (int)(rect.getX() + ((rect.getWidth()-size.getWidth())/2));
			y = (int)(rect.getY() + ((rect.getHeight()-size.getHeight())/2));		
		}
		else{
			Rectangle maxRect = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
			x = (int)(maxRect.getWidth()-size.getWidth())/2;
			y = (int)(maxRect.getHeight()-size.getHeight())/2;
		}
		
		((SkinDialog)this.getSkinFrame()).setBounds(x, y, l, h);
	}
}
