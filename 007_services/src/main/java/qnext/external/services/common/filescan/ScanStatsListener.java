package qnext.external.services.common.filescan;

import com.zalrelix.filescan.BackgroundFileAdapter;
import com.zalrelix.filescan.FileEntry;

import java.io.PrintStream;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.DateStamp;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;

/**
 * Simple tracer of events.
 */
public class ScanStatsListener extends BackgroundFileAdapter {

  private static final int traceLevel = DebugLog.getIntSetting("TraceBackgrScanLevel", 0);
  private static final boolean ENABLED = true;

  public static final int EVENT_START = 0;
  public static final int EVENT_END = 1;
  public static final int EVENT_CHANGE = 2;

  private final PrintStream out;
  private long lastStartTime = 0;
  private long iterations = 0;
  private long addedCount;
  private long changedCount;
  private long removedCount;
  private int minPathLength;
  private int maxPathLength;

  /**
   * Sends the output to {@link System#out} system by default.
   */
  public ScanStatsListener() {
    this(System.out);
  }

  /**
   * Sends the output to the given stream.
   */
  public ScanStatsListener(PrintStream out) {
    this.out = out;
  }

  /**
   * On file changed notification.
   *
   * @param entry of the entity that has changed
   */
  public void fileChanged(FileEntry entry) {
    if (ENABLED) {
      changedCount++;
      if (traceLevel >= 2) {
        logPath("* fileChanged", entry.getPath());
      }
      // Event codes are mapped as change to EVENT_START, add to EVENT_END and remove to
      // EVENT_CHANGE; subclasses in onEvent see these values, not the names.
      onEvent(entry, EVENT_START);
    }
  }

  /**
   * On file added notification.
   *
   * @param entry of the entity that has been added
   */
  public void fileAdded(FileEntry entry) {
    if (ENABLED) {
      addedCount++;
      if (traceLevel >= 2) {
        logPath("+ fileAdded", entry.getPath());
      }
      onEvent(entry, EVENT_END);
    }
  }

  /**
   * On file removed notification.
   *
   * @param entry of the entity that has been removed
   */
  public void fileRemoved(FileEntry entry) {
    if (ENABLED) {
      removedCount++;
      if (traceLevel >= 2) {
        logPath("- fileRemoved", entry.getPath());
      }
      onEvent(entry, EVENT_CHANGE);
    }
  }

  /**
   * Override in descendants to receive events.
   */
  protected void onEvent(FileEntry entry, int event) {
  }

  /**
   * Sent before the scan is started. Resets the statistics.
   */
  public void scanStarting() {
    if (ENABLED) {
      // Statistics are reset on every scan, so toString and totalEvents reflect only the current
      // pass.
      resetStats();
      if (traceLevel >= 1) {
        dumpMemory(out);
        lastStartTime = System.currentTimeMillis();
        log("-> scanStarting on: " + DateStamp.formatMillis(lastStartTime));
      }
    }
  }

  /**
   * Sent when the scan has ended. Outputs the statistics.
   */
  public void scanEnding() {
    if (ENABLED) {
      if (traceLevel >= 1) {
        // lastStartTime stays 0 when trace level 1 was off at start, and in that case no duration
        // is shown.
        if (0 != lastStartTime) {
          long endTime = System.currentTimeMillis();
          log("<- scanEnding on: " + DateStamp.formatMillis(endTime) +
              "; duration=" + (endTime - lastStartTime) + " ms");
        } else {
          log("<- scanEnding on: " + DateStamp.now());
        }
        log(toString());
        dumpMemory(out);
        log("===============================");
      }
    }
  }

  /**
   * The scanner has been reset .
   */
  public void scanReset() {
    if (ENABLED) {
      if (traceLevel >= 1) {
        log("! scanReset");
      }
    }
  }

  /**
   * A set of paths has been allegedly changed.
   */
  public void fileSetStarting(String directoryPath) {
    if (ENABLED) {
      if (traceLevel >= 3) {
        log("Set ->: " + directoryPath);
      }
    }
  }

  /**
   * Previously allegedly changed set of paths have been canceled/completed
   */
  public void fileSetEnding(String directoryPath) {
    if (ENABLED) {
      if (traceLevel >= 3) {
        log("Set <-: " + directoryPath);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    String message = traceLevel >= 2 ?
        "; MinLen=" + minPathLength + "; MaxLen=" + maxPathLength : "";
    return "Background File Listener: Iterations=" + iterations +
        "; Added=" + addedCount +
        "; Removed=" + removedCount +
        "; Changed=" + changedCount +
        message;
  }

  /**
   * @return the counted number of events reported by this listener
   */
  public long totalEvents() {
    return addedCount + changedCount + removedCount;
  }

  private static final void dumpMemory(PrintStream out) {
    if (ENABLED) {
      if (traceLevel >= 1) {
        System.gc();
        Thread.yield();
        out.println(CollectionUtil.getMemoryInfo());
      }
    }
  }

  private final void log(String message) {
    if (ENABLED) {
      if (traceLevel >= 1 && null != out) {
        out.println(message);
      }
    }
  }

  /**
   * Reset the helper statistics
   */
  private final void resetStats() {
    iterations = 0;
    addedCount = 0;
    changedCount = 0;
    removedCount = 0;
    lastStartTime = 0;
    if (traceLevel >= 2) {
      // The minimum starts at MAX_VALUE so the first path sets it. Below trace level 2 both fields
      // are left unset, and toString does not print them.
      minPathLength = Integer.MAX_VALUE;
      maxPathLength = 0;
    }
  }

  private final void logPath(String id, String path) {
    // Counts every event that reaches logPath, which only happens at trace level 2 or above.
    iterations++;
    if (traceLevel >= 2) {
      log("" + id + " " + path);
      int len = path.length();
      if (len < minPathLength) {
        minPathLength = len;
      }
      if (len > maxPathLength) {
        maxPathLength = len;
      }
    }
  }
}
