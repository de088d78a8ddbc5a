package qnext.external.services.irc;

/**
 * Build information of the IRC service.
 */
public class KDynamicSource {

    /**
     * Constant flag; reads of it are fixed when the code is compiled.
     */
    public static final boolean isDEBUG = false;

    public final static String JAR_VERSION = "03.00.000.0000";
    public final static String DATE_BUILD = "2007.02.08 09:15:31:140 GMT";
}
