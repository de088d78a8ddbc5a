package qnext.protocol;

/**
* SearchCriteria incapsulates the search criteria information
* used to look users up by their attributes specified. 
*/
public class SearchCriteria
{

	
/**
* SEPARATOR: a keyword that separates the criteria values in the string representation.
*
*/
public static final String SEPARATOR = "|";	
	
/**
* The keyword that defines a criteria text value
*/
public static final String TEXT_KEY = "TEXT";


/**
* The keyword that defines a criteria category 
*/
public static final String CATEGORY_KEY = "CATEGORY";




/**
* Category constants to be used in criteria
*/
public static final int CATEGORY_UID = 1;
/**
 * Category numbers run contiguously from UID to SHAREEMAIL; range checks rely on those two bounds,
 * so new categories must extend the end.
 */
public static final int CATEGORY_USERNAME = 2;
public static final int CATEGORY_FIRSTNAME = 3;
public static final int CATEGORY_LASTNAME = 4;
public static final int CATEGORY_MIDDLENAME = 5;
public static final int CATEGORY_EMAIL = 6;
public static final int CATEGORY_GENDER = 7;
public static final int CATEGORY_BIRTHDATE = 8;
public static final int CATEGORY_COUNTRY = 9;
public static final int CATEGORY_CITY = 10;
public static final int CATEGORY_STATE = 11;
public static final int CATEGORY_ADDRESS = 12;
public static final int CATEGORY_CODE = 13;
public static final int CATEGORY_HOME = 14;
public static final int CATEGORY_BUSINESS = 15;
public static final int CATEGORY_CELL = 16;
public static final int CATEGORY_FAX = 17;
public static final int CATEGORY_SHAREEMAIL = 18;

/**
* The keyword that defines criteria value type
*/
public static final String TEMPLATE_KEY = "TEMPLATE";


/**
* Criteria value type constants
*/
public static final int TYPE_EXACT = 1;
/**
 * Range checks use TYPE_EXACT and TYPE_RANGE as bounds.
 */
public static final int TYPE_PARTIAL = 2;
public static final int TYPE_RANGE = 3;


/**
* The keyword that represents operation type to be applied to all criteria in the search.
**/
public static final String OPERATION_KEY = "OPERATION";

/**
* The constants identifying operation type.
*/
public static final int OPERATION_AND_FIRST = 0;
/**
 * OPERATION_AND_FIRST and OPERATION_AND both print as "AND".
 */
public static final int OPERATION_AND = 1;
public static final int OPERATION_OR = 2;
public static final int OPERATION_NOT = 3;


/*
* Values for criteria.
*/
private int category;	// criterion category constant
private int valueType;
private int operation;
private String value;

/**
 * Default constructor empty constructor.
 */
public SearchCriteria() 
{
	// Defaults are valid values, so a default-built criterion passes every range check.
	category = CATEGORY_UID;
	valueType = TYPE_EXACT;
	operation  = OPERATION_AND_FIRST;
	value	= "";
}

/**
* Constructor that assigns all the search criteria values.
*
** @param value sets the criterion value on which search will be performed.
** @param category sets the criterion category constant.
** @param valueType sets the criterion value type to be a part of the structure of the search string.
** @param operation sets the operation between the criteria in the structure of the search string.
*/
public SearchCriteria (String value, int category, int valueType, int operation) throws IllegalArgumentException
	{
		// Rejects any out-of-range field or a null value before assigning, so a failed call leaves
		// nothing half set.
		if (category < CATEGORY_UID	|| category >CATEGORY_SHAREEMAIL 
				|| valueType < TYPE_EXACT || valueType > TYPE_RANGE
				|| operation < OPERATION_AND_FIRST	|| operation > OPERATION_NOT	|| value ==null)
		{
			throw new IllegalArgumentException ("Illegal input parameter");
		}
		else
		{
			this.category = category;
			this.valueType = valueType;
			this.operation = operation;
			this.value = value;
		}
		
	}


	/**
	* Sets the criteria category.
	*
	** @param category sets the criterion category constant.
	*
	*/
	public void setCategory (int category) throws IllegalArgumentException
	{
		if (category < CATEGORY_UID	|| category > CATEGORY_SHAREEMAIL)
			throw new IllegalArgumentException ("Illegal input parameter");
		else
			this.category = category;
	}
	
	/**
	* Returns the criteria category
	*
	** @return criterion category constant.
	*
	*/
	public int getCategory ()
	{
		return category;
	}


	/**
	* Sets the criteria value type.
	*
	** @param valueType value type constant.
	*
	*/
	public void setValueType (int valueType) throws IllegalArgumentException
	{
		if (valueType < TYPE_EXACT || valueType > TYPE_RANGE)
			throw new IllegalArgumentException ("Illegal input parameter");
		else
		this.valueType = valueType;
	}
	
	/**
	* Returns the criteria value type
	*
	** @return criterion value type constant
	*/
	public int getValueType ()
	{
		return valueType;
	}	

	/**
	* Sets the criteria operation.
	*
	** @param operation sets the operation between the criteria in the structure of the search string.
	*
	*/
	public void setOperation (int operation) throws IllegalArgumentException
	{
		if (operation < OPERATION_AND_FIRST	|| operation > OPERATION_NOT)
			throw new IllegalArgumentException ("Illegal input parameter");
		else
		this.operation = operation;
	}

	/**
	* Returns the criteria operation
	*
	** @return operation operation between the criteria in the structure of the search string.
	*
	*/
	public int getOperation ()
	{
		return operation;
	}	

	/**
	* Sets the criteria value.
	*
	** @param value sets the criterion value on which search will be performed.
	*
	*/
	public void setValue (String value) throws IllegalArgumentException
	{
		if (value ==null)
			throw new IllegalArgumentException ("Illegal input parameter");
		else
		this.value = value;
	}

