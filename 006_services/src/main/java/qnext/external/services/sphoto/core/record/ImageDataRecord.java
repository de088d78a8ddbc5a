/*
 * Value record tagged 1 that wraps one TreeItem of image data. Serialization is left entirely to
 * TreeItem: read replaces the held item with whatever TreeItem.readItem parses, and write hands
 * the stream to the item itself.
 */
package qnext.external.services.sphoto.core.record;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.message.Value;
import qnext.external.services.lib.serial.TrackingDataInput;

public class ImageDataRecord extends Value
{
    private static final Byte TYPE_ID = new Byte( (byte) 1 );

    private TreeItem imageData;

    @Override
    public Byte getTag()
    {
        return TYPE_ID;    
    }
    
    /**
     * @param imageData The imageData to set.
     */
    public void setImageData( TreeItem imageData )
    {
        this.imageData = imageData;
    }

    /**
     * @return Returns the imageData.
     */
    public TreeItem getImageData()
    {
        return imageData;
    }

    public void read(TrackingDataInput inImageBinder) throws IOException
    {
        imageData = TreeItem.readItem( inImageBinder );
    }
    
    public void write(DataOutputStream outImageBinder) throws IOException
    {
        // imageData must be set or read first, and the record writes no bytes of its own.
        imageData.write( outImageBinder );
    }
}
