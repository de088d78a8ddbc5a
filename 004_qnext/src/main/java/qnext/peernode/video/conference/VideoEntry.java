/*
 * Shows one participant's video inside a skinned entry panel. The constructor instantiates the
 * skin template for the entry id and finds its content panel and its avatar and status components.
 * It then wires the window mouse handler, the drag listener passed in and, for the local user
 * only, a corner-drag listener onto each. attachComponent places the media component into the
 * content panel under a lock, while detach and release remove it and unhook the listeners. resize
 * keeps the panel's skin frame around a given video size, and moveToCorner together with the drag
 * listener positions the local user's reduced panel inside its parent.
 */
package qnext.peernode.video.conference;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

import qnext.peernode.video.log.AvcLog;
import qnext.services.api.PeerMenuAPI;

public class VideoEntry extends RosterEntry {
	private static final Dimension TINY_SIZE = new Dimension(88, 72);
	private static final Dimension SMALL_SIZE = new Dimension(118, 96);
	private static final Dimension MEDIUM_SIZE = new Dimension(176, 144);
	private static final Dimension LARGE_SIZE = new Dimension(352, 288);
	/**
	 * Chosen once at class load from AvcLog.smallEntrySize: 352x288 normally, 176x144 when small
	 * entries are set. REDUCED_SIZE is chosen the same way, 118x96 or 88x72.
	 */
	public static final Dimension FULL_SIZE =
		( !AvcLog.smallEntrySize ? VideoEntry.LARGE_SIZE : VideoEntry.MEDIUM_SIZE);
	public static final Dimension REDUCED_SIZE =
		( !AvcLog.smallEntrySize ? VideoEntry.SMALL_SIZE : VideoEntry.TINY_SIZE);
	static final int MARGIN = 5;
	private static final String WINDOW_NAME = "AVCEntryVideo";
	private static final String CONTENTS_PREFIX = WINDOW_NAME + ".Contents.";
	private static final String AVATAR_PREFIX = WINDOW_NAME + ".Avatar.";
	private static final String STATUS_PREFIX = WINDOW_NAME + ".Status.";
	private final Panel entryPanel;
	private final InstancePanel contentPanel;
	private Component contentComponent;
	/**
	 * Guards contentComponent, which attachComponent, detach, release, resize and
	 * getFocusComponent read or replace.
	 */
	private final Object lock;
	private final MouseInputListener dragListener;
	private MouseInputListener localDragListener;
	
	VideoEntry(final ListEntry entry, final RosterListener rosterListener,
			   final PeerMenuAPI api, final Panel entryPanel,
			   final MouseListener mouseListener,
			   final MouseInputListener draggedListener) {
		super(entry, rosterListener, api);
		this.contentComponent = null;
		this.lock = new Object();
		this.localDragListener = null;
		this.entryPanel = entryPanel;
		this.dragListener = draggedListener;
		// Only the local user gets a corner-drag listener; for others it stays null, and the AWT
		// add and remove listener calls below ignore a null listener.
		if (entry.getId() == api.getClientThreadID()) {
			// local user can be moved around
			this.localDragListener = createDragListener(); 
		}
		// Must run before the lookups below, because it creates the template instance whose
		// component names end in this entry's id.
		initSkinTemplate();
		SkinFrame frame = SkinWindow.getSkinFrame(entryPanel);
		this.contentPanel = (InstancePanel)frame.getSkinContentPane().
			findComponent(CONTENTS_PREFIX + getEntry().getId(), InstancePanel.class);
		this.contentPanel.setLayout(new BorderLayout());

		final String avatarName = AVATAR_PREFIX + getEntry().getId(); 
		final String statusName = STATUS_PREFIX + getEntry().getId();
		final String[] names = {avatarName, statusName};
		// Status text comes from formatNumber, which maps the number passed to showFormatted (the
		// entry's mode) to a localized string.
		this.statusPanel = new StatusPanel(frame, names) {
			public String formatNumber(final Integer state) {
				return getStatusText(state, VideoEntry.this.api.skin.getSkin());
			}
		};
		this.statusPanel.setBlinkDelay(3000);
		this.statusPanel.setBlinkCount(0);
		this.statusPanel.setTooltipEnabled(false);
		this.statusPanel.setMaxMessages(0);
		this.contentPanel.addMouseListener(mouseListener);
		this.contentPanel.addMouseListener(this.dragListener);
		this.contentPanel.addMouseMotionListener(this.dragListener);
		this.contentPanel.addMouseListener(this.localDragListener);
		this.contentPanel.addMouseMotionListener(this.localDragListener);
		for (int i = 0; i < names.length; ++i) {
			final java.awt.Component comp = ((StatusPanel)this.statusPanel).getComponent(names[i]);
			// A name missing from the template yields null, and that component is left without
			// listeners.
			if (null != comp) {
				comp.addMouseListener(mouseListener);
				comp.addMouseListener(this.dragListener);
				comp.addMouseMotionListener(this.dragListener);
				comp.addMouseListener(this.localDragListener);
				comp.addMouseMotionListener(this.localDragListener);
			}
		}
	}

