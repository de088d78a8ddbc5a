package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.BaseCellRenderer;

/**
 * Basic text value for tables.  Just stores a string, and returns it
 * as its readable String.
 */
public class TextValue implements CellValue, AlignedCell
{
	private String text;

	public TextValue(String text)
	{
		this.text = text;
	}

	// accessors
	public String getText()
	{
		return text;
	}

	// mutators
	public void setText(String text)
	{
		this.text = text;
	}

	@Override
	public String toString()
	{
		return text;
	}

	// CellValue interface

	public int compareTo(CellValue other)
	{
		// Case-sensitive, unlike IconTextValue, so every upper-case letter sorts before every
		// lower-case one; a null text throws.
		return this.text.compareTo(((TextValue) other).text);
	}

	public void setValue(Object value)
	{
		// setting a value is ignored
	}
	
	public Object getValue()
	{
		return null;
	}

	public static TableCellRenderer newRenderObject()
	{
		return new BaseCellRenderer();
	}

	public int getHorizontalAlignment(JTable table)
	{
		// Centered, overriding the leading alignment DefaultTableCellRenderer would otherwise use.
		return JLabel.CENTER;
	}

	public int getVerticalAlignment(JTable table)
	{
		return -1;
	}

}
