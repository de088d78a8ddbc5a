package qnext.external.services.lib.prototype;

import java.util.Hashtable;
import java.util.Map;

/**
*	Toplevel class for implementing some Prototype registry;
*	It allows registering and instantiating by registered keys some
*	uniform object prototypes
**/
public abstract class PrototypeRegistry
{
	private final Map prototypes = new Hashtable();
	
	/**
	*	Registers new prototype (see Prototype design pattern)
	*	@param key some unique identifier
	*	to keep a reference to the prototype in registry and
	*	iterate over this identifier to create new objects
	*	@param prototype specially configured object that
	*	later will be cloned to produce new instances
	*
	* @exception IllegalStateException if registered some prototype with this
	*	key already
	**/
	public void registerPrototype
	( 
		final Object key, final Cloneable prototype 
	)
	{ 
		// An existing entry is replaced silently when it equals the new prototype; only a
		// differing prototype under the same key is rejected.
		if ( null != ( prototypes.get(key) ) )
		{ 
			if ( !prototypes.get(key).equals(prototype) )
			{
				throw new IllegalStateException
					(
						toString() 
						+ 
						" already contains a prototype registered for this key. " 
						+ 
						key + " " + prototype
					); 
			} 
		} 
		
		prototypes.put( key, prototype ); 
	}
	
	
	/**
	*	Create a new instance from prototype
	*	(create prototype and clone)
	*		
	* @param key a key to ID an object instance
	*
	* @return the new instance, or null if no prototype is registered
	*	for the key or cloning fails
	**/
	public Object create( final Object key)
	{ 
		Object instance = null; 
		// A registered value that is not Cloneable cannot get here, since registerPrototype only
		// accepts Cloneable.
		final Cloneable prototype = (Cloneable)prototypes.get(key);
		
		try
		{
			if ( null != prototype )
			{
				instance = cloneInstance( prototype );
			}
			else
			{
				// This exception is caught just below and only printed, so an unknown key yields
				// null rather than an exception.
				throw new IllegalArgumentException("No prototype is registered for this key: " + key);
			}
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		
		return instance;
	}

	/**
	 * Subclasses decide how the copy is made; any exception thrown here is printed by create,
	 * which then returns null.
	 */
	abstract public Object cloneInstance( Cloneable prototype ) throws CloneNotSupportedException;	
}
