package qnext.external.services.common.gui.wizard;

import com.zalrelix.skin.SkinApplet;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.config.ConfigBinding;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.wizard.config.ConfigPanel;
import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;
import qnext.external.services.common.gui.wizard.tree.PanelNode;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 *
 * Class that handles navigation across all wizard panels,
 * offers a common API to all the configuration panels
 * so that they can inform this container about
 * different state changes.
 *
 */
public class ConfigurationWizardPane extends BaseWizardPane {

	protected static final boolean DEBUG_FLAG = false;


	/**
	 *	Reference to the navigation model behind this pane
	 */
	protected NavigationTreeModel model;

	/**
	 *	Reference to the main frame
	 */
	protected WizardFrame frame;

	/**
	 *	Reference to the wizard object
	 */
	protected CreateWizard wizard;

	/**
	 *	ID of the current panel
	 */
	protected String currentPanelId;

	/**
	 *	Reference to the current panel
	 */
	protected WizardStep currentPanel;

	/**
	 *	ID of the last panel
	 */
	protected String nextPanelId;

	/**
	 *	ID of the first panel
	 */
	protected String firstPanelId;

	/**
	 *	Container wide configuration
	 */
	protected GuiConfiguration configuration;

	/**
	 *	Listener for the finish event
	 */
	private ConfigBinding finishListener;

	/**
	 *	Reference to the main panel
	 */
 	protected ConfigPanel layoutPanel;

  	/**
  	 *	Reference to resources
  	 */
 	protected final BaseService resources;
	/**
	 * Guards initialize so panels are not loaded twice and applyFlags only runs afterwards.
	 */
	private boolean initialized = false;
 	private boolean finished;
  	/**
  	 * Bit mask of FLAG_ values; for example FLAG_SHOW_TITLE | FLAG_SHOW_ICON gives 5.
  	 */
  	private final int flags;

  	/**
  	 * Flags are powers of two so they can be combined with bitwise or and tested with and.
  	 */
  	public static final int FLAG_NONE = 0;
  	public static final int FLAG_SHOW_TITLE = 1;
  	public static final int FLAG_SHOW_HEADER = 2;
  	public static final int FLAG_SHOW_ICON = 4;
  	public static final int FLAG_HIDE_HEADER = 8;
  	public static final int FLAG_SHOW_BUTTONS = 16;
  	public static final int FLAG_SHOW_SIDEBAR = 32;

  private final String title;


	 /**
	  *	list of stuff which implements ActionListener
	  */
	 private final HashSet listeners = new HashSet();


   /**
    *	Destroy state
    */
   private int destroyState = 0;


   /**
    *	Panel type
    */
   protected int panelType = 2;


 	
  /**
   *  Class Constructor
   */
  public ConfigurationWizardPane(WizardFrame frame,
                                 CreateWizard wizard,
                                 NavigationTreeModel model,
                                 GuiConfiguration configuration,
                                 int panelType, SkinAPI skinApi,
                                 BaseService resources) {
    // Uses FLAG_NONE, so applyFlags will hide the separator, subtitle, description and sidebar
    // offset.
    this(frame, wizard, model, configuration, panelType, skinApi, resources, FLAG_NONE);
  }

  /**
   *  Class Constructor
   */
  public ConfigurationWizardPane(WizardFrame frame,
                                 CreateWizard wizard,
                                 NavigationTreeModel model,
                                 int panelType, SkinAPI skinApi,
                                 BaseService resources, int flags) {
    // Without a configuration, updateConfiguration becomes a no-op for this pane.
    this(frame, wizard, model, null, panelType, skinApi, resources, flags);
  }

