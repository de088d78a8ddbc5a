package qnext.external.services.common.data.node;

/**
 * Side of the tree that a node set or a node belongs to.
 */
public class NodeSide {
	/**
	 * Identity constants: sides are compared with ==, and the name exists only for toString.
	 */
	public static final NodeSide UDEFINED		= new NodeSide("UDEFINED");
	public static final NodeSide SENDER			= new NodeSide("SENDER");
	public static final NodeSide RECEIVER		= new NodeSide("RECEIVER");
	public static final NodeSide RECEIVER_ONLY	= new NodeSide("RECEIVER_ONLY");
	public static final NodeSide NOT_NODE		= new NodeSide("NOT_NODE");
	
	private final String myName;
	
	/**
	 * Private, so the five constants above are the only sides there are.
	 */
	private NodeSide(String newName) {
		myName	= newName;
	}//constructor
	
	@Override
	public String toString() {
		return myName;
	}//toString
}//class
