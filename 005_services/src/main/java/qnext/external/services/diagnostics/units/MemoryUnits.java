package qnext.external.services.diagnostics.units;

/**
 * Available memory units in bytes. 
 */ 
public class MemoryUnits
{

	/** Conversion Factor */
	public static long BYTES_PER_KB = 1024;
	
	/** Conversion Factor: */
	public static long SCALE_STEP = BYTES_PER_KB;
	
	/** Conversion Factor */
	public static long BYTES_PER_MB = BYTES_PER_KB * BYTES_PER_KB;
}
