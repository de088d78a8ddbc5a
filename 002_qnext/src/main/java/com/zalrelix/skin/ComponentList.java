/*
 * Holds a list's selection foreground and background colours, black on white by default, and
 * prints them through output as red.green.blue values.
 */
package com.zalrelix.skin;

import java.awt.Color;

public class ComponentList extends ComponentTemplate {

	private Color selectForeground = Color.BLACK;
	private Color selectBackground = Color.WHITE;

	public ComponentList() {
		super();
	}

	public void output() {
		super.output();

		System.out.println("\tSelection Foreground: " +
			selectForeground.getRed() + "." +
			selectForeground.getGreen() + "." +
			selectForeground.getBlue());
		System.out.println("\tSelection Background: " +
			selectBackground.getRed() + "." +
			selectBackground.getGreen() + "." +
			selectBackground.getBlue());

		System.out.println("");
	}

	
	/*
	 * Properties
	 */

	public Color getSelectForeground() {
		return (selectForeground);
	}

	/**
	 * A null colour is stored as given and makes output throw NullPointerException.
	 */
	protected void setSelectForeground(Color color) {
		this.selectForeground = color;
	}

	public Color getSelectBackground() {
		return (selectBackground);
	}

	protected void setSelectBackground(Color color) {
		this.selectBackground = color;
	}
}
