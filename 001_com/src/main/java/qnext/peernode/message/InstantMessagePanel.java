package qnext.peernode.message;

import com.zalrelix.sax.Utility;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.FrameLabel;
import com.zalrelix.skin.FrameTextEdit;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.InstanceToggleIcon;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinFrameAdapter;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import qnext.client.events.FriendEvent;
import qnext.client.events.PeerDescriptionEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.implement.PeerNodeMenu;
import qnext.peernode.message.external.ExternalClient;
import qnext.peernode.message.handler.HandlerFactory;
import qnext.services.api.Flasher;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.EmoticonMenu;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * InstantMessagePanel is the skin controller for the instant messaging user screen. This single class
 * handles the application itself, along with user input from menus, buttons, and text panes.
 */
public final class InstantMessagePanel implements ApplicationCallback, ActionListener, PeerEventListener, Comparator {
	public static final int MODE_NONE = 0;
	public static final int MODE_SEND = 1;
	public static final int MODE_RECEIVE = 2;
	public static final int MODE_FILE = 3;
	public static final int MODE_AUDIO = 4;
	private static final int SORT_GROUP = 1;
	private static final int SORT_STATUS = 2;
	private static final int SORT_RANK = 3;
	private static final int FOCUS_NONE = 0;
	private static final int FOCUS_TEXT = 1;
	private static final int FOCUS_HISTORY = 2;
	private static final int FOCUS_CONTACTS = 3;
	private static final int FOCUS_WINDOW = 4;
	private static final int FOCUS_OTHER = 5;
	protected static final int REFRESH_DELAY_MS = 2000;
	private static final long SESSION_TIMEOUT_MS = 180000; // Inactivity period after which a new session is shown
	private static final int MAX_LINES = 9;
	protected static final String INCOMING_STYLE = "messageIn";	// Incoming message style
	protected static final String OUTGOING_STYLE = "messageOut";	// Outgoing message style
	protected static final String STATUS_STYLE = "status";	// Status message style
	protected static final String TIME_STYLE = "time";	// Timestamp message style
	protected static final String NORMAL_STYLE = "normal";	// Normal text style
	protected static final String URL_STYLE = "url";	// URL text style
	protected static final String ERROR_STYLE = "error";	// Spelling error style
	protected static final String NO_ERROR_STYLE = "no_error";	// No spelling error style
	protected static final String DYNAMIC_STYLE = "dynamic";	// Temporary style used for inline formatting of a message
	private MessageNode node = null;					// Node associated with this panel
	protected SkinApplication window = null;			// Skin application object
	private Style typingStyle = null;					// User's default typing style
	private InstanceToggleIcon boldToggle = null;		// Toggle based on bold characters
	private InstanceToggleIcon italicToggle = null;		// Toggle based on italic characters
	private InstanceToggleIcon underlineToggle = null;	// Toggle based on underline characters
	private InstanceLabel lengthLabel = null;			// Length of entered text
	private InstanceCheckBox timeCheckBox = null;		// Timestamp message enabled
	private InstanceCheckBox logCheckBox = null;		// Log message enabled
	private InstanceQuery sendQuery = null;			// When sending a message
	private InstanceQuery readQuery = null;			// When marking a message as read
	private InstanceQuery removeQuery = null;			// When deleted a local message
	private InstanceQuery deleteQuery = null;			// When deleting a log file
	private InstanceQuery nextQuery = null;			// When jumping to the next message
	private InstanceQuery previousQuery = null;		// When jumping to the previous message
	private InstanceQuery loadQuery = null;			// When loading more messages
	private InstanceLabel statusLabel = null;			// Status labels that tells when messages were sent/received, and how many messages there are
	private InstanceList contactList = null;			// Available contacts for multi-send
	private InstanceToolIcon emoteIcon = null;			// Emoticon button
	private InstanceQuery remoteFileQuery = null;		// File query for remote peer
	private InstanceQuery remoteAudioQuery = null;		// Audio query for remote peer
	private InstanceQuery remoteVideoQuery = null;		// Video query for remote peer
	private InstanceImage remoteAvatar = null;			// Remote peer avatar
	private InstanceImage localAvatar = null;			// Local peer avatar
	private InstanceLabel[] descriptionLabels = new InstanceLabel[3];	// Remote peer description labels
	private InstanceTextPane sendPane = null;			// Pane for text to be sent from the user
	private InstanceTextPane historyPane = null;		// Pane for receiving and sending messages
	private ArrayList messageList = new ArrayList();	// List of messages
	private Hashtable selectionMap = new Hashtable();	// Checked/unchecked items in the contact list
	private int statusCount = 0;						// Number of status messages in the message list
	private boolean sessionStarted = false;				// Whether a session has been started yet
	private boolean historyLoaded = false;				// Whether we have loaded history from the log yet
	private long lastActivity = 0;						// Time of the last timeout check in milliseconds
	private boolean typingFlag = false;					// If the remote peer is typing
	private TypingTimer typingTimer = new TypingTimer(this);	// Timer for how long to mark ourselves as typing to the remote peer
	private Flasher flasher = null;						// Flashes the window when we don't have focus
	private boolean relaying = false;					// If we're currently relaying a message to all checked contacts
	private MessageHandler store;						// Messaging handler for this peer
	private MessageLog historyLoader;				// Reads and records the history log file
	private int peerUID = 0;							// UID of peer
	private SkinAPI skinAPI = null;						// Skin API

