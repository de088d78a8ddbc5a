package qnext.external.services.common.gui.config;

import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.lib.external.util.dispose.Refreshable;

/**
 * Base for wizard pages that can be navigated by panel name and expose the panel tree they walk.
 */
public abstract class AbstractWizardPanel extends WizardPane implements Refreshable
{
    public static final String PANEL_TO_SET_KEY = "PLWIZARDPanelToSet";

    public AbstractWizardPanel(Wizard wizard) {
        super(wizard);
    }

    public AbstractWizardPanel() {
        super(null);
    }

    @Override
    public boolean processClose() {
        return super.processClose();
    }

    @Override
    public boolean processCancel() {
        return super.processCancel();
    }
    
    /**
     * Moves to the named panel; returns false when the move did not happen, letting callers keep
     * the current page.
     */
    public abstract boolean navigateTo(String previousPanel, boolean validate);
    public abstract boolean navigateTo(String previousPanel);

    public abstract PanelTreeModel getTree();

    /**
     * Hooks of the page's life: called once before it is first shown, when it becomes the
     * selected page and when another page takes its place.
     */
    public void initialize() {
    }

    public void activate() {
    }

    public void deactivate() {
    }
}
