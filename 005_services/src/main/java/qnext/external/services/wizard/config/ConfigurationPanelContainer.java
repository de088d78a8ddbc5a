/*
 * Runs a multi-page configuration wizard: it holds a tree of ConfigurationPanel pages, shows one
 * at a time inside a ContainerPanel view, and moves between them on next, back and finish.
 * initialize must run first; it builds the view, records the first and last panel names, and
 * creates each panel on the tree's next chain once. loadPanel swaps the shown page and moves the
 * host, wizard and owner links from the old current panel to the new one, while navigateValidated
 * first validates the panel being left. After each move updateButtons picks a button mask for the
 * host from the page position, the wizard type and the panel's dirty flag or override. Completion
 * re-enables the controller and stores the listener's bindings; deactivate fires action events and
 * then releases the tree and view.
 */
package qnext.external.services.wizard.config;

import com.zalrelix.skin.SkinApplet;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.config.panel.ContainerPanel;
import qnext.external.services.panel.tree.PanelNode;
import qnext.external.services.panel.tree.PanelTreeModel;
import qnext.external.services.skin.Settable;
import qnext.external.services.xml.BaseXmlBinding;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

public class ConfigurationPanelContainer extends WizardConfigPanel
{
    // Debug switch for this class
    protected final static boolean debugEnabled = false;

    /*******************************ATTRIBUTES********************************************/
    protected int wizardType = 2;
    /**
     * Tree of the panels shown in this wizard
     */
    protected PanelTreeModel panelTree;

    /**
     * The wizard host
     */
    protected WizardHost host;
    /**
     * The wizard
     */
    protected CreateWizard wizard;
    /**
     * Current active Panel
     */
    protected String currentPanelId;

    /**
     * Kept in step with currentPanelId by loadPanel, and both are cleared together by processClose
     * and processFinish; null means no panel is loaded, which makes navigateValidated load without
     * validating.
     */
    protected ConfigurationPanel currentPanel;

    /**
     * The last displayable panel in the wizard
     */
    protected String finishPanelId;

    /**
     * The first displayable panel in the wizard
     */
    protected String firstPanelId;

    /**
     * the object to set the changed true/false
     */
    protected Settable controller;

    /**
     * Optional; when set, notifyComplete calls storeAll on it after re-enabling the controller.
     */
    private BaseXmlBinding completionListener;

    /**
     * Determines whether this panel has performed initialization function
     */
    private boolean initialized = false;

    /**
     * The view component
     */
    protected ContainerPanel view;

    /**
     * Keeps the service-related information for panel management
     */
    protected final ServiceInfo panelHost;

    //Indicates if we finished or not
    private boolean finished;

    /**
     * Bit mask of the FLAG_ constants, fixed at construction; applyFlags maps it onto view
     * visibility, and applyPanelHeader uses it to choose where each panel's title and description
     * go.
     */
    private final int flags;

    public static final int FLAG_NONE = 0;
    /**
     * Flags combine with bitwise OR; for example FLAG_SHOW_BUTTONS | FLAG_SHOW_SIDEBAR is 0x0006,
     * which makes the separator and the description area visible.
     */
    public static final int FLAG_CUSTOM_HEADER = 0x0001;
    public static final int FLAG_SHOW_BUTTONS = 0x0002;
    public static final int FLAG_SHOW_SIDEBAR = 0x0004;
    /**
     * applyFlags does not read FLAG_SHOW_TITLE; in applyPanelHeader, when it is set, the panel
     * header goes into the frame title instead of the subtitle or the wizard header.
     */
    public static final int FLAG_SHOW_TITLE = 0x0008;

    /**
     * FLAG_HIDE_HEADER turns on view.setShowInContainer, and FLAG_HIDE_FOOTER turns on
     * view.setShowOffseted.
     */
    public static final int FLAG_HIDE_HEADER = 0x0010;
    public static final int FLAG_HIDE_FOOTER = 0x0020;


    /**
     * Title of the host frame, captured at construction for SkinDialog or SkinApplet frames and
     * null for any other frame; applyPanelHeader puts it in front of the panel header when
     * FLAG_SHOW_TITLE is set.
     */
    private final String frameTitle;

