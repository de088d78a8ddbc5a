/*
 * Maps strings to unique numbered slots. Each string is hashed to the mapper's bit width, then the
 * code probes upward past slots that are already taken. A string's slot is remembered, and slots
 * taken through reserve are skipped.
 */
package qnext.external.services.lib.hashing;

public class StringSlotMapper extends AbstractSlotMapper {

	public StringSlotMapper(int bits)
	{
		super(bits);
	}


	@Override
	public Slot slotFor(Object value) {

		return findSlot((String)value);
	}

	public HashSlot findSlot(String value) {

        // A string seen before gets its earlier slot back.
        if (true == entries.containsKey(value)) {

            return (HashSlot)entries.get(value);
        }

        HashSlot resultSlot = null;
        long hash = 0;

        // Wider than 32 bits: the first half's hash is shifted up and XORed with the second half's
        // hash.
        if (0 < highShift) {

            final int length = value.length();
            final int midPoint = (length / 2);

            final String lo = value.substring(0, midPoint);
            final String hi = ((midPoint < length) ? value.substring(midPoint + 1) : "");

            long hiCnt = hi.hashCode();
            long loCnt = lo.hashCode();

            hash = loCnt <<  highShift ^ hiCnt;

        } else {

            final int code = value.hashCode();

            hash = code;

            // Narrower than 32 bits: the hash is folded and masked, so for 8 bits, code 0x1234
            // gives (0x12 ^ 0x1234) & 0xFF = 0x26.
            if (0 > highShift) {

                // folding is done in int arithmetic, then widened
                hash = (((code >>> bits.getBitCount()) ^ code) & lowMask);
            }
        }

        boolean linearSearchExhausted = true;

        // Linear probing tries hash, hash+1, and so on, and returns null if every try hits a taken
        // slot.
        for (long cnt = 0; cnt <= maxValue; ++cnt) {

            final HashSlot slot = new HashSlot(hash, bits);

            if (false == entries.containsValue(slot)) {

                entries.put(value, slot);

                linearSearchExhausted = false;

                resultSlot = slot;

                break;
            }

            ++hash;
        }

        if (true == linearSearchExhausted) {

            resultSlot = null;
        }

        return resultSlot;
	}

	@Override
	public HashSlot reserve(HashSlot desired)
	{
		return super.reserve(desired);
	}
}
