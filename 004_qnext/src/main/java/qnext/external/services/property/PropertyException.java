/*
 * Wraps an error code in an exception whose message comes from a fixed text table. The table is
 * indexed by the negated code, and the code itself stays available through getErrorCode.
 */
package qnext.external.services.property;

public class PropertyException extends Exception
{
	public static final int NO_ERROR = 0;
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_NOT_EXIST = -2;
	public static final int ERROR_INVALID_TYPE = -3;
	public static final int ERROR_INVALID_INIT = -4;
	public static final int ERROR_CORRUPTED_DATA = -5;
	public static final int ERROR_DATA_CORRUPT = ERROR_CORRUPTED_DATA;


	private static final String MESSAGES[] = {	"Success", "Unknown", "Not exist", "Invalid type", 
				"Invalid initialization", "Corrupted data" };

	private int errorCode;

	private static final String buildMessage(final int errorCode, final String details)
	{
		// Codes 0 to -5 map by negation to the six messages, so -3 gives index 3, "Invalid type".
		// Any other code yields just "Unknown id" and drops the details.
		if (0 >= errorCode && -5 <= errorCode)
			return "Error " + MESSAGES[-errorCode] + " " + details;
			
		return "Unknown id";
	}

	private PropertyException(final int errorCode, final String details)
	{
		super(buildMessage(errorCode, details));
		this.errorCode = errorCode;
	}

	public PropertyException(final int errorCode, final Object data)
	{
		// With -2 and data x, the message is "Error Not exist  for data: x".
		this(errorCode, " for data: " + data);
	}

	public PropertyException(final int errorCode)
	{
		this(errorCode, "");
	}

	public int getErrorCode() { return errorCode; }

}
