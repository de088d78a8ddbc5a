/*
 * Wraps a skin-created combo box as an IInputUI: the selected item is the input, and setting the
 * input selects that item.
 */
package com.zalrelix.common.dialog.common;

import com.zalrelix.skin.InstanceComboBox;

import java.awt.Component;

import qnext.services.api.SkinAPI;

public class ComboInputUI implements IInputUI {

	private InstanceComboBox comboBox;


	public ComboInputUI (SkinAPI skinAPI, Object[] elements) {
		this.comboBox = skinAPI.getUtility().createTemplateComboBox();
		// Items are added in array order, and a null array throws NullPointerException.
		for (int i = 0;i < elements.length;i++) {
			this.comboBox.addItem(elements[i]);
		}
	}

	public Component getComponent() {
		return this.comboBox;
	}

	public Object getInput() {
		return this.comboBox.getSelectedItem();
	}

	public void setInput(Object input) {
		this.comboBox.setSelectedItem(input);
	}

}