  /**
   *  Class Constructor
   */
  public ConfigurationWizardPane(WizardFrame frame,
                                 CreateWizard wizard,
                                 NavigationTreeModel model,
                                 GuiConfiguration configuration,
                                 int panelType, SkinAPI skinApi,
                                 BaseService resources, int flags) {
		this.model = model;
		this.frame = frame;
		this.panelType = panelType;
		this.wizard = wizard;
		this.configuration = configuration;
	        this.resources = resources;

    // The title is captured once here and later prefixed to panel headers when FLAG_HIDE_HEADER is
    // set.
    SkinFrame skinFrame = frame.getFrame();
    if (skinFrame instanceof SkinDialog) {
      this.title = ((SkinDialog)skinFrame).getTitle();
    } else  if (skinFrame instanceof SkinApplet) {
      this.title = ((SkinApplet)skinFrame).getTitle();
    } else {
      this.title = null;
    }

		// Created before skinApi is bound, so createLayoutPanel overrides must not need the skin
		// API.
		layoutPanel = createLayoutPanel();
	    layoutPanel.getContext().setSkinApi(skinApi);

    this.flags = flags;
  } // constructor


	protected ConfigPanel createLayoutPanel() {
		return new ConfigPanel();
	  } // createLayoutPanel


	/**
	 *	Override initialize method
	 */
	@Override
	public void initialize() {

		// A second call only logs and returns, so repeated initialize calls are harmless.
		if (true == initialized) {
			DebugLog.log("KConfigurationPanelContainer already initialized!", DebugLog.LogLevel.INFO, false);
			return;
		}

		super.initialize();

		setupLayoutPanel();

		// Both ends of the model are cached; processNext, processBack and updateButtons compare
		// against them by id.
		firstPanelId = model.getFirstPanel().getId();
		nextPanelId = model.getLastPanel().getId();

		this.layoutPanel.setPanelLayout(new BorderLayout());

		// Check if there is at least one panel
		if (true == model.isLeaf(model.getRoot())
				|| 1 == model.getChildCount(model.getRoot())) {
			// With no panels or a single panel the frame gets the extra button state instead of
			// normal navigation.
			frame.setButtonState(WizardController.BUTTONS_EXTRA);
		}

		// Initialize all panels
		initializeAllPanels();

		frame.setModel(model);
		// Must be set before applyFlags, which returns early while initialized is false.
		initialized = true;

    applyFlags();
	} // initialize


	/**
	 *	Method which connects and initializes a layout panel
	 */
	protected void setupLayoutPanel() {
		// The layout must be prepared before attaching, and the skin frame and window bound before
		// completeLayout.
		layoutPanel.prepareLayout();
		frame.attachPane(layoutPanel, this);
		layoutPanel.getContext().setSkinFrame(frame.getFrame());

    SkinWindow skinContentPane = frame.getFrame().getSkinContentPane();
    layoutPanel.getContext().setContentPane(skinContentPane);
		layoutPanel.setMode(3);
		layoutPanel.finishLoading();
	  } // setupLayoutPanel


  /**
   * Show or hide the separator of the layout panel
   *
   */
  public void setCancelVisible(boolean visible) {
    layoutPanel.setSeparatorVisible(visible);
  }


  public int getFlags() {
    return flags;
  }


  private void applyFlags() {
    // Flags depend on the layout being attached, so they are skipped until initialize has
    // finished.
    if (false == initialized) {
        DebugLog.log("Layout is not initialized yet", DebugLog.LogLevel.INFO, true);
        return;
    }

    if (0 != (flags & FLAG_SHOW_HEADER)) {
      layoutPanel.setSeparatorVisible(true);
    } else {
      layoutPanel.setSeparatorVisible(false);
    }

    if (0 != (flags & FLAG_SHOW_TITLE)) {
      layoutPanel.setSubTitleVisible(true);
    } else {
      layoutPanel.setSubTitleVisible(false);
    }

    if (0 != (flags & FLAG_SHOW_BUTTONS)) {
      layoutPanel.setShowInContainer(true);
    } else {
      layoutPanel.setShowInContainer(false);
    }

    if (0 != (flags & FLAG_SHOW_ICON)) {
        layoutPanel.setDescriptionVisible(true);
    } else {
        layoutPanel.setDescriptionVisible(false);
    }

    if (0 != (flags & FLAG_SHOW_SIDEBAR)) {
        layoutPanel.setShowOffseted(true);
    } else {
        layoutPanel.setShowOffseted(false);
    }
  }

