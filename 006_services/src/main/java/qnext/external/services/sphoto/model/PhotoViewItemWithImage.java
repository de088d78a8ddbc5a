/*
 * View item that also keeps the tile id it was built from, fixed at construction, and a thumbnail
 * pyramid that stays null until setThumbnail is called.
 */
package qnext.external.services.sphoto.model;

import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.TileId;

public class PhotoViewItemWithImage extends PhotoViewItem {

    private TileId imageSource;

    /**
     * An image thumbnail to display.
     */
    private ImagePyramid thumbnail;

    public PhotoViewItemWithImage(TileId source) {
        this.imageSource = source;
    }

    public TileId getImageSource() {
        return imageSource;
    }

    public ImagePyramid getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImagePyramid thumbnail) {
        this.thumbnail = thumbnail;
    }
}