    /**
     * Raw set of ActionListeners, so adding the same listener twice keeps one entry; every access
     * synchronizes on the set itself.
     */
    private final HashSet listeners = new HashSet();

    /**
     * 0 until release first runs, then 1; release checks it so the tree and view are released on
     * the first call only.
     */
    private int shutdownState = 0; // normal

    /**
     * The host frame is read straight away, so host must be non-null. createView runs before flags
     * is assigned, so an override of createView reads flags as 0.
     */
    public ConfigurationPanelContainer(WizardHost host, CreateWizard wizard, PanelTreeModel tree, Settable controller, int wizardType, SkinAPI api,
        ServiceInfo serviceInfo, int flags)
    {
        this.panelTree = tree;
        this.host = host;
        this.wizardType = wizardType;
        this.wizard = wizard;
        this.controller = controller;
        this.panelHost = serviceInfo;
        final SkinFrame frame = this.host.getSkinFrame();
        if (frame instanceof SkinDialog)
        {
            frameTitle = ((SkinDialog) frame).getTitle();
        }
        else if (frame instanceof SkinApplet)
        {
            frameTitle = ((SkinApplet) frame).getTitle();
        }
        else
        {
            frameTitle = null;
        }
        view = createView();
        view.getContext().setSkinAPI(api);
        this.flags = flags;
    }

    /**
     * Delegates with a null controller, so enableController does nothing for this wizard.
     */
    public ConfigurationPanelContainer(WizardHost host, CreateWizard wizard, PanelTreeModel tree, int wizardType, SkinAPI api,
        ServiceInfo serviceInfo, int flags)
    {
        this(host, wizard, tree, null, wizardType, api, serviceInfo, flags);
    }

    /**
     * Delegates with FLAG_NONE, so applyFlags hides the separator, subtitle, description and
     * offset and turns show-in-container off.
     */
    public ConfigurationPanelContainer(WizardHost host, CreateWizard wizard, PanelTreeModel tree, Settable controller, int wizardType, SkinAPI api,
        ServiceInfo serviceInfo)
    {
        this(host, wizard, tree, controller, wizardType, api, serviceInfo, 0);
    }

    /**
     * Overridable factory, called from the constructor before subclass fields are set.
     */
    protected ContainerPanel createView()
    {
        return new ContainerPanel();
    }

    /**
     * A two-tier initialization: creates associated graphic components and
     * initializes all configuration panels to place in this wizard
     */
    @Override
    public void initialize()
    {
        // Guards against a second call, which would otherwise create the panels and reset the
        // host's panel tree again.
        if (true == initialized)
        {
            DebugLog.write("KConfigurationPanelContainer already initialized!", LogLevel.INFO, false);
            return;
        }

        super.initialize();

        // Set up the view
        setupView();

        // Find the first displayable child panel and the last one
        firstPanelId = panelTree.getFirstPanel().getName();
        // Both ids are page names; updateButtons, processNext and processBack compare
        // currentPanelId with them, so they must be set before any navigation.
        finishPanelId = panelTree.getLastPanel().getName();

        view.setContainerLayout(new BorderLayout());

        // A root with no children or with exactly one child is a single-page wizard; mask 7 is
        // also what updateButtons sends in that case.
        if (true == panelTree.isLeaf(panelTree.getRoot()) || 1 == panelTree.getChildCount(panelTree.getRoot()))
        {
            host.setWizardButtons(7);
        }

        // Runs after setupView, because each panel's create attaches itself inside the host
        // frame's content pane.
        initializePanels();

        host.setPanelTree(panelTree);

        // Set before applyFlags, which returns early while this is false.
        initialized = true;

        applyFlags();
    }

    protected void setupView()
    {
        // The view is attached to the host first, then given the host frame and its content pane,
        // switched to mode 3, and only then initialized.
        view.loadSkinExtension2();
        host.attachPanel(view, this);
        view.getContext().setSkinFrame(host.getSkinFrame());
        final SkinWindow skinWindow = host.getSkinFrame().getSkinContentPane();
        view.getContext().setContentPane(skinWindow);
        view.setMode(3);
        view.initialize();
    }

