/*
 * Tree model that flattens the PanelNode tree into a linear sequence of panels for wizard-style
 * next and back navigation. Order is the preorder (depth-first) walk of DefaultMutableTreeNode,
 * and nodes without a panel are skipped. The first and last panels are found once at construction,
 * and lookups by name match PanelNode.getText. release walks the same sequence to hand every panel
 * to MemoryMonitor for disposal.
 */
package qnext.external.services.panel.tree;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.diagnostics.memory.shortkeys.MemoryMonitor;
import qnext.external.services.diagnostics.memory.shortkeys.Releasable;
import qnext.external.services.wizard.config.ConfigurationPanel;

/**
 * The default model for the panel tree
*/
public class PanelTreeModel extends DefaultTreeModel implements Releasable {

    /**
     * Fixed when the model is built, so later changes to the tree do not move these ends.
     */
    private final ConfigurationPanel firstPanel;
    private final ConfigurationPanel lastPanel;
    /**
     * 0 until release first runs, then 1, which makes later release calls return at once.
     */
    private int loadState = 0;

    /**
     * Constructor
     * 
     * @param root contains the configuration panel tree
    */
    public PanelTreeModel(TreeNode root) {
        super(root);
        
		this.firstPanel = findFirstPanelNode((PanelNode)getRoot()).getPanel();
        this.lastPanel = findLastPanelNode((PanelNode)getRoot()).getPanel();
    }
    
    /**
     * @return the first panel in this tree
     */
	public ConfigurationPanel getFirstPanel() {
		return firstPanel;
	}

	/**
	 * Depth-first search for the first leaf holding a panel. Leaves without a panel are skipped
	 * and the search goes on with the next sibling.
	 */
	private PanelNode findFirstPanelNode(PanelNode startingNode) {
		if(null == startingNode) {
			return null;
		}		
		
		// Children are visited in index order, and a branch is searched fully before its next
		// sibling. The first leaf with a panel in that order wins.
		for(int i=0; i< this.getChildCount(startingNode); i++) {
			final PanelNode node = (PanelNode)this.getChild(startingNode, i);
			if(true == this.isLeaf(node)) {
				if(null != node.getPanel()) {
					return node;
				}
				else {
					continue;
				}
			}
			else {
				final PanelNode foundNode = findFirstPanelNode(node);
				if(null != foundNode) {
					return foundNode;
				}
			}
		}
		
		return null;
	}

	
	/**
	 * A null name gives null. With duplicate texts, the first match in preorder is returned.
	 */
	public PanelNode findNode(String name) {
		if(null != name) {
			return findNodeFrom((PanelNode)this.getRoot(), name);
		}
		
		return null;
	} 
	
	/**
	 * Each child is compared before its own subtree is searched. A matching non-leaf is therefore
	 * returned without looking below it.
	 */
	private PanelNode findNodeFrom(PanelNode startingNode, String name) {
		
		for(int i=0; i< this.getChildCount(startingNode); i++) {
			final PanelNode node = (PanelNode)this.getChild(startingNode, i);
			
			if(name.equals(node.getText())) {
				return node;
			}	
			else if(false == this.isLeaf(node)) {
				final PanelNode foundNode = findNodeFrom(node, name);
				if(null != foundNode) {
					return foundNode;
				}
			}
			else {
				continue;
			}
		}
		
		return null;		
	}
	

	/**
     * @return the last panel in this tree
    */
	public ConfigurationPanel getLastPanel() {
		return lastPanel;
	}

	/**
	 * Starts at the last leaf and steps back in preorder until a node has a panel. If the walk
	 * runs past the root, getPreviousNode yields null, the resulting exception is caught, and null
	 * is returned.
	 */
	private PanelNode findLastPanelNode(PanelNode startingNode) {
		PanelNode leaf = (PanelNode)startingNode.getLastLeaf();
		
		try {
			while(null == leaf.getPanel()) {
				leaf = (PanelNode)leaf.getPreviousNode();
			}
			
			return leaf;
		}
		catch(Exception exception) {
			return null;
		}
	}

	/**
     * @return the next panel for the panel with the given name   
    */
	public ConfigurationPanel getNextPanel(String currentPanel) {
		
		if(null == currentPanel) {
			return this.firstPanel;
		}
		
		if(true == this.lastPanel.getName().equals(currentPanel)) {
			return null;
		}
		
		ConfigurationPanel nextPanel = null;
		PanelNode currentNode = this.findNode(currentPanel);
		
		try {
			// Steps forward in preorder past panel-less nodes. For example, with root children
			// A(panel a) and G(no panel) holding B(panel b), the next of "a" skips G and returns
			// b. An unknown name or running off the end throws inside the try and gives null.
			do {
				nextPanel = ((PanelNode)currentNode.getNextNode()).getPanel();
				currentNode = (PanelNode)currentNode.getNextNode();
			}
			while(null == nextPanel);
			
			return nextPanel;
		}
		catch(Exception exception) {
			return null;
		}
	}	


	/**
     * @return the previous panel for the panel with the given name   
    */
	public ConfigurationPanel getPreviousPanel(String currentPanel) {
		
		if(null == currentPanel) {
			return this.lastPanel;
		}
		
		if(true == this.firstPanel.getName().equals(currentPanel)) {
			return null;
		}

		ConfigurationPanel previousPanel = null;
		PanelNode currentNode = this.findNode(currentPanel);
		
		try {
			// Steps back in preorder past panel-less nodes. An unknown name or reaching the start
			// returns null through the caught exception.
			do {
				previousPanel = ((PanelNode)currentNode.getPreviousNode()).getPanel();
				currentNode = (PanelNode)currentNode.getPreviousNode();
			}
			while(null == previousPanel);
			
			return previousPanel;
		}
		catch(Exception exception) {
			return null;
		}		
	}	
	
	/**
	 * Only the first call collects and disposes the panels; once loadState is 1, later calls
	 * return immediately.
	 */
	public void release() {

        if (this.loadState == 0) {

            synchronized (this) {

                if (this.loadState == 0) {
                    this.loadState = 1;
                }
            }
        }
        else if (this.loadState == 1) {
            return;
        }

        ConfigurationPanel panel = this.getFirstPanel();
        String currentPanelName = null;
        Vector panels = new Vector();
        
        // Walks the same order as getNextPanel from the first panel, stopping when the last panel
        // yields null.
        while(null != panel) {
            currentPanelName = panel.getName();
            panels.add(panel);
            panel = this.getNextPanel(currentPanelName);
        }
 
        MemoryMonitor.disposeAll(panels.toArray());
    }
}
