/*
 * Tallies transfer outcomes from events. Each onEvent call reads one KFSGuiTransferInfo, adds one
 * file and its size to the inherited totals, then bumps the counter that matches its state code.
 * reset returns every counter, inherited ones included, to zero. setLimits only stores two values
 * that the getters hand back.
 */
package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.lib.file.FileStatistics;

/**
 * A class, used to collect number of statistics for progres into the
 * current file pair manager.
 */
public final class TransferStatistics extends FileStatistics
{
    private int completedCount;
    private int failedCount;
    private long completedBytes;
    private long failedBytes;
    private int cancelledCount;
    private int skippedCount;
    private int retriedCount;
    private int deletedCount;

    private int pausedCount;
    private int pendingCount;
    private int limitCount;
    /**
     * Held as an int, unlike the long byte totals, so it covers at most about 2 GB.
     */
    private int limitBytes;

    public TransferStatistics()
    {
        completedCount = 0;
        failedCount = 0;
        completedBytes = 0;
        failedBytes = 0;
        cancelledCount = 0;
        skippedCount = 0;
        retriedCount = 0;
        deletedCount = 0;

        pausedCount = 0;
        pendingCount = 0;
        limitCount = 0;
        limitBytes = 0;
    }

    /**
     * Updates statistics with information from another object
     *
     * @param obj An object which provides information to update from. No
     *        synchronization is done by this method.
     *
     */
    public void onEvent(Object obj, int flags)
    {
        // The cast throws ClassCastException for any other object type, and a null obj fails on
        // the next line before any counter changes.
        KFSGuiTransferInfo info = (KFSGuiTransferInfo) obj;
        int state = info.getState();
        // Type code 1 counts as a download; any other code takes the upload branch of state 6.
        boolean download =
                (info.getTypeOfTransfer() == 1);
        long size = info.getSize();

        // Every event counts here whatever its state, so files can exceed the sum of the per-state
        // counters; for example, an event with state 7 raises only files and totalSize.
        ++files;
        totalSize += size;

        switch (state)
        {
            case 11:
            {
                ++pausedCount;
            }
            break;
            case 12:
            {
                ++skippedCount;
            }
            break;
            case 10:
            {
                ++pendingCount;
            }
            break;
                
            case 5:
            {
                ++completedCount;
                completedBytes += size;
            }
            break;
            case 4:
            {
                ++failedCount;
                failedBytes += size;
            }
            break;
            case -102:
            {
                ++cancelledCount;
            }
            break;
            case 6:
            {
                // State 6 splits by direction. A 300-byte download adds 1 to the completed and
                // retried counts and 300 to completedBytes. An upload of the same size adds to the
                // failed and deleted counts and failedBytes instead.
                if (download)
                {
                    ++completedCount;
                    completedBytes += size;
                    ++retriedCount;
                }
                else
                {
                    ++failedCount;
                    failedBytes += size;
                    ++deletedCount;
                }
            }
            break;
            default:
            {
            }
        }
    }

    /**
     * This method clears all statistical information which is stored in the
     * current instance. After calling this method each statistical parameter
     * is initialized to zero or to its initial state.
     */
    public void reset()
    {
        // Inherited counters are cleared too, including folders and others, which onEvent never
        // touches.
        files = 0;
        folders = 0;
        others = 0;
        totalSize = 0;
        completedCount = 0;
        failedCount = 0;
        completedBytes = 0;
        failedBytes = 0;
        cancelledCount = 0;
        skippedCount = 0;
        retriedCount = 0;
        deletedCount = 0;

        pausedCount = 0;
        pendingCount = 0;
        limitCount = 0;
        limitBytes = 0;
    }

    /**
     * Stored as given with no check; nothing in this class compares counts against these limits.
     */
    public void setLimits(int fCount, int fBytes)
    {
        limitCount = fCount;
        limitBytes = fBytes;
    }

    public int getCompletedCount()
    {
        return completedCount;
    }

    public int getFailedCount()
    {
        return failedCount;
    }

    public long getCompletedBytes()
    {
        return completedBytes;
    }

    public long getFailedBytes()
    {
        return failedBytes;
    }

    public int getCancelledCount()
    {
        return cancelledCount;
    }

    public int getRetriedCount()
    {
        return retriedCount;
    }

    public int getDeletedCount()
    {
        return deletedCount;
    }

    public int getPausedCount()
    {
        return pausedCount;
    }

    public int getSkippedCount()
    {
        return skippedCount;
    }

    public int getPendingCount()
    {
        return pendingCount;
    }

    public int getLimitCount()
    {
        return limitCount;
    }

    public int getLimitBytes()
    {
        return limitBytes;
    }
}
