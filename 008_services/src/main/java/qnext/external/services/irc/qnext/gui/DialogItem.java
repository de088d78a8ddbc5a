/*
 * Shows a direct-message conversation with one nick and keeps it in step with that nick's query
 * source and its connection. The constructor registers the panel as a query listener and as a
 * reply listener, builds the title, and installs a file-drop transfer handler on the output text
 * component through the UI queue; dispose removes each of these again. Nick or whois changes
 * rebuild the title, and a 301 reply for this nick is reported into the panel. Dropped files
 * become a command built from the first DCC_SEND template, which is later formatted with the nick
 * and sent through the connection.
 */
package qnext.external.services.irc.qnext.gui;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import qnext.external.services.common.gui.dragdrop.FileTargetContainer;
import qnext.external.services.common.gui.dragdrop.FileDropHandler;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.core.QueryListener;
import qnext.external.services.irc.core.ReplyServerListener;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.QuerySource;
import qnext.external.services.irc.qnext.resources.ModeFlags;

/**
 * Implementation of AbstractSourcePanel for dialogs (DMs).
 */
public final class DialogItem extends AbstractSourcePanel implements
		QueryListener, ReplyServerListener, FileTargetContainer {

	/**
	 * A panel for DMs.
	 * 
	 * @param settings settings
	 * @param dialogAdapter connection
	 */
	DialogItem(final IrcSettings settings, final QuerySource dialogAdapter) {
		super(settings, dialogAdapter);
		dialogAdapter.addListener(this);
		dialogAdapter.getConnection().addReplyListener(this);
		updateTitle();
		// The transfer handler is installed through ComponentLayout.invokeLater instead of inline,
		// so the Swing component is changed on the queue that helper runs.
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				setDropTarget(DialogItem.this);
			}
		});
	}

	@Override
	protected int getTitleMessageId() {
		return ModeFlags.DIALOG_TITLE;
	}

	@Override
	public void setAway(boolean away) {
		// Away is expressed by ignoring or unignoring this dialog's name; for example, name "bob"
		// with away true sends "/ignore bob".
		String cmd;
		if (away) {
			cmd = "/ignore " + connection.getName();
		} else {
			cmd = "/unignore " + connection.getName();
		}
		// sendString is called directly only on the IRC event thread. From any other thread, the
		// call is queued by method name, with the command as its single argument.
		if (IrcCommands.isEventThread()) {
			connection.sendString(cmd);
		} else {
			IrcCommands.invokeLater(connection, "sendString", new Object[]{cmd});
		}
	}

	@Override
	void dispose() {
		((QuerySource) connection).removeListener(this);
		((QuerySource) connection)
				.getConnection().removeReplyListener(this);
		// Removing the handler is also queued, so it can run after super.dispose has already
		// returned.
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				setDropTarget(null);
			}
		});
		super.dispose();
	}

	/**
	 * Passing null clears the output component's transfer handler. A non-null target gets a
	 * FileDropHandler whose clipboard export copies only the selected text.
	 */
	private void setDropTarget(FileTargetContainer dest) {
		FileDropHandler tl;
		if (dest != null) {
			tl = new FileDropHandler(dest) {
				@Override
				public void exportToClipboard(JComponent component, Clipboard clip, int action) {
					if (component instanceof JTextComponent) {
						JTextComponent tc = (JTextComponent) component;
						int selStart = tc.getSelectionStart();
						int selEnd = tc.getSelectionEnd();
						// An empty selection exports nothing. For MOVE, the copied range is
						// removed from the document after the clipboard is set. A
						// BadLocationException silently skips the remaining steps.
						if (selStart != selEnd) {
							try {
								Document doc = tc.getDocument();
								String text = doc.getText(selStart, selEnd - selStart);
								clip.setContents(new StringSelection(text), null);
								if (action == TransferHandler.MOVE) {
									doc.remove(selStart, selEnd - selStart);
								}
							} catch (BadLocationException ble) {
							}
						}
					}
				}

			};
		} else {
			tl = null;
		}
		outputPane.getTextComponent().setTransferHandler(tl);
	}

	/**
	 * The plain title is the name, with the formatted whois in parentheses only when whois is
	 * non-empty, for example "bob (Bob Smith)". The label array always carries both the name and
	 * the formatted whois.
	 */
	private void updateTitle() {
		String whoisText = ((QuerySource) connection).getWhois();
		StringBuffer sb = new StringBuffer(connection.getName());
		if (whoisText.length() > 0) {
			sb.append(" (")
					.append(settings.getConnection().formatText(whoisText))
					.append(')');
		}
		String[] labels = {
			connection.getName(),
		    settings.getConnection().formatText(whoisText),
		};
		setTitleText(sb.toString(), labels);
	}

	public void nickChanged(String oldNick, QuerySource source) {
		updateTitle();
	}

	public void whoisChanged(String nick, QuerySource source) {
		updateTitle();
	}

	public Boolean replyReceived(String sender, String rawMessage, String params[],
			IrcConnection parsedMessage) {
		// 301 is the IRC away reply. params[1] is compared with this dialog's name ignoring case,
		// and every param from index 2 onward is appended after " :", each preceded by a space.
		// Boolean.FALSE is returned for every reply.
		if ("301".equals(rawMessage)) {
			if (params[1].toLowerCase().equals(connection.getName().toLowerCase())) {
				StringBuffer sb = new StringBuffer();
				sb.append(formatMessage(ModeFlags.AWAY_REPLY, params[1]));
				sb.append(" :");
				for (int i = 2; i < params.length; i++) {
					sb.append(' ').append(params[i]);
				}
				connection.report(sb.toString());
			}
		}
		return Boolean.FALSE;
	}

	public boolean acceptsFiles() {
		return true;
	}

	/**
	 * Every dropped file is accepted. The command runs later through IrcCommands.invokeLater,
	 * which names actionPerformedDnD as a string, so that method must keep its name and public
	 * signature.
	 */
	public boolean addFile(File file) {
		String command = CommandTemplates.DCC_SEND[0] + ' ' + file.getPath();
		IrcCommands.invokeLater(this, "actionPerformedDnD", new Object[]{command});
		return true;
	}

	/**
	 * A null command or a null name is logged as an error and nothing is sent. Otherwise the
	 * command is formatted with the nick before sending.
	 */
	public void actionPerformedDnD(String dndCommand) {
		if (dndCommand != null) {
			String nick = connection.getName();
			if (null == nick) {
				DebugLog.log("No selected nick", LogLevel.ERROR, true);
				return;
			}
			connection.sendString(CommandTemplates.format(dndCommand, nick));
		} else {
			DebugLog.log("Empty command: ", LogLevel.ERROR, true);
		}
	}
}
