package qnext.external.services.config.panel;

import qnext.external.services.skin.MenuItemText;

/**
 * Common keys for all the components in a service view.
*/
public abstract class ConfigurationPanelKeys extends MenuItemText {

	/**
	 * Field initialisers call overridable methods during super construction, so subclasses must
	 * answer them without their own fields set.
	 */
	public final String descriptionKey = getDottedName() + "Description";
	public final String titleKey = getDottedName() + "Title";
	public final String displayNameKey = getDottedName() + "DisplayName";
	public final String cfgTreeKey = getQualifiedKey() + "CfgTree." + getSuffix();	
	
	/**
	 * Constructor
	*/
	protected ConfigurationPanelKeys() {
		super(1);
	}	
}
