/*
 * Skinned dialog built from a shared SkinPanelParams, which it keeps as context and exposes
 * through several pairs of accessors. Disposal runs once. dispose2, also reached through destroy,
 * marks the dialog disposed and runs doDisposeInSwingThread on the event thread. By default that
 * step hides the dialog, removes its children, drops the context and disposes the window.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.lib.external.util.dispose.Refreshable;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.services.api.SkinAPI;

public class SkinDialogBase
	extends SkinDialog
	implements ViewContext, Refreshable, Destroyable {

	protected SkinPanelParams context;

	private int disposeState = DISPOSE_IDLE;
	private static final int DISPOSE_IDLE = 0;
	private static final int DISPOSE_CALLED = 1;

	/**
	 * Owned by the context's frame.
	 */
	protected SkinDialogBase(SkinPanelParams context) throws SkinException {

		super(context.getSkinApi().getSkin(), context.getCallback(),
				context.getFrame(), context.getLayout().getSkinName(),
				context.getLayout().isStandalone(), null);

		this.context = context;

	}

	/**
	 * Owned by the context's dialog, with an empty extra string and a zero size.
	 */
	protected SkinDialogBase(SkinPanelParams context, boolean modal)
		throws SkinException {
		super(context.getSkinApi().getSkin(), context.getCallback(),
				context.getDialog(), context.getLayout().getSkinName(),
				"", context.getLayout().isStandalone(),
				new Dimension(0,0));
		this.context = context;
	}

	@Override
    public GuiConfiguration getGuiConfiguration() {
		return null;
	}

	public void setGuiConfiguration(GuiConfiguration configuration) {
	}

	public SkinPanelParams getSkinModel() {
		return context;
	}

	public void attachClass(Class classx) {
	}

	public SkinAPI getSkin2() {
		return context.getSkinApi();
	}

	public String getMessage(Integer key) {
		return CommandBuilder.getText(getSkin2(), key);
	}

	public SkinLayout getSkinHolder() {
		return context.getLayout();
	}

	public void onInstall()	{

		JComponent skinContentPane = (JComponent)getSkinContentPane();

		if (null != skinContentPane){
			skinContentPane.revalidate();
			skinContentPane.repaint();
		}
	}

	public void onUninstall() {
	}

    public void dispose2() {

		// The first call marks the dialog disposed; any later call returns at once.
		if (disposeState == DISPOSE_IDLE) {
            synchronized(this) {
        		if (disposeState == DISPOSE_IDLE) {
        			disposeState = DISPOSE_CALLED;
        		}
            }
		} else if (disposeState == DISPOSE_CALLED) {
			return;
		}

		if (SwingUtilities.isEventDispatchThread()) {
			doDisposeInSwingThread();
		} else {
			// Off the event thread the clean-up is queued, so it happens after dispose2 has
			// returned.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
                public void run() {
					doDisposeInSwingThread();
				}

			});
		}

	}

	public SkinPanelParams getConfig() {
		return getSkinModel();
	}

	public SkinAPI getSkinAPI() {
		return getSkin2();
	}

	public String getLocalizedString(Integer key) {
		return getMessage(key);
	}

	public void destroy() {
		dispose2();
	}

	/**
	 * Runs on the event thread when the dialog is disposed; subclasses add their own clean-up.
	 */
	protected void doDisposeInSwingThread() {
		closeWindow();
	}

	protected void closeWindow() {
		if (isVisible())
			setVisible(false);
		removeAll();
		// From here on context is null, so accessors that go through it, such as getSkin2 and
		// getMessage, can no longer be used.
		context = null;
		dispose();
	}

}
