/*
 * Static numeric helpers: range clamping, comparison, a base-10 logarithm and amplitude conversion
 * to and from decibels.
 */
package qnext.external.services.lib.util;

public class MathUtil {
	private static double LOG_10 = Math.log(10);

	/**
	 * The upper bound is tested first: clampDouble(0, 10, 15) gives 10 and clampDouble(0, 10, -3)
	 * gives 0.
	 */
	public static double clampDouble(double minVal, double maxVal,
			final double value) {
		double result = value;
		if (result > maxVal) {
			result = maxVal;
		} else {
			if (result < minVal) {
				result = minVal;
			}
		}
		return result;
	}

	public static long clampLong(long min, long max, final long value) {
		long result = value;
		if (result > max) {
			result = max;
		} else {
			if (result < min) {
				result = min;
			}
		}
		return result;
	}

	public static int clampInt(int min, int max, final int value) {
		int result = value;
		if (result > max) {
			result = max;
		} else {
			if (result < min) {
				result = min;
			}
		}
		return result;
	}

	public static double log10Scaled(double argument) {
		// Natural log divided by ln 10: 1000 gives 3, 0 gives negative infinity and a negative
		// argument gives NaN.
		return Math.log(argument) / LOG_10;
	}

	public static final int compareLong(final long v1, final long v2) {
		int retVal;
		if (v1 > v2) {
			retVal = 1;
		} else {
			if (v1 == v2) {
				retVal = 0;
			} else {
				retVal = -1;
			}
		}

		return retVal;
	}

	// Convert a floating point value to decibels
	public static float toDecibels(float value) {
		// 1.0F / 10 000.0F == -80 dB
		if (value < 0.0001F)
			value = 0.0001F;
		// Amplitude to decibels as 20 times log10: 0.5 gives about -6.02 dB, and the floor above
		// keeps the result at or above -80 dB.
		return (float) (Math.log(value) / Math.log(10.0) * 20.0);
	}

	// Convert a decibel value to a floating point value
	public static float fromDecibels(float value) {
		// Inverse of toDecibels: -20 dB gives 0.1 and 0 dB gives 1.
		return (float) Math.pow(10.0, value / 20.0);
	}
}
