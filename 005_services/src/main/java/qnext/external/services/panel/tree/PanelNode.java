/*
 * Tree node for the configuration panel tree that either wraps a ConfigurationPanel or stands
 * alone with its own icon and texts. When a panel is present, the icon, text and display name are
 * read from the panel on every call. The stored values are used only for panel-less nodes, such as
 * group or placeholder nodes built by the factories.
 */
package qnext.external.services.panel.tree;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.external.services.wizard.config.ConfigurationPanel;

public class PanelNode extends DefaultMutableTreeNode {

	private ConfigurationPanel panel;	
	private ImageIcon icon;
	private String text;
	private String fallbackText;
	
	/**
	 * With a panel, the icon and fallbackText arguments are dropped and text is copied from the
	 * panel name. Without a panel, all three values given are kept.
	 */
	PanelNode(ConfigurationPanel panel, ImageIcon icon, String text, String fallbackText) {
		super();
        
		if(null != panel) {
            this.panel = panel;
            this.text = panel.getName();
        }
        else {
    		this.panel = null;
            this.icon = icon;
            this.text = text;
            this.fallbackText = fallbackText;
        }
	}

	/**
	 * Public entry point that accepts only a real panel and throws IllegalArgumentException on
	 * null.
	 */
	public PanelNode(ConfigurationPanel panel) {
		super();
        
		if(null != panel) {
            this.panel = panel;
            text = panel.getName();
        }
        else {
    		throw new IllegalArgumentException("The panel cannot be null");
        }
	}
    

    /**
    * @return Icon the icon of this node
    */
   public Icon getIcon() {
   	// Prefers the panel's current icon and falls back to the stored one only for panel-less nodes.
   	Icon result = null;
   	
   	if(null != this.panel) {
   		result = this.panel.getIcon();
   	}
   	else {
   		result = this.icon;
   	}
   	
   	return result;
   }	
   
	public ConfigurationPanel getPanel() {
		return this.panel;
	}	
	
   /**
    * @return String retrieves the text of the node
    */
   public String getText() {
   	String text = null;
   	
   	if(null != this.panel) {
   		text = this.panel.getName();
   	}
   	else {
   		text = this.text;
   	}
   	
   	return text;
   }
	
   /**
    * @return String retrieves the display name of the node
    */
   public String getDisplayName() {
   	// For panel nodes the display name is the panel's header title, not its name, so getText and
   	// getDisplayName can differ.
   	String text = null;
   
   	if(null != this.panel) {
   		text = this.panel.getHeaderTitle();
   	}
   	else {
   		text = this.fallbackText;
   	}
   	
   	return text;
   }	
   	
   @Override
   public String toString() {
   	return getDisplayName();
   }
   
   
	/**
	 * Panel-less node with empty text and display name, so toString returns "".
	 */
	public static PanelNode newEmptyNode() {
		return new PanelNode(null, null, "", "");
	}
	
	/**
	 * The same name serves as both the lookup text and the displayed label.
	 */
	public static PanelNode newNode(String name) {
		return new PanelNode(null, null, name, name);
	}	
}
