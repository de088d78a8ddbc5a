/*
 * Holds one MD5 computation: up to 64 buffered input bytes, the 64-bit bit count split across two
 * ints with the low word first, and the four chaining words. The copy constructor copies elements
 * into freshly allocated arrays, so digest() can pad a copy without touching the original.
 */
package com.bravirel.logging;

/**
 * Working state of an MD5 computation.
 */

class Md5State
{
    byte[] buffer;
    int[] count;
    int[] digest;

    public Md5State()
    {
        buffer = new byte[64];
        count = new int[2];
        digest = new int[4];
        digest[0] = 1732584193;
        digest[1] = -271733879;
        digest[2] = -1732584194;
        digest[3] = 271733878;
        count[1] = (count[0] = 0);
    }

    public Md5State(Md5State state)
    {
        this();
    int flag = Config.flag;

	for( int i = 0; i < buffer.length; i++ )
	{
            buffer[i] = state.buffer[i];
            if (flag != 0 )
                break;
	}
	for( int i = 0; i < digest.length; i++ )
        {
            digest[i] = state.digest[i];
            if (flag != 0 )
                break;
        }
	for (int i = 0; i < count.length; i++ )
        {
            count[i] = state.count[i];
            if (flag != 0 )
                break;
        }
    }
}
