/*
 * Immutable integer rate whose arithmetic returns new instances; it also supports ordering and
 * parsing from or formatting to decimal text. Any value of -1 or below counts as invalid.
 */
package qnext.peernode.video.congestion;

public class Rate implements Comparable
{
    private static final int NONE = -1;

    private final int value;

    public Rate(int value)
    {
        this.value = value;
    }

    public Rate(Rate rhs)
    {
        this.value = rhs.value;
    }

    public final int getValue()
    {
        return value;
    }

    public final boolean isInvalid()
    {
        return (value <= NONE);
    }

    public Rate plus(Rate rhs)
    {
        return new Rate(value + rhs.value);
    }

    public Rate minus(Rate rhs)
    {
        return new Rate(value - rhs.value);
    }

    public float ratioTo(Rate rhs)
    {
        // Float division, so a zero rhs gives infinity or NaN instead of throwing.
        return ((float)value / (float)rhs.value);
    }

    public Rate divide(int n)
    {
        // Truncates toward zero; an n of 0 throws ArithmeticException.
        return new Rate(value / n);
    }

    public Rate scale(float factor)
    {
        return new Rate((int)((float)this.value * factor));
    }

    public Rate roundToHundred()
    {
        // Drops the last two digits, e.g. 1299 becomes 1200.
        return new Rate((value / 100) * 100);
    }

    public int compareWith(Rate rhs)
    {
        if(this.value < rhs.value)
            return -1;
        else if(this.value > rhs.value)
            return 1;
        return 0;
    }

    @Override
    public String toString()
    {
        return Integer.toString(value);
    }

    public static Rate parse(String str)
    {
        // Integer.parseInt throws NumberFormatException for non-numeric text.
        int v = Integer.parseInt(str);
        return new Rate(v);
    }

    public int compareTo(Object o)
    {
        return compareWith((Rate)o);
    }
}
