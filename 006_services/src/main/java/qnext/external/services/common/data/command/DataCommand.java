package qnext.external.services.common.data.command;

import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.lib.serial.Storable;

/**
 * Abstract base class for Command items on data items.
 */
public abstract class DataCommand implements Storable, Cloneable
{
	/**
	 * Message type identifier byte. This must be unique for each subclass.
	 */
	public abstract Byte getType();
	
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Shallow copy: the enabled flag and the commandable reference are shared with the
		// prototype's values.
		return super.clone();
	}

	/**
	 * Flag indicating whether this command is currently enabled.
	 */
	private boolean enabled;
	
	/**
	 * Return true if this command is currently enabled.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Set the flag indicating whether this command is currently enabled.
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	/**
	 * The handler for messages from this command.
	 */
	private IDataCommandable commandable;
	
	/**
	 * Retrieve the handler for messages from this command.
	 */
	public IDataCommandable getCommandable()
	{
		return commandable;
	}
	
	/**
	 * Set the handler for messages from this command.
	 */
	public void setCommandable(IDataCommandable commandable)
	{
		// This handler is not serialized by subclasses' write/read, so it must be set again after
		// read.
		this.commandable = commandable;
	}
	
	
}
