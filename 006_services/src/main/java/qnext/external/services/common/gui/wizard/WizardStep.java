package qnext.external.services.common.gui.wizard;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinDialogViewer;
import qnext.external.services.common.gui.wizard.config.ConfigPanelBase;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 *  This is usually the basis class on which to create a new
 *  configuration dialog step for a wizard.
 *
 *  All wizard steps are associated to a ConfigurationWizardPane,
 *  which is responsible for dispatching *what* pane to activate
 *  or display.
 *
 *  Wizard steps retrieve parameters from the ConfigurationWizardPane,
 *  such as the common GuiConfiguration object and buttons state.
 *
 *
 */
public abstract class WizardStep extends SkinDialogViewer {

	/**
	 * Result codes start at 50; callers compare by equality, and only OK advances.
	 */
	public static final int RESULT_OK = 50;

	public static final int RESULT_ERROR = 51;

	public static final int RESULT_FAILED = 52;

	/**
	 *  Reference to the layout panel
	 */
	protected ConfigPanelBase panel;

	/**
	 * Reference to the Skin API
	 */
	protected SkinAPI skinApi;

	/**
	 * Reference common  configuration
	 */
	protected GuiConfiguration configuration;

	/**
	 *  Reference to the main controller
	 */
	protected WizardController controller;

	/**
	 *	Reference to the wizard
	 */
	protected CreateWizard wizard;

	/**
	 *	Reference to the pane this object is reigstered for
	 */
	protected BaseWizardPane pane;

	/**
	 *	flag indicating if this panel is complete
	 */
	protected boolean complete = false;
  
	/**
     *
     * Hold reference to the content panel
     *
     */
    private JPanel contentPanel;

	/**
     *
     * Whether the object was initialized
     *
     */
    private boolean initialized = false;


	/**
	 *	Class Constructor
	 *
	 */
	public WizardStep(SkinAPI skinApi) {
 		// The content panel exists from construction so the pane can add it to a parent before
 		// loading.
 		this.skinApi = skinApi;

        // Create the content panel for the dialog
        contentPanel = new JPanel();
 	}


  	/**
  	 *	Method which initialized the contents of an object
     * @throws Exception
 	 */
 	public void initializeContent() throws Exception {
 		
 		if (false == initialized) {

 			contentPanel.setOpaque(false);

 		    // Initialize the layout
            try {
				// panel must be assigned by the subclass before this runs, or a
				// NullPointerException is logged and rethrown.
				if (false == panel.isLoaded()) {

                    panel.getContext().setContentPane(contentPanel);
                    panel.addToFrame();

                }
            } catch (Exception ex) {
                DebugLog.log(ex, DebugLog.LogLevel.ERROR);
                throw ex;
            }

			// Only set after a successful load, so a failed load is retried on the next call.
			initialized = true;
	  	}

	  }


  	/**
	 *  Return the content panel stored in this object
	 */
	public JPanel getContentPanel() {
		return contentPanel;
	}


  /**
   * Method to handle configuration dialog title
   */
  public String getTitle() {
      return "";
  }


  /**
   * Overwrite this method to provide correct frame of the embedded object
   */
  @Override
  public SkinLayout getSkinFrame() {
    return panel;
  }
  

    public void updateSize(){
		// Components are resized before repainting so the new sizes are drawn.
		getSkinFrame().getSkinWindow().resizeComponents();
		getSkinComponent().repaint();
    }

	/**
	 * Set the configuration for this node
	 * 
	 * @param configuration
	 *            New configuration for this node
	 */
	public void setConfiguration(GuiConfiguration configuration) {
		this.configuration = configuration;
	}

	/**
	 * Method that is called before this panel gets activated
	 */
	protected void setController(WizardController controller) {
		this.controller = controller;
	}

	/**
	 * Request panel for own wizard
	 */
	public void requestPanel(String panelId) {

    if (null != controller) {
      if (null != panelId) {
        // The controller is the wizard's frame, which navigates to the panel.
        ((WizardFrame) controller).navigateTo(panelId);
      }
    }

  }

  /**
   *  Method used to show messages from the panel
   */
  public void showMessage(String message) {

	  if (null != controller) {
      if (null != message) {
        controller.setMessage(message);
      }
    }

  }

