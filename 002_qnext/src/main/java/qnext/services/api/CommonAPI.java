package qnext.services.api;

import com.zalrelix.utility.ContentSearch;

import qnext.client.user.Zone;

/**
 * Provides common interface features for both client and server zone object API
 * classes.
 *
 */
public class CommonAPI extends BaseAPI
{
    /**
     * Reference to the parent zone object
     */
    protected Zone parent = null;

    /**
     * Sets the parent zone object.
     *
     */
    public final void setParent(Zone parent)
    {
        // parent stays null until this is called, and getZoneName throws NullPointerException
        // before then.
        this.parent = parent;
    }

    /**
     * Gets the zoneName attribute of the CommonAPI object
     *
     * @return a string indicating the name of the zone in which this class is
     *         running
     */
    public synchronized String getZoneName()
    {
        // Synchronized on this API instance only; it does not lock the zone.
        return (parent.getName());
    }

    /**
     * Attempt to change the send buffer size in TCP/IP.
     *
     * @param node the broadcast node to use to set the send buffer size
     * @param bufferSize the new size of the transmission buffer
     * @return true iff the buffer size could be set.
     */
    public boolean setSendBufferSize(BroadcastNode node, int bufferSize)
    {
        // node must be non-null. The result is whatever the node's socket handler reports.
        return (node.setSendBufferSize(bufferSize));
    }

    /**
     * Attempt to change the receive buffer size in TCP/IP.
     *
     * @param node the broadcast node to use to set the receive buffer size
     * @param bufferSize the new size of the receive buffer
     * @return true iff the buffer size could be set.
     */
    public boolean setReceiveBufferSize(BroadcastNode node, int bufferSize)
    {
        // node must be non-null. The result is whatever the node's socket handler reports.
        return (node.setReceiveBufferSize(bufferSize));
    }

    /**
     * Provides a way for content to be searched
     *
     * @param substring the substring element of interest
     * @param main the contents to search for the element
     * @return the resulting index/es
     */
    public Object[] performContentSearch(String substring, String main)
    {
        return (ContentSearch.performContentSearch(substring, main));
    }

    /**
     * Provides a way for content to be compared directly
     *
     * @param main a string
     * @param other a second string to compare
     * @return true iff the strings are equivalent
     */
    public boolean performContentComparison(String main, String other)
    {
        // Delegates entirely to ContentSearch; this class adds no checks of its own.
        return (ContentSearch.performContentComparison(main, other));
    }
}
