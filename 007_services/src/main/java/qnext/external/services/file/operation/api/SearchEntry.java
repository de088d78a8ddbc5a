/*
 * Search result built on ResourceData, holding size, a traversable flag, an offset and a count.
 * getFsPath casts getPath back to ShareVirtualPath, the type the constructor passes to super.
 */
package qnext.external.services.file.operation.api;

import qnext.external.services.file.common.data.path.ShareVirtualPath;
import qnext.external.services.file.common.data.resource.ResourceData;

public class SearchEntry extends ResourceData
{
	private final boolean traversable;
	private final int offset;
	private final int count;

	public SearchEntry (ShareVirtualPath path, boolean traversable, long size, int offset, int count)
	{
		super(path);

		setSize(size);
		this.traversable = traversable;
		this.offset = offset;
		this.count = count;
	}
	
	public ShareVirtualPath getFsPath()
	{
		return (ShareVirtualPath)getPath();
	}
	
	public int getOffset()
	{
		return offset;
	}

	public int getCount()
	{
		return count;
	}
	
	/**
	 * Answers with the flag given to the constructor.
	 */
	@Override
	public boolean isTraversable()
	{
		return traversable;
	}
}
