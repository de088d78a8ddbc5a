package com.zalrelix.dependent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Opens URLs and files through the Mac OS file manager, when it is available
 *
 */
public final class MacLauncher {

    /**
     * Holds the String class once looked up; filled on the first call to initOpenMethod.
     */
    static Class stringClass;

    public static final String HTTP_PREFIX = "http";

    public static final String FILE_PREFIX = "file";

    public static final String FTP_PREFIX = "ftp";

    // declared without an initializer so the static block's lookup is not reset afterwards
    private static Method openMethod;

    static {
        initOpenMethod();
    }

    /**
     * Finds a static openURL(String) method. Both class lookups run, so when both classes load the
     * second one wins. Any miss leaves openMethod null and only prints a warning.
     */
    static private final void initOpenMethod() {
        Class clazz = null;
        try {
            clazz = Class.forName("com.apple.eio.FileManager");
        } catch (ClassNotFoundException e) {
        }
        try {
            clazz = Class.forName("com.apple.mrj.MRJFileUtils");
        } catch (ClassNotFoundException e) {
        }
        if (null != clazz) {
            Class[] paramTypes = new Class[] {
                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass };
            try {
                openMethod = clazz.getMethod("openURL", paramTypes);
            } catch (NoSuchMethodException e) {
            }
        }
        if (null == openMethod) {
            System.err.println("Cannot init correctly File Manager");
        }
    }

    private static final URL buildUrl(String str, String httpOrFileOrFtp) throws MalformedURLException {
        URL retVal = null;
        try {
            retVal = new URL(str);
        } catch (MalformedURLException e) {
            if (null == httpOrFileOrFtp) {
                throw e;
            }
            System.err.println(e.getMessage());
        }
        if (null == retVal) {
            retVal = new URL(httpOrFileOrFtp + "://" + str);
        }
        return retVal;
    }

    /**
     * Open the specified url
     *
     * @param url
     * @throws IOException
     */
    public static void openUrl(URL url) throws IOException {
        if (null != openMethod) {
            try {
                System.out.println("Try to open: " + url);
                Object[] params = new Object[] { url.toString() };
                // The target is null, so openURL must be static. Any failure, including one thrown
                // inside openURL, is printed and rethrown as an IOException carrying only the url.
                openMethod.invoke(null, params);
                System.out.println("Open returns without exception");
                return;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException("Cannot open: " + url);
            }
        }
        // Always reached when class initialization found no open method.
        throw new IOException("Currebt OS does not support File system management!");
    }

    /**
     * Open the specified url, treated as a file url if it has no protocol
     *
     * @param url
     * @throws IOException
     */
    public static void openFile(String url) throws IOException {
        openUrl(buildUrl(url, FILE_PREFIX));
    }

    /**
     * Open the specified url, treated as an http url if it has no protocol
     *
     * @param url
     * @throws IOException
     */
    public static void openHttp(String url) throws IOException {
        openUrl(buildUrl(url, HTTP_PREFIX));
    }

    /**
     * Turns a missing class into NoClassDefFoundError, keeping the original exception as its
     * cause.
     */
    static Class classForName(String fsname) {
        try {
            return Class.forName(fsname);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
