/*
 * Plain record of one word length's slice of the sorted dictionary, with public fields.
 */
package com.zalrelix.spellchecker;

/**
 * Where the words of one length start in the sorted dictionary, and how many there are. start is
 * -1 when the dictionary holds no word of that length.
 */
public class LengthStartData
{
  public int start;
  public int size;
}
