/*
 * IDs for a participant's thread and node, plus an extra value.
 */
package qnext.external.services.common.client;

public interface ThreadIdentity {
	int getThreadId();

	int getNodeId();

	Object getExtra();
}
