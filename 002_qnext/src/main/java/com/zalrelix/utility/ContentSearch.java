/*
 * Case-insensitive substring search over the lines of a text, returning the matching lines in
 * order.
 */
package com.zalrelix.utility;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class ContentSearch {

    /**
     * pattern must already be lower case; only source is lowered here.
     */
    private static boolean containsIgnoreCase(String source, String pattern) {
      return (source.toLowerCase().indexOf(pattern) >= 0 ? true: false);
    }

    public static boolean performContentComparison(String s1, String s2) {
      return containsIgnoreCase(s1, s2.toLowerCase());
    }

    public static Object[] performContentSearch(String searchArea,
        String searchString) {
      String lookingFor =
          searchString.trim().toLowerCase();
      // A blank search string returns no lines rather than every line.
      if (lookingFor.length() == 0) return new Object[] {};
      // StringTokenizer skips empty lines, so blank lines never appear in the results.
      StringTokenizer st = new StringTokenizer(searchArea, "\n");
      ArrayList v = new ArrayList();
      while (st.hasMoreTokens()) {
        String nt = st.nextToken();
        if (performContentComparison(nt, lookingFor)) {
          v.add(nt);
        }
      }
      return v.toArray();
    }
}
