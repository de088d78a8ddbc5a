/*
 * Checked exception for data errors, built with or without a message.
 */
package qnext.external.services.common.data.exception;

public class DataException extends Exception
{ public DataException() { }
  public DataException(String message) { super(message); }
}
