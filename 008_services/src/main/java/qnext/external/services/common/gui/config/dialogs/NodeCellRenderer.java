/*
 * Renders each tree row as a label using the tree's normal colours, or its selection colours when
 * the row is selected. The focused row gets the border passed to the constructor, and every other
 * row gets a line border in the tree's background colour. A selected row requires the tree to be
 * an InstanceTree, because the selection colours are read from it. Rows whose node holds a panel
 * that cannot show get grey text and unselected styling, which overrides both selection and focus.
 */
package qnext.external.services.common.gui.config.dialogs;

import com.zalrelix.skin.InstanceTree;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 A custom TreeCellRenderer class for the JTree.
 */
class NodeCellRenderer extends DefaultTreeCellRenderer {

    private Color lastBackground;
    private Border defaultBorder;
    private Border selectedBorder;

    public NodeCellRenderer(Border selectedBorder) {
        super();
        this.selectedBorder = selectedBorder;
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean Selected, boolean Expanded, boolean Leaf, int Row, boolean Focused) {
        JLabel component = (JLabel) super.getTreeCellRendererComponent(tree, value, Selected, Expanded, Leaf, Row, Focused);

        if (false == Selected) {
            component.setForeground(tree.getForeground());
            component.setBackground(tree.getBackground());
            component.setOpaque(tree.isOpaque());
        }
        else {
            component.setForeground(((InstanceTree) tree).getSelectionForeground());
            component.setBackground(((InstanceTree) tree).getSelectionBackground());
            component.setOpaque(true);
        }

        // The border is rebuilt only when the tree background reference changes, so a single
        // border object is shared across rows.
        if (tree.getBackground() != lastBackground) {
            lastBackground = tree.getBackground();
            defaultBorder = BorderFactory.createLineBorder(lastBackground);
        }

        if (Focused) {
            component.setBorder(selectedBorder);
        }
        else {
            component.setBorder(defaultBorder);
        }

        // The icon is cleared first so that values which are not PanelTreeNodes show no icon.
        component.setIcon(null);

        // Nodes holding a panel that cannot be shown are drawn greyed out
        if (value instanceof PanelTreeNode) {
            PanelTreeNode treeNode = (PanelTreeNode) value;
            component.setIcon(treeNode.getIcon());
            // A node without a panel is never greyed out.
            if (null != treeNode.getPanel() && false == treeNode.getPanel().canShow()) {
                component.setForeground(new Color(128, 128, 128));
                component.setBackground(tree.getBackground());
                component.setBorder(defaultBorder);
                component.setOpaque(tree.isOpaque());
            }
        }

        return component;
    }
}
