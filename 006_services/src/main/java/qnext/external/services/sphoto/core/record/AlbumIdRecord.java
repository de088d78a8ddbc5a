/*
 * Value record tagged 2 that carries a single album id. write emits it with writeInt as four
 * big-endian bytes, and read consumes it with one readInt, so the two must stay in step.
 */
package qnext.external.services.sphoto.core.record;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.message.Value;
import qnext.external.services.lib.serial.TrackingDataInput;

public class AlbumIdRecord extends Value
{
    private static final Byte TYPE_ID = new Byte( (byte) 2 );

    /**
     * Zero until setAlbumId or read assigns it.
     */
    private int albumId;

    @Override
    public Byte getTag()
    {
        return TYPE_ID;
    }
    
    /**
     * @param albumId The albumId to set.
     */
    public void setAlbumId( int albumId )
    {
        this.albumId = albumId;
    }

    /**
     * @return Returns the albumId.
     */
    public int getAlbumId()
    {
        return albumId;
    }

    public void read( TrackingDataInput inImageBinder ) throws IOException
    {
        albumId = inImageBinder.readInt();
    }

    public void write(DataOutputStream outImageBinder) throws IOException
    {
        outImageBinder.writeInt( albumId );
    }
}
