/*
 * Common access to the BaseService descriptor, shared by the configuration and server bases.
 */
package qnext.external.services.common.client;

import qnext.external.services.common.BaseService;

public interface ConfigurableProvider {
	BaseService getConstant();
}
