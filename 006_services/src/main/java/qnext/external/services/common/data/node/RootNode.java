/*
 * Defines the tree's root container at duid 1, whose single tuid is derived once from a template
 * instance and registered as a root tuid when the class loads.
 */
package qnext.external.services.common.data.node;

import qnext.external.services.common.CachedService;
import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.lib.serial.Storable;

public final class RootNode extends NodeContainer implements Storable {
	public static final Duid ROOT_DUID = new Duid(1L);
	
	/**
	 * Built with an all-null relation record only to feed NodeFactory.createTuid, so it must stay
	 * declared above rootTuid.
	 */
	private static final RootNode instance = new RootNode(new RelationRecord(null, null, null, null));
	public static final Tuid rootTuid = NodeFactory.createTuid(instance, new Tuid.ValueTuid(0L), CachedService.getInstance());
	public static final TreeItem rootNodeKey = new TreeItem(rootTuid, ROOT_DUID, DataVersion.getZero());
	
	static {
		// Registration makes NodeSet.isRootTuid true, so collecting a root node also drops its
		// children's relations and subscriptions.
		NodeSet.registerRootTuid(rootTuid);
	}

	public RootNode(RelationRecord newRelation) {
		super(newRelation);
	}
	
	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.NodeContainer#getKind()
	 */
	@Override
	public Object getKind() {
		return "Root";
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.common.data.node.NodeContainer#getTuid()
	 */
	@Override
	public Tuid getTuid() {
		return rootTuid;
	}
}
