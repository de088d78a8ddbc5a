/*
 * Skinned wrapper panel around configuration content, built from the ConfigurationPanelContainer
 * template. On load it binds a wrapper panel plus title and description labels; callers then clear
 * and fill the wrapper, set the subtitle and description text, and toggle display flags. Text
 * setters write straight to the labels, while flag setters go through updateProperty and fire an
 * update only when that call returns true. refreshLayout resizes the skin window before it
 * repaints the wrapper.
 */
package qnext.external.services.common.gui.config.panels;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

public class ConfigurationPanel extends XmlSkinLayout
{

    /**
     * The names below are the property keys that the flag setters pass to updateProperty; the two
     * Text names instead select a label in setTextProperty.
     */
    private static final String showInContainerProperty = "ShowInContainer";
    private static final String iconVisibleProperty = "IconVisible";
    private static final String subTitleVisibleProperty = "SubTitleVisible";
    private static final String separatorVisibleProperty = "SeparatorVisible";
    private static final String descriptionVisibleProperty = "DescriptionVisible";
    private static final String textSubTitleProperty = "TextSubTitle";
    private static final String textDescriptionProperty = "TextDescription";
    private static final String showOffsetedProperty = "ShowOffseted";

    /**
     * Null until bindComponents runs from onLoaded; the panel methods below use it directly.
     */
    protected InstancePanel panel;
    private InstanceLabel titleLabel;
    private InstanceLabel descriptionLabel;

    @Override
    protected SkinComponentBase createTemplate() {
        return ConfigurationPanelContainer.getInstance();
    }

    @Override
    protected void onLoaded()
    {
        super.onLoaded();
        bindComponents();
    }

    /**
     * Protected so subclasses can bind more components; an override that does not call super
     * leaves the panel and labels null.
     */
    protected void bindComponents()
    {
        panel = (InstancePanel) findComponent(((ConfigurationPanelContainer) template).wrapperKey);
        titleLabel = (InstanceLabel) findComponent(((ConfigurationPanelContainer) template).titleLabelKey);
        descriptionLabel = (InstanceLabel)findComponent(((ConfigurationPanelContainer) template).infoLabelKey);
    }

    @Override
    public void ensureSkinLoaded() {

        super.ensureSkinLoaded();
    }

    public void setLayout(BorderLayout layout)
    {
        panel.setLayout(layout);
    }

    public void clearPanel()
    {
        panel.removeAll();
    }

    public void addComponent(final JComponent component)
    {
        panel.add( component);
    }

    public void refreshLayout()
    {
        // Components are resized before the repaint, so the repaint draws the new layout.
        getSkinWindow().resizeComponents();
        panel.repaint();
    }

    private void setTextProperty(String textPropertyName, String textPropertyValue)
    {
        // Null text becomes "", so clearing a value empties the label instead of passing null to
        // setText.
        if(null == textPropertyValue) textPropertyValue = "";

        if(textSubTitleProperty.equals(textPropertyName))
        {
            titleLabel.setText(textPropertyValue);
        }
        else if(textDescriptionProperty.equals(textPropertyName))
        {
            descriptionLabel.setText(textPropertyValue);
        }
        else
            DebugLog.log("Uknown property id: " + textPropertyName, DebugLog.LogLevel.INFO, true);
    }

    public void setDescription(String text)
    {
        setTextProperty(textDescriptionProperty, text);
    }

    public void setSubTitle(String text)
    {
        setTextProperty(textSubTitleProperty, text);
    }

    /**
     * Each boolean is passed as the string "true" or "false", the same as in the other flag
     * setters.
     */
    public void setShowOffseted(boolean value)
    {
        setFlag(showOffsetedProperty, String.valueOf(value));
    }

    public void setShowInContainer(boolean value)
    {
        setFlag(showInContainerProperty, String.valueOf(value));
    }

    public void setSubTitleVisible(boolean value)
    {
        setFlag(subTitleVisibleProperty, String.valueOf(value));
    }

    public void setSeparatorVisible(boolean value)
    {
        setFlag(separatorVisibleProperty, String.valueOf(value));
    }

    public void setDescriptionVisible(boolean value)
    {
        setFlag(descriptionVisibleProperty, String.valueOf(value));
    }

    public void setIconVisible(boolean value)
    {
        setFlag(iconVisibleProperty, String.valueOf(value));
    }

    /**
     * fireUpdate runs only when updateProperty returns true, so a flag change for which it returns
     * false triggers no update.
     */
    private void setFlag(String propertyName, String propertyValue)
    {
        if(updateProperty(propertyName, propertyValue))
            fireUpdate();
    }
}
