package qnext.external.services.common.base;

import qnext.external.services.common.BaseService;

/**
 * Interface for constant part so that it can be reused in internal code of the
 * service
 */
public interface ConstantProvider {

	/**
	 * Obtain implementation of static part
	 * 
	 * @return nonzero data
	 */
	BaseService getConstant();
}
