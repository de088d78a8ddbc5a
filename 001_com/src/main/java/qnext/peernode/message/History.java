package qnext.peernode.message;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The History class holds a limited list of MessageWrapper
 * objects.
 */
public final class History implements Serializable
{
    /** array of history records */
    protected ArrayList list = new ArrayList();

    /**
     * Adds a new history record and if the limit is met removes the
     * oldest record.
     *
     * @param record instant message history record structure
     */
    public synchronized void add(MessageWrapper record)
    {
        // The new record is appended before trimming, so the list briefly holds 2001 entries and
        // index 0 is always the oldest record.
        list.add(record);
        // This caps history at 2000 records. Adding the 2001st record drops the record at index 0.
        while (list.size() > 2000)
        {
            // removes the oldest message instead of newest
            list.remove(0);
        }
    }

    /**
     * Returns the requested history record.
     *
     * @param messageNumber number in history as pointer to specific record
     * @return history record
     */
    public synchronized MessageWrapper get(int messageNumber)
    {
        // An index outside 0 to size()-1 throws IndexOutOfBoundsException.
        return (MessageWrapper)list.get(messageNumber);
    }

    /**
     * Returns the number of records contained in history.
     *
     * @return number of history records
     */
    public synchronized int size()
    {
        return list.size();
    }
}
