package qnext.peernode.transfer;

import com.zalrelix.utility.Toolbox;

/**
 * 
 * Reusable lightweight class that builds a flat text representation
 * of a list of file paths with their sizes, and a separate list of statuses.
 * 
 * Each path is written on one line followed by a line with its size.
 * A path in the same directory as the previous entry is written as "*"
 * followed by the rest of the path after that directory.
 * 
 * Each status is written on one line; a status equal to the previous
 * one is written as "*", and a null status as "&null;".
 * Newlines inside paths and statuses are written as "&#x0A;".
 */
public final class FileListBuilder
{	StringBuffer pathBuffer=new StringBuffer();
	StringBuffer statusBuffer=new StringBuffer();
	String lastDirectory=""; //last written directory
	String lastStatus="";   //last written status

	protected void appendEntry(String path, String status, long size)
	{	String directoryOffset="";
		int endDirectory=path.lastIndexOf("/");
		if (endDirectory < 0)
		{	//no directory part
			directoryOffset="";
		}
		else
		{	//directory part including the trailing slash
			directoryOffset=path.substring(0,endDirectory+1);
		}
		// Example: after "a/b/x", the path "a/b/y" is written as "*y"; paths with no directory
		// never use "*".
		String pathStr=(directoryOffset.equals(lastDirectory) && (lastDirectory.length() > 0)) ?
					   "*"+path.substring(lastDirectory.length()) :
					   path;
		// Each entry takes two lines, the escaped path and then its size.
		pathBuffer.append(Toolbox.replaceAll(pathStr,"\n","&#x0A;")+"\n"+size+"\n");
		lastDirectory=directoryOffset;
		//status
		status=(status == null) ? "&null;" : Toolbox.replaceAll(status,"\n","&#x0A;");
		String statusStr=(status.equals(lastStatus)) ? "*" : status;
		statusBuffer.append(statusStr+"\n");
		lastStatus=status;
	}
	//----------------------------
	protected String getPaths()
	{	return pathBuffer.toString();
	}
	//----------------------------
	protected String getStatuses()
	{	return statusBuffer.toString();
	}
}
