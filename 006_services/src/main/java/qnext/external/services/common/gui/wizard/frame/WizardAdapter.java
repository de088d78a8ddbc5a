/*
 * Adapts a skin-library Wizard to the WizardFrame interface, passing errors, status, titles, user
 * properties and button states on to it. The pane given to attachPane becomes the controller that
 * navigateTo and reset drive, so attachPane must run before either. disposeFrame later deactivates
 * that controller and disposes the wizard through SkinUtils.invokeLater.
 */
package qnext.external.services.common.gui.wizard.frame;

import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.Wizard;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.wizard.BaseWizardPane;
import qnext.external.services.common.gui.wizard.WizardFrame;
import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;

public class WizardAdapter implements WizardFrame
{
	private Wizard wizard;
	private BaseWizardPane controller;

	public WizardAdapter(Wizard wizard)
	{
		if (null != wizard)
			this.wizard = wizard;
		else
			throw new IllegalArgumentException("The wizard cannot be null");
	}

	public void showError(String err)
	{
		wizard.setError(err);
	}

	public int getButtonState()
	{
		// Modal wizards report 2 and all other wizards report 3.
		return false == wizard instanceof ModalWizard ? 3 : 2;
	}

	public void setMessage(String status)
	{
		wizard.setStatus(status);
	}

	public void reset()
	{
		// Restarts at the id of the first step in the controller's navigation model.
		navigateTo(controller.getModel().getFirstPanel().getId());
	}

	/**
	 * Navigates to the step with this id and shows the wizard.
	 */
	public void navigateTo(String panelId)
	{
		if (null != wizard)
		{
			controller.navigateTo(panelId);
			wizard.show();
		}
	}

	public void closeFrame()
	{
		wizard.hide();
	}

	public void disposeFrame()
	{
		SkinUtils.invokeLater(new Runnable()
		{
			public void run()
			{
				// Both references are cleared after release, so a second disposeFrame finds nulls
				// and does nothing more.
				if(null != controller)
				{
					controller.deactivate();
					controller = null;
				}
				
				if (null != wizard)
				{
					wizard.dispose();
					wizard = null;
				}
			}
		});
	}

	public void setButtonState(int stateId)
	{		
		// a modal wizard takes its cancel state from a matrix of its own
		if (7 == stateId && true == (wizard instanceof ModalWizard))
		{
			boolean[] btnStates = BUTTON_VISIBLE_MATRIX[0];
			wizard.setControlStates(btnStates[0], btnStates[1], btnStates[2], btnStates[3]);
		}
		else
		{
			// Non-modal wizards map state 7 onto row 4 of the enabled-button matrix.
			if (7 == stateId)
				stateId = 4;

			boolean[] btnStates = BUTTON_ENABLED_MATRIX[stateId];

			// For a non-modal wizard whose row turns on the fourth control, the third control is
			// turned on and the fourth off instead, so {a, b, false, true} becomes {a, b, true,
			// false}.
			if (false == wizard instanceof ModalWizard && true == btnStates[3])
				wizard.setControlStates(btnStates[0], btnStates[1], true, false);
			else
				wizard.setControlStates(btnStates[0], btnStates[1], btnStates[2], btnStates[3]);
		}
	}

	public void attachPane(SkinLayout skinContext, BaseWizardPane wizardPane)
	{
		// The pane is registered under the skin name of the given layout.
		wizard.setWizardPane(skinContext.getSkinName(), wizardPane);
		this.controller = wizardPane;
	}

	public SkinFrame getFrame()
	{
		return wizard.getSkinFrame();
	}

	public void setModel(NavigationTreeModel nav)
	{
	}
	
	public Object getProperty(String name)
	{
		return wizard.getUserObject(name);
	}
	
	public void setProperty(String name, Object data)
	{
		wizard.putUserObject(name, data);
	}

    public void setFrameTitle(String title)
    {
        wizard.getSkinFrame().setTitle(title);
    }
	
}
