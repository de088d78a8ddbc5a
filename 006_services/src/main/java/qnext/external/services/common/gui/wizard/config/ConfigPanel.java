/*
 * Provides a skinned settings panel whose body is a wrapper panel that callers fill, lay out and
 * refresh, plus a title label and an info label. The skin is the shared
 * ConfigurationPanelContainer. When loading finishes, the wrapper and the labels are looked up by
 * that skin's keys, so every method that touches them needs loading to have run first. Text
 * setters write to the labels directly. The visibility and placement setters turn a boolean into a
 * "true" or "false" skin property and fire an update only when that property changes.
 */
package qnext.external.services.common.gui.wizard.config;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.common.gui.skin.ComponentSkin;
import qnext.external.services.common.gui.skin.SkinPanel;
import qnext.external.services.debuglog.DebugLog;

public class ConfigPanel extends SkinPanel
{
	protected InstancePanel wrapperPanel;
    private InstanceLabel titleLabel;
    private InstanceLabel infoLabel;

    private static final String SHOW_IN_CONTAINER = "ShowInContainer";
	private static final String ICON_VISIBLE = "IconVisible";
	private static final String SUB_TITLE_VISIBLE = "SubTitleVisible";
	private static final String SEPARATOR_VISIBLE = "SeparatorVisible";
	private static final String DESCRIPTION_VISIBLE = "DescriptionVisible";

	private static final String TEXT_SUB_TITLE = "TextSubTitle";
	private static final String TEXT_DESCRIPTION = "TextDescription";

	private static final String SHOW_OFFSETED = "ShowOffseted";

    @Override
    protected ComponentSkin getComponentSkin()
	{
		// Every instance returns the same skin object, so all config panels look up the same three
		// component keys.
		return ConfigurationPanelContainer.getInstance();
	}
	
	@Override
	protected void onLoaded()
	{
		super.onLoaded();
		// Binding runs after super.onLoaded() so the lookups search the loaded skin; before this
		// the wrapper and labels are null.
		bindComponents();		
	}

    protected void bindComponents()
	{
		// componentSkin is cast to ConfigurationPanelContainer, the type getComponentSkin returns,
		// to read its wrapper, title and info keys.
		wrapperPanel = (InstancePanel)findComponent(((ConfigurationPanelContainer) componentSkin).wrapperKey);
        titleLabel = (InstanceLabel)findComponent(((ConfigurationPanelContainer) componentSkin).titleLabelKey);
        infoLabel = (InstanceLabel)findComponent(((ConfigurationPanelContainer) componentSkin).infoLabelKey);
	}

	@Override
	public void onShow()
	{
		super.onShow();
	}
		
	public void setPanelLayout(BorderLayout borderLayout)
	{
		wrapperPanel.setLayout(borderLayout);
	}

	public void clearPanel()
	{
		wrapperPanel.removeAll();
	}

	public void addComponent(JComponent panel)
	{
		wrapperPanel.add(panel);
	}

	public void refreshPanel()
	{
		// The window resizes its components before the wrapper repaints, so the repaint shows
		// children at their updated size.
		getSkinWindow().resizeComponents();
		wrapperPanel.repaint();
	}

    private void setTextProperty(String id, String text)
    {
        // A null text becomes an empty string, so setSubTitle(null) blanks the label instead of
        // passing null on.
        if (null == text)
            text = "";

        if(TEXT_SUB_TITLE.equals(id))
        {
           titleLabel.setText(text);
        }
        else if (TEXT_DESCRIPTION.equals(id))
        {
            infoLabel.setText(text);
        }
        else
        {
            // Only the two text ids reach a label; any other id is logged as a warning and changes
            // nothing.
            DebugLog.log("Uknown property id: " + id , DebugLog.LogLevel.WARNING, true);
        }
    }

    public void setDescription(String description)
	{
		setTextProperty(TEXT_DESCRIPTION, description);
	}

	public void setSubTitle(String subTitle)
	{
		setTextProperty(TEXT_SUB_TITLE, subTitle);
	}

	public void setShowOffseted(boolean isVisible)
	{
		applyStateProperty(SHOW_OFFSETED, String.valueOf(isVisible));
	}
	
	public void setShowInContainer(boolean isVisible)
	{
		applyStateProperty(SHOW_IN_CONTAINER, String.valueOf(isVisible));
	}

	public void setSubTitleVisible(boolean isVisible)
	{
		applyStateProperty(SUB_TITLE_VISIBLE, String.valueOf(isVisible));
	}

	public void setSeparatorVisible(boolean isVisible)
	{
		applyStateProperty(SEPARATOR_VISIBLE, String.valueOf(isVisible));
	}

	public void setDescriptionVisible(boolean isVisible)
	{
		applyStateProperty(DESCRIPTION_VISIBLE, String.valueOf(isVisible));
	}

	public void setIconVisible(boolean isVisible)
	{
		applyStateProperty(ICON_VISIBLE, String.valueOf(isVisible));
	}

	// revalidates only when the property value actually changed
	private void applyStateProperty(String state, String visibility)
	{
		if (updateProperty(state, visibility))
			fireUpdate();
	}
}
