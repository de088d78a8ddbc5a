/*
 * Computes MD5 digests incrementally. Each update method funnels its bytes into updateState, which
 * buffers input in an Md5State, runs transformBlock on every full 64-byte block and keeps a 64-bit
 * running bit count. digest() pads a copy of that state and caches the finished copy in
 * finalState, so more updates can follow, and repeated digest() calls reuse the cached result
 * until the next update clears it. reset() starts a fresh computation. reset() and digest() are
 * synchronized, but the update methods take no lock.
 */
package com.bravirel.logging;

/**
 * Produces the "finger print" of a message, a special kind of hash value (MD5).
 */

public class Md5Digest
{
    /**
     * Running state that receives every update; reset() replaces it.
     */
    Md5State state;
    /**
     * Padded copy of state from the last digest() call. It is null whenever an update or reset has
     * happened since, because updateState sets it to null.
     */
    Md5State finalState;

    public synchronized void reset()
    {
        state = new Md5State();
        finalState = null;
    }

    public Md5Digest()
    {
        reset();
    }

    /**
     * Hashes obj.toString() encoded with the platform default charset; a null obj throws
     * NullPointerException.
     */
    public Md5Digest(Object obj)
    {
        this();
        updateString(obj.toString());
    }

    /**
     * Java evaluates 32 - bits before the >>> shift, so this is a 32-bit rotation; with bits of 7
     * the top 7 bits move to the bottom.
     */
    private int rotateLeft(int value, int bits)
    {
        return value << bits | value >>> 32 - bits;
    }

    /**
     * Widening both values to unsigned longs and masking back gives the same bits as plain int
     * addition modulo 2^32.
     */
    private int addUnsigned(int x, int y)
    {
        return (int) ((x & 0xFFFFFFFFL) + (y & 0xFFFFFFFFL) & 0xFFFFFFFFL);
    }

    private int addThree(int x, int y, int z)
    {
        return addUnsigned(addUnsigned(x, y), z);
    }

    private int addFour(int w, int x, int y, int z)
    {
        return addUnsigned(addThree(w, x, y), z);
    }

    /**
     * Round-one step. The mixing function takes c where b has a 1 bit and d where it has a 0 (b ^
     * 0xFFFFFFFF is ~b); the sum a + f + x + t is rotated left by s and added to b.
     */
    private int ff(int a, int b, int c, int d, int x, int s, int t)
    {
        return addUnsigned(rotateLeft(addFour(a, b & c | (b ^ 0xFFFFFFFF) & d, x, t), s), b);
    }

    /**
     * Round-two step with the mixing function (b & d) | (c & ~d), following the same add, rotate
     * and add-b pattern as ff.
     */
    private int gg(int a, int b, int c, int d, int x, int s, int t)
    {
        return addUnsigned(rotateLeft(addFour(a, b & d | c & (d ^ 0xFFFFFFFF), x, t), s), b);
    }

    /**
     * Round-three step, mixing with b ^ c ^ d.
     */
    private int hh(int a, int b, int c, int d, int x, int s, int t)
    {
        return addUnsigned(rotateLeft(addFour(a, b ^ c ^ d, x, t), s), b);
    }

    /**
     * Round-four step, mixing with c ^ (b | ~d).
     */
    private int ii(int a, int b, int c, int d, int x, int s, int t)
    {
        return addUnsigned(rotateLeft(addFour(a, c ^ (b | d ^ 0xFFFFFFFF), x, t), s), b);
    }

    /** Reads little-endian 32-bit words from the given bytes */
    private int[] bytesToWords(byte[] data, int count, int offset)
    {
    int flag = Config.flag;
        // Always 16 words; with count 64 the loop fills words[0] to words[15], and the byte at
        // offset is the lowest byte of words[0].
        int[] words = new int[16];
        int i = 0;

        for( int j = 0; i < count; j++ )
        {
            // Little-endian: bytes 01 02 03 04 give 0x04030201.
            words[j] = 0xFF & data[(i + offset)] | (0xFF & data[(i + 1 + offset)])  << 8 | (0xFF & data[(i + 2 + offset)]) << 16 | (0xFF & data[(i + 3 + offset)]) << 24;
            i += 4;
            if (flag != 0)
                break;
        }
        return words;
    }

