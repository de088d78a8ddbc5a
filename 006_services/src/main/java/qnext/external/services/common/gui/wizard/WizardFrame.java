package qnext.external.services.common.gui.wizard;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;

/**
 *	Frame which hosts the wizard panes
 */
public interface WizardFrame extends WizardController {
  
  
	/**
	 *	Reset the frame
	 */
	public void reset();	
  
  
	/**
	 *	Navigate to the panel with this id and show the frame
	 */
	public void navigateTo(String panelId);
	
	
	/**
	 *	Close the frame
	 */
	public void closeFrame();


	/**
	 *	Dispose the frame and deactivate its pane
	 */
	public void disposeFrame();


	/**
	 *	Attach a pane to the specified wrapper
	 */
	public void attachPane(SkinLayout wrapper, BaseWizardPane pane);	
	
	
	/**
	 *	Retrieve the main skin frame
	 */
	public SkinFrame getFrame();


	/**
	 *	Set the current model
	 */
	public void setModel(NavigationTreeModel model);


	/**
	 *	Retrieve a property from the wizard context
	 */
	public Object getProperty(String name);


	/**
	 *	 Set a property in the wizard context 
	 */
	public void setProperty(String name, Object value);


	/**
	 *	Set the title of the frame
	 */
	public void setFrameTitle(String title);

  
  } // class WizardFrame
