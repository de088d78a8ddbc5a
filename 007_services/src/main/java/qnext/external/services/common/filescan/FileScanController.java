package qnext.external.services.common.filescan;

import com.zalrelix.filescan.BackgroundFileListener;
import com.zalrelix.filescan.BackgroundFileScanner;
import com.zalrelix.filescan.BackgroundFilter;
import com.zalrelix.filescan.FileEntry;
import com.zalrelix.filescan.FileScannerAPI;
import com.zalrelix.filescan.MetaDataSerialize;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.DateStamp;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import qnext.external.services.lib.external.util.path.LocalPath;
import qnext.external.services.text.util.StringUtils;

/**
 * This class provides a facade over the {@link com.zalrelix.filescan.BackgroundFileScanner} and
 * the available filters belonging to one of its directories. It is introduced to reduce the number of needed
 * methods handling scanner functions and exposing only the needed information for common usage.
 * It also allows to restart the scanner when needed by the {@link #revalidate} method calls.
 */
public final class FileScanController {

  /**
   * Operation to create entries. Used by {@link #forceOperation}.
   * */
  public static final int OP_CREATE = 1;

  /**
   * Recursive search/filters flag.
   * */
  public static final int FLAG_RECURSIVE = 1;

  /**
   * Flag for search patterns. If set the prefix of the pattern matches any character (.),
   * otherwise any character except the path separator.
   */
  public static final int FLAG_ANY_CHAR = 1 << 1;

  /**
   * Flag to indicate case-insensitive matching for filter/search patterns.
   */
  public static final int FLAG_CASE_INSENSITIVE = 1 << 2;

  /**
   * Flag to use the absolute path of the root as is. It has the same value as {@link #FLAG_WILDCARD_ALL}.
   */
  public static final int FLAG_ABSOLUTE_PATH = 1 << 3;

  /**
   * Same bit as {@link #FLAG_ABSOLUTE_PATH}. Lets the suffix match any character and ends an empty
   * search with '*' instead of '+'.
   */
  public static final int FLAG_WILDCARD_ALL = FLAG_ABSOLUTE_PATH;

  /**
   * Operation to add entries. Used by {@link #forceOperation}.
   * */
  public static final int OP_ADD = OP_CREATE;

  /**
   * Default flags, recursive.
   */
  private static final int DEFAULT_FLAG = FLAG_RECURSIVE;

  /**
   * Operation to remove the entries.
   * */
  public static final int OP_DELETE = 2;
  /**
   * Operation to refresh the entries.
   * */
  public static final int OP_REFRESH = 3;
  /**
   * The corresponding of the operations names.
   */
  private static final String[] OPERATION_NAMES = new String[] {
      "Create",
      "Delete",
      "Refresh"
  };

  private static final int traceLevel = DebugLog.getIntSetting("TraceBackgrScanLevel", 0);
  private static final int traceSearchLevel = DebugLog.getIntSetting("TraceBackgrScanLevelSearch", 0);

  private static final boolean ENABLED = true;
  private static final boolean ENABLED_DEBUG = true;

  /**
   * Non-positive values in passDelay fall back to this default when applied, so the scanner always
   * gets a positive pass delay.
   */
  private static final long DEFAULT_PASS_DELAY = 1000 * 60 * 60; // Once per hour
  /**
   * Floor for the delay between files; setDelays clamps smaller values up to this one.
   */
  private static final long MIN_FILE_DELAY = 10;

  /**
   * Character class matching any single character except the platform path separator. On Windows
   * the backslash is escaped, giving "[^\\]"; elsewhere it is "[^/]".
   */
  private static final String SEPARATOR_PATTERN = "[^" +
      (File.separatorChar == '\\' ? "\\" + File.separatorChar : File.separatorChar) +
      ']';

  private BackgroundFileScanner scanner;
  private final String[] patterns;
  private final String path;
  private final BackgroundFileListener listener;
  /**
   * Keyed by File and holding the BackgroundFilter built for it. It survives scanner re-creation,
   * so createScanner reinstalls every entry. Access is guarded by synchronizing on the map itself.
   */
  private final HashMap filters = new HashMap();
  private long fileDelay = MIN_FILE_DELAY;
  private long passDelay = DEFAULT_PASS_DELAY;
  private final static int STATE_IDLE = 1;
  private final static int STATE_RUNNING = 2;
  private final static int STATE_CLOSED = 3;
  /**
   * Volatile so that unsynchronized readers see the latest state; all writes happen inside
   * synchronized methods.
   */
  private volatile int state = STATE_IDLE;
  private final int options;

