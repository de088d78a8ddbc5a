/*
 * Holds an int of flag bits that callers set, clear and test by mask. setMask, isBitSet, setBit
 * and clone lock the instance, while the constructors, getBits, equals, hashCode and toString read
 * the field directly. Equality and hash both come from the raw bits, so two instances with the
 * same flags are equal and hash alike.
 */
package qnext.external.services.lib.data.simple;

import java.io.Serializable;

/**
 *<code>KBitmaskInt</code> 
 * <p>
 *  Basic bit map management: stores bit map flags,
 *  and exports them with lock and marktiple access
 * </p>
 */
public final class KBitmaskInt implements Serializable, Cloneable 
{
	
	/** Bit mask value */
	private int bits = 0; 
	
	public KBitmaskInt() {}
	public KBitmaskInt(int mask) {
		bits = mask;
	}
	public KBitmaskInt(KBitmaskInt mask)
	{
		setMask( mask );
	}
	
	public KBitmaskInt(KBitmaskInt mask, int enable, int disable)
	{
		// Enable is applied before disable, so a bit named in both ends up cleared: mask 0b0001,
		// enable 0b0110 and disable 0b0100 give 0b0011.
		bits = (mask.bits | enable) & ~disable;
	}
	
	public synchronized void setMask(KBitmaskInt mask) {
		bits = mask.bits;
	}
	public synchronized boolean isBitSet(int bitCode) {
		return testMask(bits, bitCode);
	}

	public final static boolean testMask(int value, int bit) {
		// True if any bit of the mask is set, not only if all are: value 0b0101 tested with 0b0011
		// returns true.
		return 0 != (value & bit);
	}
	
	public synchronized void setBit(boolean state, int bitMask) {
		if( state ) bits |= bitMask;
		else bits &= ~bitMask;
	}
	
	
	public String toString() {
		return Integer.toBinaryString(bits);
	}
	public synchronized Object clone()
	{
		return( new KBitmaskInt( bits ));
	}
	public boolean equals(Object obj)
	{
		if( this == obj ) return true;
		if (!(obj instanceof KBitmaskInt)) return false;
		KBitmaskInt other = (KBitmaskInt)obj;
		if( bits != other.bits ) return false;
		
		return true;
	}	
	public int hashCode()
	{
		return bits;	
	}
	
	public int getBits()
	{	return bits;
	}
}
