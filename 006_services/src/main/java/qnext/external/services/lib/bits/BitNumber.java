/*
 * Holds a value as raw long bits whose width comes from the Layout each subclass returns from
 * getLayout(). The layout's size code picks how many bytes read and write move and which signed
 * type toString and setFromString use. Its error mask marks bits above the width, which setBits
 * logs but still stores. Equality, hashing and ordering use only the bits.
 */
package qnext.external.services.lib.bits;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.serial.TrackingDataInput;

abstract public class BitNumber extends Number implements BitValue
{
    private long bits;

    /**
     * Layout with precomputed sizes.
     */
    public static class FixedLayout extends BitNumberType.Layout
    {
        /**
         * Computed once here so the getters skip the base Layout's recomputation; bitCount 12
         * gives byteCount 2, log2ByteCount 2 and an errMask with bits 12 and up set.
         */
        protected final int bitCount;
        protected final int byteCount;
        protected final int log2ByteCount;
        protected final long errMask;
        public FixedLayout (int bitCount)
        {
            this.bitCount = bitCount;
            this.byteCount = BitNumberType.Layout.byteCount(bitCount);
            this.log2ByteCount = BitNumberType.Layout.log2ByteCount(byteCount) ;
            this.errMask = BitNumberType.Layout.highBitMask(bitCount);
        }

        public final int getBitCount ()
        {
            return bitCount;
        }

        public final int getByteCount ()
        {
            return byteCount;
        }

        public final int getLog2ByteCount ()
        {
            return log2ByteCount;
        }

        public final long getErrMask ()
        {
            return errMask;
        }

    }

    /*
     * Returns a clone whose bits are set to the layout's error mask,
     * or null if the mask is zero or the clone fails.
     */
    public BitNumberType maskedCopy()
    {
        BitNumber copy;
        long errMask = getLayout().getErrMask();
        if(0 != errMask) {
            Object o = null;
            try {
                o = this.clone();
            } catch ( CloneNotSupportedException e ) {
                e.printStackTrace();
            }
            if(null != o) {
                copy = (BitNumber) o;
                // Set directly, bypassing setBits, which would log a warning because every mask
                // bit lies above the width.
                copy.bits = errMask;
            }
            else
                copy = null;

        } else {
            copy = null;
        }
        return copy;
    }
    protected final void setBits(long bits)
    {
        long invalidMask = getLayout().getErrMask();        // assuming we have a layout
        // With an 8-bit layout, bits 0x1FF hit mask bit 8 and are logged, but 0x1FF is still
        // stored.
        if(0 != (bits & invalidMask))
            DebugLog.log("Invalid bit check: value " + bits + "; errMask = " + invalidMask, DebugLog.LogLevel.WARNING, true);
        this.bits = bits;
    }

    /**
     * setBits calls getLayout() before subclass fields are assigned, so this constructor needs a
     * layout that does not depend on subclass instance fields.
     */
    public BitNumber (long bits)
    {
        setBits(bits);
    }

    /**
     * Leaves bits at zero so subclasses can build their layout before calling setBits.
     */
    protected BitNumber () { ; }
    public BitNumber (BitNumber bn) { setBits(bn.bits); }

    public long getBits ()
    {
        return bits;
    }

    /**
     * Signed order on the bits alone, so an 8-bit 5 and a 64-bit 5 compare as 0.
     */
    public int compareTo (Object obj)
    {
        long other = ((BitNumber)obj).bits;
        int result;
        if(this.bits < other)
            result = -1;
        else if(this.bits > other)
            result = 1;
        else
            result = 0;

        return result;
    }

    public final boolean equals (Object obj)
    {
        if(!(obj instanceof BitNumberType))
            return false;
        BitNumber other = (BitNumber)obj;
        return this.bits ==  other.bits;
    }

    /**
     * Same folding as Long.hashCode, and consistent with equals since both read only the bits.
     */
    public int hashCode ()
    {
        return (int)( bits ^ (bits >>> 32) );
    }

    public Object clone () throws CloneNotSupportedException
    {
        return (BitNumberType)super.clone();
    }

    public final int intValue ()
    {
        return (int)bits;
    }

    public final long longValue ()
    {
        return bits;
    }

    public final float floatValue ()
    {
        return bits;
    }

    public final double doubleValue ()
    {
        return bits;
    }

    /**
     * A 12-bit layout reads a short and a 24-bit one reads a full int. Only the one-byte case
     * masks with 0xFF, so 0xC8 reads as 200, while wider reads keep their sign. Unknown codes
     * leave bits unchanged.
     */
    public void read (TrackingDataInput stream) throws IOException
    {
        int cnt = this.getLayout().getLog2ByteCount();

        switch(cnt) {
        case 0: setBits(0); break;
        case 1: setBits(stream.readByte() & 0xFF); break;
        case 2: setBits(stream.readShort()); break;
        case 3: setBits(stream.readInt()); break;
        case 4: setBits(stream.readLong()); break;
        default: ; (new Throwable("log2ByteCnt = " + cnt)).printStackTrace();
        }
    }

    public void write (DataOutputStream stream) throws IOException
    {
        int cnt = this.getLayout().getLog2ByteCount();
        switch(cnt) {
        case 0: ; break;
        case 1: stream.writeByte((int)bits); break;
        case 2: stream.writeShort((int)bits); break;
        case 3: stream.writeInt((int)bits); break;
        case 4: stream.writeLong(bits); break;
        default: ; (new Throwable("log2ByteCnt = " + cnt)).printStackTrace();
        }
    }

    /**
     * byteValue and shortValue narrow the bits, so an 8-bit value of 200 prints as -56.
     */
    public String toString()
    {
        int cnt = this.getLayout().getLog2ByteCount();
        String s;
        switch(cnt) {
        case 0: s = "0"; break;
        case 1: s = String.valueOf(byteValue()); break;
        case 2: s = String.valueOf(shortValue()); break;
        case 3: s = String.valueOf(intValue()); break;
        case 4: s = String.valueOf(longValue()); break;
        default: s = ""; (new Throwable("log2ByteCnt = " + cnt)).printStackTrace();
        }
        return s;
    }

    /**
     * Parsing is signed, so "200" under a one-byte layout throws NumberFormatException; code 0
     * ignores s.
     */
    public void setFromString (String s)
    {
        int cnt = this.getLayout().getLog2ByteCount();
        switch(cnt) {
        case 0: setBits(0); break;
        case 1: setBits(Byte.parseByte(s)); break;
        case 2: setBits(Short.parseShort(s)); break;
        case 3: setBits(Integer.parseInt(s)); break;
        case 4: setBits(Long.parseLong(s)); break;
        default: ; (new Throwable("log2ByteCnt = " + cnt)).printStackTrace();
        }

    }
}
