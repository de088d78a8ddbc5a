/*
 * Finds the list dialog's status label and list by the ListDialogSkin keys after the layout loads,
 * and exposes them to ListDialog.
 */
package qnext.external.services.common.gui.list;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceList;

import qnext.external.services.common.gui.skin.SkinComponentBase;
import qnext.external.services.common.gui.skin.XmlSkinLayout;

class ListDialogPanel extends XmlSkinLayout {

	private InstanceLabel statusLabel;
	private InstanceList list;

	@Override
	protected SkinComponentBase createTemplate()
		{
		return ListDialogSkin.getInstance();
		}

	@Override
	protected void onLoaded()
		{
		// Runs the inherited load handling before looking up the two components.
		super.onLoaded();
		
        statusLabel = (InstanceLabel)findComponent(((ListDialogSkin)template).labelKey);
        list = (InstanceList)findComponent(((ListDialogSkin)template).listKey);
		}

	InstanceList getList()
		{
		return list;
		}

	InstanceLabel getStatusLabel()
		{
		return statusLabel;
		}
}
