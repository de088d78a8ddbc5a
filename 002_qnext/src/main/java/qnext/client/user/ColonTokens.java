/*
 * Static helpers that split colon-separated address lists and take the host from the first entry.
 */
package qnext.client.user;

import java.util.StringTokenizer;

public class ColonTokens
{
  public static boolean isColonPrefixed(String text)
  {
    // 58 is the character code of ':'.
    return text.indexOf(58) == 0;
  }

  /**
   * Returns the host of the first address of a colon list ("host-port:host-port"), or null.
   */
  public static String parseHost(String text)
  {
    // Null input yields null, and so does a list with no tokens, such as ":".
    if (text == null) return null;
    String[] tokens = splitColonList(text, false);
    return tokens.length == 0 ? null : new HostAddress(tokens[0]).getHost();
  }

  /**
   * StringTokenizer drops empty tokens, so ":a:b:a" and "a::b:a" both give [a, b, a]. With
   * removeDuplicates, later copies are nulled and the array compacted to [a, b], keeping
   * first-seen order.
   */
  public static String[] splitColonList(String text, boolean removeDuplicates)
  {
    StringTokenizer tokenizer;
    if (isColonPrefixed(text))
      tokenizer = new StringTokenizer(text.substring(1), ":");
    else
      tokenizer = new StringTokenizer(text, ":");

    int count = tokenizer.countTokens();
    String[] tokens = new String[count];
    for (int i = 0; i < count; i++)
      tokens[i] = tokenizer.nextToken();

    if (!removeDuplicates)
    {
      return tokens;
    }

    for (int i = 1; i < count; i++)
    {
      for (int k = 0; k < i; k++)
      {
        if (tokens[k] != null && tokens[k].equals(tokens[i]))
          tokens[i] = null;
      }
    }
    int remaining = 0;
    for (int k = 0; k < count; k++)
    {
      if (tokens[k] != null)
        remaining++;
    }

    String[] result = new String[remaining];
    int next = 0;
    for (int n = 0; n < count; n++)
    {
      if (tokens[n] != null)
        result[(next++)] = tokens[n];
    }

    return result;
  }
}
