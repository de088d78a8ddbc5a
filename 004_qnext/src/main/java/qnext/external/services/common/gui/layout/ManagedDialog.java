/*
 * Builds a skinned dialog from a SkinContext, over the context frame or, with the second
 * constructor, the context dialog, and forwards skin and host lookups to that context. tick
 * disposes it once: it hides the dialog, removes its children, clears the context and disposes the
 * window on the Swing event thread.
 */
package qnext.external.services.common.gui.layout;

import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinException;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import qnext.external.services.common.blink.StatusCallback;
import qnext.services.api.SkinAPI;

public class ManagedDialog extends SkinDialog implements ViewContext, StatusCallback {
	protected SkinContext
		context;
	private int
		disposing = 0;

	protected ManagedDialog(SkinContext context) throws SkinException {
		super(context.getSkinApi().getSkin(), context.getCallback(), context.getFrame(),
			context.getLayout().getTemplateName(), context.getLayout().isModal(), null);
		this.context = context;
	}

	protected ManagedDialog(SkinContext context, boolean modal) throws SkinException {
		// createDialog picks this constructor when the context already holds a JDialog; modality
		// still comes from the layout's isModal.
		super(context.getSkinApi().getSkin(), context.getCallback(), context.getDialog(),
			context.getLayout().getTemplateName(), "", context.getLayout().isModal(), new Dimension(0, 0));
		this.context = context;
	}

	public Checkable getSelection() {
		return null;
	}

	public void setSelection(Checkable selection) {
	}

	public SkinContext getContext() {
		return context;
	}

	public void setPageClass(Class clazz) {
	}

	public SkinAPI getSkinApi() {
		return context.getSkinApi();
	}

	public String getLocalizedString(Integer resourceId) {
		return LocaleStrings.getStringFromApi(getSkinApi(), resourceId);
	}

	public SkinnedView getHost() {
		return context.getLayout();
	}

	public void refresh() {
		JComponent contentPane = getSkinContentPane();
		if (null != contentPane) {
			contentPane.revalidate();
			contentPane.repaint();
		}
	}

	public void reset() {
	}

	public void tick() {
		// disposing is 0 until the first tick sets it to 1; that call goes on to destroy, and
		// later calls return.
		if (0 == disposing) {
			synchronized (this) {
				if (0 == disposing)
					disposing = 1;
			}
		} else if (1 == disposing) {
			return;
		}

		// Teardown runs on the event dispatch thread, directly if already there and otherwise
		// queued.
		if (true == SwingUtilities.isEventDispatchThread()) {
			destroy();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					destroy();
				}
			});
		}
	}

	/**
	 * Hides the dialog before removing children; the context is cleared so later calls to
	 * getContext() return null.
	 */
	protected void destroy() {
		if (true == isVisible())
			setVisible(false);
		this.removeAll();
		// After this, getSkinApi, getLocalizedString and getHost throw NullPointerException.
		context = null;
		this.dispose();
	}
}
