package qnext.external.services.desktop;

import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;

/**
 * Utilities to provide access to common operating system functions
 */
public class DesktopUtils {
    /** Protocol identifier for web pages */
    public static final String protocolHttp = "http";
    /** Protocol identifier for secure web pages */
    public static final String protocolHttps = "https";
    /** Protocol identifier for files */
    public static final String protocolFile = "file";
    /** Protocol identifier for FTP protocol */
    public static final String protocolFtp = "ftp";
    /** Protocol identifier for E-Mail addresses */
    public static final String protocolMailto = "mailto";

    /** Identifier for unknown operating system */
    public static final int osUnknown = 0;
    /** Identifier for windows operating system */
    public static final int osWindows = 1;
    /** Identifier for Linux operating system */
    public static final int osLinux = 2;
    /** Identifier for Mac OS X operating system */
    public static final int osMac = 3;
    /** Identifier for general unix operating system */
    public static final int osUnix = 4;

    private static final String windows98Name = "windows 98";
    private static final String windowsMeName = "windows me";

    /** Type of the currently running OS */
    private static int osType = osUnknown;
    /** Name of currently running OS taken from system properties */
    private static String osName = null;
    /** Array with java version numbers */
    private static int[] javaVersion = {1, 0, 0, 0};
    /** Line separator */
    public static String lineSeparator = "\n";
    /** path separator ":" on Linux, ";" on Windows */
    public static String pathSeparator = "/";
    /** Slash character */
    public static char slashChar = '/';
    /** fileSeparatorChar depends on OS type */
    public static char fileSeparatorChar = '/';

    static {
        // The view is needed later by getFirstRootName and exploreFile; if this fails those calls
        // would hit a null view.
        try {
            fileSystemView = FileSystemView.getFileSystemView();
        } catch (Exception ex) {
            DebugLog.logExceptionAt(ex, DebugLog.Level2.INFO);
        }

        // OS detection must run before initMacOpenUrl, which only acts when osType is osMac.
        detectOs();
        parseJavaVersion();
        try {
            lineSeparator = getPropertySafe("line.separator", "\n");
            pathSeparator = getPropertySafe("path.separator", ".");
        } catch (Exception ex) {
            DebugLog.logExceptionAt(ex, DebugLog.Level2.ERROR);
        }
        fileSeparatorChar = File.separatorChar;
        initMacOpenUrl();
    }

    /** Parse java version to numbers array */
    private static void parseJavaVersion() {
        String javaVer = null;
        try {
            javaVer = System.getProperty("java.version");
        } catch (Exception ex) {
            DebugLog.logExceptionAt(ex, DebugLog.Level2.ERROR);
            return;
        }
        // Splits on dots and underscores, e.g. "1.6.0_45" gives the four numbers 1, 6, 0 and 45.
        StringTokenizer tokenizer = new StringTokenizer(javaVer, "._");
        int tokNum = tokenizer.countTokens();
        // The array length follows the token count, so callers must not assume four entries.
        javaVersion = new int[tokNum];
        // The last token is handled separately below because it may carry a non-numeric suffix.
        for (int i = 0; i < (tokNum - 1); i++) {
            String tempStr = tokenizer.nextToken();
            try {
                javaVersion[i] = Integer.parseInt(tempStr);
            } catch (NumberFormatException nfx) {
            }
        }
        // Throws NoSuchElementException when the version string has no tokens.
        String lastToken = tokenizer.nextToken();
        int i = 0;
        while (i < lastToken.length()) {
            if (!Character.isDigit(lastToken.charAt(i))) {
                break;
            }
            i++;
        }
        // Keeps only the leading digits, e.g. "0-ea" becomes 0; with no leading digits the slot
        // stays 0.
        if (i > 0) {
            javaVersion[tokNum - 1] = Integer.parseInt(lastToken.substring(0, i));
        }
    }

    /** special part for mac opening urls */
    private static Method openUrlMethod;

