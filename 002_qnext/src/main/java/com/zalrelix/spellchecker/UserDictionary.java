/*
 * Keeps user words in a list that is searched linearly, with one lock for every method; add calls
 * contains under the same lock.
 */
package com.zalrelix.spellchecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the user added to the dictionary. Lookups ignore case; the words keep the case they
 * were added in.
 */
public class UserDictionary
{
  private List words = new ArrayList();

  /**
   * Adds a word once; null and blank words are ignored.
   */
  public synchronized void add(String word)
  {
    if((word == null) || (word.trim().length() == 0))
      return;
    // The trimmed word is stored, and the duplicate check also trims and ignores case, so Word and
    // word are added only once.
    if(!contains(word))
      words.add(word.trim());
  }

  /**
   * Adds the words of a stored list, as returned by getProxyObject; null adds nothing.
   */
  public synchronized void add(Object[] storedWords)
  {
    if(storedWords == null)
      return;
    for(int i = 0; i < storedWords.length; i++)
    {
      // Entries that are not strings are skipped.
      if(storedWords[i] instanceof String)
        add((String)storedWords[i]);
    }
  }

  public synchronized boolean contains(String word)
  {
    if(word == null)
      return false;
    String w = word.trim();
    for(int i = 0; i < words.size(); i++)
    {
      if(((String)words.get(i)).equalsIgnoreCase(w))
        return true;
    }
    return false;
  }

  /**
   * The words as an array, the form in which the dictionary is stored between sessions.
   */
  public synchronized Object getProxyObject()
  {
    // Returns a new array of the stored words; passing it to add(Object[]) rebuilds the same list.
    return words.toArray();
  }
}
