/*
 * Base for one step of a configuration wizard. It pairs a ConfigurablePanel view, which subclasses
 * must assign, with a transparent JPanel that becomes the view's content pane the first time the
 * view is added to its frame. ConfigurationWizardPanel initializes each step and shows it. While
 * the step is current, the wizard panel hands it the frame, the outer wizard and itself, and takes
 * them back when another step replaces it. Most remaining methods are hooks with neutral defaults
 * that the wizard panel queries during navigation.
 */
package qnext.external.services.common.gui.config;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.AbstractSkinDialogView;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public abstract class ConfigurationStep extends AbstractSkinDialogView
{
    /**
     * Results of validate. The wizard panel moves on only for RESULT_OK and shows getErrorMessage
     * for RESULT_ERROR. It uses RESULT_EXCEPTION itself when validate throws.
     */
    public static final int RESULT_OK = 50;
    public static final int RESULT_ERROR = 51;
    public static final int RESULT_EXCEPTION = 52;
    
    protected ConfigurablePanel view;
    protected SkinAPI api;
    protected GuiConfiguration configuration;
    protected WizardControls frame;
    protected CreateWizard wizard;
    protected AbstractWizardPanel parentPanel;
    
    protected boolean last = false;
    private JPanel panel;
    /**
     * Set only after a successful first run of initializeView, so a failed run is retried on the
     * next call.
     */
    private boolean viewInitialized = false;

    
    // ## constructor(s) ##########################################################################
    public ConfigurationStep(SkinAPI api) {
        this.api = api;
        this.panel = new JPanel();
    }
    
    // ## function(s) #############################################################################
    public void initializeView() throws Exception {
    	if (false == viewInitialized)
    	{
	    	panel.setOpaque(false);
	    	try 
	    	{
	    		// A view that is already loaded keeps its existing content pane and frame.
	    		if (false == view.isLoaded())
	    		{
		    		view.getContext().setContentPane(panel);
		    		view.addToFrame();
	    		}
	    	}
	    	catch (Exception ex) 
	    	{
	    		DebugLog.log(ex, DebugLog.LogLevel.ERROR);
	    		throw ex;
	    	}
	    	viewInitialized = true;
    	}
    }

    public ConfigurablePanel getView() {
        return view;
    }

    public JPanel getPanel() {
        return panel;
    }
    
    /**
     * onInstall, setButtonState, getConfigurationName and isConfigured all reach the view through
     * this.
     */
    @Override
	public SkinLayout getSkinHolder() {
		return view;
	}
    
    // ## virtual function(s) #####################################################################
    public String getSubtitle() {
        return "";
    }

    /**
     * Relayouts and repaints the step's window; showPanel calls it every time a step is shown.
     */
    public void onInstall() {
    	getSkinHolder().getSkinWindow().resizeComponents();
    	getSkinDialog().repaint();
    }

    public void setConfiguration(GuiConfiguration configuration) {
        this.configuration = configuration;
    }

    protected void setFrame(WizardControls frame) {
        this.frame = frame;
    }

    public void showError(String errorString) {
        // Does nothing for a null message, or while the step is not current, because the wizard
        // panel clears frame then.
        if(null != frame && null != errorString) {
            frame.setError(errorString);
        }
    }
    
    public void showMessage(String infoString) {
        if(null != frame && null != infoString) {
            frame.setInfo(infoString);
        }
    }

    /**
     * On the finish step in STATE_NEXT mode, true makes the wizard panel offer Next instead of
     * Finish.
     */
    public boolean isLast() {
        return last;
    }

    /**
     * Returning false makes the wizard panel refuse to show this step.
     */
    public boolean canShow() {
        return true;
    }

    public void onClose() {
    }
    
    public void onCancel() {
    }
    
    /**
     * Writes the configuration with update(false), whereas the wizard panel's lockConfiguration
     * uses update(true). The wizard panel calls this while initializing any step not yet
     * configured, so setConfiguration must come first or that initialization fails.
     */
    public void saveConfiguration() throws Exception {
        try {
            if(null != configuration)
                configuration.update(false);
            else {           	
                throw new IllegalStateException("Cannot update null configuration.");
            }
        } catch(Exception ex) {
            
        	DebugLog.log(ex, DebugLog.LogLevel.ERROR);
            throw ex;
        }
    }

    public ImageIcon getIcon() {
        return view.getIcon();
    }
    
    public String getTitleText() {
        return view.getTitle();
    }
    
    public String getHeaderText() {
        return view.getDisplayName();
    }
    
    public String getDescription() {
        return view.getDescription();
    }
    
	public String getName2() {
		return view.getSkinName();
	}
    
    /**
     * The default accepts every step. Overrides may throw ErrorCodeException, whose message the
     * wizard panel shows as an error.
     */
    public int validate() throws ErrorCodeException {
    	return RESULT_OK;
    }
    
    public String getInfoMessage() {
    	return "";
    }

    
    public String getErrorMessage() {
    	return "";
    }

    public String getWarning() throws PanelException
    {
    	return "";
	}

    public String getIntroText() {
        return "";
    }

    /**
     * When true, updateButtons uses getCustomResult as the button state instead of the one it
     * derives.
     */
    public boolean hasCustomResult() {
    	return false;
    }
    
    public int getCustomResult() {
    	return 0;
    }
    
    protected void setWizard(CreateWizard wizard) {
    	this.wizard = wizard;
	}
    
    public void setParentPanel(AbstractWizardPanel configurationWizardPanel)
	{
		parentPanel = configurationWizardPanel;
	}

    public void onBack() {
	}
    
    

	/**
	 * When the wizard panel leaves past the finish step, it stores this key in a frame property.
	 */
	public String getPanelKey() {
		return getName2();
	}

	public void setButtonState(int state)
	{
		getSkinHolder().setMode(state);
	}

    public String getConfigurationName()
    {
        return getSkinHolder().getSkinName();
    }
    
    /**
     * True makes the wizard panel skip initializing the view and saving the configuration.
     */
    public boolean isConfigured() {
        return getSkinHolder().isLoaded();
    }
    
    @Override
	protected void disposeView() {
		// Passes true only when the panel still has a parent container.
		if (null == panel.getParent())
		{
			api.getUtility().removeChildTemplate(getSkinDialog(), panel, false);
		}
		else
		{
			api.getUtility().removeChildTemplate(getSkinDialog(), panel, true);
		}
		// Drops every reference, so getPanel returns null afterwards.
		configuration = null;
		frame = null;
		panel = null;
		parentPanel = null;
		wizard = null;
	}
}
