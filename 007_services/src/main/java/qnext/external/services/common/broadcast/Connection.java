/*
 * Wraps one BroadcastNode together with an index and an encrypted flag. Each send method either
 * hands its data straight to the node or, when encrypted, turns it into bytes with objectToBytes,
 * encrypts them through the node and broadcasts the resulting bytes, reporting any failure as
 * false. decryptObject undoes that path on received objects and checks the same flag, so an object
 * is only decrypted while it is set. Buffering, termination and waiting for a response pass
 * straight through to the node.
 */
package qnext.external.services.common.broadcast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import qnext.external.services.debuglog.DebugLog;
import com.zalrelix.utility.Toolbox;
import qnext.services.api.BroadcastNode;

public class Connection
{
    /**
     * Chunk size for sendFile; each read fills at most this many bytes, so a 10000-byte file goes
     * out as chunks of 4096, 4096 and 1808.
     */
    private static int BUFFER_SIZE = 4096;

    private int index;
    private boolean encrypted;
    private BroadcastNode node;
    /**
     * Read buffer allocated once in the constructor and reused by every sendFile call on this
     * connection.
     */
    private byte[] buffer;

    /**
     * The index is fixed for the life of the connection; ConnectionRegistry picks it as the lowest
     * index no other connection holds.
     */
    protected Connection( boolean encrypted, BroadcastNode node, int index )
    {
        this.buffer = new byte[ BUFFER_SIZE ];
        this.encrypted = encrypted;
        this.node = node;
        this.index = index;
    }

    public BroadcastNode getNode()
    {
        return this.node;
    }

    public int getIndex()
    {
        return this.index;
    }

    public boolean isEncrypted()
    {
        return encrypted;
    }

    public void setEncrypted( boolean flag )
    {
        encrypted = flag;
    }

    /**
     * When encrypted, the array itself goes through objectToBytes before node encryption, and any
     * failure yields false instead of an exception; unencrypted, the raw array is handed to the
     * node.
     */
    public boolean sendBytes( byte[] bytes )
    {
        boolean result = false;
        if ( encrypted )
        {
            try
            {
                byte[] unEncrypted = Toolbox.objectToBytes( bytes );
                byte[] encrypted = this.encryptBytes( unEncrypted );
                result = node.broadcast( encrypted );
            } catch ( Exception e )
            {
                result = false;
            }
        } else
        {
            result = node.broadcast( bytes );
        }
        return result;
    }

    /**
     * Same as sendBytes, but passes uid to the node's two-argument broadcast in both modes.
     */
    public boolean sendBytesWith( byte[] bytes, int uid )
    {
        boolean result = false;
        if ( encrypted )
        {
            try
            {
                byte[] unEncrypted = Toolbox.objectToBytes( bytes );
                byte[] encrypted = this.encryptBytes( unEncrypted );
                result = node.broadcast( encrypted, uid );
            } catch ( Exception e )
            {
                result = false;
            }
        } else
        {
            result = node.broadcast( bytes, uid );
        }
        return result;
    }

    /**
     * When encrypted, only the range is serialized, and the whole encrypted output is sent.
     */
    public boolean sendBytesRange( byte[] bytes, int offset, int length )
    {
        boolean result = false;
        if ( encrypted )
        {
            try
            {
                byte[] unEncrypted = Toolbox.objectToBytes( Arrays.copyOfRange( bytes, offset, offset + length ) );
                byte[] encrypted = this.encryptBytes( unEncrypted );
                result = node.broadcast( encrypted );
            } catch ( Exception e )
            {
                result = false;
            }
        } else
        {
            result = node.broadcast( bytes, offset, length );
        }
        return result;
    }

    /**
     * Streams the file in buffer-sized chunks through sendBytesRange, stopping at end of file or
     * at the first chunk that returns false; each chunk is encrypted separately while encrypted is
     * set. An empty file sends nothing and returns true, and an open or read error returns false.
     */
    public boolean sendFile( File file, int uid )
    {
        boolean result = false;
        try
        {
            boolean ok = true;
            FileInputStream in = new FileInputStream( file );
            try
            {
                int read = 0;
                do
                {
                    read = in.read( buffer );
                    if ( read > 0 )
                    {
                        // Once ok is false the && short-circuits, and the loop condition then ends
                        // the loop before another read.
                        ok = ok && sendBytesRange( buffer, 0, read );
                    }
                } while ( read > 0 && ok == true );
            } finally
            {
                try
                {
                    in.close();
                } catch ( Exception closeError )
                {
                    // a failed close does not change the outcome of the send
                }
            }
            result = ok;
        } catch ( Exception e )
        {
            result = false;
        }
        return result;
    }

