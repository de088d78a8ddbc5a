package qnext.external.services.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.CRC32;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.text.util.StringUtils;

import sun.awt.shell.ShellFolder;

/**
 * This class has some utilities for parsing file names.
 */
public class FileUtils
{
    /**
     * Read once, when the class loads, from Desktop's OS detection.
     */
    private static final transient boolean WINDOWS_PLATFORM = Desktop.isWindowsPlatform();
    private static final transient FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    /**
     * This set is used both for validation and for replacement in buildFileName.
     */
    private static final char[] INVALID_FILENAME_CHARS = {
        '/', '\\', ':', '*', '?', '"', '<', '>', '|', '\0'};

    private static final String[] SHORTCUT_EXTENSIONS = {".lnk", ".pif", ".url"};
    /**
     * This is the length of ".lnk", which isShortcut uses as a quick lower bound on path length.
     */
    private static final int SHORTCUT_PATH_MIN_LENGTH = SHORTCUT_EXTENSIONS[0].length();

    /** get the extension of a file, if any. */
    public static String getFileExtension(File f) {
        return getExtension((f != null) ? f.getName() : null);
    }

    /** get the extension of a file, if any. */
    public static String getExtension(final String s) {
        String ext = null;
        if (s != null && s.length() != 0) {
            int i = s.lastIndexOf('.');
            if (i > 0 && i < s.length() - 1) {
                ext = s.substring(i + 1).toLowerCase();
            }
        }
        return ext;
    }

    /**
     * Normalize path by replacing multiple occurrences of any file
     * separator characters with one character. Do this by calling
     * {@link StringUtils#filter(java.lang.String s, char c)} for
     * file separator character.
     *
     * @param path string to filter
     * @param targetSeparator final character that must be used
     * @return filtered string
     */
    public static final String normalizePath(final String path, final char targetSeparator) {
        String result = path;
        // Both the platform separator and the forward slash become the target separator, and then
        // CharFilter collapses repeated separators.
        if (targetSeparator != Desktop.fileSeparatorChar)
            result = result.replace(Desktop.fileSeparatorChar, targetSeparator);
        if (targetSeparator != Desktop.forwardSlash)
            result = result.replace(Desktop.forwardSlash, targetSeparator);
        return StringUtils.filter(result, targetSeparator);
    }

    /**
     * Check whether the given path have a separator character
     * at the end of string and append a given separator
     * to the path if does not have a last separator.
     *
     * @param path a path as string to be checked,
     * @param separator character that should be appended
     * @return filtered string if needed, or original (if no changes needed)
     */
    public static String appendSeparatorIfMissing(final String path, final char separator) {
        final int length = path.length();
        // An empty path becomes "/" whatever separator was asked for.
        if (length <= 0) return String.valueOf(Desktop.forwardSlash);

        if (path.charAt(length - 1) != separator)
            return path + separator;
        else
            return path;
    }

    public static String getInvalidFileNameChars() {
        return new String(INVALID_FILENAME_CHARS);
    }

    public static boolean isValidFileName(final String name) {
        if (null == name || name.length() < 1)
            return false; // must not be null or empty
        return hasNoInvalidChars(name);
    }

    public static boolean hasNoInvalidChars(final String name) {
        // A leading or trailing space makes the name invalid even when it has no bad characters.
        if (false == name.startsWith(" ") && false == name.endsWith(" ")) {
            // does not start with a space or end with it
            for (int i = 0; i < INVALID_FILENAME_CHARS.length; ++i)
                if (-1 != name.indexOf(INVALID_FILENAME_CHARS[i])) return false; // invalid char found
            return true;
        }
        return false;
    }

    public static final String normalizeDirPath(final String path, final char targetSeparator) {
        return appendSeparatorIfMissing(normalizePath(path, targetSeparator), targetSeparator);
    }

    /**
     * Returns whether the parent directory contains the child file.<br>
     * If the files are the same, then it is a false result:
     * two different paths pointed to the same real (canonical) path
     * are not parent for each other.
     */
    public static final boolean isDirectParent(final File parentFile, final File childFile) {
        // These checks make a null argument fail here, with a plain NullPointerException, before
        // the file system view is asked.
        if (null == parentFile) throw new NullPointerException();
        if (null == childFile) throw new NullPointerException();
        return fileSystemView.isParent(parentFile, childFile);
    }

