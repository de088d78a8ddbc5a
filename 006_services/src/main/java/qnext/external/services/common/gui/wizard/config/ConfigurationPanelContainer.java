/*
 * Describes the one skin shared by every ConfigPanel. It names the wrapper panel and two labels by
 * key and loads from the common service under the name "ConfigurationPanelContainer".
 */
package qnext.external.services.common.gui.wizard.config;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.CommonService;
import qnext.external.services.common.gui.skin.ComponentSkin;

public class ConfigurationPanelContainer extends ComponentSkin 
{
	public final String wrapperKey = getPrefix() + "Panel.Wrapper";
    public final String titleLabelKey = getPrefix() + "Label.Title";
    public final String infoLabelKey = getPrefix() + "Label.Info";

	private static ConfigurationPanelContainer instance;

	/**
	 * Creation is lazy and synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized ConfigurationPanelContainer getInstance()
	{
		if (null == instance)
				instance = new ConfigurationPanelContainer();
		return instance;
	}
	
	protected ConfigurationPanelContainer()
	{
		super(1);		
	}

	@Override
	protected BaseService getSkinSource()
	{
		return CommonService.getInstance();
	}
	
	@Override
	protected String getSkinName()
	{
		return "ConfigurationPanelContainer";
	}

}
