/*
 * Defines classes from one JAR file for each name starting with a package prefix taken from
 * firstClass, and passes other names to the parent class loader. findClass returns an already
 * defined class from loadedClasses; otherwise it reads bytes through loadBytes. loadBytes serves
 * bytes stored by cacheClassBytes, or reads the JAR entry and, when verification is on, requires
 * the entry's first certificate to verify against one of the given public keys. After a class is
 * defined its cached bytes are dropped. The JAR is reopened for every read, digest or timestamp
 * lookup.
 */
package com.zalrelix.utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Special class loader, obtains classes from JAR files considering signatures.
**/


public final class ExternalLoader extends ClassLoader
{
    private String          jarPath       = null;
    private String          packagePrefix = new String();
    /**
     * Maps class names to classes this loader has defined, so each class is defined once.
     */
    private Hashtable       loadedClasses = new Hashtable();
    /**
     * Maps names to bytes handed in through cacheClassBytes; an entry is removed once its class is
     * defined.
     */
    private Hashtable       classBytes    = new Hashtable();
    private PublicKey[]     publicKeys    = null;
    private boolean         verifySignatures = true;

    public ExternalLoader(PublicKey[] publicKeys, String jarPath, String firstClass, boolean verifySignatures) throws Exception
    {
        this.jarPath = jarPath;
        this.publicKeys = publicKeys;
        this.verifySignatures = verifySignatures;
        derivePackagePrefix(firstClass);
    }
    public ExternalLoader(PublicKey publicKey, String jarPath, String firstClass, boolean verifySignatures) throws Exception
    {
        this.jarPath = jarPath;
        this.publicKeys = new PublicKey[1];
        this.publicKeys[0] = publicKey;
        this.verifySignatures = verifySignatures;
        derivePackagePrefix(firstClass);
    }
    /**
     * Keeps everything before the last dot, so com.example.app.Main gives com.example.app; a name
     * without a dot makes substring throw.
     */
    private void derivePackagePrefix(String fClass)
    {
        packagePrefix = fClass.substring(0, fClass.lastIndexOf('.'));
    }
    public String getJar()
    {
        return jarPath;
    }
    /**
     * Reads an attribute from the manifest section of an entry, converting a class name such as
     * a.b.C to a/b/C.class first. Any failure, including a missing manifest, section or attribute,
     * yields null.
     */
    public String getDigest(String name, boolean className, String attribute)
    {
        JarFile jar = null;
        String digest = null;
        try
        {
            jar = new JarFile(new File(jarPath));
            if (className)
                name = name.replace('.', '/') + ".class";
            digest = jar.getManifest().getAttributes(name).getValue(attribute);
        } 
        catch(Exception ioe) {}
        return digest;        
    }
    /**
     * Returns the entry's modification time in milliseconds, or -1 when the entry is missing or
     * the JAR cannot be read. Verification is off here.
     */
    public long getTime(String name, boolean fullClassName)
    {
        JarFile jar = null;
        long time = -1L;
        try
        {
            jar = new JarFile(new File(jarPath), false);
            if (fullClassName)
                name = name.replace('.', '/') + ".class";
            ZipEntry zfe = jar.getEntry(name);
            if (zfe != null)
                time = zfe.getTime();
        } 
        catch(Exception ioe) {}
        finally
        {
            try { if (jar != null) jar.close(); } 
            catch(IOException ioe) {}
        }
        return time;
    }
    public byte[] loadBytes(String name, boolean className) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
    {
        JarFile jar = null;
        JarEntry jarEntry;
        byte[] buf = null;
        InputStream s = null;

        // Bytes stored by cacheClassBytes are returned without opening the JAR or checking a
        // signature.
        buf = (byte[])classBytes.get(name);
        if (buf != null)
            return buf;
 
        try 
        {
            jar = new JarFile(new File(jarPath), verifySignatures);
            String entryName = name;
            if (className)
                entryName = name.replace('.', '/') + ".class";
            jarEntry = jar.getJarEntry(entryName);
            
            if (jarEntry == null) 
                throw new ClassNotFoundException("External Loader: " + name);
 
             buf  = new byte[(int)jarEntry.getSize()]; 
 
             s = jar.getInputStream(jarEntry);
             int off = 0;
   
             // read may return fewer bytes than asked for, so reading repeats until the buffer is
             // full.
             while(off != buf.length) 
             { 
                  off += s.read(buf, off, buf.length - off);
             } 
             // getCertificates reports signers only after the entry has been read to its end, so
             // this check must follow the read loop. Resource entries, where className is false,
             // are never checked.
             if ((className) && (verifySignatures))
             {
                Certificate certs[] = jarEntry.getCertificates();
                if(certs == null)
                    throw new ClassNotFoundException("Class entry does not contain a valid signature: " + name);

                boolean sigVerified = false;
                for (int i = 0; i < publicKeys.length; i++)
                {
                    try
                    {
                        // Certificate.verify succeeds when the certificate was signed with the
                        // private key matching publicKeys[i]; a failure only moves on to the next
                        // key.
                        certs[0].verify(publicKeys[i]);
                        sigVerified = true;
                        break;
                    }
                    catch(Exception e) {}
                }                     
                if (!sigVerified)
                    throw new ClassNotFoundException("Class entry does not contain a valid signature: " + name);
            }
            s.close();
        } 
        catch (Exception e) 
        {
            // Every failure, including a missing entry or an unverified signature, is reported
            // under this one generic message.
            throw new ClassNotFoundException("External Loader: " + name);    
        }
        finally
        {
            try 
            { 
                if (s   != null) s.close(); 
                if (jar != null) jar.close(); 
            }
            catch(IOException io) {}
        }

        return buf;
    }
    /**
     * Names under the prefix go straight to findClass without asking the parent first.
     */
    public Class loadClass(String name) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
    {
        if (!name.startsWith(packagePrefix))
        {
            // This is not a class we can load - Try the default loader
            return super.loadClass(name);
        }
        else
            return findClass(name);
    }
    /**
     * Stores bytes only when the class is not yet defined and no bytes are already stored, so the
     * first bytes given for a name are kept. Hashtable rejects null keys or values, and that
     * exception is swallowed.
     */
    protected void cacheClassBytes(String name, byte[] bytes)
    {
        try
        {
            Class c = (Class)loadedClasses.get(name);
            if ((c == null) && (classBytes.get(name) == null))
                classBytes.put(name, bytes);
        }
        catch(Exception e) {}
    }
    /**
     * Outside the prefix this defers to ClassLoader.findClass, which throws ClassNotFoundException
     * by default.
     */
    public Class findClass(String name) throws ClassNotFoundException, ClassFormatError, NoClassDefFoundError
    {
        if (!name.startsWith(packagePrefix))
        {
            // This is not a class we can load - Try the default loader
            return super.findClass(name);
        }        
        Class c = (Class)loadedClasses.get(name);
        if (c != null)
            return c;

        byte[] data = loadBytes(name, true);
        c = defineClass(name, data, 0, data.length);
        loadedClasses.put(name, c);
        
        classBytes.remove(name);
        
        return c;
    }
}
