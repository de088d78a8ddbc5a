/*
 * Decides whether two dotted version strings are compatible by comparing their numeric parts.
 * compare returns COMPATIBLE (6) when every compared part matches. It returns INCOMPATIBLE (0) on
 * any difference, an unparsable part, or a null or empty input, and it logs the last two cases.
 */
package qnext.external.services.file.common.data.message;

import java.util.StringTokenizer;

import qnext.external.services.debuglog.DebugLog;

public final class VersionComparator {
    private static final String SEPARATOR = ".";
    private static final int MAX_PARTS = 4;
    public static final int INCOMPATIBLE = 0;
    public static final int PARTIALLY_COMPATIBLE = 2;
    public static final int MOSTLY_COMPATIBLE = 4;
    public static final int COMPATIBLE = 6;

    // Compares up to the first four dot-separated numeric parts of both versions
    public static final int compare(String version, String otherVersion) {
        if (null != version && version.length() > 0 && null != otherVersion && otherVersion.length() > 0) {
            int result = 6;
            try {
                StringTokenizer otherTokens = new StringTokenizer(otherVersion, ".");
                StringTokenizer tokens = new StringTokenizer(version, ".");
                // The loop stops at the end of the shorter version or after four parts. So "1.2"
                // against "1.2.7" gives 6, and "1.2.3.4.5" against "1.2.3.4.9" also gives 6.
                for (int part = 0; tokens.hasMoreTokens() && otherTokens.hasMoreTokens() && part < 4; part++) {
                    if (Integer.parseInt(otherTokens.nextToken()) != Integer.parseInt(tokens.nextToken())) {
                        return 0;
                    }
                }
                return result;
            } catch (Throwable e) {
                DebugLog.log(e, DebugLog.Level.ERROR);
                result = 0;
            }
            return result;
        }
        // Reached when either string is null or empty.
        DebugLog.log("Empty input version string: " + version + "/" + otherVersion,
                DebugLog.Level.ERROR, true);
        return 0;
    }
}