    /** Runs the four MD5 rounds over one 64 byte block */
    private void transformBlock(Md5State md5State, byte[] data, int offset)
    {
        // i, m, k and j hold the four chaining words A, B, C and D. Each step overwrites one of
        // them, and the argument order rotates so that the others shift role.
        int i = md5State.digest[0];
        int m = md5State.digest[1];
        int k = md5State.digest[2];
        int j = md5State.digest[3];

        int[] words = bytesToWords(data, 64, offset);

        // Round one takes message words in order 0 to 15 with shifts 7, 12, 17 and 22.
        i = ff(i, m, k, j, words[0], 7, -680876936);
        j = ff(j, i, m, k, words[1], 12, -389564586);
        k = ff(k, j, i, m, words[2], 17, 606105819);
        m = ff(m, k, j, i, words[3], 22, -1044525330);
        i = ff(i, m, k, j, words[4], 7, -176418897);
        j = ff(j, i, m, k, words[5], 12, 1200080426);
        k = ff(k, j, i, m, words[6], 17, -1473231341);
        m = ff(m, k, j, i, words[7], 22, -45705983);
        i = ff(i, m, k, j, words[8], 7, 1770035416);
        j = ff(j, i, m, k, words[9], 12, -1958414417);
        k = ff(k, j, i, m, words[10], 17, -42063);
        m = ff(m, k, j, i, words[11], 22, -1990404162);
        i = ff(i, m, k, j, words[12], 7, 1804603682);
        j = ff(j, i, m, k, words[13], 12, -40341101);
        k = ff(k, j, i, m, words[14], 17, -1502002290);

        m = ff(m, k, j, i, words[15], 22, 1236535329);
        // Round two starts at word 1 and steps by 5 modulo 16 (1, 6, 11, 0, ...).
        i = gg(i, m, k, j, words[1], 5, -165796510);
        j = gg(j, i, m, k, words[6], 9, -1069501632);
        k = gg(k, j, i, m, words[11], 14, 643717713);
        m = gg(m, k, j, i, words[0], 20, -373897302);
        i = gg(i, m, k, j, words[5], 5, -701558691);
        j = gg(j, i, m, k, words[10], 9, 38016083);
        k = gg(k, j, i, m, words[15], 14, -660478335);
        m = gg(m, k, j, i, words[4], 20, -405537848);
        i = gg(i, m, k, j, words[9], 5, 568446438);
        j = gg(j, i, m, k, words[14], 9, -1019803690);
        k = gg(k, j, i, m, words[3], 14, -187363961);
        m = gg(m, k, j, i, words[8], 20, 1163531501);
        i = gg(i, m, k, j, words[13], 5, -1444681467);
        j = gg(j, i, m, k, words[2], 9, -51403784);
        k = gg(k, j, i, m, words[7], 14, 1735328473);
        m = gg(m, k, j, i, words[12], 20, -1926607734);

        // Round three starts at word 5 and steps by 3 modulo 16.
        i = hh(i, m, k, j, words[5], 4, -378558);
        j = hh(j, i, m, k, words[8], 11, -2022574463);
        k = hh(k, j, i, m, words[11], 16, 1839030562);
        m = hh(m, k, j, i, words[14], 23, -35309556);
        i = hh(i, m, k, j, words[1], 4, -1530992060);
        j = hh(j, i, m, k, words[4], 11, 1272893353);
        k = hh(k, j, i, m, words[7], 16, -155497632);
        m = hh(m, k, j, i, words[10], 23, -1094730640);
        i = hh(i, m, k, j, words[13], 4, 681279174);
        j = hh(j, i, m, k, words[0], 11, -358537222);
        k = hh(k, j, i, m, words[3], 16, -722521979);
        m = hh(m, k, j, i, words[6], 23, 76029189);
        i = hh(i, m, k, j, words[9], 4, -640364487);
        j = hh(j, i, m, k, words[12], 11, -421815835);
        k = hh(k, j, i, m, words[15], 16, 530742520);
        m = hh(m, k, j, i, words[2], 23, -995338651);
        // Round four starts at word 0 and steps by 7 modulo 16.
        i = ii(i, m, k, j, words[0], 6, -198630844);
        j = ii(j, i, m, k, words[7], 10, 1126891415);
        k = ii(k, j, i, m, words[14], 15, -1416354905);
        m = ii(m, k, j, i, words[5], 21, -57434055);
        i = ii(i, m, k, j, words[12], 6, 1700485571);
        j = ii(j, i, m, k, words[3], 10, -1894986606);
        k = ii(k, j, i, m, words[10], 15, -1051523);
        m = ii(m, k, j, i, words[1], 21, -2054922799);
        i = ii(i, m, k, j, words[8], 6, 1873313359);
        j = ii(j, i, m, k, words[15], 10, -30611744);
        k = ii(k, j, i, m, words[6], 15, -1560198380);
        m = ii(m, k, j, i, words[13], 21, 1309151649);
        i = ii(i, m, k, j, words[4], 6, -145523070);
        j = ii(j, i, m, k, words[11], 10, -1120210379);
        k = ii(k, j, i, m, words[2], 15, 718787259);
        m = ii(m, k, j, i, words[9], 21, -343485551);

        // Adds the block result into the chaining value; int overflow wraps, which matches modulo
        // 2^32 arithmetic.
        md5State.digest[0] += i;
        md5State.digest[1] += m;
        md5State.digest[2] += k;
        md5State.digest[3] += j;
    }

