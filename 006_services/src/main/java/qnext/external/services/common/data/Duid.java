/*
 * Wraps a signed 64-bit value as an immutable identifier with a fixed 63-bit layout that also
 * serves as a cache key. Instances come from the long constructor, from decimal text via
 * fromString, or from an eight-byte read via readDuid. The inherited in-place mutators readFrom
 * and setFromString throw IllegalStateException instead of changing the value.
 */
package qnext.external.services.common.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.bits.BitNumberType;
import qnext.external.services.lib.bits.SizedBitNumber;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class Duid extends SizedBitNumber implements CacheKey
{
    private static final String immutableMessage = "Duid class is Immutable by design.";
    private static final BitNumber.FixedLayout idSpace = new BitNumber.FixedLayout(63);
    /**
     * ZERO is the only use of the private no-argument constructor.
     */
    public static final Duid ZERO = new Duid();

    private static final HashedKey noInfo = null;

    private Duid() {}

    public Duid(long value)
    {
        super(value);
    }

    public final BitNumberType.Layout getLayout()
    {
        return idSpace;
    }

    public String keyString()
    {
        return toString();
    }

    //
    // Storable Implementation
    //

    @Override
    public void write(DataOutputStream out)
        throws IOException
    {
        super.write(out);
    }

    public void readFrom(DataInputStream in)
        throws IOException
    {
        throw new IllegalStateException(immutableMessage);
    }

    @Override
    public void setFromString(String value)
    {
        throw new IllegalStateException(immutableMessage);
    }

    public static Duid fromString(String sourceString)
    {
        // Long.parseLong accepts only decimal digits with an optional sign; other text, or a value
        // outside the long range, throws NumberFormatException.
        long copy = Long.parseLong(sourceString);

        return new Duid(copy);
    }

    public static Duid readDuid(TrackingDataInput in)
        throws IOException
    {
        long copy = in.readLong();

        return new Duid(copy);
    }

}
