/*
 * Describes a single file through a File object; the size and the description read the file's
 * length at each call.
 */
package com.bravirel.protocol;

import java.io.File;

/**
 * What is told about a file offered: its name, size and count.
 */
public class FileInfo
{
    private final File file;

    public FileInfo(File file)
    {
        this.file = file;
    }

    public String getName()
    {
        return file.getName();
    }

    public long getTotalSize()
    {
        // File.length gives 0 for a file that does not exist.
        return file.length();
    }

    public int getFileCount()
    {
        return 1;
    }

    /** The file's name and size, as shown to the recipient. */
    public String getDescription()
    {
        // A 1200-byte notes.txt gives "notes.txt (1200)".
        return file.getName() + " (" + file.length() + ")";
    }
}
