package com.zalrelix.http.error;

import java.util.Date;

/**
*   ErrorInfo provides basic info about an error parsed from an error string
*/
public class ErrorInfo {
	
	/**
	 *	Unique error number
	 */
	private int errorNumber;
	
	/**
	 *	Hex CRC string of the host
	 */
	private String hostCrc;
	
	/**
	 *	Date the error occurred
	 */
	private java.util.Date date;

	/**
	 *	user defined error detail returned with some http error codes 
	 */
	private int detail;
	
    /**
    *   Returns the error number
    * 
    *   @return     a negative number unique to the error
    */
    public int getErrorNumber() {
        return errorNumber;
    }

    /**
    *   Returns the hex CRC string of the host
    * 
    *   @return     the hex CRC string of the host that generated the error
    */
    public String getHostCrc() {
        return hostCrc;
    }

    /**
    *   Returns the date the error occurred
    * 
    *   @return     Date when the error occurred
    */
    public Date getDate() {
        return date;
    }

   	/**
    *   Creates a new ErrorInfo object
    */
	public ErrorInfo(){
		
	}
	
	/**
    *   Sets the error number   
    * 
    * @param	n 	the error number
    */
	public void setErrorNumber(int n) {
		errorNumber = n;
	}
	/**
    *   Sets the hex CRC string of the host
    *   
    * @param	hash The hex CRC string of the host
    */
	public void setHostCrc(String hash) {
		hostCrc = hash;
	}
	/**
    *   Sets the error occurrance date   
    * 
    * @param	d 	Date of the error
    */
	public void setDate(Date d) {
		date = d;
	}
	/**
    *   Gets the user-set error detail   
    * 
    * @return 	a value that may provide additional information about an error
    */
	public int getDetail() {
		return detail;
	}
	
	/**
    *   Sets an error detail value 
    */
	public void setDetail(int detail) {
		this.detail = detail;
	}
	
}
