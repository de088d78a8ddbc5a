package qnext.external.services.common.gui.wizard;

/**
 *	Exception raised when a panel fails validation
 */
public class ValidationException extends Exception {


	/**
	 * Only the message is kept; the message text is what gets shown to the user as an error.
	 */
	public ValidationException(String message) {
		super(message);
	  } // constructor


  } // class ValidationException
