/*
 * Contract through which the skin code calls into the host application: closing or restarting it,
 * opening resources, registering skin windows and setting their shape, keeping frame state in
 * step, evaluating state and expression tokens, and showing open, save and folder dialogs.
 * Implementations also supply the application frame and control pane bridges by id.
 */
package com.zalrelix.skin;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.border.Border;

public interface ApplicationBridge
{
	// Application lifecycle
	public void applicationClose ();
	public void applicationRestart ();

	// Simple service to open some resource in a common way
	public void applicationBrowser (String [] resources, int browserType);

	public void applicationResource (String [] args, int type);

	// Bridging the top-level container
	public void registerWindow (Component component, SkinWindow skinWindow);

	public void unregisterWindow (Component component, SkinWindow skinWindow);

	/**
	 * The window shape is passed as rows of integer coordinates.
	 */
	public void setWindowRegion (SkinWindow skinWindow, int [][] coords);
	public boolean getMaximizeRect (Rectangle bounds);

	public void synchronizeState (SkinFrame frame, ArrayList components);

	public JFrame getApplicationFrame ();

	public boolean evaluateState (SkinFrame frame, String expression);

	public SkinControlPaneBridge getControlPaneBridge (String panelId);

	public void initializeRegistry (SkinRegistry registry);

	public Double evaluateExpressionToken (String token, JComponent component, Border border);
	
	/**
	 * The multi flag and String[] result let the open dialog return several files, while the save
	 * dialog returns a single name.
	 */
	public String[] getOpenFileName (int trigger, JFrame parent, String title, 
												String defaultFile, String extensions, 
												String [] descriptions, 
												int idxDefault, boolean multi, 
												boolean browse);
	
	public String getSaveFileName     (int trigger, JFrame parent, String title, 
											 			   String defaultFile, String extensions, 
											 			   String [] descriptions, 
											 			   int idxDefault);	                                  

	public String browseForFolder     (int trigger, JFrame parent, String text, String defaultPath);
}