    /**
     * Changes only separator visibility and leaves the flags value as it is, so a later applyFlags
     * would reset it.
     */
    public void setShowButtons(boolean show)
    {
        view.setSeparatorVisible(show);
    }

    public int getFlags()
    {
        return flags;
    }

    private void applyFlags()
    {
        if (false == initialized)
        {
            DebugLog.write("Layout is not initialized yet", LogLevel.INFO, true);
            return;
        }

        // Each flag bit switches one view setting on or off; for example flags 0x0012 turns the
        // separator and show-in-container on and hides the subtitle, description and offset.
        if (0 != (flags & FLAG_SHOW_BUTTONS))
        {
            view.setSeparatorVisible(true);
        }
        else
        {
            view.setSeparatorVisible(false);
        }

        if (0 != (flags & FLAG_CUSTOM_HEADER))
        {
            view.setSubTitleVisible(true);
        }
        else
        {
            view.setSubTitleVisible(false);
        }

        if (0 != (flags & FLAG_HIDE_HEADER))
        {
            view.setShowInContainer(true);
        }
        else
        {
            view.setShowInContainer(false);
        }

        if (0 != (flags & FLAG_SHOW_SIDEBAR))
        {
            view.setDescriptionVisible(true);
        }
        else
        {
            view.setDescriptionVisible(false);
        }

        if (0 != (flags & FLAG_HIDE_FOOTER))
        {
            view.setShowOffseted(true);
        }
        else
        {
            view.setShowOffseted(false);
        }
    }

    /**
     * Walks from firstPanelId through getNextPanel until it returns null, so only panels on that
     * chain are created; each id is looked up with findNode and must name an existing node.
     */
    private void initializePanels()
    {
        String tmpId = firstPanelId;

        do
        {
            // Add all panels
            final PanelNode tmpNode = panelTree.findNode(tmpId);

            final ConfigurationPanel tmpPanel = tmpNode.getPanel();

            //Add it temporary to rootContainer for create() to find proper location
            final JPanel ctp = tmpPanel.getPanel2();

            host.getSkinFrame().getSkinContentPane().add(ctp);

            //View will be attached inside
            try
            {
                if (false == tmpPanel.isCreated())
                {
                    // Runs only for panels not yet created: button mode 2, then create, then
                    // saveConfig, which throws when the panel has no controller and otherwise
                    // disables it; setCloseDialog(false) is called only on this path.
                    tmpPanel.setButtons(2);
                    tmpPanel.create();
                    tmpPanel.saveConfig();
                    tmpPanel.setCloseDialog(false);
                }
            }
            catch (Exception ex)
            {
                DebugLog.write(ex, "Could not initialize configuration panel " + tmpPanel.getName(), LogLevel.ERROR);
                // Any failure aborts the whole walk with an unchecked exception, so initialize
                // stops before initialized is set to true.
                throw new IllegalStateException("Couldn't initialize configuration panel " + tmpPanel.getName());
            }

            // Reached only when creation succeeds; when an exception is thrown above, the content
            // panel is left in the frame's content pane.
            host.getSkinFrame().getSkinContentPane().remove(ctp);

            // The next id is the next panel's getName, which the next findNode call looks up.
            final ConfigurationPanel tmpNextPanel = panelTree.getNextPanel(tmpId);
            if (null != tmpNextPanel)
            {
                tmpId = tmpNextPanel.getName();
            }
            else
            {
                tmpId = null;
            }
        }
        while (null != tmpId);
    }

    /**
     * The current panel gets onClose and is then forgotten; only wizard type 3 is also
     * deactivated, which releases the tree and view.
     */
    @Override
    public boolean processClose()
    {
        if (null != currentPanel)
        {
            currentPanel.onClose();
            currentPanelId = null;
            currentPanel = null;
        }
        if (3 == wizardType)
        {
            deactivate();
        }
        return super.processClose();
    }

