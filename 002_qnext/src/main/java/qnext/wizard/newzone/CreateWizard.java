package qnext.wizard.newzone;

import javax.swing.ImageIcon;

/**
 * Implemented by the zone wizard. Configuration plugins read and write their settings through this
 * interface and drive navigation with it; which slot the data calls reach is chosen by the wizard.
 */
public interface CreateWizard
{
	// -----------------------------------------------------------------------------------------------------------------
	// interface to the configuration plugins for data interchange
	public String getData();
	public void setData(String data);
	
	/**
	 * Same slot as getData, but holds the data destined for the server side of the service.
	 */
	public String getServerData();
	public void setServerData(String data);
	
	// tells the wizard to perform a next navigation
	public void performNext();
	
	// tells the wizard to perform a back navigation
	public void performBack();
	
	// sets the header text displayed at the top of the main wizard
	public void setHeader(String newHeader);
	
	// sets the icon displayed on the left side of the header
	public void setHeaderIcon(ImageIcon headerIcon);	

// -------------------------------------------------------------------------------------------------------------------------		
} // end interface CreateWizard