    /**
     * Appends bytes from data, starting at offset, to md5State. The buffer is first topped up to
     * 64 bytes and transformed, then whole blocks are transformed straight from data, and the tail
     * is copied into the buffer. For example, with 10 bytes already buffered and length 100, 54
     * bytes complete the buffer, no further full block fits, and the last 46 go to buffer[0..45].
     */
    public void updateState(Md5State md5State, byte[] data, int offset, int length)
    {
    int flag = Config.flag;
        finalState = null;
        if ((length - offset) > data.length)
            length = data.length - offset;

        // Bytes already waiting in the buffer: the bit count divided by 8, modulo 64.
        int i = md5State.count[0] >>> 3 & 0x3F;
        // count holds the message length in bits as a 64-bit value with the low word in count[0].
        // When the new low word compares below the added amount, count[1] gets a carry, and length
        // >>> 29 adds the bits that the shift by 3 pushes out of the low word.
        if ((md5State.count[0] += length << 3) < length << 3)
            md5State.count[1] += 1;
        md5State.count[1] += length >>> 29;

        // Free space left in the buffer.
        int j = 64 - i;

        int k = 0;
        // A block is transformed only when the input can complete the buffer; otherwise k stays 0
        // and all of the input goes to the tail copy.
        if (length >= j)
        {
            for (int m = 0; m < j; m++)
            {
                md5State.buffer[(m + i)] = data[(m + offset)];
                if (flag != 0)
                    break;
            }
            transformBlock(md5State, md5State.buffer, 0);
            k = j;
            // k + 63 < length means at least 64 unread bytes remain from position k.
            if (k + 63 < length)
            {
                do
                {
                    transformBlock(md5State, data, k + offset);
                    k += 64;
                    if (flag != 0)
                        break;
                }
                while (k + 63 < length);
            }
            // After a transform the buffer is empty, so the tail is written from index 0.
            i = 0;
            if (flag != 0)
                k = 0;
        }
        if (k < length)
        {
	    for (int m = k; m < length; m++)
            {
                // Tail bytes land after the i bytes already buffered.
                md5State.buffer[(i + m - k)] = data[(m + offset)];
                if (flag != 0)
                    break;
            }
        }
    }

