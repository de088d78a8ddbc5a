/*
 * Lays out one VideoEntry per participant in a left-aligned flow inside the roster panel and sizes
 * the host window to fit. The local user's panel is hidden at first; once others join, it is
 * shrunk and overlaid on a corner of the first remaining entry, and when the roster is full it
 * returns to full size at the front. Hovering a remote entry starts a one-second show timer that
 * opens a popup of remove, mute and volume controls. A five-second hide timer closes the popup
 * unless the pointer is on it. handleEvent attaches a media player's video to the entry with the
 * player's participant id.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceToggleIcon;
import com.zalrelix.skin.InstanceToolIcon;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.MouseInfo;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import qnext.peernode.video.MediaPlayerWrapper;
import qnext.services.api.PeerMenuAPI;

public class VideoRoster extends AbstractRoster {
	private static final Dimension EMPTY_SIZE = new Dimension(358, 294);
	private static final int ZERO_MARGIN = 0;
	private static final int SHOW_DELAY_MS = 1000;
	private static final int HIDE_DELAY_MS = 5000;
	private final MouseListener mouseHandler;
	private final Container popupParent;
	private final PanelPopupMenu popupMenu;
	private final Timer showTimer;
	private final Timer hideTimer;
	// id of the hovered entry panel
	private int hoveredId;
	
	public VideoRoster(final int id, final InstancePanel container,
					   final InstancePanel popup, final PeerMenuAPI api,
					   final ConferenceWindow.WindowMouseHandler mouseHandler,
					   final ConferenceWindow callback, final boolean removable) {
		super(id, container, api, callback, removable);
		this.hoveredId = RosterEntry.NONE;
		this.mouseHandler = mouseHandler;
		this.removable = removable;
		this.layoutComponents();
		this.popupParent = popup.getParent();
		this.popupMenu = new PanelPopupMenu(popup, this.createPanelListener());
		// Fires once after SHOW_DELAY_MS. It shows the popup only when the window handler has no
		// popup pending and the hovered entry is a remote one that still exists, then arms the
		// hide timer.
		this.showTimer = new Timer(SHOW_DELAY_MS, new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					if (!mouseHandler.isPopupPending()) {
						final int id = VideoRoster.this.getSelectedId();
						if (RosterEntry.NONE != id && id != api.getClientThreadID()) {
							// do not allow popup on local video
							final RosterEntry entry = VideoRoster.this.findEntry(id);
							if (null != entry) {
								VideoRoster.this.showPopupFor(entry);
								VideoRoster.this.hideTimer.start();
							}
						}
					}
				}
			});
		this.showTimer.setRepeats(false);
		this.hideTimer = new Timer(HIDE_DELAY_MS, new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					VideoRoster.this.popupMenu.setVisible(false);
				}
			});
		this.hideTimer.setRepeats(false);
	}

	public void layoutComponents() {
		super.layoutComponents();
		this.panel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,
													 ZERO_MARGIN, ZERO_MARGIN));
		this.panel.addMouseListener(this.mouseHandler);
	}

	/**
	 * On a full clear the popup panel goes back under its original parent before the popup is
	 * disposed. The constructor's show-timer listener, its first, is dropped, and the panel stops
	 * reporting to the window mouse handler.
	 */
	public void reset(final boolean isClear) {
		super.reset(isClear);
		if (isClear) {
			this.popupParent.add(this.popupMenu.getPanel());
			this.popupMenu.dispose();
			this.showTimer.stop();
			this.showTimer.removeActionListener(
				this.showTimer.getActionListeners()[0]);
			this.hideTimer.stop();
			this.panel.removeMouseListener(this.mouseHandler);
		}
	}

	void clearEntries() {
		super.clearEntries();
		this.panel.removeAll();
		resizeFrame();
	}
	
	/**
	 * Runs under the roster's lock, as removeEntry does, so the two never interleave.
	 */
	public synchronized void addParticipant(final int id, final String name) {
		this.popupMenu.setVisible(false);
		final String comment =
			this.api.skin.getSkin().
			findStringTableEntry(RosterEntry.DEFAULT_COMMENT_KEY);
		final ListEntry listEntry =
			new ListEntry(id, name, 2, comment);
		// When tryAddEntry refuses the entry, no container or VideoEntry is created.
		if (!tryAddEntry(listEntry)) {
			return;
		}
		// Each entry gets its own null-layout container in the flow, so the local panel can later
		// be placed at absolute corner positions on top of it.
		final Panel container = new Panel(null);
		this.panel.add(container);
		final VideoEntry entry =
			new VideoEntry(listEntry, this, this.api, container,
						   this.mouseHandler, this.createHoverListener(listEntry.getId()));
		this.addEntry(entry);
		if (listEntry.getId() == this.api.getClientThreadID()) {
			// always hide the local user until anyone else shows up
			container.setVisible(false);
			// if more than 1 entry, then we switch layout
			if (this.getEntryCount() > 1) {
				this.moveToPanel(entry);
			} else {
				// otherwise it keeps the full size
				entry.resize(VideoEntry.FULL_SIZE);
			}
		} else {
			// A remote entry always shows at full size, and the branches below then place the
			// local panel. With more than one but fewer than maxEntries entries it is reduced onto
			// the first remaining container; with a full roster it returns to index 0.
			entry.resize(VideoEntry.FULL_SIZE);
			// When the roster is full, the local panel, if there is one, is put back at index 0 at
			// full size.
			if (this.getEntryCount() == this.maxEntries) {
				// this is the last one: bring the client's panel up in full size
				final VideoEntry entry2 =
					(VideoEntry)this.findEntry(this.api.getClientThreadID());
				if (null != entry2) {
					this.panel.add(entry2.getPanel(), 0);
					entry2.resize(VideoEntry.FULL_SIZE);
				}
			} else if (this.getEntryCount() > 1) {
				// move instead of replace
				final VideoEntry entry2 =
					(VideoEntry)this.findEntry(this.api.getClientThreadID());
				if (null != entry2) {
					this.moveToPanel(entry2);
				}	
			}	
		}
		this.panel.validate();
		resizeFrame();
	}

	/**
	 * The local panel is then re-placed for the new count: overlaid in a corner while more than
	 * one entry remains, otherwise back at index 0 at full size. Without a local entry, the layout
	 * and window size are not updated here.
	 */
	public synchronized void removeEntry(final RosterEntry entry) {
		this.popupMenu.setVisible(false);
		// the container contains the entry panel, so it can be removed
		this.panel.remove((java.awt.Component)entry.getPanel());
		super.removeEntry(entry);
		final VideoEntry entry2 =
			(VideoEntry)this.findEntry(this.api.getClientThreadID());
		if (null != entry2) {
			if (this.getEntryCount() > 1) {
				this.moveToPanel(entry2);
			} else {
				this.panel.add(entry2.getPanel(), 0);
				entry2.resize(VideoEntry.FULL_SIZE);
			}
			this.panel.validate();
			resizeFrame();
		}
	}

	// local user: move to corner
	private void moveToPanel(final VideoEntry entry) {
		// After the removal, component 0 is the first remaining container. The local panel is
		// placed on top of it, at the corner given by getLocalVideoPos.
		this.panel.remove(entry.getPanel());
		final java.awt.Component comp = this.panel.getComponent(0);
		if (comp instanceof Panel) {
			// Resized before it is added, so moveToCorner computes the corner from the reduced
			// dimensions.
			entry.resize(VideoEntry.REDUCED_SIZE);
			((Panel)comp).add(entry.getPanel(), 0);
			entry.moveToCorner(((VideoWindow)this.callback).getLocalVideoPos());
		}
	}

	// fits the frame to the entries and keeps it on screen
	private void resizeFrame() {
		final SkinFrame frame = SkinWindow.getSkinFrame(this.panel);
		final JFrame window = frame.getFrame();
		Dimension size = getPreferredSize();
		final Dimension size2 = new Dimension(size);
		// The window keeps its extra room around the panel: a 724x318 roster in a window that is
		// 20 wider and 40 higher than the panel gives 744x358.
		size2.width += (window.getWidth() - this.panel.getWidth());
		size2.height += (window.getHeight() - this.panel.getHeight());
		this.panel.setSize(size);
		window.setSize(size2);
		// make sure the window stays on screen
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final Point point = window.getLocation();
		// Shifts the window back by its overflow and stops at 0. At x 1000 with width 400 on a
		// 1280-wide screen, dx is 120 and x becomes 880.
		final int dx = point.x + size2.width - screenSize.width;
		final int dy = point.y + size2.height - screenSize.height;
		if (dx > 0) {
			point.x -= dx;
			if (point.x < 0) {
				point.x = 0;
			}
		}
		if (dy > 0) {
			point.y -= dy;
			if (point.y < 0) {
				point.y = 0;
			}
		}
		window.setLocation(point);

		// The skin components are resized on the event dispatch thread, either directly or by
		// queueing the call.
		if (SwingUtilities.isEventDispatchThread()) {
			frame.getSkinContentPane().resizeComponents();
		} else {
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						frame.getSkinContentPane().resizeComponents();
					}
				});
		}
	}

	/**
	 * Fills the popup's controls from the entry before showing it: tool icons follow removable,
	 * the toggle follows the mute flag, the slider follows the volume, and images are made
	 * visible. The popup opens MARGIN pixels into the entry's focus component.
	 */
	private void showPopupFor(final RosterEntry entry) {
		final java.awt.Component comp = this.popupMenu.getComponent(0);
		if (comp instanceof InstancePanel) {
			final InstancePanel panel = (InstancePanel)comp;
			for (int i = 0; i < panel.getComponentCount(); ++i) {
				final java.awt.Component comp2 = panel.getComponent(i);
				if (comp2 instanceof InstanceToolIcon) {
					comp2.setEnabled(this.removable);
				} else if (comp2 instanceof InstanceToggleIcon) {
					((InstanceToggleIcon)comp2).setSelected(entry.getEntry().isMuted());
				} else if (comp2 instanceof InstanceSlider) {
					((InstanceSlider)comp2).setValue(entry.getEntry().getVolume());
				} else if (comp2 instanceof InstanceImage) {
					comp2.setVisible(true);
				}
			}
		}
		this.popupMenu.show(entry.getFocusComponent(), VideoEntry.MARGIN, VideoEntry.MARGIN);
	}

	/**
	 * Only the local entry with attached video is shown or hidden, followed by a window resize.
	 */
	protected void onPanelVisibilityChanged(final boolean isVisible) {
		final RosterEntry entry = this.findEntry(this.api.getClientThreadID());
		if (null != entry && entry.hasComponent()) {
			final Container panel = entry.getPanel();
			if (null != panel) {
				panel.setVisible(isVisible);
				this.resizeFrame();
			}
		}
	}

	public void moveLocalVideo(final int corner) {
		final RosterEntry entry = this.findEntry(this.api.getClientThreadID());
		// only for local video, others cannot be moved
		if (null != entry && entry.hasComponent() && entry instanceof VideoEntry) {
			((VideoEntry)entry).moveToCorner(corner);
		}
	}

	public boolean handleEvent(final MediaPlayerWrapper wrapper) {
		// The wrapper's participant id is used as the entry id. With no matching entry or no
		// visual component, false is returned.
		final RosterEntry entry = this.findEntry(wrapper.getParticipantId());
		if (null != entry) {
			Component comp = wrapper.getVisualComponent();
			if (comp == null) {
				return false;
			}
			// Lets the window mouse handler also receive clicks made on the video surface.
			comp.addMouseListener(this.mouseHandler);
			return entry.attachComponent(comp);
		}
		return false;
	}

	public int getSelectedId() {
		return this.hoveredId;
	}
	
	public Point getLocation(final int _id, final Point point) {
		return null; // not supported for video conference
	}

	/**
	 * Sizes the roster by entry count. An empty roster gives 358x294 and one entry gives its own
	 * size. A full roster is laid out in rows of two, so four 362x318 entries give 724x636.
	 * Otherwise the remote entries sit side by side in one row, and the local entry is left out
	 * because it is overlaid.
	 */
	public Dimension getPreferredSize() {
		Dimension size = null;
		final int count = getEntryCount();
		if (count <= 0) {
			size = new Dimension(VideoRoster.EMPTY_SIZE);
		} else if (count == 1) {
			// 1 = 1 x 1
			size = getEntry(0).getPreferredSize();
			size.width += ZERO_MARGIN;
			size.height += ZERO_MARGIN;
		} else if (count == this.maxEntries) {
			// full roster: rows of 2 entries
			size = new Dimension();
			final int cols = 2;
			final Dimension size2 = new Dimension();
			for (int i = 0; i < count; ++i) {
				final RosterEntry entry = getEntry(i);
				if (null != entry) {
					final Dimension size3 = entry.getPreferredSize();
					// col is i modulo cols; a row's width and height are added to the total when
					// its second column is reached.
					final int col = i - (i / cols) * cols;
					// assume they all have same size
					size2.width += (size3.width + ZERO_MARGIN);
					if (size2.height < size3.height) {
						size2.height = size3.height;
					}
					if (col == cols - 1) {
						size.height += (size2.height + ZERO_MARGIN);
						if (size.width < size2.width) {
							size.width = size2.width;
						}
						size2.setSize(ZERO_MARGIN, ZERO_MARGIN);
					}
				}
			}
		} else {
			// not full: the remote entries side by side in one row
			size = new Dimension();
			for (final RosterEntry entry : (List<RosterEntry>) getEntries()) {
				if (null != entry && entry.getEntry().getId() != this.api.getClientThreadID()) {
					final Dimension size3 = entry.getPreferredSize();
					size.width += size3.width + ZERO_MARGIN;
					if (size.height < size3.height) {
						size.height = size3.height;
					}
				}
			}
			size.height += ZERO_MARGIN;
		}
		size.width += ZERO_MARGIN;
		size.height += ZERO_MARGIN;
		return size;
	}

	/**
	 * Attached to the popup: the hide timer stops while the pointer is on it, and leaving restarts
	 * the five-second countdown.
	 */
	MouseListener createPanelListener() {
		return new MouseAdapter() {				
				public void mouseEntered(final MouseEvent e) {
					super.mouseEntered(e);
					VideoRoster.this.hideTimer.stop();
				}
				public void mouseExited(final MouseEvent e) {
					super.mouseExited(e);
					VideoRoster.this.hideTimer.start();
				}
			};
	}
	
	/**
	 * Installed on every part of one entry (content panel, status components and video), so moving
	 * between these parts produces exit and enter events for the same id.
	 */
	MouseInputListener createHoverListener(final int id) {
		return new MouseInputAdapter() {
				// Each move over a remote entry starts the show timer and restarts the hide
				// countdown, keeping an open popup alive.
				public void mouseMoved(final MouseEvent e) {
					super.mouseMoved(e);
					if (id != VideoRoster.this.api.getClientThreadID()) {
						VideoRoster.this.showTimer.start();
						// prolong its life
						VideoRoster.this.hideTimer.restart();
					}
				}
				// Re-entering the entry that is already hovered does not restart the show timer;
				// entering the local entry closes any popup instead.
				public void mouseEntered(final MouseEvent e) {
					super.mouseEntered(e);
					if (id != VideoRoster.this.api.getClientThreadID()) {
						if (VideoRoster.this.hoveredId != id) {
							VideoRoster.this.showTimer.start();
						}
					} else {
						// make sure previous popup off
						VideoRoster.this.popupMenu.setVisible(false);
					}
					VideoRoster.this.hoveredId = id;
				}
				// The exit counts only when the pointer's screen position, converted into the
				// focus component, lies outside it; otherwise the hover and the popup are kept.
				public void mouseExited(final MouseEvent e) {
					super.mouseExited(e);
					final RosterEntry entry = VideoRoster.this.findEntry(id);
					if (null != entry) {
						// the entry only counts as left when the pointer is really outside it
						final java.awt.Component comp = entry.getFocusComponent();
						final Point po =
							MouseInfo.getPointerInfo().getLocation();
						SwingUtilities.convertPointFromScreen(po, comp);
						if (comp.contains(po)) {
							// still active: do not reset to NONE
						} else {
							VideoRoster.this.hoveredId = RosterEntry.NONE;
							if (null != VideoRoster.this.popupMenu) {
								VideoRoster.this.popupMenu.setVisible(false);
							}
							if (id != VideoRoster.this.api.getClientThreadID()) {
								VideoRoster.this.showTimer.stop();
							}
						}
					}
				}
				public void mouseDragged(final MouseEvent e) {
					super.mouseDragged(e);
					// hide the controls while dragging
					VideoRoster.this.hoveredId = RosterEntry.NONE;
					if (null != VideoRoster.this.popupMenu) {
						VideoRoster.this.popupMenu.setVisible(false);
					}
				}
			};
	}
}