	/**
	 *	Method which initializes all panels from the model,
	 *	loading panels which are otherwise loaded on demand
	 */
	private void initializeAllPanels() {

		// Iterate through all panels
		String currentId = firstPanelId;

		// Walks the model from the first panel through getNextPanel until it returns null, loading
		// every panel up front.
		do {
			WizardStep currentPanel = model.findNode(currentId).getPanel();

			// Add the content of the panel temporarly
			JPanel currentPanelContent = currentPanel.getContentPanel();
			// Content is briefly added to the skin content pane because loading needs it to have a
			// parent; it is removed again below.
			frame.getFrame().getSkinContentPane().add(currentPanelContent);

			try {
                if (false == currentPanel.isLoaded())
                {
                    currentPanel.setButtonState(2);
                    currentPanel.initializeContent();
                    currentPanel.applyConfiguration();
                    // Only panels loaded here get setDisposeDialog(false); panels loaded on demand
                    // keep their default.
                    currentPanel.setDisposeDialog(false);
                }
			} catch (Exception ex) {
				DebugLog.log(ex, "Could not initialize configuration panel " + currentPanel.getId(), DebugLog.LogLevel.ERROR);
				// Any panel failing to load aborts the whole initialize with an unchecked
				// exception.
				throw new IllegalStateException("Couldn't initialize configuration panel " + currentPanel.getId());
			}

			// Remove panel content from this wrapper
			frame.getFrame().getSkinContentPane().remove(currentPanelContent);

			// Get ID of the next panel
			WizardStep nextPanel = model.getNextPanel(currentId);
			if (null != nextPanel) {
				currentId = nextPanel.getId();
			} else {
				currentId = null;
			}
		} while (null != currentId);
	  } // initializeAllPanels


	/**
	 *
	 * Process the close action on the wizard
	 *
	 */
	@Override
	public boolean processClose() {
	  // Clearing the current panel makes a later showPanel behave like a first activation without
	  // result checks.
	  if (null != currentPanel) {
		  currentPanel.onClose();
		  currentPanelId = null;
		  currentPanel = null;
		}

	  // Only panel type 3 tears itself down on close or cancel; deactivate also destroys the model
	  // and layout.
	  if (3 == panelType) {
		deactivate();
	  }

	  return super.processClose();
	  } // processClose


	/**
	 *
	 * Process cancel action on the wizard
	 *
	 */
	@Override
	public boolean processCancel() {
	  	if (null != currentPanel) {
			currentPanel.onCancel();
		}

        if (null != frame) {
            frame.closeFrame();
        }

		if (3 == panelType) {
			deactivate();
		}

	  	return super.processCancel();
	  } // processCancel


	@Override
	public NavigationTreeModel getModel() {
	    return model;
	  } // getModel

	
	/**
	 *	Initialize the specified panel
	 */
	protected boolean initializePanel(WizardStep panel) {
		// Loading is skipped for panels already loaded, so repeated activation does not reapply
		// configuration.
		try {
		
		    // Initialize the panel
		    if (false == panel.isLoaded()) {
		
		    	// Change predefined button state
		    	panel.setButtonState(2);

                panel.initializeContent();
                panel.applyConfiguration();
		    }
		} catch (Exception ex) {
		  	DebugLog.log("Couldn't initialize configuration panel " + panel.getLabel(), DebugLog.LogLevel.ERROR, true);
		  	// Failures are logged and reported as false instead of thrown, unlike
		  	// initializeAllPanels.
		  	return false;
		}

		return true;
	  } // initializePanel


	/**
	 *	Add panel to layout
	 */
	protected void addPanelToLayout(WizardStep panel) {
        JPanel panelViewer = panel.getContentPanel();
        // Only one panel's content is shown at a time; the previous one is removed first.
        layoutPanel.clearPanel();
        layoutPanel.addComponent(panelViewer);
	  } // addPanelToLayout


