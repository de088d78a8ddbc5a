/*
 * Static file helpers: reading an entry's timestamp or contents from a JAR, writing, copying and
 * reading whole files on disk, and taking a lower-case extension from a path. None of them throws;
 * failures come back as -1, null or false, and most exceptions are swallowed. The JAR helpers that
 * take a path open the archive without signature verification and delegate to the JarFile
 * overloads.
 */
package com.zalrelix.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Contains basic file operations.
**/


public class FileTools
{
    /**
     * Returns the entry's modification time, or -1 when the entry is missing or the lookup fails.
     */
    public static long getFileTime(JarFile jarFile, String path)
    {
        long time = -1;
        try 
        { 
            ZipEntry entry = jarFile.getEntry(path);
            if (entry == null)
                return time;
            time = entry.getTime();
        }
        catch(Exception io) {}
        return time;
    }
    public static long getFileTime(String jarPath, String path)
    {
        try
        {
            JarFile jarFile = new JarFile(jarPath, false);
            return getFileTime(jarFile, path);
        }
        catch(IOException e) {}
        return -1;
    }
    /**
     * Reads the whole entry into a buffer sized from the entry's declared size. A missing entry or
     * any read error returns null, and an unknown size of -1 makes the allocation throw, which
     * also returns null.
     */
    public static byte[] extractFile(JarFile jarFile, String path)
    {
        byte buffer[] = null;
        InputStream ins = null;

        try 
        { 
            ZipEntry entry = jarFile.getEntry(path);
            if (entry == null)
                return buffer;
            buffer = new byte[(int)entry.getSize()];
            ins = jarFile.getInputStream(entry);        
            int off = 0;

            // Loops because read may fill only part of the buffer per call.
            while(off != buffer.length) 
            { 
                 off += ins.read(buffer, off, buffer.length - off);
            } 
            ins.close();
            // Cleared after closing so the finally block does not close the stream again.
            ins = null;
        }
        catch(Exception io)
        {
            return null;
        }
        finally
        {
            try 
            { 
                if (ins != null) 
                    ins.close(); 
            } 
            catch(IOException io) {}
        }
        return buffer;
    }
    public static byte[] extractFile(String jarPath, String path)
    {
        try
        {
            JarFile jarFile = new JarFile(jarPath, false);
            return extractFile(jarFile, path);
        }
        catch(IOException e) {}
        return null;
    }
    /**
     * Deletes any existing file and creates missing parent directories before writing, so the data
     * replaces the old contents. Returns true only when the write and the close both succeed.
     */
    public static boolean createFile(String fileName, byte[] data)
    {
        File file = null;
        try
        {
            file = new File(fileName);
            file.delete();
        }
        catch(Exception exc) {}

        try         
        { 
            File p = file.getParentFile();
            if (p != null) 
                p.mkdirs(); 
        }
        catch(Exception e) {}
        
        FileOutputStream fos = null;
        
        try
        {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
            return true;
        }
        catch(Exception exc) {}
        return false;
    }
    /**
     * Copies fileName to newName in 8192-byte chunks until read returns -1. The destination is
     * deleted and reopened, with its parent directories made, before the source is checked.
     * Returns false when the source does not exist or any error occurs.
     */
    public static boolean copyFile(String fileName, String newName)
    {
        File file = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;

        try
        {
            file = new File(newName);
            file.delete();
        }
        catch(Exception exc) {}

        try         
        { 
            File p = file.getParentFile();
            if (p != null) 
                p.mkdirs(); 
        }
        catch(Exception e) {}
        
        try
        {
            fos = new FileOutputStream(file);
        
            File desiredFile = new File(fileName);
		
            if (!desiredFile.exists())
                return false;

            fis = new FileInputStream(desiredFile);	

            int n = 0;
            byte[] buff = new byte[8192];

            while(true)
            {	
                n = fis.read(buff, 0, buff.length);

                if (n < 0)
                    break;
                fos.write(buff, 0, n);
            }
            return true;
        }
        catch(Throwable exc) {}
        finally
        {
            try
            {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            }
            catch(IOException io) {}
        }
        return false;
    }
    /**
     * Allocates a buffer of the file's length and fills it with one read call; returns null when
     * the file cannot be opened or read.
     */
    public static byte[] readFile(String fileName)
    {
        try
        {
            File file = new File(fileName);
	    byte buffer[] = new byte[(int)file.length()];
            FileInputStream fis = new FileInputStream(file);

            fis.read(buffer);
            fis.close();
            
            return buffer;
        }
        catch(Exception e) {}
        
        return null;
    }
    /**
     * Creates or overwrites the file but, unlike createFile, does not create parent directories.
     */
    public static boolean writeFile(String fileName, byte[] buffer)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(fileName);
	    fos.write(buffer);
	    fos.close();

            return true;
        }
        catch(Exception e) {}
        
        return false;
    }
    
    /**
     * Takes the text after the last dot, in lower case: photo.JPG gives jpg, while archive. and
     * .profile give null because the dot is last or first.
     */
    public static String getExtension(String pathInfo)
    {
        String extension = null;
         
        int i = pathInfo.lastIndexOf('.');
 
        if (i > 0 &&  i < pathInfo.length() - 1) 
        {
            extension = pathInfo.substring(i+1).toLowerCase();
        }
        return extension;         
    }
    public static String getExtension(File f)
    {
        return getExtension(f.getName());
    }
}
