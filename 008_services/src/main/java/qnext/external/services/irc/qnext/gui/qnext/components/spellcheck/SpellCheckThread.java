package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

/**
 * A thread which should be used to do the actual spell-checking in
 * a document.
 */
public class SpellCheckThread extends Thread {
  private SpellCheckDocument document;
  private SpellCheckWatcher watcher;
  private int startOffset;
  private int endOffset;

  /**
   * Constructs a new SpellCheckThread.
   *
   * @param document The SpellCheckDocument which should be spell checked.
   * @param watcher The SpellCheckWatcher watching the document.
   * @param startOffset The offset within the document at which spell-checking
   *                    should begin (characters before this position need not
   *                    be checked).
   * @param endOffset The offset within the document at which spell-checking
   *                  should end (characters after this position need not
   *                  be checked).
   */
  SpellCheckThread(SpellCheckDocument document,
                   SpellCheckWatcher watcher,
                   int startOffset,
                   int endOffset) {
    // The thread is a daemon so a check still running never keeps the JVM alive on exit.
    setName("IRC spellcheck in background");
    setDaemon(true);
    this.document = document;
    this.watcher = watcher;
    this.startOffset = startOffset;
    this.endOffset = endOffset;
  }

  /**
   * Implementation of Runnable. Do NOT call this directly.
   */
  public void run() {
    // Runs a whole-word pass with no attribute marking; the spellCheck method locks the document
    // itself.
    document.spellCheck(true, false, startOffset, endOffset);
    // Cleared only after the check returns, so the watcher starts at most one SpellCheckThread at
    // a time.
    watcher.checking = false;
  }

}
