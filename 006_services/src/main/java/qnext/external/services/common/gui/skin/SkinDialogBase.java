/*
 * Skinned dialog built from a SkinPanelParams, which supplies the skin, owner, frame name, title
 * and style and later serves skin API, context and localized strings. The GuiConfiguration and
 * registerClass methods do nothing here. destroy() starts a one-way teardown that always finishes
 * on the Swing event thread; after it runs the params are gone.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.services.api.SkinAPI;

/**
 * Base class for skinned dialogs.
 */

public class SkinDialogBase extends SkinDialog implements GuiHost, Destroyable {
	/**
	 * Cleared to null during disposal, so getConfig, getSkinAPI, getLocalizedString and
	 * getFrameSettings must not be used after destroy.
	 */
	protected SkinPanelParams			config;

	// 0: alive, 1: destruction started
	private int							state		= 0;

	protected SkinDialogBase(SkinPanelParams config) throws SkinException {
		super(config.getSkinAPI().getSkin(), config.getOwner(), config.getFrameName(), config.getSkinContext().getTitle(), config.getSkinContext().getStyle(), null);
		this.config = config;
	}

	/**
	 * This overload uses the undecorated frame name, passes an empty string before the style and a
	 * zero Dimension to the skin dialog.
	 */
	protected SkinDialogBase(SkinPanelParams config, boolean undecorated) throws SkinException {
		super(config.getSkinAPI().getSkin(), config.getOwner(), config.getUndecoratedFrameName(), config.getSkinContext().getTitle(), "", config.getSkinContext().getStyle(),
				new Dimension(0, 0));
		this.config = config;
	}

	public GuiConfiguration getGuiConfiguration() {
		return null;
	}

	public void setGuiConfiguration(GuiConfiguration cfg) {}

	public SkinPanelParams getConfig() {
		return config;
	}

	public void registerClass(Class cls) {}

	public SkinAPI getSkinAPI() {
		return config.getSkinAPI();
	}

	/**
	 * Returns "***" when the params hold no skin API.
	 */
	public String getLocalizedString(Integer strId) {
		return SkinStrings.getStringFromApi(getSkinAPI(), strId);
	}

	public SkinContext getFrameSettings() {
		return config.getSkinContext();
	}

	/**
	 * Revalidate first so layout is recomputed, then repaint; a dialog without a content pane is
	 * skipped.
	 */
	public void refreshLayout() {
		JComponent content = getSkinContentPane();
		if (null != content) {
			content.revalidate();
			content.repaint();
		}
	}

	/**
	 * Does nothing here.
	 */
	public void updateSize() {}
	
	/**
	 * A call that finds the state already at 1 returns at once; one that finds 0 sets it to 1
	 * under the lock and goes on to disposal.
	 */
	public void destroy() {
        if ( state == 0 ) {
            synchronized ( this ) {
               if ( state == 0 )
                    state = 1;
            }
        }
        else
        if ( state == 1 )
            return;

		// Disposal runs directly on the event thread, otherwise it is queued there with
		// invokeLater, so destroy may return before the dialog is gone.
		if (SwingUtilities.isEventDispatchThread()) {
			doDisposeInSwingThread();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					doDisposeInSwingThread();
				}
			});
		}
	}

	/**
	 * Hides first, then removes the children, drops the params and disposes the window.
	 */
	protected void doDisposeInSwingThread() {
		if (isVisible()) {
			setVisible(false);
		}

		removeAll();
		config = null;
		dispose();
	}

}
