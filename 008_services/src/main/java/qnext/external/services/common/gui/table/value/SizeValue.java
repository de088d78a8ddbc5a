package qnext.external.services.common.gui.table.value;

import com.zalrelix.utility.Toolbox;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.renderer.SizeCellRenderer;

/**
 * Size value for cell in table.  Stores byte size, but displays it as bytes, kilobytes or megabytes,
 * to combine the idea of a number and a String for sorting.
 */
public class SizeValue implements CellValue, AlignedCell
{
	/**
	 * Shared sentinel shown as an empty cell. With size -1 it sorts before every real size.
	 */
	public static final SizeValue BLANK = new SizeValue(-1);
	
	private long size;

	public SizeValue(long size)
	{
		this.size = size;
	}


	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}

	@Override
	public String toString()
	{
		// if size is -1 then return a blank because that is the blank sentinel value
		if (-1 == size) {
			return "";
		}
		
		// Unit choice is left to Toolbox.bytesToDisplay; the suffixes carry a leading space.
		return Toolbox.bytesToDisplay(size, " B", " KB", " MB");
	}

	// CellValue interface

	public int compareTo(CellValue other)
	{
		// Sorts on raw bytes, not on the displayed text, so 900 KB sorts below 2 MB.
		if (this.size > ((SizeValue) other).size)
			return 1;
		else if (this.size < ((SizeValue) other).size)
			return -1;
		return 0;
	}

	/**
	 * Ignored; the size changes only through the constructor or setSize.
	 */
	public void setValue(Object obj)
	{
	}

	public Object getValue()
	{
		return null;
	}

	public static TableCellRenderer newRenderObject()
	{
		return new SizeCellRenderer();
	}

	/**
	 * Size columns can be defaulted to right aligned.
	 */
	public int getHorizontalAlignment(JTable table)
	{
		return JLabel.RIGHT;
	}

	public int getVerticalAlignment(JTable table)
	{
		return -1;
	}
}
