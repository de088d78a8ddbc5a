/*
 * Abstract base for image nodes: a container carrying a PropertyBag of image attributes, written
 * after the base content. Attaching a PropertyNodeGraph member-class listener hands it the ten
 * property ids listed here and keeps it as binding. Each update then visits the binding and
 * dispatches a Message for this node. Before the stored bag is read, RotationDegree is set to 0 on
 * the same bag object.
 */
package qnext.external.services.sphoto.tile;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.send.PropertyNodeGraph;
import qnext.external.services.common.data.send.listener.NodeSetListener;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.Storable;
import qnext.external.services.lib.serial.TrackingDataInput;

public abstract class ImageRectBase extends NodeContainer implements
        PropertyHolder, Storable {
    private static final String NODE_NAME = "ImageRectBase";

    private static final HashedKey nullListener = null;

    // Property names handed to the property node listener
    private static final String[] PROPERTY_NAMES = { "Name",
            "Width [Pixels]", "Height [Pixels]", "Size [Bytes]",
            "DateModified", "BitDepth", "RotationDegree", "Type",
            "Encoding", "FrameRate"

    };

    /**
     * Compared with the class that declares a listener's class, so only member classes of
     * PropertyNodeGraph match.
     */
    private static final Class BINDER_CLASS = new PropertyNodeGraph()
            .getClass();

    protected transient NodeSetListener binding;
    /**
     * Starts as an empty bag, so getProperty returns a usable bag until setProperty replaces it.
     */
    private PropertyBag property = new PropertyBag();

    public ImageRectBase(RelationRecord tempTuidField) {
        super(tempTuidField);
    }

    @Override
    public Object getKind() {
        return NODE_NAME;
    }

    @Override
    public void setSendListener(NodeSetListener listener) {
        super.setSendListener(listener);
        // Other listeners are still registered by the base call but get no property ids and are
        // not kept.
        if (listener.getClass().getDeclaringClass() == BINDER_CLASS) {
            ((PropertyNodeGraph.Callbacks) listener)
                    .setNodeIds(PROPERTY_NAMES);
            this.binding = listener;
        }
    }

    @Override
    public void onUpdated() {
        super.onUpdated();
        // binding is set only by a matching setSendListener call, so an update before that has no
        // binding to dispatch to.
        accept(binding);
        if (binding != null) {
            binding.dispatch(new Message(this));
        }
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
        property.write(out);
    }

    @Override
    protected void readContent(TrackingDataInput in) throws IOException {
        // Mirrors writeContent: base content first, then the property bag.
        super.readContent(in);
        property.setInt("RotationDegree", 0);
        property.read(in);
    }
}
