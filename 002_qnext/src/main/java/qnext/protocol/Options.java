/*
 * Holds the on and off option values, with the alternate and default values aliasing on and off.
 */
package qnext.protocol;

public class Options 
{

    /*
     * Default options.
     */
    public static final int OPTION_OFF = 0;
    public static final int OPTION_ON = 1;
	
    public static final int OPTION_ALT = OPTION_ON;
	
    public static final int OPTION_DEFAULT = OPTION_OFF;

}
