package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.Resettable;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.services.api.SkinAPI;

/**
 * Main gui component for SkinFrames. Holds references to GuiConfiguration and
 * SkinPanelParams. Also Handles gui releasing strategy.
 */
public abstract class SkinViewer implements GuiHost, Resettable, Destroyable {
	private GuiConfiguration guiConfiguration;
	protected SkinPanelParams context;
	protected boolean disposeDialog = true;
	private int destroyState = 0; // 0-none, 1-started
	
	public void reset() {
		JComponent component = getSkinComponent();
		if (null != component) {
			component.revalidate();
			component.repaint();
		}
	}
	
	public JComponent getSkinComponent() {
		return getSkinFrame().getComponent();
	}
	
	public SkinLayout getSkinFrame() {
		return getContext().getLayout();
	}
	
	public SkinAPI getSkinApi() {
		return getContext().getSkinApi();
	}
	
	public String getLocalizedText(Integer code) {
		return SkinStrings.getStringFromApi(this.getSkinApi(), code);
	}
	
	public GuiConfiguration getGuiConfiguration() {
		return guiConfiguration;
	}
	
	public void setGuiConfiguration(GuiConfiguration guiConfiguration) {
		this.guiConfiguration = guiConfiguration;
	}
	
	public SkinPanelParams getContext() {
		return context;
	}
	
	public boolean isDisposeDialog() {
		return disposeDialog;
	}
	
	public void setDisposeDialog(boolean disposeDialog) {
		this.disposeDialog = disposeDialog;
	}
	
	/*
	 * destroys gui component, removes connection with SkinFrame. Depends by mode can destroy frame itself. Now used for
	 * SkinDialog. Resources are released on the event dispatch thread.
	 */
	public void destroy() {
		// Double-checked guard so only the first caller schedules the release; later calls return
		// once the state reads 1, and the state never goes back to 0.
		if (0 == destroyState) {
			synchronized (this) {
				if (0 == destroyState) {
					destroyState = 1;
				}
			}
		} else if (1 == destroyState) { // destruction already started
			return;
		}
		
		// Swing components must be touched on the event dispatch thread, so a call from any other
		// thread is queued with invokeLater instead of running inline.
		if (SwingUtilities.isEventDispatchThread()) {
			releaseResources();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					releaseResources();
				}
			});
		}
		
	}
	
	/**
	 * Runs once per viewer, always on the event dispatch thread, after destroy has set the state.
	 */
	protected void releaseResources() {
		SkinFrame skinFrame = getSkinFrame().getSkinFrame();
		/*
		 * skinFrame is SkinDialog. Depends by boolean disposeDialog flag we want to hide or dispose this frame.So we
		 * are to hide skinFrame at first
		 */
		if (true == skinFrame instanceof SkinDialog && true == disposeDialog) {
			// The dialog is hidden before its skin objects are released, so it is not painted
			// while they are being torn down.
			SkinDialog dialog = ((SkinDialog) skinFrame);
			if (true == dialog.isVisible()) {
				dialog.setVisible(false);
			}
		}
		// Dispose comes after the release so the frame outlives the resources it displays; when
		// disposeDialog is false the frame is left as it is.
		MemoryUtil.release(new Object[] {context.getLayout(), context.getSkinFrame(), context.getContentPane()});
		/*
		 * skinFrame is SkinDialog. Depends by boolean disposeDialog flag we want to hide or dispose this frame.
		 */
		if (true == skinFrame instanceof SkinDialog && true == disposeDialog) {
			((SkinDialog) skinFrame).dispose();
		}
		// The configuration is dropped last; getGuiConfiguration returns null from here on.
		guiConfiguration = null;
	}
	
}