	/**
	 * Unhooks every listener added by the constructor and attachComponent. It then empties both
	 * panels and takes the entry panel out of its parent, so the roster no longer lays it out.
	 */
	void release() {
		super.release();
		synchronized (this.lock) {
			if (null != this.contentComponent) {
				this.contentComponent.removeMouseListener(this.dragListener);
				this.contentComponent.removeMouseMotionListener(this.dragListener);
				this.contentComponent.removeMouseListener(this.localDragListener);
				this.contentComponent.removeMouseMotionListener(this.localDragListener);
				this.contentComponent = null;
			}
		}
		this.contentPanel.removeMouseListener(this.dragListener);
		this.contentPanel.removeMouseMotionListener(this.dragListener);
		this.contentPanel.removeMouseListener(this.localDragListener);
		this.contentPanel.removeMouseMotionListener(this.localDragListener);
		this.contentPanel.removeAll();
		this.entryPanel.removeAll();
		Container host = this.entryPanel.getParent();
		if (null != host) {
			host.remove(this.entryPanel);
		}
	}

	/**
	 * Loads the skin XML only the first time any entry needs the AVCEntryVideo frame. It then adds
	 * a null-layout JPanel as the entry panel's first child and fills it with the template for
	 * this id; resize relies on that panel being component 0.
	 */
	void initSkinTemplate() {
		super.initSkinTemplate();
		if (!this.api.skin.getUtility().frameExists(WINDOW_NAME)) {
			this.api.skin.loadSkinExtension(this, "qnext/peernode/video/resource/" + WINDOW_NAME + ".xml",
											"qnext/peernode/video/resource");
		}
		final JPanel panel = new JPanel(null);
		this.entryPanel.add(panel);
		this.api.skin.getUtility().addChildTemplate(SkinWindow.getSkinFrame(this.entryPanel),
											null,
											WINDOW_NAME,
											panel,
											this.getEntry().getId()
											);
	}

	public void setMode(final int mode) {
		super.setMode(mode);
		this.refreshDisplay(42);		
	}

	private void updateState(final int state) {
		getEntry().setState(state);
		this.refreshDisplay(28);
	}

	/**
	 * Picks the status icon for the current mode and falls back to the peer avatar for the entry's
	 * state when the mode has no image. For example, mode DECLINED shows the Declined image and
	 * mode BUSY shows the avatar. The text line is formatted from the mode through formatNumber,
	 * and a drag-and-drop mode adds 0x40 to the flags passed to both calls.
	 */
	private void refreshDisplay(final int state) {
		if (null != this.statusPanel) {
			final int mode = getEntry().getMode();
			// drag-and-drop mode adds its own display flag
			final int stat = ((mode == VideoEntry.DRAG_AND_DROP) ?
							  state | 0x40
							  : state);
			ImageIcon icon = getStatusIcon(mode);
			if (null == icon) {
				icon = this.api.getPeerAvatar(getEntry().getId(), getEntry().getState(), true);
			}
			this.statusPanel.showIcon(AVATAR_PREFIX + getEntry().getId(),
									  icon, stat);
			final String name = getEntry().getName();
			final String comment = "";
			this.statusPanel.showFormatted(STATUS_PREFIX + getEntry().getId(),
										   mode,
										   "%1", name, "", comment,
										   stat | 0x80);
		}
	}
		
