/*
 * Adapts a skin Wizard to the WizardFrame interface and tracks the page most recently set by
 * setLayout. Navigation, reset and status calls act on that page, so setLayout must run before
 * them. refresh later deactivates the page and disposes of the wizard, setting both to null.
 */
package qnext.external.services.common.gui.config.wizardadapter;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import qnext.external.services.common.gui.config.AbstractWizardPanel;
import qnext.external.services.common.gui.config.WizardFrame;
import qnext.external.services.common.gui.config.dialogs.PanelTreeModel;
import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.common.gui.skin.SkinLayout;

public class WizardAdapter implements WizardFrame
{
    private Wizard wizard;
    private AbstractWizardPanel currentPage;

    /**
     * Null is rejected at once, so the delegating methods can use the wizard directly.
     */
    public WizardAdapter(Wizard wizard)
    {
        if(null == wizard)
            throw new IllegalArgumentException("The wizard cannot be null");

        this.wizard = wizard;
    }

    public void setError(String s)
    {
        wizard.setError(s);
    }

    @Override
    public int getButtonState() {
        // Returns 2 for a ModalWizardDialog and 3 for any other wizard.
        return wizard instanceof ModalWizardDialog ? 2 : 3;
    }

    public void setInfo(String s)
    {
        wizard.setStatus(s);
    }

    @Override
    public void reset()
    {
        // Navigates to the first panel of the tree by its name and shows the wizard again.
        setStatus(currentPage.getTree().getFirstPanel().getName2());
    }

    /**
     * Despite its name, this navigates the current page to panel s and shows the wizard; it does
     * nothing once refresh has set the wizard to null.
     */
    public void setStatus(String s)
    {
        if(null != wizard) {
            currentPage.navigateTo(s);
            wizard.show();
        }
    }

    @Override
    public void close()
    {
        wizard.hide();
    }


    @Override
    public void refresh() {
        // Teardown is queued through ComponentLayout.invokeLater rather than run inline; the page
        // is deactivated before the wizard is disposed of.
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                if(null != currentPage) {
                    currentPage.deactivate();
                    currentPage = null;
                }
                if(null != wizard) {
                    wizard.dispose();
                    wizard = null;
                }
            }
        });
    }

    @Override
    public void setButtonState(int state) {
        // State 7 on a modal dialog uses the first row of VALID_FLAGS_TABLE; on any other wizard
        // it is treated as state 4.
        if(7 == state && true == wizard instanceof ModalWizardDialog) {
            boolean[] flags = VALID_FLAGS_TABLE[0];
            wizard.setControlStates(flags[0], flags[1], flags[2], flags[3]);
        } else {

            if(7 == state)
                state = 4;

            // state must be a valid row index of BUTTON_ENABLED_TABLE, or the array access throws.
            boolean[] flags = BUTTON_ENABLED_TABLE[state];
            // Non-modal wizards never get the fourth control enabled: a row whose fourth flag is
            // true becomes (flags[0], flags[1], true, false).
            if (false == wizard instanceof ModalWizardDialog && true == flags[3])
                wizard.setControlStates(flags[0], flags[1], true, false);
            else
                wizard.setControlStates(flags[0], flags[1], flags[2], flags[3]);
        }
    }

    public void setLayout(SkinLayout layout, AbstractWizardPanel panel)
    {
        // The pane is chosen by the skin name of the layout, and the panel becomes the page that
        // later calls act on.
        wizard.setWizardPane(layout.getSkinName(), panel);

        currentPage = panel;
    }

    @Override
    public SkinFrame getSkinFrame()
    {
        return wizard.getSkinFrame();
    }

    @Override
    public void setTree(PanelTreeModel tree) { }

    @Override
    public Object getProperty(String name) {
        // Properties are kept in the wizard's user-object store under the given name.
        return wizard.getUserObject(name);
    }

    @Override
    public void setProperty(String name, Object o) {
        wizard.putUserObject(name, o);
    }

    @Override
    public void setFrameTitle(String title) {
        wizard.getSkinFrame().setTitle(title);
    }
}
