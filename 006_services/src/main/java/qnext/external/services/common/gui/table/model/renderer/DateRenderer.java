/*
 * Formats DateValue cells as a time, a date, or a numeric date with hours and minutes, depending
 * on the value's type, after BaseRenderer applies its styling. The three formatters and the one
 * Calendar are static and shared by every instance. SimpleDateFormat and Calendar are not
 * thread-safe, so rendering must stay on a single thread.
 */
package qnext.external.services.common.gui.table.model.renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.model.column.DateValue;

public class DateRenderer	extends BaseRenderer {

	protected static final SimpleDateFormat timeFormat;
	protected static final SimpleDateFormat dateFormat;
	protected static final SimpleDateFormat dateTimeFormat;

	protected static final Calendar calendar;

	static {
		timeFormat			= new SimpleDateFormat("HH:mm:ss");
		dateFormat			= new SimpleDateFormat("d MMM yyyy, EEE");
		// Uses HH, the 24-hour clock.
		dateTimeFormat		= new SimpleDateFormat("dd.MM.yyyy HH:mm");

		calendar			= Calendar.getInstance();

		// All three formats use GMT, so a millis of 0 shows as 00:00:00 under TYPE_TIME whatever
		// the local zone is.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

	}


	public DateRenderer() {
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, 
			Object obj, boolean isSelected, boolean hasFocus, int row, int column) {

		super.getTableCellRendererComponent(table, obj, isSelected, hasFocus, row, column);

		// Clears the text for a null cell; the instanceof test below is then false, so the blank
		// stays.
		if (null == obj) {
			setText(null);
		}

		if (obj instanceof DateValue) {

			DateValue dateValue = (DateValue)obj;
			
			// Check for empty string mode
			if (DateValue.EMPTY == dateValue) {
				this.setText(null);
				return this;
			}

			if (null != dateValue) {

				String dateString = null;

				// TYPE_NONE and any type outside the constants leave dateString null, which gives
				// blank text.
				switch (dateValue.getType()) {
				case DateValue.TYPE_DATE:
					// Shown as the day, abbreviated month, year and short weekday name.
					calendar.setTimeInMillis(dateValue.getMillis());
					dateString = dateFormat.format(calendar.getTime());
					break;

				case DateValue.TYPE_DATE_TIME:
					calendar.setTimeInMillis(dateValue.getMillis());
					dateString = dateTimeFormat.format(calendar.getTime());
					break;

				case DateValue.TYPE_NONE: break;

				case DateValue.TYPE_TIME:
					calendar.setTimeInMillis(dateValue.getMillis());
					dateString = timeFormat.format(calendar.getTime());
					break;

				}

				setText(dateString);
			}

		}

		return this;
	}

}