	/**
	 * Returns the entry panel's current size, which resize sets to the video size plus the skin
	 * frame.
	 */
	public Dimension getPreferredSize() {
		return this.entryPanel.getSize();
	}

	/**
	 * Inserts the media component in front of the content panel's children and gives it the same
	 * drag listeners as the rest of the entry. The entry panel must already have a parent, since
	 * that parent is validated too.
	 */
	public boolean attachComponent(final Component component) {
		synchronized (this.lock) {
			this.contentComponent = component;
			this.contentPanel.add(this.contentComponent, 0);
			this.contentPanel.validate();
			this.entryPanel.getParent().validate();
			this.contentComponent.addMouseListener(this.dragListener);
			this.contentComponent.addMouseMotionListener(this.dragListener);
			this.contentComponent.addMouseListener(this.localDragListener);
			this.contentComponent.addMouseMotionListener(this.localDragListener);
		}
		return true;
	}

	/**
	 * Undoes attachComponent and hides the local user's panel. It then switches the mode to
	 * END_CALL, so the status shows the end-call image.
	 */
	public void detach() {
		synchronized (this.lock) {
			if (null != this.contentComponent) {
				this.contentPanel.remove(this.contentComponent);
				this.contentComponent.removeMouseListener(this.dragListener);
				this.contentComponent.removeMouseMotionListener(this.dragListener);
				this.contentComponent.removeMouseListener(this.localDragListener);
				this.contentComponent.removeMouseMotionListener(this.localDragListener);
				this.contentComponent = null;
			}
		}
		if (getEntry().getId() == this.api.getClientThreadID()) {
			this.entryPanel.setVisible(false);
		}
		this.setMode(END_CALL);
		this.entryPanel.validate();
	}
		
	/**
	 * The full size stores BUSY or DND, depending on smallEntrySize, and any other size stores
	 * DEFAULT; either way the status is refreshed. The panel then grows by the frame around the
	 * content. With an entry panel of 362x318 and content of 352x288, resizing to 118x96 sets the
	 * entry panel and its template child to 128x126 and the content to 118x96.
	 */
	public void resize(final Dimension size) {
		if (size.equals(VideoEntry.FULL_SIZE)) {
			this.updateState((AvcLog.smallEntrySize ? RosterEntry.BUSY : RosterEntry.DND));
		} else {
			this.updateState(RosterEntry.DEFAULT);
		}
		final Dimension size2 = new Dimension(size);
		size2.height += (this.entryPanel.getHeight() - this.contentPanel.getHeight());
		size2.width += (this.entryPanel.getWidth() - this.contentPanel.getWidth());
		this.entryPanel.setPreferredSize(size2);
		this.entryPanel.setSize(size2);
		this.entryPanel.getComponent(0).setPreferredSize(size2);
		this.entryPanel.getComponent(0).setSize(size2);
		this.contentPanel.setSize(size);
		synchronized (this.lock) {
			if (null != this.contentComponent) {
				this.contentComponent.setPreferredSize(size);
				this.contentComponent.setSize(size);
			}
		}
		this.contentPanel.validate();
		this.contentPanel.getBaseComponent().validate();
		this.entryPanel.validate();
	}

	public void moveTo(final int x, final int y) {
		final Point oldPo = this.entryPanel.getLocation();
		if (oldPo.x != x || oldPo.y != y) {
			this.entryPanel.setLocation(x, y);
		}
	}

