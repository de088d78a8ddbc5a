/*
 * Holds fixed build constants: a debug switch that is off, plus version and build-time strings.
 */
package qnext.external.services.sphoto;

public class KDynamicSource {
    public static final boolean isDEBUG    = false;
    public static final String JAR_VERSION = "03.00.000.0027"; //$NON-NLS-1$
    public static final String DATE_BUILD  = "2007.02.15 13:03:50:687 GMT"; //$NON-NLS-1$
}
