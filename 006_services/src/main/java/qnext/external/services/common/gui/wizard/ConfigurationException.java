package qnext.external.services.common.gui.wizard;

/**
 *	Exception raised when a panel cannot provide its result
 */
public class ConfigurationException extends Exception {

	/**
	 * Starts empty so getDetail never returns null for constructors that take no detail.
	 */
	private String detail = "";

	public ConfigurationException(String message) {
	  	super(message);
	  } // constructor


	public ConfigurationException(String message, String detail) {
	  	super(message);
	  	this.detail = detail;
	  } // constructor


	/**
	 * Leaves detail as the empty string; only the message and detail constructor sets it.
	 */
	public ConfigurationException(Throwable cause) {
		super(cause);
	  } // constructor


	public ConfigurationException(String message, Throwable cause) {
		super(message, cause);
	  } // constructor


	/**
	 * Final so subclasses cannot change how the detail is reported.
	 */
	public final String getDetail() {
		return detail;
	  } // getDetail


  } // class ConfigurationException
