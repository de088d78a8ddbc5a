package com.zalrelix.filescan;

/**
 * Used to specify argument values for a new FileEntry on construction.
 * When this object is null, arguments are taken from the File object.
 *
 */
public final class FileEntryConstructor
{
    protected long lastModified;
    protected long size;
    protected boolean folder;

    /**
     * Lets FileCollection.load restore saved size, time and folder flag instead of reading them
     * from disk.
     */
    protected FileEntryConstructor(long lastModified, long size, boolean folder)
    {
        this.lastModified = lastModified;
        this.size = size;
        this.folder = folder;
    }
}
