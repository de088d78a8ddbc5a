/*
 * Loads a word list into one shared char array and answers spell-check lookups against it. The
 * input starts with "Name: value" header lines ended by a blank line; Word-Count and
 * Content-Length size the arrays, and each following non-empty line is one word. Every word is
 * stored followed by a 0 terminator and is indexed by offset and length, and lengthIndex records
 * which block of indexes holds each word length. contains() screens a token with regex and
 * Roman-numeral checks, then findSuggestion() folds the token and binary-searches only the block
 * of its length. The lookup assumes the words are grouped by length and, within a length, sorted
 * by folded text.
 */
package com.zalrelix.spellchecker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;

 /**
  * WordDictionary class responsible keeping the dictionary data.  
  * @see WordMatchData
 */

public class WordDictionary {

  /**
   * For each decimal digit 0–9, gives the Roman letters as positions into a romanLetters entry,
   * where A is the unit, B the five and C the ten of that place; for example, 4 is "AB", and with
   * "IVX" this gives "IV".
   */
  String[] digitPatterns = { "", "A", "AA", "AAA", "AB", "B", "BA", "BAA", "BAAA", "AC" };
  /**
   * Indexed by decimal place, with 1 for units; place 4 has only "M", which is enough because
   * toRoman stops at 3999.
   */
  String[] romanLetters = { "", "IVX", "XLC", "CDM", "M" };

  /** Dictionary contents */
  protected char chars[];
  /** Offset of word in dictionary contents */
  protected int wordOffsets[];
  /**
   * Indexed by word length: start is the index of the first word of that length, or -1 if there is
   * none, and size is how many consecutive words have it.
   */
  protected LengthStartData lengthIndex[];
  /** Length of word in dictionary contents */
  protected short wordLengths[];
  /** Array of char to char mapping
      for character folding */
  protected char [] foldTable;
  /** Word count */
  private int wordCount;
  /**
   * One more than the length of the last word, which is taken to be the longest.
   */
  protected int maxLength;
  /**
   * Length of the first word, which is taken to be the shortest.
   */
  protected int minLength;
  /** Dictionary content length */
  private int contentLength;
  /** Size of character collection */
  protected int letterCount;

  /**
   * These four bounds use the raw, unfolded characters from the file.
   */
  protected char firstCharMin;
  protected char firstCharMax;
  protected char charMin;
  protected char charMax;

  //Patterns for substrings such as email and URL

  private Pattern emailPattern = null;
  private Pattern digitPattern = null;
  private Pattern mixedCasePattern = null;
  private Pattern allUpperPattern = null;
  private Pattern urlPattern = null;
  private Pattern letterPattern = null;

  /**
   * Keys are lower-cased header names; values are the trimmed text after the first colon.
   */
  private Hashtable headers;


  /**
   * Holds one of the constants below; loadData returns early with an error code instead of
   * throwing, so callers must check this value.
   */
  private int status;                         
  public static final int DICTIONARY_LOADED = 0;
  public static final int WORD_COUNT_INVALID = 1;
  public static final int CONTENT_LENGTH_INVALID = 2;

  public static final int DATA_FORMAT_EXCEPTION = 3;
  public static final int IO_EXCEPTION = 4;
  public static final int EXCEPTION = 5;

  /**
   * The size of the default fold table, so any char value can index it.
   */
  public static final int UNICODE_CHARS_NUM = 0x10000;
  /**
   * Creates an instance of WordDictionary.
   * Data is loaded from an entry of a jar file.
   * @param        jarName - path to the jar file
   * @param        entryName - name of the dictionary entry inside the jar file
   * @param        foldTable - array of char to char mapping for character folding
   * @exception  DataFormatException, IOException
  */
  public WordDictionary(String jarName, String entryName, char[] foldTable) throws IOException, DataFormatException
  {
  	  JarFile jar = new JarFile(jarName);
      InputStream fis = jar.getInputStream(jar.getJarEntry(entryName));

      BufferedReader  r = new BufferedReader(new InputStreamReader(fis, "utf-8"));

      wordCount = 0;
      contentLength = 0;

      // Consumes the header lines through the blank line, so loadData then reads the words from
      // the same reader.
      headers = readHeaders (r);

      // If the header is missing, Integer.parseInt gets null and throws NumberFormatException out
      // of the constructor.
      wordCount = readWordCount();

      contentLength = readContentLength();

      status = loadData(r, foldTable);
  }