	/**
	 *	Configure panel header
	 */
	protected void configurePanelHeader(WizardStep panel) {


        // Configure the description of the selected panel
        if (0 != (flags & FLAG_SHOW_ICON)) {
            layoutPanel.setDescription(panel.getSubtitle());
        }

		// Header or title in subtitle
    if (0 == (flags & FLAG_HIDE_HEADER)) {
      String header = panel.getHeader();

      if (0 != (flags & FLAG_SHOW_TITLE)) {
        layoutPanel.setSubTitle(header);
      } else {
	        // Set the icon
	        if (null != wizard) {

				// The icon is looked up by this pane's class, so subclasses get their own
				// resource.
				Icon imageIcon = resources.getIcon(this.getClass(), 4);

	        	if ((null == imageIcon) || (false == (imageIcon instanceof ImageIcon))) {
	        		DebugLog.log("Cannot get valid icon", DebugLog.LogLevel.INFO, true);
	        	} else {
	        		wizard.setHeaderIcon((ImageIcon) imageIcon);
	        	}

	            if (null != header) {
	                wizard.setHeader(header);
	            } else {
	                DebugLog.log("Title is not set for " + layoutPanel, DebugLog.LogLevel.INFO, true);
	            }
	        }
      }
    } else {
      // With a null frame title the header is shown alone, for example "Step"; otherwise "Title -
      // Step".
      String first = (null != title) ? (title + " - ") : "";
      frame.setFrameTitle(first + panel.getHeader());
    }

        // Refresh
    	layoutPanel.refreshPanel();

    } // configurePanelHeader


	/**
	 *	Configure the messages for the specified panel
	 */
	protected void configurePanelMessages(WizardStep panel) {

		// Get the message from the configuration panel
		frame.setMessage(panel.getWarningMessage());
		try {
			// The validation message overrides the warning; if validation throws, the error is
			// shown instead.
			frame.setMessage(panel.getValidationMessage());
		} catch (ValidationException vex) {
			frame.showError(vex.getMessage());
		}

	  } // configurePanelMessages

  /**
   * Show or hide the subtitle of the layout panel
   *
   */
  public void setNextVisible(boolean visible) {
    layoutPanel.setSubTitleVisible(visible);
  }

    protected boolean activatePanel(String panelId) {

		// Find node in navigation model
		PanelNode nextNode = model.findNode(panelId);
		if (null == nextNode) {
			return false;
		}

		WizardStep panel = nextNode.getPanel();
		// Missing nodes or panels that refuse activation leave the current panel unchanged.
		if ((null == panel) || (false == panel.canActivate())) {
			return false;
		}

		synchronized (this) {

			// The old panel is detached so it no longer talks to the frame, wizard or pane.
			if (null != currentPanel) {
				currentPanel.setController(null);
				currentPanel.setWizard(null);
				currentPanel.setPane(null);
			}

			addPanelToLayout(panel);

			// On failure the old panel is already detached but currentPanel still points to it.
			if (false == initializePanel(panel)) {
				return (false);
			}

			// If the panel size changes
            panel.updateSize();

			configurePanelHeader(panel);

			configurePanelMessages(panel);

			panel.setController(frame);
			panel.setWizard(wizard);
			panel.setPane(this);
		}

		// Assigned outside the lock, after the new panel is fully wired up.
		currentPanel = panel;
		currentPanelId = panelId;

		return (true);
	  } // activatePanel


	/**
	 *	Show the specified panel
	 */
	@Override
	public boolean showPanel(String panelId, boolean forceCheck) {

		// The first display has nothing to validate, so the panel is activated directly.
		if (null == currentPanel) {

		    boolean activated = activatePanel(panelId);
		    updateButtons();
		    return activated;
		}

		// Preassign the message to the pane
		frame.setMessage(currentPanel.getPreMessage());


		// Check result
		int result;
		// Back navigation passes false so the current panel's result is not checked when leaving
		// backwards.
		if (true == forceCheck) {
			try {
				result = currentPanel.getResult();
			} catch (ConfigurationException cEx) {
				frame.showError(cEx.getMessage());
				result = WizardStep.RESULT_FAILED;
				updateButtons();
				return false;
			}
		} else {
			result = WizardStep.RESULT_OK;
		}

		// The global configuration is saved from the leaving panel before the next one applies its
		// own.
		if (WizardStep.RESULT_OK == result) {
			updateConfiguration();
			clearMessage();

			synchronized (this) {
				boolean activated = activatePanel(panelId);
				updateButtons();
				return activated;
			}
		}

		if (WizardStep.RESULT_ERROR == result) {
			frame.setMessage(currentPanel.getErrorMessage());
			updateButtons();
			return false;
		}

        // Unknown result
        return false;
	  } // showPanel