    /**
     * Handles the cancel event of the wizard panel. Calls onCancel method of the
     * panel.
     */
    @Override
    public boolean processCancel()
    {
        // Runs the panel's onCancel, then host cancelWizard, then deactivation for type 3; unlike
        // processClose, the current panel reference is kept.
        if (null != currentPanel)
        {
            currentPanel.onCancel();
        }

        if (null != host)
        {
            host.cancelWizard();
        }

        if (3 == wizardType)
        {
            deactivate();
        }
        return super.processCancel();
    }

    @Override
    public PanelTreeModel getPanelTree()
    {
        return panelTree;
    }

    /**
     * Same creation steps as initializePanels, but a failure is logged and returns false instead
     * of throwing, so loadPanel can put the previous panel back.
     */
    protected boolean ensurePanelReady(ConfigurationPanel panel)
    {
        try
        {
            if (false == panel.isCreated())
            {
                panel.setButtons(2);
                panel.create();
                panel.saveConfig();
            }
        }
        catch (Exception ex)
        {
            DebugLog.write("Couldn't initialize configuration panel " + panel.getPanelName(), LogLevel.ERROR, true);
            return false;
        }
        return true;
    }

    protected void addPanelToView(ConfigurationPanel panel)
    {
        // Replace the current content with the panel
        final JPanel contentPanel = panel.getPanel2();
        // The container is emptied first, so only one panel's content is shown at a time.
        view.clearContainer();
        view.addToContainer(contentPanel);
    }

    protected void applyPanelHeader(ConfigurationPanel panel)
    {
        // The description area is updated only when FLAG_SHOW_SIDEBAR is set; otherwise it keeps
        // whatever text it had.
        if (0 != (flags & FLAG_SHOW_SIDEBAR))
        {
            view.setDescription(panel.getDescription());
        }

        // Without FLAG_SHOW_TITLE the header goes to the view subtitle when FLAG_CUSTOM_HEADER is
        // set, or else to the wizard header and icon when a wizard exists; with FLAG_SHOW_TITLE
        // the frame title is rewritten instead.
        if (0 == (flags & FLAG_SHOW_TITLE))
        {
            final String title = panel.getHeaderText();

            if (0 != (flags & FLAG_CUSTOM_HEADER))
            {
                view.setSubTitle(title);
            }
            else if (null != wizard)
            {
                // Set up the Subtitle area on the wizard
                final Icon icon = panelHost.getIcon(this.getClass(), 4);
                // The wizard header accepts only an ImageIcon, so a missing icon or any other Icon
                // type is logged and skipped, and the title is still applied.
                if (null != icon && false != (icon instanceof ImageIcon))
                {
                    wizard.setHeaderIcon((ImageIcon) icon);
                }
                else
                {
                    DebugLog.write("Cannot get valid icon", LogLevel.INFO, true);
                }
                if (null != title)
                {
                    wizard.setHeader(title);
                }
                else
                {
                    DebugLog.write("Title is not set for " + view, LogLevel.INFO, true);
                }
            }
        }
        else
        {
            // For example a frame title "Setup" and a header "Account" give "Setup - Account";
            // with no captured title only "Account" is used.
            final String dialogName = null != frameTitle ? frameTitle + " - " : "";
            host.setFrameTitle(dialogName + panel.getHeaderText());
        }
        view.refreshLayout();
    }

    protected void applyPanelStatus(ConfigurationPanel panel)
    {
        // The validation message is set right after the status text and so replaces it; if
        // getValidationMessage throws, its message is shown as an error and the status text stays.
        host.setStatusText(panel.getStatusText());
        try
        {
            host.setStatusText(panel.getValidationMessage());
        }
        catch (ConfigException ce)
        {
            host.showError(ce.getMessage());
        }
    }

    public void setHeaderEnabled(boolean on)
    {
        view.setSubTitleVisible(on);
    }

