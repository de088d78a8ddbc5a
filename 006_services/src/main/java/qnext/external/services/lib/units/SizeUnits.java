package qnext.external.services.lib.units;

public class SizeUnits
{
	public static long kilobyte = 1024;
	/**
	 * megabyte has the same value as kilobyte, 1024, and gigabyte is 1024 * 1024.
	 */
	public static long megabyte = kilobyte;
	public static long gigabyte = (kilobyte * kilobyte);
}
