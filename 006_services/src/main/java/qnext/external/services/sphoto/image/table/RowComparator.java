/*
 * Orders ImageRow objects for the sortable table using the inherited sortColumn and ascending
 * fields. compare picks a typed comparison for the name, size, dimension and date columns. For any
 * other column, such as the checkbox or encoding, it falls back to the cells' own compareTo. Each
 * typed helper returns -1, 0 or 1, and compare negates the result for descending order.
 */
package qnext.external.services.sphoto.image.table;

import qnext.external.services.common.gui.table.header.ColumnComparator;
import qnext.external.services.common.gui.table.model.column.ByteSizeValue;
import qnext.external.services.common.gui.table.model.column.CellValue;
import qnext.external.services.common.gui.table.model.column.DateValue;
import qnext.external.services.common.gui.table.model.column.IndexedValue;
import qnext.external.services.sphoto.image.table.value.DimensionValue;

public class RowComparator extends ColumnComparator  
{
	@Override
	public int compare(Object o1, Object o2) {
		ImageRow row1 = (ImageRow) o1;
		ImageRow row2 = (ImageRow) o2;
		int order = ascending ? 1 : -1;
		int result =0;
		// Column positions are taken from row1 alone, so both rows are expected to share the same
		// flags.
		if (sortColumn==row1.nameColumn()) {
			result =compareName(row1,row2);
 		} else if (sortColumn==row1.sizeColumn()) {
 			result  = compareSize(row1,row2);
 		} else if (sortColumn==row1.dimensionColumn()) {
 			result  = compareDimension(row1,row2);
 		} else if (sortColumn==row1.dateColumn()) {
 			result  = compareDate(row1,row2);
 		} else {
			result=((CellValue)row1.get(sortColumn)).compareTo( (CellValue)row2.get(sortColumn));
		}
		return  result*order;
	}

	private int compareName(ImageRow row1, ImageRow row2) {
		IndexedValue name1 = (IndexedValue)row1.get(row1.nameColumn());
		IndexedValue name2 = (IndexedValue)row2.get(row2.nameColumn());
		// Labels compare case-sensitively, so "Zebra" sorts before "apple".
		return name1.getLabel().compareTo(name2.getLabel() );

	}
	
	private int compareSize(ImageRow row1, ImageRow row2) {
		ByteSizeValue size1 = (ByteSizeValue)row1.get(row1.sizeColumn());
		ByteSizeValue size2 = (ByteSizeValue)row2.get(row2.sizeColumn());
		// Only the sign of the difference matters, reduced to -1, 0 or 1.
		long comparison = size1.getBytes() - size2.getBytes();
		if( comparison<0) return -1;
		
		return (0==comparison) ? 0 : 1;
	}
	
	private int compareDimension(ImageRow row1, ImageRow row2) {
		DimensionValue dims1 = (DimensionValue)row1.get(row1.dimensionColumn());
		DimensionValue dims2 = (DimensionValue)row2.get(row2.dimensionColumn());
		int threshold =10000;
		// Width is scaled by 10000 so that it decides the order and height only breaks ties. For
		// example, 800x600 gives 8000600 and 640x480 gives 6400480, so 800x600 sorts after
		// 640x480. This holds while heights stay below 10000.
		long v1 = threshold * dims1.getWidth()+ dims1.getHeight();
		long v2 = threshold * dims2.getWidth()+ dims2.getHeight();

		long comparison = v1-v2;
		if( comparison<0) return -1;
		
		return (0==comparison) ? 0 : 1;
	}
	
	private int compareDate(ImageRow row1, ImageRow row2) {
		DateValue date1 = (DateValue)row1.get(row1.dateColumn());
		DateValue date2 = (DateValue)row2.get(row2.dateColumn());
		// Earlier modification times sort first in ascending order.
		long comparison = date1.getMillis() - date2.getMillis();
		if( comparison<0) return -1;
		
		return (0==comparison) ? 0 : 1;
	}
	
}