  /**
   * Creates an instance of WordDictionary.
   * Data is loaded from a dictionary file.
   * @param        pathToFile - full path to the dictionary, including dictionary name and type
   * @param        foldTable - array of char to char mapping for character folding
   * @exception  DataFormatException, IOException
  */
  public WordDictionary(String pathToFile, char[] foldTable) throws IOException, DataFormatException
  {
      FileInputStream fis = new FileInputStream (pathToFile);
      BufferedReader r = new BufferedReader(new InputStreamReader(fis, "utf-8"));
      wordCount = 0;
      contentLength = 0;

      headers = readHeaders (r);

      wordCount = readWordCount();

      contentLength = readContentLength();

      status = loadData(r, foldTable);
  }

  private int loadData(BufferedReader r, char[] foldTable) throws IOException
  {
      String ln;
      int lnndx = 0;
      int lnoffs = 0;

      if(foldTable == null)
      {
          // The default folding lower-cases every char.
          foldTable = new char[UNICODE_CHARS_NUM];
          for(int i = 0; i < UNICODE_CHARS_NUM; i++)
            foldTable[i] = Character.toLowerCase((char)i);
      }

      this.foldTable = foldTable;

      emailPattern = Pattern.compile("^[a-z0-9_-]+(\\.([a-z0-9_-])+)*@((\\[([0-9]{1,3}\\.){3}[0-9]{1,3}\\])|([a-z0-9_-]+(\\.([a-z0-9_-])+)*.[a-z]{2,6}))$", Pattern.CASE_INSENSITIVE);
      urlPattern = Pattern.compile("^(((http|ftp|https):/{0,2})|www\\.)(([a-z0-9-]+(\\.([a-z0-9-])+)*(\\.[a-z]{2,6})+(/.*)*)|(([0-9]{1,3}\\.){3}[0-9]{1,3}))$", Pattern.CASE_INSENSITIVE);
      digitPattern = Pattern.compile("^.*[0-9].*$");
      mixedCasePattern = Pattern.compile("^(.*[\\p{L}&&[^\\p{Lu}]].*\\p{Lu}.*)|(.*\\p{Lu}.*[\\p{L}&&[^\\p{Lu}]].*)$", Pattern.UNICODE_CASE);
      allUpperPattern = Pattern.compile("^\\p{Lu}+$", Pattern.UNICODE_CASE);
      letterPattern = Pattern.compile("^.*\\p{L}.*$");
      maxLength = 0;
      minLength = 0;
      firstCharMin = Character.MAX_VALUE;
      firstCharMax = Character.MIN_VALUE;
      charMin = Character.MAX_VALUE;
      charMax = Character.MIN_VALUE;

	  // Each word takes its length plus one terminator slot, so two words "cat" and "dog" need a
	  // Content-Length of at least 8.
	  chars = new char[contentLength];
      wordOffsets = new int[wordCount];
      wordLengths = new short[wordCount];

      while((ln = r.readLine()) != null)
      {
          // Empty lines are skipped and do not count as words.
          if(ln.length() > 0)
          {
			  if(ln.charAt(0) > firstCharMax)
				 firstCharMax = ln.charAt(0);

  			  if(ln.charAt(0) < firstCharMin)
				 firstCharMin = ln.charAt(0);

              for(int j = 0; j < ln.length(); j++)
              {
                  // The bound is checked before every write, so an undersized Content-Length gives
                  // a status code instead of an array exception.
                  if(lnoffs + j >= contentLength)
                      return CONTENT_LENGTH_INVALID;

                  char c = ln.charAt(j);
                  chars[lnoffs + j] = c;

				  if(c > charMax)
					 charMax = c;

                  if(c < charMin)
					 charMin = c;
              }

              // The terminator also needs a slot; with "cat" at offset 4 and a length of 7, this
              // returns CONTENT_LENGTH_INVALID.
              if(lnoffs + ln.length() >= contentLength)
                  return CONTENT_LENGTH_INVALID;

              chars[lnoffs + ln.length()] = 0;

              if(lnndx >= wordCount)
                  return WORD_COUNT_INVALID;

              wordOffsets[lnndx] = lnoffs;
              lnoffs += ln.length() + 1;
              ++lnndx;
          }
      }

      r.close();

      // Fewer words than the header promised is rejected too.
      if(lnndx != wordCount)
                  return WORD_COUNT_INVALID;

	  // The span of raw first characters, for example 26 for words starting 'a' through 'z'.
	  letterCount = firstCharMax - firstCharMin + 1;
      minLength = 0;

      // Counts characters up to the first word's terminator.
      for(int z = 0; chars[z] != 0; z++)
          minLength++;

      maxLength = 0;
      for(int z = wordOffsets[wordCount - 1]; chars[z] != 0; z++)
          maxLength++;

	  // maxLength becomes one past the longest length, so findSuggestion's check wl >= maxLength
	  // still accepts the longest words.
	  maxLength++;
      int cs = 0;
      short l, tl = 0;
      lengthIndex = new LengthStartData[maxLength + 1];

      for(int z = 0; z <= maxLength; z++)
      {
          lengthIndex[z] = new LengthStartData();
          lengthIndex[z].start = -1;
          lengthIndex[z].size = 0;
      }

      // Measures each word and records runs of equal length. For lengths 3,3,4 this gives
      // start[3]=0, size[3]=2, start[4]=2, size[4]=1. A length that appears again later overwrites
      // its start.
      for(int i = 0; i < wordCount; i++)
      {
          int k = wordOffsets[i];
          char c = foldTable[chars[k]];
          l = 0;

          while(c != 0)
          {
              l++;
              k++;
              c = chars[k];
          }

          wordLengths[i] = l;

          if(l != tl)
          {
              lengthIndex[l].start = i;

              if(i != 0)
                  lengthIndex[tl].size = cs;

              cs = 0;
          }

          tl = l;
          cs++;
      }

      // Closes the last run, which the loop never sees change.
      lengthIndex[tl].size = cs;

      return DICTIONARY_LOADED;
  }

