package qnext.external.services.common.filescan;

import com.zalrelix.filescan.FileEntry;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is a example use of de-duplication of names based on counter storage.
 */
public class NameCollector extends FileScanCounter {

  private static final String NEWLINE = "\n";
  /**
   * A TreeSet removes duplicate names and keeps them in natural sorted order; names must be
   * mutually comparable Strings.
   */
  private final Set names = new TreeSet();

  /**
   * {@inheritDoc}
   */
  @Override
  public void reset() {
    super.reset();
    names.clear();
  }

  /**
   * Adds the name to the storage for all items. It doesn't matter if the entry belongs to directory
   * or file.
   */
  @Override
  protected boolean accept(FileEntry entry, int tag) {
    // Returns false for duplicate names, so only the first occurrence counts as new.
    return addName(entry.getName());
  }

  /**
   * Stores the name.
   * @return true if the name was not collected before
   */
  protected final boolean addName(String name) {
    return names.add(name);
  }

  /**
   * Appends the collected names to the storage and clears them.
   * NOTE: this should be called only when the search was ended!
   */
  public final void appendTo(StringBuffer storage) {
    appendAll(names, storage);
  }

  /**
   * @param names are the one searched; the set is emptied
   * @param storage where to append the data
   */
  public static final void appendAll(Set names, StringBuffer storage) {
    // Each name is removed after it is appended, so a second call appends nothing until new names
    // are collected.
    for (Iterator iterator = names.iterator(); iterator.hasNext();) {
      String name = (String) iterator.next();
      appendLine(name, storage);
      iterator.remove();
    }
  }

  public static final void appendLine(String name, StringBuffer storage) {
    storage.append(name).append(NEWLINE);
  }
}
