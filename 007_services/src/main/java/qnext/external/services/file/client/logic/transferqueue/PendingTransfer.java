/*
 * Holds the file ID of one active transfer together with a byte count set by callers. Equality and
 * hashing go by the file ID alone, so a lookup matches either another instance or a bare Long
 * carrying the same ID.
 */
package qnext.external.services.file.client.logic.transferqueue;

public class PendingTransfer
{
	private Long fileId;
	private long bytes;
	
	public PendingTransfer(Long fileId)
	{
		this.fileId = fileId;
	}
	
	/**
	 * @return the file ID
	 */
	public Long getFileId()
	{
		return fileId;
	}
	
	public void setBytes(long bytes)
	{
		this.bytes = bytes;
	}
	
	public long getBytes()
	{
		return bytes;
	}
	
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other)
	{
		if (null != other)
		{
			if (other instanceof PendingTransfer)
			{
				PendingTransfer old = (PendingTransfer) other;
				
				// A null ID never matches anything, not even this same object.
				if (null != fileId)
				{
					if (fileId.equals(old.getFileId()))
					{
						return true;
					}
				}
			}
			else if (other instanceof Long)
			{
				Long idFile = (Long) other;
			
				if (null != fileId)
				{
					if (fileId.equals(idFile))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		if (null == fileId)
		{
			return 0;
		}
		else
		{
			return fileId.hashCode();
		}
	}
}
