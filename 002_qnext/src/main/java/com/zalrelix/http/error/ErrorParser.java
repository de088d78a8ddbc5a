package com.zalrelix.http.error;

import java.util.Calendar;

/**
*   ErrorParser parses error strings into ErrorInfo objects
*/
public class ErrorParser {
	
	/**
	 * Error strings are exactly 38 characters: a number, an 8-character host CRC, a 17-digit date
	 * and a detail code, joined by three dashes.
	 */
	private static final int stringLength = 38;
	private static final int crcLength = 8;
	private static final int dateLength = 17;
	private static final int numberLength = 6;
	
    /**
    *   Parses the error string received from the server and returns data in a
    *     convenient way
    * 
    *   @param     error the error string
    *	@return		the parsed error information
    */
     static public ErrorInfo parse(String error) throws ErrorFormatException {
    	 
	    // Validation happens in the order null, total length, field count, then each field, so the
	    // first failing check decides the message.
	    ErrorInfo data = new ErrorInfo();
	    if (error == null) throw new ErrorFormatException("null error string");
	    
	    if (error.length() != stringLength) throw new ErrorFormatException("error string length is incorrect");
	    
	    // Splitting on "-" means a field holding a dash, such as a negative number, yields more
	    // than four parts and is rejected.
	    String sp[] = error.split("-");
	    
	    if (sp == null || sp.length != 4)
	    	throw new ErrorFormatException("invalid error string format");
	    
	    try {
	    	//the error number is stored as a negative value
	    	data.setErrorNumber(-1 * Integer.parseInt(sp[0]));
	    }
	    catch (NumberFormatException ex) {
	    	throw new ErrorFormatException("invalid error number",ex);
	    }
	    
	    if (sp[1].length() != crcLength)
			throw new ErrorFormatException("invalid host hex crc length");
	    
	    data.setHostCrc(sp[1]);
	    
	    try {
	    	if (sp[2].length() != dateLength) throw new ErrorFormatException("invalid date length");
		   		    	
	    	String dateText = sp[2];
	    	int year,month,date,hourOfDay,minute,second, millisecond;
	    	
	    	// Date text is yyyyMMddHHmmssSSS, e.g. "20240131235959123" gives year 2024, month 01,
	    	// day 31, 23:59:59.123.
	    	year = Integer.parseInt(dateText.substring(0,4));
	    	month = Integer.parseInt(dateText.substring(4,6));
	    	date = Integer.parseInt(dateText.substring(6,8));
	    	hourOfDay = Integer.parseInt(dateText.substring(8,10));
	    	minute = Integer.parseInt(dateText.substring(10,12));
	    	second = Integer.parseInt(dateText.substring(12,14));
	    	millisecond = Integer.parseInt(dateText.substring(14,17));
	    	
	    	// Calendar.MONTH is zero based, so one is taken from the parsed month; the default
	    	// calendar is lenient, so out-of-range values roll over instead of
	    	// failing.
	    	Calendar cal = Calendar.getInstance();
	    	cal.set(Calendar.YEAR, year);
	    	cal.set(Calendar.MONTH, month - 1);
	    	cal.set(Calendar.DATE, date);
	    	cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
	    	cal.set(Calendar.MINUTE, minute);
	    	cal.set(Calendar.SECOND,second);
	    	cal.set(Calendar.MILLISECOND, millisecond);
	    	
	    	data.setDate(cal.getTime());
	    }
	    catch (IndexOutOfBoundsException ex) {
	    	throw new ErrorFormatException("invalid date format", ex);
	    }
	    catch (NumberFormatException ex) {
	    	throw new ErrorFormatException("invalid date format", ex);
	    }
	    
	    String codePart = sp[3];
	    // A detail that does not parse as an integer silently becomes 0 rather than failing the
	    // parse.
	    int detail = 0;
	    
	    try {
	    	detail = Integer.parseInt(codePart);
	    }
	    catch (Exception ex) {}
	    
	    data.setDetail(detail);
	       
	    return data;   	
    }
}
