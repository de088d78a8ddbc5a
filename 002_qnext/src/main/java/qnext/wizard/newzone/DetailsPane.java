/*
 * Second page of the zone wizard, which edits the zone name, description, tags and the two search
 * flags. It is bound to a CreateZoneWizard and shares that object's state. initialize fills the
 * fields from the wizard's values. Back and Finish write them back. Finish also checks the name
 * and then hands over to createZone. Back reopens the root service's configuration plugin, or the
 * service selection page if there is none.
 */
package qnext.wizard.newzone;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.Wizard;
import com.zalrelix.skin.WizardPane;

import qnext.client.implement.PeerConfiguration;
import qnext.gui.LocalZoneTree;

public class DetailsPane extends WizardPane
{
	/**
	 * Same object as ownerWizard, cast so that the zone accessors can be reached; passing any
	 * other Wizard makes the constructor throw ClassCastException.
	 */
	private CreateZoneWizard wizard;

	private InstanceTextField nameField = null;
	private InstanceCheckBox searchActiveBox = null;
	private InstanceCheckBox searchContentBox = null;
	private InstanceTextPane descriptionPane = null;
	private InstanceTextPane tagsPane = null;

	public DetailsPane(Wizard wizard)
	{
		super(wizard);
		this.wizard = (CreateZoneWizard)wizard;
	}

	public void initialize()
	{
		ownerWizard.setWizardPane("CREATE_WIZARD_2", this);
		ownerWizard.setControlStates(true, true, false, true);
		wizard.setHeader(wizard.getSkinFrame().getSkin().findStringTableEntry("qcast.wizard.p2.header"));
		wizard.setHeaderIcon(Skin.findImage("Image.Dialog.Qcast.Wizard.2"));
		nameField = (InstanceTextField)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("name"), InstanceTextField.class);
		searchActiveBox = (InstanceCheckBox)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("search.active"), InstanceCheckBox.class);
		searchContentBox = (InstanceCheckBox)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("search.content"), InstanceCheckBox.class);
		descriptionPane = (InstanceTextPane)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("description"), InstanceTextPane.class);
		tagsPane = (InstanceTextPane)wizard.getSkinFrame().getSkinContentPane().findComponent(Wizard.convertComponentForChild("tags"), InstanceTextPane.class);
		
		// load initial values from the wizard
		nameField.setText(wizard.getZoneName());
		descriptionPane.setText(wizard.getDescription());
		searchActiveBox.setSelected(wizard.isSearchActive());
		searchContentBox.setSelected(wizard.isSearchContent());
		tagsPane.setText(wizard.getTags());

		// grab focus on the name field
		nameField.requestFocusInWindow();
	} // end method initialize

// -------------------------------------------------------------------------------------------------------------------------
	private boolean validateName()
	{
		// The field is only null if initialize never ran, and then Finish silently does nothing.
		if(nameField != null)
		{
			// Only the sanitized form is checked and stored, so a name that sanitizes to nothing
			// is rejected as missing.
			String name = LocalZoneTree.sanitizeName(nameField.getText());
			if(name.length() == 0) 
			{
				ownerWizard.setError(ownerWizard.skin.findStringTableEntry("qcast.wizard.namereqd"));
				nameField.requestFocusInWindow();
				return false;
			} // end if

			// names must be unique, except that a source zone may keep its own name
			if(!wizard.getClient().qnextApp.getLocalZoneTree().isNameAvailable(null, name))
			{
				boolean sameName = false;
				
				// An existing zone may keep its own name, compared ignoring case, because
				// createZone removes the source zone from the local zone tree before adding the
				// new one.
				if(wizard.hasSourceZone())
				if(name.equalsIgnoreCase(wizard.getSourceZone().getName())) sameName = true;
	
				if(!sameName)
				{
					ownerWizard.setError(ownerWizard.skin.findStringTableEntry("qcast.wizard.unique"));
					nameField.requestFocusInWindow();
					return false;
				} // end if
			} // end if
			
			wizard.setZoneName(name);
			return true;
		} // end if
		
		return false;
	} // end method validateName

	
// -------------------------------------------------------------------------------------------------------------------------
	private void copyFieldsToWizard()
	{
		wizard.setDescription(descriptionPane.getText());
		wizard.setSearchActive(searchActiveBox.isSelected());
		wizard.setSearchContent(searchContentBox.isSelected());
		wizard.setTags(tagsPane.getText());
	} // end method copyFieldsToWizard
	
// -------------------------------------------------------------------------------------------------------------------------	
	public void processBack()
	{
		// The raw, unvalidated text is kept so that the user's input survives going back;
		// validation happens only on Finish.
		wizard.setZoneName(nameField.getText());
		copyFieldsToWizard();

		PeerConfiguration configuration = (PeerConfiguration)wizard.getClient().getHostConfigurations().lookup(wizard.getSelectedService().getConfigurationIdentification());
		// Index zero points the plugin's getData/setData calls at the root service's slot. If no
		// plugin exists or it shows no page, the service selection page is shown instead.
		wizard.setIndex(0);
		if((configuration == null) || !configuration.showWizardConfiguration(ownerWizard, wizard))
			new ServiceSelectionPane(ownerWizard).initialize();
	} // end method processBack

// -------------------------------------------------------------------------------------------------------------------------		
	public void processFinish()
	{
		// The name must pass before anything is copied, since createZone reads zoneName and builds
		// the zone at once.
		if(!validateName()) return;
		copyFieldsToWizard();
		wizard.createZone();
	} // end method processFinish

}
