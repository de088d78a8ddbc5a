package qnext.external.services.lib.numeric;

import java.io.Serializable;

/**
 * Keeps track of bit flags in a thread-safe manner
 */
public final class BitFlags implements Serializable, Cloneable
{
	//  Public Constructor
	
	public BitFlags()
	{
		bits = 0;
	}
	
	public BitFlags(final int bits)
	{
		this.bits = bits;
	}
	
	public BitFlags(final BitFlags anotherFlag)
	{
		copyFrom(anotherFlag);
	}

	/**
	 * Cleared bits win over set bits: a bit present in both masks ends up cleared.
	 */
	public BitFlags(final BitFlags from, final int setBits, final int clearBits)
	{		
		this.bits = from.bits | setBits;
		// This constructor reads from.bits without locking from, unlike copyFrom.
		bits &= ~clearBits;
	}
	
	public synchronized void copyFrom(final BitFlags anotherFlag)
	{
		bits = anotherFlag.bits;
	}
	
	//  Public methods

	/**
	 * Tells if the given bit is set
	 * @param f mask to check
	 */
	public synchronized boolean isSet(final int f)
	{
		// This is true when any bit of the mask is set, not only when all of them are.
		return hasAnyBit(bits, f);
	}

	/**
	 * Tells if the givem mask is set in given number
	 * @param number value to test
	 * @param mask mask to check
	 */
	static final public boolean hasAnyBit(final int number, final int mask)
	{
		return (0 != (number & mask));

	}

	/**
	 * Sets or clears the given bits
	 * @param arg true to set, false to clear
	 * @param f mask to set or clear
	 */
	public synchronized void setFlag(final boolean arg, final int f)
	{
		if (arg)
		{
			bits |= f;
		}
		else
		{
			bits &= ~f;
		}
	}

	/**
	 * Returns a string representation of the object
	 * @return a string representation of the object.
	 */
	public String toString()
	{
		return Integer.toBinaryString(bits);
	}

	/**
	 * Return a new BitFlags object with same data than this
	 */
	public synchronized Object clone()
	{
		// Only the int is copied, so the clone shares no state with this instance.
		return new BitFlags(bits);
	}

    /**
     * Determines whether or not two objects are the same. Two instances of
     * BitFlags are equal if they represent the same bit bits.
     * @param o the reference object with which to compare.
     * @return true  if this object is the same as the reference, false otherwise.
     */
    public boolean equals(Object o) 
    {
        if (this == o)
        {
            return true;
        }
        if ( !(o instanceof BitFlags) )
        {
            return false;
        }
        BitFlags other = (BitFlags)o;
        if (this.bits != other.bits)
        {
            return false;
        }
        return true;
    }

	/**
	 * Returns a hash code value for the object by just returning the bit value
	 * @return a hash code value for this object.
	 */
	public int hashCode()
	{
		// Equal flags have equal bits, so returning the bits keeps hashCode consistent with
		// equals.
		return bits;
	}

	public int getBits()
	{
		return bits;
	}

	//  Private Fields
	
	private int bits;
}
