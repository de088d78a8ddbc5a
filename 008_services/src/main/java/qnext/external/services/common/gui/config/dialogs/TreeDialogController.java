package qnext.external.services.common.gui.config.dialogs;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.StatusControl;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.EventListener;

import javax.swing.BorderFactory;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class TreeDialogController {

    /** Status information controller */
    private StatusControl statusControl;

    /** Label beneath instance table. */
    protected InstanceLabel statusLabel;

    /** Reference to the Tree to operate upon. */
    private InstanceTree tree;

    /** Item (if tree present) or summary panel to remove and add instances from/to. */
    protected InstancePanel panel;

    /** Dialog within which to apply the tree */
    protected SkinDialog dialog;

    protected TreeDialogController(SkinDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows a message that replaces the error pane for a period of time
     *
     * @param msg the message
     */
    protected void showStatusTimed(String msg) {
        if (statusControl != null) {
            statusControl.setStatus("");  //clear existing messages
            statusControl.setTimedStatus(2, msg);
        }
    }

    /**
     * Shows a status message
     *
     * @param msg the message
     */
    protected void showStatus(String msg) {
        if (statusControl != null) {
            statusControl.setStatus(msg);
        }
    }

    /**
     * Set the tree instance to operate upon.
     */
    public void setTree(InstanceTree tree) {
        this.tree = tree;
    }

    /**
     * Single selection is required because getSelectedName reads only the last selected path
     * component.
     */
    private void configureTree() {
        // Set up the tree...
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The focus border colour is taken from the skin once, so a later skin colour change is
        // not picked up by this renderer.
        tree.setCellRenderer(new NodeCellRenderer(BorderFactory.createLineBorder(dialog.getSkin().getFocusColor())));
        tree.setRootVisible(false);
        tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        tree.setShowsRootHandles(true);
    }

    private void expandAll(boolean expand) {
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        // Traverse tree from root
        setExpandedRecursive(new TreePath(root), expand);
    }

    /**
     * Children are expanded before their parent so that every level ends up open in a single pass.
     */
    private void setExpandedRecursive(TreePath parent, boolean expand) {
        TreeNode node = (TreeNode) parent.getLastPathComponent();
        // This test is always true, since a child count is never negative; leaves simply have an
        // empty enumeration.
        if (node.getChildCount() >= 0) {
            for (Enumeration e = node.children(); e.hasMoreElements();) {
                TreeNode n = (TreeNode) e.nextElement();
                TreePath path = parent.pathByAddingChild(n);
                setExpandedRecursive(path, expand);
            }
        }

        // Children are handled before the parent
        if (expand) {
            tree.expandPath(parent);
        }
        else {
            tree.collapsePath(parent);
        }
    }

    public void setPanel(InstancePanel panel) {
        this.panel = panel;
    }

    public void setStatusLabel(InstanceLabel statusLabel) {
        this.statusLabel = statusLabel;
    }

    public void initialize() {
        if (null != statusLabel) {
            statusControl = new StatusControl(statusLabel);
            // When the skin defines no colour, errors fall back to dark red (128, 0, 0).
            Color errorCol = dialog.getSkin().resolveColor("Wizard.Status.Error.Color", new Color(0x80, 0, 0));
            // Identity 2 is the same one that showStatusTimed passes to setTimedStatus, so timed
            // messages use this error colour.
            statusControl.registerIdentity(2, "error", errorCol);
        }
        if (null != tree) {
            configureTree();
        }
    }

    /**
     * Remove the component with the specified template name from the panel.
     */
    protected void removeChild(String templateName) {
        // The template name is ignored; the child template is removed from the panel without using
        // it.
        dialog.getSkin().utility.removeChildTemplate(this.dialog, panel, false);
    }

    /**
     * Add the component with the specified template name to the panel, under the index the
     * layout in it looks its components up by (wizard child names).
     */
    protected void addChild(String templateName, ApplicationCallback caller) {
        dialog.getSkin().utility.addChildTemplate(this.dialog, caller, templateName, panel, com.zalrelix.skin.Wizard.CHILD_INDEX);

    }

    protected void setModel(PanelTreeModel model) {
        if (null != tree) {
            tree.setModel(model);
            tree.repaint();
            expandAll(true);
        }
    }

    protected void addSelectionListener(EventListener listener) {
        if (null != tree) {
            tree.addTreeSelectionListener((TreeSelectionListener) listener);
        }
    }

    protected String getSelectedName() {
        if (tree != null) {
            PanelTreeNode node = (PanelTreeNode) tree.getLastSelectedPathComponent();
            if (null != node) {
                // For a group node the name of its first child is returned, so selecting a group
                // acts as selecting its first entry; a group with no children yields null.
                if (node.isLeaf()) {
                    return node.getText();
                }
                else if (node.getChildCount() > 0) {
                    PanelTreeNode firstLeaf = (PanelTreeNode) node.getChildAt(0);
                    return firstLeaf.getText();
                }
            }
        }
        return null;
    }

    /**
     * Both the tree and a matching node must exist, or this throws a NullPointerException.
     */
    protected void selectByName(String str) {
        PanelTreeModel model = (PanelTreeModel) tree.getModel();
        PanelTreeNode find = model.findNode(str);
        TreePath path = new TreePath(find.getPath());
        // Selecting the root first makes the following call a real change, so listeners fire even
        // when the target was already selected.
        tree.setSelectionPath(new TreePath(model.getRoot()));
        tree.setSelectionPath(path);
    }

    protected void setWidth2(int width) {
        try {
            // A tree inside a viewport inside a scroll pane is sized through the scroll pane, so
            // the width applies to the visible area.
            if (tree.getParent().getParent() instanceof InstanceScrollPane) {
                ((InstanceScrollPane) tree.getParent().getParent()).getComponentBounds().setWidth(width + "");
            }
            else {
                tree.getComponentBounds().setWidth(width + "");
            }
        }
        catch (NullPointerException ne) {
            tree.getComponentBounds().setWidth(width + "");
        }
        catch (Exception e) {
        }
    }

    protected void removeSelectionListener(EventListener el) {
        if (null != tree) {
            tree.removeTreeSelectionListener((TreeSelectionListener) el);
        }
    }

}
