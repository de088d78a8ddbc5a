/*
 * Holds the encoded bytes of one image tile, a leaf placed either directly under an
 * ImageRectUniTile or under a TileContainer beneath one. Its tile identity comes from above:
 * getParent resolves the owning image node and remembers an intermediate TileContainer, and
 * getTile asks whichever of the two holds the Duid-to-TileId mapping. Bytes given to setData are
 * written as a length prefix plus raw data and read back in bounded chunks. A null or empty
 * payload sets error code STATUS_EMPTY, which makes the node non-cacheable. A TileImageLoader
 * member-class listener, once attached, receives the node and a Message on every update.
 */
package qnext.external.services.sphoto.tile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.image.ImageBuffer;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;
import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.transfer2.TileImageLoader;

/**
 * This class is used to hold data for the leaves(tiles) of the tree;
 *
 */
public class BinaryTileBase extends TreeNode2 implements Storable {

    private static final String NAME = "BinaryTileBase";

    private static final HashedKey nullListener = null;

    /**
     * Prototype with an all-null record, used only to seed tuid3; it must be declared before tuid3
     * because static fields initialize in order.
     */
    private static final BinaryTileBase instance = new BinaryTileBase(
            new RelationRecord(null, null, null, null));

    public static final Tuid tuid3 = NodeFactory.createTuid(instance,
            new Tuid.ValueTuid(0L), PhotoConfig.getInstance());

    /**
     * Encoded tile bytes; the only data writeContent adds after the base content.
     */
    private byte[] data2;

    /*** transient fields, not serialized ***/
    private transient NodeSetListener binding;
    /**
     * Filled by the constructor when the record has a Duid; getParent assigns only its local
     * variable, so when this is still null each getParent call walks the tree again.
     */
    private transient ImageRectUniTile parent;
    /**
     * Resolved on the first getTile call and reused afterwards.
     */
    private transient TileId tile;
    /**
     * Set by getParent when the direct parent is a TileContainer; getTile then asks the container
     * instead of the image node.
     */
    private transient TileContainer container;

    @Override
    public Object getKind() {
        return NAME;
    }

    private static final Class BINDER_CLASS = new TileImageLoader().getClass();

    /**
     * Error code set by setData for a null or zero-length payload; any nonzero error code makes
     * isCacheable false.
     */
    public static final int STATUS_EMPTY = 1;



    public BinaryTileBase(RelationRecord tempTuidField) {
        super(tempTuidField);
        // Parent resolution needs a Duid, so a record with a null one leaves parent null.
        if (null != tempTuidField.getDuid()) {
            parent = getParent();
        }
    }

    public ImageRectUniTile getParent() {
        if (null != parent) {
            return parent;
        }
        TreeNode2 parent;
        // A lookup failure is logged at error level and yields null instead of propagating.
        try {
            parent = getSingleParent();
        } catch (DataException e) {
            DebugLog.logException(e, DebugLog.LogLevel.ERROR);
            return null;
        }

        Tuid parentTuid = parent.getTuid();

        // A tile stored under a TileContainer sits one level deeper: the container is remembered
        // for getTile, and the check moves on to the container's own parent.
        if(true == parentTuid.equals(TileContainer.tuid4)) {
            container = (TileContainer) parent;
            parent = container.getParent();
            parentTuid = parent.getTuid();
        }

        // After that step the parent must be an image node; any other type id raises
        // IllegalStateException.
        if(false == parentTuid.equals(ImageRectUniTile.tuid5)) {
            throw new IllegalStateException(
                    "Unsupported BinaryTileBase Parent: "
                            + parent);
        }

        return (ImageRectUniTile) parent;
    }

    public TileId getTile() {
        if (null == tile) {
            // The container, when known, holds the mapping for its tiles; otherwise the image node
            // maps its direct tile children.
            if (null != container) {
                tile = container.getTileByDuid(getDuid());
            } else {
                tile = getParent().getTileByDuid(getDuid());
            }
            // A Duid with no mapping raises NullPointerException here rather than returning null.
            if (null == tile) {
                throw new NullPointerException("TileId is null");
            }
        }
        return tile;
    }

    public void setData(byte[] data) {
        // An empty payload is still stored; only the error code marks it.
        if (null == data || 0 == data.length) {
            setErrorCode(STATUS_EMPTY);
        }
        data2 = data;
    }

    protected byte[] getData3() {
        return data2;
    }

    /**
     * Wraps the stored bytes in a new ImageBuffer on every call; a null payload throws rather than
     * giving an empty buffer.
     */
    public ImageBuffer getDataBuffer() {
        byte[] data = getData3();
        if (null != data) {
            ImageBuffer b = new ImageBuffer();
            b.setBuffer(data);
            return b;
        }
        throw new NullPointerException("The binary data is not set.");
    }

    @Override
    public Tuid getTuid() {
        return tuid3;
    }

    @Override
    public void setSendListener(NodeSetListener listener) {
        super.setSendListener(listener);
        // Only member classes of TileImageLoader are kept as binding; other listeners are
        // registered by the base call alone.
        if (listener.getClass().getDeclaringClass() == BINDER_CLASS) {
            this.binding = listener;
        }
    }

    @Override
    public void onUpdated() {
        super.onUpdated();
        if (binding != null) {
            accept(binding);
            binding.dispatch(new Message(this));
        }
    }

    @Override
    public boolean isCacheable() {
        return 0 == getErrorCode();
    }
    @Override
    public CacheKey getCustomCacheKey(){
    	// Tiles are cached under their parent image node's Duid, the same key TileContainer uses.
    	return parent.getDuid();
    }
	@Override
    protected void onInitialize() {
		super.onInitialize();
		//mark self as non-watchable
		getDataTree().setSubscribed(getDuid(), false);
	}
    @Override
    protected void writeContent(DataOutputStream out) throws IOException {
        super.writeContent(out);
        // A null payload is written as length 0, so it reads back as an empty array rather than
        // null.
        if (null == data2) {
            out.writeInt(0);
        } else {
            out.writeInt(data2.length);
            out.write(data2);
        }
    }

    @Override
    protected void readContent(TrackingDataInput in) throws IOException {
        super.readContent(in);

        int l = in.readInt();
        // A negative length cannot come from writeContent, so the read is aborted.
        if (0 > l) {
            throw new IOException("length = " + l);
        }
        byte[] d = readBytes(in, l);
        // A stream that ends early keeps the shorter data and only logs a warning.
        if (d.length != l) {
            DebugLog.logWarning("Read less bytes than expected in BinaryTileBase "
                    + d.length + " != " + l);
        }
        data2 = d;
    }

    private static byte[] readBytes(TrackingDataInput in, int length)
            throws IOException {
        // Reads at most 8192 bytes per call, so a large declared length is not allocated up front;
        // if every read fills its chunk, length 20000 arrives as 8192, 8192, then a fresh
        // 3616-byte chunk.
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (0 < remaining) {
            if (remaining < chunk.length) {
                chunk = new byte[remaining];
            }
            int x = in.read(chunk);
            // End of stream stops the loop, and the bytes read so far are returned.
            if (0 >= x) {
                break;
            }
            buf.write(chunk, 0, x);
            remaining -= x;
        }
        return buf.toByteArray();
    }
}
