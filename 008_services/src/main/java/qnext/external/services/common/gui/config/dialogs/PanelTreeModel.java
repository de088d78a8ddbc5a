package qnext.external.services.common.gui.config.dialogs;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import qnext.external.services.common.gui.config.ConfigurationStep;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Refreshable;

/**
 * Tree model over the panels of a tree dialog.
 */
public class PanelTreeModel extends DefaultTreeModel implements Refreshable {

    private final ConfigurationStep firstPanel;
    private final ConfigurationStep lastPanel;
    /**
     * 0 means not yet loaded, 1 means loading has started; only the first call to loadAll goes on
     * to load.
     */
    private int loadState = 0;

    public PanelTreeModel(TreeNode treeNode) {
        super(treeNode);
        // The root must be a PanelTreeNode that has a leaf with a panel, otherwise findLastLeaf
        // returns null and getPanel throws a NullPointerException.
        firstPanel = findFirstLeaf((PanelTreeNode) getRoot()).getPanel();
        lastPanel = findLastLeaf((PanelTreeNode) getRoot()).getPanel();
    }

    public ConfigurationStep getFirstPanel() {
        return firstPanel;
    }

    private PanelTreeNode findFirstLeaf(PanelTreeNode rootNode) {
        PanelTreeNode node = rootNode;

        if (null == rootNode) {
            return null;
        }
        // Depth-first search: leaves without a panel are skipped and later siblings are tried.
        for (int i = 0; i < getChildCount(node); i++) {
            PanelTreeNode child = (PanelTreeNode) getChild(node, i);
            if (true == isLeaf(child)) {
                if (null != child.getPanel()) {
                    return child;
                }
                continue;
            }
            child = findFirstLeaf(child);
            if (null != child) {
                return child;
            }
        }
        return null;
    }

    public PanelTreeNode findNode(final String name) {
        if (null != name) {
            return findNodeIn((PanelTreeNode) getRoot(), name);
        }
        return null;
    }

    private PanelTreeNode findNodeIn(PanelTreeNode node, final String name) {
        for (int i = 0; i < getChildCount(node); i++) {
            PanelTreeNode child = (PanelTreeNode) getChild(node, i);
            // The first match in pre-order wins, so two nodes with the same text resolve to the
            // earlier one.
            if (name.equals(child.getText())) {
                return child;
            }
            if (false == isLeaf(child)) {
                PanelTreeNode foundNode;
                foundNode = findNodeIn(child, name);
                if (null != foundNode) {
                    return foundNode;
                }
            }
        }
        return null;
    }

    public ConfigurationStep getLastPanel() {
        return lastPanel;
    }

    private PanelTreeNode findLastLeaf(PanelTreeNode rootNode) {
        PanelTreeNode node = (PanelTreeNode) rootNode.getLastLeaf();
        try {
            // Steps backwards through the pre-order sequence; if it runs past the root, the null
            // node throws and the method returns null.
            while (null == node.getPanel()) // Keep searching back until we find a leaf with a panel object
            {
                node = (PanelTreeNode) node.getPreviousNode();
            }
            return node;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * @return the panel that should be shown after the panel for the given name. Returns null if there is none
     */

    public ConfigurationStep nextPanel(String name) {
        PanelTreeNode node;
        ConfigurationStep panel = null;

        if (null == name) {
            // Report the first page...
            return firstPanel;
        }
        // lastPanel must not be null here; a tree with no panel leaf fails on this line.
        if (lastPanel.getName2().equals(name)) {
            return null; // The last page has the name, so no further pages to report
        }

        node = findNode(name);
        try {
            // Walks forward in pre-order, skipping panel-less group nodes; if there is no next
            // node, or the name is unknown, the exception path returns null.
            do {
                panel = ((PanelTreeNode) node.getNextNode()).getPanel();
                node = (PanelTreeNode) node.getNextNode();
            }
            while (null == panel);
            return panel;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * @return the panel that should be shown before the panel for the given name. Returns null if there is none
     */
    public ConfigurationStep previousPanel(String name) {
        PanelTreeNode node;
        ConfigurationStep panel = null;

        if (null == name) {
            // Report the last page...
            return lastPanel;
        }
        if (firstPanel.getName2().equals(name)) {
            return null; // The first page has the name, so no earlier pages to report
        }

        node = findNode(name);
        try {
            do {
                // The mirror of nextPanel: walks back in pre-order, and running out of nodes
                // returns null.
                panel = ((PanelTreeNode) node.getPreviousNode()).getPanel();
                node = (PanelTreeNode) node.getPreviousNode();
            }
            while (null == panel);
            return panel;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /** Disposes all panels, on the first call only */
    public void dispose() {
        // The synchronized block only sets the flag; two threads can both see 0 and both load.
        if (loadState == 0) {
            synchronized (this) {
                if (loadState == 0) {
                    loadState = 1;
                }
            }
        }
        else if (loadState == 1) {
            return;
        }

        ConfigurationStep panel = getFirstPanel();
        Vector names = new Vector();
        String nextName;
        // Panels are collected in navigation order, as given by nextPanel, from the first panel to
        // the last.
        while (null != panel) {
            nextName = panel.getName2();
            names.add(panel);
            panel = nextPanel(nextName);
        }

        Object[] toLoad = names.toArray();
        CollectionUtil.dispose(toLoad);
    }

}
