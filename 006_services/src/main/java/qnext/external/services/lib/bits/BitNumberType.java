/*
 * Declares the bit-number contract; Layout derives the byte count, a stream size code and the mask
 * of bits above the width from getBitCount alone.
 */
package qnext.external.services.lib.bits;

abstract public interface BitNumberType extends Comparable, Cloneable
{
    static abstract class Layout implements java.io.Serializable
    {
        /**
         * Indexed by byte count 0 to 8, giving code 3 for 3 or 4 bytes and code 4 for 5 to 8
         * bytes, so 20 bits (3 bytes) use an int.
         */
        private static final int[] LOG2_BYTE_COUNTS = {0,1,2,3,3,4,4,4,4};
        protected static final int byteCount(int bitCount) { return ((bitCount-1)>>3)+1; }
        protected static final int log2ByteCount(int byteCount) { return LOG2_BYTE_COUNTS[byteCount];}
        // A full 64-bit layout has no bits above its width, so its mask is empty
        protected static final long highBitMask(int bitCount) { return bitCount >= 64 ? 0L : 0xffffffffffffffffl << bitCount; }

        public abstract int getBitCount();
        public long getErrMask() { return highBitMask(getBitCount()); }
        public int getLog2ByteCount() { return log2ByteCount(byteCount(getBitCount())); }
    }

    public int compareTo (Object obj);
    public boolean equals (Object obj);
    public int hashCode();
    public Object clone () throws CloneNotSupportedException;


    public static final boolean ENABLED = true;
    public BitNumberType.Layout getLayout();

    public BitNumberType maskedCopy();


 }