	/**
	 * Places the local user's panel MARGIN pixels from a corner of its parent. Codes 0, 1 and 2
	 * are right bottom, left bottom and right top, and any other code leaves the panel where it
	 * is. With a 704x576 parent and a 128x126 panel, code 0 moves it to (571, 445).
	 */
	public void moveToCorner(final int corn) {
		// only for local user
		if (getEntry().getId() != this.api.getClientThreadID()) {
			return;
		}
		final Container parent = this.entryPanel.getParent();
		// move only in case it has parent
		if (null == parent) {
			return;
		}
		final Point po2 = new Point();
		switch (corn) {
		case 0: // right bottom
			po2.x = parent.getWidth() - this.entryPanel.getWidth() - MARGIN;
			po2.y = parent.getHeight() - this.entryPanel.getHeight() - MARGIN;
			this.moveTo(po2.x, po2.y);
			break;
		case 1: // left bottom
			po2.x = MARGIN;
			po2.y = parent.getHeight() - this.entryPanel.getHeight() - MARGIN;
			this.moveTo(po2.x, po2.y);
			break;
		case 2: // right top
			po2.x = parent.getWidth() - this.entryPanel.getWidth() - MARGIN;
			po2.y = MARGIN;
			this.moveTo(po2.x, po2.y);
			break;
		default:
			// do nothing
		}
	}
  
	public Panel getPanel() {
		return this.entryPanel;
	}

	public Component getFocusComponent() {
		// this is to allow popup menu to receive the mouse movements/exit events
		// for popup menu information
		Component c = null;
		synchronized(this.lock) {
			c = ( (null != contentComponent) ?
				  this.contentComponent :
				  ((Component)this.contentPanel) );
		}
		return c;
	}

	public boolean hasComponent() {
		return (null != contentComponent);
	}

	/**
	 * The listener keeps the corner picked by the latest qualifying drag. Each drag moves the
	 * panel at once, and the release reports that corner to the roster.
	 */
	MouseInputListener createDragListener() {
		return new MouseInputAdapter() {
			int corner = NONE;
			
			// A release after a corner drag reports the chosen corner through fireLocalVideoMoved and
			// resets it. Popup-trigger releases report nothing.
			public void mouseReleased(final MouseEvent e) {
				super.mouseReleased(e);
				VideoEntry.this.entryPanel.getParent().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				if (!e.isPopupTrigger() && NONE != this.corner) {
					// user event: user wants to move the panel
					rosterListener.fireLocalVideoMoved(this.corner, false);
					this.corner = NONE;
				}
			}
			public void mouseDragged(final MouseEvent e) {
				super.mouseDragged(e);
				// Acts only while the content is at REDUCED_SIZE and the pointer's squared
				// distance from the panel's location exceeds 10, that is, more than about 3.2
				// pixels.
				if (VideoEntry.REDUCED_SIZE.equals(VideoEntry.this.contentPanel.getSize())
					&& (VideoEntry.this.entryPanel.getLocation().distanceSq(e.getPoint())
						> 10.0)) {
					// only for reduced size panel: move it to corner
					final Container cot =
						VideoEntry.this.entryPanel.getParent();
					cot.setCursor(Cursor.getPredefinedCursor(
									  Cursor.MOVE_CURSOR));
					final Point po =
						SwingUtilities.
						convertPoint((java.awt.Component)e.getSource(),
									  e.getPoint(), cot);
					// 1: right side, 0: left side
					final int   hor =
						(po.x > cot.getWidth() / 2 ||
						 po.x > po.y) ?
						1 : 0;
					// 1: bottom side, 0: top side
					final int   vert =
						(po.y > cot.getHeight() / 2 ||
						 po.y >= po.x) ?
						1 : 0;
					// corner codes as in moveToCorner; the left top corner maps to left bottom
					this.corner = ( (1 == hor) ?
									((1 == vert) ?
									 0 :
									 2) :
									((1 == vert) ?
									 1 :
									 1) );
					moveToCorner(this.corner);
				}
			}
		};
	}
}
