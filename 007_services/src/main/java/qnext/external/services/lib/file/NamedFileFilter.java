/*
 * Combines name-based and File-based filtering, and gives the filter a name.
 */
package qnext.external.services.lib.file;

import java.io.FileFilter;
import java.io.FilenameFilter;

public interface NamedFileFilter extends FilenameFilter, FileFilter {

	public String getFilterName();

}
