/*
 * Value record tagged 3 that holds a crop rectangle paired with an integer scale. On the wire it
 * is x, y, width and height as doubles followed by the scale as an int, 36 bytes in all. read
 * builds a fresh rectangle and ScaledRect from that sequence.
 */
package qnext.external.services.sphoto.core.record;

import java.awt.geom.Rectangle2D;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.message.Value;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.serial.TrackingDataInput;

public class ImageCropRecord extends Value
{
    private static final Byte TYPE_ID = new Byte( (byte) 3 );
    private ScaledRect imageCrop;
    
    @Override
    public Byte getTag()
    {
        return TYPE_ID;
    }

    public ScaledRect getImageCrop()
    {
        return imageCrop;
    }

    public void setImageCrop(ScaledRect imageCrop)
    {
        this.imageCrop = imageCrop;
    }

    public void read(TrackingDataInput inImageBinder) throws IOException
    {
        Rectangle2D.Double r2 = new Rectangle2D.Double();
        double x = inImageBinder.readDouble();
        double y = inImageBinder.readDouble();
        double width = inImageBinder.readDouble();
        double height = inImageBinder.readDouble();
        // The read order here must match write exactly, because the stream holds no markers
        // between values.
        int scale = inImageBinder.readInt();
        r2.x = x;
        r2.y = y;
        r2.width = width;
        r2.height = height;
        imageCrop = new ScaledRect(r2, scale);    
    }
    
    public void write(DataOutputStream outImageBinder) throws IOException
    {
        // imageCrop must already be set, by setImageCrop or read, before writing.
        Rectangle2D r2 = imageCrop.getRect();
        outImageBinder.writeDouble(r2.getX());
        outImageBinder.writeDouble(r2.getY());
        outImageBinder.writeDouble(r2.getWidth());
        outImageBinder.writeDouble(r2.getHeight());
        outImageBinder.writeInt(imageCrop.getScale());       
    }
}
