/*
 * Binary size multiples, each 1024 times the last, so a megabyte is 1,048,576.
 */
package qnext.external.services.lib.units;

public class SizeUnits
{
	public static long kilobyte = 1024;
	public static long megabyte = (kilobyte * kilobyte);
	public static long gigabyte = (megabyte * kilobyte);
}
