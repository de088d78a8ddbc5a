/*
 * Counts the file entries a scanner hands to process, and stops the scan once shutdown has been
 * called. Each entry not rejected by the cancel check adds one to visitedCount and is passed to
 * the overridable accept; every accepted entry adds one to matchedCount, and the base accept
 * accepts all. The two flags are volatile so a shutdown from another thread is seen by the
 * scanning thread, while the counters are plain ints. Call reset before reusing an instance, since
 * nothing else clears the flags or counters.
 */
package qnext.external.services.common.filescan;

import com.zalrelix.filescan.FileCollectionIterate;
import com.zalrelix.filescan.FileEntry;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.api.IterateControl;

public class FileScanCounter implements FileCollectionIterate, IterateControl {

    /**
     * Read once at class load from the "TraceBackgrScanLevel" property, default 0; at 3 or higher
     * every call to process logs its entry.
     */
    private final static int traceLevel = DebugLog.getIntProperty("TraceBackgrScanLevel", 0);
    private final static boolean debugEnabled = true;
    
    private int visitedCount = 0;
    
    private int matchedCount = 0;  
    
    private volatile boolean cancelled; 

    private volatile boolean consumed;
    
    /**
     * Clears both flags and both counters, the only way to make a cancelled instance usable again.
     */
    public void reset() {
    	cancelled = false;
    	consumed = false;
    	visitedCount = 0;
    	matchedCount = 0;    	
    }

    /**
     * Marks that the cancel state was polled, so isConsumed turns true, and reports whether
     * shutdown was called.
     */
    public boolean checkCancelAndMark() {
        consumed = true;
        return cancelled;
    }

    @Override
    public final boolean process(FileEntry fileEntry) {
        if (traceLevel >= 3) {
            // Logs the count before it is incremented, so the first entry shows as 0.
            DebugLog.debug("Found " + visitedCount + '=' + fileEntry.getPath());
        }
        // A cancelled scan neither counts the entry nor calls accept, and returns false to stop.
        if (true == isCancelled()) {
            DebugLog.log("Already cancelled" + this, DebugLog.LogLevel.WARNING, false);
            return false;
        }
        
        // Counting starts at 1: the first entry reaches accept with visitedCount 1.
        ++visitedCount;
        if (true == accept(fileEntry, visitedCount)) {
            ++matchedCount;
        }

        // tells the scanner whether to go on
        return (false == isCancelled());
    }

    /**
     * Override to filter; a true return adds the entry to matchedCount.
     */
    protected boolean accept(FileEntry fileEntry, int visitedCount) {
        return true;
    }
    
    public final int getVisitedCount() {
        return visitedCount;
    }
    
    public final int getMatchedCount() {
        return matchedCount;
    }

    public final void shutdown() {
        cancelled = true;
    }

    /**
     * Reports only cancellation, so a scan that ran to its end without shutdown still gives false.
     */
    public final boolean isFinished() {
        return cancelled;
    }

    public final boolean isConsumed() {
        return consumed;
    }

    protected String getScanLabel(){
    	return "Default";
    }
    
    @Override
    public String toString() {
    	return "FileCollectionIterator_" + getScanLabel();
    }
}
