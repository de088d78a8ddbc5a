/*
 * Wraps a skin-created text field as an IInputUI whose input is its text string.
 */
package com.zalrelix.common.dialog.common;

import com.zalrelix.skin.InstanceTextField;

import java.awt.Component;

import qnext.services.api.SkinAPI;

public class TextInputUI implements IInputUI {

	private InstanceTextField textField;


	public TextInputUI (SkinAPI skinAPI) {
		this.textField = skinAPI.getUtility().createTemplateTextField();
	}

	public Component getComponent() {
		return this.textField;
	}

	public Object getInput() {
		return this.textField.getText();
	}

	public void setInput(Object input) {
		// Non-null input is shown through toString(), and then the whole text is selected so that
		// typing replaces it.
		this.textField.setText(input == null ? null : input.toString());
		this.textField.setSelectionStart(0);
		this.textField.setSelectionEnd(this.textField.getText().length());
	}

}
