/*
 * Creates a search criterion bound to a new file system schema instance, one per criterion.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.search.lib.BaseSearchCriterion;
import qnext.external.services.file.common.data.search.lib.SearchException;

public class FSSearchCriterion extends BaseSearchCriterion {

	public FSSearchCriterion(String operation, String property, Object value) throws SearchException {
		super(operation, property, value, new FSSearchSchema());
	}

}
