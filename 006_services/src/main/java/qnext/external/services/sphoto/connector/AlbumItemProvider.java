/*
 * Sends one album's data into the album graph. When its state machine connects, it searches the
 * album tree depth first for the item whose duid equals the sub-tree root duid and keeps that
 * match as the current item. An add message then sends a duid record listing the current album's
 * items through the update handler. A remove message sends the album's name and cover through the
 * change handler. Both handlers cast the current item to Album, so they need a successful
 * connection first; before that the current item is null.
 */
package qnext.external.services.sphoto.connector;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.DuidRecord;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.client.NodeRef;
import qnext.external.services.common.data.send.AbstractNodeSender;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.album.model.AlbumItem;

/**
 * Sends the items and properties of an album to the album graph components.
 */
public class AlbumItemProvider extends AbstractNodeSender {
    private Album album;
    /**
     * Set once a search succeeds; after that ensureConnected no longer searches.
     */
    private boolean connected = false;
    //
    // Album item available in the current state
    //
    private AlbumItem currentItem;

    public AlbumItemProvider(Album album) {
        this.album = album;
    }

    @Override
    protected void handleAdd(Message message) {
        // Send the duid record of the current album's items.
        Album album = (Album) getCurrentItem();
        NodeRef[] itemArray = toItemArray(album.getAllItems());
        Duid duid = album.getData().getDuid();
        getUpdateHandler().onClose(new Message(new DuidRecord(duid, itemArray)));
    }

    @Override
    protected void handleRemove(Message message) {
        // Send the name and cover of the current album.
        Album album = (Album) getCurrentItem();
        PropertyBag pb = new PropertyBag();
        pb.setString("Name", album.getString("Name"));
        Duid cduid = album.getCover();
        if (null != cduid) {
            pb.setString("AlbumCover", cduid.toString());
        }
        // Send the update.
        getChangeHandler().onShow(new Message(pb));
    }

    /**
     * Utility method to wrap the album items in an array of node references.
     */
    private NodeRef[] toItemArray(Collection collection) {
        // Each reference carries its position and the total; for example, three items give indices
        // 0, 1 and 2, each with a total of 3.
        int index = 0;
        NodeRef[] itemArray = new NodeRef[collection.size()];
        for (Iterator i = collection.iterator(); i.hasNext(); ++index) {
            AlbumItem item = (AlbumItem) i.next();
            TreeItem ti = item.getData();
            itemArray[index] = new NodeRef(null, ti, index, collection.size());
        }
        return itemArray;
    }

    public AlbumItem getCurrentItem() {
        return currentItem;
    }

    protected boolean matchItem(AlbumItem item) {
        if (true == item.getDuid().equals(getSubTreeRootDuid())) {
            // Matching has a side effect: the matched item becomes the current item.
            currentItem = item;
            return true;
        }
        return false;
    }

    /**
     * Synchronized so that two connect calls can't search the tree at the same time. A failed
     * search only prints a stack trace and returns false. Because connected stays false, the next
     * call searches again.
     */
    protected synchronized boolean ensureConnected(Duid subTreeRootDuid) {
        if (false == connected) {
            connected = connectItem(album);
        }

        if (false == connected) {
            try {
                throw new IllegalStateException("Item (" + subTreeRootDuid + ") is not conencted");
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return connected;
    }

    /**
     * Depth first: the item itself is tried, then each sub-album in order, recursing into any
     * sub-album that does not match; the first match stops the walk. The item is cast to Album to
     * read its sub-albums.
     */
    protected boolean connectItem(AlbumItem albumItem) {
        boolean success = matchItem(albumItem);

        if (false == success) {
            List children = ((Album) albumItem).getSubAlbums();

            for (Iterator i = children.iterator(); i.hasNext();) {
                Album childAlbum = (Album) i.next();
                success = matchItem(childAlbum);
                if (false == success) {
                    success = connectItem(childAlbum);
                    if (true == success) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return success;
    }

    // ============ StateMachine implementation ================
    @Override
    protected ExecutionContext createStateMachine() {
        return new AlbumItemProviderStage(this);
    }

    protected class AlbumItemProviderStage extends StateMachine {
        public AlbumItemProviderStage(BaseComponent baseComponent) {
            super(baseComponent);
        }

        @Override
        public State getConnectState() {
            // The result is not checked, so the base connect state is returned whether or not a
            // match was found.
            ensureConnected(getSubTreeRootDuid());
            return super.getConnectState();
        }
    }
}
