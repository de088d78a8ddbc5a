/*
 * Holds the objects one skinned view works with: skin API, skin frame, owner frame or dialog,
 * content pane, the view itself and its callback handler. Each setter throws IllegalStateException
 * once its field is non-null, so a value can be filled in but never replaced, and getters return
 * null until then. SkinnedView fills these fields as it shows a view, opens a dialog or attaches a
 * wizard.
 */
package qnext.external.services.common.gui.layout;

import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

public class SkinContext {

	private SkinAPI
		skinApi;
	private SkinFrame
		skinFrame;
	private JFrame
		frame;
	private JDialog
		dialog;
	private JComponent
		contentPane;
	private SkinnedView
		layout;
	private ApplicationCallbackHandler
		callback;

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	/**
	 * Needs the skin API to be set first; the lookup goes through LocaleStrings.
	 */
	public String getLabel(Integer resourceId) {
		return LocaleStrings.getStringFromApi(getSkinApi(), resourceId);
	}

	public SkinFrame getSkinFrame() {
		return skinFrame;
	}

	public JFrame getFrame() {
		return frame;
	}

	public JDialog getDialog() {
		return dialog;
	}

	public JComponent getContentPane() {
		return contentPane;
	}

	public SkinnedView getLayout() {
		return layout;
	}

	public ApplicationCallbackHandler getCallback() {
		return callback;
	}

	public void setSkinApi(SkinAPI api) throws IllegalStateException {
		if( null != this.skinApi )
			throw new IllegalStateException("SkinAPI is set alredy");
		this.skinApi = api;
	}

	public void setSkinFrame(SkinFrame frame) {
		if( null != this.skinFrame )
			throw new IllegalStateException("SkinFrame is set alredy");
		this.skinFrame = frame;
	}

	public void setFrame(JFrame frame) throws IllegalStateException {
		if( null != this.frame )
			throw new IllegalStateException("Frame is set alredy");
		this.frame = frame;
	}

	public void setDialog(JDialog dialog) {
		if( null != this.dialog )
			throw new IllegalStateException("Frame is set alredy");
		this.dialog = dialog;
	}

	public void setContentPane(JComponent contentPane) {
		if( null != this.contentPane )
			throw new IllegalStateException("ContentPane is set alredy");
		this.contentPane = contentPane;
	}

	/**
	 * Package-private so only this package binds the view; SkinnedView's constructor passes itself
	 * here.
	 */
	void setLayout(SkinnedView layout) throws IllegalStateException {
		if( null != this.layout )
			throw new IllegalStateException("SkinLayout is set alredy");
		this.layout = layout;
	}

	public void setCallback(ApplicationCallbackHandler handler) throws IllegalStateException {
		if( null != this.callback )
			throw new IllegalStateException("ApplicationCallback is set alredy");
		this.callback = handler;
	}
}