	/**
	 *	Navigate to the specified panel
	 */
	@Override
	public boolean navigateTo(String panelId) {
	  	return this.showPanel(panelId, true);
	  } // navigateTo


	/**
	 *
	 * Display the configuration panel for the next node
	 *
	 */
	public void processNext() {

		// Get the next node
		WizardStep nextPanel = model.getNextPanel(currentPanelId);

		// Normal case: move forward with the result check; finishing is only handled on the last
		// panel.
		if (null != nextPanel) {
				navigateTo(nextPanel.getId());

			return;
		}

		// Check if this is the last panel
		if (true == nextPanelId.equals(currentPanelId)) {

		    int result;
		    try {
			result = currentPanel.getResult();
		    } catch (ConfigurationException cEx) {
			frame.showError(cEx.getMessage());
			result = WizardStep.RESULT_FAILED;
		    }

		    if (WizardStep.RESULT_OK == result) {

		  	// Check the panel type
			if (3 == panelType) {
			
				finishWizard();

			    clearMessage();
			    // Display next panel after Finish

			    // Take into acount the prefix
				String prefix = (null != resources) ? resources.getServiceTag() : "";
                // The property name gets the service prefix so several wizards do not overwrite
                // each other's target panel.
                frame.setProperty(PANEL_TO_SET + prefix, currentPanel.getFinishId());

			    wizard.performNext();
			    
                return;
			}

		    } else if (WizardStep.RESULT_ERROR == result) {
		    	frame.setMessage(currentPanel.getErrorMessage());
		    }

		    // Set custom state
		    updateButtons();
		}
	  } // processNext


	public void processBack() {
	  	
		try {
	        currentPanel.onBack();
	    } catch (Exception ex) {
	        DebugLog.log(ex);
	    }

	    // On the first panel Back leaves this pane: configuration is saved and the outer wizard
	    // steps back.
	    if (firstPanelId.equals(currentPanelId)) { // First panel

		    finishWizard();

	    	clearMessage();

		    // Take into account the prefix
			String prefix = (null != resources) ? resources.getServiceTag() : "";
            frame.setProperty(PANEL_TO_SET + prefix, currentPanelId);

		    wizard.performBack();

		} else { // There are panels before this one

		    WizardStep previousPanel = model.getPreviousPanel(currentPanelId);

		    if (null != previousPanel) {
		        showPanel(previousPanel.getId(), false);
		        return;
		    }

		    // Reached when the model has no previous panel despite this not being the first one.
		    wizard.performBack();
	    }
	  } // processBack


	/**
	 *	Process the finish action on the wizard
	 */
	public void processFinish() {

		int result;
		try {
		  	result = currentPanel.getResult();
		} catch (ConfigurationException cEx) {
			frame.showError(cEx.getMessage());
			result = WizardStep.RESULT_FAILED;
	    }

		if (WizardStep.RESULT_OK == result) {

			// Mark wizard as complete
			finished = true;

			// The frame is closed before finishWizard saves, so saving happens after the window is
			// gone.
			frame.closeFrame();

			// Finish wizard
			finishWizard();

			// Clearing the current panel makes updateButtons fall through to BUTTONS_NONE unless
			// the model is trivial.
			currentPanelId = null;
			currentPanel = null;
		} else if (WizardStep.RESULT_ERROR == result) {
			frame.setMessage(currentPanel.getErrorMessage());
		}

		// Update buttons
		updateButtons();
	  } // processFinish



	/**
	 *	Return true if this wizard is finished
	 */
	public boolean isFinished() {
		return finished;
	  } // isFinished


