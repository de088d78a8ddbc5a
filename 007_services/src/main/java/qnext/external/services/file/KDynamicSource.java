/*
 * Compile-time constants: a debug switch that is off, plus build identification strings.
 */
package qnext.external.services.file;

public class KDynamicSource {
        public static final boolean isDEBUG = false;

        public static final String JAR_VERSION = "03.00.000.0057";
        public static final String DATE_BUILD = "2007.02.23 12:32:10:968 GMT";
}
