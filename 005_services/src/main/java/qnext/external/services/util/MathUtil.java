package qnext.external.services.util;

/**
 * Utility methods for mathematical operations missed in JDK
 */
public class MathUtil
{
    /**
     * Cached so that log10 is a single division: log10(1000) = ln(1000) / ln(10) = 3.
     */
    private static double LN10 = Math.log(10);

    /**
     * The bounds come before the value; if min is greater than max the result is max.
     */
    public static double clamp(double min, double max, double value) {
        if (value > max) return max;
        if (value < min) return min;
        return value;
    }

    public static long clamp(long min, long max, long value) {
        if (value > max) return max;
        if (value < min) return min;
        return value;
    }

    public static int clamp(int min, int max, int value) {
        if (value > max) return max;
        if (value < min) return min;
        return value;
    }

    /**
     * Zero gives negative infinity and negative input gives NaN, following Math.log.
     */
    public static double log10(double x) {
        return Math.log(x) / LN10;
    }

    /**
     * Compares two long values.
     *
     * @param a, b the two values to be compared
     * @return the value 0 if a == b; a value less than 0 if a < b; and a value
     *         greater than 0 if a > b
     * @see java.lang.Integer#compare(int, int)
     */
    public static final int compare(long a, long b) {
        // Direct comparison is used because subtracting two longs can overflow and flip the sign.
        if (a > b)
            return 1;
        else if (a == b)
            return 0;
        else
            return -1;

    }

    /**
     * Converts a float value to a dB number, with min value -80dB given to "silence" (0.0001f or less).
     *
     * @param value a float value
     * @return   equivalent in dB, applying a 20.0 multiplier to the decimal logarithm (common) of the value
     */
    public static float toDecibels(float value) {
        // The floor 0.0001 maps to 20 * log10(0.0001) = -80 dB; 1.0 maps to 0 dB and 0.5 to about
        // -6.02 dB.
        return (float) (Math.log((value < 0.0001f) ? 0.0001f : value) / Math.log(10.0) * 20.0);
    }

    /**
     * Converts a dB value to a floating point number
     *
     * @param dB a float value in dB
     * @return   equivalent as a floating point number
     */
    public static float fromDecibels(float dB) {
        // This is the inverse of toDecibels above the floor: -80 dB gives 0.0001 and 0 dB gives
        // 1.0.
        return (float) Math.pow(10.0, (dB / 20.0));
    }
}
