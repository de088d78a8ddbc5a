/*
 * Binds the ignore options panel, laid out by the IgnoreOptions skin, to its enable checkbox and
 * ignore table. onLoaded fetches both by key, so getTable and isIgnoreChecked need the panel
 * loaded first.
 */
package qnext.external.services.irc.qnext.gui.qnext.options;

import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import qnext.external.services.common.gui.config.panels.ConfigurablePanel;
import qnext.external.services.common.gui.skin.SkinComponentBase;

public class IgnoreOptionsPanel extends ConfigurablePanel {

	private InstanceCheckBox ignoreCheckBox;

	private InstanceTable ignoreTable;

	@Override
	protected SkinComponentBase createTemplate() {
		return IgnoreOptions.getInstance();
	}

	@Override
	protected void onLoaded() {
		super.onLoaded();
		IgnoreOptions panel = (IgnoreOptions) getSkin();
		ignoreCheckBox = (InstanceCheckBox) findComponent(panel.ENABLE_KEY);
		ignoreTable = (InstanceTable) findComponent(panel.TABLE_IGNORE_KEY);
	}

	public InstanceTable getTable() {
		return ignoreTable;
	}

	public boolean isIgnoreChecked() {
		return ignoreCheckBox.isSelected();
	}

	public void setIgnoreChecked(boolean enable) {
		// fireUpdate runs only when updateProperty returns true; fireIgnoreChecked follows on
		// every call, so the checkbox's own listeners react as if it had been clicked.
		if (true == updateProperty("IgnoreCheckboxSelected", String.valueOf(enable))) {
			fireUpdate();
		}
		fireIgnoreChecked();
	}

	private void fireIgnoreChecked() {
		ActionListener[] listeners = ignoreCheckBox.getActionListeners();
		for (int i = 0; i < listeners.length; i++) {
			ActionEvent event = new ActionEvent(getComponent(), ActionEvent.ACTION_FIRST, null);
			listeners[i].actionPerformed(event);
		}
	}

	public void setTableItemSelected(boolean isSelected) {
		// Stores whether a table row is selected under the key TableItemSelected, and fireUpdate
		// follows only when updateProperty returns true.
		if (true == updateProperty("TableItemSelected", String.valueOf(isSelected))) {
			fireUpdate();
		}
	}

}