    /**
     * Returns false with the view unchanged when the id has no node, the node has no panel, or
     * canActivate refuses; otherwise the panel is shown, prepared, given its header and status,
     * and becomes current.
     */
    protected boolean loadPanel(String loadPanelId)
    {
        final PanelNode tmpNode = panelTree.findNode(loadPanelId);
        if (null == tmpNode)
        {
            return false;
        }

        // Set up a new configuration panel
        final ConfigurationPanel newPanel = tmpNode.getPanel();

        // Don't activate disabled panels
        if ((null == newPanel) || (false == newPanel.canActivate()))
        {
            return false;
        }

        synchronized (this)
        {
            // The outgoing panel is detached before the new one is added, so its reportError and
            // setStatusText calls stop reaching the host.
            if (null != currentPanel)
            {
                currentPanel.setPanelHost(null);
                currentPanel.setWizard(null);
                currentPanel.setOwnerPanel(null);
            }

            //Perform visual attaching
            addPanelToView(newPanel);

            //Make sure everything is setup properly
            if (false == ensurePanelReady(newPanel))
            {
                // Put the previous panel back in the view and reattach it, so it stays current.
                if (null != currentPanel)
                {
                    addPanelToView(currentPanel);
                    currentPanel.setPanelHost(host);
                    currentPanel.setWizard(wizard);
                    currentPanel.setOwnerPanel(this);
                }
                else
                {
                    // With no previous panel the container is left empty, and currentPanel stays
                    // null.
                    view.clearContainer();
                }
                return false;
            }

            // createEdit resizes the panel's skin components and repaints the dialog now that the
            // panel sits in the container.
            newPanel.createEdit();

            // Set up common view elements on this panel (header, title)
            applyPanelHeader(newPanel);

            // Display status texts
            applyPanelStatus(newPanel);

            // Host, wizard and owner are attached last, after the header and status have been
            // shown.
            newPanel.setPanelHost(host);
            newPanel.setWizard(wizard);
            newPanel.setOwnerPanel(this);
        }
        // Assigned only after the new panel is fully attached, outside the lock.
        currentPanel = newPanel;
        currentPanelId = loadPanelId;
        return true;
    }

    /**
     * Helper function which switches the loaded wizard view according to a
     * specified panel id and performs prior validation on the current panel to be
     * deactivated
     */
    @Override
    public boolean navigateValidated(String nextPanelId, boolean bNeedValidation)
    {
        // With no current panel, as on the first load, no validation runs: the panel is loaded and
        // the buttons are updated directly.
        int vres = ConfigurationPanel.RESULT_VALIDATION_OK;

        if (null == currentPanel)
        {
            final boolean result = loadPanel(nextPanelId);
            updateButtons();
            return result;
        }
        // The leaving panel's getNextId text is shown in the status line before validation.
        host.setStatusText(currentPanel.getNextId());
        if (true == bNeedValidation)
        {
            try
            {
                // A ConfigDetailException is shown through showError and counts as RESULT_ERROR,
                // so navigation stops and false is returned.
                vres = currentPanel.validate();
            }
            catch (ConfigDetailException cdExc)
            {
                host.showError(cdExc.getMessage());
                vres = ConfigurationPanel.RESULT_ERROR;
                updateButtons(); 
                return false;
            }
        }
        // Only RESULT_VALIDATION_OK moves on, after re-enabling the controller and clearing the
        // status. RESULT_WARNING keeps the panel and shows getBackId as status. Any other value
        // returns false without updating the buttons.
        if (ConfigurationPanel.RESULT_VALIDATION_OK == vres)
        {
            enableController();
            clearStatus();
            synchronized (this)
            {
                // loadPanel can still refuse; its result is returned as it is, and the status has
                // already been cleared either way.
                final boolean result = loadPanel(nextPanelId);
                updateButtons();
                return result;
            }
        }
        else if (ConfigurationPanel.RESULT_WARNING == vres)
        {
            host.setStatusText(currentPanel.getBackId());
            updateButtons();            
            return false;
        }
        return false;
    }

    /**
     * Navigates to a specified panel id directly from one panel to another. This
     * call will fail if one of the panels is not valid or the navigation cannot
     * be done for any other reason
     * @param nextPanelId Next panel identifier in the wizard sequence
     */
    @Override
    public boolean navigateTo(String nextPanelId)
    {
        // Always validates the current panel before moving.
        return navigateValidated(nextPanelId, true);
    }

