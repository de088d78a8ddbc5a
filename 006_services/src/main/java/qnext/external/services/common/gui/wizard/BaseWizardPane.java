package qnext.external.services.common.gui.wizard;

import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.external.services.common.gui.wizard.tree.NavigationTreeModel;
import qnext.external.services.lib.f.a.util.Destroyable;

/**
 *	Base class for all wizard panes
 */
public abstract class BaseWizardPane extends WizardPane implements Destroyable {


	/**
	 *	Class Constructor
	 */
	public BaseWizardPane(Wizard wizard) {
		// Passes the wizard straight to the skin pane, which owns the navigation hooks.
		super(wizard);
	  } // BaseWizardPane


	/**
	 *	Class Constructor
	 */
	public BaseWizardPane() {
		// The pane is built with no wizard; subclasses using this constructor must not rely on one
		// being set.
		super(null);
	  } // BaseWizardPane



	/**
	 *	Process close
	 */
	/**
	 * Sets the pane up before it is shown; subclasses build their content here.
	 */
	public void initialize() {
	}

	/**
	 * Takes the pane down when its wizard closes; subclasses release their content here.
	 */
	public void deactivate() {
	}

	@Override
	public boolean processClose() {
		// Kept as an override point so subclasses can run cleanup before the skin pane closes.
		return super.processClose();
	  } // processClose


	/**
	 *	Process cancel
	 */
	@Override
	public boolean processCancel() {
	  	return super.processCancel();
	  } // processCancel



	/**
	 *	Navigate to the specified pane
	 */
	public abstract boolean navigateTo(String name);


	/**
	 *
	 *	Show the specified panel
	 *
	 */
	public abstract boolean showPanel(String name, boolean checkButtons);


	/**
	 *	Retrieve the model behind this wizard
	 */
	public abstract NavigationTreeModel getModel();


	/**
	 *	Name of the property which holds the panel to set.
	 */
	public static final String PANEL_TO_SET = "PLWIZARDPanelToSet";


  } // class BaseWizardPane
