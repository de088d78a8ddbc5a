package qnext.external.services.sphoto.imageloader;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Element;

import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.sphoto.album.model.AlbumItem;
import qnext.external.services.sphoto.album.model.ItemStore;
import qnext.external.services.sphoto.tile.ImageRectUniTile;

/**
 * Photo that records its file path and load state and notifies listeners when metadata finishes
 * loading or the image is rotated.
 */
public class Image2
extends qnext.external.services.sphoto.album.model.Photo
implements qnext.external.services.sphoto.ui.slideshow.SlideItem,
        qnext.external.services.lib.xml.XmlWritable {
    /**
     * Name for this type when serialized with an XML writer
     */
    public static final String IMAGE_NAME = "Image";
    /**
     * Element name for writing an open tag.
     */
    public static final String IMAGE_OPEN_TAG = "<" + IMAGE_NAME;

    /**
     * Path to the file containing the image.
     */
    private String path;


    /** State for when no image is loaded. */
    public static final int STATE_NONE = 0;

    /** State while the image is being loaded. */
    public static final int STATE_LOADING = STATE_NONE + 1;

    /** State after the image has finished loading. */
    public static final int STATE_LOADED = STATE_LOADING + 1;

    /** State for an image which could not be loaded. */
    public static final int STATE_ERROR = STATE_LOADED + 1;


    /** Loading state of the image. */
    private int state = STATE_NONE;

    /**
     * Listeners for ObjectListener.onObject notifications.
     */
    private List listeners2 = new LinkedList();


    /** XML attribute: "url" */
    protected static final String URL_ATTRIBUTE = "url";

    /** XML attribute: "size" */
    protected static final String SIZE_ATTRIBUTE = "size";

    /** XML attribute: "modified" */
    protected static final String MODIFIED_ATTRIBUTE = "modified";

    /**
     * XML attribute name for the degree an image is rotated
     */
    protected static final String ROTATION_ATTRIBUTE = "rotation-degree";


    /**
     * Create an empty image, to be filled from XML.
     */
    public Image2() {
    }


    /**
     * Create an image with a name, path, and descriptor.
     *
     * @param name Name of image.
     * @param url Path to the file.
     * @param dt Descriptor containing photo data.
     */
    public Image2(String name, String url, TreeItem dt) {
        super(name, new TreeItem(dt));

        this.path = url;

        // get file info
        File f = new File (url);
        // File.lastModified and File.length return 0 when the file is missing, so those are the
        // values recorded.
        long modTime = f.lastModified();
        long fileSize = f.length();

        // fill in metadata
        setLong ("DateModified", modTime);
        setLong ("Size [Bytes]", fileSize);
        setInt ("RotationDegree", 0);
    }

    /**
     * Create an image with a name, path, and default descriptor.
     *
     * @param name Name of image.
     * @param url Path to the file.
     */
    public Image2(String name, String url) {
        this(name, url, new TreeItem(ImageRectUniTile.tuid5));
    }

    
    /**
     * Get the image path
     */
    public String getPath() {
        return path;
    }


    /**
     * Rotate the image and notify the listeners.
     *
     * @param degrees Amount to rotate.
     */
    @Override
    public void rotate(int degrees) {
        super.rotate(degrees);
        notifyListeners2();
    }


    /**
     * Get the current load state.
     */
    public int getState() {
        return state;
    }


    /**
     * Set the load state. This is called when a load succeeds or fails.
     *
     * @param ls New load state.
     */
    protected void setState(int ls) {
        state = ls;
    }


    /**
     * Load the image if it hasn't been loaded, setting the state to
     * loading. Once loading has finished, listeners are notified.
     *
     * @param cache Loader used to load the image.
     */
    protected void requestLoad(ImageLoaderThread cache) {
        // Only the first request starts a load; while loading, nothing happens until the task
        // notifies listeners itself.
        if (STATE_NONE == state) {
            state = STATE_LOADING;
            cache.loadImage(this);
        }
        // Any state past loading, meaning loaded or error, is reported straight away, so a
        // listener added late still gets notified.
        if (STATE_LOADING < state) {
            notifyListeners2();
        }
    }


    /**
     * Notify all listeners that the image state has changed.
     */
    protected void notifyListeners2() {
        synchronized (listeners2) {
            for (Iterator i = listeners2.iterator(); true == i.hasNext(); ) {
                ObjectListener il = (ObjectListener)i.next();
                il.onObject(this);
            }
        }
    }


    /**
     * Add a listener to the image. If the image hasn't been loaded,
     * this triggers a metadata load. The same listener may be added
     * multiple times.
     *
     * @param cache Loader to be used for loading metadata.
     * @param il Listener for status changes.
     */
    public void addListener (ImageLoaderThread cache, ObjectListener il) {
        synchronized (listeners2) {
            // The same listener may be added more than once and is then notified once per
            // registration; remove takes out only one copy.
            listeners2.add(il);
            requestLoad(cache);
        }
    }

    /**
     * Returns an empty string before any load, the given text while loading, "width x height" once
     * loaded, and null on error or an unknown state.
     */
    public String describeState (String str) {
        String icon = null;

        synchronized (listeners2) {
            switch (state) {
                case STATE_NONE :
                    icon = "";
                    break;
                case STATE_LOADING :
                    icon = str;
                    break;
                case STATE_LOADED :
                    String xStr = getString("Width [Pixels]");
                    String yStr = getString("Height [Pixels]");
                    icon = xStr + "x" + yStr;
                    break;
                case STATE_ERROR :
                    icon = null;
                    break;
                default :
                    icon = null;
                    break;
            }
        }

        return icon;
    }


    @Override
    public boolean equals(Object o) {
        // Equality and hashing depend only on the path, so a null path makes both throw; images
        // built with the no-argument constructor need readExtraAttributes first.
        if (false == o instanceof Image2) {
            return false;
        }

        // two images are equal if and only if
        // they share the same file
        Image2 oi = (Image2)o;
        return oi.getPath().equals(getPath());
    }
    @Override
    public int hashCode() {
        return getPath().hashCode();
    }


    /**
     * Diff against another item, adding this image when the rotation differs.
     *
     * @param other Item to diff against.
     * @param to Add to this item.
     * @param stay Leave item in the other album.
     */
    @Override
    public boolean update (AlbumItem other, ItemStore to, ItemStore stay) {
        int otherRot = other.getInt("RotationDegree", 0);
        int curRot = getInt("RotationDegree", 0);
        // The image is queued as an addition when its rotation differs, on top of whatever the
        // base update does.
        if (otherRot != curRot) {
            to.addItem(this);
        }

        return super.update(other, to, stay);
    }


    /**
     * Remove a listener from the image.
     *
     * @param il Listener to remove.
     */
    public void removeListener (ObjectListener il) {
        synchronized (listeners2) {
            listeners2.remove(il);
        }
    }


    /**
     * Get XML serialization type
     */
    @Override
    public String getTypeName() {
        return IMAGE_NAME;
    }


    @Override
    protected void writeExtraAttributes(Element e) {
        // get the info from the descriptor
        String size = getString("Size [Bytes]");
        String modified = getString("DateModified");
        String rotation = getString("RotationDegree");

        // write the attributes
        e.setAttribute(URL_ATTRIBUTE, path);
        e.setAttribute(SIZE_ATTRIBUTE, size);
        e.setAttribute(MODIFIED_ATTRIBUTE, modified);

        // don't write rotation unless necessary
        if (0 != Integer.parseInt(rotation)) {
            e.setAttribute(ROTATION_ATTRIBUTE, rotation);
        }
    }


    @Override
    protected void readExtraAttributes(Element e) {
        // get image data from the XML element
        String url = e.getAttribute(URL_ATTRIBUTE);
        String size = e.getAttribute(SIZE_ATTRIBUTE);
        String modified = e.getAttribute(MODIFIED_ATTRIBUTE);

        // rotation degree defaults to zero
        String degrees = java.lang.Integer.toString(0);
        String rotation = e.getAttribute(ROTATION_ATTRIBUTE);
        // getAttribute returns an empty string for a missing attribute, so the empty check is what
        // applies the zero default.
        if ((null == rotation) || (0 == rotation.length())) {
            rotation = degrees;
        }

        // copy to attributes
        this.path = url;
        setString ("Size [Bytes]", size);
        setString ("DateModified", modified);
        setString ("RotationDegree", rotation);
    }
}
