package qnext.external.services.wizard.frame;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import qnext.external.services.skin.ComponentLayouts;
import qnext.external.services.skin.ServiceFrame;
import qnext.external.services.wizard.config.ConfigurationPanel;
import qnext.external.services.wizard.config.WizardConfigPanel;
import qnext.external.services.wizard.config.WizardHost;
import qnext.external.services.panel.tree.PanelTreeModel;

/**
 * Wraps a Kwizard to be used by this application.
*/
public class WizardFrameAdapter implements WizardHost {

    /**
     * Set to null by resetView, after which most methods here throw a NullPointerException.
     */
    private Wizard wizard;
    private WizardConfigPanel panelListener;

    /**
     * Constructor
     * 
     * @param wizard the wizard to wrap
    */
    public WizardFrameAdapter(Wizard wizard) {
        super();
        if(null != wizard) {
            this.wizard = wizard;
        }
        else {
            throw new IllegalArgumentException("The wizard cannot be null");
        }
    }
    
    /**
    * Shows an error message
    * 
    * @param message the string message to show
    */
    public void showError(String message) {
        this.wizard.setError(message);
    }   
    
    /**
     * @return the set of buttons which will be shown to the user
    */
    public int getWizardButtons() {
    	// A CreateWizardDialog reports button set 2, any other wizard 3.
    	return (this.wizard instanceof CreateWizardDialog) ? 2 : 3;
    }
	
    /**
     * Sets the status message in the wizard's status bar
     *
     * @param status the message
    */
    public void setStatusText(String status) {
        this.wizard.setStatus(status); 
    }
	
    /**
     * Make sure that the first panel is showing
    */
    public void refresh() {

    	// Requires attachPanel to have run first, or panelListener is null.
    	final ConfigurationPanel panel = this.panelListener.getPanelTree().getFirstPanel();   	
        showPanel(panel.getName());
    }
    
    /**
     * Changes the wizard page to the one with the given name
     *
     * @param panelName the name of the panel to show
    */
    public void showPanel(String panelName) {
        // Hides nothing when the wizard has been disposed; navigation and show are skipped.
        if(null != this.wizard) {
            this.panelListener.navigateTo(panelName);
            this.wizard.show();
        }
    }
    
    /**
     * Hides the wizard page
    */
    public void cancelWizard() {
        this.wizard.hide();
    }

    /**
     * Clean up the view when the wizard is destroyed
    */
    public void resetView() {
        // Deferred through runLater so deactivation and dispose run later, outside the caller.
        // Nulling both fields makes a second reset do nothing.
        ComponentLayouts.runLater(new Runnable(){
            public void run() {
                if(null != panelListener) {
                    panelListener.deactivate();
                    panelListener = null;
                }
                
                if (null != wizard) {
                    wizard.dispose();
                    wizard = null;
                }
            }
        });
    }

    /**
     * Updates the enabled/disabled and display/hidden state of the wizard buttons
     * <p>
     * @param wizardButtons index of the button state to apply
    */
	public void setWizardButtons(int wizardButtons) {

		// Value 7 uses the option table for a CreateWizardDialog; for other wizards it is mapped
		// to row 4 of the button table.
		if(7 == wizardButtons && true == this.wizard instanceof CreateWizardDialog) {
			
			final boolean[] state = WizardHost.stateOptionTable[0];
			this.wizard.setControlStates(state[0], state[1], state[2], state[3]);
		}
		else {

			if(7 == wizardButtons) {
				wizardButtons = 4;
			}

			final boolean[] state = WizardHost.stateButtonTable[wizardButtons];
			
			// Other wizards never get the fourth control when the table sets it; the third is
			// forced on instead.
			if(false == (this.wizard instanceof CreateWizardDialog) && true == state[3]) {
				this.wizard.setControlStates(state[0], state[1], true, false);
			}
			else {
				this.wizard.setControlStates(state[0], state[1], state[2], state[3]);
			}
		}
	}	

	/**
    * @see WizardHost
    */
	public void attachPanel(ServiceFrame skinDialog, WizardConfigPanel panelListener) {
		this.wizard.setWizardPane(skinDialog.getName(), panelListener);
    	this.panelListener = panelListener;
	}	    

	/**
     * Redirects to the method of the same name of the wizard.
	*/
	public SkinFrame getSkinFrame() {
		return this.wizard.getSkinFrame();
	}
    
    /**
     * Does nothing; the tree is taken from the attached panel listener instead.
     */
    public void setPanelTree(PanelTreeModel panelTree) {
    }  
    
    /**
     * Retrieves the tagged object's value
     * 
    */
    public Object getAttribute(String attributeName) {
    	return this.wizard.getUserObject(attributeName);
    }


    /**
    * Sets the tagged object's (key, value) pair
    */
    public void setAttribute(String key, Object value) {
    	this.wizard.putUserObject(key, value);
    } 

    /**
    * Sets the title of the wizard's frame.
    */
    public void setFrameTitle(String text) {
    	this.wizard.getSkinFrame().setTitle(text);
    }    
}
