package qnext.external.services.common.service;

import qnext.external.services.common.BaseService;

/**
 * QvC extension provides own constant object.
 * This object contains information about service,
 * such as service name, versions, flags etc.
 */
public interface ConstantProvider
{

    /**
     * Return constant objects implemented for current service.
     * 
     * @return return constants implementation for this service 
     */
    public abstract BaseService getConstant();

}
