/*
 * An album entry for a photo, identified by PHOTO_TUID, that keeps its rotation as the
 * "RotationDegree" property plus a separate rotated flag.
 */
package qnext.external.services.sphoto.album.model;

import org.w3c.dom.Element;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.sphoto.tile.ImageRectUniTile;

/**
 * A photo item of an album.
 */
public class Photo
    extends AlbumItem
{
    public static final Tuid PHOTO_TUID = ImageRectUniTile.tuid5;

    public Photo()
    {
        super( "NOT AVAILABLE", new TreeItem(PHOTO_TUID) );
    }

    public Photo( String name, TreeItem defaultData )
    {
        super( name, defaultData );
    }

    @Override
    public Tuid getTuid()
    {
        return PHOTO_TUID;
    }
    
    public void rotate( int angle ) 
    {
    	// Adds angle to the stored rotation, 0 when unset, and stores the sum after
    	// TransformCache.normalizeAngle.
    	int rotation = getInt("RotationDegree",0);
    	rotation += angle;
        setInt("RotationDegree",TransformCache.normalizeAngle(rotation));
    }
    
    @Override
    protected void writeExtraAttributes( Element element )
    {
        // This method intentionally left blank.
    }

    @Override
    protected void readExtraAttributes( Element element )
    {
        // This method intentionally left blank.
    }

    public boolean isRotated() {
        return this.rotated;
    }

    public void setRotated(boolean rotate) {
        this.rotated = rotate;
    }
    
    /**
     * Not a property-bag value, so rotate leaves it unchanged and writeXml does not write it.
     */
    private boolean rotated;

    
}
