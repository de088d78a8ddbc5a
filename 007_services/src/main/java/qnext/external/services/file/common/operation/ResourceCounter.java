package qnext.external.services.file.common.operation;

import qnext.external.services.file.common.data.resource.FileResource2;
import qnext.external.services.lib.file.FileStatistics;

/**
 * Tallies files, folders and other resources into the inherited counters.
 */
public class ResourceCounter extends FileStatistics
{

	/**
	 * Status is ignored; resource must be a FileResource2, or the cast throws. Only files add to
	 * totalSize.
	 */
	public void count(Object resource, int status)
    {
        FileResource2 mo = (FileResource2)resource;
        if( mo.isFile() )
        {
            files++;
            totalSize += mo.getSize();
        }
        else if( mo.isDirectory() )
        {
            folders++;
        }
        else
        {
            others++;
        }
    }
}
