/*
 * Implemented by AudienceListController, which turns each node it receives into a pending invite.
 */
package qnext.client.audience;

import qnext.client.user.ClientTreeNode;

/**
 * Takes a contact node dropped on a list.
 */
public interface UserCallback
{
	public void accept(ClientTreeNode node);
}
