/*
 * Prompts for a new nick in a non-modal skinned dialog and reports when the user confirms it. The
 * constructor builds the whole skin dialog at once and wires the skin callback back to this
 * object, so button presses arrive in onButton. Pressing OK calls close, which sets the closed
 * flag and hides the dialog. Callers read the entered text with getNick and poll isClosed, which
 * turns false again each time setDialogVisible is called.
 */
package qnext.external.services.irc.qnext.gui.qnext.client.nick;

import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.gui.qnext.chat.NewNickPanel;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;

public class NewNickDialog extends AbstractSkinDialogView implements NewNickListener {

	/**
	 * dialog state
	 */
	private boolean initialized = false;
	/**
	 * Set only by close, and cleared by every setDialogVisible call, whether it shows or hides the
	 * dialog.
	 */
	private boolean closed = false;

	/**
	 * Instantiates a new dialog for setting a new nick on your own.
	 */
	public NewNickDialog(SkinAPI skinApi) throws RuntimeException {
		try {
			NewNickPanel instance = new NewNickPanel();
			model = instance.getContext();

			model.setSkinApi(skinApi);
			model.setFrame(skinApi.getFrame(0));
			model.setCallback(new qnext.external.services.irc.qnext.gui.qnext.chat.NewNickListener());

			model.getCallback().setHandler(this);

			// load the panel unless it is already loaded
			if (false == instance.isLoaded())
				instance.createSkinDialog();
			// Non-modal, so showing the dialog doesn't block the caller; completion is seen
			// through isClosed instead.
			getSkinDialog().setModal(false);
			IrcMessages messages = IrcMessages.initialize(skinApi.getSkin());
			getSkinDialog().setTitle(messages.getMessageById(ModeFlags.NICK_DIALOG_TITLE));
			instance.setMessage(messages.getMessageById(ModeFlags.NICK_DIALOG_TEXT));
			instance.setButtonText(0, messages.getMessageById(ModeFlags.NICK_DIALOG_OK));
			// Button 1 is hidden, which leaves button 0 (OK) as the only visible button.
			instance.setButtonVisible(1, false);

			initialized = true;
		} catch (Exception e) {
			DebugLog.log("KIRCNewNickDialog not initialized", DebugLog.LogLevel.ERROR, true);
			throw (new RuntimeException(e.getMessage()));
		}
	}

	/**
	 * Resizes the skincomponents.
	 */
	public void resize() {
		if (initialized) {
			getSkinDialog().getSkinContentPane().resizeComponents();
		}
	}

	@Override
	public void dispose() {
		if (initialized) {
			super.dispose();
		}
	}

	@Override
	public void setDialogVisible(boolean isVisible) {
		closed = false;
		super.setDialogVisible(isVisible);
	}

	public void setNick(String nick) {
		((NewNickPanel) getSkinHolder()).setInput(nick);
	}

	public String getNick() {
		return ((NewNickPanel) getSkinHolder()).getInput();
	}

	public boolean isClosed() {
		return closed;
	}

	public void onButton(int button) {
		if (0 == button) {
			close();
		}
	}

	public void close() {
		closed = true;
		getSkinDialog().setVisible(false);
	}

}
