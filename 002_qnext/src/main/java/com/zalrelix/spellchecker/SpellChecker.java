/*
 * Looks a word up exactly first. Otherwise it scans every dictionary word, filters by length and
 * edit distance, and ranks the survivors by WordMatchData's ordering in a TreeSet trimmed to the
 * best ten. Comparison ignores case, while suggestions copy the typed word's capital first letter.
 */
package com.zalrelix.spellchecker;

import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Checks words against a WordDictionary and proposes corrections ranked by WordMatchData.
 */
public class SpellChecker
{
  /**
   * Most suggestions returned for one word.
   */
  private static final int MAX_SUGGESTIONS = 10;

  private WordDictionary dictionary;

  public SpellChecker(WordDictionary dictionary)
  {
    this.dictionary = dictionary;
  }

  public WordDictionary getDictionary()
  {
    return dictionary;
  }

  /**
   * Returns the best corrections for the word, best first. A word the dictionary knows gives a
   * single entry: the word itself as the dictionary spells it. Candidates are dictionary words
   * within two letters of its length and at most a third of its letters (at least one) away by
   * edit distance; an empty set means nothing close was found.
   */
  public SortedSet getSpellingSuggestions(String word)
  {
    TreeSet result = new TreeSet();
    // Holds the suggestion strings already added, so two dictionary words that become the same
    // after followCase give only one entry.
    HashSet words = new HashSet();
    if((word == null) || (word.length() == 0) || (dictionary == null))
      return result;

    String known = dictionary.contains(word, false, false, false, false, false, false);
    if((known != null) && (known.length() > 0))
    {
      result.add(new WordMatchData(known, known.length(), 0, 0, known.length()));
      return result;
    }

    String w = word.toLowerCase();
    // A 7-letter word allows 7 / 3 = 2 errors; any word under 6 letters allows 1, because the
    // quotient is 0 or 1.
    int maxErrors = Math.max(1, w.length() / 3);
    int size = dictionary.getSize();
    for(int i = 0; i < size; i++)
    {
      String candidate = dictionary.wordAt(i);
      int lenDiff = Math.abs(candidate.length() - w.length());
      // The cheap length test runs before the costlier edit distance.
      if(lenDiff > 2)
        continue;
      String c = candidate.toLowerCase();
      int errors = editDistance(w, c);
      String suggestion = followCase(word, candidate);
      if((errors > maxErrors) || !words.add(suggestion))
        continue;
      result.add(new WordMatchData(suggestion, matchedChars(w, c), errors, lenDiff, longestCommonSubstring(w, c)));
      // Dropping the last element after each add keeps the ten best by WordMatchData's ordering,
      // so the result never exceeds ten.
      if(result.size() > MAX_SUGGESTIONS)
        result.remove(result.last());
    }
    return result;
  }

  /**
   * A word typed with a capital first letter gets suggestions with a capital first letter.
   */
  private static String followCase(String word, String candidate)
  {
    // word is never empty here, because getSpellingSuggestions returns early on empty input; only
    // the first letter is raised, and the rest keeps the dictionary's case.
    if(Character.isUpperCase(word.charAt(0)) && (candidate.length() > 0))
      return Character.toUpperCase(candidate.charAt(0)) + candidate.substring(1);
    return candidate;
  }

  private static int editDistance(String a, String b)
  {
    // Levenshtein distance computed over two rolling rows; for example, cat against cut gives 1,
    // and an empty a returns b's length.
    int[] previous = new int[b.length() + 1];
    int[] current = new int[b.length() + 1];
    for(int j = 0; j <= b.length(); j++)
      previous[j] = j;
    for(int i = 1; i <= a.length(); i++)
    {
      current[0] = i;
      for(int j = 1; j <= b.length(); j++)
      {
        int cost = (a.charAt(i - 1) == b.charAt(j - 1)) ? 0 : 1;
        current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
      }
      // Swapping reuses the two arrays; after the loop, previous holds the last row computed.
      int[] t = previous;
      previous = current;
      current = t;
    }
    return previous[b.length()];
  }

  /**
   * Letters at the same position that are equal.
   */
  private static int matchedChars(String a, String b)
  {
    // Only up to the shorter length is compared; for example, form against from matches f and m,
    // giving 2.
    int n = Math.min(a.length(), b.length());
    int count = 0;
    for(int i = 0; i < n; i++)
    {
      if(a.charAt(i) == b.charAt(i))
        count++;
    }
    return count;
  }

  private static int longestCommonSubstring(String a, String b)
  {
    int best = 0;
    // run[i][j] is the length of the common run that ends at a[i-1] and b[j-1], and cells left at
    // 0 break runs; for example, spel against spell gives 4.
    int[][] run = new int[a.length() + 1][b.length() + 1];
    for(int i = 1; i <= a.length(); i++)
    {
      for(int j = 1; j <= b.length(); j++)
      {
        if(a.charAt(i - 1) == b.charAt(j - 1))
        {
          run[i][j] = run[i - 1][j - 1] + 1;
          best = Math.max(best, run[i][j]);
        }
      }
    }
    return best;
  }
}
