/*
 * Abstract base for configuration beans that are both GUI configurations and xml beans.
 */
package qnext.external.services.common.config;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.lib.xml.XmlBean;

/**
 * Common base for configuration beans that are stored as xml.
 */
public abstract class ConfigBase implements GuiConfiguration, XmlBean
{
	/**
	 * Widens clone to public; a subclass must implement Cloneable or Object.clone throws
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone () throws CloneNotSupportedException
	{
		return super.clone();
	}
}
