/*
 * Wraps a configuration panel: after the skin loads, it binds a wrapper panel plus title and
 * description labels by the keys of the shared ConfigPanelContainerSkin. Callers fill the wrapper
 * with components and set the label texts directly. Visibility and layout flags go through
 * updateProperty and trigger a skin update only when their value changes. The panel and label
 * methods need onLoaded to have run first, since their fields are set only in bindComponents.
 */
package qnext.external.services.common.gui.configpanel;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.gui.skin.MenuItemKeys;
import qnext.external.services.common.gui.skin.XmlSkinGui;

/**
 * Base class for ConfigurationPanels' wrap panels.
 */
public class ConfigPanelView extends XmlSkinGui {

	protected InstancePanel panel;
	private InstanceLabel titleLabel;
	private InstanceLabel descriptionLabel;

	private static final String SHOW_IN_CONTAINER = "ShowInContainer";
	private static final String ICON_VISIBLE = "IconVisible";
	private static final String SUB_TITLE_VISIBLE = "SubTitleVisible";
	private static final String SEPARATOR_VISIBLE = "SeparatorVisible";
	private static final String DESCRIPTION_VISIBLE = "DescriptionVisible";
	private static final String TEXT_SUB_TITLE = "TextSubTitle";
	private static final String TEXT_DESCRIPTION = "TextDescription";
	private static final String SHOW_OFFSETED = "ShowOffseted";

	@Override
	protected MenuItemKeys createSkin() {
		// Every view shares this same key set instance.
		return ConfigPanelContainerSkin.getInstance();
	}

	@Override
	protected void onLoaded() {
		// Components can only be found after the skin is loaded, so binding must follow
		// super.onLoaded().
		super.onLoaded();
		bindComponents();
	}

	protected void bindComponents() {
		// The casts rely on createSkin returning a ConfigPanelContainerSkin; each component is
		// looked up by one of that skin's keys.
		panel = (InstancePanel) findComponent(((ConfigPanelContainerSkin) skin).wrapperPanelKey);
		titleLabel = (InstanceLabel) findComponent(((ConfigPanelContainerSkin) skin).titleLabelKey);
		descriptionLabel = (InstanceLabel) findComponent(((ConfigPanelContainerSkin) skin).infoLabelKey);
	}

	public void refreshView() {
	}

	public void setPanelLayout(BorderLayout layout) {
		panel.setLayout(layout);
	}

	public void clearPanel() {
		panel.removeAll();
	}

	public void addComponent(JComponent comp) {
		panel.add(comp);
	}

	/**
	 * Resizes the skin content pane before repainting, so added or removed components are laid out
	 * first.
	 */
	public void refresh() {
		getSkinFrame().getSkinContentPane().resizeComponents();
		panel.repaint();
	}

	private void setTextProperty(String key, String value) {
		// A null text clears the label instead of being passed on.
		if(null == value)
			value = "";
		if(TEXT_SUB_TITLE.equals(key)) {
			titleLabel.setText(value);
		} else if(TEXT_DESCRIPTION.equals(key)) {
			descriptionLabel.setText(value);
		}else {
			DebugLog.log("Uknown property id: " + key,
					DebugLog.LogLevel.INFO, true);
		}
	}

	public void setDescriptionText(String descr) {
		setTextProperty(TEXT_DESCRIPTION, descr);
	}

	public void setSubTitleText(String subtitle) {
		setTextProperty(TEXT_SUB_TITLE, subtitle);
	}

	public void setShowOffseted(boolean offset) {
		// Each flag is stored as the string "true" or "false".
		setBooleanProperty(SHOW_OFFSETED, String.valueOf(offset));		
	}

	public void setShowInContainer(boolean val) {
		setBooleanProperty(SHOW_IN_CONTAINER, String.valueOf(val));
	}

	public void setSubTitleVisible(boolean val) {
		setBooleanProperty(SUB_TITLE_VISIBLE, String.valueOf(val));
	}

	public void setSeparatorVisible(boolean val) {
		setBooleanProperty(SEPARATOR_VISIBLE, String.valueOf(val));
	}

	public void setDescriptionVisible(boolean val) {
		setBooleanProperty(DESCRIPTION_VISIBLE, String.valueOf(val));
	}

	public void setIconVisible(boolean val) {
		setBooleanProperty(ICON_VISIBLE, String.valueOf(val));
	}

	/**
	 * Skin states are reapplied only when updateProperty reports a change, so setting the same value
	 * again does no repaint work.
	 */
	private void setBooleanProperty(String key, String value) {
		if(updateProperty(key, value)) {
			fireUpdate();
		}
	}

}//end class ConfigPanelView
