/*
 * Does all of its work in a static initializer that runs once, when the class is initialized.
 * Building a prototype of each tile node type with an all-null record initializes those classes,
 * which creates their type ids. The initializer then registers helper classes by name with
 * KClassManager and registers the image node and container type ids as root types in NodeSet. The
 * tile type id is registered as a search type, and four message record types go to the
 * MessageFactory singleton.
 */
package qnext.external.services.sphoto.tile;

import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.RelationRecord;
import qnext.external.services.common.data.test.nodeview.CachedParentRelation;
import qnext.external.services.common.data.test.nodeview.KCachedNodeSet;
import qnext.external.services.common.message.MessageFactory;
import qnext.external.services.develop.KClassManager;
import qnext.external.services.sphoto.core.record.AlbumIdRecord;
import qnext.external.services.sphoto.core.record.ImageCropRecord;
import qnext.external.services.sphoto.core.record.ImageDataRecord;
import qnext.external.services.sphoto.core.record.RotationRecord;
import qnext.external.services.sphoto.album.view.PhotoThumbnailView;

public class TileNodeRegistry extends NodeFactory {


    static {
        RelationRecord r = new RelationRecord(null, null, null, null);

        // Creating instances initializes each node class and so creates its static type id; the
        // instances themselves are discarded.
        new AlbumNode(r);
        new ImageRectUniTile(r);
        new TileContainer(r);

        new BinaryTileBase(r);

        KClassManager cm = KClassManager.getSingleton();
        // Each class is registered under a fixed name; the NodeSide class is taken from its
        // UDEFINED constant, and the record class from r.
        cm.registerClass("NodeFactory", new NodeFactory().getClass());
        cm.registerClass("NodeSide", NodeSide.UDEFINED.getClass());


        cm.registerClass("NodeConstructParam", r.getClass());


        // Image nodes and tile containers are registered as root types; tiles are registered only
        // as a search type.
        NodeSet.registerRootTuid(ImageRectUniTile.tuid5);
        NodeSet.registerRootTuid(TileContainer.tuid4);

        NodeSet.registerSearchTuid(BinaryTileBase.tuid3);


        //force class loading
        KCachedNodeSet x = new KCachedNodeSet(null, null);
        CachedParentRelation pr = new CachedParentRelation(null, null);


        PhotoThumbnailView v = new PhotoThumbnailView();

        //Register message types with the factory
        MessageFactory.getInstance().register(new ImageDataRecord());
        MessageFactory.getInstance().register(new AlbumIdRecord());
        MessageFactory.getInstance().register(new ImageCropRecord());
        MessageFactory.getInstance().register(new RotationRecord());

    }


}