    /**
     * This method is fired when the next button is clicked. Finds out the next
     * panel from the panel tree and shows the next panel. If there are no panels
     * after the current panel, moves the wizard to its next step.
     */
    public void processNext()
    {
        // When a next panel exists this only navigates; the finish logic below runs only when
        // there is none and the current panel is the finish panel.
        final ConfigurationPanel nextPanel = panelTree.getNextPanel(currentPanelId);
        if (null != nextPanel)
        {
            navigateTo(nextPanel.getName());
        }
        else
        {
            // A null currentPanelId never matches here, because equals is called on finishPanelId.
            if (true == finishPanelId.equals(currentPanelId))
            {
                int vres = ConfigurationPanel.RESULT_VALIDATION_OK;
                
                try
                {
                    vres = currentPanel.validate();
                }
                catch (ConfigDetailException cdExc)
                {
                    host.showError(cdExc.getMessage());
                    vres = ConfigurationPanel.RESULT_ERROR;
                }
                if (ConfigurationPanel.RESULT_VALIDATION_OK == vres)
                {
                    // Only wizard type 3 completes from here: it stores the bindings, records the
                    // panel's display name, and asks the wizard for its next step. Other types
                    // fall through and only refresh the buttons.
                    if (wizardType == 3)
                    {
                        notifyComplete();

                        clearStatus();
                        final String actorName = null != panelHost ? panelHost.getServiceName() : "";
                        // The key is panelToSetKey followed by the service name; for example a
                        // service "mail" gives "PLWIZARDPanelToSetmail", and with no ServiceInfo
                        // the bare prefix is used.
                        host.setAttribute(panelToSetKey + actorName, currentPanel.getDisplayName());
                        wizard.performNext();
                        return;
                    }                   
                }
                else if (ConfigurationPanel.RESULT_WARNING == vres)
                {
                    host.setStatusText(currentPanel.getBackId());
                }
                updateButtons();               
            }
        }
    }

    /**
     * This method is fired when the back button is clicked. Finds out the
     * previous panel from the panel tree and shows the previous panel. If there
     * are no panels before the current panel, moves the wizard back.
     */
    public void processBack()
    {
        try
        {
            // A failure in onBack is only logged, so going back still goes ahead.
            currentPanel.onBack();
        }
        catch (Exception ex)
        {
            DebugLog.write(ex);
        }
        // On the first panel the wizard leaves this page: bindings are stored, the status is
        // cleared, and currentPanelId is saved under the key before performBack. processNext
        // stores the display name under the same key.
        if (firstPanelId.equals(currentPanelId))
        {
            notifyComplete();
            clearStatus();
            
            final String actorName = null != panelHost ? panelHost.getServiceName() : "";
            host.setAttribute(panelToSetKey + actorName, currentPanelId);
            wizard.performBack();
        }
        else
        {
            final ConfigurationPanel previousPanel = panelTree.getPreviousPanel(currentPanelId);
            if (null != previousPanel)
            {
                // Going back does not validate the panel being left.
                navigateValidated(previousPanel.getName(), false);
            }
            else
            {
                wizard.performBack();
            }
        }
    }

