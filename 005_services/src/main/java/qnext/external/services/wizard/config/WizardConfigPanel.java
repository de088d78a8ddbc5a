package qnext.external.services.wizard.config;

import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.external.services.panel.tree.PanelTreeModel;

/**
 * Base for wizard panels that can jump straight to another panel by id; implementors also expose
 * the panel tree driving that navigation.
 */
abstract public class WizardConfigPanel extends WizardPane implements Releasable
{

    /*******************************CONSTANTS********************************************/
    /**
     * Attribute key prefix under which the panel to set is stored
     */
    public final static String panelToSetKey = "PLWIZARDPanelToSet";

    /*******************************METHODS********************************************/
    public WizardConfigPanel(Wizard parent)
    {
        super(parent);
    }

    /**
     * Builds the pane with no parent wizard; callers must not rely on a parent being set.
     */
    public WizardConfigPanel()
    {
        super(null);
    }

    /**
     * Overridden only to pass through, so subclasses can hook close and cancel handling while
     * keeping the base result.
     */
    @Override
    public boolean processClose()
    {
        return super.processClose();
    }

    @Override
    public boolean processCancel()
    {
        return super.processCancel();
    }

    /**
     * Hooks of the page's life: called once before it is first shown, and when it is left.
     */
    public void initialize()
    {
    }

    public void deactivate()
    {
    }

    /**
     * Navigates to a specified panel id directly from one panel to another. This
     * call will fail if one of the panels is not valid or the navigation cannot
     * be done for any other reason
     * @param id Next panel identifier in the wizard sequence
     */
    abstract public boolean navigateTo(String id);

    /**
     * Navigates to a specified panel id directly from one panel to another. This
     * call will fail if one of the panels is not valid or the navigation cannot
     * be done for any other reason
     * @param panelId The next panel to show
     * @param bNeedValidation If true will validate the current panel before moving
     * to the next one
     */
    abstract public boolean navigateValidated(String panelId, boolean bNeedValidation);

    /**
     * Provides the implementor with access to the panel tree associated with this
     * wizard
     */
    abstract public PanelTreeModel getPanelTree();

}
