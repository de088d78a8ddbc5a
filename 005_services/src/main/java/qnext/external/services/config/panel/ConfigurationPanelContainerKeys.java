/*
 * Supplies the skin keys for the configuration panel container from one lazily created shared
 * instance. Each key is the dotted name inherited from MenuItemText followed by a fixed part, and
 * the overrides below supply the service info and the suffix.
 */
package qnext.external.services.config.panel;

import qnext.external.services.ui.CommonService;
import qnext.external.services.ui.ServiceInfo;
import qnext.external.services.skin.MenuItemText;

/**
 * The set of keys used by the ConfigurationPanelContainer
*/
public class ConfigurationPanelContainerKeys extends MenuItemText {

	/**
	 * Field initializers run only after super(1) returns, so getDottedName is called on an already
	 * constructed superclass.
	 */
	public final String wrapperKey = getDottedName() + "Panel.Wrapper";
	public final String titleLabelKey = getDottedName() + "Label.Title";
	public final String infoLabelKey = getDottedName() + "Label.Info";
	
	private static ConfigurationPanelContainerKeys instance = null;
	
	/**
	 * Constructor
	*/
	protected ConfigurationPanelContainerKeys() {
		super(1);
	}

    /**
     * Synchronized so that concurrent first calls still create only one instance; every later call
     * returns the stored one.
     */
    public synchronized static ConfigurationPanelContainerKeys getInstance() {
    	
    	if(null == ConfigurationPanelContainerKeys.instance) {
    		ConfigurationPanelContainerKeys.instance = new ConfigurationPanelContainerKeys();
    	}
    	
    	return ConfigurationPanelContainerKeys.instance;
    }	
    
	/**
	 * Retrieves the common service interface
	*/
	@Override
	protected ServiceInfo getApi() {
		return CommonService.getInstance();
	}
	
	@Override
	protected String getSuffix() {
		return "ConfigurationPanelContainer";
	}
}
