/*
 * Narrows the filter's add method so it accepts only file system search criteria.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.search.lib.BaseSearchFilter;

public class FSSearchFilter extends BaseSearchFilter {

	public void addSearchCriterion(FSSearchCriterion criterion) {
		super.addCriterion(criterion);
	}

}
