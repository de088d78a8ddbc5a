package qnext.external.services.common.data;

/**
	Type wrapper pairing a class with a name
*/


public class TypedName
{
	/**
	 * The type must be instantiable through a no-argument constructor for XmlDataBinder, and the
	 * name is the XML root element.
	 */
	private Class type;
	private String name;

	public TypedName(Class type,String name)
	{
		this.type = type;
		this.name = name;
	}

	/**
		@return Returns the type.
	*/
	public Class getType()
	{
		return type;
	}

	/**
		@return Returns the name.
	*/
	public String getName()
	{
		return name;
	}
}
