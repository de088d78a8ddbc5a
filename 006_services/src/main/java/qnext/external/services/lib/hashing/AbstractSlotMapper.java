package qnext.external.services.lib.hashing;

import java.util.HashMap;

import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.bits.BitNumberType;
import qnext.external.services.lib.bits.SizedBitNumber;
import qnext.external.services.lib.f.a.util.MemoryUtil;

public abstract class AbstractSlotMapper implements SlotMapper {

	public static final int MIN_BIT_COUNT = 1;
	public static final int MAX_BIT_COUNT = 64;

	public static final int ceilLog2(long value)
	{
		return (int)Math.ceil(Math.log(value) / Math.log(2));
	}

	protected HashMap entries;
	protected final BitNumber.FixedLayout bits;
	protected final int highShift;
	protected final int lowMask;
	protected final long maxValue;

	       
	public AbstractSlotMapper(int bitCnt)
	{
		this.entries = new HashMap();
		
		// Widths outside 1..64 are rejected before any layout is built.
		if ((MIN_BIT_COUNT > bitCnt) || (MAX_BIT_COUNT < bitCnt)) {
			
			throw new IllegalArgumentException("bitCnt = " + bitCnt);
		}
		this.bits = new BitNumber.FixedLayout(bitCnt);	
		
		// 32 is the bit range of .hashCode()
		this.highShift = (bitCnt - 32);
		// The mask exists only when the width is under 32 bits, since only then is the hash
		// folded.
		this.lowMask = ((0 > highShift) ? ((1 << bitCnt) -1) : 0);
		
		// For a width of 8 this gives 255. The shift is done in long arithmetic, so every width
		// below 64 follows this pattern; a width of 64 gives the long maximum.
		maxValue = ((MAX_BIT_COUNT > bitCnt) ? ((1L << bitCnt) - 1) : Long.MAX_VALUE);
	}
	
	public long getMaxValue() {
	
		return maxValue;
	}
	
	/**
	 * Claims a slot ahead of time with no string attached, so findSlot will probe past it. A slot
	 * that is already held throws IllegalArgumentException.
	 */
	public HashSlot reserve(HashSlot desired)
	{
		final boolean isAlreadyReserved = entries.containsValue(desired);
		
		if (true == isAlreadyReserved) {

			throw new IllegalArgumentException("desired = " + desired);
		}
		else {			
			
			// Stored as a value, where findSlot and this check look for taken slots.
			entries.put(desired, desired);
			
			return desired;			
		}
		
	}
	
	public BitNumber.FixedLayout getBits() {
		return bits;
	}	

	/**
	 * Empties the map and drops it; any call after this hits a null map.
	 */
	public void destroy()
	{
		MemoryUtil.release(entries);
		entries = null;
	}
	
	public static class HashSlot extends SizedBitNumber implements Slot 
	{	
		private final BitNumber.FixedLayout layout;
		
		public HashSlot(long value, BitNumber.FixedLayout layout) {
			
			this.layout = layout;
			
			setBits(value);			
		}

		
		public final BitNumberType.Layout getLayout() {
			
			return layout;
		}
	}

}
