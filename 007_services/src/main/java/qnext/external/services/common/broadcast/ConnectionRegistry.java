/*
 * Keeps one Connection per BroadcastNode in a Hashtable and gives each an integer index, which
 * serves as the channel number for broadcastOnChannel and marks index 0 as the target of
 * sendToFirst. Lookups by index scan every connection. closeAll disposes the table and sets it to
 * null, after which lookups return null, the count is 0 and sends return false.
 */
package qnext.external.services.common.broadcast;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.dispose.Resettable;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * Connections are keyed by node, and each gets the lowest index no other connection holds when it
 * was created.
 */
public class ConnectionRegistry implements Resettable
{
    public static boolean enabled = true;

    /**
     * Maps BroadcastNode to Connection, so lookups rely on the node's equals and hashCode, and
     * Hashtable rejects a null node with NullPointerException; null once closeAll has run.
     */
    protected Hashtable connections;

    public ConnectionRegistry()
    {
        connections = new Hashtable();
    }

    /**
     * An existing connection is returned unchanged, so the encrypted argument only applies when a
     * new one is made.
     */
    public synchronized Connection getOrCreateConnection( boolean encrypted, BroadcastNode node )
    {
        Connection conn = null;
        if ( connections != null )
        {
            conn = (Connection)connections.get( node );

            if ( conn == null )
            {
                // The index is the lowest one no other connection holds, so the first connection
                // gets 0 and, with no removal, the index is the current size.
                int index = 0;
                // Each probe scans all connections, so creating the nth connection takes on the
                // order of n squared checks; with indexes 0, 1 and 3 held, the new one gets 2.
                while ( null != getConnectionByIndex( index ) )
                {
                    index++;
                }
                conn = new Connection( encrypted, node, index );
                connections.put( node, conn );
            }
        }
        return conn;
    }

    /**
     * Sends only through the connection at index 0; with no such connection it returns false
     * without calling the client.
     */
    public synchronized boolean sendToFirst( ClientAPI clientAPI, Object obj )
    {
        boolean result = false;
        Connection first = this.getConnectionByIndex( 0 );
        if ( first != null )
        {
            result = clientAPI.createThread( first.getNode(), obj );
        }
        return result;
    }

    /**
     * Not synchronized on the registry, but Hashtable's own get and remove are; removing a
     * connection frees its index for the next new connection.
     */
    public Connection getConnection( BroadcastNode node )
    {
        Connection conn = null;
        if ( connections != null )
        {
            conn = (Connection)connections.get( node );
        }
        return conn;
    }

    public Connection removeConnection( BroadcastNode node )
    {
        Connection conn = null;
        if ( connections != null )
        {
            conn = (Connection)connections.remove( node );
        }
        return conn;
    }

    public synchronized Connection getConnectionByIndex( int index )
    {
        Connection conn = null;
        if ( connections != null )
        {
            Enumeration elems = connections.elements();
            if ( elems != null )
            {
                while ( elems.hasMoreElements() )
                {
                    Connection tmp = (Connection)elems.nextElement();
                    if ( tmp.getIndex() == index )
                    {
                        conn = tmp;
                        break;
                    }
                }
            }	    
        }
        return conn;
    }

    public int getConnectionCount()
    {
        int count = 0;
        if ( connections != null )
        {
            count = connections.size();
        }
        return count;
    }

    /**
     * The channel is a connection index; a missing channel is logged at SEVERE and a false send at
     * WARNING, and both return false.
     */
    public boolean broadcastOnChannel( int channel, Object obj )
    {
        boolean result = false;

        if ( connections != null )
        {
            Connection connection = getConnectionByIndex( channel );
            if ( connection != null )
            {
                result = connection.broadcastObject( obj );
                if ( false == result ) DebugLog.log( "Broadcast returns false", DebugLog.LogLevel.WARNING, false );
            } else
            {
                DebugLog.log( "connection is null in broadcastOnChannel" , DebugLog.LogLevel.SEVERE, false );
            }
        }

        return result;
    }

    /**
     * Changes only the connections present now; connections created later take the flag given to
     * getOrCreateConnection.
     */
    public synchronized void setAllEncrypted( boolean flag )
    {
        if ( connections != null )
        {
            Enumeration elems = connections.elements();
            if ( elems != null )
            {
                while ( elems.hasMoreElements() )
                {
                    Connection tmp = (Connection)elems.nextElement();
                    tmp.setEncrypted( flag );
                }
            }	    
        }
    }

    /**
     * After this the table is null, so getOrCreateConnection returns null and every send returns
     * false.
     */
    public synchronized void closeAll()
    {
        CollectionUtil.dispose( connections );
        connections = null;
    }

}
