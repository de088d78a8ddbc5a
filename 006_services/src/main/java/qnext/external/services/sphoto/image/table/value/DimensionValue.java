/*
 * Cell value holding an image's width and height in pixels, shown as width x height and compared
 * by area, drawn by a plain base renderer aligned to the left.
 */
package qnext.external.services.sphoto.image.table.value;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.column.AlignmentProvider;
import qnext.external.services.common.gui.table.model.column.CellValue;
import qnext.external.services.common.gui.table.model.renderer.BaseRenderer;

public class DimensionValue implements CellValue, AlignmentProvider
{
	/**
	 * Marks an unknown size; if either side is -1, toString returns an empty string.
	 */
	public static final DimensionValue  UNKNOWN_SIZE = new DimensionValue(-1, -1);
	private int width;
	private int height;

	public DimensionValue(int width, int height) {
		this.width=width;
		this.height=height;
		
	}

	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

	
	
	
	
	public long area() {
		// Example: 800 by 600 gives 480000, and UNKNOWN_SIZE gives 1.
		return width*height;
	}
	
	@Override
	public String toString() {
		if(-1==width || -1==height)
			return "";
		// Example: width 800 and height 600 render as 800x600.
		return String.valueOf(width) + "x" +  String.valueOf(height);

	}

	public int compareTo(CellValue other) {
		DimensionValue value=(DimensionValue) other;
		// Ordering by area means 600x800 and 800x600 compare equal here, whereas RowComparator
		// orders the dimension column by width first.
		long comparison = area()-value.area();
		if( comparison<0) return -1;		
		return (0==comparison) ? 0 : 1;
	}

	public void setData(Object data) {
		
	}

	public Object getData() {
		return null;
	}

	 static public TableCellRenderer newRenderObject() {
		return new BaseRenderer();
	}

	 public int getHorizontalAlignment(JTable table) {
		 return SwingConstants.LEFT;
	 }

	 public int getVerticalAlignment(JTable table) {
		 return -1;
	 }
	
}
