package qnext.external.services.sphoto.imageloader;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.Duid;
import qnext.external.services.lib.xml.XmlUtil;
import qnext.external.services.sphoto.album.model.AlbumItem;
import qnext.external.services.sphoto.tile.AlbumNode;

/**
 * Album model that serializes itself to XML, writing and reading its nested albums and images as
 * child elements.
 */
public class Album
extends qnext.external.services.sphoto.album.model.Album
implements qnext.external.services.lib.xml.XmlWritable {
    /**
     * Name for this type when serialized with an XML writer
     */
    public static final String ALBUM_NAME = "Album";
    /**
     * Element name for writing an open tag.
     */
    public static final String ALBUM_OPEN_TAG = "<" + ALBUM_NAME;
    /**
     * Close tag for Album.
     */
    public static final String ALBUM_CLOSE_TAG = "</" + ALBUM_NAME + ">\n";

    /** True if this album is the current album */
    private boolean current;

    /** DUID of the cover photo for this album or null for default */
    private Duid cover;

    /** XML attribute: current (true/false) */
    protected static final String CURRENT_ATTRIBUTE = "current";
    /** XML attribute: cover (DUID) */
    protected static final String COVER_ATTRIBUTE = "cover";


    /**
     * Create an empty, root album
     */
    public Album() {
        // The default title is what clone starts from before the XML round trip overwrites it.
        this("NOT AVAILABLE");
    }


    /**
     * Create an album with a title.
     *
     * @param title Name of album.
     */
    public Album(String title) {
        super(title, new TreeItem(AlbumNode.tuid2));
    }


    /**
     * Clear the photos and add the given ones instead.
     */
    public void replaceChildren(Collection children) {
        // Existing photos are cleared even when the new collection is empty, since addPhotos then
        // adds nothing.
        clearPhotos();
        addPhotos(children);
    }


    /**
     * Add images to list. This version skips empty collections.
     *
     * @param photos Photos to add.
     */
    @Override
    public void addPhotos(Collection photos) {
        // An empty collection is not passed to the base class at all.
        if (0 < photos.size()) {
            super.addPhotos(photos);
        }
    }


    /**
     * True if this album is marked as the current album.
     */
    public boolean isCurrent() {
        return current;
    }


    /**
     * Set whether this album is marked as the current album.
     *
     * @param current True for the current album.
     */
    public void setCurrent(boolean current) {
        this.current = current;
    }


    /**
     * Get the cover photo for this album.
     *
     * @return DUID for cover photo or null.
     */
    public Duid getCover() {
        return cover;
    }


    /**
     * Set the cover photo for this album.
     *
     * @param cover DUID for cover photo or null to reset to default.
     */
    public void setCover(Duid cover) {
        this.cover = cover;
    }


    /**
     * Replace the descriptor.
     *
     * @param dt Descriptor to use.
     */
    public void setDescriptor(TreeItem dt) {
        this.data = dt;
    }


    /**
     * Diff nested albums.
     *
     * @param other to diff against
     * @param to additions
     * @param stay identical items
     */
    protected void diffAlbums(Album other,
            qnext.external.services.sphoto.album.model.ItemStore to,
            qnext.external.services.sphoto.album.model.ItemStore stay) {
        // albums
        Map curAlbumMap = getSubAlbumMap();
        Collection otherChildAlbums = other.getSubAlbums();
        // A different number of sub-albums marks this album dirty even when every album of the
        // other side already exists here, which catches removals.
        boolean isDirty = (curAlbumMap.size() != otherChildAlbums.size());

        // add any new albums
        for (Iterator i = otherChildAlbums.iterator(); true == i.hasNext(); ) {
            Album otherChildAlbum = (Album)i.next();
            // Sub-albums are matched by DUID; a match is kept and diffed recursively, and an
            // unmatched one is queued as an addition.
            Album curChildAlbum = (Album)curAlbumMap.get(otherChildAlbum.getDuid());
            if (null == curChildAlbum) {
                to.addItem(otherChildAlbum);
                isDirty = true;
            }
            else {
                stay.addItem(curChildAlbum);
                if (true == curChildAlbum.diffChildren(otherChildAlbum, to, stay)) {
                    isDirty = true;
                }
            }
        }

        // This compares references, so two equal DUIDs held in separate objects still count as a
        // change of cover.
        if (getCover() != other.getCover()) {
            isDirty = true;
        }

        // The dirty flag is set from this diff alone, and diffImages sets it again afterwards, so
        // the flag left at the end is the image result.
        this.markDirty(isDirty);
    }

    /**
     * Diff nested images.
     *
     * @param other to diff against
     * @param to additions
     * @param stay identical items
     */
    protected void diffImages(Album other,
            qnext.external.services.sphoto.album.model.ItemStore to,
            qnext.external.services.sphoto.album.model.ItemStore stay) {
        // images
        Map curImageMap = getPhotoMap();
        Collection otherChildImages = other.getPhotos();
        // As with albums, a count mismatch alone makes the album dirty, which covers removed
        // images.
        boolean isDirty = (curImageMap.size() != otherChildImages.size());

        // add any new images (or ones which have changed)
        for (Iterator i = otherChildImages.iterator(); true == i.hasNext(); ) {
            Image2 otherChildImage = (Image2)i.next();
            Image2 curChildImage = (Image2)curImageMap.get(otherChildImage.getDuid());
            if (null == curChildImage) {
                to.addItem(otherChildImage);
                isDirty = true;
            }
            else {
                stay.addItem(curChildImage);
                // Image2.update also queues the image as an addition when its rotation differs
                // from the other side.
                if (true == curChildImage.update(otherChildImage, to, stay)) {
                    isDirty = true;
                }
            }
        }

        this.markDirty(isDirty);
    }

    /**
     * Create a diff of this and another album.
     *
     * @param other Other album to diff against.
     * @param to Add the items to this.
     * @param stay Leave the items here.
     * @return Result of the base attribute update.
     */
    public boolean diffChildren(Album other,
            qnext.external.services.sphoto.album.model.ItemStore to,
            qnext.external.services.sphoto.album.model.ItemStore stay) {
        // albums
        diffAlbums(other, to, stay);

        // images
        diffImages(other, to, stay);

        // base update attributes
        return super.update(other, to, stay);
    }



    /**
     * Get a copy of this object through an XML round trip.
     *
     * @return Cloned object.
     */
    @Override
    public Object clone()
    throws CloneNotSupportedException {
        // The copy is built by writing this album to a fresh element and reading it back, so only
        // what the XML holds is carried over; anything not serialized starts at its default.
        Album a = new Album();
        Element e = XmlUtil.createDocument(ALBUM_NAME);
        writeXml(e);
        a.readXml(e);

        return a;
    }

    /**
     * Get XML serialization type
     */
    @Override
    public String getTypeName() {
        return ALBUM_NAME;
    }


    @Override
    protected void writeExtraAttributes(Element e) {
        // The current flag is written only when true; on reading, a missing attribute defaults to
        // false, so both cases round-trip.
        if (current) {
            e.setAttribute(CURRENT_ATTRIBUTE, java.lang.Boolean.toString(current));
        }
        if (null != cover) {
            e.setAttribute(COVER_ATTRIBUTE, cover.toString());
        }

        // write the sub-items
        for (AlbumItem i : (List<AlbumItem>) getAllItems()) {
            Element iElem = XmlUtil.addChild(e, i.getTypeName());
            i.writeXml(iElem);
        }
    }


    /**
     * Read the extra attributes, including sub-nodes, from an XML element
     *
     * @param e XML album element.
     */
    @Override
    protected void readExtraAttributes(Element e) {
        // get the current attribute
        current = XmlUtil.getBooleanAttr(e.getAttributes(),
                CURRENT_ATTRIBUTE, false);

        // cover image
        String coverString = XmlUtil.getAttr(e.getAttributes(),
                COVER_ATTRIBUTE, null);
        // An absent cover attribute leaves the field as it was, so reading into an album that
        // already has a cover keeps it.
        if (null != coverString) {
            cover = Duid.fromString(coverString);
        }

        // loop through the remaining children
        NodeList childNodes = e.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node n = childNodes.item(i);
            String nodeName = n.getNodeName();
            // Text and comment nodes are skipped; only elements named as an album or an image are
            // read back, and any other element is ignored.
            if (Node.ELEMENT_NODE == n.getNodeType()) {
                Element xmlItem = (Element)n;
                if (Album.ALBUM_NAME.equals(nodeName)) {
                    // Nested albums are rebuilt recursively from their own elements, so any depth
                    // of nesting round-trips.
                    Album item = new Album();
                    item.readXml(xmlItem);
                    this.addItem(item);
                }
                else if (Image2.IMAGE_NAME.equals(nodeName)) {
                    Image2 item = new Image2();
                    item.readXml(xmlItem);
                    this.addItem(item);
                }
            }
        }
    }
}