    private static void initMacOpenUrl() {
        if (osType == osMac) {
            Class fmClass = null;
            try {
                fmClass = Class.forName("com.apple.eio.FileManager");
            } catch (ClassNotFoundException cnfx) {
            }
            try {
                // Runs even when the first lookup succeeded, so this class, when present, replaces
                // the first one.
                fmClass = Class.forName("com.apple.mrj.MRJFileUtils");
            } catch (ClassNotFoundException cnfx) {
            }

            // Check Apple Runtime
            if (null != fmClass) {
                Class[] args = new Class[1];
                args[0] = String.class;
                try {
                    openUrlMethod = fmClass.getMethod("openURL", args);
                } catch (NoSuchMethodException nsmex) {
                }
            }
            if (null == openUrlMethod) {
                System.err.println("Cannot init correctly File Manager");
            }
        }
    }

    public static boolean isWindows() {
        return (osWindows == osType);
    }

    public static boolean isWindows9x () {
        // Throws NullPointerException if osName is null.
        return osName.equalsIgnoreCase(windows98Name) || osName.equalsIgnoreCase(windowsMeName);
    }

    public static boolean isMac() {
        return (osMac == osType);
    }

    public static boolean isMenuModifierDown(MouseEvent me) {
        return isMac() ? me.isMetaDown() : me.isControlDown();
    }

    /** 
     * Get all available version numbers of current Java runtime
     * @return array with int version numbers
     */
    public static int[] getJavaVersion() {
        return javaVersion;
    }

    private static void detectOs() {
        osName = "Unknown";
        try {
            // get osName - taken from properties
            osName = System.getProperty("os.name");
        } catch (Exception ex) {
            DebugLog.logExceptionAt(ex, DebugLog.Level2.ERROR);
        }
        // Throws if the name is shorter than three characters or is null.
        String osPrefix = osName.toLowerCase().substring(0, 3);
        if (osPrefix.equalsIgnoreCase("win")) {
            osType = osWindows;
        } else if (osPrefix.equalsIgnoreCase("lin")) {
            osType = osLinux;
        } else if (osPrefix.equalsIgnoreCase("mac")) {
            osType = osMac;
        } else if (osPrefix.equalsIgnoreCase("uni")) {
            osType = osUnix;
        } else {
            osType = osUnknown;
        }
    }

    /**
     * Converts library name to variant depending on host OS platform
     */
    public static final String getLibraryFileName(String libName) {
        switch (osType) {
            case osWindows:
                return (libName + ".dll");
            case osLinux:
            case osUnix:
                return (libName + ".so");
            case osMac:
                // On Mac the "lib" prefix is added here, unlike the Windows and Unix branches.
                return ("lib" + libName + ".dylib");
            default:
                return System.mapLibraryName(libName);
        }
    }

    /**
     * Gets path to root directory in file system
     */
    public static final String getDefaultRootPath() {
        String rootPrefix = getFirstRootName();
        switch (DesktopUtils.osType) {
            case osWindows:
                return (rootPrefix + File.separator + windowsRootName);
            case osLinux:
            case osUnix:
                return (rootPrefix + File.separator + unixRootName);
            case osMac:
                return (rootPrefix + File.separator + macRootName);
            default:
                System.err.println("Unsupported OS: " + osName);
        }
        return rootPrefix;
    }
    private static FileSystemView fileSystemView;
    private static final String rootSeparator = "/";

    public static final String getFirstRootName() {
        File[] first = fileSystemView.getRoots();
        // A single root is used by name; none, or more than one, falls back to "/".
        return ((null != first && 1 == first.length) ?
            first[0].getName() : rootSeparator);
    }
    private static final String windowsRootName = "My Computer";
    private static final String unixRootName = "usr";
    private static final String macRootName = "Users";

