/*
 * Models a 31-bit tree identifier assembled from four bit pieces: the cache context handle, the
 * slot of the node's kind name, a caller-given id space, and a hash of the public field types of
 * the node class. TuidFactory owns a slot mapper sized for 1024 entries, which assigns kind slots
 * and reserves fixed values. Class initialization takes the root factory from CachedService and
 * reserves EMPTY and DEFAULT in it. Instances are immutable: read and setFromString throw, and
 * readTuid resolves a stored int through NodeFactory.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import qnext.external.services.common.CachedService;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.lib.bits.BitNumber;
import qnext.external.services.lib.bits.BitNumberType;
import qnext.external.services.lib.bits.SizedBitNumber;
import qnext.external.services.lib.bits.VectorBitNumber;
import qnext.external.services.lib.hashing.AbstractSlotMapper;
import qnext.external.services.lib.hashing.StringSlotMapper;
import qnext.external.services.lib.serial.HashedKey;
import qnext.external.services.lib.serial.TrackingDataInput;

public class Tuid
    extends SizedBitNumber
{
    private static final BitNumber.FixedLayout tuidSpace = new BitNumber.FixedLayout(31);
    private static final String immutableMessage = "Tuid class is Immutable by design.";

    public static final Tuid EMPTY;
    public static final Tuid DEFAULT;

    public static class ValueTuid
        extends SizedBitNumber
    {
        public static final BitNumber.FixedLayout valueBits;
        public static final ValueTuid INSTANCE;
        private static long valueMask;

        private ValueTuid() {}

        public ValueTuid(long value)
        {
            super(valueMask & value);
        }

        @Override
        public final BitNumberType.Layout getLayout()
        {
            return valueBits;
        }

        static
        {
            // Bits left for the value: the 31 bits of tuidSpace minus CachedService.CACHE_BYTES,
            // minus TuidFactory.CAPACITY_MASK, minus the 8 class bits.
            int valueBitCount = Tuid.tuidSpace.getBitCount()
                                - CachedService.CACHE_BYTES
                                - TuidFactory.CAPACITY_MASK
                                - ClassTuid.classBits.getBitCount();

            valueBits = new BitNumber.FixedLayout(valueBitCount);
            INSTANCE = new ValueTuid();

            // With no bits left, a stack trace is printed and valueMask stays 0, so every
            // ValueTuid built from a long holds 0.
            if (1 > valueBitCount)
            {
                new Throwable("Incorrect TUID format.").printStackTrace();
                valueMask = 0;
            }
            else
            {
                // Keeps the low valueBitCount bits. For example, 5 bits give a mask of 31, so new
                // ValueTuid(100) holds 100 & 31 = 4.
                valueMask = (1<<valueBitCount)-1;
            }
        }
    }

    protected static class ClassTuid
        extends SizedBitNumber
    {
        public static final BitNumber.FixedLayout classBits = new BitNumber.FixedLayout(8);
        public static final ClassTuid EMPTY = new ClassTuid();
        private static final long classMask;
        private static final HashMap typeWeights;

        static
        {
            // Weight used for field types that are not mapped
            long nullWeight = 11;

            long byteWeight = 13;
            long shortWeight = 17;
            long intWeight = 19;
            long longWeight = 23;
            long floatWeight = 29;
            long doubleWeight = 31;
            long charWeight= 37;
            long stringWeight= 41;
            long booleanWeight = 43;

            typeWeights = new HashMap();

            typeWeights.put(null, new Long(nullWeight));

            typeWeights.put(Byte.class, new Long(byteWeight));
            typeWeights.put(Short.class, new Long(shortWeight));
            typeWeights.put(Integer.class, new Long(intWeight));
            typeWeights.put(Long.class, new Long(longWeight));

            typeWeights.put(Float.class, new Long(floatWeight));
            typeWeights.put(Double.class, new Long(doubleWeight));

            typeWeights.put(Character.class, new Long(charWeight));
            typeWeights.put(String.class, new Long(stringWeight));

            typeWeights.put(Boolean.class, new Long(booleanWeight));

            // Mask of the low 8 bits, 255, which cuts the field-weight sum into 8-bit segments.
            classMask = (1<<classBits.getBitCount())-1;
        }

        private static long hashPublicFields(Class nodeClass)
        {
            // getFields returns the public fields, inherited ones included. Each non-transient
            // field adds the weight of its declared type, looked up exactly. Types that share the
            // fallback weight therefore add the same amount.
            Field[] fields = nodeClass.getFields();
            long fieldWeight = 0;

            for (int fieldIndex = 0; fieldIndex < fields.length; fieldIndex++)
            {
                Field field = fields[fieldIndex];
                boolean transientField = Modifier.isTransient(field.getModifiers());
                if (true == transientField)
                {
                    // Skip transient fields
                    continue;
                }

                Class fieldClass = field.getType();
                Long fieldClassWeight;
                if (true == typeWeights.containsKey(fieldClass))
                {
                    fieldClassWeight = (Long)typeWeights.get(fieldClass);
                }
                else
                {
                    // Types that are not in typeWeights use the weight of 'null'
                    fieldClassWeight = (Long)typeWeights.get(null);
                }

                fieldWeight += fieldClassWeight;
            }

            // Fold fieldWeight into ClassTuid.classBits sized segments by XOR
            long classSum = 0;
            int classBitSize = classBits.getBitCount();
            // Example: weights summing to 300 (0x12C) fold as 0x2C XOR 0x01 = 45. A class with no
            // counted fields hashes to 0.
            for (; 0 != fieldWeight; fieldWeight >>= classBitSize)
            {
                classSum ^= (fieldWeight&classMask);
            }

            return classSum;
        }

        private ClassTuid() {}

        public ClassTuid(Class nodeClass)
        {
            super(hashPublicFields(nodeClass));
        }

        @Override
        public final BitNumberType.Layout getLayout()
        {
            return classBits;
        }
    }

    public static class TuidFactory
    {
        public static final int CAPACITY = 1024;
        /**
         * Slot-mapper bit width, taken from AbstractSlotMapper.ceilLog2(CAPACITY); ValueTuid
         * subtracts it from the Tuid bit budget.
         */
        public static final int CAPACITY_MASK = AbstractSlotMapper.ceilLog2(CAPACITY);

        private CachedService.CacheContext idSource;

        private StringSlotMapper usedValues = new StringSlotMapper(CAPACITY_MASK);

        public TuidFactory(CachedService.CacheContext idSource)
        {
            this.idSource = idSource;
        }

        public synchronized void reserve(Tuid desiredValue)
        {
            long desiredNumber = desiredValue.longValue();

            // The mapper hands back the slot it actually reserved. Any difference from the desired
            // number is treated as a conflict and throws IllegalArgumentException.
            AbstractSlotMapper.HashSlot startupValue = new AbstractSlotMapper.HashSlot(desiredNumber, usedValues.getBits());

            AbstractSlotMapper.HashSlot actualValueHandle = usedValues.reserve(startupValue);

            long actualNumber = actualValueHandle.longValue();

            if (actualNumber != desiredNumber)
            {
                throw new IllegalArgumentException("desiredValue = " + desiredNumber + " has been used");
            }
        }

        public synchronized Tuid createTuid(TreeNode2 tuidSource, BitNumber idSpace)
        {
            // The node's kind must be a String, or the cast throws ClassCastException. The kind
            // slot comes from the same mapper that reserve fills, and the class hash comes from
            // the node's runtime class.
            String kindName = (String)tuidSource.getKind();
            BitNumber kind = usedValues.findSlot(kindName);
            ClassTuid classMap = new ClassTuid(tuidSource.getClass());

            Tuid uuid = assemble(kind, idSpace, classMap);

            return uuid;
        }

        protected Tuid assemble(BitNumber kind, BitNumber idSpace, BitNumber classMap)
        {
            BitNumber cacheId = idSource.getHandle();

            // The pieces go in the order cache handle, kind, id space, class hash. The cache
            // handle is read from the context on every call.
            BitNumber[] pieces = {cacheId, kind, idSpace, classMap};

            VectorBitNumber tuid = new VectorBitNumber(pieces);

            return new Tuid(tuid);
        }
    }

    static
    {
        // Runs when Tuid is first initialized, so CachedService must already supply its page-store
        // factory. A conflicting reservation throws out of this block, and Tuid class
        // initialization fails.
        TuidFactory rootContext = CachedService.getInstance().getPageStore();
        EMPTY = new Tuid();
        rootContext.reserve(EMPTY);

        // DEFAULT comes from EMPTY by maskedCopy, and its reservation must also get back exactly
        // its own value.
        DEFAULT = (Tuid)EMPTY.maskedCopy();
        // DEFAULT is reserved here as well.
        rootContext.reserve(DEFAULT);
    }

    private Tuid() {}

    private Tuid(BitNumber value)
    {
        super(value);
    }

    public static Tuid fromValue(int value)
    {
        return NodeFactory.findTuid(value);
    }

    //
    // Storable Implementation
    //
    private static final HashedKey noInfo = null;

    @Override
    public void write(DataOutputStream out)
        throws IOException
    {
        super.write(out);
    }

    @Override
    public void read(TrackingDataInput in)
        throws IOException
    {
        throw new IllegalStateException(immutableMessage);
    }

    @Override
    public void setFromString(String value)
    {
        throw new IllegalStateException(immutableMessage);
    }

    public final BitNumberType.Layout getLayout()
    {
        return tuidSpace;
    }

    public static Tuid readTuid(TrackingDataInput in)
        throws IOException
    {
        // Stored Tuids are four-byte ints. The number is resolved through NodeFactory, which
        // decides which instance comes back.
        int copy = in.readInt();

        return Tuid.fromValue(copy);
    }
}
