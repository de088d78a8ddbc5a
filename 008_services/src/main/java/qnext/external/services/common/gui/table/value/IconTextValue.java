package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.IconTextCellRenderer;

/**
 * Cell format for holding and displaying a Icon (by index) and a String Label.
 * The icon is looked up by index through the table's MultiTypeTableModel.
 */
public class IconTextValue implements CellValue, AlignedCell
{
	/**
	 * Index into the icons held by the table's MultiTypeTableModel; defaults to 0 with the no-arg
	 * constructor.
	 */
	protected int iconIndex;
	/**
	 * May be null: the renderer shows a space for it, but compareTo will throw
	 * NullPointerException.
	 */
	protected String text;

	public IconTextValue()
	{
	}

	public IconTextValue(int iconIndex, String text)
	{
		this.iconIndex = iconIndex;
		this.text = text;
	}

	public IconTextValue(IconTextValue other)
	{
		this.iconIndex = other.iconIndex;
		this.text = other.text;
	}

	// accessors
	public int getIconIndex()
	{
		return iconIndex;
	}

	public String getText()
	{
		return text;
	}

	// mutators
	public void setIconIndex(int iconIndex)
	{
		this.iconIndex = iconIndex;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	// CellValue interface
	public int compareTo(CellValue other)
	{
		// Case-insensitive, so "abc" and "ABC" compare equal and keep their relative order in a
		// stable sort.
		return this.text.compareToIgnoreCase(((IconTextValue) other).text);
	}

	public void setValue(Object value)
	{
		// no numeric value is defined
	}
	
	public Object getValue()
	{
		return null;
	}

	public static TableCellRenderer newRenderObject()
	{
		return new IconTextCellRenderer();
	}

	// AlignedCell interface
	public int getHorizontalAlignment(JTable table)
	{
		// Left aligned so the icon and label start at the cell edge.
		return JLabel.LEFT;
	}

	public int getVerticalAlignment(JTable table)
	{
		return -1;
	}

	@Override
	public String toString()
	{
		// Returns null when no text is set.
		return text;
	}
}
