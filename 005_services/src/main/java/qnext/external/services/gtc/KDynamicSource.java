/*
 * Holds build constants: a debug switch and two fixed strings that identify the packaged jar
 * build.
 */
package qnext.external.services.gtc;

/**
 * Build constants.
 */
public class KDynamicSource 
{
	// ================================= Fields ==========================================

	public static final boolean	isDEBUG = false;
	
	public static final String	JAR_VERSION	=   "03.00.000.0000";
	
	public static final String	DATE_BUILD	=  "2007.02.08 09:13:18:593 GMT";
}
