/*
 * Value record tagged 4 that carries a rotation angle, kept as a short and written as two bytes
 * with writeShort.
 */
package qnext.external.services.sphoto.core.record;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.message.Value;
import qnext.external.services.lib.serial.TrackingDataInput;

public class RotationRecord extends Value
{
    private static final Byte TYPE_ID = new Byte( (byte) 4 );

    private short rotationDegrees;
    
    @Override
    public Byte getTag()
    {
        return TYPE_ID;
    }
    
    public int getRotationDegrees()
    {
        return rotationDegrees;
    }
    
    public void setRotationDegrees( int rotationDegrees )
    {
        // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90. Values loaded by read are
        // stored without this reduction.
        this.rotationDegrees = ( short ) ( rotationDegrees % 360 );
    }
    
    public void read(TrackingDataInput inImageBinder) throws IOException
    {
        rotationDegrees = inImageBinder.readShort();
    }
    
    public void write(DataOutputStream outImageBinder) throws IOException
    {
       outImageBinder.writeShort( rotationDegrees );
    }
}
