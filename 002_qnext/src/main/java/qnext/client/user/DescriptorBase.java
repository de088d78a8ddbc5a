/*
 * Stores a descriptor's name, description, enabled flag and id, plus a counter that acquire raises
 * and release lowers; copy builds a new instance with the same four fields.
 */
package qnext.client.user;

/**
 * Named descriptor with an id, an enabled flag and a reference count
 */
public class DescriptorBase
{
	private String name = "";
	private String description = "";
	private boolean enabled = true;
	private int id = 0;
	private int refCount = 0;

	protected DescriptorBase(String s, int i)
	{
		name = s;
		id = i;
	}

	protected void release()
	{
		refCount--;
	}

	protected void acquire()
	{
		refCount++;
	}

	protected int getRefCount()
	{
		return refCount;
	}

	/**
	 * Leaves the target's refCount untouched, so a counter stays with its own instance.
	 */
	protected void copyTo(DescriptorBase desc)
	{
		desc.name = name;
		desc.id = id;
		desc.description = description;
		desc.enabled = enabled;
	}

	protected DescriptorBase copy()
	{
		// A fresh copy starts with refCount 0 whatever this instance's count is.
		DescriptorBase ret = new DescriptorBase(name, id);
		copyTo(ret);
		return ret;
	}

	protected boolean isEnabled()
	{
		return enabled;
	}

	protected void setEnabled(boolean i)
	{
		enabled = i;
	}

	protected String getName()
	{
		return name;
	}

	protected void setName(String s)
	{
		name = s;
	}

	protected String getDescription()
	{
		return description;
	}

	protected void setDescription(String s)
	{
		description = s;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int i)
	{
		id = i;
	}
}
