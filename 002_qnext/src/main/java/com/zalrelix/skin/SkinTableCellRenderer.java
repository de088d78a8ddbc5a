/*
 * Renders every table cell with the title font, colours and border from the table's skin
 * component.
 */
package com.zalrelix.skin;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SkinTableCellRenderer extends DefaultTableCellRenderer
{
	private ComponentTable table;

/**
 * Create a new renderer
 */
	public SkinTableCellRenderer(Skin skin, ComponentTable table)
	{
		this.table = table;

		// Uses the title border when the table has one, otherwise the table's general border.
		FrameBorder skinBorder = skin.findBorder(table.getTitleBorder() != null ? table.getTitleBorder() : table.getAttributes().getBorder());
		SkinBorder su = new SkinBorder(skinBorder);

		this.setFont(table.getTitleFont());
		this.setBackground(table.getTitleBackground());
		this.setForeground(table.getTitleForeground());
		this.setBorder(su);

		if (table.getTitleAntialias() == true)
			Skin.setAntialias(this);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Each value is shown after one leading space; selection and focus are ignored, and a null
		// value throws NullPointerException.
		this.setText(" " + value.toString());
		return this;
	}
}
