/*
 * Detects the host OS and Java version once, in the static initializer, and keeps them in static
 * fields that every other method reads. The OS code picks library file names, default directories,
 * and how a URL or file is opened: on Windows and Linux by running a shell command, and on Mac by
 * invoking an openURL method found by reflection. URL strings are first completed by toUrl. Files
 * are checked for existence or traversability before they go down the same browser path.
 */
package qnext.external.services.util;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;

/**
 * Utility class for common OS interaction
 * (encapsulation of application features).
 */
public class Desktop
{
    /**
     * openUrl accepts only http, https and mailto; file URLs reach the browser path only through
     * openExistingFile, where Windows opens them with explorer.
     */
    public static final String HTTP = "http";
    public static final String HTTPS = "https";
    public static final String FILE = "file";
    public static final String FTP = "ftp";
    public static final String MAILTO = "mailto";

    // http, https, ftp, file, mailto

    public static final int OS_UNKNOWN = 0;
    /**
     * Set by detectOs and switched on by getLibraryFileName, getDefaultUserDirectory and
     * openUrlWithBrowser.
     */
    public static final int OS_WINDOWS = 1;
    public static final int OS_LINUX = 2;
    public static final int OS_MAC = 3;
    public static final int OS_UNIX = 4;

    /**
     * Matched against the whole os.name, ignoring case, by isOldWindows.
     */
    private static final String WINDOWS_98 = "windows 98";
    private static final String WINDOWS_ME = "windows me";

    private static int osType = OS_UNKNOWN;
    private static String osName;

    /**
     * Kept only if reading java.version throws; otherwise it is replaced by an array with one slot
     * per version token.
     */
    private static int[] javaVersion = {1, 0, 0, 0};

    /**
     * Defaults used until the static initializer replaces them from system properties.
     */
    public static String lineSeparator = "\n";
    public static String pathSeparator = "/";
    public static char forwardSlash = '/';
    public static char fileSeparatorChar = '/';

    /** Available only on MAC (set via reflection using File Manager) */
    private static Method openUrlMethod = null;

    /** Filesystem Operations */
    private static FileSystemView fileSystemView;

    private static final String SLASH = "/";
	private static final String MY_COMPUTER = "My Computer";
	private static final String USR_DIR = "usr";
	private static final String USERS_DIR = "Users";