    /** returns required property (null if not set), or defValue if access is denied */
    public static final String getPropertySafe(String name, String defValue) {
        try {
            // May return null even though a default is given; the default is used only when access
            // is denied.
            return (System.getProperty(name));
        } catch (SecurityException sex) {
            DebugLog.logExceptionAt(sex, DebugLog.Level2.WARN);
            return (defValue);
        }
    }

    /**
     * Gets type constant describing current OS
     */
    public static final int getOsType() {
        return osType;
    }

    /**
     * Opens existing file using the platform file manager.
     * @param file file to open
     * @return true if the file was opened
     */
    private static boolean openExistingFile(File file) {
        try {
            // The existence check comes before building the URL so a missing file is logged and
            // not launched.
            if (true == file.exists()) {
                return launchUrl(file.getAbsoluteFile().toURI().toURL());
            } else {
                DebugLog.logAt("Try to open not existing file: " + file, DebugLog.Level2.WARN, true);
            }
        } catch (SecurityException sex) {
            DebugLog.logExceptionAt(sex, DebugLog.Level2.WARN);
        } catch (MalformedURLException muex) {
            DebugLog.logExceptionAt(muex, DebugLog.Level2.WARN);
        }
        return (false);
    }

    /**
     * Shows specified filesystem item using preferred filesystem manager.
     * @param fileOrFolder FS item to show, one of existing files or folders
     * @return true if everything was ok, and target item was shown.
     */
    public static final boolean exploreFile(File fileOrFolder) {
        // Traversable items, such as folders, and plain files are opened.
        if (true == fileSystemView.isTraversable(fileOrFolder) || fileOrFolder.isFile()) {
            return (openExistingFile(fileOrFolder));
        }
        DebugLog.logAt("Cannot explore not-Traversable file system item: " + fileOrFolder,
                DebugLog.Level2.ERROR, true);
        return (false);
    }

