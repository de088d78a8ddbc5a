package qnext.external.services.property;

import java.util.Enumeration;

public interface PropertyContainer
{
	public Object get(final Object key);

	public boolean matches(final PropertyContainer container);

	public Enumeration keys();

	public int size();

	/**
	*	Some properties implement weak matching - it needs to be verified whether
	*		both containers have the same set of keys.
	*/
	public boolean sameKeys(final PropertyContainer container);

}
