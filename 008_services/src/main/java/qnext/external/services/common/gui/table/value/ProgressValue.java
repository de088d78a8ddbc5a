/*
 * Holds a percent and optional text for a progress cell. ProgressCellRenderer draws a bar with a
 * percent label when the text is null and shows the text otherwise. Sorting compares percent only.
 */
package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.ProgressCellRenderer;

/**
 * Cell format intended to represent a progress state.
 * Without text this draws a progress bar within the cell.
 */
public class ProgressValue implements CellValue, AlignedCell
{
	protected int percent;
	protected String text;

	public ProgressValue(int percent, String text)
	{
		this.percent = percent;
		this.text = text;
	}
	public ProgressValue(int percent)
	{
		this.percent = percent;
		this.text = null;
	}
	public ProgressValue(ProgressValue other)
	{
		this.percent = other.percent;
		this.text = other.text;
	}

	// accessors
	public int getPercent()
	{
		// The renderer scales the bar by this value: a cell 104 pixels wide, shrunk by 2 on each
		// side to 100, gives a 45-pixel bar at 45 percent.
		return percent;
	}

	public boolean isComplete()
	{
		return (percent == 100);
	}

	/**
	 * Null text selects the bar drawing in the renderer. Any non-null text, even an empty string,
	 * switches to plain text.
	 */
	public boolean isTextless()
	{
		return (text == null);
	}

	public String getText()
	{
		return text;
	}

	// mutators
	public void setPercent(int percent)
	{
		this.percent = percent;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public void setPercentAndText(int percent, String text)
	{
		this.percent = percent;
		this.text = text;
	}

	// CellValue interface
	public int compareTo(CellValue other)
	{
		if (this.percent > ((ProgressValue) other).percent)
			return 1;
		else if (this.percent < ((ProgressValue) other).percent)
			return -1;
		return 0;
	}

	public void setValue(Object value)
	{
		// no numeric value is defined
	}
	
	public Object getValue()
	{
		return null;
	}

	// AlignedCell
	public int getHorizontalAlignment(JTable table)
	{
		return JLabel.RIGHT;
	}

	public int getVerticalAlignment(JTable table)
	{
		return -1;
	}

	/**
	 * Return string if available, percent otherwise.
	 */
	@Override
	public String toString()
	{
		// Textless values render as the bare number, so 45 gives "45", to which the renderer
		// appends "%".
		if (text == null)
			return Integer.toString(percent);
		else
			return text;
	}

	public static TableCellRenderer newRenderObject()
	{
		return new ProgressCellRenderer();
	}
}
