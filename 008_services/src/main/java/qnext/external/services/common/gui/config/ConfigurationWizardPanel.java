/*
 * Runs a sequence of ConfigurationSteps held in a PanelTreeModel inside a WizardFrame, and hands
 * control back to an outer CreateWizard at either end. initialize must run once before any
 * navigation: it loads the layout skin, records the first and last step names, initializes every
 * step in tree order and then applies the flag bits to the layout. navigateTo validates the
 * current step and locks the configuration. showPanel then swaps the next step's JPanel into the
 * layout, sets headers and titles, and gives that step the frame and wizard. processNext,
 * processBack and processFinish walk the tree order, updateButtons derives the frame's button
 * state, and deactivate notifies listeners and disposes.
 */
package qnext.external.services.common.gui.config;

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

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.data.DataBinder;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.config.dialogs.PanelTreeNode;
import qnext.external.services.common.gui.config.panels.ConfigurationPanel;
import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class ConfigurationWizardPanel extends AbstractWizardPanel
{
    protected static final boolean DEBUG_MODE = false;

    /**
     * STATE_FINISH makes the finish step hand over to the outer wizard, and makes close or cancel
     * deactivate this panel. STATE_NEXT makes the first step offer Back and lets a last step offer
     * Next.
     */
    protected int mode = WizardFrame.STATE_NEXT;
    protected PanelTreeModel treeModel;

    protected WizardFrame frame;
    protected CreateWizard wizard;
    protected String currentPanelName;
    protected ConfigurationStep currentPanel;
    protected String finishPanelName;
    protected String firstPanelName;
    protected GuiConfiguration configuration;
    private DataBinder closeListener;
    protected ConfigurationPanel layoutView;
    protected final BaseService resources;
    private boolean initialized = false;
    private boolean finished;
    /**
     * Bitmask of the FLAG_ constants, read by applyFlags and applyPanelHeader.
     */
    private final int flags;

        /**
         * Example: FLAG_HEADER | FLAG_BUTTONS is 0x03, which shows the separator and subtitle and
         * hides the description, the in-container text and the offset.
         */
        public static final int FLAG_NONE    	    = 0x00;
        public static final int FLAG_HEADER         = 0x01;
        public static final int FLAG_BUTTONS        = 0x02;
        public static final int FLAG_NAVIGATION     = 0x04;
        public static final int FLAG_ICON           = 0x08;
        public static final int FLAG_TEXT           = 0x10;
        public static final int FLAG_MENU           = 0x20;

    private final String title;
    private final HashSet  listeners = new HashSet();
    /**
     * 0 until dispose first runs, then 1.
     */
    private int  disposeState = 0;

    public ConfigurationWizardPanel(WizardFrame frame, CreateWizard wizard,
                                PanelTreeModel treeModel, int mode, SkinAPI api, BaseService resources, int flags) {
        this(frame, wizard, treeModel, null, mode, api, resources, flags);
    }

    public ConfigurationWizardPanel(WizardFrame frame, CreateWizard wizard,
    		PanelTreeModel treeModel, GuiConfiguration configuration, int mode, SkinAPI api, BaseService resources) {
		this(frame, wizard, treeModel, configuration, mode, api, resources, FLAG_NONE);
    }
    public ConfigurationWizardPanel(WizardFrame frame, CreateWizard wizard,
                                PanelTreeModel treeModel, GuiConfiguration configuration, int mode, SkinAPI api, BaseService resources, int flags) {
        this.treeModel = treeModel;
        this.frame = frame;
        this.mode = mode;
        this.wizard = wizard;
        this.configuration = configuration;
        this.resources = resources;
        SkinFrame sf = frame.getSkinFrame();
        // Only dialog and applet frames supply a title; when FLAG_ICON is set it prefixes the
        // frame title.
        if (sf instanceof SkinDialog)
        	title = ((SkinDialog)sf).getTitle();
        else if (sf instanceof SkinApplet)
        	title = ((SkinApplet)sf).getTitle();
        else
        	title = null;
        // The layout view is created before flags is assigned, and api reaches it through its
        // context.
        layoutView = createLayoutView();
        layoutView.getContext().setSkinApi(api);
        this.flags = flags;
    }
    
    /**
     * Called from the constructor, so an override runs before the subclass's own fields and this
     * class's flags field are set.
     */
    protected ConfigurationPanel createLayoutView() {
		return new ConfigurationPanel();
	}

	public void initialize() {
        // A second call only logs a warning.
        if(true == initialized) {
            DebugLog.log("KConfigurationPanelContainer already initialized!", DebugLog.LogLevel.WARNING, false);
            return;
        }
        super.initialize();
        setupLayout();
        firstPanelName = treeModel.getFirstPanel().getName2();
        finishPanelName = treeModel.getLastPanel().getName2();
        layoutView.setLayout(new BorderLayout());
        // A root with no children or with one child means a single step, so the frame offers
        // Close.
        if (true == treeModel.isLeaf(treeModel.getRoot()) 
        		|| 1 == treeModel.getChildCount(treeModel.getRoot())) {
        	frame.setButtonState(WizardFrame.STATE_CLOSE);
        }
        initializePanels();
        frame.setTree(treeModel);
        // Must be set before applyFlags, which returns without effect while initialized is false.
        initialized = true;
        applyFlags();
    }	
    
    protected void setupLayout() {        
        layoutView.ensureSkinLoaded();
        frame.setLayout(layoutView, this);     
        layoutView.getContext().setSkinFrame(frame.getSkinFrame());
        SkinWindow sw = frame.getSkinFrame().getSkinContentPane();
		layoutView.getContext().setContentPane(sw);
        layoutView.setMode(3);        
        layoutView.finishLoading();
    }
    
    public void setNavigationVisible(boolean visible) {
    	layoutView.setSeparatorVisible(visible);
    }
    
    public int getFlags() {
		return flags;
	}
    
    private void applyFlags() {
    	if (false == initialized) {
        	DebugLog.log("Layout is not initialized yet", DebugLog.LogLevel.WARNING, true);
        	return;
        }
    	if (0 != (flags & FLAG_BUTTONS)) {
    		layoutView.setSeparatorVisible(true);
    	} else {
    		layoutView.setSeparatorVisible(false);
    	}
    	if (0 != (flags & FLAG_HEADER)) {
    		layoutView.setSubTitleVisible(true);
    	} else {
    		layoutView.setSubTitleVisible(false);
    	}
    	if (0 != (flags & FLAG_TEXT)) {
    		layoutView.setShowInContainer(true);
    	} else {
    		layoutView.setShowInContainer(false);
    	}
    	if (0 != (flags & FLAG_NAVIGATION)) {
    		layoutView.setDescriptionVisible(true);
    	} else {
    		layoutView.setDescriptionVisible(false);
    	}
    	if (0 != (flags & FLAG_MENU)) {
    		layoutView.setShowOffseted(true);
    	} else {
    		layoutView.setShowOffseted(false);
    	}
    }
    
    
    // ## private function(s) ##########################################
    private void initializePanels() {
        String panelName = this.firstPanelName;
        // Walks the tree order from the first step until nextPanel returns null. Each name on the
        // way must resolve to a node.
        do {
        	PanelTreeNode node = treeModel.findNode(panelName);
        	ConfigurationStep panel = node.getPanel();
            JPanel panelGui = panel.getPanel();
            // The step's JPanel sits in the frame's content pane only while its view is
            // initialized, and is removed again below.
            frame.getSkinFrame().getSkinContentPane().add(panelGui);
            
            try {
                if(false == panel.isConfigured()) {
                	panel.setButtonState(WizardFrame.STATE_NEXT);
                    panel.initializeView();
                    panel.saveConfiguration();
                    // Only steps initialized here get this setting; steps already configured are
                    // left as they are.
                    panel.setCloseDialogOnDispose(false);
                }
            } 
            catch(Exception ex) {
            	DebugLog.log(ex, "Could not initialize configuration panel " + panel.getName2(), DebugLog.LogLevel.ERROR);
                // Any failure aborts initialize before initialized is set.
                throw new IllegalStateException("Couldn't initialize configuration panel " + panel.getName2());
            }
            
            frame.getSkinFrame().getSkinContentPane().remove(panelGui);
            ConfigurationStep next = treeModel.nextPanel(panelName);
            if(null != next) {
                panelName = next.getName2();
            } else {
                panelName = null;
            }
        } while(null != panelName);
    }
    
    // ## override(s) ##########################################
    @Override
    public boolean processClose() {
    	
    	// The current step is told first and then forgotten, so later navigation starts without
    	// one.
    	if (null != currentPanel)
    	{
    		currentPanel.onClose();
    		currentPanelName = null;
    		currentPanel = null;
    	}
    	// In STATE_FINISH mode, closing also fires listeners and disposes this panel through
    	// deactivate.
    	if (WizardFrame.STATE_FINISH == mode)
        	deactivate();
    	
    	return super.processClose();
    }
    
    @Override
    public boolean processCancel() {
    	// Unlike processClose, this keeps the current step set, and closes the frame before the
    	// base class handles the cancel.
    	if (null != currentPanel)
    		currentPanel.onCancel();
    	
    	if (null != frame)
        	frame.close();
    	
    	if (WizardFrame.STATE_FINISH == mode)
    		deactivate();
    	
        return super.processCancel();
    }

    @Override
    public PanelTreeModel getTree() {
        return treeModel;
    }
    
    // ## protected function(s) ##################################
    protected boolean initializePanel(ConfigurationStep panel) {
        try {
            // Steps that are already configured are shown as they are. Failures are logged and
            // reported as false, which makes showPanel refuse the step.
            if(false == panel.isConfigured()) {
                panel.setButtonState(WizardFrame.STATE_NEXT);
                panel.initializeView();
                panel.saveConfiguration();
            }
            
            return true;
        } catch(Exception ex) {
            
        	DebugLog.log("Couldn't initialize configuration panel " + panel.getConfigurationName(), DebugLog.LogLevel.ERROR, true);
            return false;
        }
    }
    
    protected void showPanelView(ConfigurationStep p) {
        JPanel panelGui = p.getPanel();
        // The layout holds only one step's panel at a time.
        layoutView.clearPanel();
        layoutView.addComponent(panelGui);
    }
    
    protected void applyPanelHeader(ConfigurationStep p) {
    	// FLAG_NAVIGATION puts the step's header text in the layout description. Without
    	// FLAG_ICON, the step description goes to the subtitle under FLAG_HEADER, or else to the
    	// outer wizard's header along with an icon from resources. With FLAG_ICON it becomes the
    	// frame title, e.g. title Setup and description Account give Setup - Account.
    	if (0 != (flags & FLAG_NAVIGATION))
    	{
    		layoutView.setDescription(p.getHeaderText());
    	}
    	if (0 == (flags & FLAG_ICON))
    	{
	        String text = p.getDescription();
	        if (0 != (flags & FLAG_HEADER))
	        {
	        	layoutView.setSubTitle(text);
	        }
	        else if (null != wizard)
	        {
	        	Icon icon = resources.getIcon(getClass(), 4);
	        	if (null != icon && false != (icon instanceof ImageIcon))
	                wizard.setHeaderIcon((ImageIcon) icon);
	        	else
	                DebugLog.log("Cannot get valid icon", DebugLog.LogLevel.WARNING, true);
	
	            if (null != text)
	                wizard.setHeader(text);
	            else
	                DebugLog.log("Title is not set for " + layoutView, DebugLog.LogLevel.WARNING, true);
	        }
    	}
    	else
    	{
            String prefix = (null != title) ? (title + " - ") : "";
            frame.setFrameTitle(prefix + p.getDescription());
    	}
        layoutView.refreshLayout();
    }
    
    protected void loadPanelTitles(ConfigurationStep p) {
        frame.setInfo(p.getIntroText());
        try
        {
			// The warning is sent after the intro text; a PanelException from getWarning goes to
			// the error line instead.
			frame.setInfo(p.getWarning());
		}
        catch (PanelException pex)
        {
			frame.setError(pex.getMessage());
		}
    }

    
    public void setHeaderVisible(boolean v) 
    {
    	layoutView.setSubTitleVisible(v);
    }
    protected boolean showPanel(String panelName) {

        PanelTreeNode existing = treeModel.findNode(panelName);
        
        // Unknown names, missing steps and steps whose canShow is false are refused before
        // anything changes.
        if (null == existing)
        	return false;

        ConfigurationStep panel = existing.getPanel();
        if(null == panel || false == panel.canShow())
        	return false;

        synchronized(this) {
            // The outgoing step loses its frame, wizard and parent, so its showError and
            // showMessage stop reaching the frame.
            if(null != currentPanel) {
            	currentPanel.setFrame(null);
            	currentPanel.setWizard(null);
            	currentPanel.setParentPanel(null);
            }
            
            showPanelView(panel);
            // Initialization runs after the step's panel is placed in the layout. On failure,
            // currentPanel and currentPanelName are left unchanged.
            if (false == initializePanel(panel))
            	return false;
            
			panel.onInstall();
			applyPanelHeader(panel);
            loadPanelTitles(panel);
            
            panel.setFrame(frame);
            panel.setWizard(wizard); 
            panel.setParentPanel(this);
		
        }
        // The current step is recorded only after a successful show.
        currentPanel = panel;
        currentPanelName = panelName;
        return true;
    }

    @Override
    public boolean navigateTo(String panelName, boolean validate) {
        // With no current step, as on first display, the step is shown without validation.
        if(null == currentPanel) {
            boolean shown = showPanel(panelName);
            updateButtons();
            return shown;
        }
        else {
            frame.setInfo(currentPanel.getInfoMessage());
            int result = ConfigurationStep.RESULT_OK;
            if (true == validate) {
                try {
                    // When validate is false this is skipped, so result stays RESULT_OK.
                    result = currentPanel.validate();
                } catch (ErrorCodeException ex) {
                    frame.setError(ex.getMessage());
                    result = ConfigurationStep.RESULT_EXCEPTION;
                    updateButtons();
                    return false;
                }
            }
            
            if(ConfigurationStep.RESULT_OK == result) {
                // A step that passed has its configuration locked with update(true) before the
                // next step appears.
                lockConfiguration();
                clearHeader();
                boolean shown = false;
                synchronized (this) {
                	shown = showPanel(panelName);
                	updateButtons();
                }
                return shown;
            }
            else if(ConfigurationStep.RESULT_ERROR == result) {
                frame.setInfo(currentPanel.getErrorMessage());
                updateButtons();
                return false;
            }
            // Any other result value returns false without updating the buttons.
            return false;
        }
    }
    
    @Override
    public boolean navigateTo(String panelName) {
       // Forward moves always validate; processBack passes false instead.
       return navigateTo(panelName, true);
    }

    public void processNext() {
        ConfigurationStep nextNode = treeModel.nextPanel(currentPanelName);
        if(null != nextNode) {
            String panelName = nextNode.getName2();
            navigateTo(panelName);
        }
        else {
            // Past the last step in tree order, only the finish step does anything.
            if(true == finishPanelName.equals(currentPanelName)) {
                int result;
                try {
                    result = currentPanel.validate();
                } catch (ErrorCodeException ex) {
                    frame.setError(ex.getMessage());
                    result = ConfigurationStep.RESULT_EXCEPTION;
                }
                
                if(ConfigurationStep.RESULT_OK == result) {
                	if (mode == WizardFrame.STATE_FINISH) {
                		notifyClosed();
                		clearHeader();
                		// The property key ends with the service tag, e.g. tag abc gives
                		// PLWIZARDPanelToSetabc, and its value is the current step's key.
                		String id = (null!=resources ? resources.getServiceTag() : "");
                		frame.setProperty(PANEL_TO_SET_KEY+id, currentPanel.getPanelKey());
                		// The outer wizard takes over from here, and the buttons are not updated.
                		wizard.performNext();
                		return;
                	}
                } else if(ConfigurationStep.RESULT_ERROR == result) {
                    frame.setInfo(currentPanel.getErrorMessage());
                }
                // Also reached in other modes, so a valid finish step outside STATE_FINISH only
                // refreshes the buttons.
                updateButtons();
            }
        }
    }

    public void processBack() {
    	
    	try
        {
        	//proces on back event;
			currentPanel.onBack();
		}
        catch (Exception ex)
        {
			DebugLog.log(ex);
		}
    	
        // From the first step, the configuration is saved and the outer wizard goes back, with the
        // current name stored under the same key that processNext uses.
        if(firstPanelName.equals(currentPanelName)) {
        	notifyClosed();
        	clearHeader();
    		String id = (null!=resources ? resources.getServiceTag() : "");
    		frame.setProperty(PANEL_TO_SET_KEY+id, currentPanelName);
            wizard.performBack();
        }
        else {
            ConfigurationStep nextNode = treeModel.previousPanel(currentPanelName);
            if(null != nextNode) {
                String panelName = nextNode.getName2();
                // Going back skips validation.
                navigateTo(panelName,false);
            } 
            else 
                wizard.performBack();
        }
    }

    public void processFinish() {        
        int result;
        try {
            result = currentPanel.validate();
        } catch (ErrorCodeException ex) {
           frame.setError(ex.getMessage());
           result = ConfigurationStep.RESULT_EXCEPTION;
        }

        if(ConfigurationStep.RESULT_OK == result) {
            // On success the current step is cleared. Unless the root has at most one child, the
            // updateButtons below then finds no current name and sets state 0.
            finished = true;
            frame.close();
            notifyClosed();
            currentPanelName = null;
            currentPanel = null;
        }
        else if(ConfigurationStep.RESULT_ERROR == result) {
            frame.setInfo(currentPanel.getErrorMessage());
        }
        updateButtons();
    }

    public boolean isFinished() {
        return finished;
    }

    protected void updateButtons()
    {
    	int buttonState = 0;
    	// The cases in priority order: a single step gives Close. The finish step gives Finish,
    	// unless it isLast in STATE_NEXT mode, which gives Next. The first step gives Back in
    	// STATE_NEXT mode and Cancel otherwise. Any other current step gives Cancel, and no
    	// current step leaves 0. Example: in STATE_NEXT mode, with three steps, the first step
    	// gives STATE_BACK.
    	if (true == treeModel.isLeaf(treeModel.getRoot()) 
        		|| 1 == treeModel.getChildCount(treeModel.getRoot()))
        {
    		buttonState = WizardFrame.STATE_CLOSE;
    	}
    	else if(finishPanelName.equals(currentPanelName))
    	{
    		if (true == currentPanel.isLast() && WizardFrame.STATE_NEXT == mode)
    			buttonState = WizardFrame.STATE_NEXT;
    		else
    			buttonState = WizardFrame.STATE_FINISH;
    	}
    	else if(firstPanelName.equals(currentPanelName)) {
    		if (WizardFrame.STATE_NEXT == mode)
    			buttonState = WizardFrame.STATE_BACK;
    		else
    			buttonState = WizardFrame.STATE_CANCEL;
    	}
    	else if (null != currentPanelName)
    	{
    		buttonState = WizardFrame.STATE_CANCEL;
    	}
    	// A step's custom result overrides every case above.
    	if (null != currentPanel && true == currentPanel.hasCustomResult()) {
    		buttonState = currentPanel.getCustomResult();
    	}
    	
    	frame.setButtonState(buttonState);
    }
    
    protected void showError(int errorCode, String errStr) {
        updateButtons();
        // Any non-null message is shown, including an empty one.
        if(null != errStr && errStr.length() >= 0) {
            frame.setError(errStr);
        }
    }
    
    public void addActionListener(ActionListener listener) {
        synchronized(listeners) {
            // The HashSet ignores a listener that is added twice.
            listeners.add(listener);
        }
    }
    
    
    public void removeActionListener(ActionListener listener) {
        synchronized(listeners) {
            listeners.remove(listener);
        }
    }
    
    
    /**
     * One failing listener is logged and the rest are still called. Listeners are called while the
     * set is locked, over a copy of it, so a listener may remove itself.
     */
    public void fireActionEvent() {
        final ActionEvent EVENT = new ActionEvent(this, 0, null);
        synchronized(listeners) {
            Iterator listenerIter = new HashSet(listeners).iterator();
            while(listenerIter.hasNext()) {
                ActionListener listener = (ActionListener)listenerIter.next();
                try {
                    listener.actionPerformed(EVENT);
                } catch(Exception ex) {
                    DebugLog.log(ex);
                }
            }
        }
    }
    
    public void dispose() {
        // 0 = not disposed yet, 1 = disposing
        if(disposeState == 0) {
            synchronized(this) {
                if(disposeState == 0) {
                    disposeState = 1;
                } 
            }
        } else if(disposeState == 1) {
            return;
        }

        treeModel.dispose();
        treeModel = null; 
        layoutView.dispose(); 
        layoutView = null;
        configuration = null;             
    }

    public void lockConfiguration() {
        // A null configuration, as with the constructor that takes none, makes this a no-op.
        if(null != configuration)
            configuration.update(true);
    }
    
    public void setCloseListener(DataBinder closeListener) {
        this.closeListener = closeListener;
    }

    protected void notifyClosed() {
        // The configuration is locked before the close listener saves.
        lockConfiguration();
        if(null != closeListener) {
            closeListener.saveAll();
        }
    }
    
    private void clearHeader() {
    	// Only the frame's info line is emptied.
    	frame.setInfo("");
    }
    
    @Override
    public void deactivate() {
    	super.deactivate();
    	// Listeners run before dispose, while the tree and layout still exist.
    	fireActionEvent();
    	dispose();
    }
    
    protected static final void ignore(String errorString) {
    }
}
