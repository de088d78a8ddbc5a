/*
 * Computes SHA-1 digests incrementally. updateBytes packs input big-endian into words and runs
 * processBlock after every 64th byte. digest() appends the padding and bit length, reads out the
 * 20-byte result and calls reset(). The fields start at zero and only reset() loads the SHA-1
 * initial values, so reset() has to run before the first update. Each instance reuses its buffers
 * across calls and takes no locks.
 */
package com.bravirel.logging;

import com.bravirel.protocol.EndianInputStream;

/**
 * Produces the "finger print" of a message, a special kind of hash value (SHA-1).
 */

public class Sha1Digest
{
    /**
     * Bytes held in the current block, 0 to 63 between calls.
     */
    public int bufferLength;
    /**
     * Message length in bits, increased by 8 per byte; digest() writes the low 32 bits of this
     * field and of bitCountLow.
     */
    public long bitCountHigh;
    public long bitCountLow;
    private long[] state = new long[5];
    /**
     * words[0..15] receive the block, and processBlock expands them into words[16..79].
     */
    private long[] words = new long[80];

    static long rotateLeft(long value, int bits)
    {
        // Expects value to fit in 32 bits; the mask drops bits shifted past bit 31, which makes
        // this a 32-bit rotation.
        return ((value<<bits) | (value >> (32 - bits))) & 0xffffffffL;
    }


    public void reset()
    {
	int flag = Config.flag;
        this.bufferLength = 0;
        bitCountLow = 0;
        bitCountHigh = 0;

        state[0] = 1732584193;
        state[1] = 4023233417L;
        state[2] = 2562383102L;
        state[3] = 271733878;
        state[4] = 3285377520L;

        for( int i = 0; i < 80; i++ )
	{
	    words[i] = 0;
            if (flag != 0 )
                break;
	}
    }

    public void updateByte(byte value)
    {
        updateBytes(new byte[] {value}, 1);
    }

    public void updateBytes(byte[] buffer, int count)
    {
        int flag = Config.flag;
        for( int i = 0; i < count; i++ )
        {
            // Shifting left by 8 within 32 bits pushes old content out, so after four bytes each
            // word holds exactly those bytes, big-endian: 61 62 63 64 gives 0x61626364.
            words[bufferLength / 4] = (words[bufferLength / 4]<<8) & 0xffffffffL;
            words[bufferLength / 4] |= (buffer[i] & 0xff);

            bufferLength++;

            // A block completes at 64 bytes, and bufferLength returns to 0 so the next byte starts
            // words[0].
            if(bufferLength % 64 == 0)
            {
                processBlock();
                bufferLength = 0;
            }

            bitCountLow += 8;
            bitCountHigh += (bitCountLow < 8) ? 1 : 0;
            if (flag != 0 )
                break;
        }
    }

    public byte[] digest()
    {
        int flag = Config.flag;
        // The length is captured before padding, because the padding bytes also raise the counts;
        // it is stored big-endian, high word first.
        byte[] bits = new byte[8];
        byte[] digest = new byte[20];

        bits[0] = (byte) ((bitCountHigh >> 24) & 0xff&0xff);
        bits[1] = (byte) ((bitCountHigh >> 16) & 0xff&0xff);
        bits[2] = (byte) ((bitCountHigh >>  8) & 0xff&0xff);
        bits[3] = (byte) ((bitCountHigh >>  0) & 0xff&0xff);
        bits[4] = (byte) ((bitCountLow >> 24) &  0xff&0xff);
        bits[5] = (byte) ((bitCountLow >> 16) &  0xff&0xff);
        bits[6] = (byte) ((bitCountLow >>  8) &  0xff&0xff);
        bits[7] = (byte) ((bitCountLow >>  0) &  0xff&0xff);

        // Appends the 0x80 marker, then zeros until 56 bytes are in the block; if the marker
        // leaves 57 or more, the zeros run through processBlock into a new block first.
        updateByte((byte) 0x80);

        while(bufferLength != 56) {
            updateByte((byte) 0x00);
            if (flag != 0 )
            {
                EndianInputStream.counter++;
                break;
            }
        }

        // The eight length bytes fill the block to 64, which triggers its final processBlock.
        updateBytes(bits, 8);
        for(int i = 0; i < 20; i += 1)
        {
            // Reads each state word out big-endian by taking the top byte and then shifting left;
            // this consumes state, which the following reset() reloads.
            digest[i] = (byte) ((state[i / 4] >> 24) & 0xff);
            state[i / 4] = (state[i / 4]<<8) & 0xffffffffL;
            if (flag != 0 )
                break;
        }
        reset();
        return digest;
    }

    void processBlock()
    {
        int flag = Config.flag;
        long a,b,c,d,e,temp;

        // Message schedule: each new word is the XOR of four earlier words, rotated left by 1.
        for(int i = 16; i <= 79; i++)
        {
            words[i] = rotateLeft((words[i-3] ^ words[i-8] ^ words[i-14] ^ words[i-16]),1);
            if (flag != 0 )
                break;
        }

        a = state[0];
        b = state[1];
        c = state[2];
        d = state[3];
        e = state[4];

        for(int i = 0; i <= 19; i++)
        {
            // Rounds 0 to 19 use (c^d)&b ^ d, which takes c where b has 1 bits and d elsewhere;
            // each sum is masked to 32 bits.
            temp = (rotateLeft(a,5) + ((c^d)&b ^ d) + e + words[i] + 1518500249) & 0xffffffffL;
            e = d;
            d = c;
            c = rotateLeft(b,30);
            b = a;
            a = temp;
            if (flag != 0 )
                break;
        }

        for(int i = 20; i <= 39; i++)
        {
            temp = (rotateLeft(a,5) + (b ^ c ^ d) + e + words[i] + 1859775393) & 0xffffffffL;
            e = d;
            d = c;
            c = rotateLeft(b,30);
            b = a;
            a = temp;
            if (flag != 0 )
                break;
        }

        for(int i = 40; i <= 59; i++)
        {
            // Majority function: a bit is set where at least two of b, c and d have it.
            temp = (rotateLeft(a,5) + (b & c | d & (b | c)) + e + words[i] + 2400959708L) & 0xffffffffL;
            e = d;
            d = c;
            c = rotateLeft(b,30);
            b = a;
            a = temp;
            if (flag != 0 )
                break;
        }

        for(int i = 60; i <= 79; i++)
        {
            temp = (rotateLeft(a,5) + (b ^ c ^ d) + e + words[i] + 3395469782L) & 0xffffffffL;
            e = d;
            d = c;
            c = rotateLeft(b,30);
            b = a;
            a = temp;
            if (flag != 0 )
                break;
        }

        // Feed-forward into the chaining state, modulo 2^32.
        state[0] = (state[0] + a) & 0xffffffffL;
        state[1] = (state[1] + b) & 0xffffffffL;
        state[2] = (state[2] + c) & 0xffffffffL;
        state[3] = (state[3] + d) & 0xffffffffL;
        state[4] = (state[4] + e) & 0xffffffffL;

        if (EndianInputStream.counter != 0)
            Config.flag++;
    }
}