  /**
   * Construct instance of this scanner.
   *
   * @param path to the directory of this scanner.
   * @param listener listener for the file messages.
   * @param pattern initial patterns for the added filter.
   */
  public FileScanController(String path, BackgroundFileListener listener, String pattern) {
    this(path, listener, pattern, 0);
  }

  /**
   * Construct instance of this scanner.
   *
   * @param path to the directory of this scanner.
   * @param listener listener for the file messages.
   * @param pattern initial patterns for the added filter.
   * @param options that are currently active for this instance of scanner.
   */
  public FileScanController(String path, BackgroundFileListener listener, String pattern, int options) {
    this.path = path;
    // Every filter added later shares this single-element pattern array.
    this.patterns = new String[] { pattern };
    this.listener = listener;
    this.options = options;
    if (traceLevel >= 1) {
      DebugLog.trace("Construct scanner. Pattern: " + pattern);
    }
    // The scanner is created here but not started; start or revalidate must be called to run it.
    createScanner();
  }

  /**
   * Sets the delays between the individual files and between the passes.
   *
   * @param fileDelay in milliseconds, at least {@link #MIN_FILE_DELAY}
   * @param passDelay in milliseconds; a non-positive value uses the default delay for the scanner
   */
  public synchronized void setDelays(long fileDelay, long passDelay) {
    // Example: 5 becomes 10, while 250 stays 250. A negative passDelay is kept as is, so start and
    // revalidate refuse to run the scanner.
    this.fileDelay = fileDelay > MIN_FILE_DELAY ? fileDelay : MIN_FILE_DELAY;
    this.passDelay = passDelay;
    applyDelays();
  }

  /**
   * Internal code sequence for applying delays.
   */
  private void applyDelays() {
    // Must run on every newly created scanner, because the delays are stored on this controller
    // and not carried over.
    scanner.setDelayBetweenFiles(fileDelay);
    if (passDelay > 0) {
      scanner.setDelayBetweenPasses(passDelay);
    } else {
      scanner.setDelayBetweenPasses(DEFAULT_PASS_DELAY);
    }
    if (ENABLED_DEBUG && traceLevel >= 1) {
      DebugLog.trace("Scanner set delays: files=" + scanner.getDelayBetweenFiles() + "; passes=" + scanner.getDelayBetweenPasses());
    }
  }

  /**
   * Create file object based on the input given.
   */
  private static File toFile(Object item) throws ClassCastException {
    if (null == item) {
      throw new NullPointerException("Scanner path");
    }
    if (item instanceof String) {
      return new File((String) item);
    }
    if (item instanceof File) {
      return (File) item;
    }
    throw new ClassCastException("Invalid item type: " + item.getClass());
  }

  /**
   * Adds a filter for the given directory, given as File or path String.
   */
  public void addFilter(Object item) {
    File file = toFile(item);
    // Filters are recursive only when FLAG_RECURSIVE was given in the constructor options; the
    // default constructor passes 0, which makes them non-recursive.
    int recursiveFlag = KBitmaskInt.testMask(options, FLAG_RECURSIVE) ? 1 : 0;
    BackgroundFilter filter = new BackgroundFilter(file.getPath(), patterns, true, recursiveFlag);
    synchronized (filters) {
      // Duplicate adds of the same File only log a warning, so the scanner never receives the same
      // directory twice. The filter built above is then discarded.
      if (null == filters.get(file)) {
        scanner.addFileFilter(filter);
        filters.put(file, filter);
        if (ENABLED_DEBUG && traceLevel >= 1) {
          DebugLog.trace("Add filter: " + file);
        }
      } else {
        DebugLog.log("Filter is already added: " + file, DebugLog.LogLevel.WARNING, false);
      }
    }
  }

