/*
 * Holder of a single PropertyBag exposed through a getter and setter.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.PropertyBag;

public interface PropertyHolder
{
	public PropertyBag getProperty();

	public void setProperty(PropertyBag property);
}
