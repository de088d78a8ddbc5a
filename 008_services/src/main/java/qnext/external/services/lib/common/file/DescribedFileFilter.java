package qnext.external.services.lib.common.file;

import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Describes common functionality of different
 * common file-filter implementations
 *
 */
public interface DescribedFileFilter extends FilenameFilter, FileFilter {

	/** Return descriptor of the filter mechanism */
	public String getDescription();
}
