/*
 * Tree node for the wizard navigation tree. It either wraps a WizardStep and takes its icon, label
 * and description from it, or holds no step and keeps its own values to act as a named group or an
 * empty placeholder.
 */
package qnext.external.services.common.gui.wizard.tree;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.wizard.WizardStep;

public class PanelNode extends DefaultMutableTreeNode
{
	private WizardStep panel;
	private ImageIcon icon;
	private String label;
	private String description;
	
	PanelNode(WizardStep panel, ImageIcon icon, String label, String description)
	{
		// Only this package-private constructor accepts a null step, which it uses for group
		// nodes; when a step is given, the icon, label and description arguments are ignored.
		if (null != panel)
		{
			this.panel = panel;
			this.label = panel.getId();
		}
		else
		{
			this.panel = null;
			this.icon = icon;
			this.label = label;
			this.description = description;
		}
	}
	
	public PanelNode(WizardStep panel)
	{
		if (null != panel)
		{
			this.panel = panel;
			this.label = panel.getId();
		}
		else
			throw new IllegalArgumentException("The panel cannot be null");
	}
	
	public Icon getIcon()
	{
		return (null != panel) ? panel.getIcon() : icon;
	}
	
	public WizardStep getPanel()
	{
		return panel;
	}

	public String getLabel() 
	{
		return (null != panel) ? panel.getId() : label;
	}

	public String getDescription() 
	{
		return (null != panel) ? panel.getPageTitle() : description;
	}

	@Override
	public String toString()
	{
		// Swing tree renderers display toString, so a step node shows its page title.
		return getDescription();
	}

	public static PanelNode createEmpty()
	{
		return new PanelNode(null, null, "", "");
	}

	public static PanelNode createWithName(String name)
	{
		return new PanelNode(null, null, name, name);
	}
	
}