	/** Constructor */
	protected InstantMessagePanel(MessageNode node, PeerNodeWrapper peer) {
		// Save variables
		peerUID = peer.getUID();
		this.node = node;

		// Create messaging store
		store = HandlerFactory.createHandler(node, peer);

		// Create history loader
		historyLoader = new MessageLog(getLogPath());

		// Save skin API
		skinAPI = node.getPeerMenuAPI().skin;

		// Create window
		try {
			buildWindow(peer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Listen for peer updates so we can update our avatar
		getPeerMenuAPI().addEventListener(this);
	}

	/** Return PeerMenuAPI */
	protected PeerMenuAPI getPeerMenuAPI() {
		return node.getPeerMenuAPI();
	}

	/** Return the window */
	protected SkinApplication getWindow() {
		return window;
	}

	/** Return MessageNode */
	protected MessageNode getNode2() {
		return node;
	}

	/**
	 * Check to see if a session has timed out.
	 * @return true if the window is inactive or the timeout period has passed since the last check
	 */
	protected boolean checkTimeout() {
		// Update rolling activity stats
		long last = lastActivity;
		// Every call resets lastActivity, so the timeout measures the gap between consecutive
		// checks, not since the last message.
		lastActivity = System.currentTimeMillis();

		// If we're inactive, still show timestamp
		if (!window.isActive())
			return true;

		// Otherwise, check timeout
		return (lastActivity - last) > SESSION_TIMEOUT_MS;
	}

	/** Return ID of peer we're connected to */
	protected int getPeerUID() {
		return peerUID;
	}

	/** PeerEventListener method */
	public void updateEvent(PeerEvent event) {
		// Did the remote peer's description change?
		if (event instanceof PeerDescriptionEvent) {
			PeerDescriptionEvent pde = (PeerDescriptionEvent)event;
			// Reacts to description changes for both the remote peer and the local client, since
			// both avatars are shown.
			if (pde.getUID() == peerUID || pde.getUID() == getPeerMenuAPI().getClientThreadID()) {
				// UI updates are moved off the event source thread onto the toolkit queue.
				Toolbox.invokeLater(new Runnable() {
					public void run() {
						// Update avatars
						updateAvatars();
						updateRemoteAvatar();
						updateDescription();

						// Resize the window to fit the new content
						SkinWindow.updateSizedWindow(window, true, true);
					}
				});
			}
		}

		// Special update?
		if (event instanceof FriendEvent) {
			final FriendEvent fe = (FriendEvent)event;
			// Only these friend event reasons affect the contact list; reason 7 only needs a
			// repaint, the others rebuild the list.
			if (fe.getReason() == 2 || fe.getReason() == 7 || fe.getReason() == 0 || fe.getReason() == 1) {
				Toolbox.invokeLater(new Runnable() {
					public void run() {
						if (fe.getReason() == 7)
							repaintContacts();		// Just repaint
						else
							reloadContacts();	// Change list
					}
				});
			}
		}
	}

	/** Save logging state */
	protected void setLogging(boolean state) {
		store.setAllowed(getPeerUID(), state);
		logCheckBox.setSelected(state);

		// Change or tell components to react to check box state
		skinAPI.getSkin().performStateAction(window, "IMLog="+state);
	}

	/** Return whether we're logging messages */
	protected boolean isLogging() {
		return store.isAllowed(getPeerUID());
	}

	/** Save timestamp state */
	protected void setTimeStamp(boolean state) {
		store.setHidden(getPeerUID(), state);
		if (timeCheckBox != null)
			timeCheckBox.setSelected(state);
	}

	/** Return timestamp state */
	protected boolean isTimeStamp() {
		return store.isHidden(getPeerUID());
	}

	public void actionPerformed(ActionEvent e) {
		// Change the window state on window control actions
		switch (e.getID()) {
			case 40010:
				// Only switches state when it differs, avoiding a redundant state change.
				if (window.getWindowState() != SkinFrame.WINDOW_MAXIMIZE)
					window.setWindowState(SkinFrame.WINDOW_MAXIMIZE);
				break;
			case 40011:
				if (window.getWindowState() != SkinFrame.WINDOW_NORMAL)
					window.setWindowState(SkinFrame.WINDOW_NORMAL);
				break;
		}
	}

	/** Return send pane */
	protected InstanceTextPane getSendPane() {
		return sendPane;
	}

	/** Return history pane */
	protected InstanceTextPane getHistoryPane() {
		return historyPane;
	}

	/** Tell remote peer whether we're typing */
	protected void setTypingState(boolean typing) {
		// Do not send a typing state of true if typing notification is turned off
		if (!node.getTyping() && typing)
			return;

		// Send to remote client
		store.setTyping(getPeerUID(), typing);
	}

	/** Set icon flag on whether remote peer is typing or not */
	protected void setTypingFlag(boolean flag) {
		typingFlag = flag;
		updateControls();
	}

	/** Return whether the selected message is not null and the text inside it is also selected */
	private boolean isMessageSelected(MessageSpan span) {
		// A message counts as selected only when the selection covers exactly start to end-1, the
		// range selectSpan sets, excluding the trailing newline.
		if (span == null || historyPane.getSelectionStart() != span.start || historyPane.getSelectionEnd() != span.end-1)
			return false;
		return true;
	}

	/** Select a given message, scrolling to it if necessary */
	private void selectSpan(MessageSpan span) {
		// Select span
		historyPane.setCaretPosition(span.start);
		// Selects up to end-1 so the trailing newline, which has no message style, is left out of
		// the selection.
		historyPane.moveCaretPosition(span.end-1);

		// Scroll if needed
		try {
			historyPane.scrollRectToVisible(historyPane.modelToView(span.start));
		} catch (Exception ex) {
		}
	}

	/** Return index of current message that is selected in history pane */
	private int currentIndex() {
		// Get current message
		MessageSpan span = spanAtCaret(false);
		if (span == null)
			return -1;

		// Get index in list
		return messageList.indexOf(span);
	}

	/** Return message span at caret location within history pane (will return null if caret is not over a message) */
	private MessageSpan spanAtCaret(boolean evenInactive) {	
		// Return null if no text is selected
		if (evenInactive && historyPane.getSelectionStart() >= historyPane.getSelectionEnd())
			return null;

		// Return message at caret
		int caret = historyPane.getCaretPosition();
		for (int x = 0; x < messageList.size(); x++) {
			MessageSpan span = (MessageSpan)messageList.get(x);
			// The first span whose end is at or past the caret wins, which relies on messageList
			// being in document order with non-overlapping spans.
			if (caret <= span.end)	// Compare against end since newline is included in message, but not its style
				return span;
		}
		return null;
	}

	/** Return log pathname */
	private String getLogPath() {
		return getPeerMenuAPI().getAccountPath()+"Instant Message"+"/logs/"+store.getSubscriberId(getPeerUID())+".log";
	}

	/** Return peer wrapper for our ID */
	private PeerNodeWrapper getWrapper() {
		return getPeerMenuAPI().getNode(getPeerUID());
	}

	/** Update status line with information */
	private void updateStatus() {
		// Do we still have a remote peer object?
		PeerNodeWrapper peer = getWrapper();
		if (peer == null)
			return;

		// Update with correct status message
		int count = getPeerMenuAPI().getHandlerEventCount(getPeerUID(), MessageNode.class);

		// Tell "Sending..." or "Received..." if message is selected and window is focused
		MessageSpan span = spanAtCaret(true);
		if ( !isMessageSelected(span) )
			span = null;

		// Update status line with information
		if (typingFlag) {
			// Tell "Remote peer is typing"
			String status = Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.Response"), "%1", peer.getName());
			statusLabel.setText(status);
		} else if (span != null && window.getFocusOwner() == historyPane) {
			if (span.message.isIncoming()) {
				// Tell "Received..."
				String status = Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.message.received"), "%1", span.message.getMessageTime());
				statusLabel.setText(status);
			} else if (span.message.isOutgoing()) {
				// Tell "Sending..."
				String status = Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.message.sent"), "%1", span.message.getMessageTime());
				statusLabel.setText(status);
			} else if (span.message.isStatus()) {
				// Tell "Displaying most recent messages only"
				String status = skinAPI.getSkin().findStringTableEntry("im.message.limit");
				statusLabel.setText(status);
			}
		} else {
			// Get processing status
			String status = store.getSecondaryLabel(peerUID);

			// Tell "Processed x messages"
			if (status == null) {
				status = Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.message.processed"), "%1", Integer.toString(getUnreadCount()));
				status = Toolbox.replaceAll(status, "%2", Integer.toString(count));
			}

			// Show status
			statusLabel.setText(status);
		}
	}

	/** Update controls (delete, etc) depending on state */
	private void updateControls() {
		// Update remove enable status if it is present
		if (removeQuery != null)
			removeQuery.getBaseComponent().setEnabled(historyPane.getDocument().getLength() > 0);

		// Update previous/next buttons based on caret position
		if (previousQuery != null)
			previousQuery.getBaseComponent().setEnabled(currentIndex() > 0);
		if (nextQuery != null)
			nextQuery.getBaseComponent().setEnabled(currentIndex() < messageList.size()-1);

		// Enable delete if a history file is present
		boolean exists = false;
		try {
			exists = new File(getLogPath()).exists();
			if (deleteQuery != null)
				deleteQuery.getBaseComponent().setEnabled(exists);
		} catch (Throwable ex) {
		}

		// Enable load if history file is present and has not been read yet
		if (loadQuery != null)
			loadQuery.getBaseComponent().setEnabled(!historyLoaded && exists);

		// Update status
		updateStatus();
	}

	/** Return number of non-status messages in the history */
	private int getUnreadCount() {
		return messageList.size()-statusCount;
	}

	/** Check if the caret is at the end of the text pane */
	private boolean isCaretAtEnd() {
		// Return true if the caret is at the end
		return sendPane.getCaretPosition() == sendPane.getDocument().getEndPosition().getOffset()-1;
	}

	/** Check if text is selected in send pane */
	private boolean hasSelection() {
		return sendPane.getSelectionStart() != sendPane.getSelectionEnd();
	}

	/** Return message count from the messaging handler for this peer */
	private int getMessageCount() {
		return store.getMaxMessageLength(getPeerUID());
	}

	/** Find an instant messaging peer menu and activate an option */
	private void invokePeerMenu(String name, String option) {
		PeerNodeMenu action = getPeerMenuAPI().getPeerNodeMenu(name);
		if (action != null)
			action.actionPerformed(peerUID, option);
	}

	/** Show options dialog */
	private void showOptions() {
		new MessagePreferencesDialog(node, window).close();
	}

	/** User interface handler */
	public void parseAction(InstanceQuery source, String[] tokens, int count) {
		// tokens[2] holds the command, so actions with three or fewer tokens are ignored.
		if (count <= 2)
			return;
		if (tokens[2].equalsIgnoreCase("send")) {
			// Send text
			sendText(sendPane.getText(), true, true, true, true, 0, false, 0);
			if (node.getAutoHide())
				hideWindow();
		} else if (tokens[2].equalsIgnoreCase("options")) {
			// Show options
			showOptions();
		} else if (tokens[2].equalsIgnoreCase("file")) {
			// Call file transfer peer menu method for default client
			invokePeerMenu("File Transfer", "perform");
		} else if (tokens[2].equalsIgnoreCase("audio")) {
			// Call video conferencing peer menu method
			invokePeerMenu("Video Conference", "perform.audio");
		} else if (tokens[2].equalsIgnoreCase("video")) {
			// Call video conferencing peer menu method
			invokePeerMenu("Video Conference", "perform.video");
		} else if (tokens[2].equalsIgnoreCase("read")) {
			// Read next message
			readMessage(true);
		} else if (tokens[2].equalsIgnoreCase("log")) {
			// Set log state
			toggleLog();
		} else if (tokens[2].equalsIgnoreCase("time")) {
			// Set timestamp state
			toggleTimeStamp();
		} else if (tokens[2].equalsIgnoreCase("delete")) {
			// Delete all messages from history file
			deleteHistory();
		} else if (tokens[2].equalsIgnoreCase("load")) {
			// Load next batch of history
			loadMore();
		} else if (tokens[2].equalsIgnoreCase("previous")) {
			// Jump to previous history message
			previousMessage();
		} else if (tokens[2].equalsIgnoreCase("next")) {
			// Jump to next history message
			nextMessage();
		} else if (tokens[2].equalsIgnoreCase("remove")) {
			// Delete all messages from history pane
			clearHistory();
		} else if (tokens[2].equalsIgnoreCase("multi") && count > 3) {
			// Clear or select all?
			if (tokens[3].equalsIgnoreCase("clear"))
				setAllSelection(false);
			else if (tokens[3].equalsIgnoreCase("all"))
				setAllSelection(true);
		}
	}

	/** Queue a message to be sent from within the API */
	protected void queueMessage(String text, boolean cacheMessage, long gmtMillis, boolean carbon, int fromThreadID) {
		// API-queued messages skip formatting, escaping and relaying to checked contacts.
		sendText(text, false, false, false, cacheMessage, gmtMillis, carbon, fromThreadID);
	}

	/** Return number of characters in the text send box, counting emoticons as a single character */
	protected int countCharacters() {
		String s = sendPane.getText();
		int length = s.length();
		int slip = 0;
		int eslip = 0;
		for (int x = 0; x < length; x++) {
			// Get element
			Element e = sendPane.getStyledDocument().getCharacterElement(x-slip);

			// Get attributes under the cursor
			AttributeSet attributes = e.getAttributes();

			// Get emoticon name
			String style = (String)attributes.getAttribute(AttributeSet.NameAttribute);

			// Calculate how many characters in the emoticon string do not count because the emoticon counts as a single character
			if (style.startsWith("Emoticon."))
				eslip += (style.substring("Emoticon.".length()).length()-1);

			// Skip '\r' characters of two-character line separators
			if (SpellCheckDocument.LINE_SEPARATOR.length() == 2 && s.charAt(x) == '\r')
				slip++;
		}
		// Result is raw length plus the emoticon adjustment minus the skipped '\r' characters.
		return length+eslip-slip;
	}

	/** Show the length of the text in the send text box */
	protected void showLength(int length) {
		lengthLabel.setText(Integer.toString(length));
	}

	/** Reload the list of contacts. Keeps selection if it's still valid. */
	protected synchronized void reloadContacts() {
		// Swaps in a fresh map before loading so contacts that disappeared drop out of the
		// selection.
		Hashtable old = selectionMap;
		selectionMap = new Hashtable();

		// Load contact list with friends
		if (contactList != null)
			loadContacts();

		// Restore old selection
		Enumeration e = old.keys();
		while (e.hasMoreElements()) {
			Object obj = e.nextElement();
			Object state = old.get(obj);
			// Old check states are restored only for contacts loadContacts put back into the new
			// map.
			if (selectionMap.get(obj) != null)
				selectionMap.put(obj, state);
		}

		// Repaint
		if (contactList != null)
			contactList.invalidate();
	}

	/** Repaint the contact list */
	protected void repaintContacts() {
		// Do repaint
		if (contactList != null)
			contactList.repaint();
	}

	/** Reset the spell checker of the send pane */
	protected void clearEmoticonHighlight() {
		SpellChecker spell = ((SpellCheckDocument)sendPane.getStyledDocument()).getSpellChecker();
		if (spell != null) {
			// Passing -1 and 0 resets the spell checker's pending range before re-running the
			// spelling update.
			spell.requestCheck(-1, 0);
			((SpellCheckDocument)sendPane.getStyledDocument()).updateSpelling(true, false, -1, 0);
		}
	}

	/** Update enabled state of log button, if it is present */
	protected void updateLogCheckBox() {
		if (logCheckBox != null) {
			// A log block forces logging off and locks the check box.
			if (node.getLogBlock()) {
				logCheckBox.setSelected(false);
				logCheckBox.setEnabled(false);
			} else {
				logCheckBox.setSelected(isLogging());
				logCheckBox.setEnabled(true);
			}
		}
	}

	/** Refresh history pane so it can apply new settings, e.g. time stamp or font size */
	protected void refreshHistory() {
		// Reload history into the pane, showing time stamps depending on state
		fillHistory(null, (ArrayList)(messageList.clone()));

		// Update controls
		updateControls();

		// Refresh history later
		scheduleRefresh();
	}

	/** Queue a refresh on the event dispatch thread */
	protected void scheduleRefresh() {
		// Do we still have a remote peer object?
		PeerNodeWrapper peer = getWrapper();
		// No refresh is queued once the peer wrapper is gone.
		if (peer != null)
			EventQueue.invokeLater(new RefreshTask(peer));
	}

	/** Runnable task that updates the read button and reads pending messages */
	private class RefreshTask implements Runnable {
		PeerNodeWrapper peer = null;

		public RefreshTask(PeerNodeWrapper peer) {
			// Save peer
			this.peer = peer;
		}

		public void run() {
			// Valid target?
			if (peer == null)
				return;

			// Determine if there are unreads
			int count = getPeerMenuAPI().getHandlerEventCount(getPeerUID(), MessageNode.class);

			// Enable or disable read button
			readQuery.getBaseComponent().setEnabled(count > 0);

			// If auto-read is enabled and there are unreads and the window is visible, read one of them right now
			if (node.getAutoRead() && count > 0 && window.isVisible()) {
				// Read a message right now
				readMessage(false);

				// If we're not in focus, flash the window in the task bar
				if (!window.isActive() && flasher == null)
					flasher = getPeerMenuAPI().createFlasher(window.getTitle(), 1500);
			}

			// Update status
			updateStatus();
		}
	}

	/** Close window */
	protected void closeWindow() {
		window.dispose();
	}

	/** Show window as active */
	protected void showWindow() {
		// Was the window hidden previously?
		if (!window.isVisible()) {
			// Clear the send pane
			sendPane.setText("");
			((SpellCheckDocument)sendPane.getStyledDocument()).startSpellChecker();
			sendPane.getUndoListener().clear();

			// Load list of contacts
			reloadContacts();
		}

		// Show window
		sendPane.getBaseComponent().requestFocusInWindow();
		window.setVisible(true);

		// Make sure we're visible
		if (window.getWindowState() == SkinFrame.WINDOW_MINIMIZE)
			window.setWindowState(SkinFrame.WINDOW_NORMAL);
		window.toFront();
		sendPane.getBaseComponent().requestFocusInWindow();
	}

	/** Hide window and leave it in the same window state */
	protected void hideWindow() {
		window.setVisible(false);
	}

	/** Insert text into pane at a position */
	protected void appendText(JTextPane pane, String text, String style, int pos) {
		try {
			pane.getDocument().insertString(pos, text, pane.getStyle(style));
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}
	protected void appendText(JTextPane pane, String text, String style) {
		appendText(pane, text, style, pane.getDocument().getLength());
	}

	/** Scroll to the end of the history pane */
	private synchronized void scrollToEnd() {
		// Caret goes to the last character, not past it; an empty document is left alone.
		int length = historyPane.getDocument().getLength()-1;
		if (length >= 0) {
			// Move caret to the end
			historyPane.setCaretPosition(length);
			historyPane.moveCaretPosition(length);

			// Scroll if needed
			try {
				historyPane.scrollRectToVisible(historyPane.modelToView(length));
			} catch (Exception ex) {
			}
		}
	}

	/** Set cursor in dialog window and all text panes */
	public void setCursor(Cursor cursor) {
		// Set for all panes
		window.getWindow().setCursor(cursor);
		historyPane.setCursor(cursor);
		sendPane.setCursor(cursor);
	}

	/** Print session start */
	private synchronized void showSessionStart(boolean forceSession) {
		// If the session has not started yet, print session header
		if (sessionStarted)
			return;
		// Set before appending so appendMessage's own call to showSessionStart does not recurse
		// into another header.
		sessionStarted = true;

		// Create start message
		String time = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(Calendar.getInstance().getTime());
		// The header gets a leading newline only when messages are already shown.
		String offset = messageList.size() > 0 ? "\n" : "";
		String status = offset+"<i>"+skinAPI.getSkin().findStringTableEntry("im.session.started")+time+"</i>";

		// Append status
		MessageWrapper message = new MessageWrapper(status, 2, 0, false, 0);
		appendMessage(message, false, forceSession);
	}

	/** Fill the history pane from a history or a list of message spans */
	private void fillHistory(History from, ArrayList messageArray) {
		try {
			// Show wait cursor so caller doesn't have to
			setCursor(getPeerMenuAPI().getCursorWait());

			// Make sure showSessionStart is permanently turned off until we finish
			boolean started = sessionStarted;
			sessionStarted = true;

			// Delete existing history
			historyPane.setText("");
			messageList.clear();
			statusCount = 0;

			// Load and append to pane
			if (from != null)
				for (int x = 0; x < from.size(); x++)
					appendMessage(from.get(x), false, true);
			else if (messageArray != null)
				for (int x = 0; x < messageArray.size(); x++)
					appendMessage(( (MessageSpan) (messageArray.get(x)) ).message, false, true);

			// Scroll to the end of history
			scrollToEnd();

			// Replace emoticons
			if (node.getEmoticons())
				getPeerMenuAPI().getEmoticonManager().convertTextToEmoticons(historyPane, 0);

			// Restore sessionStarted
			sessionStarted = started;
		} finally {
			// Restore default cursor
			setCursor(getPeerMenuAPI().getCursorNormal());
		}
	}

	/** Load history from a log file and show it in history pane */
	private void loadHistory() {
		// Have we already loaded history?
		if (historyLoaded)
			return;

		// Load history from log file
		setCursor(getPeerMenuAPI().getCursorWait());
		History history = historyLoader.readHistory();
		setCursor(getPeerMenuAPI().getCursorNormal());

		// Fill history pane
		fillHistory(history, null);

		// Set flag so we don't re-load
		historyLoaded = true;

		// Update controls
		updateControls();
	}

	/** Append message to history pane */
	private void appendMessage(MessageWrapper message, boolean select, boolean forceSession) {
		// Is the message invalid?
		if (message == null)
			return;

		// Do we still have a remote peer object?
		PeerNodeWrapper peer = getWrapper();
		// Without a peer wrapper nothing is appended or logged.
		if (peer == null)
			return;

		// Print session start (if needed)
		showSessionStart(forceSession);

		// Get sender name and message style
		String header = null;
		// Status messages get an empty name and no style until the status branch sets one.
		String name = message.isIncoming() ? peer.getName() : message.isOutgoing() ? getPeerMenuAPI().getClientName() : "";
		String style = message.isIncoming() ? INCOMING_STYLE : message.isOutgoing() ? OUTGOING_STYLE : null;

		// Print buffer
		if (!message.isStatus()) {
			// Print timestamp
			if (isTimeStamp()) {
				if (message.carbon) {
					header = Toolbox.replaceAll(Toolbox.replaceAll(Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.CarbonFormat"), "%1", message.getMessageTime()), "%2", Integer.toString(message.carbonUID)), "%3", name);
					appendText(historyPane, "\n"+header+"\n", TIME_STYLE);

				} else {
					header = Toolbox.replaceAll(Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.TimeFormat"), "%1", message.getMessageTime()), "%2", name);
					appendText(historyPane, "\n"+header+"\n", TIME_STYLE);
				}
			} else {
				header = Toolbox.replaceAll(skinAPI.getSkin().findStringTableEntry("im.Format"), "%1", name);
				appendText(historyPane, "\n"+header+"\n", TIME_STYLE);
			}
		}

		// Get start position
		int start = historyPane.getDocument().getLength();

		// If this is a status message, change format, and add an additional blank line if we already have real messages
		if (message.isStatus()) {
			// Change style
			style = STATUS_STYLE;

			// Might need blank line to separate
			if (messageList.size()>0 && !message.message.startsWith("\n"))
				message.message = "\n"+message.message;

			// Skip the blank line in the span's start offset
			if (messageList.size() > 0)
				start++;
		}

		// Get style
		Style def = historyPane.getStyle(style);
		// Bold, italic and underline are reset on the shared named style so tag state left by an
		// earlier message cannot carry over.
		StyleConstants.setBold(def, false);
		StyleConstants.setItalic(def, false);
		StyleConstants.setUnderline(def, false);

		// Get url style
		Style urlStyle = historyPane.getStyle(URL_STYLE);

		// Get dynamic style
		Style dynamicStyle = historyPane.addStyle(DYNAMIC_STYLE, def);

		// Get correct style to use
		Style targetStyle = dynamicStyle;
		if (message.isStatus())
			targetStyle = def;	// Disable inline styling for status lines

		// Set up starting position for message content
		int head = historyPane.getDocument().getLength();

		// Replace all occurrences of '\r' with nothing
		message.message = message.message.replaceAll("\r", "");

		// Process text
		if (message.message.indexOf("<") >= 0) {
			// Create tokenizer
			StringTokenizer st = new StringTokenizer(message.message, "<>", true);

			// Process tokens
			while (st.hasMoreTokens()) {
				// Get token
				String token = st.nextToken();

				// Tag?
				if (token.equals("<") && st.hasMoreTokens()) {
					// Get tag and trim whitespace
					String tag = st.nextToken().trim();
					if (tag.equals("i"))
						StyleConstants.setItalic(dynamicStyle, true);
					else if (tag.equals("/i"))
						StyleConstants.setItalic(dynamicStyle, false);
					else if (tag.equals("b"))
						StyleConstants.setBold(dynamicStyle, true);
					else if (tag.equals("/b"))
						StyleConstants.setBold(dynamicStyle, false);
					else if (tag.equals("u"))
						StyleConstants.setUnderline(dynamicStyle, true);
					else if (tag.equals("/u"))
						StyleConstants.setUnderline(dynamicStyle, false);
					else if (tag.equals("l"))
						targetStyle = urlStyle;
					else if (tag.equals("/l"))
						targetStyle = dynamicStyle;
					else if (tag.equals("br"))
						appendText(historyPane, "\n", targetStyle.getName());
					else {
						// Unknown tag: print it as text and keep the closing bracket
						appendText(historyPane, "<"+tag, targetStyle.getName());
						continue;
					}

					// Skip component
					if (st.hasMoreTokens())
						token = st.nextToken();
				} else {
					// Print as plain text
					appendText(historyPane, Utility.xmlDecode(token), targetStyle.getName());
				}
			}
		} else {
			// Append message without tokenizing for performance
			appendText(historyPane, Utility.xmlDecode(message.message), targetStyle.getName());
		}

		// Add a blank line terminator
		appendText(historyPane, "\n", targetStyle.getName());

		// Find emoticon definitions and replace them with emoticon symbols
		if (!message.isStatus() && select && node.getEmoticons())
			getPeerMenuAPI().getEmoticonManager().convertTextToEmoticons(historyPane, head);

		// Remove the dynamic style once it is no longer needed
		historyPane.removeStyle("dynamic");

		// Get end position
		int end = historyPane.getDocument().getLength();

		// Add to list
		messageList.add(new MessageSpan(message, start, end));

		// Update status count
		if (message.isStatus())
			statusCount++;

		// Scroll to end unless the history is being filled
		if (!forceSession) {
			// Bulk reloads skip the per-message scroll; fillHistory scrolls once at the end.
			scrollToEnd();
		}

		// If logging is enabled, record messages as they come in, but don't re-log ones already in the history
		if (isLogging() && !node.getLogBlock() && !forceSession)
			historyLoader.queueMessage(message);
	}

	/** Open a chat with a contact of the list */
	protected void openChat(PeerNodeWrapper peer) {
		node.processInstantMessage(peer, true);
	}

	/** The spell checker has restyled the send pane: restore the typing style and toggles */
	protected void spellingUpdated() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				updateFormatToggles();
			}
		});
	}

	/** Update format toggles based on cursor position in send pane */
	protected void updateFormatToggles() {
		// Get current cursor position's attributes
		if ( hasSelection() ) {
			// Combine all attributes
			MessageSettings settings = collectAttributes();

			// Format toggles based on packed settings
			boldToggle.setSelected(settings.sendOnEnter);
			italicToggle.setSelected(settings.autoHide);
			underlineToggle.setSelected(settings.enabled);
		} else {
			// Get attributes
			int cursor = sendPane.getCaretPosition()-1;
			AttributeSet attributes = sendPane.getStyledDocument().getCharacterElement(cursor).getAttributes();
			// At the end of the text the stored typing style wins, so toggles set before typing
			// are not undone by the last character's style.
			if ( isCaretAtEnd() ) {
				// Force the send pane to use the current, sticky style
				sendPane.setCharacterAttributes(typingStyle, true);

				// Use attributes for the sticky style, not the last character's style
				attributes = typingStyle;
			}

			// Set boolean toggles based on attribute values
			boldToggle.setSelected( StyleConstants.isBold(attributes) );
			italicToggle.setSelected( StyleConstants.isItalic(attributes) );
			underlineToggle.setSelected( StyleConstants.isUnderline(attributes) );
		}
	}

	/** Return all character attributes starting from the selection start, to selection end */
	private MessageSettings collectAttributes() {
		// Combine all attributes
		MessageSettings settings = new MessageSettings();
		for (int x = sendPane.getSelectionStart(); x < sendPane.getSelectionEnd(); x++) {
			// Combine all attributes
			AttributeSet attributes = sendPane.getStyledDocument().getCharacterElement(x).getAttributes();
			// Each field starts true and drops to false once any selected character lacks the
			// attribute, so it ends true only if all have it.
			if ( !StyleConstants.isBold(attributes) )
				settings.sendOnEnter = false;
			if ( !StyleConstants.isItalic(attributes) )
				settings.autoHide = false;
			if ( !StyleConstants.isUnderline(attributes) )
				settings.enabled = false;
		}
		return settings;
	}

	/** Toggle a style (1 bold, 2 italic, 3 underline) for all selected characters */
	private void toggleStyle(int whichStyle) {
		// Get all selected characters' attributes
		MessageSettings settings = collectAttributes();

		// Create a new style
		Style style = sendPane.addStyle(null, StyleContext.getDefaultStyleContext().getStyle("default"));

		// Set new fonts
		StyleConstants.setFontSize(style, 12);
		if (whichStyle == 1) {
			// Make all bold unless all of them are already bold
			StyleConstants.setBold(style, !settings.sendOnEnter);
		}
		if (whichStyle == 2) {
			// Make all italic unless all of them are already italic
			StyleConstants.setItalic(style, !settings.autoHide);
		}
		if (whichStyle == 3) {
			// Make all underlined unless all of them are already underlined
			StyleConstants.setUnderline(style, !settings.enabled);
		}

		// Apply style
		sendPane.setCharacterAttributes(style, false);

		// Update icons
		updateFormatToggles();
	}

	/** Change the typing style to set formatting characteristics of new typed characters */
	private void applyStyle(boolean bold, boolean italic, boolean underline) {
		// Create a new style to use as the caret's style
		Style style = sendPane.addStyle(null, StyleContext.getDefaultStyleContext().getStyle("default"));

		// Set new fonts
		StyleConstants.setBold(style, bold);
		StyleConstants.setItalic(style, italic);
		StyleConstants.setUnderline(style, underline);
		StyleConstants.setFontSize(style, 12);

		// Change selected text or apply to the next character that is typed
		sendPane.setCharacterAttributes(style, true);

		// We want to be allowed to use this style if the caret is still at the back of the text pane
		if ( isCaretAtEnd() )
			typingStyle = style;
	}

	/** Add an action listener to a toggle button to get notified when the user clicks the button */
	private void bindToggle(InstanceToggleIcon toggle, final int whichStyle) {
		// Add action listener
		toggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set style
				if ( hasSelection() ) {
					// Toggle the style for all selected characters
					toggleStyle(whichStyle);
				} else {
					// Set typing style
					applyStyle(boldToggle.isSelected(), italicToggle.isSelected(), underlineToggle.isSelected());
				}
			}
		});
	}

	/**
	 * Convert the given send pane text into markup. Emoticons are written as their text codes.
	 * @param text Text to convert
	 * @param format true to write style changes and links as tags and escape special characters
	 * @param escape if both this and format are false, the text is returned unchanged
	 */
	private String toMarkup(String text, boolean format, boolean escape) {
		// Create string buffer to push built text into
		StringBuffer buffer = new StringBuffer();

		// Get length of the text
		int length = text.length();
		// Empty input returns at once so callers see a zero-length buffer and skip sending.
		if (length == 0)
			return "";

		// Remember to check for url and emoticon attributes between formatting transitions
		if (format || escape) {
			// Keep track of used styles
			boolean bold = false;
			boolean italic = false;
			boolean underline = false;
			boolean url = false;
			AttributeSet lastAttributes = null;

			// Get the URL color, used to find links
			Color urlColor = StyleConstants.getForeground(historyPane.getStyle(URL_STYLE));

			// Counts skipped '\r' characters so indexes into the styled document, which holds one
			// character per line break, stay aligned with the raw text, which holds two.
			int slip = 0;
			for (int x = 0; x < length; x++) {
				// Get attributes under the cursor
				AttributeSet attributes = sendPane.getStyledDocument().getCharacterElement(x-slip).getAttributes();

				// Update formatting only when the attributes change
				if (lastAttributes != attributes) {
					// Get emoticon name
					String style = (String)attributes.getAttribute(AttributeSet.NameAttribute);

					// Emoticon?
					if (style.startsWith("Emoticon.") && text.charAt(x) == '#') {
						buffer.append(Utility.xmlEncode(style.substring("Emoticon.".length())));
						// Clearing the last attributes forces the next character to re-emit
						// formatting, even if it shares the emoticon's attribute set.
						lastAttributes = null;
						continue;
					}

					// No formatting?
					if (!format) {
						buffer.append(text.charAt(x));
						continue;
					}

					// URL Link
					if (StyleConstants.getForeground(attributes).equals(urlColor) && url == false) {
						// Close underline since linked text is underlined already
						if (underline) {
							buffer.append("</u>");
							underline = false;
						}

						// Add url handler
						buffer.append("<l>");
						url = true;
					} else if (!StyleConstants.getForeground(attributes).equals(urlColor) && url) {
						// Turn off urls for this style
						buffer.append("</l>");
						url = false;
					}

					// Not an emoticon
					if (bold != StyleConstants.isBold(attributes)) {
						bold = StyleConstants.isBold(attributes);
						buffer.append(bold ? "<b>" : "</b>");
					}
					if (italic != StyleConstants.isItalic(attributes)) {
						italic = StyleConstants.isItalic(attributes);
						buffer.append(italic ? "<i>" : "</i>");
					}
					// Underline changes are ignored inside a link so no "<u>" is nested in "<l>".
					if (url == false && underline != StyleConstants.isUnderline(attributes)) {
						underline = StyleConstants.isUnderline(attributes);
						buffer.append(underline ? "<u>" : "</u>");
					}

					// Save last style used
					lastAttributes = attributes;
				}

				// No formatting
				if (!format) {
					// Append character
					buffer.append(text.charAt(x));
					continue;
				}

				// Line breaks become "<br>" because the history pane parser treats "<br>" as a
				// newline and ignores raw structure.
				switch (text.charAt(x)) {
				// Escape newline characters that we push into an html
				case '\n':
					buffer.append("<br>");
					break;

				case '\r':
					// Skip '\r' characters of two-character line separators
					if (SpellCheckDocument.LINE_SEPARATOR.length() == 2)
						slip++;
					break;

				// The following characters are not allowed and require replacements. The rest can be treated as regular characters.
				case '&':	// ampersand
					buffer.append("&amp;");
					break;
				case '<':	// left angle bracket
					buffer.append("&lt;");
					break;
				case '>':	// right angle bracket
					buffer.append("&gt;");
					break;
				default:
					// Skip control characters
					if (Character.getType(text.charAt(x)) != Character.CONTROL)
						buffer.append(text.charAt(x));
					break;
				}
			}

			// Clear remaining styles
			if (bold)
				buffer.append("</b>");
			if (italic)
				buffer.append("</i>");
			if (underline)
				buffer.append("</u>");
			if (url)
				buffer.append("</l>");
		} else {
			// Append entire contents as one string
			buffer = new StringBuffer(text);
		}

		// Remove empty breaks at the beginning
		while (buffer.length() >= 4 && buffer.substring(0, 4).equals("<br>"))
			buffer.delete(0, 4);

		// Remove empty breaks at the end
		while (buffer.length() >= 4 && buffer.substring(buffer.length()-4, buffer.length()).equals("<br>"))
			buffer.delete(buffer.length()-4, buffer.length());

		return buffer.toString();
	}

	/** Relay a message to each checked contact list entry */
	private void broadcastMessage(String markup) {
		// Get each entry
		if (contactList != null) {
			// Get instant message API to use for message delivery
			InstantMessageAPI api = (InstantMessageAPI)node.getPeerNodeAPI();

			// Get each entry
			for (int x = 0; x < contactList.getModel().getSize(); x++) {
				Object obj = contactList.getModel().getElementAt(x);
				// isContactSelected always returns true for the current peer, so the uid check
				// keeps the message from going to that peer twice.
				if (isContactSelected(obj)) {
					int uid = ((PeerNodeWrapper)obj).getUID();
					if (uid != peerUID)
						api.sendMessage(uid, markup, true, 0, true, peerUID);
				}
			}
		}
	}

	/** Display confirmation dialog. Return true if user confirmed the action. */
	protected boolean confirmDelete() {
		// Show choice
		String[] choices = new String[] {
			skinAPI.getSkin().findStringTableEntry("im.Delete"),
			skinAPI.getSkin().findStringTableEntry("im.Delete.Cancel")
		};
		int value = getPeerMenuAPI().doAlertDialog(window, Skin.findImage("Common.Question"), "question", skinAPI.getSkin().findStringTableEntry("im.Delete.Body"), skinAPI.getSkin().findStringTableEntry("im.Delete.Title"), choices, 1);

		// Return true if user chose to continue
		return value == 0;
	}

	/** Delete messages from history pane and log file */
	private void deleteHistory() {
		if (!confirmDelete())
			return;

		// Delete log file
		try {
			// The log is deleted before the pane is cleared; a failed delete is ignored and the
			// pane is cleared anyway.
			new File(getLogPath()).delete();
		} catch (Throwable ex) {
		}

		// Clear all messages from the pane
		clearHistory();
	}

	/** Set selection state of all contacts to true or false */
	private synchronized void setAllSelection(boolean state) {
		// Clear or select all contact list entries
		if (contactList != null) {
			for (int x = 0; x < contactList.getModel().getSize(); x++) {
				Object obj = contactList.getModel().getElementAt(x);
				selectionMap.put(obj, new Boolean(state));
			}

			// Repaint list
			contactList.repaint();
		}
	}

	/** Toggle logging state */
	private synchronized void toggleLog() {
		// Set new state
		setLogging(logCheckBox.isSelected());
	}

	/** Toggle timestamp state */
	private synchronized void toggleTimeStamp() {
		// Set new state
		setTimeStamp(timeCheckBox.isSelected());

		// Refresh history pane so it can apply new settings
		fillHistory(null, (ArrayList)(messageList.clone()));

		// Update controls
		updateControls();

		// Refresh history later
		scheduleRefresh();
	}

	/** Load more messages from history file */
	private synchronized void loadMore() {
		// Load history from log file
		loadHistory();

		// Refresh
		scheduleRefresh();
	}

	/** Wrap a given span of text in link tags and return the resulting string */
	private String wrapSpan(String s, int[] span, int offset) {
		// Each link already wrapped earlier in the string added seven characters ("<l>" plus
		// "</l>"), so span offsets found on the unwrapped text shift by 7 per prior link; e.g. the
		// third span (offset 2) at position 40 is cut at 54.
		int start = span[0]+offset*7;	// Each earlier link added "<l></l>"
		// Assumes spans arrive in ascending order and do not overlap; otherwise the shifted
		// offsets point at the wrong characters.
		return s.substring(0, start)+"<l>"+s.substring(start, start+span[1])+"</l>"+s.substring(start+span[1]);
	}

	/** Read next message in unread queue */
	private synchronized void readMessage(boolean focus) {
		// Get next message
		MessageWrapper message = node.getNextMessage(peerUID);

		// Append the message to the history pane
		appendMessage(message, true, false);

		// Give focus to send pane if there aren't any unreads left
		if (getWrapper() != null && focus && getPeerMenuAPI().getHandlerEventCount(getPeerUID(), MessageNode.class) == 0)
			sendPane.requestFocusInWindow();

		// Schedule a refresh
		scheduleRefresh();
	}

	/** Scan text for embedded urls and add markup to highlight them */
	public String markUrls(String text) {
		// Get URL spans
		ArrayList span = ((SpellCheckDocument)sendPane.getStyledDocument()).findUrlRanges(text);

		// Add URL markup
		for (int x = 0; x < span.size(); x++)
			text = wrapSpan(text, (int[])span.get(x), x);

		return text;
	}

	/**
	 * Send a message and clear the send pane.
	 * @param text Text to be sent
	 * @param format Whether the message should be formatted before queueing
	 * @param escape Whether the text should be converted at all if format is off
	 * @param showWait Whether to relay the message to the checked contacts
	 * @param cacheMessage Whether to save the message to the history pane
	 * @param gmtMillis Milliseconds message time or 0 to create one
	 * @param carbon true if this message was received from another instance of this user's identity
	 * @param carbonUID If carbon is true, this is the original remote peer's UID with whom this message was delivered
	 */
	private synchronized void sendText(String text, boolean format, boolean escape, boolean showWait, boolean cacheMessage, long gmtMillis, boolean carbon, int carbonUID) {
		// Show wait cursor, unless the caller already did it
		if (!relaying)
			window.getWindow().setCursor(getPeerMenuAPI().getCursorWait());
		try {
			// Do we still have a remote peer object?
			PeerNodeWrapper peer = getWrapper();
			// The finally block still restores the cursor on this early return.
			if (peer == null)
				return;

			// Stop typing indication immediately
			typingTimer.endTyping();

			// Do not format if the peer does not allow formatting
			if (!store.isMenuEnabled(peer.getUID()))
				format = false;

			// First, convert tags to formatted text and build send buffer
			String buffer = toMarkup(text, format, escape);
			// Text that reduces to nothing, such as only blank lines, is not sent, stored or
			// shown.
			if (buffer.length() == 0)
				return;

			// Queue the buffer for sending this message
			store.sendMessage(getPeerUID(), buffer, gmtMillis, carbon, carbonUID);

			// Create wrapper for buffer message
			MessageWrapper message = new MessageWrapper(buffer, gmtMillis, carbon, carbonUID);

			// Clear the send pane and its undo buffer
			sendPane.setText("");
			sendPane.getUndoListener().clear();

			// Move cursor into the query, so if the window is resizing, the query button doesn't gain focus
			sendPane.requestFocusInWindow();

			// If the message has an embedded url, prepare it
			message.message = markUrls(message.message);

			// Build time stamp header for next append
			message.setMessageTime();

			// Reset the send pane if formatting was performed
			if (format) {
				// Clear user text
				sendPane.setText("");
				updateFormatToggles();

				// Clear undo buffer since we've altered the text since the last save
				sendPane.getUndoListener().clear();

				// Move cursor into the query, so if the window is resizing, the query button doesn't gain focus
				sendPane.requestFocusInWindow();
			}

			// Don't echo carbons of messages we received on our own node
			if (carbon && peerUID == getPeerMenuAPI().getClientThreadID())
				cacheMessage = false;

			// Append to history pane
			if (cacheMessage)
				appendMessage(message, true, false);

			// Schedule refresh if formatting was performed
			if (format) {
				scheduleRefresh();
			}

			// Send to all other peers who are selected
			if (showWait) {
				// The relaying flag suppresses cursor changes in the nested send calls made while
				// broadcasting.
				relaying = true;
				broadcastMessage(buffer);
				relaying = false;
			}
		} finally {
			// Restore default cursor if we're not in a multi-send
			if (!relaying)
				window.getWindow().setCursor(getPeerMenuAPI().getCursorNormal());
		}
	}

	/** Select the previous message in the list */
	private synchronized void previousMessage() {
		// Get current message
		MessageSpan span = spanAtCaret(false);
		if (span == null)
			return;

		// Select the current message or go back to the previous one
		if ( !isMessageSelected(span) ) {
			selectSpan(span);
		} else {
			int index = messageList.indexOf(span);
			if (index > 0)
				selectSpan((MessageSpan)messageList.get(index - 1));
		}

		// Give focus to the list so we can use different keystrokes
		historyPane.requestFocusInWindow();
	}

	/** Select the next message in the list */
	private synchronized void nextMessage() {
		// Get current message
		MessageSpan span = spanAtCaret(false);
		if (span == null)
			return;

		// Select the current message or go to the next one
		if ( !isMessageSelected(span) ) {
			selectSpan(span);
		} else {
			int index = messageList.indexOf(span);
			if (index < messageList.size()-1)
				selectSpan((MessageSpan)messageList.get(index + 1));
		}

		// Give focus to the list so we can use different keystrokes
		historyPane.requestFocusInWindow();
	}

	/** Clear all messages from the history pane */
	private synchronized void clearHistory() {
		// Clear messages
		messageList.clear();
		statusCount = 0;

		// Clear history
		historyPane.setText("");
		// Clearing lets the load button read the log again.
		historyLoaded = false;

		// Update controls
		updateControls();

		// Refresh history later
		scheduleRefresh();
	}

	/** Update window title */
	protected void updateTitle() {
		// Apply title
		window.getSkinContentPane().setTitle(store.getTitle(getPeerUID()));
	}

	/** Update avatars */
	private void updateAvatars() {
		if (localAvatar != null) {
			ImageIcon icon = getPeerMenuAPI().getPeerAvatar(getPeerMenuAPI().getClientThreadID(), 2, true);
			localAvatar.setIcon(icon);
		}
	}
	private void updateRemoteAvatar() {
		if (remoteAvatar != null) {
			ImageIcon icon = getPeerMenuAPI().getPeerAvatar(peerUID, 2, true);
			remoteAvatar.setIcon(icon);
		}
	}

	/** Update remote peer's description */
	private void updateDescription() {
		String[] result = getPeerMenuAPI().getPeerDescription(peerUID);
		// Assumes the description has at most three entries, one per label built in
		// buildDescriptionPanel.
		for (int x = 0; x < result.length; x++) {
			descriptionLabels[x].setText(result[x]);
			// An empty value clears the tooltip rather than showing a blank one.
			descriptionLabels[x].setToolTipText(result[x].length() == 0 ? null : result[x]);
		}
	}

	/** Build the description panel */
	private void buildDescriptionPanel(final InstancePanel description) {
		// Create top section
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.setOpaque(false);
		JPanel bigPanel = new JPanel();
		bigPanel.setOpaque(false);
		description.setLayout(new BorderLayout());
		description.add(topPanel, BorderLayout.NORTH);
		description.add(bigPanel, BorderLayout.CENTER);

		// Create left labels
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.setOpaque(false);
		InstanceLabel name = skinAPI.getUtility().createTemplateLabel("MAIN.friends.template.description.labels");
		InstanceLabel email = skinAPI.getUtility().createTemplateLabel("MAIN.friends.template.description.labels");
		InstanceLabel phone = skinAPI.getUtility().createTemplateLabel("MAIN.friends.template.description.labels");
		name.setText(skinAPI.getSkin().findStringTableEntry("contact.description.name"));
		email.setText(skinAPI.getSkin().findStringTableEntry("contact.description.email"));
		phone.setText(skinAPI.getSkin().findStringTableEntry("contact.description.phone"));
		leftPanel.add(name, BorderLayout.NORTH);
		leftPanel.add(email, BorderLayout.CENTER);
		leftPanel.add(phone, BorderLayout.SOUTH);

		// Add label content
		JPanel rightPanel = new JPanel(new BorderLayout());
		rightPanel.setOpaque(false);
		descriptionLabels[0] = skinAPI.getUtility().createTemplateLabel("MAIN.friends.template.description.values");
		descriptionLabels[1] = skinAPI.getUtility().createTemplateLabel("MAIN.friends.template.description.values");
		descriptionLabels[2] = skinAPI.getUtility().createTemplateLabel("MAIN.friends.template.description.values");
		((FrameLabel)descriptionLabels[0].getFrameComponent()).setWrap(false);
		((FrameLabel)descriptionLabels[1].getFrameComponent()).setWrap(false);
		((FrameLabel)descriptionLabels[2].getFrameComponent()).setWrap(false);
		rightPanel.add(descriptionLabels[0], BorderLayout.NORTH);
		rightPanel.add(descriptionLabels[1], BorderLayout.CENTER);
		rightPanel.add(descriptionLabels[2], BorderLayout.SOUTH);

		// Add panels to top panel
		topPanel.add(leftPanel, BorderLayout.WEST);
		topPanel.add(rightPanel, BorderLayout.CENTER);

		// Update description
		updateDescription();
	}

	/** Update media toolbar buttons */
	private void updateMediaButtons(PeerNodeWrapper peer) {
		if (remoteFileQuery != null)
			remoteFileQuery.getBaseComponent().setEnabled(store.isTransferable(peer.getUID()));
		if (remoteAudioQuery != null)
			remoteAudioQuery.getBaseComponent().setEnabled(store.isSelectable(peer.getUID()));
		if (remoteVideoQuery != null)
			remoteVideoQuery.getBaseComponent().setEnabled(store.isDraggable(peer.getUID()));
	}

	/** Construct application window */
	private void buildWindow(PeerNodeWrapper peer) throws Exception {
		// Create application
		window = new SkinApplication();
		window.initializeSkin(skinAPI.getSkin(), this, "PN_INSTANT_MESSAGING", true, true);

		// Set the window icon
		window.setIconImage(Skin.findImage("Image.IM.Window").getImage());

		// Make sure menus affect this window and set title
		getPeerMenuAPI().registerWindowControls(window.getTitle(), this, true, true);
		updateTitle();

		// Get components from skin panel
		boldToggle = (InstanceToggleIcon)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.bold", InstanceToggleIcon.class);
		italicToggle = (InstanceToggleIcon)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.italic", InstanceToggleIcon.class);
		underlineToggle = (InstanceToggleIcon)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.underline", InstanceToggleIcon.class);
		timeCheckBox = (InstanceCheckBox)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.time", InstanceCheckBox.class);
		emoteIcon = (InstanceToolIcon)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.emote", InstanceToolIcon.class);
		lengthLabel = (InstanceLabel)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.length", InstanceLabel.class);
		logCheckBox = (InstanceCheckBox)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.log", InstanceCheckBox.class);
		sendPane = (InstanceTextPane)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.sendtext", InstanceTextPane.class);
		historyPane = (InstanceTextPane)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.history", InstanceTextPane.class);
		statusLabel = (InstanceLabel)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.status", InstanceLabel.class);
		sendQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.send");
		readQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.read");
		contactList = (InstanceList)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.multi", InstanceList.class);
		removeQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remove");
		deleteQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.delete");
		nextQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.next");
		previousQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.previous");
		loadQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.load");
		remoteFileQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remote.file");
		remoteAudioQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remote.audio");
		remoteVideoQuery = window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remote.video");
		updateMediaButtons(peer);

		// Get avatar
		remoteAvatar = (InstanceImage)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remote.avatar", InstanceImage.class);
		localAvatar = (InstanceImage)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.local.avatar", InstanceImage.class);

		// Add overlay to each avatar
		if (remoteAvatar != null)
			new PeerOverlayPanel(this, remoteAvatar, false);
		if (localAvatar != null)
			new PeerOverlayPanel(this, localAvatar, true);

		// Get lock and unlock images
		InstanceImage lockImage = (InstanceImage)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.lock", InstanceImage.class);
		InstanceImage unlockImage = (InstanceImage)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.unlock", InstanceImage.class);

		// Show either the lock or the unlock icon
		if (store.isVisibleInList(peer.getUID()))
			unlockImage.setVisible(false);
		else
			lockImage.setVisible(false);

		// Get remote peer description panel
		buildDescriptionPanel((InstancePanel)window.getSkinContentPane().findComponent("PN_INSTANT_MESSAGING.remote.information", InstancePanel.class));

		// Connect listeners back to toggle buttons (1 bold, 2 italic, 3 underline)
		bindToggle(boldToggle, 1);
		bindToggle(italicToggle, 2);
		bindToggle(underlineToggle, 3);

		// Bind send pane to spell checker
		sendPane.setDocument(new SpellCheckDocument(this, sendPane, getMessageCount(), 0, null));

		// Create styles
		initStyles(historyPane);
		initStyles(sendPane);

		// Update avatar state
		updateAvatars();
		updateRemoteAvatar();

		// Update controls
		updateControls();

		// Initialize typing style
		applyStyle(false, false, false);

		// Initialize log and timestamp state
		setLogging(isLogging());
		setTimeStamp(isTimeStamp());

		// Get text history area
		final FrameTextEdit textEdit = (FrameTextEdit)sendPane.getFrameComponent();

		// Allow user to use the contextual menu for editing text
		sendPane.getContextListener().setManualControl(true);

		// Add key listener to handle sending. If ENTER is pressed without shift and send-on-enter is set, the message is sent.
		sendPane.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Movement keys interfere with spellcheck out-of-date events
				if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT || event.getKeyCode() == KeyEvent.VK_TAB) {
					SpellCheckDocument doc = (SpellCheckDocument)sendPane.getStyledDocument();
					if (doc.getSpellChecker() != null && doc.getSpellChecker().isPending()) {
						doc.updateSpelling(true, false, -2, 0);
					}
				} else if (event.getKeyChar() == '\n') {
					// Send message if enter key was pressed and shift was not held down, and if the user requested it
					if ( event.isShiftDown() == false && store.sendsOnEnter(peerUID) == true ) {
						// Consume the key
						event.consume();

						// Send the text
						sendText(sendPane.getText(), true, true, true, true, 0, false, 0);

						// Hide window if auto-hide is enabled
						if (node.getAutoHide())
							hideWindow();
					}
					// Otherwise insert a newline character at the caret
					else {
						event.consume();
						// The newline uses the normal style, so formatting set on the typing style
						// does not carry across it.
						appendText(sendPane, "\n", NORMAL_STYLE, sendPane.getCaretPosition());
					}
				}
				else if (event.getKeyChar() == '\t') {
					event.consume();

					// Transfer focus
					sendQuery.getBaseComponent().requestFocusInWindow();
				}

				// Setup typing status timeout
				if (!event.isConsumed() && event.getKeyCode()!=KeyEvent.VK_ESCAPE)
					typingTimer.touch();
			}
		});

		// Add listener to deliver selection events to subscribers
		sendPane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent ce) {
				// Synchronize styles with checkboxes
				updateFormatToggles();
			}
		});

		// Text pane mouse handler
		TextPaneMouseHandler send_mh = new TextPaneMouseHandler(this, sendPane);
		sendPane.addMouseListener(send_mh);
		sendPane.addMouseMotionListener(send_mh);

		// Update toolbar on caret change
		historyPane.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent event) {
				updateControls();
			}
		});

		// Update status pane based on where focus is
		historyPane.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent event) {
				// Update status
				updateStatus();
			}
			public void focusGained(FocusEvent event) {
				// Update status
				updateStatus();
			}
		});

		historyPane.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// Single click outside any message?
				if (event.getClickCount() == 1 && spanAtCaret(false) == null)
					return;
			}
		});

		// Handle previous and next keystrokes
		historyPane.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Handle previous and next keyboard shortcuts
				if (event.getModifiers() == 0) {
					// Select previous
					if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_LEFT) {
						event.consume();
						previousMessage();
					} else if (event.getKeyCode() == KeyEvent.VK_DOWN || event.getKeyCode() == KeyEvent.VK_RIGHT) {
						event.consume();
						nextMessage();
					}
				}
			}
		});

		// Show emoticon menu
		emoteIcon.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent event) {
				new EmoticonMenu().display(sendPane, event);
			}
		});

		// Text pane mouse handler
		TextPaneMouseHandler history_mh = new TextPaneMouseHandler(this, historyPane);
		historyPane.addMouseListener(history_mh);
		historyPane.addMouseMotionListener(history_mh);

		// Watch focus changes
		window.getWindow().addWindowFocusListener(new WindowFocusListener() {
			public void windowGainedFocus(WindowEvent e) {
				// Stop flasher when we're active
				if (flasher != null) {
					flasher.end();
					flasher = null;
				}

				// Refresh the scheduled way
				scheduleRefresh();
			}
			public void windowLostFocus(WindowEvent e) {
			}
		});

		// Configure the contact list if visible
		if (contactList != null) {
			// Set up list with single selection
			contactList.setSelectionMode(0);
			contactList.setCellRenderer(new PeerNodeCellRenderer(this));
			contactList.addMouseListener(new PeerListMouseHandler(this, contactList));
			contactList.addKeyListener(new PeerListKeyHandler(this, contactList));

			// Load list
			loadContacts();
		}

		// Stop the spell checker when the window is hidden
		window.addSkinFrameListener(new SkinFrameAdapter() {
			public void windowHidden() {
				((SpellCheckDocument)sendPane.getStyledDocument()).stopSpellChecker();
			}
		});

		// Enable formatting toggles only if the peer allows formatting
		boldToggle.setEnabled(store.isMenuEnabled(peer.getUID()));
		italicToggle.setEnabled(store.isMenuEnabled(peer.getUID()));
		underlineToggle.setEnabled(store.isMenuEnabled(peer.getUID()));

		// Initialize with index
		showLength(countCharacters());

		// Trigger component sizing
		window.getSkinContentPane().resizeComponents();

		// Scroll to the end of text
		scrollToEnd();
	}

	/** Return contact's group rank */
	private int contactRank(Object obj) {
		if (obj instanceof PeerNodeWrapper) {
			PeerNodeWrapper wrapper = (PeerNodeWrapper)obj;
			// Rank order: online native clients 0, online external 1, email 2, offline native 3,
			// offline external 4, anything else 5.
			if (wrapper.isEmailClient())
				return 2;
			else if (wrapper.isQnextClient())
				return wrapper.isOnline() ? 0 : 3;
			else
				return wrapper.isOnline() ? 1 : 4;
		}
		return 5;
	}

	/** Compare two contacts on rank, protocol and name */
	public int compare(Object obj1, Object obj2) {
		int rank1 = contactRank(obj1);
		int rank2 = contactRank(obj2);

		// Compare rank
		if (rank1 < rank2)
			return -1;
		else if (rank1 > rank2)
			return 1;

		// External clients are also sorted by protocol
		if (rank1 == 1 || rank1 == 4) {
			ExternalClient client1 = (ExternalClient)((PeerNodeWrapper)obj1).getPeerNodeSubscriber().getClient();
			ExternalClient client2 = (ExternalClient)((PeerNodeWrapper)obj2).getPeerNodeSubscriber().getClient();

			// Compare protocol
			if (client1.getProtocol() < client2.getProtocol())
				return -1;
			else if (client1.getProtocol() > client2.getProtocol())
				return 1;
		}

		// Otherwise compare names
		return obj1.toString().compareToIgnoreCase(obj2.toString());
	}

	/** Load list of contacts */
	private void loadContacts() {
		// Get users
		ArrayList groups = getPeerMenuAPI().getUsers(false, false, false, true);
		Object[] models = new Object[groups.size()];
		for (int x = 0; x < models.length; x++) {
			models[x] = groups.get(x);
			// Every loaded contact starts unchecked; reloadContacts then restores earlier states.
			selectionMap.put(models[x], new Boolean(false));
		}

		// Sort peers by rank in the list
		Arrays.sort(models, this);

		// Update list
		contactList.setListData(models);
		// Selects the first row; with an empty list this selects nothing.
		contactList.setSelectedIndex(0);
	}

	/** Create styles for JTextPane using StyledDocument */
	private void initStyles(JTextPane pane) {
		// Update font
		pane.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));

		// Normal style
		Style normal = pane.addStyle(NORMAL_STYLE, StyleContext.getDefaultStyleContext().getStyle("default"));
		StyleConstants.setFontFamily(normal, Font.SANS_SERIF);
		StyleConstants.setFontSize(normal, 12);

		// Outgoing style
		Style out = pane.addStyle(OUTGOING_STYLE, normal);
		StyleConstants.setForeground(out, skinAPI.getSkin().resolveColor("Color.Message.Outgoing", new Color(0, 110, 0)));
		StyleConstants.setFontSize(out, 12);

		// Incoming style
		Style in = pane.addStyle(INCOMING_STYLE, normal);
		StyleConstants.setForeground(in, skinAPI.getSkin().resolveColor("Color.Message.Incoming", Color.blue.darker()));
		StyleConstants.setFontSize(in, 12);

		// Status message style
		Style status = pane.addStyle(STATUS_STYLE, normal);
		StyleConstants.setForeground(status, skinAPI.getSkin().resolveColor("Color.Message.Status", new Color(0, 0, 0)));
		StyleConstants.setFontSize(status, 11);

		// Time stamp header
		Style time = pane.addStyle(TIME_STYLE, normal);
		StyleConstants.setForeground(time, skinAPI.getSkin().resolveColor("Color.Message.Time", new Color(0, 0, 0)));
		StyleConstants.setFontSize(time, 10);

		// Url styles
		Style url = pane.addStyle(URL_STYLE, normal);
		StyleConstants.setUnderline(url, true);
		StyleConstants.setForeground(url, Color.BLUE);
		StyleConstants.setFontSize(url, 12);

		// Error style (dark red)
		Style error = pane.addStyle(ERROR_STYLE, normal);
		StyleConstants.setForeground(error, Color.RED.darker());
		StyleConstants.setFontSize(error, 12);

		// Normal style (default to fix potentially bad style values)
		Style clear = pane.addStyle(NO_ERROR_STYLE, normal);
		// This style takes the pane's foreground colour so clearing spelling marks restores the
		// normal text colour.
		StyleConstants.setForeground(clear, pane.getForeground());
		StyleConstants.setFontSize(clear, 12);

		// Add emoticon styles to pane
		getPeerMenuAPI().getEmoticonManager().initializePaneStyles(pane);
	}

	/** Return whether contact is selected */
	protected boolean isContactSelected(Object obj) {
		// Return value from table
		if (obj instanceof PeerNodeWrapper) {
			// Always select this peer
			if ( ((PeerNodeWrapper)obj).getUID() == peerUID)
				return true;

			// Otherwise, have we recorded a check state for it?
			Object state = selectionMap.get(obj);
			if (state instanceof Boolean)
				return ((Boolean)state).booleanValue();
		}
		return false;
	}

	/** Toggle an item's selection state */
	protected void toggleContact(Object obj) {
		// Is it currently selected?
		boolean sel = !isContactSelected(obj);

		// Set its new state
		if (obj instanceof PeerNodeWrapper) {
			selectionMap.put(obj, new Boolean(sel));
			contactList.repaint();
		}
	}
}
