/*
 * Base type for one participant in a conference roster. It wraps a ListEntry and forwards volume,
 * mute, mode and comment changes to it. It also owns an optional status bar and a delayed-removal
 * timer, both torn down by release. Static helpers turn a state code into a skin string and a
 * status icon through STATUS_TABLE, whose row index is the state code. The component hooks here
 * return false or null, and subclasses override them to host a component.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Panel;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

import qnext.external.services.common.gui.StatusBar;
import qnext.peernode.video.log.AvcLog;
import qnext.services.api.PeerMenuAPI;

public abstract class RosterEntry {
	// global states that an entry may have
	public static final int NONE = -1;
	public static final int UNKNOWN = 0;
	// connection states
	public static final int DEFAULT = 0;
	public static final int BUSY = 1;
	public static final int DND = 2;
	public static final int NO_ANSWER = 3;
	public static final int DECLINED = 4;
	public static final int CALLING = 5;
	public static final int ACCEPTED = 6;
	// other data
	public static final int END_CALL = 7;
	public static final int DRAG_AND_DROP = 8;
	public static final int INCOMING_CALL = 9;
	/**
	 * Highest valid state code and the last row of STATUS_TABLE; getStatusText and getStatusIcon
	 * reject codes outside 0..MAX_STATE.
	 */
	public static final int MAX_STATE = 9;
	// columns of the status table
	private static final int MIN_INDEX = 0;
	private static final int ONE_INDEX = 1;
	protected static final String DEFAULT_COMMENT_KEY           = "IDS_LABEL_CONF_COMMENT_DEF";
	private static final String STATUS_STRING_PREFIX = "IDS_STATUS_CONF_";
	private static final String IMAGE_PREFIX = "AVC.Image.Status.";
	/**
	 * Rows are indexed by state code, ten rows for codes 0 to 9. Column 0 is the suffix of the
	 * string key and column 1 the suffix of the image key. A null cell means no lookup is done and
	 * the helper returns null.
	 */
	private static final String[][] STATUS_TABLE = {
		{"UNKNOWN", null},
		{"BUSY", null},
		{"DND", "DontDisturb"},
		{"NO_ANSWER", "NoAnswer"},
		{"DECLINED", "Declined"},
		{"CALLING", null},
		{"ACCEPTED", null},
		{"END_CALL", "EndCall"},
		{"DRAG_AND_DROP", null},
		{"INCOMING_CALL", null},
	};
	protected final RosterListener rosterListener;
	private final ListEntry entry;
	private Timer statusTimer;
	protected StatusBar statusPanel;
	protected final PeerMenuAPI api;

	RosterEntry(final ListEntry entry, final RosterListener rost, final PeerMenuAPI api) {
		super();
		this.statusTimer = null;
		this.statusPanel = null;
		this.rosterListener = rost;
		this.entry = entry;
		this.api = api;
	}

	void initSkinTemplate() { }

	/**
	 * Stops the status bar blinking and any removal timer. Dropping the timer reference makes a
	 * later cancelRemoval or a second release do nothing.
	 */
	void release() {
		if (null != this.statusPanel) {
			this.statusPanel.stopBlinking();
		}
		if (null != this.statusTimer) {
			this.statusTimer.stop();
			this.statusTimer = null;
		}
	}

	/**
	 * Stops a pending delayed removal, if any.
	 */
	void cancelRemoval() {
		if (null != this.statusTimer) {
			this.statusTimer.stop();
			this.statusTimer = null;
		}
	}

	/**
	 * Stores the timer so that cancelRemoval or release can stop it later.
	 */
	void setStatusTimer(final Timer timer) {
		this.statusTimer = timer;
	}

	public void setVolume(final int volume) {
		this.entry.setVolume(volume);
	}

	public void setMuted(final boolean muted) {
		this.entry.setMuted(muted);
	}

	public void setMode(final int mode) {
		this.entry.setMode(mode);
	}

	public void setComment(final String comment) {
		this.entry.setComment(comment);
	}

	public boolean attachComponent(final Component component) {
		return false;
	}

	public void detach() {
		return;
	}

	final ListEntry getEntry() {
		return this.entry;
	}

	public abstract Dimension getPreferredSize();

	/**
	 * Builds the key from the prefix and column 0; for example, state 2 gives IDS_STATUS_CONF_DND,
	 * looked up in the skin's string table. An out-of-range code is logged with a stack trace and
	 * a missing entry is logged; both return null.
	 */
	protected static String getStatusText(final int stat, final Skin skin) {
		String res = null;
		if (0 > stat || MAX_STATE < stat) {
			AvcLog.logDirectWithStackTrace(12, "Unknown string id: " + stat);
		} else {
			if (null != STATUS_TABLE[stat][MIN_INDEX]) {
				res = skin.findStringTableEntry(STATUS_STRING_PREFIX
												+ STATUS_TABLE[stat][MIN_INDEX]);
				if (null == res) {
					AvcLog.logDirect(12, "Cannot find string id: "
									 + STATUS_STRING_PREFIX								 
									 + STATUS_TABLE[stat][MIN_INDEX]);
				}
			}
		}
		return res;
	}

	/**
	 * Same lookup on column 1, through the static skin image store. State 4 gives
	 * AVC.Image.Status.Declined, while states with a null cell such as BUSY return null without
	 * logging, so callers can fall back to another icon.
	 */
	protected static ImageIcon getStatusIcon(final int stat) {
		ImageIcon res = null;
		if (0 > stat || MAX_STATE < stat) {
			AvcLog.logDirectWithStackTrace(12, "Unknown image id: " + stat);
		} else {
			if (null != STATUS_TABLE[stat][ONE_INDEX]) {
				res = Skin.findImage(IMAGE_PREFIX + STATUS_TABLE[stat][ONE_INDEX]);
				if (null == res) {
					AvcLog.logDirect(12, "Cannot find icon id: "
									 + IMAGE_PREFIX								 
									 + STATUS_TABLE[stat][ONE_INDEX]);
				}
			}
		}
		return res;
	}

	public Panel getPanel() {
		return null;
	}

	public Component getFocusComponent() {
		return null;
	}
	
	public boolean hasComponent() {
		return false;
	}


	/**
	 * Exposes getComponent as public and delegates unchanged, so an entry can reach the status
	 * bar's named components.
	 */
	protected abstract class StatusPanel extends StatusBar {

		public StatusPanel(final SkinFrame frame, final String[] names) {
			super(frame, names);
		}

		@Override
		public JComponent getComponent(String name) {
			return super.getComponent(name);	}	
	}
}
