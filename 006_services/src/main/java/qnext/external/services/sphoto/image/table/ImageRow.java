/*
 * Describes one row of the image table and how its columns are laid out. Two optional columns, a
 * leading checkbox and an encoding column after the name, are switched on by bit flags. The static
 * index methods compute each column's position from the flags. createColumns builds the matching
 * header descriptors with localized titles, and the constructor adds cell values in the same
 * order, so the three must stay in step. Each row keeps its flags so the instance methods can
 * report where its cells sit, which RowComparator relies on when sorting.
 */
package qnext.external.services.sphoto.image.table;

import qnext.external.services.common.gui.table.model.ColumnDescriptor;
import qnext.external.services.common.gui.table.model.RowData;
import qnext.external.services.common.gui.table.model.column.ByteSizeValue;
import qnext.external.services.common.gui.table.model.column.DateValue;
import qnext.external.services.common.gui.table.model.column.IndexedValue;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.image.table.value.BoolValue;
import qnext.external.services.sphoto.image.table.value.DimensionValue;
import qnext.external.services.sphoto.image.table.value.TextValue;
import qnext.services.api.SkinAPI;

public class ImageRow extends RowData
{
	
	public static final int FLAG_CHECKBOX = 0x01;
	public static final int FLAG_ENCODING = 0x02;
	
	/**
	 * Each column type is the runtime class of a sample value, which createColumns hands to the
	 * ColumnDescriptor for that column.
	 */
	private static final Class nameType		= new IndexedValue().getClass();
	private static final Class sizeType		= new ByteSizeValue(0).getClass();
	private static final Class dimensionType = new DimensionValue(0,0).getClass();
	private static final Class dateType		= new DateValue(0,0).getClass();
	private static final Class checkType		= BoolValue.FALSE_VALUE.getClass();
	private static final Class encodingType	= new TextValue(null).getClass();
	
	// Column positions shift depending on which optional columns the flags enable.
	public static int checkIndex(int flags) {
		// A result of -1 means the column is absent. nameIndex adds one to this value, which puts
		// the name at 0 without a checkbox and at 1 with one.
		return (flags & FLAG_CHECKBOX) !=0 ? 0 : -1;
	}
	
	public static int nameIndex(int flags) {
		return 1 + checkIndex(flags);
	}
	
	public static int encodingIndex(int flags) {
		return (flags & FLAG_ENCODING) !=0	? nameIndex(flags)+1 : -1;
	}
	
	public static int sizeIndex(int flags) {
		// Size follows whichever column comes last before it. Flags 1 give name 1 and size 2,
		// flags 2 give encoding 1 and size 2, and flags 3 give encoding 2 and size 3.
		return 1 + ( (flags & FLAG_ENCODING)==0 ? nameIndex(flags) : encodingIndex(flags) );
	}
	
	public static int dimensionIndex(int flags) {
		return 1 +  sizeIndex(flags);
	}
	
	public static int dateIndex(int flags) {
		// Worked example: flags 0 give name 0, size 1, dimension 2 and date 3, while flags 3 give
		// check 0, name 1, encoding 2, size 3, dimension 4 and date 5.
		return 1 +  dimensionIndex(flags);
	}
	
	private int flags;

	public static ColumnDescriptor[] createColumns(int flags, SkinAPI skinApi) {
		String name =SkinLocalePhoto.getStringFromApi(skinApi, SkinLocalePhoto.dvNameKey );
		String type =SkinLocalePhoto.getStringFromApi(skinApi, SkinLocalePhoto.dvTypeKey );
		String size =SkinLocalePhoto.getStringFromApi(skinApi, SkinLocalePhoto.dvSizeKey );
		String dims =SkinLocalePhoto.getStringFromApi(skinApi, SkinLocalePhoto.dvDimensionsKey );
		String date =SkinLocalePhoto.getStringFromApi(skinApi, SkinLocalePhoto.dvDateKey );
		boolean hasck	= (FLAG_CHECKBOX & flags)  !=0 ;
		boolean hasenc  = (FLAG_ENCODING & flags)   !=0;
		// Four columns are always present (name, size, dimensions, date), and each enabled flag
		// adds one more, so both flags give six.
		ColumnDescriptor[]  cols =new ColumnDescriptor[4 + (hasck ? 1 : 0) + (hasenc ? 1 : 0)];
		int idx=0;
		// The checkbox column has an empty title.
		if( hasck ) cols[idx++] = new ColumnDescriptor("",checkType);
		cols[idx++]= new ColumnDescriptor(name,nameType);
		if( hasenc ) 
			cols[idx++]= new ColumnDescriptor(type,encodingType);
		cols[idx++]= new ColumnDescriptor(size,sizeType);
		cols[idx++]= new ColumnDescriptor(dims,dimensionType);
		cols[idx++]= new ColumnDescriptor(date,dateType);
		return cols;
	}
		
	public ImageRow(int aFlags, IndexedValue anIndexValue, TextValue anEncodingValue, ByteSizeValue availableSizeValue, DimensionValue availableDimensionValue, DateValue availableDateValue,  Object data ) {
		super(data);
		flags = aFlags;
		int flag = FLAG_CHECKBOX;
		// Cells go in the same order that createColumns lays out the headers. A checkbox cell
		// always starts as TRUE_VALUE, and the encoding value is added only when its flag is set,
		// so it may be null otherwise.
		if( (flags & flag) !=0 ) add(BoolValue.TRUE_VALUE);
		add(anIndexValue);
		flag =FLAG_ENCODING;
		if( (flags & flag)  !=0 ) 
			add(anEncodingValue);
		add(availableSizeValue);
		add(availableDimensionValue);
		add(availableDateValue);
	}


	/**
	 * The instance accessors apply the static index methods to this row's own flags.
	 */
	public final int checkColumn() {
		return checkIndex(flags);
	}
	
	public final int nameColumn() {
		return nameIndex(flags);
	}
	
	public final int sizeColumn() {
		return sizeIndex(flags);
	}
	
	public final int dimensionColumn() {
		return dimensionIndex(flags);
	}
	
	public final int dateColumn() {
		return dateIndex(flags);
	}
}
