/*
 * Runs as a timer task. If the download's storage has not finished, it marks the session closed
 * and closes the storage, which closes its socket.
 */
package com.bravirel.protocol;

import java.util.TimerTask;

/**
 * Ends a download that was neither accepted nor declined in time.
 */
public class Task extends TimerTask
{
    private final DownloadSession session;

    public Task(DownloadSession session)
    {
        this.session = session;
    }

    public void run()
    {
        if (!DownloadSession.getStorageOf(session).isDone())
        {
            DownloadSession.markClosedOf(session);
            DownloadSession.getStorageOf(session).close();
        }
    }
}
