/*
 * First page of the account-creation wizard. initialize registers the pane under CREATE_ACCOUNT_1,
 * binds the five skin controls and fills them from the wizard's stored fields. processNext and
 * processFinish both copy the controls back through saveFields before asking the wizard to
 * validate. Only when validation passes does Finish submit the form or Next build and initialize
 * the birth-date page, so stored values carry between pages.
 */
package qnext.client.account;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstancePassword;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.server.QNextServer;

public class CreateAccountPane extends WizardPane {

	private AccountDialog wizard;
	private QNextServer context;
	private InstanceTextField usernameField = null;
	private InstancePassword passwordField = null;
	private InstancePassword confirmPasswordField = null;
	private InstanceTextField emailField = null;
	private InstanceCheckBox shareEmailCheckBox = null;

	public CreateAccountPane(AccountDialog wizard, QNextServer context) {
		super(wizard);

		this.wizard = wizard;
		this.context = context;
	}

	public void initialize() {
		parentWizard.setWizardPane("CREATE_ACCOUNT_1", this);
		parentWizard.setControlStates(true, false, true, true);

		// Controls are found by skin names converted with Wizard.convertComponentForChild, so
		// initialize must run before saveFields or the fields are still null.
		usernameField = (InstanceTextField) wizard.getSkinFrame()
				.getSkinContentPane().findComponent(
						Wizard.convertComponentForChild("CREATE.username"),
						InstanceTextField.class);

		passwordField = (InstancePassword) wizard.getSkinFrame()
				.getSkinContentPane().findComponent(
						Wizard.convertComponentForChild("CREATE.password"),
						InstancePassword.class);

		confirmPasswordField = (InstancePassword) wizard.getSkinFrame()
				.getSkinContentPane().findComponent(
						Wizard.convertComponentForChild("CREATE.password2"),
						InstancePassword.class);

		emailField = (InstanceTextField) wizard.getSkinFrame()
				.getSkinContentPane().findComponent(
						Wizard.convertComponentForChild("CREATE.email"),
						InstanceTextField.class);

		shareEmailCheckBox = (InstanceCheckBox) wizard.getSkinFrame()
				.getSkinContentPane().findComponent(
						Wizard.convertComponentForChild("CREATE.shareemail"),
						InstanceCheckBox.class);

		{
			String username = wizard.getField(0);

			usernameField.setText(username);
		}

		{
			String password = wizard.getField(1);

			passwordField.setText(password);
		}

		{
			String confirmPassword = wizard
					.getField(-1);

			confirmPasswordField.setText(confirmPassword);
		}

		{
			String email = wizard.getField(5);

			emailField.setText(email);
		}

		{
			String shareEmail = wizard.getField(17);

			// The box is checked when the stored value is "0" (case ignored), the inverse of
			// saveFields, which writes "0" when checked and "1" otherwise.
			shareEmailCheckBox.setSelected(shareEmail
					.equalsIgnoreCase("0"));
		}

		usernameField.getBaseComponent().requestFocusInWindow();
	}

	private void saveFields() {
		// Username and email are clipped to 50 and 255 characters by wizard.truncate, while both
		// passwords are copied whole from their char arrays.
		wizard.setField(0, wizard.truncate(
				usernameField.getText(), 50));

		wizard.setField(1, new String(passwordField
				.getPassword()));

		wizard.setField(-1,
				new String(confirmPasswordField.getPassword()));

		wizard.setField(5, wizard.truncate(emailField
				.getText(), 255));

		wizard.setField(17, shareEmailCheckBox
				.isSelected() ? "0" : "1");
	}

	public void processFinish() {
		saveFields();

		if (wizard.validateInput()) {
			wizard.submitForm();
		}
	}

	public void processNext() {
		saveFields();

		if (wizard.validateInput()) {
			new BirthDateWizardPane(wizard, context).initialize();
		}
	}
}
