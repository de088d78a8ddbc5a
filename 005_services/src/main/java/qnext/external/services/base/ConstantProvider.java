package qnext.external.services.base;

import qnext.external.services.ui.ServiceInfo;

/**
 * Interface describing the support to access the user control constant.
 */
public interface ConstantProvider
{
    /**
     * Get the control constant.
     *
     * @return the stored user control constant
     */
    public ServiceInfo getConstant();
}
