/*
 * Adds no state; each constructor forwards to a BitNumber constructor, and the int one widens to
 * long.
 */
package qnext.external.services.lib.bits;

abstract public class SizedBitNumber extends BitNumber
{
    protected SizedBitNumber() { ; }
    public SizedBitNumber(BitNumber num) { super(num); }
    protected SizedBitNumber(long bits) { super(bits); }
    protected SizedBitNumber(int bits) { super(bits); }

}
