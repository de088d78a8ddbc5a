/*
 * Holds an epoch-millisecond time and a format code that DateCellRenderer maps to a pattern.
 * Values sort by millis, ignore the generic setValue and getValue pair, and ask for right
 * alignment.
 */
package qnext.external.services.common.gui.table.value;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.DateCellRenderer;

/**
 * Holds a date value, and how to format it when a cell is being rendered.  The
 * format field is one of NONE, DATETIME, DATE or TIME.
 */
public class DateValue implements CellValue, AlignedCell
{
	public static final int NONE = 0;
	public static final int DATETIME = 1;
	public static final int DATE = 2;
	public static final int TIME = 3;
	/**
	 * Sentinel for an empty cell. The renderer tests for it by identity, so only this shared
	 * instance takes the early blank path.
	 */
	public static final DateValue BLANK = new DateValue(-1, DateValue.NONE);
		
	protected long millis;
	protected int format;

	public DateValue(long millis, int format)
	{
		this.millis = millis;
		this.format = format;
	}
	public DateValue(DateValue other)
	{
		this.millis = other.millis;
		this.format = other.format;
	}

	// accessors
	public long getMillis()
	{
		return millis;
	}

	public int getFormat()
	{
		return format;
	}
	//mutators
	public void setMillis(long millis)
	{
		this.millis = millis;
	}

	public void setFormat(int format)
	{
		this.format = format;
	}

	/**
	 * Orders by millis only. The other value must be a DateValue, or the cast throws
	 * ClassCastException.
	 */
	public int compareTo(CellValue other)
	{
		if (this.millis > ((DateValue) other).millis)
			return 1;
		else if (this.millis < ((DateValue) other).millis)
			return -1;
		return 0;
	}

	public void setValue(Object value)
	{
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
		// A negative result makes BaseCellRenderer leave the vertical alignment unchanged.
		return -1;
	}


	public static TableCellRenderer newRenderObject()
	{
		return new DateCellRenderer();
	}
}
