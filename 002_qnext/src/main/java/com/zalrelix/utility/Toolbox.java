/*
 * Static helpers used across the application: platform detection, locating the running class file
 * or jar, checking that each signed jar entry verifies against given keys, encryption that hides
 * its key inside the output, gzip and Java serialization round trips, CRC listings of jar classes,
 * and small Swing, string and formatting helpers. The shared state is osName, read once when the
 * class loads, and one NumberFormat that bytesToDisplay reconfigures on every call. Encrypted
 * blobs from encryptData(byte[], int) and encryptFile share one layout, which decryptData(byte[],
 * int) and decryptFile take apart: an offset header, then ciphertext with the key spliced in at
 * that offset. Bytes from a peer are deserialized only after each class name passes
 * isPeerClassAllowed.
 */
package com.zalrelix.utility;

import com.zalrelix.crypto.CipherEngine;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Holds only static members; the int constants are the codes getOS returns.
 */
public class Toolbox {
    public static final int UNKNOWN = 0;
    public static final int WINDOWS = 1;
    public static final int LINUX = 2;
    public static final int SOLARIS = 3;
    public static final int MAC = 4;
    
    /**
     * A class URL starts with this when the class is loaded from a jar on the local file system;
     * getExecutablePath and getExecutableJar branch on it.
     */
    private static final String jarPrefix = "jar:file:/";
    
    /**
     * Reused by every bytesToDisplay call, which sets it to exactly one fraction digit each time;
     * it formats in the default locale.
     */
    private static NumberFormat numberFormat = NumberFormat.getNumberInstance();
    /**
     * Lowercased once so the substring tests in getOS ignore case.
     */
    private static String osName = System.getProperty("os.name").toLowerCase();
    
    /**
     * The tests run in order and the first match wins; a name such as Mac OS X matches mac, and a
     * name matching none gives UNKNOWN.
     */
    public static int getOS() {
        if (osName.indexOf("win") >= 0) {
            return WINDOWS;
        } else if (osName.indexOf("linux") >= 0) {
            return LINUX;
        } else if (osName.indexOf("solaris") >= 0) {
            return SOLARIS;
        } else if (osName.indexOf("mac") >= 0) {
            return MAC;
        } else {
            return UNKNOWN;
        }
    }
    
    /**
     * Two nulls are equal and one null is not; on Windows names compare ignoring case, so README
     * and readme match, and elsewhere they compare exactly.
     */
    public static boolean filenameEquals(String s1, String s2) {
        if ((s1 == null) && (s2 == null))
            return true;
        if ((s1 == null) || (s2 == null))
            return false;
        if (getOS() == WINDOWS)
            return (s1.equalsIgnoreCase(s2));
        else
            return (s1.equals(s2));
    }

