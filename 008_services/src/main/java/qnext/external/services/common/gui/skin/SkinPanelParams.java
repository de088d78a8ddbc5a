/*
 * Holds the pieces of one skinned window: the skin API, skin frame, JFrame or JDialog, content
 * pane, layout and action handler. Code that builds the window fills it, and views read it back.
 * getString resolves registered ids through CommandBuilder against whichever API is stored at the
 * time of the call.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.SkinFrame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.services.api.SkinAPI;

/**
 * Shared state for one layout and its window. Each field is write-once: a second set throws
 * IllegalStateException, while null may still be set first.
 */
public class SkinPanelParams {

	/**
	 * The fields are plain and unsynchronized, so the class gives no visibility guarantee between
	 * threads.
	 */
	private SkinAPI skinApi;
	private SkinFrame skinFrame;
	private JFrame frame;
	private JDialog dialog;
	private JComponent contentPane;
	private SkinLayout layout;
	private ApplicationActionHandler callback;

	public SkinAPI getSkinApi() {
		return skinApi;
	}

	/**
	 * Reads the API at call time, so a lookup made before setSkinApi gets CommandBuilder's result
	 * for a missing API.
	 */
	public String getString(Integer key) {
		return CommandBuilder.getText(getSkinApi(), key);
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

	public SkinLayout getLayout() {
		return layout;
	}

	public ApplicationActionHandler getCallback() {
		return callback;
	}

	/**
	 * Only the current value is checked: setting null and then a real value passes, and no setter
	 * can clear a value once it is set.
	 */
	public void setSkinApi(SkinAPI skinApi) throws IllegalStateException {
		if (null != this.skinApi)
			throw new IllegalStateException("SkinAPI is set alredy");
		this.skinApi = skinApi;
	}

	public void setSkinFrame(SkinFrame skinFrame) {
		if (null != this.skinFrame)
			throw new IllegalStateException("SkinFrame is set alredy");
		this.skinFrame = skinFrame;
	}

	public void setFrame(JFrame frame) throws IllegalStateException {
		if (null != this.frame)
			throw new IllegalStateException("Frame is set alredy");
		this.frame = frame;
	}

	/**
	 * The frame and the dialog are separate fields, so a params object may hold both.
	 */
	public void setDialog(JDialog dialog) {
		if (null != this.dialog)
			throw new IllegalStateException("Frame is set alredy");
		this.dialog = dialog;
	}

	public void setContentPane(JComponent contentPane) {
		if (null != this.contentPane)
			throw new IllegalStateException("ContentPane is set alredy");
		this.contentPane = contentPane;
	}

	/**
	 * Package-private, unlike the other setters, so only code in this package can attach the
	 * layout.
	 */
	void setLayout(SkinLayout layout) throws IllegalStateException {
		if (null != this.layout)
			throw new IllegalStateException("SkinLayout is set alredy");
		this.layout = layout;
	}

	/**
	 * Once a non-null handler is present, every further set throws, so a window that needs a
	 * different handler needs its own params object.
	 */
	public void setCallback(ApplicationActionHandler callback)
		throws IllegalStateException {
		if (null != this.callback)
			throw new IllegalStateException("ApplicationCallback is set alredy");
		this.callback = callback;
	}


}
