/*
 * A wizard step that edits the account's postal address and phone numbers. It reads nine values
 * from the owning AccountDialog's numbered field slots into skin text fields on entry. On leaving,
 * it writes them back, cut to set lengths. Each widget uses the same slot index in initialize and
 * saveAddress, so the two methods must be kept in step. Finish submits the whole form, and Back
 * returns to the birth-date step; both save first, so entered text survives navigation.
 */
package qnext.client.account;

import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.server.QNextServer;

public class AddressWizardPane extends WizardPane
{
	private AccountDialog dialog;
	private QNextServer session;
	
	private InstanceTextField address = null;
	private InstanceTextField city = null;
	private InstanceTextField state = null;
	private InstanceTextField country = null;
	private InstanceTextField zip = null;
	private InstanceTextField homePhone = null;
	private InstanceTextField cellPhone = null;
	private InstanceTextField businessPhone = null;
	private InstanceTextField fax = null;
	
	public AddressWizardPane(AccountDialog dialog, QNextServer session)
	{
		super(dialog);
		this.dialog = dialog;
		this.session = session;
	}

	public void initialize()
	{
		String content;

		// Registering the pane before the lookups below matters, because those lookups search the
		// skin content pane this call puts in place.
		wizard.setWizardPane("CREATE_ACCOUNT_3",this);
		wizard.setControlStates(true,true,false,true);

		address = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.address"),InstanceTextField.class);
		city = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.city"),InstanceTextField.class);
		state = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.state"),InstanceTextField.class);
		country = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.country"),InstanceTextField.class);
		zip = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.zip"),InstanceTextField.class);
		homePhone = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.home"),InstanceTextField.class);
		cellPhone = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.cell"),InstanceTextField.class);
		businessPhone = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.business"),InstanceTextField.class);
		fax = (InstanceTextField)dialog.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("CREATE.fax"),InstanceTextField.class);

		// Each slot is copied verbatim into its widget, and no value is parsed or checked at this
		// step; for example, slot 11 feeds the address field and slot 16 the cell phone field.
		content = dialog.getField(11);
		address.setText(content);

		content = dialog.getField(9);
		city.setText(content);
		
		content = dialog.getField(10);
		state.setText(content);

		content = dialog.getField(8);
		country.setText(content);

		content = dialog.getField(12);
		zip.setText(content);

		content = dialog.getField(13);
		homePhone.setText(content);

		content = dialog.getField(16);
		cellPhone.setText(content);

		content = dialog.getField(14);
		businessPhone.setText(content);

		content = dialog.getField(15);
		fax.setText(content);

		address.getBaseComponent().requestFocusInWindow();
	}
	
	/**
	 * Each value is trimmed to its own limit before storing: 255 for the address, 32 for the
	 * postal code and 64 for every other field. Nothing is validated, so this step can never block
	 * navigation.
	 */
	private void saveAddress()
	{
		dialog.setField(11,dialog.truncate(address.getText(),255));
		dialog.setField(9,dialog.truncate(city.getText(),64));
		dialog.setField(10,dialog.truncate(state.getText(),64));
		dialog.setField(8,dialog.truncate(country.getText(),64));
		dialog.setField(12,dialog.truncate(zip.getText(),32));
		dialog.setField(13,dialog.truncate(homePhone.getText(),64));
		dialog.setField(16,dialog.truncate(cellPhone.getText(),64));
		dialog.setField(14,dialog.truncate(businessPhone.getText(),64));
		dialog.setField(15,dialog.truncate(fax.getText(),64));
	}
	
	public void processFinish()
	{
		saveAddress();
		dialog.submitForm();
	}
	
	/**
	 * The previous pane is built fresh on each Back, and its initialize reloads from the dialog
	 * slots, so the just-saved values are what it shows.
	 */
	public void processBack()
	{
		saveAddress();
		new BirthDateWizardPane(dialog,session).initialize();
	}
}