    /**
     * Throws and catches at once only so printStackTrace prints the message with the stack of the
     * call site; nothing reaches the caller.
     */
    public static void reportException(String message) {
        try {
            throw new Exception(message);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static String getExecutablePath(Class resourceClass) throws Exception {
        // Absolute resource path of the class file, e.g. com.x.Y becomes /com/x/Y.class.
        String classFilename = "/" + resourceClass.getName().replace('.', '/') + ".class";
    // The URL is file:/C:/app/com/x/Y.class for a loose class, or
    // jar:file:/C:/app/app.jar!/com/x/Y.class for one inside a jar.
    URL url  = resourceClass.getResource(classFilename);
        if (url == null)
            throw new Exception("Resource not found: " + classFilename);
        String urlStr = url.toExternalForm();
        boolean ltp = urlStr.startsWith(jarPrefix);
        // Cuts at the first slash to drop the scheme, leaving C:/app/com/x/Y.class or
        // C:/app/app.jar!/com/x/Y.class for the examples above.
        int index = urlStr.indexOf("/");
        String path = urlStr.substring(index + 1);
        // Removing the class path suffix leaves C:/app for a loose class and C:/app/app.jar! for a
        // jar.
        path = path.substring(0, path.length() - classFilename.length());
        // For a jar, drops the jar file name so only its directory remains.
        if (ltp)
            path = path.substring(0, path.lastIndexOf("/"));
        // A trailing slash lets callers append a file name, as getExecutableJar does with
        // defaultFilename.
        if (! path.endsWith("/"))
            path = path + "/";
        // Only %20 is decoded; other percent escapes stay as they are.
        return path.replaceAll("%20", " ");
    }
    
    /**
     * Outside a jar it returns null when nullIfNotJar is set, otherwise the class directory from
     * getExecutablePath joined with defaultFilename.
     */
    public static String getExecutableJar(Class resourceClass, boolean nullIfNotJar, String defaultFilename) throws Exception {
        String classFilename = "/" + resourceClass.getName().replace('.', '/') + ".class";
    URL url  = resourceClass.getResource(classFilename);
        if (url == null)
            throw new Exception("Resource not found: " + classFilename);
        String urlStr = url.toExternalForm();
        if (! urlStr.startsWith(jarPrefix)) {
            if (nullIfNotJar)
                return null;
            return getExecutablePath(resourceClass) + defaultFilename;
        }
        // Strips jar:file:/ and then the tail; the extra 1 also removes the !, so
        // jar:file:/C:/app/app.jar!/com/x/Y.class yields C:/app/app.jar.
        String path = urlStr.substring(jarPrefix.length());
        return path.substring(0, path.length() - classFilename.length() - 1).replaceAll("%20", " ");
    }

    /**
     * Reads each entry outside META-INF fully, then requires its first certificate to verify
     * against one of pubKey; an unsigned or unknown entry throws and stops the scan. Passing
     * entries are cached in extLoader, and with preload the recorded classes are loaded in the
     * finally block, so after a failure those recorded before it are still loaded.
     */
    public static void verifyJar(String filename, PublicKey[] pubKey,
            boolean required, ExternalLoader extLoader, boolean preload) throws Exception {
        ArrayList classes = new ArrayList();
        // A null filename, as getExecutableJar returns with nullIfNotJar when running from loose
        // classes, is fatal only when required is set.
        if (filename == null) {
            if (required)
                throw new Exception("Application requires a digitally signed jar to execute");
            return;
        }
        JarFile jar = new JarFile(new File(filename));
        InputStream stream = null;
        try {
            Enumeration e = jar.entries();
            while (e.hasMoreElements()) { // iterate through each entry in the Jar
                JarEntry entry = (JarEntry) e.nextElement();
                // The manifest and signature files under META-INF are skipped; the test ignores
                // case.
                if (entry.getName().toUpperCase().startsWith("META-INF"))
                    continue;
                // Entries of size 0, such as directories, hold nothing to check. The size comes
                // from the entry header and is cast to int.
                if (entry.getSize() == 0)
                    continue;
                byte[] bytes = new byte[(int) entry.getSize()];
                int index = 0;
                stream = jar.getInputStream(entry);
                // The entry must be read to its end first, because JarEntry.getCertificates only
                // reports signers once the entry's stream has been fully read.
                while (index != bytes.length)
                    index += stream.read(bytes, index, bytes.length - index);
                // A null array means the entry carries no signature.
                Certificate[] certs = entry.getCertificates();
                if (certs == null)
                    throw new Exception("Jar entry does not contain a valid signature: " + entry.getName());
                boolean verified = false;
                // Only the first certificate is checked; verify throws on a key mismatch, which is
                // swallowed so the next key is tried.
                for (int j = 0; j < pubKey.length; j++) { // verify jar entry against trusted keys
                    try {
                        certs[0].verify(pubKey[j]);
                        verified = true;
                        break;
                    } catch (Exception ex) {
                    }
                }
                if (! verified)
                    throw new Exception("Jar entry does not contain a known signature: " + entry.getName());
                stream.close();
                String className = entry.getName();
                if (className.endsWith(".class")) {
                    // Turns com/x/Y.class into com.x.Y; replace keeps the length, so length minus
                    // 6 still drops exactly .class.
                    className = className.replace('/', '.').substring(0, className.length() - 6);
                    classes.add(className); // only entries that passed verification are recorded
                }
                // Non-class resources are cached too, under their slash-separated entry name.
                if (extLoader != null)
                    extLoader.cacheClassBytes(className, bytes);
            }
        } finally {
            // Closing the jar and the last stream is best effort; close errors are ignored.
            try {
                if (jar != null)
                    jar.close();
                if (stream != null)
                    stream.close();
            } catch (IOException ex) {
            }
            if (preload) {
                // Loads through extLoader when one was given, otherwise through the system class
                // loader; a class that fails to load is skipped.
                ClassLoader loader = extLoader != null ? extLoader : ClassLoader.getSystemClassLoader();
                for (int i = 0; i < classes.size(); i++) // preload all previously recorded classes
                    try { loader.loadClass((String) classes.get(i)); } catch(Throwable t) {}
            }
        }
    }
    
    /**
     * Single-key form; wraps pubKey in a one-element array.
     */
    public static void verifyJar(String filename, PublicKey pubKey,
            boolean required, ExternalLoader extLoader, boolean preload) throws Exception {
        verifyJar(filename, new PublicKey[]{pubKey}, required, extLoader, preload);
    }

    /**
     * Preferred, minimum and maximum sizes are all width by height, so layouts neither stretch nor
     * shrink it; it is transparent and disabled, serving only as filler.
     */
    public static JPanel createPlaceHolder(int width, int height) {
        Dimension size = new Dimension(width, height);
        JPanel buffer = new JPanel();
        buffer.setPreferredSize(size);
        buffer.setMinimumSize(size);
        buffer.setMaximumSize(size);
        buffer.setOpaque(false);
        buffer.setEnabled(false);
        return buffer;
    }

    /**
     * A fresh CipherEngine is keyed with key; any failure, including a rejected key, gives null
     * instead of an exception.
     */
    public static byte[] encryptData(byte[] data, byte[] key) {
        try {
            CipherEngine ci = new CipherEngine();
            ci.init(key);
            return ci.encrypt(data);
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Inverse of encryptData(byte[], byte[]) with the same key; null on any failure.
     */
    public static byte[] decryptData(byte[] encryptedData, byte[] key) {
        try {
            CipherEngine ci = new CipherEngine();
            ci.init(key);
            return ci.decrypt(encryptedData);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Result layout: offset header, ciphertext[0, offset), the key, ciphertext[offset, end). With
     * 20 ciphertext bytes, a 16-byte key, offset 7 and a 4-byte header this is 4 + 7 + 16 + 13 =
     * 40 bytes.
     */
    public static byte[] encryptData(byte[] data, int keyBits) { // scrambles key throughout the data
        try {
            byte[] key = CipherEngine.generateKey(keyBits);
            byte[] encryptedData = encryptData(data, key);
            
            // Offset lies in [0, length) via Math.random; empty ciphertext gives 0.
            int offset = (int) (Math.random() * encryptedData.length);
            byte[] offsetArray = BitStream.intToBytes(offset);
            byte[] mangledData = new byte[offsetArray.length + key.length + encryptedData.length];
            System.arraycopy(offsetArray, 0, mangledData, 0, offsetArray.length);
            System.arraycopy(encryptedData, 0, mangledData, offsetArray.length, offset);
            System.arraycopy(key, 0, mangledData, offsetArray.length + offset, key.length);
            System.arraycopy(encryptedData, offset, mangledData, offsetArray.length + offset + key.length, encryptedData.length - offset);
            return mangledData;
        } catch (Exception ex) {
            // Any failure, such as a null result from encryptData, ends here as null.
            return null;
        }
    }
    
    /**
     * Reads the offset from the first 4 bytes, takes keyBits/8 key bytes starting at 4 + offset,
     * and joins the ciphertext around them. In the example above, keyBits 128 gives 16 key bytes
     * at 11 to 26 and 40 - 4 - 16 = 20 ciphertext bytes.
     */
    public static byte[] decryptData(byte[] mangledData, int keyBits) { // extracts the key scrambled into the data
        try {
            if (mangledData == null)
                return null;
            int offset = BitStream.bytesToInt(mangledData);
            
            // keyBits must equal the value used to encrypt, and generateKey must return keyBits/8
            // bytes, or the split falls in the wrong place.
            int keyLen = keyBits / 8;
            byte[] key = new byte[keyLen];
            System.arraycopy(mangledData, 4 + offset, key, 0, key.length);

            byte[] encryptedData = new byte[mangledData.length - 4 - key.length];
            System.arraycopy(mangledData, 4, encryptedData, 0, offset);
            System.arraycopy(mangledData, 4 + offset + key.length, encryptedData, offset, encryptedData.length - offset);
            
            byte[] data = decryptData(encryptedData, key);
            return data;
        } catch (Exception ex) {
            // An offset out of range or a short array raises an exception that ends as null.
            return null;
        }
    }
    
    /**
     * Reads the whole file, then writes the layout of encryptData(byte[], int) to
     * encryptedFilename; false when the file can't be read or any step fails.
     */
    public static boolean encryptFile(String filename, String encryptedFilename, int keyBits) { // scrambles key throughout the data
        try {
            // retrieve the bytes to encrypt
            byte[] data = FileTools.readFile(filename);
            if (data == null)
                return false;
            return encryptFile(data, encryptedFilename, keyBits);
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Same key-splicing steps as encryptData(byte[], int), but written to a file; the result is
     * FileTools.writeFile's, or false on any exception.
     */
    public static boolean encryptFile(byte[] data, String encryptedFilename, int keyBits) { // scrambles key throughout the data
        try {
            byte[] key = CipherEngine.generateKey(keyBits);
            byte[] encryptedData = encryptData(data, key);
            
            int offset = (int) (Math.random() * encryptedData.length);
            byte[] offsetArray = BitStream.intToBytes(offset);
            byte[] mangledData = new byte[offsetArray.length + key.length + encryptedData.length];
            System.arraycopy(offsetArray, 0, mangledData, 0, offsetArray.length);
            System.arraycopy(encryptedData, 0, mangledData, offsetArray.length, offset);
            System.arraycopy(key, 0, mangledData, offsetArray.length + offset, key.length);
            System.arraycopy(encryptedData, offset, mangledData, offsetArray.length + offset + key.length, encryptedData.length - offset);
            
            boolean ok = FileTools.writeFile(encryptedFilename, mangledData);
            return ok;
        } catch (Exception ex) {
            return false;
        }
    }
    
    /**
     * Reads the file and takes apart the layout written by encryptFile, as decryptData(byte[],
     * int) does; null when reading or any step fails.
     */
    public static byte[] decryptFile(String encryptedFilename, int keyBits) { // extracts the key scrambled into the data
        try {
            // retrieve the bytes to decrypt
            byte[] mangledData = FileTools.readFile(encryptedFilename);
            if (mangledData == null)
                return null;

            int offset = BitStream.bytesToInt(mangledData);
            
            int keyLen = keyBits / 8;
            byte[] key = new byte[keyLen];
            System.arraycopy(mangledData, 4 + offset, key, 0, key.length);

            byte[] encryptedData = new byte[mangledData.length - 4 - key.length];
            System.arraycopy(mangledData, 4, encryptedData, 0, offset);
            System.arraycopy(mangledData, 4 + offset + key.length, encryptedData, offset, encryptedData.length - offset);
            
            byte[] data = decryptData(encryptedData, key);
            return data;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Invokes the first method declared on objClass named methodName, moving up the superclasses
     * until one is invoked; overloads are not told apart by parameters, and getDeclaredMethods
     * returns methods in no set order.
     */
    public static Object objectReflection(Object obj, Class objClass, String methodName, Object[] args) {
        Object returnedObj = null;
        // The end of the superclass chain, after Object, gives null.
        if (objClass == null)
            return returnedObj;

        boolean methodFound = false;
        Method[] methods = objClass.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().compareTo(methodName) != 0)
                continue;
            // An inaccessible method or unfitting args throw here; the trace is printed, the loop
            // still stops, and since methodFound stays false the search goes on in the superclass.
            try {
                returnedObj = methods[i].invoke(obj, args);
                methodFound = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
        // recursively search in superclass
        if (! methodFound)
            returnedObj = objectReflection(obj, objClass.getSuperclass(), methodName, args);

        return returnedObj;
    }

    /**
     * Gzips in memory; finish writes the trailer, so the bytes are complete before toByteArray.
     * Null on an I/O error.
     */
    public static byte[] compressData(byte[] data) {
        try {
            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            GZIPOutputStream stream = new GZIPOutputStream(outBytes);
            stream.write(data);
            stream.finish();
            byte[] compressedData = outBytes.toByteArray();
            stream.close();
            return compressedData;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Inflates in 4 KB reads until read returns -1; a bad header or corrupt data ends as null.
     */
    public static byte[] decompressData(byte[] compressedData) {
        try {
            ByteArrayInputStream inBytes = new ByteArrayInputStream(compressedData);
            GZIPInputStream in = new GZIPInputStream(inBytes);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[4096];
            int read = 0;
            while ((read = in.read(buffer)) >= 0)
                out.write(buffer, 0, read);
            byte[] data = out.toByteArray();
            in.close();
            out.close();
            return data;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Closing flushes the object stream so the array is complete; null when obj or anything it
     * refers to can't be serialized.
     */
    public static byte[] objectToBytes(Object obj) {
        try {
            ByteArrayOutputStream bArrayOut = new ByteArrayOutputStream();
            ObjectOutputStream oArrayOut = new ObjectOutputStream(bArrayOut);
            oArrayOut.writeObject(obj);
            oArrayOut.close();
            return bArrayOut.toByteArray();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads an object back from its bytes. Its classes are those of the caller's class loader, so a
     * plug-in that sent one of its objects reads it back as its own class.
     */
    public static Object bytesToObject(byte[] bytes) {
        // getCallerClass names the class that called this method and needs RETAIN_CLASS_REFERENCE;
        // its loader resolves the stream's classes.
        return bytesToObject(bytes, StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getClassLoader());
    }

    /** Reads an object back from its bytes with the classes of the given class loader. */
    public static Object bytesToObject(byte[] bytes, final ClassLoader loader) {
        // Local bytes: no class filter.
        return bytesToObject(bytes, loader, false);
    }

    /** As above; bytes a peer sent (fromPeer) are read only in the classes isPeerClassAllowed admits. */
    public static Object bytesToObject(byte[] bytes, final ClassLoader loader, final boolean fromPeer) {
        try {
            ByteArrayInputStream bArrayIn = new ByteArrayInputStream(bytes);
            // resolveClass runs for each class descriptor before instances are built, so a
            // rejected name stops reading there.
            ObjectInputStream oArrayIn = new ObjectInputStream(bArrayIn) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // The peer check comes before any lookup, so a disallowed class is never
                    // loaded.
                    if (fromPeer && !isPeerClassAllowed(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "Class not permitted");
                    try {
                        // false leaves the class uninitialized; a class loader lacks falls back to
                        // the stream's default resolution.
                        return Class.forName(desc.getName(), false, loader);
                    } catch (ClassNotFoundException e) {
                        return super.resolveClass(desc);
                    }
                }
            };
            Object obj = oArrayIn.readObject();
            oArrayIn.close();
            return obj;
        } catch (Exception ex) {
            // Any failure, a rejected class included, returns null.
            return null;
        }
    }

    /**
     * Limits the classes accepted from a peer stream: qnext, java.lang and java.util classes, the
     * ImageIcon of an avatar or zone icon, primitives and their arrays.
     */
    public static boolean isPeerClassAllowed(String name) {
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        // Object element types come as Lname; so [Ljava.lang.String; is checked as
        // java.lang.String.
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        // Plain prefix matches on the name.
        return n.startsWith("qnext.") || n.startsWith("java.lang.") || n.startsWith("java.util.")
            || n.startsWith("javax.swing.ImageIcon");
    }

    /**
     * Builds name=crc; pairs for each .class entry in jar order, e.g. com/x/Y.class=123456;, with
     * the CRC32 as an unsigned value in a long.
     */
    public static final String generateCRCPackage(String filename) throws Exception {
        JarFile jar = new JarFile(new File(filename));
        InputStream stream = null;
        CRC32 crc = new CRC32();
        StringBuffer out = new StringBuffer();
        try {
            Enumeration e = jar.entries();
            while (e.hasMoreElements()) { // iterate through each entry in the Jar
                JarEntry entry = (JarEntry) e.nextElement();
                if (! entry.getName().endsWith(".class"))
                    continue;
                byte[] bytes = new byte[(int) entry.getSize()];
                int index = 0;
                stream = jar.getInputStream(entry);
                while (index != bytes.length)
                    index += stream.read(bytes, index, bytes.length - index);
                // One CRC32 is reused, so reset clears the previous entry.
                crc.reset();
                crc.update(bytes);
                out.append(entry.getName() + "=" + crc.getValue() + ";"); // CRC32 checksum
            }
        } catch (Throwable t) {
            // stop at the first failure and return the checksums collected so far
        } finally {
            try {
                if (jar != null)
                    jar.close();
                if (stream != null)
                    stream.close();
            } catch (IOException ex) {
            }
        }
        return out.toString();
    }

    /**
     * Moves rect in place, keeping its size, so it fits the primary screen. Right and bottom
     * overflow shift it back first, and the clamps to 0 run last, so a rect larger than the screen
     * sits at 0. With a 1024-wide screen, x 900 and width 300 give x 724.
     */
    public static Rectangle fitRectangleToScreen(Rectangle rect) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (rect.x + rect.width > screenSize.width)
            rect.x = screenSize.width - rect.width;
        if (rect.y + rect.height > screenSize.height)
            rect.y = screenSize.height - rect.height;
        if (rect.x < 0)
            rect.x = 0;
        if (rect.y < 0)
            rect.y = 0;
        return rect;
    }

    /**
     * On the event dispatch thread it runs at once, finishing before this returns; elsewhere it is
     * queued.
     */
    public static void invokeLater(Runnable runnable) {
        if (! SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(runnable);
        else
            runnable.run();
    }
    
    /**
     * On the event dispatch thread it runs directly, since SwingUtilities.invokeAndWait throws
     * there; elsewhere it blocks until done. Interruption or an error in the runnable is printed,
     * not rethrown.
     */
    public static void invokeAndWait(Runnable runnable) {
        try {
            if (! SwingUtilities.isEventDispatchThread())
                SwingUtilities.invokeAndWait(runnable);
            else
                runnable.run();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static boolean isValidEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0)
            return false;
        if (at >= email.length() - 1)
            return false;
        if (email.substring(at + 1).indexOf("@") >= 0)
            return false;
        if (email.substring(at + 1).indexOf(".") < 0)
            return false;
        if (email.endsWith("."))
            return false;
        return true;
    }
    
    /**
     * Literal, non-regex replacement; sub marks where the next search starts, just past the
     * inserted text, so replacements are not rescanned: a to aa in aba gives aabaa.
     */
    public static String replaceAll(String text, String find, String replace) {
        int sub = 0;
        int index = text.indexOf(find);
        while (index >= 0) {
            String temp = text;
            text = temp.substring(0, sub + index) + replace + temp.substring(sub + index + find.length());
            sub = sub + index + replace.length();
            index = text.substring(sub).indexOf(find);
        }
        return text;
    }

    /**
     * The sign is dropped. Under 1024 shows bytes, under 1024 times 1024 kilobytes, else
     * megabytes; above 10 units the value is cut to an integer, otherwise one decimal is shown, so
     * 1500 gives 1.5, 5120 gives 5.0 and 20480 gives 20, each followed by suffixK.
     */
    public static String bytesToDisplay(long size, String suffixB, String suffixK, String suffixM) {
        numberFormat.setMaximumFractionDigits(1);
        numberFormat.setMinimumFractionDigits(1);
        size = Math.abs(size);
        if (size < 1024)
            return Long.toString(size) + suffixB;
        else if (size < 1048576) {
            double n = ((double) size) / 1024.0;
            if (n > 10.0)
                return Integer.toString((int) n) + suffixK;
            else
                return numberFormat.format(n) + suffixK;
        } else {
            double n = ((double) size) / 1048576.0;
            if (n > 10.0)
                return Integer.toString((int) n) + suffixM;
            else
                return numberFormat.format(n) + suffixM;
        }
    }

    /**
     * Registers task as a JVM shutdown hook, so it is started as a thread when the JVM exits;
     * registering the same task twice throws.
     */
    public static void addFinalTask(BackgroundTask task) {
        Runtime.getRuntime().addShutdownHook(task);
    }

    /**
     * Characters below 0xA0, including angle brackets and ampersands, are copied unchanged; every
     * other char, each surrogate half alone, becomes a backslash, a u and four lowercase hex
     * digits, so é becomes backslash u00e9.
     */
    public static final String escapeXML(String input) {
            StringBuffer buf = new StringBuffer();
            int len = input.length();
            for (int i = 0; i < len; i++) {
                char c = input.charAt(i);
                int intVal = 0xFFFF & c;
                if (intVal < 0xA0) { // kept as is
                    buf.append(c);
                } else {
                    // written as a four digit \\u escape
                    String hex = Integer.toHexString(intVal);
                    // Pads to four digits, so e9 becomes 00e9.
                    while (hex.length() < 4) {
                        hex = "0" + hex;
                    }
                    buf.append("\\u");
                    buf.append(hex);
                }
            }
            return buf.toString();
    }

}
