/*
 * Intermediate node under an ImageRectUniTile that holds the tile nodes after the first
 * TILE_COUNT. It resolves its parent image node at construction and, during initialization, builds
 * the same ImagePyramid from that parent's properties. It then skips the first TILE_COUNT tiles,
 * which the parent maps itself, and pairs the remaining tiles with its own children in order.
 * BinaryTileBase children under it get their TileId through getTileByDuid, and filterDuids turns
 * tiles into this container's child Duids.
 */
package qnext.external.services.sphoto.tile;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.transfer2.TileImageLoader;

/**
 * Holds the tile nodes of an ImageRectUniTile that follow its first
 * TILE_COUNT tiles.
 */
public class TileContainer extends NodeContainer implements Storable {

    private static final String NAME = "TileContainer";

    private static final HashedKey nullListener = null;

    private static final TileContainer instance = new TileContainer(
            new RelationRecord(null, null, null, null));

    public static final Tuid tuid4 = NodeFactory.createTuid(instance,
            new Tuid.ValueTuid(0L), PhotoConfig.getInstance());

    private transient NodeSetListener binding;
    /**
     * Owning image node, set in the constructor; onInitialize and getCustomCacheKey read it.
     */
    private ImageRectUniTile parent;
    /**
     * Built from the parent's properties with the same method the parent uses, so tile order
     * matches the parent's pyramid.
     */
    private ImagePyramid tileSet;
    private static final Class BINDER_CLASS = new TileImageLoader().getClass();
    private transient HashMap tileToDuid = new HashMap();
    private transient HashMap duidToTile = new HashMap();


    @Override
    public Object getKind() {
        return NAME;
    }

    public TileContainer(RelationRecord tempTuidField) {
        super(tempTuidField);
        // Parent resolution needs a Duid, so a record with a null one leaves parent unset.
        if (null != tempTuidField.getDuid()) {
            parent = getParent();
        }
    }

    @Override
    public Tuid getTuid() {
        return tuid4;
    }

    public ImageRectUniTile getParent() {
        if (null != parent) {
            return parent;
        }
        TreeNode2 parent;
        try {
            parent = getSingleParent();
        } catch (DataException e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
            return null;
        }

        Tuid parentTuid = parent.getTuid();

        // Only an image node may own a container; any other parent type id raises
        // IllegalStateException.
        if(false == parentTuid.equals(ImageRectUniTile.tuid5)) {
            throw new IllegalStateException(
                    "Unsupported Tile Container Parent: "
                            + parent);
        }

        return (ImageRectUniTile) parent;
    }

    @Override
    public void setSendListener(NodeSetListener listener) {
        super.setSendListener(listener);
        // Only member classes of TileImageLoader are kept as binding; others are registered by the
        // base call alone.
        if (listener.getClass().getDeclaringClass() == BINDER_CLASS) {
            this.binding = listener;
        }
    }

    @Override
    public boolean isCacheable() {
        return 0 == getErrorCode();
    }
    @Override
    public CacheKey getCustomCacheKey(){
    	// Uses the parent image node's Duid as its cache key, the same key its tiles use.
    	return parent.getDuid();
    }

	@Override
    protected void onInitialize() {
		super.onInitialize();

        // With an error code set, no pyramid or maps are built, so getTileByDuid returns null for
        // every Duid.
        if (0 == getErrorCode()) {
          tileSet = ImageRectUniTile.buildTileSet(parent);
          mapTiles();
        }
		getDataTree().setSubscribed(getDuid(), false);
	}

    private void mapTiles() {
        ChildList childList = getChildList();
        int childCount = childList.getCount();

        Collection ids = tileSet.getAllTiles();
        int tileCount = ids.size();
        Iterator iter = ids.iterator();
        int batchCount = ImageRectUniTile.TILE_COUNT;
        int asset = 0;
        // the first tiles are mapped by the parent ImageRectUniTile
        for(int i = 0; i < batchCount; i++) {
            iter.next();
            asset++;
        }
        // Container children are counted from 0 while tiles continue after the skipped ones; for
        // example, a 21-tile pyramid leaves 16 tiles, paired with children 0 to 15.
        int i = 0;
        for(; iter.hasNext(); i++) {
            // More remaining tiles than children stops with a warning and leaves the rest
            // unmapped.
            if(childCount <= i) {
                DebugLog.log(
                  "TileContainer: Not exact children count " + tileCount + "!=" + childCount + ". ",
                  DebugLog.LogLevel.WARNING, false);
                return;
            }
            Duid duid = childList.getDuid(i);
            TileId tid = (TileId) iter.next();
            tileToDuid.put(tid, duid);
            duidToTile.put(duid, tid);
        }

        // Fewer remaining tiles than children leaves the extra children without a TileId.
        if(childCount > i) {
            DebugLog.log("TileContainer: Not enough tile ids to assign " + tileCount + "<" + childCount + ". ",
                    DebugLog.LogLevel.WARNING, false);
        }
    }

    /**
     * Only tiles mapped by this container are translated; tiles held directly by the image node
     * are dropped.
     */
    public Collection filterDuids(Collection tcs) {
        return ImageRectUniTile.filterDuids(tileToDuid, tcs);
    }

    public TileId getTileByDuid(Duid d){
    	return (TileId) duidToTile.get(d);
    }
}
