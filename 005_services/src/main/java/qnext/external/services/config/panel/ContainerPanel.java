package qnext.external.services.config.panel;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.skin.MenuItemText;
import qnext.external.services.skin.XmlSkinBase;

/**
 * A panel that can include other panels as children.
*/
public class ContainerPanel extends XmlSkinBase {

    protected InstancePanel container;
    private InstanceLabel subTitleLabel;
    private InstanceLabel descriptionLabel;

    /**
     * Property names sent to the skin; they must match the names the skin defines.
     */
    private static final String showInContainerProperty = "ShowInContainer";
    private static final String iconVisibleProperty = "IconVisible";
    private static final String subTitleVisibleProperty = "SubTitleVisible";
    private static final String separatorVisibleProperty = "SeparatorVisible";
    private static final String descriptionVisibleProperty = "DescriptionVisible";
    private static final String subTitleProperty = "TextSubTitle";
    private static final String descriptionProperty = "TextDescription";
    private static final String showOffsetedProperty = "ShowOffseted";

    /**
     * Create the appropriate properties table to be used as the source to
     * configuration properties.
     *
     * @return the set of keys to the resource properties
     */
    @Override
    protected MenuItemText createSettings() {
    	return ConfigurationPanelContainerKeys.getInstance();
    }

    /**
     * Initializes the Container.
     */
    @Override
    protected void onInitialize() {
        super.onInitialize();
        this.bindComponents();
    }

    /**
     * Retrieves from the skin the components which contains the configuration
     * panels as children.
     */
    protected void bindComponents() {
    	// All three components must exist in the skin; a missing one stays null, and later setters
    	// on it throw.
    	this.container = (InstancePanel)findQueryComponent(((ConfigurationPanelContainerKeys)this.settings).wrapperKey);
 
        this.subTitleLabel = 
            (InstanceLabel) findQueryComponent(((ConfigurationPanelContainerKeys)this.settings).titleLabelKey);
        
        this.descriptionLabel =  
            (InstanceLabel) findQueryComponent(((ConfigurationPanelContainerKeys)this.settings).infoLabelKey);
    }

    /**
     * Loads the component properties from the skin.
     */
    @Override
    public void loadSkinExtension2() {
        super.loadSkinExtension2();
    }

    /**
     * Assigns a new layout to the container of the configuration panels.
     *
     * @param borderLayout  Layout
     */
    public void setContainerLayout(BorderLayout borderLayout) {
        this.container.setLayout(borderLayout);
    }

    /**
     * Remove all the children of the container
     */
    public void clearContainer() {
    	this.container.removeAll();
    }
    
    /**
     * Adds a panel to the container
     *
     * @param currentPanel the panel to add.
     */
    public void addToContainer(JComponent currentPanel) {
		this.container.add(currentPanel);    	
    }

    /**
	 * Forces the proper re-layout of the contained components.
	 */	
	public void refreshLayout() {
		this.getSkinContentPane2().resizeComponents();
		this.container.repaint();
	}

    /**
     * Null is shown as an empty string, so labels are cleared instead of failing.
     */
    private void setTextProperty(String propertyName, String propertyValue){
    	
    	if(null == propertyValue) {
    		propertyValue = "";
    	}

    	if((ContainerPanel.subTitleProperty).equals(propertyName)) {
    		this.subTitleLabel.setText(propertyValue);
    	}
    	else if((ContainerPanel.descriptionProperty).equals(propertyName)) {
    		this.descriptionLabel.setText(propertyValue);
    	}
    	else {
    		// Reached only for a name that is not one of the two text properties; it is logged,
    		// not thrown.
    		DebugLog.log("Uknown property id: " + propertyName, DebugLog.LogLevel.INFO, true);
    	}
    }

    /**
     * Changes the description of the panel currently shown in the container.
     *
     * @param value the new description
     */
    public void setDescription(String value) {
        setTextProperty(ContainerPanel.descriptionProperty, value);
    }

    /**
     * Changes the sub title of the panel currently shown in the container.
     *
     * @param value the new sub title
     */
    public void setSubTitle(String value) {
        setTextProperty(ContainerPanel.subTitleProperty, value);
    }
    
    /**
     * Changes whether the panel currently shown in the container is offset.
     *
     * @param value the new flag
     */
    public void setShowOffseted(boolean value) {
    	setBooleanProperty(ContainerPanel.showOffsetedProperty, String.valueOf(value));
    }    
    
    
    
    /**
     * Changes whether the panel currently shown is displayed in the container.
     *
     * @param value the new flag
     */
    public void setShowInContainer(boolean value) {
    	setBooleanProperty(ContainerPanel.showInContainerProperty, String.valueOf(value));
    }

    /**
     * Changes the sub title visibility of the panel currently shown in the
     * container.
     *
     * @param value the new isVisible flag
     */
    public void setSubTitleVisible(boolean value) {
    	setBooleanProperty(ContainerPanel.subTitleVisibleProperty, String.valueOf(value));
    }

    /**
     * Changes the separator line visibility of the panel currently shown in the
     * container.
     *
     * @param value the new isVisible flag
     */
    public void setSeparatorVisible(boolean value) {
    	setBooleanProperty(ContainerPanel.separatorVisibleProperty, String.valueOf(value));
    }

    /**
     * Changes the info visibility of the panel currently shown in the
     * container.
     *
     * @param value the new isVisible flag
     */
    public void setDescriptionVisible(boolean value) {
    	setBooleanProperty(ContainerPanel.descriptionVisibleProperty, String.valueOf(value));
    }

    /**
     * Changes the icon visibility of the panel currently shown in the container.
     *
     * @param value the new isVisible flag
     */
    public void setIconVisible(boolean value) {
    	setBooleanProperty(ContainerPanel.iconVisibleProperty, String.valueOf(value));
    }

    /**
     * The action fires only when the stored value actually changes, so repeating the same value
     * does not notify listeners again.
     */
    private void setBooleanProperty(String propertyName, String newValue) {

    	if(true == updatePropertyIfChanged(propertyName, newValue)) {
    		fireActionPerformed();
    	}    	
    }  
}
