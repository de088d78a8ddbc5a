/*
 * A BitNumber whose width is set per instance by an inner VectorLayout; concat packs several
 * values into one, with earlier sections taking the higher bits.
 */
package qnext.external.services.lib.bits;

public class VectorBitNumber extends BitNumber
{
    public Layout getLayout()
    {
        return layout;
    }

    /**
     * Each constructor builds the layout before setBits, which reads getLayout(); an int of -1
     * sign-extends past 32 bits and logs a warning.
     */
    protected VectorBitNumber (long bits) { layout = new VectorLayout(64); setBits(bits);}
    protected VectorBitNumber (int bits) { layout = new VectorLayout(32); setBits(bits);}
    protected VectorBitNumber (short bits) { layout = new VectorLayout(16); setBits(bits);}
    protected VectorBitNumber (byte bits) { layout = new VectorLayout(8); setBits(bits);}
    public VectorBitNumber (long bits, int bitCount) { layout = new VectorLayout(bitCount); setBits(bits);}
    public VectorBitNumber (VectorBitNumber vbn)
    {
        int bitCount = vbn.getLayout().getBitCount();
        layout = new VectorLayout(bitCount); setBits(vbn.getBits());
    }

    /**
     * Goes through the copy constructor, so the result gets a fresh layout of the summed width.
     */
    public VectorBitNumber(BitNumber[ ] bnArray)
    {
        this(VectorBitNumber.concat(bnArray));
    }

    /**
     * Sections 4-bit 0xA then 8-bit 0x3C give 0xA3C over 12 bits; an empty array gives a 0-bit
     * zero that writes no bytes.
     */
    public static VectorBitNumber concat(BitNumber[ ] bnArray)
    {
        long bits = 0;
        int bitCount = 0;
        for(int i = 0; i < bnArray.length; i++) {
            BitNumber bn = bnArray[i];
            int sectionCount = bn.getLayout().getBitCount();
            bitCount += sectionCount;
            bits <<= sectionCount;
            // Section bits are masked to the section width so they cannot overlap earlier sections.
            bits |= bn.getBits() & (sectionCount >= 64 ? -1L : (1L << sectionCount) - 1);
        }
        return new VectorBitNumber(bits, bitCount);
   }

    private VectorLayout layout;

    protected class VectorLayout extends BitNumberType.Layout
    {
        private final int bitCount;

        public VectorLayout (int bitCount) { this.bitCount = bitCount; }
        public int getBitCount() { return bitCount; }
    }


}
