package qnext.external.services.wizard.config;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import qnext.external.services.config.panel.SkinnedConfigPanel;
import qnext.external.services.skin.AbstractDialogViewer;
import qnext.external.services.skin.ServiceFrame;
import qnext.external.services.skin.Settable;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.services.api.SkinAPI;
import qnext.wizard.newzone.CreateWizard;

/**
 * Base class for one wizard step. Subclasses override validate, the status texts and canActivate;
 * the container attaches and detaches host, wizard and owner while the step is shown.
 */
public abstract class ConfigurationPanel extends AbstractDialogViewer
{

    /*******************************CONSTANTS********************************************/

    /* Return this to let the user advance to the next panel */
    public final static int RESULT_VALIDATION_OK = 50;

    /* Return this to keep the user on the panel and show a status text */
    public final static int RESULT_WARNING = 51;

    /* Return this to show an error and not allow the panel to continue */
    public final static int RESULT_ERROR = 52;

    /*******************************ATTRIBUTES********************************************/
    // The currently set SkinPanel
    protected SkinnedConfigPanel view;

    protected SkinAPI skinApi;

    /**
    *  The controller deals with loading and setting of the values
    */
    protected Settable configController;

    protected ConfigPanelHost panelHost;

    protected CreateWizard wizard;

    protected WizardConfigPanel owner;

    protected boolean dirty = false;

    private JPanel contentPanel;

    /**
     * Determines whether this panel has performed initialization function
     */
    private boolean initialized = false;

    /*******************************PUBLIC METHODS********************************************/
    /**
     * Constructs a configuration panel
     */
    public ConfigurationPanel(SkinAPI api)
    {
        skinApi = api;
        contentPanel = new JPanel();
    }

    /**
     * Creates and initializes the different elements of the panel
     */

    public void create() throws Exception
    {
        // Runs once; later calls do nothing even if attaching the view failed in an earlier call,
        // since the flag is set only on success.
        if (false == initialized)
        {
            contentPanel.setOpaque(false);
            try
            {
                // Needs view to be set by the subclass beforehand, otherwise this throws.
                if (false == view.isInitialized())
                {
                    view.getContext().setContentPane(contentPanel);
                    view.attachToSkinFrame();
                }
            }
            catch (Exception e)
            {
                DebugLog.write(e, LogLevel.ERROR);
                throw (e);
            }
            initialized = true;
        }
    }

    public JPanel getPanel2()
    {
        return contentPanel;
    }

    @Override
    public ServiceFrame getPanel()
    {
        return view;
    }

    public String getPanelId()
    {
        return "";
    }

    public void createEdit()
    {
        getPanel().getSkinContentPane2().resizeComponents();
        getSkinDialog().repaint();
    }

    /**
    * Sets the controller used for loading and setting of values.
    */
    public void setController(Settable controller)
    {
        this.configController = controller;
    }

    /**
     * Sets the panelHost.
     * @param host
     */
    protected void setPanelHost(ConfigPanelHost host)
    {
        this.panelHost = host;
    }

    /**
     * Diagnostics & warning utility
     */
    public void reportError(String mes)
    {
        if (panelHost != null && mes != null)
        {
            panelHost.showError(mes);
        }
    }

    /**
     * Status/info utility
     */
    public void setStatusText(String text)
    {
        if(panelHost != null && text != null)
        {
          panelHost.setStatusText(text);
        }
    }

    public boolean isDirty()
    {
        return dirty;
    }

    public boolean canActivate()
    {
        return true;
    }

    public void onClose()
    {
    }

    public void onCancel()
    {
    }

    /**
     * Fails when no controller has been set; this disables the controller, and the container
     * enables it again through enableController.
     */
    public void saveConfig()
            throws Exception
    {
        try
        {

            if (null == configController)
            {
                throw (new IllegalStateException("Cannot update null configuration."));
            }
            configController.setEnabled(false);
        }
        catch (Exception ex)
        {
            DebugLog.write(ex, LogLevel.ERROR);
            throw (ex);
        }
    }

    public ImageIcon getIcon()
    {
        return view.getIcon();
    }

    public String getHeaderTitle()
    {
        return view.getDisplayName();
    }

    public String getDescription()
    {
        return view.getDescription();
    }

    public String getHeaderText()
    {
        return view.getTitle();
    }

    public String getName()
    {
        return view.getName();
    }

    /**
     * Validates the panel; returns one of the RESULT_ constants
     */
    public int validate() throws ConfigDetailException
    {
        return RESULT_VALIDATION_OK;
    }

    public String getNextId()
    {
        return "";
    }

    public String getBackId()
    {
        return "";
    }

    public String getValidationMessage() throws ConfigException
    {
        return "";
    }

    public String getStatusText()
    {
        return "";
    }

    public boolean isResultOverridden()
    {
        return false;
    }

    /**
     * Read only when isResultOverridden returns true; the value becomes the wizard button state.
     */
    public int getOverrideResult()
    {
        return 0;
    }

    protected void setWizard(CreateWizard wiz)
    {
        this.wizard = wiz;
    }

    public void setOwnerPanel(WizardConfigPanel host)
    {
        this.owner = host;
    }

    public void onBack()
    {
    }

    public String getDisplayName()
    {
        return getName();
    }

    public void setButtons(int buttonState)
    {
        getPanel().setMode(buttonState);
    }

    public String getPanelName()
    {
        return getPanel().getName();
    }

    public boolean isCreated()
    {
        return getPanel().isInitialized();
    }

    @Override
    protected void doClose()
    {
        // The last argument tells removeChildTemplate whether the content panel is still attached
        // to a parent.
        if(null == contentPanel.getParent())
        {
          skinApi.getUtility().removeChildTemplate(getSkinDialog(), contentPanel, false);
        }
        else
        {
          skinApi.getUtility().removeChildTemplate(getSkinDialog(), contentPanel, true);
        }
        // References are dropped so the closed panel holds nothing; later calls that use
        // contentPanel will throw.
        configController = null;
        panelHost = null;
        contentPanel = null;
        owner = null;
        wizard = null;
    }

}
