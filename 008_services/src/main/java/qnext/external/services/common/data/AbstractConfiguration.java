/*
 * Combines the GUI configuration and XML bean contracts, and makes the inherited clone callable
 * from outside the class.
 */
package qnext.external.services.common.data;

import qnext.external.services.common.gui.skin.GuiConfiguration;
import qnext.external.services.lib.xml.XmlBean;

public abstract class AbstractConfiguration implements GuiConfiguration, XmlBean
{
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