    static {
        try {
            // Fetched first because getRootDirectoryName, openFile and the existence check in
            // openExistingFile use it.
            fileSystemView = FileSystemView.getFileSystemView();
        }
        catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.INFO);
        }
        // Must run before initFileManager, which only looks up the reflected method when osType is
        // OS_MAC.
        detectOs();
        parseJavaVersion();
        try {
            lineSeparator = getPropertyOrDefault("line.separator", "\n");
            pathSeparator = getPropertyOrDefault("path.separator", ".");
        }
        catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        fileSeparatorChar = File.separatorChar;
        initFileManager();
    }

    private static void parseJavaVersion() {
        String vstr;
        try {
            vstr = System.getProperty("java.version");
        }
        catch (Exception x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
            return;
        }
        // Tokens are split on dots and underscores; "1.6.0_10-rc" gives "1", "6", "0", "10-rc",
        // and a token that is not a number leaves its slot at zero.
        StringTokenizer st = new StringTokenizer(vstr, "._");
        int ntokens = st.countTokens();
        javaVersion = new int[ntokens];
        for (int i = 0; i < ntokens - 1; i++) {
            String token = st.nextToken();
            try {
                javaVersion[i] = Integer.parseInt(token);
            }
            catch (NumberFormatException e) {
                // ignore -- leave javaVersion[i] set to zero
            }
        }
        // process last token specially
        String token = st.nextToken();
        int len = token.length();
        int i;
        // Only the leading digits of the last token are kept, so "10-rc" becomes 10; a last token
        // with no leading digit leaves its slot at zero.
        for (i = 0; i < len; i++) {
            char c = token.charAt(i);
            if (!Character.isDigit(c)) break;
        }
        if (i > 0) {
            javaVersion[ntokens - 1] = Integer.parseInt(token.substring(0, i));
        }
    }

    @SuppressWarnings({"unchecked"})
    private static void initFileManager() {
        if (osType == OS_MAC) {
            Class fileManagerClass = null;
            try {
                fileManagerClass = Class.forName("com.apple.eio.FileManager");
            }
            catch (ClassNotFoundException e) {
                // File Manager class not found, trying next
            }
            // Runs even when the first lookup succeeded, so if both classes load the second one is
            // used; if only the first loads, it is kept.
            try {
                fileManagerClass = Class.forName("com.apple.mrj.MRJFileUtils");
            }
            catch (ClassNotFoundException e) {
                // File Utils class not found
            }
            if (null != fileManagerClass) {
                Class[] args = {String.class};
                // Get openURL method
                try {
                    // The method is later invoked with a null receiver, so it has to be a static
                    // openURL(String).
                    openUrlMethod = fileManagerClass.getMethod("openURL", args);
                }
                catch (NoSuchMethodException e) {
                    // Cannot find openURL method
                }
            }
            // Only reported on stderr; openUrlWithBrowser then logs a warning for each Mac open
            // request.
            if (null == openUrlMethod) System.err.println("Cannot init correctly File Manager");
        }
    }

    public static boolean isWindows() {
        return OS_WINDOWS == osType;
    }

    public static boolean isOldWindows() {
        // Compares the full name, so "Windows 98" matches, but longer names with extra text do
        // not.
        return osName.equalsIgnoreCase(WINDOWS_98) || osName.equalsIgnoreCase(WINDOWS_ME);
    }

    public static boolean isMac() {
        return OS_MAC == osType;
    }

    public static boolean isPopupModifierDown(MouseEvent evt) {
        // On Mac the popup modifier is Meta (the Command key); elsewhere it is Control.
        return isMac() ? evt.isMetaDown() : evt.isControlDown();
    }

    public static int[] getJavaVersion() {
        return javaVersion;
    }

    private static void detectOs() {
        osType = OS_UNKNOWN;
        // This default stays only if reading os.name throws; its prefix "unk" matches no branch,
        // so the type stays OS_UNKNOWN.
        osName = "Unknown";
        try {
            osName = System.getProperty("os.name");
        }
        catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
        }
        // Only the first three letters decide: "Windows 10" gives "win", "Mac OS X" gives "mac",
        // and "SunOS" gives "sun", which stays OS_UNKNOWN.
        String osPrefix = osName.toLowerCase().substring(0, 3);
        if (osPrefix.equalsIgnoreCase("win")) {
            osType = OS_WINDOWS;
        }
        else if (osPrefix.equalsIgnoreCase("lin")) {
            osType = OS_LINUX;
        }
        else if (osPrefix.equalsIgnoreCase("mac")) {
            osType = OS_MAC;
        }
        else if (osPrefix.equalsIgnoreCase("uni")) {
            osType = OS_UNIX;
        }
    }

    public static final String getLibraryFileName(String libName) {
        // For "foo" this gives "foo.dll", "foo.so" or "libfoo.dylib"; any other OS falls back to
        // System.mapLibraryName.
        switch (osType) {
            case OS_WINDOWS:
                // name like "name.dll"
                return libName + ".dll";
            case OS_LINUX:
            case OS_UNIX:
                // name like "name.so"
                return libName + ".so";
            case OS_MAC:
                // name like "libname.dylib"
                return "lib" + libName + ".dylib";
            case OS_UNKNOWN:
            default:
                // try default
                return System.mapLibraryName(libName);
        }
    }

    public static final String getDefaultUserDirectory() {
        String rootDir = getRootDirectoryName();
        // Joins the root name from getRootDirectoryName with a fixed folder per OS, using
        // File.separator; an unknown OS gets the bare root.
        switch (osType) {
            case OS_WINDOWS:
                return rootDir + File.separator + Desktop.MY_COMPUTER;
            case OS_LINUX:
            case OS_UNIX:
                return rootDir + File.separator + Desktop.USR_DIR;
            case OS_MAC:
                return rootDir + File.separator + Desktop.USERS_DIR;
            case OS_UNKNOWN:
            default:
                System.err.println("Unsupported OS: " + osName);
                return rootDir;
        }
    }

    public static final String getRootDirectoryName() {
        File[] systemRoots = fileSystemView.getRoots();
        // A root's own name is used only when there is exactly one root; null, zero or several
        // roots give "/".
        String rootDir = (null != systemRoots && 1 == systemRoots.length)
            ? systemRoots[0].getName()
            : Desktop.SLASH;
        // Desktop.SLASH unless there is exactly one root
        return rootDir;
    }

    public static final String getPropertyOrDefault(String property, String defaultValue) {
        // Only a SecurityException yields the default.
        try {
            return System.getProperty(property);
        }
        catch (SecurityException x) {
            DebugLog.log(x, DebugLog.LogLevel.WARN);
            return defaultValue ;
        }
    }

    public static final int getOsType() {
        return osType;
    }

    private static boolean openExistingFile(File file) {
        try {
            // The file is made absolute before it is turned into a file URL. A missing file, a
            // security error or a bad URL each log a warning and give false.
            if (true == file.exists())
                return openUrlWithBrowser(file.getAbsoluteFile().toURI().toURL());
            else
                DebugLog.log("Try to open not existing file: "  + file, DebugLog.LogLevel.WARN, true);
        }
        catch (SecurityException x) {
            DebugLog.log(x, DebugLog.LogLevel.WARN);
        }
        catch (MalformedURLException x) {
            DebugLog.log(x, DebugLog.LogLevel.WARN);
        }
        return false;
    }

    public static final boolean openFile(File file) {
        // Directories that can be browsed and regular files are opened; anything else is logged
        // and rejected.
        if (true == fileSystemView.isTraversable(file) || file.isFile())
            return openExistingFile(file);
        else
            DebugLog.log("Cannot explore not-Traversable file system item: " + file, DebugLog.LogLevel.ERROR, true);
        return false;
    }

    public static Process execCommand(String command, boolean wait) {
        Process p = null;
        try {
            // Any failure, including an interruption while waiting, gives null. A nonzero exit
            // code is only logged, and the process is still returned.
            p = Runtime.getRuntime().exec(command);
            if (wait) {
                int ret = p.waitFor();
                if (0 != ret)
                    DebugLog.log("Process '" + command + "' returns: " + ret,
                        DebugLog.LogLevel.WARN, false);
            }
        }
        catch (Exception e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
            p = null;
        }
        return p;
    }

    public static boolean openUrl(URL url) {
        String protocol = url.getProtocol();
        // Protocol names are compared ignoring case, and anything else, including file and ftp, is
        // refused with false.
        if (false == HTTP.equalsIgnoreCase(protocol) && false == HTTPS.equalsIgnoreCase(protocol)
            && false == MAILTO.equalsIgnoreCase(protocol)) {
            DebugLog.log("Unknown/unsupported Protocol: "  + protocol, DebugLog.LogLevel.ERROR, true);
            return  false;
        }
        else
            return openUrlWithBrowser(url);
    }

    public static boolean openUrlString(String urlString) {
        try {
            // A string without a protocol is completed with http, so a bare host name becomes an
            // http URL.
            return openUrl(toUrl(urlString, HTTP));
        }
        catch (MalformedURLException x) {
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
            return false;
        }
    }

    private static boolean openUrlWithBrowser(final URL url) {
        try {
            String cmd = null;
            switch (osType) {
                case OS_WINDOWS:
                case OS_LINUX:
                    // Windows opens file URLs with explorer and other URLs with rundll32, while
                    // Linux uses kfmclient. Success means only that the command started and was
                    // waited for, since a nonzero exit still returns true.
                    if (OS_WINDOWS == osType)
                        cmd = ((FILE.equalsIgnoreCase(url.getProtocol()))
                            ? "explorer \"" + url + "\""
                            : "rundll32 url.dll,FileProtocolHandler " + url);
                    else
                        cmd = "kfmclient exec " + url;
                    if (null != execCommand(cmd, true)) {
                        return true;
                    }
                    break;
                case OS_MAC:
                    if (null != openUrlMethod) {
                        Object[] args = {url.toString()};
                        // Invoked with a null receiver because openURL is static. True means only
                        // that no exception was thrown.
                        openUrlMethod.invoke(null, args);
                        return true;
                    }
                    else
                        DebugLog.log("Current OS does not support File system management!", DebugLog.LogLevel.WARN, true);
                    break;
                default:
                    // Unix and unknown systems return here, before the general failure message at
                    // the end.
                    DebugLog.warn("Unsupported platform: " + osName);
                    return false;
            }
        }
        catch (Throwable x) {
            // Any throwable, including one from the reflected call, is logged and then falls
            // through to the failure path that returns false.
            DebugLog.log(x, DebugLog.LogLevel.ERROR);
        }
        // error, if browser not found
        DebugLog.log("Fail to open url: "  + url, DebugLog.LogLevel.WARN, true);
        return false;
    }

    public static final boolean isWindowsPlatform() {
        return OS_WINDOWS == osType;
    }

    public static URL toUrl(String url, String protocol) throws MalformedURLException {
        URL u = null;
        try {
            // The string is tried as a complete URL first. The given protocol is prepended only
            // when that fails; without a protocol, the original exception is rethrown.
            u = new URL(url);
        }
        catch (MalformedURLException e) {
            if (null == protocol) throw e;
        }
        if ((null == u || null == u.getProtocol()) && null != protocol) {
            // mailto is joined with a single colon, and other protocols with "://".
            if (true == MAILTO.equalsIgnoreCase(protocol))
                u = new URL(protocol + ":" + url);
            else
                u = new URL(protocol + "://" + url);
        }
        if (null == u.getProtocol()) throw new MalformedURLException("Cannot find protocol: " + u);
        return u;
    }

    public final static void openPath(final String url, boolean asUrl) {
        // The outcome is printed to stderr, then the thread sleeps for one second and ignores any
        // interruption.
        boolean ok = (asUrl) ? openUrlString(url) : openFile(new File(url));
        System.err.println("Open: " + url + " -> " + ok);
        try {
            Thread.sleep(1000);
        }
        catch (InterruptedException e) {
            // skip
        }
    }
}
