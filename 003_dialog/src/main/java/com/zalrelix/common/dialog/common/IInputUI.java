/*
 * Contract for a widget whose value is read and written as an Object.
 */
package com.zalrelix.common.dialog.common;

import java.awt.Component;

public interface IInputUI {

	public Component getComponent ();

	public Object getInput ();

	public void setInput (Object in);

}
