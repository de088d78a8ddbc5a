/*
 * Holds rate history for one peer in three bounded circular buffers: upload, download and control
 * samples. It also keeps the peer's last reported limit and a boost counter. handleMessage files
 * StatsReport samples by type, addControlSample adds samples measured locally, and the analyze
 * methods return a trimmed mean of the newest windowSize samples. recordMode follows the sequence
 * of boost and decrease requests so a caller can cap repeated boosts. The buffer methods are
 * synchronized; limit, lastMode and boostCount are read and written without the lock.
 */
package qnext.peernode.video.congestion;

import qnext.external.services.cache2.CircularBuffer;
import qnext.peernode.video.protocol.StatsReport;

public class PeerTracker
{
    public static final int MODE_NONE = 0;
    public static final int MODE_UPLOAD = 1;
    public static final int MODE_DOWNLOAD = 2;

    private final int windowSize;
    private final CircularBuffer uploadSamples;
    private final CircularBuffer downloadSamples;
    private final CircularBuffer controlSamples;
    private Rate limit = null;
    private int lastMode = MODE_NONE;
    /**
     * Counts decrease requests that directly follow a boost request.
     */
    private int boostCount = 0;

    /**
     * window_size is the number of newest samples used by analysis; max_size bounds each buffer.
     */
    public PeerTracker(int window_size, int max_size)
    {
        windowSize = window_size;
        uploadSamples = new CircularBuffer(max_size);
        downloadSamples = new CircularBuffer(max_size);
        controlSamples = new CircularBuffer(max_size);
    }

    public int getBoostCount()
    {
        return boostCount;
    }

    public Rate getLimit()
    {
        return limit;
    }

    public void analyze(Rate new_limit)
    {
        limit = new_limit;
    }

    public void recordMode(int mode)
    {
        // Trace: UPLOAD then DOWNLOAD adds 1 to boostCount; DOWNLOAD after anything else resets it
        // to 0; UPLOAD after UPLOAD also resets it; MODE_NONE only updates lastMode.
        if(mode == MODE_DOWNLOAD)
        {
            if(lastMode == MODE_UPLOAD)
                boostCount++;
            else
                boostCount = 0;
        }
        else if(mode == MODE_UPLOAD)
        {
            if(lastMode == MODE_UPLOAD)
                boostCount = 0;
        }

        lastMode = mode;
    }

    public synchronized void reset()
    {
        uploadSamples.clear();

        downloadSamples.clear();

        controlSamples.clear();
    }

    public synchronized void addControlSample(Rate controlUploadSample)
    {
        controlSamples.put(controlUploadSample);
    }

    public synchronized void handleMessage(StatsReport msg)
    {
        // report types: 1 = sent, 2 = received, 3 = limit
        switch(msg.getType())
        {
        case 1:
            uploadSamples.put(msg.getStats());
            break;
        case 2:
            downloadSamples.put(msg.getStats());
            break;
        case 3:
            limit = msg.getStats();
            // A limit whose value is -1 or below is stored as no limit at all.
            if(limit.isInvalid()) limit = null;
            break;
        default:
            break;
        }
    }

    public synchronized Rate getLatestUpload()
    {
        // Index size-1 is the newest sample in the buffer.
        return (Rate)uploadSamples.get(uploadSamples.size() - 1);
    }

    public synchronized Rate analyzeUpload()
    {
        return analyzeSamples(uploadSamples);
    }

    public synchronized Rate getLatestDownload()
    {
        return (Rate)downloadSamples.get(downloadSamples.size() - 1);
    }

    public synchronized Rate analyzeDownload()
    {
        return analyzeSamples(downloadSamples);
    }

    public synchronized Rate getLatestControl()
    {
        return (Rate)controlSamples.get(controlSamples.size() - 1);
    }

    public synchronized Rate analyzeControl()
    {
        return analyzeSamples(controlSamples);
    }

    // average of the newest samples, leaving out the highest and the lowest one
    private Rate analyzeSamples(CircularBuffer samples)
    {
        int nRes = samples.size();
        // At least three samples are needed, because the highest and the lowest are dropped before
        // dividing.
        if(nRes < 3) return null;
        if(nRes > windowSize) nRes = windowSize;
        Rate sum = (Rate)samples.get(samples.size() - 1);
        Rate min = sum, max = sum, next;
        // Example: window 5 with newest values 10, 40, 20, 30, 50 gives a sum of 150; removing 50
        // and 10 leaves 90, and 90/3 = 30.
        for(int i = 1; i < nRes; i++)
        {
            next = (Rate)samples.get(samples.size() - 1 - i);
            sum = sum.plus(next);
            if(next.compareWith(max) == 1) max = next;
            if(next.compareWith(min) == -1) min = next;
        }
        // Integer division truncates, so 91/3 also yields 30.
        return sum.minus(max).minus(min).divide(nRes - 2);
    }
}
