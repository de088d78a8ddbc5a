/*
 * Formats DateValue cells as GMT text, choosing one of three patterns by the value's format code.
 * It calls BaseCellRenderer first for font, border, stripes and the right alignment DateValue asks
 * for, then replaces the text the superclass set. The formatters and the calendar are static, so
 * every instance of this renderer shares them.
 */
package qnext.external.services.common.gui.table.renderer;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JTable;

import qnext.external.services.common.gui.table.value.DateValue;

/**
 * Renders date formats according to the needs in the table.
 */
public class DateCellRenderer extends BaseCellRenderer
{
	// formats for time, date, date and time
	protected final static SimpleDateFormat timeFormat =
		new SimpleDateFormat("HH:mm:ss");
	protected final static SimpleDateFormat dateFormat =
		new SimpleDateFormat("d MMM yyyy, EEE");
	protected final static SimpleDateFormat dateTimeFormat =
		new SimpleDateFormat("dd.MM.yyyy HH:mm");
	/**
	 * Reused for each conversion: its time is set from the value's millis just before formatting.
	 */
	protected final static Calendar calendar = Calendar.getInstance();

	static {
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
			boolean hadFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, selected, hadFocus, row, column);

		if (null == value) {
			setText(null);
		}

		if (value instanceof DateValue) {
			DateValue dateValue = (DateValue) value;

			// Blank values mean we should just put an empty string into the cell
			if (DateValue.BLANK == dateValue) {
				setText(null);
				return this;
			}

			if (null != dateValue) {
				String dateString = null;
				switch (dateValue.getFormat()) {
				// Example: millis 0 formats here as 01.01.1970 00:00, since all three formats use
				// GMT.
				case DateValue.DATETIME:
					// build the date string to display in the cell
					calendar.setTimeInMillis(dateValue.getMillis());
					dateString = dateTimeFormat.format(calendar.getTime());
					break;

				case DateValue.DATE:
					calendar.setTimeInMillis(dateValue.getMillis());
					dateString = dateFormat.format(calendar.getTime());
					break;

				case DateValue.TIME:
					calendar.setTimeInMillis(dateValue.getMillis());
					dateString = timeFormat.format(calendar.getTime());
					break;

				case DateValue.NONE:
				default:
				}
				// For NONE or an unknown code, dateString stays null, which clears the text the
				// superclass derived from the value's toString.
				setText(dateString);
			}
		}
		return this;
	}

}
