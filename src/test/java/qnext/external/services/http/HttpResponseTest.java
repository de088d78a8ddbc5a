/*
 * Checks that HttpResponse.formatHttpDate writes the epoch as a GMT date and leaves the JVM's
 * default time zone as it found it.
 */
package qnext.external.services.http;

import static org.junit.Assert.assertEquals;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class HttpResponseTest {

	@Test
	public void formattingAnHttpDateLeavesTheDefaultTimeZone() {
		TimeZone before = TimeZone.getDefault();
		// A non-GMT default makes any change the formatter makes to it visible.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			String date = HttpResponse.formatHttpDate(new Date(0));
			assertEquals("America/New_York", TimeZone.getDefault().getID());
			assertEquals("Thursday, 1 Jan 1970 00:00:00 GMT", date);
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