    public void processFinish()
    {
        // currentPanel must be set here. On success the wizard is marked finished, the host wizard
        // is cancelled, bindings are stored and the current panel is cleared. The final
        // updateButtons then sees no current id and sends 0 for a multi-page tree, or 7 for a
        // single page.
        int vres = ConfigurationPanel.RESULT_VALIDATION_OK;
        try
        {
            vres = currentPanel.validate();
        }
        catch (ConfigDetailException cdExc)
        {
            host.showError(cdExc.getMessage());
            vres = ConfigurationPanel.RESULT_ERROR;
        }
        if (ConfigurationPanel.RESULT_VALIDATION_OK == vres)
        {
            finished = true;

            host.cancelWizard();
            //Notify that changes are finished
            notifyComplete();

            currentPanelId = null;
            currentPanel = null;
        }
        else if (ConfigurationPanel.RESULT_WARNING == vres)
        {
            host.setStatusText(currentPanel.getBackId());
        }
        
        updateButtons();     
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Single-page trees get 7. Otherwise the finish panel gets 2 when it is dirty in wizard type 2
     * and 3 in any other case, the first panel gets 1 in type 2, any other current panel gets 4,
     * and no current panel gets 0. For example, the first panel of a type 3 wizard gets 4.
     */
    protected void updateButtons()
    {
        int wizardButtons = 0;

        if ((true != panelTree.isLeaf(panelTree.getRoot())) && (1 != panelTree.getChildCount(panelTree.getRoot())))
        {
            if (finishPanelId.equals(currentPanelId))
            {
                if ((true == currentPanel.isDirty()) && (2 == wizardType))
                {
                    wizardButtons = 2;
                }
                else
                {
                    wizardButtons = 3;
                }
            }
            else if (firstPanelId.equals(currentPanelId) && (2 == wizardType))
            {
                wizardButtons = 1;
            }
            else if (null != currentPanelId)
            {
                wizardButtons = 4;
            }
        }
        else
        {
            wizardButtons = 7;
        }

        if(null != currentPanel)
        {
            // A panel that reports isResultOverridden replaces the computed mask with its own
            // getOverrideResult.
            if(true == currentPanel.isResultOverridden())
            {
               wizardButtons = currentPanel.getOverrideResult();
            }
        }
        host.setWizardButtons(wizardButtons);
    }

    protected void reportError(int code, String message)
    {
        // Buttons are refreshed first, then any non-null message is passed to showError.
        updateButtons();
        if ((message != null) && (message.length() >= 0))
        {
            host.showError(message);
        }
    }

    public void addActionListener(ActionListener listener)
    {
        synchronized (listeners)
        {
            listeners.add(listener);
        }
    }

    public void removeActionListener(ActionListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
        }
    }

    public void fireActionEvent()
    {
        final ActionEvent actionEvent = new ActionEvent(this, 0, null);
        synchronized (listeners)
        {
            // Iterates over a copy of the set, so a listener can add or remove listeners during
            // the loop; an exception from one listener is logged and the rest still run.
            java.util.Iterator i = new java.util.ArrayList(listeners).iterator();
            while (i.hasNext())
            {
                ActionListener listener = (ActionListener) i.next();
                try
                {
                    listener.actionPerformed(actionEvent);
                }
                catch (Exception ex)
                {
                    DebugLog.write(ex);
                }
            }
        }
    }

    protected static final void hook(String msg)
    {
    }

    /**
     * Releases the panel tree, the view and the controller; only the first call
     * does the work
     */
    public void release()
    {
        // The first call sets shutdownState to 1 and releases the tree, view and controller; later
        // calls return at once. Afterwards panelTree and view are null, so navigation,
        // updateButtons and applyFlags must not run again.
        if (shutdownState == 0)
        {
            synchronized (this)
            {
                if (shutdownState == 0)
                {
                    shutdownState = 1;
                }
            }
        }
        else if (shutdownState == 1)
        {
            return;
        }
        panelTree.release();
        panelTree = null;
        view.release();
        view = null;
        controller = null;
    }

    public void enableController()
    {
        // Does nothing for containers built without a controller.
        if (null != controller)
        {
            // Enables the controller that saveConfig disabled.
            controller.setEnabled(true);
        }       
    }

    public void setCompletionListener(BaseXmlBinding listener)
    {
        this.completionListener = listener;
    }

    protected void notifyComplete()
    {
        // The controller is re-enabled before the completion listener stores its bindings; with
        // neither one set, this does nothing.
        enableController();
        if (null != completionListener)
        {
            completionListener.storeAll();
        }
    }

    /**
     * Clears any status message displayed on the wizard frame
     */
    private void clearStatus()
    {
        host.setStatusText("");
    }


    @Override
    public void deactivate()
    {
        // Listeners are notified before release, while the tree and view still exist; release then
        // leaves this container unusable.
        super.deactivate();
        fireActionEvent();
        release();        
    }
}