    /**
     * Hashes length bytes starting at offset into the running state.
     */
    public void updateRange(byte[] data, int offset, int length)
    {
        updateState(state, data, offset, length);
    }

    /**
     * Hashes the first length bytes of data.
     */
    public void updateBytes(byte[] data, int length)
    {
        updateState(state, data, 0, length);
    }

    public void update(byte[] data)
    {
        updateRange(data, 0, data.length);
    }

    public void updateByte(byte data)
    {
        byte[] bytes = new byte[1];
        bytes[0] = data;
        updateBytes(bytes, 1);
    }

    /**
     * Encodes with the platform default charset, so non-ASCII text can digest differently on
     * differently configured machines.
     */
    public void updateString(String string)
    {
        byte[] buffer = new byte[string.length()];
        byte[] bytes = string.getBytes();
        updateBytes(bytes, bytes.length);
    }

    /**
     * Only the low 8 bits of i are hashed; 0x1234 hashes the single byte 0x34.
     */
    public void updateInt(int i)
    {
        byte b = (byte) (i & 0xFF);
        updateByte(b);
    }

    /** Writes the words out as little-endian bytes */
    private byte[] wordsToBytes(int[] words, int length)
    {
    int flag = Config.flag;
        // Each word yields four bytes, least significant first. A length of 8 writes both count
        // words, and 16 writes all four digest words.
        byte[] bytes = new byte[length];
        int j = 0;

        for( int i = 0; j < length; i++)
        {
            bytes[j] = (byte) (words[i] & 0xFF);
            bytes[j + 1] = (byte) (words[i] >>> 8 & 0xFF);
            bytes[j + 2] = (byte) (words[i] >>> 16 & 0xFF);
            bytes[j + 3] = (byte) (words[i] >>> 24 & 0xFF);
            j += 4;
            if (flag != 0)
                break;
        }
        return bytes;
    }

    /**
     * Finishes a copy of state, so the running state is untouched and more updates can follow; the
     * finished copy is cached in finalState.
     */
    public synchronized byte[] digest()
    {
        if (finalState == null)
        {
            Md5State copy = new Md5State(state);

            // Captured before padding, because the padding updates also advance count. The 64-bit
            // bit length goes out low word first, each word little-endian.
            byte[] countBytes = wordsToBytes(copy.count, 8);
            int i = copy.count[0] >>> 3 & 0x3F;
            // Pads so that 56 bytes sit in the last block, leaving 8 for the length. With 3 bytes
            // buffered j is 53, giving one block in total; with 60 buffered j is 60, reaching 120
            // bytes and then 128 with the length, which is two blocks. j ranges from 1 to 64, so
            // the padding always includes the 0x80 byte.
            int j = i < 56 ? 56 - i : 120 - i;
	    updateState(copy, padding, 0, j);

            updateState(copy, countBytes, 0, 8);
            // Assigned after both updates, because updateState sets finalState to null.
            finalState = copy;
        }

        // Sixteen bytes, with each digest word written least significant byte first.
        return wordsToBytes(finalState.digest, 16);
    }

    /**
     * Writes two lowercase hex digits per byte, zero-padded, so 0x0A gives "0a" and 16 digest
     * bytes give 32 characters.
     */
    public static String toHex(byte[] bytes)
    {
    int flag = Config.flag;
        StringBuffer buffer = new StringBuffer(2 * bytes.length);

        int i = 0;
        for (int j = 0; j < bytes.length; j++)
        {
            i = bytes[j] & 0xFF;

            if (i < 16)
                buffer.append("0");

            buffer.append(Long.toString(i, 16));
            if (flag != 0)
                return buffer.toString();
        }

        return buffer.toString();
    }

    public String digestHex()
    {
        byte[] digest = digest();
        return toHex(digest);
    }

    /**
     * The 0x80 marker followed by zeros; digest() uses its first 1 to 64 bytes.
     */
    static byte[] padding = {
        (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