	/**
	 * Method to query state of this panel
	 */
	public boolean isComplete() {
		return complete;
	}

	/**
	 * Indicates if this panel can be shown at all. Returns true by default.
	 *
	 */
	public boolean canActivate() {
		// Returning false makes activatePanel skip this panel and report failure.
		return true;
	}

	/**
	 * Method that is called when the wizard is closed.
	 */
	public void onClose() {
		// Does nothing in base class
	}

	/**
	 * Method that is called when the wizard is cancelled.
	 */
	public void onCancel() {
		// Does nothing in base class
	}

	/**
	 * Apply configuration to the panel
	 * 
	 * @throws Exception
	 */
	public void applyConfiguration() throws Exception {
		try {
			// A step without a configuration fails to load, which aborts initializeAllPanels.
			if (null == configuration) {
				throw new IllegalStateException(
						"Cannot update null configuration.");
			} else {
				// false here loads values into the panel; the pane calls update(true) to save them
				// back.
				configuration.update(false);
			}
		} catch (Exception ex) {
			DebugLog.log(ex, DebugLog.LogLevel.ERROR);
			throw ex;
		}
	}

	public ImageIcon getIcon() {
		return panel.getIcon();
	}

	/**
	 * Get the panel title
	 */
	public String getPageTitle() {
		return panel.getTitle();
	}

	/**
	 * Get the panel subtitle
	 */
	public String getSubtitle() {
		return panel.getDescription();
	}

	/**
	 * Get the panel header
	 */
	public String getHeader() {
		return panel.getDisplayName();
	}

	/**
	 * Get the panel id
	 */
	public String getId() {
		return panel.getSkinName();
	}

	/**
	 * Return the result from the panel
	 */
	public int getResult() throws ConfigurationException {
		// Default lets every step advance; override to return RESULT_ERROR with getErrorMessage,
		// or throw to show an error.
		return RESULT_OK;
	}

	
	/**
	 *	Get message from the panel before get result
	 */
	public String getPreMessage() {
		return "";
	  }
	
	
	public String getErrorMessage() {
		return "";
	}

	/**
	 *	Return the validation message, throwing an exception if validation fails
	 */
	public String getValidationMessage() throws ValidationException {
		return "";
	}

	public String getWarningMessage() {
		return "";
	}

	/**
	 *	Return true if a custom button state is used
	 */
	public boolean hasCustomButtons() {
		return false;
	}

	/**
	 *	Return the custom button state
	 */
	public int getCustomButtonState() {
		// Only read when hasCustomButtons returns true; 0 is BUTTONS_NONE.
		return 0;
	}

	/**
	 *	Set the current wizard
	 */
	protected void setWizard(CreateWizard wizard) { 
		this.wizard = wizard;
	}


	/**
	 * Assign the pane which manages this panel
	 */
	public void setPane(BaseWizardPane pane) {
		this.pane = pane;
	}

	/**
	 * Method that is called when the Back action is processed
	 */
	public void onBack() {
	}
 
    public String getFinishId() {
        // Defaults to this step's id, so after finishing the wizard is told to return to this
        // step.
        return getId();
    }

    public void setButtonState(int state) {
        getSkinFrame().setMode(state);
    }


    public String getLabel() {
        return getSkinFrame().getSkinName();
    }


    public boolean isLoaded() {
        return getSkinFrame().isLoaded();
    }

    /**
     *  Overwrite this from parent
     */
    @Override
    protected void releaseResources() {

    	// Remove from parent frame
        if (null == contentPanel.getParent()) {
            // The last argument follows whether the content panel still has a parent.
            skinApi.getUtility().removeChildTemplate(getSkinFrame().getSkinFrame(), contentPanel, false);
            
        } else {
            skinApi.getUtility().removeChildTemplate(getSkinFrame().getSkinFrame(), contentPanel, true);
            
        } // if
        
    	this.configuration		= null;
    	this.controller			= null;
    	// After this the step cannot be shown again; getContentPanel returns null.
    	this.contentPanel		= null;
    	this.pane				= null;
    	this.wizard				= null;

	} // releaseResources
	
	
  } // class WizardStep
