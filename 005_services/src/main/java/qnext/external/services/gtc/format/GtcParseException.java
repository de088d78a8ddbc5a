/*
 * Carries one parse error as an index into a fixed table of resource keys. The constructor rejects
 * any id outside the table, and localize looks the indexed key up in the chat resources. The id
 * constants therefore double as array positions.
 */
package qnext.external.services.gtc.format;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.chat.ServerChatResources;

/**
 * Indicates an error while parsing the user input.
 */
final class GtcParseException extends GtcException
{
	/**
	 * Each id indexes ERROR_KEYS, so the constants must stay consecutive from 0 and in the same
	 * order as the keys.
	 */
	static final int INTERNAL_ERROR = 0;
	static final int NICK_NO_NICK = 1;
	static final int NICK_ILLEGAL_NICK = 2;
	static final int ME_NO_EMOTION = 3;
	static final int WHISPER_WRONG_FORMAT = 4;
	static final int WHISPER_NO_RECEIVERS = 5;
	static final int WHISPER_ILLEGAL_RECEIVERS = 6;
	/**
	 * E.g. this id, 7, makes localize read ERROR_KEYS[7], the eighth key in the table.
	 */
	static final int WHISPER_DUPLICATE_RECEIVERS = 7;
	static final int WHISPER_NO_MESSAGE = 8;
	/**
	 * This is the last id: ERROR_KEYS has ten entries, so 9 is the highest id the constructor
	 * accepts and 10 throws IllegalArgumentException. A new error needs its key appended at index
	 * 10 and a constant with the value 10.
	 */
	static final int INVALID_CONTENTS = 9;

	
	// All the error description keys
	private static String[] ERROR_KEYS =
	{
		"IDS_GTC_CLNT_ERROR_INTERNAL_ERROR",
		"IDS_GTC_CLNT_ERROR_NICK_NO_NICK",
		"IDS_GTC_CLNT_ERROR_NICK_ILLEGAL_NICK",
		"IDS_GTC_CLNT_ERROR_ME_NO_EMOTION",
		"IDS_GTC_CLNT_ERROR_WHISPER_WRONG_FORMAT",
		"IDS_GTC_CLNT_ERROR_WHISPER_NO_RECEIVERS",
		"IDS_GTC_CLNT_ERROR_WHISPER_ILLEGAL_RECEIVERS",
		"IDS_GTC_CLNT_ERROR_WHISPER_DUBLICATE_RECEIVERS",
		"IDS_GTC_CLNT_ERROR_WHISPER_NO_MESSAGE",
		"IDS_GTC_CLNT_ERROR_INVALID_CONTENTS"
	};
	
	
	// Stores the encapsulated error id
	private final int errorId;
	
	
	/**
	 * Creates a new instance of the GTC parsing exception.
	 *
	 * @param errorId The error id which describes this exception.
	 * 
	 * @exception IllegalArgumentException If the specified error code is not defined. See the error code constants.
	 */
	public GtcParseException(int errorId)
	{
		// Construct the parent
		super(6);
		
		// Check the error id
		if ((errorId < 0) || (errorId >= ERROR_KEYS.length))
		{
			// Ids outside ERROR_KEYS are rejected here, so localize can index the array without a
			// check.
			throw new IllegalArgumentException("GTC: The specified parsing error id is not a valid one");
		}
		
		// Keep the error id
		this.errorId = errorId;
	}

	
	/**
	 * Returns the encapsulated localized message.
	 * 
	 * @param context The localization context.
	 * 
	 * @return A string containing the localized message of this exception.
	 */
	public String localize(ServerChatResources context)
	{
		// The key must match a resource entry exactly as spelled.
		return context.getString(ERROR_KEYS[errorId], null);
	}
	
}