    /**
     * Returns whether the ancestor directory is an ancestor of the
     * file.<br>
     * If the files are the same, then it is a false result:
     * two different paths pointed to the same real (canonical) path
     * are not parent for each other.
     */
    public static final boolean isAncestorDirectory(final File ancestorFile, final File childFile) {
        if (null == ancestorFile) throw new NullPointerException();
        if (null == childFile) throw new NullPointerException();

        boolean result = false;
        File current = childFile;
        // The walk goes up through the view's parents until one is a direct child of the ancestor.
        // It stops when there is no parent, so the child itself never counts as its own ancestor.
        while (null != current) {
            if (result = (isDirectParent(ancestorFile, current)))
                break;
            else
                current = fileSystemView.getParentDirectory(current);
        }
        return result;
    }

    /** replace or append the extension of the filename (will not replace dots in
     * the middle of the filename). Will not process a null filename. */
    public static String replaceExtension(final String fileName, final String newExtension) {
        // "a.b.txt" with "png" becomes "a.b.png"; "name." and "name" become "name.png".
        int i = fileName.lastIndexOf('.');
        String ext = !newExtension.startsWith(".") ? ("." + newExtension) : newExtension;
        if (!(i >= 0 && i < fileName.length() - 1)) {
            return fileName + ext;
        }
        else {
            return fileName.substring(0, i) + ext;
        }
    }

    /** Read JAR manifest from given file, JarFile main attributes also
     *  may be read from it if present */
    public static Manifest readManifest(File file) {
        Manifest mf = null;
        try (JarFile jf = new JarFile(file)) {
            mf = jf.getManifest();
        }
        catch (IOException x) {
            // file may not be a jar file
        }
        return mf;
    }

    public static String getJarVersion(String jarName) {
        Manifest mf = readManifest(new File(jarName));
        return (null != mf) ? mf.getMainAttributes().getValue(JAR_VERSION_ATTRIBUTE) : null;
    }

    public static String getFormattedJarVersion(String jarName, String pattern[]) {
        String v = getJarVersion(jarName);
        return (null == v) ? null : formatVersion(v, pattern);
    }

    /**
     * Each pattern element formats the next run of digits. Parsing for that element stops at the
     * first character that is not a digit, and that character is skipped. Version "1.2" with three
     * patterns "0","0","00" gives "1.2.00". A separator at the start, or two separators in a row,
     * leave an empty run, which counts as 0.
     */
    private static String formatVersion(String v, String pattern[]) {
        StringBuffer sb = new StringBuffer();
        char digits[] = v.toCharArray();
        int dl = digits.length;
        int pl = pattern.length;
        int n = 0;
        DecimalFormat numberFormat = new DecimalFormat();
        for (int pi = 0; pi < pl; pi++) {
            String p = pattern[pi];
            Long l = null;
            if (n < dl) {
                StringBuffer d = new StringBuffer();
                for (; n < dl; n++) {
                    char c = digits[n];
                    if ('0' > c || '9' < c) {
                        // skip the separator
                        n++;
                        break;
                    }
                    d.append(c);
                }
                String ds = d.toString();
                // The number is built only from digits, so it is never negative.
                l = ds.length() > 0 ? new Long(ds) : new Long(0);
            }
            else
                l = new Long(0);
            numberFormat.applyPattern(p);
            sb.append(numberFormat.format(l));
            if (pi < pl - 1) sb.append('.');
        }
        return sb.toString();
    }

    public final static String JAR_VERSION_ATTRIBUTE = "Jar-Version";

