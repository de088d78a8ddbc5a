package com.zalrelix.skin;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JFrame;

/**
 * SkinApplication encapsulates the application window created for a skin.
 */
public class SkinApplication extends JFrame implements SkinFrame {
// VARIABLES
	private SkinAction action = new SkinAction(this);
	private SkinWindow skinWindow = null;
	private Hashtable stateTable = new Hashtable();
	private boolean maximized = false;
	/**
	 * Callers iterating this list must synchronize on it. The notify and can* methods do this, so
	 * add, remove and clear wait while listeners are being called.
	 */
	private List frameListeners = Collections.synchronizedList(new ArrayList());

// CONSTRUCTORS
	/**
	 * Constructor
	 */
	public SkinApplication() {
		super();
	}

// ACCESSORS
	/**
	 * Add a frame listener.
	 *
	 * @param frame SkinFrameListener to add.
	 */
	public void addSkinFrameListener(SkinFrameListener frame) {
		// A listener is added at most once, so each one is asked and notified once per show or
		// hide.
		if (!frameListeners.contains(frame))
			frameListeners.add(frame);
	}

	/**
	 * Clear the frame listeners.
	 */
	private void clearFrameListeners() {
		frameListeners.clear();
	}

	/**
	 * Return the current frame.
	 */
	public JFrame getFrame() {
		return this;
	}

	/**
	 * Return the root frame table.
	 */
	public Hashtable getStateTable() {
		return stateTable;
	}

	/**
	 * Return the SkinContentPane associated with the frame.
	 */
	public SkinWindow getSkinContentPane() {
		return skinWindow;
	}

	public Skin getSkin() {
		if (skinWindow != null)
			return skinWindow.skin;
		return null;
	}

	/**
	 * Remove an input frame listener.
	 *
	 * @param frame SkinFrameListener to remove.
	 */
	public void removeSkinFrameListener(SkinFrameListener frame) {
		if (frameListeners.contains(frame))
			frameListeners.remove(frame);
	}
	
	/**
	 * @see com.zalrelix.skin.SkinFrame#getWindow()
	 */
	public Window getWindow() {
		return this;
	}
	
	/**
	 * @see com.zalrelix.skin.SkinFrame#setWindowState(int)
	 */
	public void setWindowState(int state) {
		// States: 0 closed, 1 minimized, 2 maximized, 3 shown
		switch (state) {
			case 0:
				dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
				break;
			case 1:
				setExtendedState(Frame.ICONIFIED);
				// getSkin() returns null until initializeSkin has set skinWindow, so states 1 to 3
				// need an initialized skin. State 0 does not.
				getSkin().performStateAction(this, "window.minimize");
				break;
			case 2:
				maximized = true;
				Rectangle maxRect = new Rectangle();
				// The bridge fills maxRect and returns true only when it supplies bounds.
				// Otherwise the platform's default maximized bounds apply.
				if (getSkin().getBridge().getMaximizeRect(maxRect))
					setMaximizedBounds(maxRect);
				setExtendedState(Frame.MAXIMIZED_BOTH);
				getSkin().performStateAction(this, "window.maximize");
				break;
			case 3:
				// Only state 3 clears the maximized flag, so it survives minimizing. Restoring a
				// window that was maximized before it was minimized maximizes it again.
				if ((getWindowState() == SkinFrame.WINDOW_MINIMIZE) && maximized) {
					setWindowState(SkinFrame.WINDOW_MAXIMIZE);
					return;
				}
				maximized = false;
				setExtendedState(Frame.NORMAL);
				Rectangle rect = this.getBounds();
				// Restoring never leaves the frame smaller than the skin's minimum size. For
				// example, 150x80 with a minimum of 200x100 becomes 200x100.
				rect.width = Math.max(rect.width, skinWindow.getMinFrameSize().width);
				rect.height = Math.max(rect.height, skinWindow.getMinFrameSize().height);
				if (rect != getBounds())
					setBounds(rect);
				getSkin().performStateAction(this, "window.restore");
				break;
		}
	}
	
	/**
	 * @see com.zalrelix.skin.SkinFrame#getWindowState()
	 */
	public int getWindowState() {
		if (getWindow() == null)
			return 1;
		// Minimized is tested before maximized because both bits can be set together, and
		// minimized wins. A hidden normal frame also reports 1.
		if ((getFrame().getExtendedState() & Frame.ICONIFIED) != 0)
			return 1;
		if ((getFrame().getExtendedState() & Frame.MAXIMIZED_BOTH) != 0)
			return 2;
		if (! getWindow().isVisible())
			return 1;
		return 3;
	}
	
	/**
	 * @see java.awt.Window#setVisible(boolean)
	 */
	public void setVisible(boolean b) {
		
		// Any listener can veto. A vetoed call changes nothing and sends no notification.
		// Listeners hear only about changes that actually happened.
		if (b){
			if (! canShow())
				return;
			super.setVisible(true);
		}else {
			if (! canHide())
				return;
			super.setVisible(false);			
		}
		
		if (b) notifyShown();
		else notifyHidden();
	}
	
