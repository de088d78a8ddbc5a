/*
 * Small numeric helpers: clamping to a range, base-10 logarithm, three-way ordering of longs, and
 * conversion between amplitude and decibels.
 */
package qnext.external.services.lib.external.util;

public class MathUtils 
{

	public static double clampDouble( double a, double b, double x)
	{
		// The upper bound is checked first, so when a > b any x above b returns b: clampInt(5, 2,
		// 9) returns 2.
		if( x > b ) return b;
		if( x < a ) return a;
		return x;
	}
	public static long clampLong( long a, long b, long x)
	{
		if( x > b ) return b;
		if( x < a ) return a;
		return x;
	}
	public static int clampInt( int a, int b, int x)
	{
		if( x > b ) return b;
		if( x < a ) return a;
		return x;
	}
	
	private static double LN10 = Math.log( 10 );
	public static double log10(double x) {
		return Math.log( x ) / LN10;
	}
	
	public final static int compareLongs(long a, long b) {
		if( a > b ) return 1;
		if( a == b ) return 0;
		return -1;
	}
	public static float toDecibels(float amplitude) {
		// Amplitudes at or below 0.0001 are raised to it, so the result is about -80 dB at least;
		// an amplitude of 1 gives 0 dB.
		return (float)(Math.log(amplitude > 0.0001f ? amplitude : 0.0001f) / Math.log(10) * 20.0);
	}
	public static float fromDecibels(float dB) {
		// Inverse of toDecibels: 20 dB gives 10 and -6 dB gives about 0.5.
		return (float)Math.pow( 10, dB/20.0);
	}
}