 /**
   * Synchronized for thread safety access by spell-checker,
   * returns the word by index in dictionary
   * @param        index - index of the word in the dictionary
   * @return      Word from the dictionary on the specified index
  */
  public synchronized String wordAt(int index)
  {
    // Builds a new String without the terminator.
    return new String(chars, wordOffsets[index], wordLengths[index]);
  }

  /**
   * returns number of words in the dictionary
   * @return      Number of words in the dictionary
  */
  public int getSize()
  {
    return wordCount;
  }

  public int getMaxLength()
  {
    return maxLength;
  }

  public int getMinLength()
  {
    return minLength;
  }

  public int getLettersNum()
  {
	return letterCount;
  }

  /**
   * Expects w already folded. A shorter w sorts first ("ab" against "abc" gives -1); at equal
   * length the first differing char decides, using the folded dictionary char.
   */
  public synchronized int compareStringToDictionaryWord(String w, int index)
  {
    int wi = wordOffsets[index];

    if(w.length() > wordLengths[index])
       return 1;

    if(w.length() < wordLengths[index])
       return -1;

    for(int i = 0; i < wordLengths[index]; i++)
    {
      if(w.charAt(i) > foldTable[chars[wi + i]])
         return 1;

      if(w.charAt(i) < foldTable[chars[wi + i]])
         return -1;
    }

    return 0;
  }


  /**
   * Widens outward from a matching index. Both returned bounds are exclusive, so range[0] may be
   * -1 and range[1] may be wordCount, and callers read range[0]+1 through range[1]-1.
   */
  int[] findMatchRange(int mi, String w)
  {
      int l = mi;
      int h = mi + 1;

      while(l >= 0 && 0 == compareStringToDictionaryWord(w, l))
      {
      	--l;
      }

      while(h < wordCount && 0 == compareStringToDictionaryWord(w, h))
      {
      	++h;
      }

	  int[] range = new int[2];
	  range[0] = l;
	  range[1] = h;
      return range;
  }


