package qnext.external.services.common.data.interf;

/**
 * Display text constants; ZERO_VALUE and ZERO_TEXT hold the same value, and MAX_LENGTH is text
 * rather than a number.
 */
public interface ColumnNames
{
	/**
	 * The value rendered when an attribute is not available.
	 */
	public static final String NOT_AVAILABLE_TEXT = "NOT AVAILABLE";
	
	/**
	 * Header of the name column.
	 */
	public static final String NAME_COLUMN = "Name";
		
	/**
	 * Zero as text.
	 */
	public static final String ZERO_VALUE = "0";
		
	/**
	 * Header of the size column.
	 */
	public static final String SIZE_COLUMN = "Size [Bytes]";
	
	/**
	 * Header of the modification date column.
	 */
	public static final String DATE_MODIFIED_COLUMN = "DateModified";
	
	/**
	 * Zero as text.
	 */
	public static final String ZERO_TEXT = "0";
	
	/**
	 * The string that represents a wildcard
	 */
	public static final String WILDCARD = "*";
	
	/**
	 * The String to render an Error
	 */	
	public static final String ERROR_TEXT = "Error";
	
	/**
	 * Maximum length as text.
	 */
	public static final String MAX_LENGTH = "256";
}
