package qnext.external.services.common.gui.config.dialogs;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.common.gui.config.ConfigurationStep;

/**
 * Tree node that either wraps a ConfigurationStep or stands alone with its own icon, text and
 * label; the panel, when present, always takes precedence over the stored values.
 */
public class PanelTreeNode extends DefaultMutableTreeNode {

    /** Private data-members - when a panel object is held, the icon, text and label
     are fetched and returned directly from it. */

    private ConfigurationStep panel;
    private ImageIcon icon;
    private String text;
    private String fallbackLabel; // The label to show when there is no panel

    /**
     * Constructor for a node that may have no panel - the name, icon
     * and label properties are used in that case.
     */

    PanelTreeNode(ConfigurationStep panel, ImageIcon icon, String name, String fallbackLabel) {
        // With a panel the icon and name arguments are ignored and fallbackLabel stays null, since
        // every getter reads from the panel instead.
        if (null != panel) {
            this.panel = panel;
            this.text = panel.getName2();
        }
        else {
            this.panel = null;
            this.icon = icon;
            this.text = name;
            this.fallbackLabel = fallbackLabel;
        }
    }

    /**
     * Constructor for a node that is directly based on a panel object
     *
     * @param panel
     */
    public PanelTreeNode(ConfigurationStep panel) {
        // Rejecting null here keeps this constructor from producing a panel-less node with null
        // text and label.
        if (null == panel)
            throw new IllegalArgumentException("The panel cannot be null");
        this.panel = panel;
        this.text = panel.getName2();
    }

    /**
     * Returns the icon for the node. Delegated to the held panel object if one was passed at construction.
     */
    public Icon getIcon() {
        if (null != panel) {
            return panel.getIcon();
        }
        return icon;
    }

    /**
     * Returns the panel object
     */
    public ConfigurationStep getPanel() {
        return panel;
    }

    /**
     * Returns the text to display for this node. Delegated to the held panel object if one was passed at construction.
     */
    public String getText() {
        // The name is read from the panel on every call, so the text cached at construction is
        // only used when there is no panel.
        if (null != panel)
            return panel.getName2();
        else
            return text;
    }

    /**
     * A potentially longer label / description of the node. Delegated to the held panel object if one was passed at construction.
     */
    public String getLabel() {
        if (null != panel)
            return panel.getTitleText();
        else
            return fallbackLabel;
    }

    /**
     * The tree shows the label of the node.
     */
    public String toString() {
        // The default tree renderer draws toString, so the tree shows the label, not the text used
        // for lookups by name.
        return getLabel();
    }

    /**
     * Creates an empty node
     */
    public static PanelTreeNode createEmpty() {
        return new PanelTreeNode(null, null, "", "");
    }

    /**
     * Text and label are the same string, so such a node shows and is found under one name.
     */
    public static PanelTreeNode createWithText(String text) {
        return new PanelTreeNode(null, null, text, text);
    }

}
