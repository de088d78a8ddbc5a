/*
 * Provides the option tree of the control panel: a hidden root whose children are folder nodes
 * holding ControlPath and leaves holding ControlItem, one per page. The tree owns the model the
 * panel fills during registration and serves as the model's sort helper through compareNodes. Its
 * renderer draws folder and page icons and greys pages the panel reports as not accessible. A
 * single mouse press on a page row selects it and starts a new thread that asks the panel to
 * activate that page on the event thread, so the mouse handler returns at once.
 */
package com.zalrelix.skin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class SkinControlTree extends InstanceTree implements
        GenericTreeModel.GenericTreeSort
{
    /**
     * Hidden by setRootVisible(false); its children are the top-level folders.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(
            new SkinControlTree.ControlPath("Root"));
    protected GenericTreeModel model = new GenericTreeModel(rootNode, this);
    /**
     * Grey fallback, replaced by the skin's Color.Inaccessible when the tree frame defines it.
     */
    private Color inaccessibleColor = new Color(128, 128, 128);
    private SkinControlPanel panel = null;

    public SkinControlTree(SkinControlPanel panel, ComponentTree cTree,
                           FrameTree fTree, Insets borders)
    {
        super(panel, cTree, fTree, borders);
        InstanceTree.InstanceTreeUI tui = (InstanceTree.InstanceTreeUI)getUI();
        tui.setRightChildIndent(9);
        tui.setLeftChildIndent(5);
        this.panel = panel;
        this.inaccessibleColor = fTree.resolveColor("Color.Inaccessible",
                this.inaccessibleColor);
        // setBusy in the panel switches back to this hand cursor when work ends.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setRootVisible(false);
        setShowsRootHandles(true);
        setCellRenderer(new UserTreeCellRenderer());
        addMouseListener(new UserTreeAdapter(this));
    }

    /**
     * True when node1's label sorts before node2's under case-sensitive String.compareTo: Audio
     * before video is true because 'A' (65) is below 'v' (118), while audio before Video is false
     * because 'a' (97) is above 'V' (86).
     */
    public boolean compareNodes(DefaultMutableTreeNode node1,
                                DefaultMutableTreeNode node2)
    {
        return node1.toString().compareTo(node2.toString()) < 0;
    }

    /**
     * User object of a folder node, labelled by its path piece.
     */
    protected static class ControlPath
    {
        public String text;
        private boolean iconLoaded = false;
        private ImageIcon icon = null;

        public ControlPath(String text)
        {
            this.text = text;
        }

        public ImageIcon getIcon()
        {
            // The image is looked up at most once; iconLoaded stops retries when none is found,
            // for example for control.panel.tree.General.
            if (this.icon == null && !this.iconLoaded)
            {
                this.iconLoaded = true;
                this.icon = Skin.findImage("control.panel.tree."
                        + this.text, true);
            }
            return this.icon;
        }

        public String toString()
        {
            return this.text;
        }
    }

    /**
     * User object of a page: link or reglink names the template, parent is the realized page panel
     * (null until loaded), and node is null for items kept out of the tree.
     */
    protected static class ControlItem
    {
        public String text = null;
        public ImageIcon icon = null;
        public FrameTemplate link = null;
        public InstancePanel parent = null;
        public SkinControlPaneBridge bridge = null;
        public DefaultMutableTreeNode node = null;
        public SkinRegisteredFrame reglink = null;

        public ControlItem(String text, ImageIcon icon, FrameTemplate link)
        {
            this.text = text;
            this.link = link;
        }

        /**
         * An object of neither type leaves both link and reglink null.
         */
        public ControlItem(String text, Object link)
        {
            this.text = text;
            if (link instanceof FrameTemplate)
            {
                this.link = (FrameTemplate)link;
            }
            if (link instanceof SkinRegisteredFrame)
            {
                this.reglink = (SkinRegisteredFrame)link;
            }
        }

        public ImageIcon getIcon()
        {
            return this.icon;
        }

        public String toString()
        {
            return this.text;
        }
    }

    /**
     * Caches a border in the tree's background colour and rebuilds it when that background
     * changes; the focused cell gets a border in the skin's focus colour.
     */
    private class UserTreeCellRenderer extends DefaultTreeCellRenderer
    {
        private Color background = Color.BLACK;
        private Border selectedBorder = BorderFactory.createLineBorder(panel
                .getSkin().getFocusColor());
        private Border normalBorder = BorderFactory
                .createLineBorder(this.background);

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus)
        {
            JLabel leaf_b = (JLabel)super.getTreeCellRendererComponent(tree,
                    value, sel, expanded, leaf, row, hasFocus);
            if (!sel)
            {
                leaf_b.setForeground(((InstanceTree)tree).getForeground());
                leaf_b.setBackground(((InstanceTree)tree).getBackground());
                leaf_b.setOpaque(tree.isOpaque());
            }
            else
            {
                leaf_b.setForeground(((InstanceTree)tree)
                        .getSelectionForeground());
                leaf_b.setBackground(((InstanceTree)tree)
                        .getSelectionBackground());
                leaf_b.setOpaque(true);
            }
            // Colours are compared by reference, so any new Color object causes a rebuild.
            if (((InstanceTree)tree).getBackground() != this.background)
            {
                this.background = ((InstanceTree)tree).getBackground();
                this.normalBorder = BorderFactory
                        .createLineBorder(this.background);
            }
            if (hasFocus)
            {
                leaf_b.setBorder(this.selectedBorder);
            }
            else
            {
                leaf_b.setBorder(this.normalBorder);
            }
            // Cleared first so a node holding neither user object type shows no icon.
            leaf_b.setIcon(null);
            if (value instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode)value;
                if (tn.getUserObject() instanceof SkinControlTree.ControlItem)
                {
                    SkinControlTree.ControlItem item = (SkinControlTree.ControlItem)tn
                            .getUserObject();
                    leaf_b.setIcon(item.getIcon());
                    // Inaccessible pages keep the normal background and border even when selected
                    // or focused, so they never look chosen.
                    if (!panel.isAccessible(item.link))
                    {
                        leaf_b.setForeground(inaccessibleColor);
                        leaf_b.setBackground(((InstanceTree)tree)
                                .getBackground());
                        leaf_b.setBorder(this.normalBorder);
                        leaf_b.setOpaque(tree.isOpaque());
                    }
                }
                else if (tn.getUserObject() instanceof SkinControlTree.ControlPath)
                {
                    leaf_b.setIcon(((SkinControlTree.ControlPath)tn
                            .getUserObject()).getIcon());
                }
            }
            return leaf_b;
        }
    }

    /**
     * Keeps page activation off the event thread that delivered the click.
     */
    private class GUIThread extends Thread
    {
        private SkinControlTree.ControlItem item = null;

        public GUIThread(SkinControlTree.ControlItem item)
        {
            this.item = item;
        }

        public void run()
        {
            panel.activateItemOnEdt(this.item);
        }
    }

    public class UserTreeAdapter extends MouseAdapter
    {
        private SkinControlTree tree = null;

        public UserTreeAdapter(SkinControlTree tree)
        {
            this.tree = tree;
        }

        private void handlePopupTrigger(final TreePath sel, MouseEvent ev)
        {
            if (ev.isPopupTrigger())
            {
            }
        }

        /**
         * Only a single click on a page starts activation; folders and later clicks of a double
         * click do nothing here.
         */
        private void handleClick(final TreePath sel, final int clickcount)
        {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode)sel
                    .getLastPathComponent();
            if (node != null)
            {
                final Object obj = node.getUserObject();
                if (obj != null)
                {
                    if (clickcount == 1
                            && obj instanceof SkinControlTree.ControlItem)
                    {
                        SkinControlTree.ControlItem item = (SkinControlTree.ControlItem)obj;
                        new SkinControlTree.GUIThread(item).start();
                    }
                }
            }
        }

        /**
         * A press on a row selects it before handling; a press outside every row clears the
         * selection.
         */
        public void mousePressed(MouseEvent ev)
        {
            if (this.tree.getRowForLocation(ev.getX(), ev.getY()) != -1)
            {
                TreePath sel = this.tree.getPathForLocation(ev.getX(), ev
                        .getY());
                this.tree.setSelectionPath(sel);
                handleClick(sel, ev.getClickCount());
                handlePopupTrigger(sel, ev);
            }
            else
            {
                tree.clearSelection();
            }
        }

        /**
         * Popup triggers are checked on both press and release because which event reports one
         * depends on the platform.
         */
        public void mouseReleased(MouseEvent ev)
        {
            if (this.tree.getRowForLocation(ev.getX(), ev.getY()) != -1)
            {
                TreePath sel = this.tree.getPathForLocation(ev.getX(), ev
                        .getY());
                handlePopupTrigger(sel, ev);
            }
        }
    }
}
