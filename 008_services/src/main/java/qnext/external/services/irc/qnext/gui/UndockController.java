/*
 * Manages the separate skinned frame that a source panel can be shown in. The frame is built on
 * the first dock() or undock() call and kept until closeFrame() disposes of it. The panel's active
 * flag drives the mode: onActiveChanged routes to dock() or undock(), and each of these sets the
 * flag and then tells every UndockListener. Focus changes, hiding and the Ctrl+Shift+F key binding
 * are passed on to the same listeners. Hiding the frame leaves the channel unless
 * setFrameVisible(false) asked for the hide.
 */
package qnext.external.services.irc.qnext.gui;

import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.irc.core.ChannelInfo;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.qnext.resources.IrcMessages;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.services.api.BaseAPI;
import qnext.services.api.SkinAPI;

public final class UndockController extends SkinFrameAdapter implements
		WindowFocusListener, AbstractSourcePanel.ActiveListener {
	final static int EVENT_FOCUS_GAINED = 0;
	final static int EVENT_FOCUS_LOST = 1;
	final static int EVENT_HIDDEN = 2;

	private final static boolean SHOW_SHORTCUT_HINT = false;
	private final static String FIND_ACTION_KEY = "CTRL-F is pressed";
	final static int MODE_DOCKED = 0;
	final static int MODE_FLOATING = 1;
	final static int MODE_MINIMIZED = 2;
	private final List listeners;
	private final int windowIndex;
	private final AbstractSourcePanel dockPanel;
	private UndockedFrame frame;
	/**
	 * True by default, so a hide the user causes leaves the channel; only setFrameVisible(false)
	 * clears it, and windowHidden sets it back.
	 */
	private boolean leaveOnHide = true;
	/**
	 * Read once, when the class is loaded; every frame title starts with it.
	 */
	private final static String titlePrefix = IrcMessages.getInstance()
			.getMessageById(ModeFlags.modeFlag84);

	UndockController(AbstractSourcePanel dockPanel, int windowIndex) {
		this.dockPanel = dockPanel;
		this.windowIndex = windowIndex;
		dockPanel.addActiveListener(this);
		listeners = new ArrayList();
	}

	/**
	 * The active listener is removed at once, but the frame is torn down later on the layout
	 * queue. Hiding through setFrameVisible(false) first clears leaveOnHide, so a windowHidden
	 * callback caused by this close does not leave the channel.
	 */
	void closeFrame() {
		dockPanel.removeActiveListener(this);
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				if (frame != null) {
					if (frame.isVisible()) {
						setFrameVisible(false);
					}
					frame.removeSkinFrameListener(UndockController.this);
					frame.removeWindowFocusListener(UndockController.this);
					frame.unbindKey(FIND_ACTION_KEY);
					frame.dispose();
					frame = null;
				}
			}
		});
	}
	
	AbstractSourcePanel getDock() {
		return dockPanel;
	}

	int getIndex() {
		return windowIndex;
	}

	void addListener(UndockListener listener) {
		listeners.add(listener);
	}

	void removeListener(UndockListener listener) {
		listeners.remove(listener);
	}

	/**
	 * On the IRC event thread the leave runs directly; from any other thread it is queued by
	 * method name with no arguments.
	 */
	void leaveChannel() {
		if (IrcCommands.isEventThread()) {
			dockPanel.getConnection().leave();
		} else {
			IrcCommands.invokeLater(dockPanel.getConnection(), "leave",
					new Object[] {});
		}
	}

	public void onActiveChanged(boolean active) {
		if (active) {
			dock();
		} else {
			undock();
		}
	}

	boolean isUndocked() {
		return dockPanel.isActive();
	}

	/**
	 * If frame creation throws, the error is only logged: the active flag stays unchanged and no
	 * listener is told.
	 */
	void dock() {
		try {
			createFrame();
			dockPanel.setActive(true);
			notifyListeners();
		} catch (SkinException e) {
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
		}
	}

	void undock() {
		try {
			createFrame();
			dockPanel.setActive(false);
			notifyListeners();
		} catch (SkinException e) {
			DebugLog.log(e, DebugLog.LogLevel.ERROR);
		}
	}

	private void notifyListeners() {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			((UndockListener) iter.next()).onDockChanged(this);
		}
	}

	private void notifyFocusEvent(int event) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			((UndockListener) iter.next()).onFocusEvent(this, event);
		}
	}

	void show() {
		if (frame != null) {
			frame.setVisible(true);
		}
		dockPanel.focusInput();
	}

	void setFrameVisible(boolean visible) {
		// Hiding is recorded in leaveOnHide so windowHidden skips leaving the channel; the frame
		// is then shown or hidden to match the argument.
		leaveOnHide = visible;
		if (frame != null) {
			frame.setVisible(visible);
		}
		dockPanel.focusInput();
	}

	/**
	 * Passing null empties the wrapper panel; resizeComponents then lays out the skin again to fit
	 * the new content.
	 */
	void setContent(Component panel) {
		if (frame != null) {
			frame.setPanelContent(panel);
			frame.getSkinContentPane().resizeComponents();
		}
	}

	/**
	 * The frame may have been disposed by closeFrame before this runs, hence the null check.
	 */
	void setFrameTitle(final String title) {
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				if (frame != null) {
					frame.setTitle(titlePrefix + title);
				}
			}
		});
	}

	void onFocusCheck(int event) {
		ComponentLayout.invokeLater(new Runnable() {
			public void run() {
				if (frame != null) {
					if (false == frame.isActive()) {

					}
				}
			}
		});
	}

	/**
	 * Runs only while no frame exists, so later dock and undock calls reuse the same frame. For a
	 * channel the topic is appended: title "#java" and topic "Help" give titlePrefix + "#java -
	 * Help"; an empty topic adds nothing.
	 */
	private void createFrame() throws SkinException {
		if (frame == null) {
			frame = new UndockedFrame();
			String title = dockPanel.getTitleText();
			if (dockPanel instanceof ChannelItem) {
				String topic = ((ChannelInfo) dockPanel.getConnection())
						.getTopic();
				if (topic.length() > 0) {
					title += " - " + topic;
				}
			}
			// A panel without a taskbar icon gives the frame a null icon.
			frame.initFrame(titlePrefix + title, (dockPanel.getTaskBarIcon() == null) ? null: dockPanel.getTaskBarIcon().getImage(), 
					dockPanel.settings.getSkin(), dockPanel.settings.getBaseApi());
			frame.addSkinFrameListener(this);
			frame.addWindowFocusListener(this);
			// The key action does not act on the frame itself; it hands the controller to every
			// listener's onAction.
			AbstractAction action = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					for (Iterator iter = listeners.iterator(); iter.hasNext();) {
						((UndockListener) iter.next())
								.onAction(UndockController.this);
					}
				}
			};
			frame.bindKey(FIND_ACTION_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F,
					InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK), action);
		}
	}

	public void windowGainedFocus(WindowEvent e) {
		this.notifyFocusEvent(EVENT_FOCUS_GAINED);
	}

	public void windowLostFocus(WindowEvent e) {
		notifyFocusEvent(EVENT_FOCUS_LOST);
	}

	/**
	 * Resetting to true means only the single hide that follows setFrameVisible(false) is spared
	 * from leaving. For example, setFrameVisible(false) then a hide keeps the channel, but a later
	 * hide leaves it.
	 */
	public void windowHidden() {
		if (leaveOnHide) {
			leaveChannel();
		}
		leaveOnHide = true;
		notifyFocusEvent(EVENT_HIDDEN);
	}

	private static class UndockedFrame extends SkinApplication implements ActionListener {
		private InstancePanel panel;

		/**
		 * The skin extension XML is loaded only when the frame id is not yet defined, and a null
		 * result aborts with SkinException. The wrapper panel found at the end must be set before
		 * setPanelContent or bindKey can work.
		 */
		private void initFrame(String title, Image icon, SkinAPI skin,
				BaseAPI baseAPI) throws SkinException {
			String frameId = "PLIRCCLNTUndockedFrame";
			if (!skin.getUtility().frameExists(frameId)) {
				if (null == skin.loadSkinExtension(this, "qnext/external/services/irc/" + frameId + ".xml", "qnext/external/services/irc")) {
					throw new SkinException(
							"Unable to load default skinApi extension!");
				}				
			}
			initializeSkin(skin.getSkin(), null, frameId, true, true);

			setTitle(title);
			setIconImage(icon);
			baseAPI.registerWindowControls(getTitle(), this, true, true);
			panel = (InstancePanel) getSkinContentPane().findComponent(
					"PLIRCCLNTUndockedFrame.Panel.Wrapper");
			panel.setLayout(new BorderLayout());
			panel.setFocusable(false);
		}

		/**
		 * Event id 40010 maximizes and 40011 restores the normal state, each only when not already
		 * in that state; other ids are ignored.
		 */
		public void actionPerformed(ActionEvent event) {
			switch (event.getID()) {
				case 40010:
					if (getWindowState() != SkinFrame.WINDOW_MAXIMIZE) {
						setWindowState(SkinFrame.WINDOW_MAXIMIZE);
					}
					break;
				case 40011:
					if (getWindowState() != SkinFrame.WINDOW_NORMAL) {
						setWindowState(SkinFrame.WINDOW_NORMAL);
					}
					break;
			}
		}

		private void setPanelContent(Component panel) {
			this.panel.removeAll();
			if (panel != null) {
				this.panel.add(panel);
			}
		}

		private void bindKey(Object id, KeyStroke ks, Action action) {
			// The binding fires while any component in the frame has focus, not only the wrapper
			// panel.
			panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, id);
			panel.getActionMap().put(id, action);
		}

		private void unbindKey(Object id) {
			// Only the action map entry is replaced with null; the keystroke mapping in the input
			// map stays.
			panel.getActionMap().put(id, null);
		}
	}

	interface UndockListener {
		public void onDockChanged(UndockController source);

		public void onFocusEvent(UndockController source, int event);

		void onAction(UndockController controller);
	}

}