  /**
   * l and h are inclusive and always hold w at or after word l. Searching for word 13 in 10..13
   * moves l to 11, then 12; mi then equals l, so both ends are tested and word 13 matches. The
   * method returns null when nothing matches.
   */
  protected int[] binarySearch(String w, int l, int h)
  {
  	 int mi;

     if(compareStringToDictionaryWord(w, l) < 0)
         return null; // словото се намерва преди обхвата за търсене

     while(true)
     {
       mi = (h + l) / 2;

       if(mi == l)
	   {
           if(compareStringToDictionaryWord(w, mi) == 0)
           {
              return findMatchRange(l, w);
           }
           else if((l != h) && 0 == compareStringToDictionaryWord(w, h))
    	   {
             return findMatchRange(h, w);
    	   }
    	   else
    	   {
    	   	 return null;
    	   }
      	 }
         else if(compareStringToDictionaryWord(w, mi) < 0)
            h = mi;
         else
            l = mi;
    }
  }

  protected String findSuggestion(String w, boolean isCaseSensitive)
  {
      LengthStartData sd;
      boolean capitalize;
      char c;
      int chNdx;
      int mi;
      int wl = w.length();

      // Lengths outside the stored range cannot have a block in lengthIndex.
      if((wl < minLength) || (wl >= maxLength))
  	    return "";

	  sd = lengthIndex[wl];

	  if(null == sd)
		  return "";

	  if(-1 == sd.start)
		  return "";

	  capitalize = false;
	  c = w.charAt(0);

      // A first char changed by folding, such as 'H' becoming 'h' with the default table, marks
      // the token as capitalized.
      c = foldTable[c];

      if((c < charMin) || (c > charMax))
          return "";

	  if(c != w.charAt(0))
	     capitalize = true;

      // Checks the folded first char against the raw first-char range recorded at load.
      if((c < firstCharMin) || (c > firstCharMax))
          return "";

	  chNdx = c - firstCharMin;
      mi = sd.start;

      if(mi < 0)
          return "";
      else
      {
          String sourceStr = new String();
          StringBuffer sb = new StringBuffer(w.length());

          // The whole query is folded so it compares the same way compareStringToDictionaryWord
          // folds dictionary chars.
          for(int i = 0; i < w.length(); i++)
             sb.append(foldTable[w.charAt(i)]);

          sourceStr = sb.toString();
          // The search is limited to the block of words with the query's length.
          int[] range = binarySearch(sourceStr, mi, mi + sd.size - 1);

          if(null == range)
          	  return "";

		  for(int i = range[0] + 1; i < range[1]; i++)
		  {
			  String rs = wordAt(i);

			  if(capitalize)
			  {
			  	 String fw = new String();
 				 fw = String.valueOf(Character.toUpperCase(rs.charAt(0)));

 				 if(rs.length() > 1)
 			  	    fw += rs.substring(1);

 			  	 // In case-sensitive mode, a match must equal the input exactly after
 			  	 // capitalizing, so "PARIS" does not accept "Paris". Otherwise the first match is
 			  	 // returned.
 			  	 if(isCaseSensitive && 0 == fw.compareTo(w) || !isCaseSensitive)
 		           return fw;
		      }
		      else
			    if(isCaseSensitive && 0 == rs.compareTo(w) || !isCaseSensitive)
					return rs;
		  }
	  }

      return "";
  }

  /**
   * Returns w when the token is accepted as written, a dictionary spelling when one is found, or
   * "" otherwise.
   */
  public synchronized String contains(String w, boolean isCaseSensitive, boolean containsEmail,
                boolean containsUrl, boolean containsDigit, boolean containsMixedCase, boolean isAllUpper)
  {
	  try
  	  {
  	  	  // A token with no letter at all is accepted unchanged.
  	  	  if(!letterPattern.matcher(w).matches())
  	  	      return w;

			// Each flag lets its kind of token through unchecked; only the first pattern that
			// matches is needed.
			if(containsUrl && urlPattern.matcher(w).matches())
				return w;
			else if(containsEmail && emailPattern.matcher(w).matches())
		  		return w;
			else if(containsDigit && digitPattern.matcher(w).matches())
		  		return w;
			else if(containsMixedCase && mixedCasePattern.matcher(w).matches())
		  		return w;
			else if(isAllUpper && allUpperPattern.matcher(w).matches())
		  		return w;
	  }
	  catch(Exception e)
	  {
	  	// A pattern failure is only printed, and the Roman and dictionary checks still run.
	  	System.out.println(e.toString());
	  }

      try
      {
	  	// A valid Roman numeral counts as a correct word.
	  	if(-1 != parseRoman(w, isCaseSensitive))
		  return w;

      	return findSuggestion(w, isCaseSensitive);
      }
	  catch(Exception e)
      {
		e.printStackTrace();
      }

      return "";
  }

