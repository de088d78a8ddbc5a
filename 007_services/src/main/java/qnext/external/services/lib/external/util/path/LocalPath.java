package qnext.external.services.lib.external.util.path;

import java.io.File;

/**
 * A path on the local file system as the file service uses it: a SystemFilePath with the checks
 * the share and transfer code make on local items.
 */
public class LocalPath extends SystemFilePath
{
	public LocalPath(String pathString)
	{
		super(pathString);
	}

	public LocalPath(String parent, String child)
	{
		super(parent, child);
	}

	public LocalPath(KPath path, String child)
	{
		super(path, child);
	}

	public LocalPath(KPath path)
	{
		super(path);
	}

	public LocalPath(File file)
	{
		super(file);
	}
}
