package com.zalrelix.skin;

import java.awt.AWTEvent;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;

/**
 * Application frame.
 */
public class SkinApplicationFrame extends javax.swing.JFrame {
// VARIABLES
	SkinApplet applet = null;
	
// CONSTUCTOR
	/**
	 * Constructor
	 */
	public SkinApplicationFrame() {
		super();
	}

	/**
	 * Constructor
	 */
	public SkinApplicationFrame(SkinApplet applet) {
		super();

		this.applet = applet;
		
	    // Decoration can only change before the frame becomes displayable, so it is set here in
	    // the constructor.
	    if (! Skin.getUseNativeFrames())
			setUndecorated(true);
		
		if (applet != null) {
			getContentPane().add(applet, "Center");
		}
		((javax.swing.JPanel)getContentPane()).setOpaque(false);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	}

// PUBLIC METHODS
	/**
	 * Sets the bounds of this component.
	 */
	public void setBounds(Rectangle r) {
		super.setBounds(r);
		// Validating right away lays out the applet for the new bounds without waiting for a later
		// pass.
		validate();
	}

	/**
	 * Set ignore repaint for agressive drawing.
	 */
	public void setIgnoreRepaint(boolean ignore) {
		super.setIgnoreRepaint(ignore);
		if (applet != null)
			applet.setIgnoreRepaint(ignore);
	}
	
// PROTECTED METHODS
	/**
	 * Process a window event and exit on window close.
	 */
	protected void processWindowEvent(WindowEvent e) {
		// On closing, the normal handling runs first, then the applet is stopped and the JVM
		// exits. The super call below is reached only for other events.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			super.processWindowEvent(e);
			if (applet != null)
				applet.stop();
			System.exit(0);
		}
		super.processWindowEvent(e);
	}

	/**
	 * Set the frame title.
	 */
	public synchronized void setTitle(String title) {
		super.setTitle(title);
	}
}
