/*
 * Keeps a set of flags packed into one int, where each flag is a bit mask that is tested, set or
 * cleared with bitwise operations. Copying, testing, setting and cloning are synchronized on the
 * instance, while equals, hashCode, getBits and toString read the int directly.
 */
package qnext.external.services.flags;

import java.io.Serializable;

/**
 * Simple passive container for flags, based on integer values.
 * <br>
 * Lightweight alternative to BitSet, without boxing.
 */

public final class Flags
    implements Serializable, Cloneable
{
    private int bits;

    public Flags() {
        bits = 0;
    }

    public Flags(int value) {
        bits = value;
    }

    public Flags(Flags other) {
        copyFrom(other);
    }

    /**
     * Set is applied before clear, so a bit in both masks ends cleared; src 0b0101, set 0b0010,
     * clear 0b0100 gives 0b0011.
     */
    public Flags(Flags src, int setMask, int clearMask) {
        bits = src.bits;
        bits |= setMask;
        bits &= ~clearMask;
    }

    public synchronized void copyFrom(Flags other) {
        this.bits = other.bits;
    }

    /**
     * True when any bit of the mask is set, not all of them; bits 0b0100 with flag 0b0110 gives
     * true.
     */
    public synchronized boolean has(int flag) {
        return intersects(bits, flag);
    }

    public static final boolean intersects(int bits, int flag) {
        return 0 != (bits & flag);
    }

    public synchronized void setBit(boolean value, int bitmask) {
        if (value) bits |= bitmask;
        else bits &= ~bitmask;
    }

    public String toString() {
        return Integer.toBinaryString(bits);
    }

    public synchronized Object clone() {
        return new Flags(bits);
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Flags)) return false;
        Flags f = (Flags)other;
        if (bits != f.bits) return false;
        return true;
    }

    public int hashCode() {
        return bits;
    }

    public int getBits() {
        return bits;
    }
}
