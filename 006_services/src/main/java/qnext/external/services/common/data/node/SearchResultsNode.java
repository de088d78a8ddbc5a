/*
 * Defines a non-cacheable container for search results, whose tuid is derived from a template
 * instance at class load. NodeSet lets a node with this tuid be replaced inside an existing
 * subscription entry. Once initialized, the node keeps its content and its initialized flag.
 */
package qnext.external.services.common.data.node;

import java.io.IOException;

import qnext.external.services.common.CachedService;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.serial.TrackingDataInput;

public class SearchResultsNode extends NodeContainer {
	private static final String label = "SearchResults";
	/**
	 * Must stay declared above searchTuid, which is derived from it.
	 */
	private static final SearchResultsNode searchInstance =
		new SearchResultsNode(new RelationRecord(null, null, null, null));
	public static final Tuid searchTuid = NodeFactory.createTuid(searchInstance, new Tuid.ValueTuid(0L), CachedService.getInstance());
	public SearchResultsNode(RelationRecord newRelation) {
		super(newRelation);
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.NodeContainer#getKind()
	 */
	@Override
	public Object getKind() {
		return label;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.NodeContainer#getTuid()
	 */
	@Override
	public Tuid getTuid() {
		return searchTuid;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.TreeNode2#isCacheable()
	 */
	@Override
	public boolean isCacheable() {
		return false;
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.NodeContainer#readContent(qnext.external.services.lib.serial.TrackingDataInput)
	 */
	@Override
	protected void readContent(TrackingDataInput input) throws IOException {
		// After initialization, the input is read into a throwaway node with side NOT_NODE, so the
		// stream is still consumed but this node's content stays unchanged.
		if (true == isInitialized()) {
			NodeFactory.createNodeAs(searchTuid,
				new RelationRecord(getDuid(), NodeSide.NOT_NODE, null, getDataTree())).readContent(input);
			return;
		}
		super.readContent(input);
	}//readContent
	
	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.TreeNode2#setInitialized(boolean)
	 */
	@Override
	public void setInitialized(boolean newBool) {
		// Once initialized, every call is ignored, so the flag can never be set back to false.
		if (true == isInitialized()) {
			return;
		}
		super.setInitialized(newBool);
	}//setInitialized
	
}//class