    /**
     * Executes specified command
     * @see Runtime#getRuntime()
     * @see Runtime#exec(java.lang.String) 
     */
    public static Process execCommand(String command, boolean waitForCompletion) {
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(command);
            if (true == waitForCompletion) {
                // Blocks the calling thread until the process ends.
                int exitValue = proc.waitFor();
                if (0 != exitValue) {
                    DebugLog.logAt("Process '" + command + "' returns: " + exitValue,
                            DebugLog.Level2.WARN, false);
                }
            }
        } catch (Exception ex) {
            DebugLog.logExceptionAt(ex, DebugLog.Level2.ERROR);
            proc = null;
        }
        return (proc);
    }

    /**
     * Executes specified command, passing each element as a separate argument
     * @see Runtime#exec(java.lang.String[])
     */
    private static Process execCommand(String[] command, boolean waitForCompletion) {
        Process proc = null;
        try {
            // The array form passes each element as its own argument, so a URL containing spaces
            // is not split.
            proc = Runtime.getRuntime().exec(command);
            if (true == waitForCompletion) {
                int exitValue = proc.waitFor();
                if (0 != exitValue) {
                    DebugLog.logAt("Process '" + command[0] + "' returns: " + exitValue,
                            DebugLog.Level2.WARN, false);
                }
            }
        } catch (Exception ex) {
            DebugLog.logExceptionAt(ex, DebugLog.Level2.ERROR);
            proc = null;
        }
        return (proc);
    }

    /**
     * Opens specified URL if supported by Desktop
     */
    public static boolean openSupportedUrl(URL url) {
        // Check protocol type
        String protocol = url.getProtocol();
        if ((false == protocolHttp.equalsIgnoreCase(protocol)) &&
                (false == protocolHttps.equalsIgnoreCase(protocol)) &&
                (false == protocolMailto.equalsIgnoreCase(protocol))) {
            // unsupported protocol type
            DebugLog.logAt("Unknown/unsupported Protocol: " + protocol, DebugLog.Level2.ERROR, true);
            return (false);
        } else {
            // open page in default web browser
            return (launchUrl(url));
        }
    }

    /**
     * Converts string to URL (http by default) and opens it
     */
    public static boolean openUrlString(String urlString) {
        try {
            // add "http://" protocol for input without protocol
            URL url = toUrl(urlString, DesktopUtils.protocolHttp);
            return (DesktopUtils.openSupportedUrl(url));
        }
        catch (MalformedURLException muex) {
            DebugLog.logExceptionAt (muex, DebugLog.Level2.ERROR);
            return false;
        }
    }

    /**
     * Implementation of URL opening for supported platforms.
     */
    private static boolean launchUrl(URL url) {
        String[] command = null;
        try {
            switch (osType) {
                case osWindows:
                    // File URLs go to the file explorer and other URLs to the URL handler.
                    if (protocolFile.equalsIgnoreCase(url.getProtocol())) {
                        // file urls are passed as a single argument
                        command = new String[] {"explorer", url.toString()};
                    } else {
                        command = new String[] {"rundll32", "url.dll,FileProtocolHandler", url.toString()};
                    }
                    // falls through to run the command
                case osLinux:
                    // Windows reaches this case with command already set; only Linux builds its
                    // own command here.
                    if (null == command) {
                        command = new String[] {"kfmclient", "exec", url.toString()};
                    }
                    // With waitForCompletion true, a non-zero exit code is only logged, and a
                    // process that ran still counts as success.
                    if (null != execCommand(command, true)) {
                        return (true);
                    }
                    // execution was fail
                    break;
                // The method is static, so the invoke target is null.
                case osMac:
                    if (null != openUrlMethod) {
                        Object args[] = new Object[1];
                        args[0] = url.toString();
                        openUrlMethod.invoke(null, args);
                        return (true);
                    } else {
                        DebugLog.logAt("Current OS does not support File system management!",
                                DebugLog.Level2.WARN, true);
                    }
                    break;
                default:
                    // Unix and unknown systems are not handled and always return false.
                    DebugLog.log("Unsupported platform: " + osName);
                    return (false);
            }
        } catch (Throwable thr) {
            DebugLog.logExceptionAt(thr, DebugLog.Level2.ERROR);
        }
        DebugLog.logAt("Fail to open url: " + url, DebugLog.Level2.WARN, true);
        return (false);
    }

    /**
     * Checks whether current OS belongs to the Windows family
     */
    public static final boolean isWindowsFamily() {
        return (osWindows == osType);
    }

    /**
     * Converts string to protocol Url.
     * @param url - string to convert
     * @param defaultProtocol - work as follows:
     * <li>null - protocol string required (and string must start with it)</li>
     * <li>otherwise used as protocol if the string has none; "mailto" is
     * joined without slashes</li>
     */
    public static URL toUrl(String url, String defaultProtocol) throws MalformedURLException {
        URL result = null;
        try {
            result = new URL(url);
        } catch (MalformedURLException muex) {
            // retried below with the default protocol
            if (null == defaultProtocol) {
                throw muex;
            }
        }
        if ((null == result) || (null == result.getProtocol())) {
            if (null != defaultProtocol) {
                // Mailto takes the form "mailto:name", with no slashes.
                if (true == protocolMailto.equalsIgnoreCase(defaultProtocol)) {
                    result = new URL(defaultProtocol + ":" + url);
                } else {
                    result = new URL(defaultProtocol + "://" + url);
                }
            }
        }
        // A null defaultProtocol has already rethrown above, so result is not null here.
        if (null == result.getProtocol()) {
            // defaultProtocol must not be null - see code above
            throw new MalformedURLException("Cannot find protocol: " + result);
        }
        return (result);
    }

    public static final void openTarget (String target, boolean isUrl)  {
        boolean result = isUrl ? DesktopUtils.openUrlString(target) :
                DesktopUtils.exploreFile(new File(target));
        System.err.println("Open: " + target + " -> " + String.valueOf(result));
        try {
            // Pauses one second after the launch attempt, and ignores any interrupt.
            Thread.sleep(1000);
        } catch (InterruptedException ix) {
        }
    }

}
