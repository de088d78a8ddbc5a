/*
 * Carries one user's 18 profile values as plain strings between the application level and the
 * server. The fields are set once through the constructor and only read back through getters.
 */
package qnext.protocol;

import java.io.Serializable;

/**
*	UserRecord class is the incapsulation of the user information to be transferred
*	between the application level and the server.
*
*/

public class UserRecord implements Serializable 
{	

	/**
	 * Not used inside this class. It has the same "|" text as the SEPARATOR constants in
	 * SearchCriteria and SessionInfo.
	 */
	public static final String SEPARATOR = "|";
	/**
	 * Equals the number of fields below and of constructor parameters. Adding or removing a field
	 * means changing this count to match.
	 */
	public static final int FIELD_COUNT =  18;
	
	/**
	 * Field order matches the SearchCriteria category numbers: uid is CATEGORY_UID 1, and so on up
	 * to shareEmail as CATEGORY_SHAREEMAIL 18.
	 */
	private String uid;
	private String username;
	private String firstName;
	private String lastName;
	private String middleName;
	private String email;
	private String gender;
	private String birthdate;
	private String country;
	private String city;
	private String state;
	private String address;
	private String code;
	private String homePhone;
	private String businessPhone;
	private String cellPhone;
	private String fax;
	private String shareEmail;

	
	
	/**
	 * Stores each argument exactly as given, with no null or format checks. All 18 parameters are
	 * Strings, so swapped arguments still compile; call sites must follow the declared order.
	 */
	public UserRecord (String uid,
		String username, 
		String firstName,
		String lastName, 
		String middleName,
		String email,
		String gender,
		String birthdate,
		String country, 
		String city,
		String state, 
		String address, 
		String code, 
		String homePhone, 
		String businessPhone, 
		String cellPhone, 
		String fax,
		String shareEmail) 
	
	{
		this.uid = uid;
		this.username = username;
		this.firstName	= firstName;
		this.lastName	= lastName;
		this.middleName	= middleName;
		this.email = email;
		this.gender	= gender;
		this.birthdate = birthdate;
		this.country	= country;
		this.city	= city;
		this.state	= state;
		this.address	= address;
		this.code	= code;
		this.homePhone	= homePhone;
		this.businessPhone	= businessPhone;
		this.cellPhone	= cellPhone;
		this.fax	= fax;
		this.shareEmail	= shareEmail;
	}
	
	/**
	 * There are no setters, so each value stays fixed once the constructor returns.
	 */
	public String getUid ()
	{
		return uid;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public String getLastName()
	{
		return lastName;
	}
	
	public String getMiddleName()
	{
		return middleName;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public String getGender()
	{
		return gender;
	}
	
	public String getBirthdate()
	{
		return birthdate;
	}
	
	public String getCountry()
	{
		return country;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public String getState()
	{
		return state;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public String getCode()
	{
		return code;
	}
	
	public String getHomePhone()
	{
		return homePhone;
	}
	
	public String getBusinessPhone()
	{
		return businessPhone;
	}
	
	public String getCellPhone()
	{
		return cellPhone;
	}
	
	public String getFax()
	{
		return fax;
	}
	
	/**
	 * SearchCriteria.isValid checks a format for this category, but nothing in this class enforces
	 * it; whatever text was passed in is returned.
	 */
	public String getShareEmail()
	{
		return shareEmail;
	}
	
}
