package com.zalrelix.spellchecker;

public class WordMatchData implements Comparable
{
  public String word;
  public int matchedCharsCount;
  public int numErrors;
  public int lenDiff;
  public int longestSubstringLen;

  public WordMatchData()
  {
  }

  public WordMatchData(String word, int mcc, int ne, int ld, int lsl)
  {
	this.word = word;
	this.matchedCharsCount = mcc;
	this.numErrors = ne;
	this.lenDiff = ld;
	this.longestSubstringLen = lsl;
  }

  /**
   * Lower ranks better: fewer errors first, then more matched chars, a longer common substring, a
   * smaller length difference, then the longer word.
   */
  public int compareTo(Object o2)
  {
	 if(null == o2)
		 return 1;

	 WordMatchData wd = (WordMatchData)o2;

	 if(this.numErrors < wd.numErrors)
		 return -1;
	 else
		 if(this.numErrors > wd.numErrors)
			 return 1;

	 if(this.matchedCharsCount < wd.matchedCharsCount)
		 return 1;
	 else
		 if(this.matchedCharsCount > wd.matchedCharsCount)
			 return -1;

	 if(longestSubstringLen < wd.longestSubstringLen)
		return 1;
	 else
		if(longestSubstringLen > wd.longestSubstringLen)
			return -1;

	 if(lenDiff < wd.lenDiff)
		return -1;
	else
		if(lenDiff > wd.lenDiff)
			return 1;

	 // Ties fall back to the word itself, so distinct words never compare equal and a sorted set
	 // keeps each of them; only the same word compares 0.
	 if(this.word.length() > wd.word.length())
		 return -1;
	 else
		 if(this.word.length() < wd.word.length())
			 return 1;

	 return this.word.compareTo(wd.word);
   }

}
