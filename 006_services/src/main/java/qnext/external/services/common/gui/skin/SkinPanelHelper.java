/*
 * Holds one static helper that copies a skin template's background colour onto a plain panel.
 */
package qnext.external.services.common.gui.skin;

import com.zalrelix.skin.ComponentTemplate;
import com.zalrelix.skin.SkinFrame;

import javax.swing.JPanel;

import qnext.services.api.SkinAPI;

/**
 * Gives a plain panel the look of the skin's static components.
 */
public class SkinPanelHelper
{
	/**
	 * Paints the panel with the background of the skin's "Default.Static" template and returns
	 * it; without a skin or template the panel is left as it is.
	 */
	public static JPanel applySkin(JPanel panel, SkinAPI api, SkinFrame frame)
	{
		// Any null along the chain, from the panel to the background colour, leaves the panel
		// unchanged. The same panel, or null, is returned either way.
		if (null != panel && null != api && null != api.getSkin())
		{
			ComponentTemplate template = api.getSkin().findTemplate("Default.Static");
			if (null != template && null != template.getAttributes() && null != template.getAttributes().getBackground())
			{
				panel.setBackground(template.getAttributes().getBackground());
			}
		}
		return panel;
	}
}
