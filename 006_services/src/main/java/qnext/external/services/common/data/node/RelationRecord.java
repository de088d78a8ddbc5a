/*
 * Holds a duid, a side, a second duid stored as tuid, and the owning node set; all four are set
 * only by the constructor and have no setters.
 */
package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;

public class RelationRecord
{
	private Duid duid;
	private NodeSide side;
	private Duid tuid;
	private NodeSet owner;
	
	public Duid getDuid()
	{
		return duid;
	}

	public NodeSide getSide()
	{
		return side;
	}

	public NodeSet getOwner()
	{
		return owner;
	}

	public Duid getTuid()
	{
		return tuid;
	}

	public RelationRecord(Duid duid, NodeSide side, Duid tuid, NodeSet owner)
	{
		this.side = side;
		this.duid = duid;
		this.tuid = tuid;
		this.owner = owner;
	}
}
