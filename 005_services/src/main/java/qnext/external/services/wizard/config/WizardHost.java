package qnext.external.services.wizard.config;

import com.zalrelix.skin.SkinFrame;

import qnext.external.services.panel.tree.PanelTreeModel;
import qnext.external.services.skin.ServiceFrame;

/**
 * Interface with host the requested functionality
 */

public interface WizardHost extends ConfigPanelHost
{
    /**
     * Refreshes the wizard view
     */
    void refresh();

    /**
     * Navigates to the named panel and shows the wizard
     * @param str The name of the panel to show
     */
    void showPanel(String str);

    /**
     * Cancels the wizard
     */
    void cancelWizard();

    /**
     * Resets the view
     */
    void resetView();

    /**
     * Attaches a new panel to this frame
     */
    void attachPanel(ServiceFrame panel, WizardConfigPanel listPanel);

    SkinFrame getSkinFrame();

    /**
     * Sets the master panel tree model of the wizard
     */
    void setPanelTree(PanelTreeModel model);

    /**
     * Shared attribute store; the container writes under panelToSetKey with the service name
     * appended.
     */
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void setFrameTitle(String str);
}