  private static Hashtable readHeaders (BufferedReader r) throws DataFormatException, IOException
  {
      Hashtable result = new Hashtable();
      String line;

      // Reads until the first empty line. A repeated header name replaces the earlier value.
      while(!"".equals((line = r.readLine())))
      {
      	  int dot = line.indexOf(':');

      	  if(-1 == dot)
      	      throw new DataFormatException();

		  String headerName = line.substring(0, dot);
		  String headerValue = line.substring(dot + 1).trim();

          if("".equals (headerName))
              throw new DataFormatException();

          // Names are lower-cased here, which is why the lookups below lower-case their keys.
          result.put(headerName.toLowerCase(), headerValue);
      }

      return result;
  }

  private int readWordCount()
  {
  	  return Integer.parseInt((String)(headers.get("Word-Count".toLowerCase())));
  }

  private int readContentLength()
  {
  	  return Integer.parseInt((String)(headers.get("Content-Length".toLowerCase())));
  }

  public int getStatus()
  {
    return status;
  }


  /**
   * n is a digit 0–9 and l is its place; for example, (9, 2) uses "AC" on "XLC" to give "XC".
   */
  String romanDigit(int n, int l)
  {
	  String s = new String(romanLetters[l]);
	  String t = new String("");

	  for(int i = 0; i < digitPatterns[n].length(); i++)
		  t += s.charAt(digitPatterns[n].charAt(i) - 'A');

	  return t;
  }

  /**
   * Builds the numeral from the least significant digit, prepending each place: 1994 gives IV, XC,
   * CM, M, which joins to "MCMXCIV". Zero or out-of-range input gives "".
   */
  protected String toRoman(int v)
  {
	  StringBuffer sb = new StringBuffer(0);

	  if(v < 0 || v > 3999)
		  return sb.toString();

	  int n, i = 0;

	  while(0 != v)
	  {
		  n = v % 10;
		  v /= 10;
		  i++;
		  sb.insert(0, romanDigit(n, i));
	  }

	  return sb.toString();
  }

  protected int parseRoman(String s, boolean sensitive)
  {
  	  int value = 0;
  	  // Starting at 1000 means the first letter never triggers the subtraction below.
  	  int lastValue = 1000;

  	  if(0 == s.length())
  	  	  return -1;

	  for(int i = 0; i < s.length(); i++)
	  {
		  char c = s.charAt(i);
		  int digit;

		  if(sensitive)
		  {
			  switch(c)
			  {
				 case 'I': digit = 1; break;
				 case 'V': digit = 5; break;
				 case 'X': digit = 10; break;
				 case 'L': digit = 50; break;
				 case 'C': digit = 100; break;
				 case 'D': digit = 500; break;
				 case 'M': digit = 1000; break;
				 default: return -1;
			  }
		  }
		  else
		  {
			  switch(c)
			  {
				 case 'I': case 'i': digit = 1; break;
				 case 'V': case 'v': digit = 5; break;
				 case 'X': case 'x': digit = 10; break;
				 case 'L': case 'l': digit = 50; break;
				 case 'C': case 'c': digit = 100; break;
				 case 'D': case 'd': digit = 500; break;
				 case 'M': case 'm': digit = 1000; break;
				 default: return -1;
			  }
		  }

		  // a smaller digit before a larger one was added earlier and must be subtracted instead
		  if(digit > lastValue)
			  value -= 2 * lastValue;
		  value += digit;

		  if(value > 3999)
			  return -1;

		  lastValue = digit;
	  }

	  // Regenerating the canonical form rejects sequences that add up but are badly written, such
	  // as "IIII", which gives 4 but becomes "IV".
	  if(0 != s.toUpperCase().compareTo(toRoman(value)))
	  	 return -1;

	  return value;
  }

}
