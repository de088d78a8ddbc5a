/*
 * Image node whose children are the tile nodes of an ImagePyramid sized from its own properties.
 * On initialization without an error code, buildTileSet creates the pyramid from the maximum
 * allowed resolution or the image width and height. mapTiles then pairs tile ids with child Duids
 * by position in two maps. When the last child is a TileContainer, only the first TILE_COUNT tiles
 * are mapped here and the container maps the rest. filterTiles and getTileByDuid translate between
 * tiles and nodes for BinaryTileBase children and other callers, and a TileImageLoader listener is
 * kept as binding2 for getBinding.
 */
package qnext.external.services.sphoto.tile;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.IndexProvider;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.send.listener.NodeSendMarker;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.imageroot.ImageRootManager;
import qnext.external.services.sphoto.transfer2.TileImageLoader;

public class ImageRectUniTile extends ImageRectBase implements Storable,
        NodeSendMarker, IndexProvider {
    private static final String NAME = "ImageRectUniTile";

    private static final HashedKey nullListener2 = null;

    private static final ImageRectUniTile instance = new ImageRectUniTile(
            new RelationRecord(null, null, null, null));

    /**
     * Type id of every image node; BinaryTileBase and TileContainer check it when resolving their
     * parent.
     */
    public static final Tuid tuid5 = NodeFactory.createTuid(instance,
            new Tuid.ValueTuid(0L), PhotoConfig.getInstance());

    /**
     * Number of tiles mapped to direct children when a TileContainer holds the rest; in that
     * layout the node is expected to have TILE_COUNT + 1 children.
     */
    public static final int TILE_COUNT = 5;

    @Override
    public Object getKind() {
        return NAME;
    }

    @Override
    public Tuid getTuid() {
        return tuid5;
    }

    private static final Class BINDER_CLASS2 = new TileImageLoader().getClass();

    public NodeSetListener getBinding() {
        return binding2;
    }
    @Override
    public NodeSetListener getSession() {
        return super.getSession();
    }
    @Override
    public void setSendListener(NodeSetListener listener) {
        super.setSendListener(listener);
        // Kept apart from the inherited binding: a TileImageLoader member-class listener goes to
        // binding2, while PropertyNodeGraph listeners are handled by the superclass call.
        if (listener.getClass().getDeclaringClass() == BINDER_CLASS2) {
            this.binding2 = listener;
        }
    }

    public ImagePyramid getTileSet() {
        return tileSet;
    }

    /**
     * Stays null before onInitialize and when an error code is set; getIndex returns -1 in that
     * state.
     */
    private ImagePyramid tileSet;
    /**
     * TileId to child Duid, with duidToTile as its inverse; both hold only tiles mapped by this
     * node.
     */
    private transient HashMap tileToDuid = new HashMap();
    private transient HashMap duidToTile = new HashMap();

    private transient NodeSetListener binding2;

    public ImageRectUniTile(RelationRecord tempTuidField) {
        super(tempTuidField);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();

        // With an error code set, no pyramid or maps are built, so getTileByDuid returns null for
        // every Duid.
        if (0 == getErrorCode()) {
            tileSet = buildTileSet(this);
            mapTiles();
        }
        // Unsubscribes this node in the data tree whether or not the tile set was built.
        getDataTree().setSubscribed(getDuid(), false);
    }

    private void mapTiles() {
        ChildList childList = getChildList();
        int childCount = childList.getCount();
        // Only the last child is checked for a TileContainer, so the container must come after the
        // tile children.
        boolean hasContainer = childList.getTuid(childCount - 1).equals(
                TileContainer.tuid4);

        Collection ids = tileSet.getAllTiles();
        int tileCount = ids.size();
        Iterator iter = ids.iterator();
        // Pairs by position: the i-th tile from getAllTiles gets the i-th child's Duid.
        int i = 0;
        while(iter.hasNext()) {
            // More tiles than children leaves the surplus tiles unmapped and logs a warning.
            if(childCount <= i) {
                DebugLog.log(
                        "ImageRectUniTile: Not exact children count " + tileCount + "!=" + childCount + ". ",
                        DebugLog.LogLevel.WARNING, false);
                return;
            }
            Duid duid = childList.getDuid(i);
            TileId tid = (TileId) iter.next();
            tileToDuid.put(tid, duid);
            duidToTile.put(duid, tid);
            i++;

            // with a trailing TileContainer only the first tiles are mapped here
            if(hasContainer && TILE_COUNT - 1 < i) {
                // With TILE_COUNT 5 the loop stops once i reaches 5, and the node should then hold
                // 5 tile children plus the container, 6 in all; any other count only logs a
                // warning.
                if(childCount != TILE_COUNT + 1) {
                    DebugLog.log(
                          "ImageRectUniTile: Not exact immediate children count " + childCount + "!=" + (TILE_COUNT + 1) + ". ",
                          DebugLog.LogLevel.WARNING, false);
                }
                return;
            }
        }
        // Fewer tiles than children leaves the extra children without a TileId.
        if(childCount > i) {
            DebugLog.log("ImageRectUniTile: Not enough tile ids to assign " + tileCount + "<" + childCount + ". ",
                    DebugLog.LogLevel.WARNING, false);
        }
    }

    public static ImagePyramid buildTileSet(ImageRectUniTile ri) {
        PropertyBag pb = ri.getProperty();
        // -1 marks an absent limit, in which case the image's own size is used and a missing size
        // counts as 0; for example, with no limits, a Width of 1024 and a Height of 768 give a
        // pyramid for 1024 x 768.
        int maxH = pb.getInt("MaxAllowedHorizontalResolution", -1);
        int maxV = pb.getInt("MaxAllowedVerticalResolution", -1);
        if(maxH == -1) {
            maxH = pb.getIntOrZero("Width [Pixels]");
        }
        if(maxV == -1) {
            maxV = pb.getIntOrZero("Height [Pixels]");
        }
        return ImagePyramid.createForSize(maxH, maxV);
    }

    @Override
    public boolean isCacheable() {
        return 0 == getErrorCode();
    }
    @Override
    public CacheKey getCustomCacheKey(){
    	// The key comes from the data tree's root provider, not from a node Duid as for tiles and
    	// containers.
    	return ImageRootManager.getNodeSetCacheFactory(getDataTree()).getRootProvider();
    }

    /**
     * Translates each tile in tcs through the given map, keeping input order and dropping tiles
     * without an entry; empty input gives an empty Vector. It is static so TileContainer can reuse
     * it with its own map.
     */
    public static Collection filterDuids(Map tileToDuid, Collection tcs) {
        Vector nc = new Vector(tcs.size());
        for (Iterator iter = tcs.iterator(); iter.hasNext();) {
            TileId t = (TileId) iter.next();
            Duid d = (Duid) tileToDuid.get(t);
            if(null != d) {
                nc.add(d);
            }
        }
        return nc;
    }

    public Collection filterTiles(Collection tcs) {
        return filterDuids(tileToDuid, tcs);
    }

    /**
     * Returns null for Duids not mapped here, which includes tiles held under a TileContainer.
     */
    public TileId getTileByDuid(Duid d) {
        return (TileId) duidToTile.get(d);
    }

    @Override
    protected void writeContent(DataOutputStream out) throws IOException {
        super.writeContent(out);
    }

    @Override
    protected void readContent(TrackingDataInput in) throws IOException {
        super.readContent(in);
    }

    @Override
    public int getIndex() {
        // Stays -1 while there is no pyramid; otherwise it is the index of the last child.
        int s = -1;
        if (null != tileSet) {
            s = childList.getCount() - 1;
        }
        return s;
    }
}
