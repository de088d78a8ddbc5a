/*
 * Checked exception for a failed step validation; the wizard panel shows its message as an error.
 * The code stays empty unless the two-string constructor sets it.
 */
package qnext.external.services.common.gui.config;

@SuppressWarnings("serial")
public class ErrorCodeException extends Exception 
{
	// ## variable(s) #############################################################################
	private String code = "";
	
	// ## constructor(s) ##########################################################################
	public ErrorCodeException(String errorMessage) {
		super(errorMessage);
	}

	public ErrorCodeException(String errorMessage, String code) {
		super(errorMessage);
		
		// A null code passed here is returned by getCode as null.
		this.code = code;
	}
	
	public ErrorCodeException(Throwable err) {
		super(err);
	}
	
	public ErrorCodeException(String errorMessage, Throwable err) {
		super(errorMessage, err);
	}

	// ## getter(s) ###############################################################################
	public final String getCode() {
		return code;
	}
}
