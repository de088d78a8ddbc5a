package com.zalrelix.http.error;

/**
*   ErrorFormatException error parsing error information. May indicate that the  input string was not
*   in a correct format
*/
public class ErrorFormatException extends Exception {
  /**
   * Thrown by ErrorParser.parse when the string does not match the expected layout; the cause
   * carries the underlying number parse failure.
   */
  public ErrorFormatException() { super(); }
  public ErrorFormatException(String s) { super(s); }
  public ErrorFormatException(String s,Throwable e) { super(s,e); }
}
