package qnext.external.services.file.common.data.search.lib;

import java.util.Vector;
import java.util.zip.DataFormatException;

import qnext.external.services.file.common.data.resource.KFSResource;
import qnext.services.api.CommonAPI;

public abstract class CriteriaMatcher {

	/**
	 * Rebuilds the handler list from scratch, replacing any earlier load, and moves the filter's
	 * cursor to its end. A subclass must set registry first.
	 */
	public synchronized void loadFilter(BaseSearchFilter filter, CommonAPI api) throws DataFormatException {
		handlers = new Vector(0, 1);
		this.api = api;
		
		BaseSearchCriterion crit;
		filter.goToFirstCriterion();
		while (null != (crit = filter.getNextCriterion())) {
			// Find the handler of each criterion and configure it; criteria without a handler are skipped
			SearchCondition handler = registry.findHandler(crit.getProperty(), crit.getOperation());
			if (null == handler) {
				continue;
			}
			
			// One handler instance is stored per property and operation pair in the registry, so
			// configure overwrites state left by any earlier filter that uses that handler.
			handler.configure(crit);
			handlers.add(handler);
		}
	}

	// Returns whether the resource matches all the criteria
	public boolean matches(qnext.external.services.file.common.data.resource.KFSResource resource) {
		// With no handlers, for example when no criterion had a handler, every resource matches.
		// Calling this before loadFilter fails because handlers is still null.
		for (int i = 0; i < handlers.size(); i++) {
			if (!((SearchCondition)handlers.elementAt(i)).matches(resource, api)) {
				return false;
			}
		}
		return true;
	}
	
	protected Vector handlers;
	private CommonAPI api;
	protected CriterionRegistry registry;
}
