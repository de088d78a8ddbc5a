/*
 * Binary size multipliers: kilo is 1024 and mega is 1024 times 1024.
 */
package qnext.external.services.lib.external.units;

public class ByteUnits 
{
	public static long	base	= 1024L,
						kilo = base,
						mega = base * base;
}
