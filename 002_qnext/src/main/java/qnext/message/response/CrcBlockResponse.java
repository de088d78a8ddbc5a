/*
 * Holds a CRC block byte array as a response. The no-argument constructor leaves it null. The
 * constructor and setter store the caller's array reference as is, so later changes to that array
 * show through getCrcBlock.
 */
package qnext.message.response;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response message for a CRC block request.
 */
public class CrcBlockResponse
    implements Response
{
    private byte[] crcBlock;

    public CrcBlockResponse()
    {
        this( null );
    }

    public CrcBlockResponse( byte[] crcBlock )
    {
        this.crcBlock = crcBlock;
    }

    public byte[] getCrcBlock()
    {
        return crcBlock;
    }

    public void setCrcBlock( byte[] crcBlock )
    {
        this.crcBlock = crcBlock;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "CrcBlockResponse" );
        buf.append( "{crcBlock=" );
        // Only the byte count is printed, never the contents: a 4-byte block shows as crcBlock=4,
        // and a null block shows crcBlock=null.
        buf.append( Formatter.describeBytes( crcBlock ) );
        buf.append( '}' );
        return buf.toString();
    }
}
