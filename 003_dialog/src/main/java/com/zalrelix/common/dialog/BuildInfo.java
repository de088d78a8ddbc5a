package com.zalrelix.common.dialog;

/**
 * Build information: version, build date and debug flag.
 */
public class BuildInfo
{
    /**
     * Values are compile-time constants, so code compiled against this class embeds them rather
     * than reading them at run time.
     */
    public static final String version = "03.00.000.0000";
    public static final String buildDate = "2007.02.08 09:43:47:125 GMT";
    public static final boolean debug = false;
}
