/*
 * configure receives a criterion, then matches tests a resource against it using the API.
 */
package qnext.external.services.file.common.data.search.lib;

import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.services.api.CommonAPI;

public interface SearchCondition {

	void configure(BaseSearchCriterion crit);

	boolean matches(KFSResource resource, CommonAPI api);
}
