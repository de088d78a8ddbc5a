package qnext.external.services.irc.qnext.gui.qnext.components.spellcheck;

/**
 * Contains the data needed to perform a suggestion.
 */
public class SuggestionData {
  final int offset;
  final String original;
  final String replacement;

  /**
   * Constructs a new SuggestionData.
   *
   * @param offset The offset at which the original word starts.
   * @param original The original word.
   * @param replacement The replacement (or suggested) word.
   */
  public SuggestionData(int offset, String original, String replacement) {
    this.offset = offset;
    this.original = original;
    this.replacement = replacement;
  }
}
