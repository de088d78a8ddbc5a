/*
 * Folds a text into three slots, hashing every third character into the same slot; null gives all
 * zeros.
 */
package com.bravirel.config;

/**
 * Hashes a text into three small numbers, used to derive a seed.
 */
public class SeedHasher
{
    public static int[] hash(String text)
    {
        int[] ret = new int[3];
        if (text == null)
        {
            return ret;
        }
        for (int i = 0; i < text.length(); i++)
        {
            int c = text.charAt(i);
            // The mask keeps each slot between 0 and 1023. For example, "ab" gives {97, 98, 0}.
            ret[i % 3] = (ret[i % 3] * 31 + c) & 0x3ff;
        }
        return ret;
    }
}
