package qnext.external.services.common.data;

import qnext.external.services.lib.processing.LifecycleComponent;

/**
 * Base class for data items handled as lifecycle components.
 */
public abstract class AbstractDataItem
    extends LifecycleComponent
{
}
