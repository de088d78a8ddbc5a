/*
 * Gives each configuration panel skin the property keys for its description, title and display
 * name, plus its tree icon key, all built at construction from the skin's prefixes and name.
 */
package qnext.external.services.common.gui.wizard.config;

import qnext.external.services.common.gui.skin.ComponentSkin;

public abstract class ConfigPanelSkinBase extends ComponentSkin
{
    public final String descriptionKey = getPrefix() + "Description";
	public final String titleKey = getPrefix() + "Title"; 
	public final String displayNameKey = getPrefix() + "DisplayName";
	public final String cfgTreeKey = getMenuItemPrefix() + "CfgTree." + getSkinName();
	
	protected ConfigPanelSkinBase()
	{
		super(1);
	}
}
