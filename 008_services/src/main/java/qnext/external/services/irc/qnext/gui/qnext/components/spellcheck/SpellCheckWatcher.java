package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

/**
 * This is a thread which watches a SpellCheckDocument and calls
 * SpellCheckThreads when an area of the document needs to be spell-checked.
 * Only one SpellCheckThread will be created at a time.
 */
public class SpellCheckWatcher extends Thread {
  // The amount of time we have to wait between
  // keypresses before running the spellchecker.
  private static final long DELAY_MS = 1000;

  // The underlying document.
  private SpellCheckDocument document;

  // The last time a change in the document occurred.
  // This is set by the markChanged() method.
  private long lastChange;

  // Whether we've been stopped.
  private boolean stopped = false;

  // The offset at which we should begin checking.
  private int startOffset;

  // The offset at which we should end checking.
  private int endOffset;

  // Whether we should check for changes in the
  // document.
  private boolean pending = false;

  // Whether or not we're running a SpellCheckThread.
  boolean checking = false;

  /**
   * Constructs a new SpellCheckWatcher.
   *
   * @param document The SpellCheckDocument to watch.
   */
  SpellCheckWatcher(SpellCheckDocument document) {
    setName("IRC spellcheck watcher");
    this.document = document;
  }

  /**
   * Determines whether or not this SpellCheckWatcher is waiting to
   * run a spell-checking thread in the background.
   *
   * @return <code>true</code> if this SpellCheckWatcher is waiting to run a
   *         spell-checking thread in the background.
   */
  synchronized boolean isPending() {
    return pending;
  }

  /**
   * Clears the pending state, indicating that background spell checking
   * should not run.
   */
  synchronized void clearPending() {
    pending = false;
    notifyAll();
  }

  /**
   * Marks that a section of the document has changed. The changed
   * section of the document will be spell-checked when there has
   * been no other change for a reasonable amount of time.
   *
   * @param start The offset at which the changed area starts.
   * @param end The offset at which the changed area ends.
   */
  synchronized void markChanged(int start, int end) {
    // A new pending range replaces the old one; otherwise it is merged with the range already
    // queued.
    if (!pending) {
      startOffset = start;
      endOffset = end;
    } else {
      startOffset = Math.min(startOffset, start);
      endOffset = Math.max(endOffset, end);
    }
    pending = true;
    // Each change resets the quiet period, so checking waits for the last keystroke plus DELAY_MS.
    lastChange = System.currentTimeMillis();
    notifyAll();
  }

  /**
   * Stops this SpellCheckWatcher.
   */
  synchronized void shutdown() {
    stopped = true;
    notifyAll();
  }

  /**
   * Implementation of Runnable. Do NOT call this directly.
   */
  public synchronized void run() {
    // The whole loop holds the monitor, which wait releases so markChanged and clearPending can
    // run.
    while (!stopped) {
      try {
        if (!pending) {
          wait();
        } else {
          // With work pending it wakes every DELAY_MS to see whether the quiet period has passed.
          wait(DELAY_MS);
        }
      } catch (Exception e) {
        // Ignored; the loop re-checks the state.
      }

      if (pending && !stopped) {
        // Starts a check only after a full second without changes and when no SpellCheckThread is
        // running.
        if ((System.currentTimeMillis() - lastChange >= DELAY_MS) && !checking) {
          checking = true;
          (new SpellCheckThread(document,
                                this,
                                startOffset,
                                endOffset)).start();
        }
      }
    }
  }

}
