/*
 * Binds the highlight options panel, whose layout comes from HighlightSkin, to its list and its
 * enable checkbox. onLoaded finds both fields by skin key, and they stay null until it runs.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class HighlightOptions extends ConfigurablePanel {

	private InstanceList list;
	private InstanceCheckBox highlightCheckBox;

	@Override
	protected SkinComponentBase createTemplate() {
		return HighlightSkin.getInstance();
	}

	@Override
	protected void onLoaded() {
		super.onLoaded();
		HighlightSkin skin = (HighlightSkin) getSkin();
		list = (InstanceList) findComponent(skin.highlightListKey);
		highlightCheckBox = (InstanceCheckBox) findComponent(skin.enableCheckBoxKey);
	}

	public InstanceList getList() {
		return list;
	}

	public boolean isHighlightChecked() {
		return highlightCheckBox.isSelected();
	}

	public void setHighlightChecked(boolean enable) {
		// fireUpdate runs only when updateProperty returns true, while the checkbox listeners run
		// on every call, even when the value is unchanged.
		if (true == updateProperty("HighlightCheckboxSelected", String.valueOf(enable))) {
			fireUpdate();
		}
		fireHighlightChecked();
	}

	private void fireHighlightChecked() {
		ActionListener[] listeners = highlightCheckBox.getActionListeners();
		for (int i = 0; i < listeners.length; i++) {
			// Each listener gets an event whose source is the panel's component, not the checkbox,
			// and whose command is null.
			ActionEvent event = new ActionEvent(getComponent(), ActionEvent.ACTION_FIRST, null);
			listeners[i].actionPerformed(event);
		}
	}

	public void setListItemSelected(boolean isSelected) {
		if (true == updateProperty("ListItemSelected", String.valueOf(isSelected))) {
			fireUpdate();
		}
	}
}
