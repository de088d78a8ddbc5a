/*
 * Table model for the photo browser's image list. It takes its column headers from ImageRow for
 * the given flags and sorts by name in ascending order by default through a RowComparator. It also
 * supplies the view's normal and shared photo icons. createRow turns either a loaded Image2 or a
 * PhotoItem into an ImageRow built with the same flags. setChecked and isChecked keep a row's
 * checked state in the index of its name cell.
 */
package qnext.external.services.sphoto.image.table;

import java.io.File;
import java.util.Vector;

import javax.swing.Icon;

import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.model.MultiTypeTableModel;
import qnext.external.services.common.gui.table.model.ColumnDescriptor;
import qnext.external.services.common.gui.table.model.column.ByteSizeValue;
import qnext.external.services.common.gui.table.model.column.DateValue;
import qnext.external.services.common.gui.table.model.column.IndexedValue;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.image.table.value.DimensionValue;
import qnext.external.services.sphoto.image.table.value.TextValue;
import qnext.external.services.sphoto.viewer.PhotoItem;

public class ImageTableModel extends MultiTypeTableModel
{
	private Icon normalIcon;
	private Icon alternateIcon;
	static final private int COLUMN_NAME=0;
	static final private int COLUMN_CHECK=1;
	private PhotoBrowseView source;
	/**
	 * The same flags drive the headers and every row created here, so cell positions match header
	 * positions.
	 */
	private final int flags;
	
	
	public ImageTableModel(int flags, PhotoBrowseView source) {
		super();
		this.source = source;
		this.flags = flags;
		// The source must also be a SkinToolbarBase, because the localized titles come from its
		// skin API; otherwise this cast throws ClassCastException.
		ColumnDescriptor[] cols = ImageRow.createColumns(flags,  ((SkinToolbarBase)source).getSkinApi());
		for (int idx = 0; idx < cols.length; idx++) 
			 columns.add(cols[idx]);
		comparator= new RowComparator();
		// The sort key starts at the name column, whose position depends on the flags: 0 without a
		// checkbox and 1 with one.
		comparator.setColumn(ImageRow.nameIndex(flags));
		comparator.setAscending(true);
		 normalIcon= source.getPhotoIcon();
		 alternateIcon= source.getSharedPhotoIcon();
		 // The icon list holds the normal icon at position 0 and the shared icon at position 1.
		 Vector icons = new Vector();
		 icons.add(normalIcon);
		 icons.add(alternateIcon );
		 setIcons(icons);
	}
	
	 public ImageRow createRow(Object data) {
		 ImageRow rslt;
		// For an Image2, the name, byte size and modification time come from the file at the
		// image's path. Width and height come from its metadata and default to -1 when absent,
		// which DimensionValue shows as an empty cell.
		if(  data  instanceof Image2 ) {
			Image2 img = (Image2)data;
			File file = new File(img.getPath());
			int w = img.getInt("Width [Pixels]", -1);
			int h = img.getInt("Height [Pixels]", -1);
			// Encoding is read only when its column exists; otherwise null is passed, and ImageRow
			// never adds it.
			TextValue enc = null;
			if( (ImageRow.FLAG_ENCODING&flags) !=0) {
				String et=img.getString("Encoding");
				enc= new TextValue(et);
			}
			// Every new row starts with index 0 on its name cell, which isChecked reads as
			// unchecked.
			rslt= new  ImageRow(flags,   new IndexedValue( 0, file.getName()),
							  enc, 						// TextValue anEncodingValue
							 new ByteSizeValue(file.length()), 		// ByteSizeValue availableSizeValue, 
							 new DimensionValue(w,h), 		// DimensionValue availableDimensionValue, 
							 new DateValue(file.lastModified(), 1)  // DateValue availableDateValue,  
							, data);
		} else
		if( data instanceof PhotoItem) {

			PhotoItem item =(PhotoItem)data;
			String attr = "Width [Pixels]";
			// Properties not loaded yet: show a placeholder row
			if( null == item.getProperties().getString(attr)) {
				// A missing width is taken as the sign that the properties are not loaded. The row
				// then carries a localized loading label plus the shared EMPTY and UNKNOWN_SIZE
				// values, so it renders blank apart from its name.
				String label=  SkinLocalePhoto.getStringFromApi(  ((SkinToolbarBase)source).getSkinApi() ,SkinLocalePhoto.loadingKey);
				rslt= new  ImageRow(flags,  
						new IndexedValue( 0,label),
						TextValue.EMPTY ,
						ByteSizeValue.EMPTY, 
						DimensionValue.UNKNOWN_SIZE, 
						DateValue.EMPTY,
						data);
				return rslt;
			}
			
			Photo photo = item.getProperties();
			String label= item.getProperties().getName();
			// Missing numeric properties read as zero here, so an unset size or date sorts first
			// in ascending order, and a 0 by 0 dimension shows as 0x0 rather than blank.
			long size = photo.getLongOrZero("Size [Bytes]");
			int width = photo.getIntOrZero("Width [Pixels]");
			int height = photo.getIntOrZero("Height [Pixels]");
			TextValue encoding=null;
			if(  (ImageRow.FLAG_ENCODING & flags) !=0) {
				String et	=	photo.getString("Encoding");
				encoding = new TextValue( et);
			}
			long dateMills= photo.getLongOrZero("DateModified");
			rslt= new  ImageRow(flags,  
				new IndexedValue( 0,label),
				encoding,
				new ByteSizeValue(size),
				new DimensionValue(width, height),
				new DateValue(dateMills, 1),
				data);
		} else {
			// Any other data type yields null, which callers must handle.
			rslt= null;
		}
		return rslt;
	}
	
	/**
	 * Checked state is stored as index 1 on the name cell and unchecked as 0; isChecked treats any
	 * other index as unchecked.
	 */
	public void setChecked(ImageRow row, boolean checked) {
		((IndexedValue)row.get(row.nameColumn())).setIndex( checked ? 1 : 0);
	}
	
	public boolean isChecked(ImageRow row) {
		int index =  ((IndexedValue)row.get(row.nameColumn())).getIndex();
		if ( 1 ==index) return true;
		return false;
	}

}
