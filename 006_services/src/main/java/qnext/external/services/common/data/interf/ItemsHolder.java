/*
 * Holder of NodeRef handles that can be read and extended.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.client.NodeRef;

public interface ItemsHolder
{
	public NodeRef[] getHandles();

	public void addChildren(NodeRef[] items);
}