    /**
     * objectToBytes runs outside the try here, so an unchecked exception from it reaches the
     * caller, whereas encryption or broadcast failures give false.
     */
    public boolean broadcastObject( Object obj )
    {
        boolean result = false;
        if ( encrypted )
        {
            byte[] objBytes = Toolbox.objectToBytes( obj );
            try
            {
                byte[] encBytes = this.encryptBytes( objBytes );
                result = node.broadcast( encBytes );
            } catch ( Exception e )
            {
                result = false;
            }
        } else
        {
            result = node.broadcast( obj );
        }
        return result;
    }

    public boolean broadcastString( String obj )
    {
        boolean result = false;
        if ( encrypted )
        {
            try
            {
                byte[] objBytes = Toolbox.objectToBytes( obj );
                byte[] encBytes = this.encryptBytes( objBytes );
                result = node.broadcast( encBytes );
            } catch ( Exception e )
            {
                result = false;
            }
        } else
        {
            result = node.broadcast( obj );
        }
        return result;
    }

    /**
     * A byte array or String is decrypted by the node and rebuilt with bytesToObject using this
     * class's loader. Null input gives null, and without encryption the object is returned
     * untouched; an encrypted object of any other type gives null, as does any failure, which is
     * also logged as an error.
     */
    public Object decryptObject( Object obj )
    {
        Object result = null;
        if ( null != obj )
        {
            if ( encrypted )
            {
                byte[] bytes = null;
                try
                {
                    if ( obj instanceof byte[] )
                    {
                        bytes = decryptBytes( (byte[])obj );
                    } else if ( obj instanceof String )
                    {
                        bytes = decryptStringToBytes( (String)obj );
                    }
                    if ( bytes != null )
                    {
                        result = Toolbox.bytesToObject( bytes, Connection.class.getClassLoader(), true );
                    }
                } catch ( Exception e )
                {
                    DebugLog.log( "decryptToBytes failed", DebugLog.LogLevel.ERROR, true );
                }
            } else
            {
                result = obj;
            }
        }
        return result;
    }

    /**
     * The buffering calls pass straight to the node; this class keeps no buffering state of its
     * own.
     */
    public void clearBuffer()
    {
        node.clearBuffer();
    }
    public boolean flushBuffer()
    {
        return node.flushBuffer();
    }
    public boolean isBuffering()
    {
        return node.getBuffer();
    }
    public void setBuffering( boolean flag )
    {
        node.setBuffer( flag );
    }
    public void terminate()
    {
        node.terminate();
    }
    public Object waitForResponse()
    {
        return node.waitForResponse();
    }

    // Security .................................
    protected byte[] decryptBytes( byte[] encrypted ) throws Exception
    {
        // Each of these security helpers delegates to one of the node's encrypt or decrypt
        // overloads and lets its exceptions propagate to the send and receive methods above, which
        // turn them into false or null.
        return this.node.decryptToBytes( encrypted );
    }
    protected byte[] decryptStringToBytes( String encrypted ) throws Exception
    {
        return this.node.decryptToBytes( encrypted );
    }
    protected String decryptBytesToString( byte[] encrypted ) throws Exception
    {
        return this.node.decryptToString( encrypted );
    }
    protected String decryptString( String encrypted ) throws Exception
    {
        return this.node.decryptToString( encrypted );
    }

    protected byte[] encryptBytes( byte[] bytes ) throws Exception
    {
        return this.node.encryptToBytes( bytes );
    }
    protected byte[] encryptStringToBytes( String str ) throws Exception
    {
        return this.node.encryptToBytes( str );
    }
    protected String encryptBytesToString( byte[] bytes ) throws Exception
    {
        return this.node.encryptToString( bytes );
    }
    protected String encryptString( String str ) throws Exception
    {
        return this.node.encryptToString( str );
    }
    // Security .................................
    private static final boolean debugEnabled = false;  
}
