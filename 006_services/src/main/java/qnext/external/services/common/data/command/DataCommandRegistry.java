package qnext.external.services.common.data.command;

import qnext.external.services.lib.prototype.PrototypeRegistry;

/**
 * Registry for command objects.
 */
public class DataCommandRegistry extends PrototypeRegistry
{
	/**
	 * Singleton instance of this class.
	 */
	private static final DataCommandRegistry INSTANCE = new DataCommandRegistry();
	
	/**
	 * Private constructor prevents external instantiation. Use getInstance() instead.
	 */
	private DataCommandRegistry()
	{
	}
	
	/**
	 * Return a reference to the singleton instance of this object.
	 */
	public static DataCommandRegistry getInstance()
	{
		// Eager static instance, so subclasses' static blocks can register during their own class
		// loading.
		return INSTANCE;
	}
	
	/**
	 * Return a new instance of a concrete DataCommand of the given type.
	 */
	public DataCommand getCommandByType(byte type)
	{
		// The byte is boxed to match the Byte keys that subclasses register with.
		return (DataCommand) create(new Byte(type));
	}
	
	/**
	 * Clone the given prototype as a DataCommand.
	 * @see qnext.external.services.lib.prototype.PrototypeRegistry#cloneInstance(java.lang.Cloneable)
	 */
	@Override
	public Object cloneInstance(Cloneable original) throws CloneNotSupportedException
	{
		// Prototypes are cloned through DataCommand.clone, which is public and declares
		// CloneNotSupportedException.
		return ((DataCommand) original).clone();
	}
}