  /**
   * Process multiple filters addition of the items. Each item is expected to be a File or a path String.
   */
  public void addFilters(Collection items) {
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      Object item = iterator.next();
      addFilter(item);
    }
  }

  /**
   * Removes the filter of the given directory, given as File or path String.
   */
  public void removeFilter(Object item) {
    File file = toFile(item);
    synchronized (filters) {
      BackgroundFilter filter = (BackgroundFilter) filters.get(file);
      if (null != filter) {
        scanner.removeFileFilter(filter);
        // Removed from the map only after the scanner has dropped it, so a later createScanner
        // cannot reinstall it.
        filters.remove(file);
        if (ENABLED_DEBUG && traceLevel >= 1) {
          DebugLog.trace("Remove filter: " + file);
        }
      } else {
        DebugLog.log("Cannot find filter for removing: " + file, DebugLog.LogLevel.WARNING, false);
      }
    }
  }

  /**
   * Tell the scanner to un-process current filters.
   */
  public void removeFilters(Collection items) {
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      Object item = iterator.next();
      removeFilter(item);
    }
  }

  /**
   * Creates the instance of this scanner and installs the known filters.
   */
  private synchronized void createScanner() {
    // Replaces the previous scanner instance without closing it; callers close a running scanner
    // before this point.
    scanner = new BackgroundFileScanner(listener, path);
    state = STATE_IDLE;
    if (ENABLED_DEBUG && traceLevel >= 1) {
      DebugLog.trace("Create scanner: " + scanner.hashCode());
    }
    applyDelays();
    // Reinstalls every filter the controller knows about, so filters added against an older
    // scanner still apply to the new one.
    synchronized (filters) {
      for (Iterator iterator = filters.values().iterator(); iterator.hasNext();) {
        BackgroundFilter filter = (BackgroundFilter) iterator.next();
        scanner.addFileFilter(filter);
      }
    }
  }

  /**
   * Request the start of this scanner internally.
   * Also initializes the scanner if needed.
   */
  private synchronized void startInternal(boolean startScanner) throws IllegalStateException {
    // A negative passDelay blocks starting, but stop (startInternal(false)) still closes and
    // re-creates the scanner.
    if (passDelay < 0 && startScanner) {
      DebugLog.log("Scanned cannot be started with negative delay between passes: " + passDelay, DebugLog.LogLevel.WARNING, true);
      return;
    }
    if (STATE_RUNNING == state) {
      // A running scanner is closed first; a closed scanner is then replaced by a fresh one below.
      close();
    }
    // An idle scanner whose thread was interrupted cannot be reused, so it is re-created as well.
    if (STATE_IDLE != state || scanner.isInterrupted()) {
      createScanner();
    }
    if (startScanner) {
      scanner.start();
      state = STATE_RUNNING;
      if (ENABLED_DEBUG && traceLevel >= 1) {
        DebugLog.trace("Start scanner: " + scanner.hashCode() +
            "; delays: files=" + scanner.getDelayBetweenFiles() + "; passes=" + scanner.getDelayBetweenPasses());
      }
    }
  }

  /**
   * Request the start of this scanner.
   * Also initializes the scanner if needed.
   */
  public synchronized void start() {
    startInternal(true);
  }

  /**
   * Closes a running scanner and prepares a fresh one without starting it.
   */
  public synchronized void stop() {
    startInternal(false);
  }

  /**
   * Instruct the scanner to be closed. If the data is to be reuse and scanner been stopped the data
   * should be saved by someone before call to this method. To check if scanner is closed already
   * look at the state flag of scanner {@link com.zalrelix.filescan.BackgroundFileScanner#isClosed()}.
   */
  public synchronized void close() {
    if (STATE_CLOSED == state) {
      if (ENABLED && traceLevel >= 1) {
        DebugLog.trace("Scanner is already closed: " + this);
      }
    } else if (STATE_IDLE == state) {
      if (ENABLED && traceLevel >= 1) {
        DebugLog.trace("Scanner is not started yet: " + this);
      }
    } else {
      if (ENABLED && traceLevel >= 1) {
        DebugLog.trace("Request close scanner: " + scanner.hashCode() + "; time=" + DateStamp.now());
      }
      // Only a running scanner is closed here. An idle one was never started, so only the state
      // check above applies to it.
      scanner.close(); // request for scanner close - even if it's already closed
      state = STATE_CLOSED;
      if (ENABLED && traceLevel >= 1) {
        DebugLog.trace("Scanner is closed: " + scanner.hashCode() + "; time=" + DateStamp.now());
      }
    }
  }

  /**
   * Starts the scanner when there are filters and the delay between passes is not negative,
   * otherwise closes it.
   * @return true iff the scanner is running and ready to process
   */
  public synchronized boolean revalidate() {
    int stateIn = state;
    // The scanner runs only with at least one filter and a non-negative pass delay; otherwise it
    // is closed. A zero pass delay counts as valid.
    if (0 <= passDelay && filters.size() > 0) {
      if (STATE_RUNNING != state) {
        startInternal(true);
      }
    } else {
      close();
    }
    int stateOut = state;
    if (ENABLED_DEBUG && traceLevel >= 1) {
      DebugLog.trace("Revalidate Scanner: " + scanner.hashCode() + "; states in=" + stateIn + "; out=" + stateOut +
          "; filters=" + filters.size());
    }
    return STATE_RUNNING == state;
  }

  /**
   * If trace is on dumps some internal details.
   * Otherwise calls the default toString
   */
  @Override
  public String toString() {
    if (ENABLED_DEBUG && traceLevel >= 1) {
      StringBuffer sb = new StringBuffer();
      sb.append(scanner.hashCode());
      sb.append("; state:").append(state);
      sb.append("; isAlive=").append(scanner.isAlive());
      sb.append("; isClosed=").append(scanner.isClosed());
      sb.append("; items=").append(scanner.getAPI().size());
      sb.append("; delays:");
      sb.append(scanner.getDelayBetweenFiles()).append("; ");
      sb.append(scanner.getDelayBetweenPasses()).append(DesktopUtils.lineSeparator);
      synchronized (filters) {
        for (Iterator iterator = filters.values().iterator(); iterator.hasNext();) {
          BackgroundFilter filter = (BackgroundFilter) iterator.next();
          sb.append("\t\t\t").append(filter.getPath()).append(DesktopUtils.lineSeparator);
        }
      }
      return sb.toString();
    } else {
      return super.toString();
    }
  }

  /**
   * Runs GC and outputs the memory status when trace is on.
   * This can slow-down the execution of the active threads.
   */
  private static final void gcAndLog() {
    if (ENABLED_DEBUG && traceLevel >= 1) {
      // The forced GC makes the memory numbers reflect live data, at the cost of pausing other
      // threads.
      System.gc();
      Thread.yield();
      DebugLog.trace(CollectionUtil.getMemoryInfo());
    }
  }

  /**
   * @return {@link FileScannerAPI#size()}
   */
  public int getEntryCount() {
    return scanner.getAPI().size();
  }

  /**
   * Load persistent entries to the scanner.
   *
   * @param serialize is the serializer to be used for parsing the entries
   * @param file is the file to read the entries from.
   * @return true iff the load procedure was completed.
   */
  public boolean load(MetaDataSerialize serialize, File file) {
    final FileScannerAPI api = scanner.getAPI();
    InputStream input = null;
    try {
      long start = 0;
      if (ENABLED_DEBUG && traceLevel >= 1) {
        gcAndLog();
        start = System.currentTimeMillis();
        DebugLog.trace("Scanner " + scanner.hashCode() + " starts LOAD; Count=" + api.size());
      }
      input = new BufferedInputStream(new FileInputStream(file));
      api.read(serialize, input);
      if (ENABLED_DEBUG && traceLevel >= 1) {
        DebugLog.trace("Scanner " + scanner.hashCode() + " finished LOAD for " + (System.currentTimeMillis() - start) +
            " ms; Count=" + api.size());
        gcAndLog();
      }
      return true;
    } catch (Exception ex) {
      DebugLog.log("Could not load the entries of the scanner: " + ex.toString(), DebugLog.LogLevel.WARNING, false);
    } catch (OutOfMemoryError me) {
      DebugLog.log("While load scanner: " + me.toString(), DebugLog.LogLevel.WARNING, true);
    } catch (Throwable t) {
      DebugLog.logThrowable(t);
    } finally {
      if (null != input) {
        try {
          input.close();
        } catch (IOException ex) {
          DebugLog.logException(ex, DebugLog.LogLevel.WARNING);
        }
      }
    }
    return false;
  }

  /**
   * Store the persistent entries of the scanner.
   *
   * @param serialize is the serializer to be used for forming the entries
   * @param file is the file to write the entries to.
   * @return true iff the entries were written and flushed
   */
  public boolean save(MetaDataSerialize serialize, File file) {
    final FileScannerAPI api = scanner.getAPI();
    OutputStream output = null;
    try {
      // The entries of a closed scanner are not written, and the target file is left untouched.
      if (scanner.isClosed()) {
        DebugLog.log("Scanner is already closed and data will no be saved correctly", DebugLog.LogLevel.WARNING, true);
        return false;
      }
      long start = 0;
      if (ENABLED_DEBUG && traceLevel >= 1) {
        start = System.currentTimeMillis();
        DebugLog.trace("Scanner " + scanner.hashCode() + " starts SAVE; count=" + api.size());
      }
      output = new BufferedOutputStream(new FileOutputStream(file));
      api.write(serialize, output);
      // Flushed before returning true, so true means the data has reached the file stream. The
      // close in finally still runs afterwards.
      output.flush();
      if (ENABLED_DEBUG && traceLevel >= 1) {
        DebugLog.trace("Scanner " + scanner.hashCode() + " finished SAVE for " + (System.currentTimeMillis() - start) +
            " ms; Count=" + api.size());
      }
      return true;
    } catch (Exception ex) {
      DebugLog.log("Could not save the entries for the FileScannerAPI", DebugLog.LogLevel.WARNING, false);
    } finally {
      if (null != output) {
        try {
          output.close();
        } catch (IOException ex) {
          DebugLog.logException(ex, DebugLog.LogLevel.WARNING);
        }
      }
    }
    return false;
  }

  /**
   * @return the scanner's entry for the file or null if there is none
   */
  public FileEntry getEntry(File file) {
    return scanner.getAPI().get(file);
  }

  /**
   * Performs the forced operation for the item. It delegates the operation directly to
   * {@link FileScannerAPI} or executes operation {@link #OP_REFRESH} right away.
   *
   * @param item for the operation that affects the scanner.
   * @param operation in the set {@link #OP_ADD}, {@link #OP_DELETE}, {@link #OP_REFRESH}.
   * @param metainfo for the created entry. May be null for existing items.
   * @return true when the operation was successful or false otherwise. It may return false
   * if scanner is not started or the entry was created already.
   * @throws IllegalArgumentException if the operation is not recognized.
   */
  public boolean forceOperation(File item, int operation, Object metainfo) {
    final FileScannerAPI api = scanner.getAPI();
    boolean success = false;
    if (OP_ADD == operation) {
      // An existing entry is not overwritten; the call returns false instead.
      if (null == api.get(item)) {
        api.add(item, null, metainfo);
        success = true;
      }
    } else
    if (OP_DELETE == operation) {
      FileEntry entry = api.get(item);
      if (null != entry) {
        success = api.remove(entry);
      }
    } else
    if (OP_REFRESH == operation) {
      // Only the state check is synchronized; the refresh itself runs without holding this lock.
      synchronized (this) {
        if (STATE_RUNNING != state) {
          DebugLog.log("Scanner is not started to force refresh", DebugLog.LogLevel.WARNING, true);
          return false;
        }
      }
      if (null != api.get(item)) {
        BackgroundFilter filter = findFilter(item);
        if (null != filter) {
          api.refreshImmediately(item, filter);
          success = true;
        } else {
          DebugLog.log("Cannot filter for entry : " + item, DebugLog.LogLevel.ERROR, true);
        }
      } else {
        DebugLog.log("Cannot find entry for refresh: " + item, DebugLog.LogLevel.ERROR, false);
      }
    } else {
      throw new IllegalArgumentException("Unsupported operation: " + operation);
    }
    if (ENABLED_DEBUG && traceLevel >= 3) {
      // Safe indexing: operation is already 1..3 at this point, since any other value threw above.
      DebugLog.trace("Force " + OPERATION_NAMES[operation - 1] + " over " + item + "; success=" + success);
    }
    return success;
  }

  /**
   * Removes the entry from the scanner's data.
   */
  public boolean removeEntry(FileEntry fileEntry) {
    return scanner.getAPI().remove(fileEntry);
  }

  /**
   * @param item is the canonical name of the item to be asserted for existence.
   * @return the filter if found or null if not found
   */
  private BackgroundFilter findFilter(File item) {
    LocalPath localPath = new LocalPath(item);
    BackgroundFilter filter = null;
    synchronized (filters) {
      for (Iterator iterator = filters.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry entry = (Map.Entry) iterator.next();
        if (true == localPath.isInPath(new LocalPath((File) entry.getKey()))) {
          filter = (BackgroundFilter) entry.getValue();
          break;
        }
      }
    }
    return filter;
  }

  /**
   * Builds the search pattern and executes a search inside the active {@link #scanner scanner's} data, then returns
   * matching entries if any.
   *
   * @param root as the path to search over in the scanner. May be null when virtual root is considered.
   * @param path to search inside the root or when the root is null represents the full custom search pattern.
   * @param options for the search as combination of {@link #FLAG_RECURSIVE}, {@link #FLAG_ANY_CHAR},
   * {@link #FLAG_CASE_INSENSITIVE} and {@link #FLAG_WILDCARD_ALL}
   * @return the entries found by the scanner, possibly null.
   */
  public FileEntry[] search(File root, String path, int options) {
    // A null pattern is passed to find when both root and path are null.
    final String pattern = buildPattern(root, path, options);
    final boolean recursive = KBitmaskInt.testMask(options, FLAG_RECURSIVE);
    FileEntry[] array = scanner.getAPI().find(pattern, recursive);
    if (ENABLED && traceSearchLevel >= 2) {
      StringBuffer sb = new StringBuffer();
      sb.append("Scanner search by: ").append(pattern).append(" returns:");
      sb.append(null != array ? array.length : -1).append(" results").append(DesktopUtils.lineSeparator);
      if (null != array) {
        for (int i = 0; i < array.length; i++) {
          FileEntry entry = array[i];
          sb.append('\t').append(i).append("= ");
          appendEntry(entry, sb);
          sb.append(DesktopUtils.lineSeparator);
        }
      }
      DebugLog.trace(sb.toString());
    }
    return array;
  }

  /**
   * Use for one-shot iterations over the filtered items for the scanner.
   *
   * @param root as the path to search over in the scanner. May be null when virtual root is considered.
   * @param path to search inside the root or when the root is null represents the full custom search pattern.
   * @param options for the search as combination of {@link #FLAG_RECURSIVE}, {@link #FLAG_ANY_CHAR},
   * {@link #FLAG_CASE_INSENSITIVE} and {@link #FLAG_WILDCARD_ALL}
   * @param counter that is used for measuring the visited elements, matching the pattern.
   * @return always true.
   */
  public boolean iterateSearch(File root, String path, int options, FileScanCounter counter) {
    long start = 0;
    if (ENABLED && traceSearchLevel >= 1) {
      start = System.currentTimeMillis();
    }
    final FileScannerAPI api = scanner.getAPI();
    final String pattern = buildPattern(root, path, options);
    // The counter is reset before every iteration, so its counts cover only this run.
    counter.reset();
    api.iterate(pattern, KBitmaskInt.testMask(options, FLAG_RECURSIVE), counter);
    counter.checkCancelAndMark();
    if (ENABLED && traceSearchLevel >= 1) {
      DebugLog.trace("Scanner " + scanner.hashCode() + " iterated search by: '" + pattern + "'" +
          " finished for " + (System.currentTimeMillis() - start) + " ms. Found: " + counter.getVisitedCount() +
          "; Used: " + counter.getMatchedCount());
    }
    return true;
  }

  /**
   * Builds the search pattern matching options, root directory to start from and the search string.
   *
   * @param root as the path to search over in the scanner. May be null when virtual root is considered.
   * @param path to search inside the root or when the root is null represents the full custom search pattern.
   * @param options for the search as combination of {@link #FLAG_ANY_CHAR}, {@link #FLAG_CASE_INSENSITIVE}
   * and {@link #FLAG_WILDCARD_ALL}
   * @return the regular expression to be used with the scanner iterators, or null if both root and path are null.
   */
  public static String buildPattern(File root, String path, int options) {
    if (null != root || null != path) {
      StringBuffer sb = new StringBuffer();
      sb.append("(?u)"); // always use Unicode-aware case folding
      if (KBitmaskInt.testMask(options, FLAG_CASE_INSENSITIVE)) {
        sb.append("(?i)");
      }
      if (null != root) {
        String absPath = root.getAbsolutePath();
        // FLAG_ABSOLUTE_PATH shares its bit with FLAG_WILDCARD_ALL, so requesting either one also
        // turns on the other.
        if (false == KBitmaskInt.testMask(options, FLAG_ABSOLUTE_PATH)) {
          absPath = FileUtils2.normalizePath(absPath, File.separatorChar);
        }
        sb.append(StringUtils.escapeRegex(absPath));
      }
      String prefix;
      String suffix;
      if (KBitmaskInt.testMask(options, FLAG_ANY_CHAR)) {
        prefix = ".";
        // The suffix crosses separators only when both FLAG_ANY_CHAR and FLAG_WILDCARD_ALL are
        // set; FLAG_WILDCARD_ALL alone leaves it limited to one path segment.
        suffix = KBitmaskInt.testMask(options, FLAG_WILDCARD_ALL) ? "." : SEPARATOR_PATTERN;
      } else { // do not match across path separators
        prefix = SEPARATOR_PATTERN;
        suffix = SEPARATOR_PATTERN;
      }
      // An empty path is handled the same way as a null path.
      if (null != path && path.length() > 0) {
        // The search text is escaped, so any regex characters in it match literally.
        path = StringUtils.escapeRegex(path);
        sb.append(prefix);
        sb.append('*').append(path);
        sb.append(suffix).append('*');
      } else {
        sb.append(prefix);
        if (false == KBitmaskInt.testMask(options, FLAG_WILDCARD_ALL)) {
          sb.append('+');
        } else {
          sb.append('*');
        }
      }
      return sb.toString();
    }
    return null;
  }

  private static void appendEntry(FileEntry entry, StringBuffer storage) {
    appendEntryDetails(entry, null, storage);
  }

  private static void appendEntryDetails(FileEntry entry, MetaDataSerialize serialize, StringBuffer storage) {
    storage.append("; path=").append(entry.getPath());
    storage.append("; name=").append(entry.getName());
    storage.append("; date=").append(entry.getLastModified());
    Object md;
    if (null != serialize && null != (md = entry.getMetaData())) {
      storage.append("; object=").append(md);
    }
  }

  /**
   * Use for iteration over internal tree structure of the scanner, starting from the entry found
   * for {@code path}.
   *
   * @param path of the entry to start from; null iterates from the top. Nothing is iterated if no entry
   * is found for a non-null path.
   * @param pattern to follow for the tree iterations.
   * @param options for search
   * @param counter that is used for measuring the visited elements, matching the pattern.
   */
  public void iterateTree(File path, String pattern, int options, FileScanCounter counter) {
    long start = 0;
    if (ENABLED && traceSearchLevel >= 1) {
      start = System.currentTimeMillis();
    }
    final FileScannerAPI api = scanner.getAPI();
    // Only the case flag is passed on to buildPattern; FLAG_ANY_CHAR is given to iterate directly,
    // and the wildcard and recursive bits are not used for the pattern.
    pattern = buildPattern(null, pattern, KBitmaskInt.testMask(options, FLAG_CASE_INSENSITIVE) ? FLAG_CASE_INSENSITIVE : 0);
    counter.reset();
    FileEntry entry = path != null ? api.get(path) : null;
    // A non-null path without a matching entry skips the iteration, while the counter is still
    // reset and marked.
    if (null == path || null != entry) {
      boolean recursive = KBitmaskInt.testMask(options, FLAG_RECURSIVE);
      api.iterate(entry, pattern, KBitmaskInt.testMask(options, FLAG_ANY_CHAR), recursive, counter);
    }
    counter.checkCancelAndMark();
    if (ENABLED && traceSearchLevel >= 1) {
      DebugLog.trace("Scanner " + scanner.hashCode() + " iterated search over root: '" + entry + "'"+
          " by: '" + pattern + "'" +
          " finished for " + (System.currentTimeMillis() - start) + " ms. Found: " + counter.getVisitedCount() +
          "; Used: " + counter.getMatchedCount());
    }
  }
}
