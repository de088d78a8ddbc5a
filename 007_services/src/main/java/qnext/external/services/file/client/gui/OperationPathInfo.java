/*
 * Pairs an operation with the path it acts on, either given directly or read from a
 * KMessageStatus.
 */
package qnext.external.services.file.client.gui;

import qnext.external.services.file.common.data.message.KMessageStatus;
import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.lib.external.util.path.KPath;

public class OperationPathInfo
{
	private KOperationBase operation;
	private KPath path;
	public OperationPathInfo(KOperationBase operation, KPath path)
	{
		this.operation = operation;
		this.path = path;
	}
	public OperationPathInfo(KMessageStatus status)
	{
		// The status must not be null, since both of its getters are called on it here.
		this(status.getOperation(), status.getPath());
	}
	public KOperationBase getOperation()
	{
		return operation;
	}
	public KPath getPath()
	{
		return path;
	}
}
