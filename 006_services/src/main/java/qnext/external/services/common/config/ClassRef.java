/*
 * Holds a Class and a name fixed at construction; XmlConfigurator uses them as bean type and xml
 * root name.
 */
package qnext.external.services.common.config;

/**
 * Auxiliary class to define a Java Class
 */
public class ClassRef {
	
	private Class type;
	private String name;
	
	public ClassRef (Class _type, String _name)
	{
		type = _type;
		name = _name;
	}

	public Class getType ()
	{
		return type;
	}

	public String getName ()
	{
		return name;
	}
}