	/**
	 *
	 * Refresh the status of this pane
	 *
	 */
	protected void updateButtons() {
		int state = WizardController.BUTTONS_NONE;
		// Checks are ordered: trivial model first, then last panel, then first panel; a custom
		// panel state overrides all.
		if ((true == model.isLeaf(model.getRoot())) 
				|| (1 == model.getChildCount(model.getRoot()))) {
			state = WizardController.BUTTONS_EXTRA;
		} else if (nextPanelId.equals(currentPanelId)) {
			if ((true == currentPanel.isComplete())
					&& (2 == panelType)) {
				state = WizardController.BUTTONS_NEXT;
			} else {
				state = WizardController.BUTTONS_FINISH;
			}
		} else if ((firstPanelId.equals(currentPanelId) && (2 == panelType))) {
			state = WizardController.BUTTONS_BACK;
		} else if (null != currentPanelId) {
			state = WizardController.BUTTONS_ACTIVE;
		}

		// Check if the panel needs extra
		if ((null != currentPanel) && (true == currentPanel.hasCustomButtons())) {
			state = currentPanel.getCustomButtonState();
		}

		// Set the state on the frame
		frame.setButtonState(state);
	  } // updateButtons


	/**
	 *
	 * Handle the specified error
	 *
	 */
	protected void handleError(int errorCode, String errorMessage) {
	    updateButtons();

	    // length() is never negative, so any non-null message, even empty, is shown.
	    if ((null != errorMessage) && (errorMessage.length() >= 0)) {
			frame.showError(errorMessage);
	    }
	  } // handleError

	 /**
	  *	Register an action listener
	  */

	 public void addActionListener(ActionListener listener) {
		 synchronized (listeners) {
			 listeners.add(listener);
		 }
	 }

	 /**
	  *	Unregister an action listener
	  */

	 public void removeActionListener(ActionListener listener) {
		 synchronized (listeners) {
			 listeners.remove(listener);
		 }
	 }


	 /**
	  *	Fire action listeners
	  */

	 public void fireActionListeners() {
		 ActionEvent event = new ActionEvent(this, 0, null);
		 // Listeners are called under the lock over a copy of the set, so one adding or removing a
		 // listener from this callback is safe; each listener's exception is logged
		 // and the rest still run.
		 synchronized (listeners) {
			 for (Iterator i = new HashSet(listeners).iterator(); i.hasNext();) {
				 try {
					 ActionListener listener = (ActionListener) i.next();
					 listener.actionPerformed(event);
				 }
				 catch (Exception ex) {
					 DebugLog.log(ex);
				 }
			 }
		 }
	 }


	/**
	 *	Release the model and the layout panel
	 */

    public void destroy() {
       	// Double-checked flag so only the first caller releases the model and layout panel; later
       	// calls return.
       	if (destroyState == 0) {
    	 	 synchronized (this) {
    	 	 	if (destroyState == 0) {
					destroyState = 1;

				} // if

			} // synchronized

		} else if (destroyState == 1) {
			return;

        } // if

		// After this model and layoutPanel are null, so any further navigation call on this pane
		// throws.
		model.destroy();
		model = null;
		layoutPanel.dispose();
		layoutPanel = null;
		configuration = null;

    } // destroy


	/**
	 *	Update the global configuration
	 */
	public void updateConfiguration() {

		// Check for null
		if (null == configuration) {
			return;
		}

		// Update the global configuration from the current panel
		configuration.update(true);
	  } // updateConfiguration


    /**
     * Another way to pass into Finish action
     *
     * @param listener
     */
    public void setFinishListener(ConfigBinding listener) {
        this.finishListener = listener;
    }


  /**
   *	Finish the wizard
   */
  protected void finishWizard() {

	  // Update the configuration
	  updateConfiguration();

      // The optional finish listener saves after the global configuration is updated.
      if (null != finishListener) {
          finishListener.saveAll();
      }
  } // finishWizard


  private void clearMessage() {
    frame.setMessage("");
  }


  /**
   *
   * Deactivate the pane, notify the listeners and release resources
   *
   */
  @Override
  public void deactivate() {
    // Listeners are told before destroy so they can still read the model.
    super.deactivate();
	fireActionListeners();

    destroy();

  } // deactivate


  protected static final void logMessage(String message) {
  	// DEBUG_FLAG is a compile-time false, so these messages are never logged.
  	if (DEBUG_FLAG) {
  		DebugLog.log(message, DebugLog.LogLevel.INFO, true);
  	}
  } // logMessage




  } // class ConfigurationWizardPane
