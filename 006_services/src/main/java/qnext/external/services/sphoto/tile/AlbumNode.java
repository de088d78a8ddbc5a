/*
 * Defines the album node of the photo data tree: a container whose kind is "Album", whose type id
 * is the shared tuid2, and which carries a PropertyBag written after the base container content.
 * When a PropertyNodeGraph member-class listener is attached, it is given the single "Name"
 * property id and kept as binding. Each later update then passes the node to that listener and
 * dispatches a Message for it. The count helpers look only at the child list, counting image nodes
 * by ImageRectUniTile.tuid5 and nested albums by tuid2.
 */
package qnext.external.services.sphoto.tile;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.send.PropertyNodeGraph;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;
import qnext.external.services.sphoto.core.PhotoConfig;

public class AlbumNode extends NodeContainer implements Storable,
        PropertyHolder {
    private static final String NAME = "Album";

    private static final HashedKey nullListener = null;

    /**
     * Prototype built with an all-null relation record, used only to create tuid2 during static
     * initialization; static fields initialize in textual order, so it must stay declared before
     * tuid2.
     */
    private static final AlbumNode instance = new AlbumNode(
            new RelationRecord(null, null, null, null));

    /**
     * Type id returned by getTuid for every album, whatever record the constructor received;
     * countAlbums also matches children against it.
     */
    public static final Tuid tuid2 = NodeFactory.createTuid(instance,
            new Tuid.ValueTuid(0L), PhotoConfig.getInstance());

    // Property names handed to the property node listener
    private static final String[] PROPERTY_NAMES = { "Name", };

    protected transient NodeSetListener binding;
    /**
     * Compared with the class that declares a listener's class, so only member classes of
     * PropertyNodeGraph match.
     */
    private static final Class BINDER_CLASS = new PropertyNodeGraph()
            .getClass();
    private PropertyBag property = new PropertyBag();

    public AlbumNode(RelationRecord tempTuidField) {
        super(tempTuidField);
    }

    @Override
    public Object getKind() {
        return NAME;
    }

    @Override
    public Tuid getTuid() {
        return tuid2;
    }

    @Override
    public void setSendListener(NodeSetListener listener) {
        super.setSendListener(listener);
        // getDeclaringClass is null for top-level classes, so only listeners declared inside
        // PropertyNodeGraph are cast to its Callbacks and kept; any other listener is still
        // registered by the base call above.
        if (listener.getClass().getDeclaringClass() == BINDER_CLASS) {
            ((PropertyNodeGraph.Callbacks) listener)
                    .setNodeIds(PROPERTY_NAMES);
            this.binding = listener;
        }
    }

    @Override
    public void onUpdated() {
        super.onUpdated();
        // Until a matching listener has been attached, an update only runs the base handling.
        if (binding != null) {
            accept(binding);
            binding.dispatch(new Message(this));
        }
    }

    @Override
    public boolean isCacheable() {
        // Albums are cacheable only when the base isReceiver reports true, regardless of error
        // code.
        return isReceiver();
    }

    public PropertyBag getProperty() {
        return this.property;
    }

    public void setProperty(PropertyBag property) {
        this.property = property;
    }

    @Override
    protected void writeContent(DataOutputStream out) throws IOException {
        super.writeContent(out);
        // The property bag follows the base content in the stream, so readContent must read in the
        // same order.
        property.write(out);
    }

    @Override
    protected void readContent(TrackingDataInput in) throws IOException {
        super.readContent(in);
        property.read(in);
    }

    public int countUniTiles() {
        // Counts only entries of this node's child list whose type id equals
        // ImageRectUniTile.tuid5.
        return getChildList().countTuid(ImageRectUniTile.tuid5);
    }

    public int countAlbums() {
        return getChildList().countTuid(tuid2);
    }

}
