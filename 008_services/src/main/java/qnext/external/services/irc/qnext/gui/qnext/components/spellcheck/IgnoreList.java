package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

import java.util.Collection;
import java.util.LinkedList;

import qnext.external.services.irc.qnext.support.Commands;

/**
 * The list of words that should always be recognized as valid.
 */
public final class IgnoreList {
  /**
   * Shared by every document; LinkedList makes each lookup a linear scan.
   */
  private static final Collection entries = new LinkedList();

  static {
    // Command names are ignored from the start so they are never marked as errors.
    String[] commandNames = Commands.getCommandNames();
    for (int i = 0, length = commandNames.length; i < length; i++) {
      entries.add(new IgnoreEntry(commandNames[i]));
    }
  }

  /**
   * Get the entries.
   *
   * @return The current entries.
   */
  static Collection getEntries() {
    return entries;
  }

  /**
   * Determine if a word is present in the list.
   *
   * @param word The word
   * @return true if the word is in the list.
   */
  static boolean contains(String word) {
    return entries.contains(new IgnoreEntry(word));
  }

  /**
   * Add a word to the ignore list.
   *
   * @param word The word to be added.
   */
  static void add(String word) {
    // Duplicates are not filtered out.
    entries.add(new IgnoreEntry(word));
  }

  /**
   * A structure to hold the words in the ignore list. The word
   * string is defined as 'final' as it is not supposed to be
   * changed once an object of this type is created.
   */
  private static class IgnoreEntry {
    private final String word;

    public IgnoreEntry(String word) {
      this.word = word;
    }

    /**
     * Returns true if the other entry holds the same word, ignoring case.
     */
    public boolean equals(Object o)   {
      if (this == o) {
        return true;
      }
      // null check and type check
      if (o == null || getClass() != o.getClass()) {
        return false;
      }

      final IgnoreEntry t2 = (IgnoreEntry)o;
      // Case-insensitive match.
      if (word != null ? !word.equalsIgnoreCase(t2.word) : t2.word != null) {
        return false;
      }
      return true;
    }

    public int hashCode() {
      // This hash is case-sensitive while equals is not; the LinkedList lookup never uses it.
      return word != null ? word.hashCode() : 0;
    }

  }

}