	/**
	 * Notify frame listeners.
	 */
	private void notifyHidden() {
		synchronized (frameListeners) {
			for (int i = 0; i < frameListeners.size(); i++) {
				((SkinFrameListener)frameListeners.get(i)).windowHidden();
			}
		}
	}

	/**
	 * Notify frame listeners.
	 */
	private void notifyShown() {
		synchronized (frameListeners) {
			for (int i = 0; i < frameListeners.size(); i++) {
				((SkinFrameListener)frameListeners.get(i)).windowShown();
			}
		}
	}

	/**
	 * Ask frame listeners if it is OK to show now.
	 * If anybody says no then we do not show.
	 */
	private boolean canShow() {
		synchronized (frameListeners) {
			for (int i = 0; i < frameListeners.size(); i++) {
				// Asking stops at the first veto, so later listeners are not consulted.
				if (!((SkinFrameListener) frameListeners.get(i)).windowShow()) {
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Ask frame listeners if it is OK to hide now.
	 * If anybody says no then we do not hide.
	 */
	private boolean canHide() {
		synchronized (frameListeners) {
			for (int i = 0; i < frameListeners.size(); i++) {
				if (!((SkinFrameListener) frameListeners.get(i)).windowHide()) {
					return false;
				}
			}
		}

		return true;
	}

// PUBLIC METHODS
	/**
	 * Initialize the skin.  This should be called with
	 * autoLayout=true to create the skin frame.
	 *
	 * @param skin Skin object to use.
	 * @param callback ApplicationCallback to use.
	 * @param title Frame title to use.
	 * @param autoLayout True if skin frame should be laid out.
	 * @param escapeCloses True to close container on escape.
	 */
	public void initializeSkin(Skin skin, ApplicationCallback callback, String title, boolean autoLayout, boolean escapeCloses) throws SkinException {
		try {
			// setUndecorated throws once the frame is displayable. Ignoring that lets
			// initialization go on with the current decoration.
			if (!Skin.getUseNativeFrames())
				setUndecorated(true);
		} catch (Throwable t) {
			// Ignored
		}
		skinWindow = new SkinWindow(this, skin, callback, title, null);
		setContentPane(skinWindow);
		if (autoLayout) {
			Dimension size = skinWindow.getSize();
			int [] margin = skinWindow.getNativeMargins();
			// Margins 0 and 2 are horizontal, 1 and 3 vertical. For example, content 400x300 with
			// margins {4,20,4,4} gives a frame of 408x324.
			size.width = size.width + margin[0] + margin[2];
			size.height = size.height + margin[1] + margin[3];
			setSize(size);
		}
		skinWindow.initialize();
		// With the default layered and root pane backgrounds turned off, only the skin's own
		// painting is shown.
		getLayeredPane().setOpaque(false);
		getRootPane().setOpaque(false);
		
		SkinWindow.updateSizedWindow(SkinWindow.getSkinFrame(skinWindow), false, false);
		new GlobalKeyHandler(skinWindow, escapeCloses);
		// This makes processWindowEvent receive window events even when no WindowListener is
		// registered.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		if (autoLayout) {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			// Center horizontally, place in the upper third vertically
			super.setLocation((screenSize.width - super.getSize().width) / 2, ((screenSize.height - super.getSize().height) / 3) + 20);
		}
	}

	/**
	 * Perform an action.  This is used to process actions
	 * on a topparent.
	 *
	 * @param component InstanceComponent to use.
	 * @param action Action to process.
	 */
	public void performAction(InstanceQuery component, String action) {
		performAction(component, action, null, false);
	}

	/**
	 * Perform an action.  This is used to process actions
	 * on a top parent.  A MouseEvent is provided for multi-click
	 * actions
	 *
	 * @param component InstanceComponent to use.
	 * @param action Action to process.
	 * @param event MouseEvent to use.
	 */
	public void performAction(InstanceQuery component, String action, MouseEvent event) {
		performAction(component, action, event, false);
	}

	/**
	 * Perform an action.  This is used to process actions
	 * on a top parent.  A MouseEvent is provided for multi-click
	 * actions.
	 *
	 * @param component InstanceComponent to use.
	 * @param action Action to process.
	 * @param event MouseEvent to use.
	 * @param localActions True if local actions only.
	 */
	public void performAction(InstanceQuery component, String action, MouseEvent event, boolean localActions) {
		if (action != null) {
			// The mouse event is stored on the shared SkinAction before parsing, so multi-click
			// handling sees the event of this call.
			this.action.setMouseEvent(event);
			this.action.parseAction(component, action, localActions);
		}
	}
	
	/**
	 * Dispose the object.
	 */
	public void dispose() {
		clearFrameListeners();
		if (skinWindow != null)
			skinWindow.dispose();
		super.dispose();
	}
}
