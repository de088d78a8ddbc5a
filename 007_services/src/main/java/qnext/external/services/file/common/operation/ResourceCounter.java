package qnext.external.services.file.common.operation;

import qnext.external.services.file.common.data.resource.ResourceData;
import qnext.external.services.lib.file.FileStatistics;

/**
 * Tallies files, folders and other resources into the inherited counters.
 */
public class ResourceCounter extends FileStatistics
{

	/**
	 * Status is ignored; resource must be a ResourceData, or the cast throws. Only files add to
	 * totalSize.
	 */
	public void onEvent(Object resource, int status)
    {
        ResourceData mo = (ResourceData)resource;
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
