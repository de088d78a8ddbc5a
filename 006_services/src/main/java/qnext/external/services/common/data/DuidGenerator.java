/*
 * Builds 64-bit Duid values from the seconds since a fixed calendar epoch, a per-second repeat
 * counter, an 8-bit type and a check byte. generateTyped reads the SecondsClock and passes the
 * masked seconds to the shared RepeatCounter, which numbers the ids made within the same second.
 * It then packs the fields from the low bit up, and computeCheckByte fills the low byte. isValid
 * recomputes that byte to test a value. Both generators are static synchronized, so concurrent
 * callers take turns through the counter.
 */
package qnext.external.services.common.data;

import java.util.GregorianCalendar;

public class DuidGenerator
{
    private static final RepeatCounter repeatCounter = new RepeatCounter();
    private static int[] hashPrimes = {2, 3, 5, 7, 11, 13, 17};

    private static final int TYPE_BITS = 8;
    private static final int HASH_BITS = 8;
    private static final int COUNTER_BITS = Short.SIZE;
    private static final int TIME_BITS = 30;
    private static final int FLAG1_BITS = 1;
    private static final int FLAG2_BITS = 1;

    /**
     * (1<<30)-1 keeps the low 30 bits of the seconds count, the width of the time field.
     */
    private static final long SECONDS_MASK = (1<<TIME_BITS)-1;
    private static final long FLAG1_VALUE = (1<<FLAG1_BITS)-1;
    private static final long FLAG2_VALUE = (1<<FLAG2_BITS)-1;

    protected static final SecondsClock clock = new SecondsClock();

    protected static class SecondsClock
    {
        private long epochMillis = new GregorianCalendar(2002, 0, 1).getTimeInMillis();

        public SecondsClock()
        {
            String fakeLockString = null;
        }

        public long elapsedSeconds()
        {
            long newMillis = System.currentTimeMillis();
            long elapsed = newMillis - epochMillis;

            // NOTE: rounds down
            long ret = elapsed / 1000;

            return ret;
        }
    }

    protected static class RepeatCounter
    {
        private long lastValue;
        private int repeatCount;

        /**
         * Returns 0 when newValue differs from the last value seen, and counts up by one for each
         * repeat of the same value.
         */
        public synchronized int observe(long newValue)
        {
            if (newValue != lastValue)
            {
                lastValue = newValue;
                repeatCount = 0;
            }
            else
            {
                ++repeatCount;
            }

            return repeatCount;
        }
    }

    protected DuidGenerator() {}

    public final static synchronized Duid generate()
    {
        Duid ret = generateTyped((byte)0);

        return ret;
    }

    public final static synchronized Duid generateTyped(byte typeId)
    {
        long seconds = clock.elapsedSeconds();
        if (0 == seconds) { seconds = 1; } // a zero timestamp is never used

        int repeatCount = repeatCounter.observe(seconds & SECONDS_MASK);
        // The 16-bit counter holds 1 << 16 = 65536 ids per second. On the 65537th call the loop
        // yields until the clock moves on, and the new second resets the count to 0.
        while (repeatCount >= (1 << COUNTER_BITS))
        {
            // counter space for this second is used up; wait for the next second
            Thread.yield();
            seconds = clock.elapsedSeconds();
            if (0 == seconds) { seconds = 1; }
            repeatCount = repeatCounter.observe(seconds & SECONDS_MASK);
        }

        int hashId = 0;
        int flags = 0;

        int shift = 0;
        long ret = hashId;
        shift += HASH_BITS;
        // Layout from bit 0: 8 bits of check byte, 8 bits of type, 16 bits of counter, 30 bits of
        // seconds, then one flag bit at 62 and one at 63. The flags are 0 here, so both stay
        // clear.
        ret += (long)typeId << shift;
        shift += TYPE_BITS;
        ret += (long)repeatCount << shift;
        shift += COUNTER_BITS;
        ret += (seconds & SECONDS_MASK) << shift;
        shift += TIME_BITS;
        ret += (flags & FLAG1_VALUE) << shift;
        shift += FLAG1_BITS;
        ret += (flags & FLAG2_VALUE) << shift;
        ++shift;

        // the check byte fills the low byte left free for hashId
        ret ^= computeCheckByte(ret);

        return new Duid(ret);
    }

    private final static synchronized int computeCheckByte(long prefix)
    {
        int ret = 0;

        long paddedPrefix = prefix;
        int limit = (7 < hashPrimes.length) ? 7 : hashPrimes.length;
        // The shift comes before the read, so byte 0 never counts, and bytes 1 to 7 are weighted
        // by 2, 3, 5, 7, 11, 13 and 17. Example: seconds 1, type 0 and counter 0 give the prefix
        // 1<<32. Only byte 4 is 1, with weight 7, so the id is (1<<32)|7.
        for (int i=0; i<limit; i++)
        {
            paddedPrefix >>= Byte.SIZE;
            ret += (hashPrimes[i] * (int) (paddedPrefix & 0xFF));
        }

        return ret & 0xFF;
    }

    public final boolean isValid(Duid candidate)
    {
        long prefix = candidate.longValue();
        int reference = computeCheckByte(prefix);
        // The check byte ignores byte 0, so a value is valid when its low byte equals the check
        // byte of its upper seven bytes.
        boolean ret = reference == (int) (prefix & 0xFF);

        return ret;
    }
}
