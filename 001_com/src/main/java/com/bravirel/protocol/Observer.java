/*
 * Filters progress reports by one tracked transfer id. Matching reports go to the overridable
 * hooks onProgress and onComplete.
 */
package com.bravirel.protocol;

/**
 * Follows the progress of one transfer of a connection (by its id), as the
 * codec reports it.
 */
public class Observer
{
    /**
     * Stays -1 when built with a null session, until attach sets an id.
     */
    private int id = -1;

    /** The observer of a download; it follows that download. */
    public Observer(DownloadSession session)
    {
        if (session != null)
        {
            id = session.getId();
        }
    }

    /** Follows the transfer with the given id. */
    void attach(int id)
    {
        this.id = id;
    }

    /** Progress of a transfer: bytes so far, or complete. */
    void update(int transferId, long count, boolean done)
    {
        // Reports for other transfers are dropped. A done report calls onComplete and ignores
        // count.
        if (transferId != id)
        {
            return;
        }
        if (done)
        {
            onComplete();
        }
        else
        {
            onProgress(count);
        }
    }

    protected void onProgress(long count)
    {
    }

    protected void onComplete()
    {
    }
}
