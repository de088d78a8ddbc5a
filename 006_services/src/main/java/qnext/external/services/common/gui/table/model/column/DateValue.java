/*
 * Table cell value holding a millisecond timestamp and a display type. DateRenderer uses the type
 * to choose time, date or date-time formatting, while ordering uses only the timestamp.
 */
package qnext.external.services.common.gui.table.model.column;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import qnext.external.services.common.gui.table.model.renderer.DateRenderer;

public class DateValue implements CellValue, AlignmentProvider {

	/**
	 * Display types read by DateRenderer; with TYPE_NONE it leaves the cell text blank.
	 */
	public static final int 		TYPE_NONE			= 0;
	public static final int			TYPE_DATE_TIME		= 1;
	public static final int			TYPE_DATE			= 2;
	public static final int			TYPE_TIME			= 3;

	/**
	 * DateRenderer checks this sentinel by reference and shows blank text for it.
	 */
	public static final DateValue 	EMPTY				= new DateValue(-1, TYPE_NONE);

	protected long			millis;
	protected int			type;

	public DateValue(long millis, int type) {
		this.millis		= millis;
		this.type		= type;
	}

	/**
	 * Copies both fields as they are; the type is not checked against the TYPE constants.
	 */
	public DateValue(DateValue dateValue) {
		this.millis		= dateValue.millis;
		this.type		= dateValue.type;
	}

	public long getMillis() { return millis; }
	public int getType() { return type; }

	public void setMillis(long millis) { this.millis = millis; }
	public void setType(int type) { this.type = type; }

	@Override
	public int compareTo(CellValue object) {
		// The type is ignored, so a date and a time with the same millis compare as 0.
		if (this.millis > ((DateValue)object).millis) {
			return 1;
		} else if (this.millis < ((DateValue)object).millis) {
			return -1;
		} else {
			return 0;
		}
	}

	@Override
	public void setData(Object obj) {
	}

	@Override
	public Object getData() {
		return null;
	}

	public static TableCellRenderer newRenderObject() {
		return new DateRenderer();
	}

	@Override
	public int getHorizontalAlignment(JTable table) {
		return SwingConstants.RIGHT;
	}

	@Override
	public int getVerticalAlignment(JTable table) {
		return -1;	// Not supported
	}
}
