/*
 * Restricts criteria loading to file system search filters. It installs a fresh file system schema
 * as the registry before the base class loads the filter.
 */
package qnext.external.services.file.common.data.search;

import java.util.zip.DataFormatException;

import qnext.external.services.file.common.data.search.lib.BaseSearchFilter;
import qnext.external.services.file.common.data.search.lib.CriteriaMatcher;
import qnext.services.api.CommonAPI;

public class FSSearchComparatorFactory extends CriteriaMatcher {

	@Override
	public synchronized void loadFilter(BaseSearchFilter filter, CommonAPI serviceEndpoint) throws DataFormatException {

		// Any other filter type is rejected with DataFormatException before the registry is
		// touched.
		if (filter instanceof FSSearchFilter) {
			registry = new FSSearchSchema();
			super.loadFilter(filter, serviceEndpoint);
		} else {
			throw new DataFormatException("FSSearchComparatorFactory accepts only FSSearchFilter");
		}
	}
}