	/**
	* Returns the criteria value.
	*
	** @return value value that needs to be checked in the search process.
	*
	*/
	public String getValue ()
	{
		return value;
	}



	/**
	* Returns the string representation of category.
	*
	** @return string category name
	*
	*/
	public static String categoryName (int category) throws IllegalArgumentException
	{
		switch (category) 
		{
			case CATEGORY_UID:
				return "UID";
			case CATEGORY_USERNAME:
				return "USERNAME";
			case CATEGORY_FIRSTNAME:
				return "FIRSTNAME";
			case CATEGORY_LASTNAME:
				return "LASTNAME";
			case CATEGORY_MIDDLENAME:
				return "MIDDLENAME";
			case CATEGORY_EMAIL:
				return "EMAIL";
			case CATEGORY_GENDER:
				return "GENDER";
			case CATEGORY_BIRTHDATE:
				return "BIRTHDATE";
			case CATEGORY_COUNTRY:
				return "COUNTRY";
			case CATEGORY_CITY:
				return "CITY";	
			case CATEGORY_STATE:
				return "STATE";	
			case CATEGORY_ADDRESS:
				return "ADDRESS";	
			case CATEGORY_CODE:
				return "CODE";	
			case CATEGORY_HOME:
				return "HOME";	
			case CATEGORY_BUSINESS:
				return "BUSINESS";	
			case CATEGORY_CELL:
				return "CELL";	
			case CATEGORY_FAX:
				return "FAX";	
			case CATEGORY_SHAREEMAIL:
				return "SHAREEMAIL";	
			default:
				throw new IllegalArgumentException ("Invalid category value");
		}		
	}

	
	/**
	* Returns the string representation of operation.
	*
	** @return string operation name
	*
	*/
	public static String operationName (int operation) throws IllegalArgumentException
	{
			switch (operation) 
			{
				case OPERATION_AND_FIRST:
					return "AND";
				case OPERATION_AND:
					return "AND";					
				case OPERATION_OR:
					return "OR";
				case OPERATION_NOT:
					return "NOT";
				default:
					throw new IllegalArgumentException ("Invalid operation value");
			}			
	}
	
	/**
	* Checks the value format for the given category; categories without a
	* format rule are always valid.
	*/
	public static boolean isValid (String value, int category)
	{
		// Null is invalid for every category, including ones without a format rule.
		if (value == null)
			return false;
		
		//trim the value
		value = value.trim();
		
		switch (category)
		{
			case SearchCriteria.CATEGORY_UID:
			{
				String pattern = "[0-9]+";
				try
				{
					// String.matches requires the whole string to match; e.g. "123" passes, "12a"
					// fails.
					return value.matches(pattern);
				}
				catch(NumberFormatException e)
				{
					break;
				}				
			} //case end
			
			case SearchCriteria.CATEGORY_EMAIL:
			{
				// Lowercase only, so uppercase addresses fail; the domain suffix must be 2 to 4
				// letters.
				String pattern = "[a-z0-9_=%\\.-]+\\@[a-z0-9_\\.-]+\\.[a-z]{2,4}"; 
				try 
				{
					return value.matches(pattern);
				} 
				catch (Exception e) 
				{
					break;
				}
			} //case end		
			
			// Only the digit shape is checked, so "19/39/04" passes; the unescaped dot in patterns
			// 2 and 4 matches any character.
			case SearchCriteria.CATEGORY_BIRTHDATE:
			{
									
				String pattern1 = "[0-1]{1}[0-9]{1}/[0-3]{1}[0-9]{1}/[0-9]{2,4}"; //example: mm/dd/yyyy
				String pattern2 = "[0-9]{2,4}.[0-1]{1}[0-9]{1}.[0-3]{1}[0-9]{1}"; //example: yyyy.mm.dd	
				String pattern3 = "[0-3]{1}[0-9]{1}/[0-1]{1}[0-9]{1}/[0-9]{2,4}"; //example: 31/10/2004
				String pattern4 = "[0-3]{1}[0-9]{1}.[0-1]{1}[0-9]{1}.[0-9]{2,4}"; //example: 31.10.2004 or dd.mm.yyyy
				String pattern5 = "[0-3]{1}[0-9]{1}-[0-1]{1}[0-9]{1}-[0-9]{2,4}";
				String pattern6 = "[0-1]{1}[0-9]{1}-[0-3]{1}[0-9]{1}-[0-9]{2,4}"; //example: mm-dd-yyyy
				
				try
				{
					if (value.matches(pattern1))
						return true;
					
					if (value.matches(pattern2))	
						return true;
					
					if (value.matches(pattern3))	
						return true;
					
					if (value.matches(pattern4))
						return true;
					
					if (value.matches(pattern5))
						return true;
					
					if (value.matches(pattern6))
						return true;
					else
						return false;
					
				}
				catch (Exception e)
				{
					break;
				}
				
							
			}
			
			case SearchCriteria.CATEGORY_SHAREEMAIL:
			{
				// Inside a character class "|" is literal, so "|" passes as well as "0" and "1".
				String pattern = "[0|1]{1}";
				try
				{
					return value.matches(pattern);
				}
				catch (Exception e)
				{
					break;
				}
			}
		}
		
		// Categories without a rule always pass; the value is trimmed only for the checks above.
		return true;
	}
	
	
	public String toString()
	{
		// Format is value|category|valueType|operation with numeric codes; a "|" inside the value
		// makes the fields ambiguous.
		return (value +SEPARATOR +category +SEPARATOR +valueType +SEPARATOR +operation);
	}
	
	


}
