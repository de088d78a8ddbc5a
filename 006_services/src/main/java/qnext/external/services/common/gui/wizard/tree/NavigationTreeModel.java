/*
 * Holds the wizard's steps as a tree of PanelNode objects. Only nodes carrying a WizardStep count
 * as steps; the rest act as groups or placeholders. The constructor finds the first and last steps
 * once. Next and previous moves walk the tree in preorder from the node whose label matches the
 * current id, skipping nodes that have no step. destroy walks the same order from the first step
 * to collect every step for MemoryUtil to release.
 */
package qnext.external.services.common.gui.wizard.tree;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.gui.wizard.WizardStep;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public class NavigationTreeModel extends DefaultTreeModel implements Destroyable
{
	private final WizardStep firstPanel;
	private final WizardStep lastPanel;
	
	public NavigationTreeModel(TreeNode root) 
	{
		super(root);

		// The root must be a PanelNode, because both searches cast it.
		firstPanel = findFirstLeaf((PanelNode)getRoot()).getPanel();
		lastPanel = findLastLeaf((PanelNode)getRoot()).getPanel();
	}
	
	public WizardStep getFirstPanel()
	{
		return firstPanel;
	}
	
	private PanelNode findFirstLeaf(PanelNode parent)
	{
		if(null == parent)
			return null;
		
		for (int i = 0; i < getChildCount(parent); i++)
		{
			PanelNode child = (PanelNode) getChild(parent, i);
			// Leaves without a step are skipped and later siblings are tried,
			// so the first step is the first leaf reached that holds one.
			if (true == isLeaf(child))
			{
				if (null != child.getPanel())
					return child;
			}
			else
			{
				PanelNode retChild = findFirstLeaf(child);
				if (null != retChild)
					return retChild;
			}
		}

		return null;
	}
	
	public PanelNode findNode(String id)
	{		
		return (null != id) ? findChildByLabel((PanelNode)getRoot(), id) : null;
	}

	private PanelNode findChildByLabel(PanelNode parent, String label)
	{
		for (int i = 0; i < getChildCount(parent); i++)
		{
			PanelNode child = (PanelNode) getChild(parent, i);
			// The search is depth-first and returns the first match, so with duplicate labels the
			// earliest node in preorder wins; the root's own label is never compared.
			if (label.equals(child.getLabel()))
				return child;

			if (false == isLeaf(child))
			{
				PanelNode retChild = findChildByLabel(child, label);
				if (null != retChild)
					return retChild;
			}
		}

		return null;
	}

	
	public WizardStep getLastPanel()
	{
		return lastPanel;
	}
	
	private PanelNode findLastLeaf(PanelNode root)
	{
		// Starts at the last leaf and steps backwards in preorder until a node holds a step;
		// walking past the root throws, and that exception is caught to give null.
		PanelNode panelNode = (PanelNode) root.getLastLeaf();
		try
		{
			while (null == panelNode.getPanel())
				panelNode = (PanelNode) panelNode.getPreviousNode();			
				
			return panelNode;
		}
		catch (Exception e)
		{}
		return null;
	}

	public WizardStep getNextPanel(String currentId)
	{
		if (null == currentId)
			return firstPanel;
		else if (lastPanel.getId().equals(currentId))
			return null;
		
		// With steps s1 and s2 under group A and s3 under group B, the step after s2 is reached by
		// passing B, which has no step, and landing on s3.
		PanelNode panelNode = findNode(currentId);
		WizardStep panel = null;		
		try
		{
			do
			{
				panel = ((PanelNode) panelNode.getNextNode()).getPanel();
				panelNode = (PanelNode) panelNode.getNextNode();
			} while (null == panel);
			
			return panel;
		}
		catch (Exception e)
		{
			// Running off the end of the tree, or an id that matches no node, ends in an exception
			// here and yields null.
			return null;
		}
	}
	
	public WizardStep getPreviousPanel(String currentId)
	{
		if(null == currentId)
			return lastPanel;
		else if(firstPanel.getId().equals(currentId))
			return null;
		
		PanelNode panelNode = findNode(currentId);
		WizardStep panel = null;
		try
		{
			do 
			{
				panel = ((PanelNode) panelNode.getPreviousNode()).getPanel();
				panelNode = (PanelNode) panelNode.getPreviousNode();
			} while (null == panel);

			return panel;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private int destroyState = 0;
	public void destroy() 
	{
		// a second call after the first one returns without releasing again
		if (destroyState == 0)
		{
			synchronized (this)
			{
				if (destroyState == 0)
					destroyState = 1;
			}
		}
		else if (destroyState == 1)
			return;

		WizardStep panel = getFirstPanel();
		Vector<WizardStep> vector = new Vector<WizardStep>();
		while (null != panel)
		{
			String id = panel.getId();
			vector.add(panel);
			panel = getNextPanel(id);
		}

		MemoryUtil.releaseAll(vector.toArray());
	}
	
}
