/*
 * Formats dates as day.month.year hour:minute:second:millisecond text through one SimpleDateFormat
 * shared by all calls. The formatter is held by a soft reference, so the collector may drop it,
 * and format builds a new one on its next use.
 */
package qnext.external.services.lib.external.util;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Very simple date-stamping: formats dates as strings
 */
public class DateStamp 
{
	private static SoftReference cachedFormat = null;
	private static final String datePattern ="dd.MM.yyyy HH:mm:ss:S";

	public static String now()
	{
		return format( new Date() );
	}
	public static String formatMillis(long tm) {
		return format( new Date(tm) );
	}
	public static String format(Date date)
	{
		DateFormat format = null;
		if( null != cachedFormat ) {
			format = (DateFormat)cachedFormat.get();
		}
		if( null == format ) {
			format = new SimpleDateFormat( datePattern );
			cachedFormat = new SoftReference( format );
		}
		// SimpleDateFormat keeps mutable state while formatting, so callers sharing the instance
		// take turns on its monitor.
		synchronized ( format ) {
			return format.format( date );	
		}
	}

	
}
