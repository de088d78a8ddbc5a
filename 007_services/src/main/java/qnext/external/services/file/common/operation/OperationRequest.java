/*
 * Pairs an operation with a path, both fixed at construction. FsOperationHandler sends it through
 * the client's convert with id 5001 to obtain a permission decision.
 */
package qnext.external.services.file.common.operation;

import qnext.external.services.file.common.data.message.KOperationBase;
import qnext.external.services.lib.external.util.path.KPath;

public class OperationRequest
{
	private KOperationBase operation;
	private KPath path;
	
	public OperationRequest( KOperationBase operation, KPath path )
	{
		this.operation = operation;
		this.path = path;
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
