/*
 * Records absolute paths, with forward slashes, that currently have an output stream open, so one
 * path is never opened twice at once. openOutputStream opens the file for appending only when its
 * path is not listed, and otherwise returns null. releasePath must be given the same normalized
 * form to clear the entry.
 */
package qnext.peernode.transfer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Keeps track of file paths that currently have an output
 * stream open, so that a path is not opened twice.
 * 
 * */
public final class OpenPathRegistry
{	private static List openPaths=Collections.synchronizedList(new ArrayList());

	//----------------------------
	protected static BufferedOutputStream openOutputStream(File file)
	throws Exception
	{	try
		{	BufferedOutputStream result=null;
			// Check and add happen under one lock, so two threads cannot both open the same path.
			synchronized(openPaths)
			{	String filepath=file.getAbsolutePath().replace('\\','/');
				if (!openPaths.contains((filepath)))
				{	result=new BufferedOutputStream(new FileOutputStream(file,true));
					openPaths.add(filepath);
			}	}
			return result;
		}
		catch(Exception ex)
		{	ex.printStackTrace();
			// Failure also returns null, the same result as an already-open path, so callers
			// cannot tell the two apart.
			return null;
	}	}
	//----------------------------
	protected static void releasePath(String path)
	{	try
		{	openPaths.remove(path);
		}
		catch(Exception ex)
		{	ex.printStackTrace();
}	}	}