    public static String getManifestJarVersion(String jarName) {
        File jarFile = new File(jarName);
        Manifest mf = null;
        try {
            // This reads a plain manifest file rather than a JAR. The stream is not closed.
            mf = new Manifest(new FileInputStream(jarFile));
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {
        }
        return (null != mf) ? mf.getMainAttributes().getValue(JAR_VERSION_ATTRIBUTE) : null;
    }

    public static String getFormattedManifestVersion(String jarName, String pattern[]) {
        String v = getManifestJarVersion(jarName);
        return (null == v) ? null : formatVersion(v, pattern);
    }

    public static final boolean isSafelyTraversable(File file) {
        boolean result = false;
        try {
            // Windows shortcuts are never treated as traversable, even when they point to folders.
            if (true == Desktop.isWindows() && isShortcut(file))
                result = false;
            else
                result = fileSystemView.isTraversable(file);
        }
        catch (SecurityException x) {
            DebugLog.log(x.getMessage(), DebugLog.LogLevel.WARN, false);
        }
        catch (Exception x) {
            DebugLog.log(x, DebugLog.LogLevel.WARN);
        }
        return result;
    }

    public static final boolean isShortcut(File file) {
        if (Desktop.isWindows()) {
            final String filename = file.getPath();
            // A path no longer than the extension itself cannot carry a name before it.
            if (filename.length() <= SHORTCUT_PATH_MIN_LENGTH)
                return false;
            else
                return (-1 != StringUtils.findExtension(filename, SHORTCUT_EXTENSIONS, WINDOWS_PLATFORM));
        }
        else {
            boolean result = false;
            try {
                // Off Windows, links are recognised through ShellFolder, and any failure counts as
                // not a link.
                if (false == file.exists()) return false;
                ShellFolder sh = ShellFolder.getShellFolder(file);
                result = sh.isLink();
            }
            catch (SecurityException x) {
                DebugLog.log(x.getMessage(), DebugLog.LogLevel.WARN, false);
            }
            catch (Exception x) {
                DebugLog.log(x, DebugLog.LogLevel.WARN);
            }
            return result;
        }
    }

    public static final String readFileText(File file, boolean appendTails) throws IOException {
        return readFileBuffer(file, appendTails).toString();
    }

    public static final List readLines(File textFile, String charset, List lines) {
        Scanner s = null;
        String line = null;
        // The caller's list is extended in place. Empty lines are dropped, and null is returned if
        // the file is missing.
        if (null == lines) lines = new ArrayList();
        try {
            if (null != charset)
                s = new Scanner(textFile, charset);
            else
                s = new Scanner(textFile);
            while (s.hasNextLine()) {
                line = s.nextLine();
                if (null != line && line.length() > 0) lines.add(line);
            }
        }
        catch (FileNotFoundException e) {
            DebugLog.log(e, DebugLog.LogLevel.ERROR);
            return null;
        } finally {
            if (null != s) s.close();
        }
        return lines;
    }

    public static final StringBuffer readFileBuffer(File file, boolean appendTails) throws IOException {
        // The file length is only a first capacity; a file over 2 GB would give the int cast a
        // wrong value.
        StringBuffer sb = new StringBuffer((int) file.length());
        // readLine decodes each byte as one char, so multi-byte encodings come out garbled. The
        // file is closed once reading ends.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        String line = null;
        try {
            do {
                line = raf.readLine();
                if (null != line) {
                    sb.append(line);
                    if (true == appendTails)
                        sb.append(Desktop.lineSeparator);
                }
            } while (null != line);
        }
        finally {
            raf.close();
        }
        return sb;
    }

    public static final boolean writeString(String content, File file, boolean append, final String charset) {
        BufferedWriter bw = null;
        boolean result = false;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), charset));
            bw.write(content);
            result = true;
        }
        catch (Throwable x) {
            DebugLog.log("", DebugLog.LogLevel.ERROR, true);
            result = false;
        }
        finally {
            if (null != bw) {
                try {
                    bw.close();
                }
                catch (IOException x) {
                    DebugLog.log(x);
                }
            }
        }
        return result;
    }

    public static final boolean writeString(String content, File file, boolean append) {
        BufferedWriter bw = null;
        boolean result = false;
        try {
            bw = new BufferedWriter(new FileWriter(file, append));
            bw.write(content);
            result = true;
        }
        catch (Throwable x) {
            DebugLog.log("", DebugLog.LogLevel.ERROR, true);
            result = false;
        }
        finally {
            if (null != bw) {
                try {
                    bw.close();
                }
                catch (IOException x) {
                    DebugLog.log(x);
                }
            }
        }
        return result;
    }

    public static final String buildFileName(String name, int number, int maxLength, char replaceChar) {
        // Only a name at or over maxLength is cut. The cut leaves room for the digits of number,
        // approximated as number/10+1: for 5 that is 1, for 12 it is 2.
        if (maxLength > 0 && name.length() >= maxLength && number > -1) {
            int ml = maxLength - (number / 10 + 1);
            name = name.substring(0, ml);
        }
        if (number > -1) name += number;
        // A NUL replaceChar leaves invalid characters in place.
        if ('\0' != replaceChar) {
            for (int i = 0; i < INVALID_FILENAME_CHARS.length; ++i)
                name = name.replace(INVALID_FILENAME_CHARS[i], replaceChar);
        }
        return name;
    }

    /**
     * Return human-readable representation of file path.
     * <br>
     * Platform-dependent implementation: on Windows return path
     * using locale-specific name for the special known dir
     * names (like Desktop, My Documents, etc.)
     *
     * @param file any file in the file system
     * @return the path as string
     */
    public static final String getDisplayPath(File file) {
        if (null != file) {
            StringBuffer sb = new StringBuffer();
            appendDisplayPath(file, sb);
            return sb.toString();
        }
        else
            throw new IllegalArgumentException("Invalid file");
    }

    private static final void appendDisplayPath(File file, StringBuffer to) {
        // The path is built root-first by recursion, and every element, the last one included, is
        // followed by a separator.
        File parentDir = fileSystemView.getParentDirectory(file);
        if (null == parentDir) parentDir = file.getParentFile();
        if (null != parentDir)
            appendDisplayPath(parentDir, to);
        else if (false == fileSystemView.isRoot(file))
            DebugLog.log("getParent() returns null for not root item: " + file.getPath(), DebugLog.LogLevel.WARN, true);
        to.append(fileSystemView.getSystemDisplayName(file));
        to.append(Desktop.fileSeparatorChar);
    }

    public static File hideFile(File file) {
        if (null != file && file.exists() && false == file.isHidden()) {
            switch (Desktop.getOsType()) {
                case Desktop.OS_WINDOWS:
                    try {
                        // The attribute change runs asynchronously; the same File is returned
                        // whether it succeeds or not.
                        Runtime.getRuntime().exec(new String[] {"ATTRIB.EXE", "+H", file.getPath()});
                    }
                    catch (IOException x) {
                        DebugLog.log(x, DebugLog.LogLevel.WARN);
                    }
                    break;
                case Desktop.OS_MAC:
                case Desktop.OS_LINUX:
                case Desktop.OS_UNIX:
                    // on Linux/Unix, dot-started files are hidden
                    File hid = new File(file.getParentFile(), '.' + file.getName());
                    if (file.renameTo(hid)) file = hid;
                    break;
            }
        }
        return file;
    }

    /**
     * Compute CRC-32 for the stream of data
     * from a given file.
     *
     * @param file the file to compute stream
     * @param maxSize maximum number of bytes to read from file
     * @return CRC-32 for the file
     */
    public static long computeCrc32(File file, long maxSize) throws IOException {
        // Reading is capped at 4 MB whatever maxSize is. Only the part of the last buffer within
        // the limit goes into the checksum.
        long readSize = Math.min(maxSize, 4 << 20); // limit to 4MB
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[1<<20];
        int count = 0;
        while (readSize > 0) {
            count = bis.read(buffer);
            if (count < 0) break;
            crc.update(buffer, 0, (int) Math.min(count, readSize));
            readSize -= count;
        }
        // The stream stays open if a read throws.
        bis.close();
        return crc.getValue();
    }

    public static boolean copyFile(File srcFile, File dstFile) {
        try {
            FileInputStream fis = new FileInputStream(srcFile);
            FileOutputStream fos = new FileOutputStream(dstFile);
            // copyStream closes both streams even when the copy fails.
            copyStream(fis, fos);
            return true;
        }
        catch (Throwable x) {
            DebugLog.log("", DebugLog.LogLevel.ERROR, true);
        }
        return false;
    }

    /**
     * Read data from the source stream and write to destination stream.
     * Method will close both input and output streams before completion.
     * 
     * @param in source input stream
     * @param out destination output stream
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            // Wrapping is skipped for a stream that is already buffered, to avoid double
            // buffering.
            if (false == in instanceof BufferedInputStream) in = new BufferedInputStream(in);
            byte[] buffer = new byte[1<<17]; // 128K
            int count = 0;
            while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
        } finally {
            try { in.close(); } catch (IOException x) { DebugLog.log(x); }
            try { out.close(); } catch (IOException x) { DebugLog.log(x); }
        }
    }
}
