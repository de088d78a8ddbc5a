/*
 * Matches a resource by asking the service endpoint to run a content search of the configured name
 * filter. The search runs against the resource's name and, for virtual resources, also against its
 * nsys property.
 */
package qnext.external.services.file.common.data.search;

import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.external.services.file.common.data.resource.VirtualResource;
import qnext.external.services.file.common.data.search.lib.BaseSearchCriterion;
import qnext.external.services.file.common.data.search.lib.SearchCondition;
import qnext.services.api.CommonAPI;

public class NameSearchComparator implements SearchCondition {

	private String nameFilter;

	public void configure(BaseSearchCriterion criterion) {
		// Only a criterion on the name property sets the filter; any other criterion leaves the
		// previous filter in place.
		if (0 == "name".compareTo(criterion.getProperty())) {
			nameFilter = (String)criterion.getValue();
		}
	}

	public boolean matches(KFSResource resource, CommonAPI serviceEndpoint) {

		String name = (String)resource.getProperty("name");
		String nsys = resource instanceof VirtualResource ? (String)resource.getProperty("nsys") : null;
		Object obj = null;

		// A non-empty result array from either value counts as a match, and the name is tried
		// first.
		if (null != name && 0 < serviceEndpoint.performContentSearch(name, nameFilter).length) {
			return true;
		}

		if (null != nsys && 0 < serviceEndpoint.performContentSearch(nsys, nameFilter).length) {
			return true;
		}

		return false;
	}
}
