/*
 * Keeps one NotifyConfig for the controller's lifetime, syncs it with a NotifyOptionsPanel and
 * persists it through readXml and writeXml. update and setSkin both route to applyToPanel, whose
 * isDocked argument picks which way the copy goes. update does nothing until setOwner supplies a
 * panel.
 */
package qnext.external.services.irc.qnext.gui.qnext.config.notify;

import org.w3c.dom.Element;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.irc.qnext.gui.qnext.common.ZoneConfigurationBase;
import qnext.external.services.irc.qnext.gui.qnext.components.rows.ListTableModel;
import qnext.external.services.irc.qnext.gui.qnext.options.NotifyOptionsPanel;

public class NotifyController extends ZoneConfigurationBase {
	private NotifyOptionsPanel owner;
	/**
	 * Final, so listeners handed this object through getSettings see every later change to it.
	 */
	private final NotifyConfig settings = new NotifyConfig();
	
	public void setOwner(NotifyOptionsPanel owner) {
		this.owner = owner;
	}
	
	NotifyConfig getSettings() {
		return settings;
	}
	
	@Override
	public void update(boolean isDocked) {
		if( owner != null ) {
			applyToPanel(isDocked);
		}
	}
	
	@Override
	public void setSkin(boolean isDocked, SkinLayout skin) {
		// Identity comparison: this acts only when the skin passed in is the owner panel itself.
		if( owner == skin ) {
			applyToPanel(isDocked);
		}
	}
	
	// true copies the panel state into the settings, false restores the panel from them
	private void applyToPanel(boolean isDocked) {
		ListTableModel model = (ListTableModel) owner.getTable().getModel();
		if( isDocked ) {
			settings.enabled = owner.isNotifySelected();
			// Takes the table model's row list as the entry list.
			settings.items = model.getRows();
			settings.popupWindow = owner.isPopupWindowSelected();
			settings.showInactive = owner.isShowInActiveSelected();
			settings.displayAddress = owner.isDisplayAddressSelected();
			settings.displayTime = owner.isDisplayTimeSelected();
		} else {
			model.setRows( settings.items );
			owner.setPopupWindowSelected( settings.popupWindow);
			owner.setShowInActiveSelected(settings.showInactive);
			owner.setDisplayAddressSelected(settings.displayAddress);
			owner.setDisplayTimeSelected(settings.displayTime);
			owner.setNotifySelected( settings.enabled);
			// Clears the panel's item-selected state once the rows are replaced.
			owner.setTableItemSelected( false );
		}
	}
	
	public void readXml(Element config) {
		settings.readXml(config);
	}
	
	public void writeXml(Element config) {
		settings.writeXml(config);
	}
}
