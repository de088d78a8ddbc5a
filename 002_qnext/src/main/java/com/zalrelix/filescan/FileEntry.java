/*
 * Represents one scanned file or folder in the collection, storing only its own name plus a shared
 * parent node from a FileEntryParentList, so full paths are rebuilt on demand. Timestamp, size and
 * folder flag come from the File, or from a FileEntryConstructor when loading saved data. Metadata
 * is kept in the MetaBankManager and reached through a reference. The collection sets and clears
 * the seen flag between passes, so entries left unseen can be purged.
 */
package com.zalrelix.filescan;

import java.io.File;
import java.io.Serializable;

/**
 * A FileEntry is a abstract representation of a File that needs to be kept
 * in a collection
 *
 */
public final class FileEntry
{
    // state for the file corresponding to this object
    private boolean seen = true;

    // last modified time
    private long lastModified;

    // size
    private long size = 0;

    // folder
    private boolean folder;

    private String name;

    private FileEntryParent parent;

    /**
     * Stays null until putMetaData stores a non-null object; getMetaData then loads the object
     * back through metaBank, returning null on any failure.
     */
    private MetaReference metaReference = null;

    private MetaBankManager metaBank;

    protected FileEntry(MetaBankManager metaBank, FileEntryParentList parentList, File file, FileEntryConstructor construct)
    {
        this.metaBank = metaBank;
        parent = parentList.getOrAdd(file.getParentFile());
        // Pairs with releaseEntry in detachFrom, so an entry must be detached when it leaves the
        // collection.
        parentList.retainEntry(parent);

        // With no parent node the absolute path becomes the name, since getName is empty for a
        // filesystem root.
        name = new String(parent != null ? file.getName() : file.getAbsolutePath());

        if (construct != null)
        {
            lastModified = construct.lastModified;
            size = construct.size;
            folder = construct.folder;
        }
        else
        {
            lastModified = file.lastModified();
            size = file.length();
            folder = file.isDirectory();
        }
    }

    public String toString()
    {
        return name;
    }

    public long getSize()
    {
        // Folders always report zero size.
        return folder ? 0 : size;
    }

    public boolean isFolder()
    {
        return folder;
    }

    public Object getMetaData()
    {
        if (metaReference != null)
        {
            try
            {
                return metaBank.load(metaReference);
            }

            // just return null if we failed to load metadata
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
        return null;
    }

    public void putMetaData(Object metaData)
    {
        if (metaData != null)
        {
            try
            {
                metaReference = metaBank.store((Serializable)metaData);
            }
            catch (Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public String getName()
    {
        return toString();
    }

    protected boolean hasParent(FileEntryParent p)
    {
        return parent == p;
    }

    protected boolean isDescendantOf(FileEntryParent p)
    {
        FileEntryParent p1 = this.parent;
        while (p1 != null)
        {
            if (p1 == p)
            {
                return true;
            }
            p1 = p1.getParent();
        }
        return false;
    }

    public String getPath()
    {
        StringBuffer buf = new StringBuffer();
        if (parent != null)
        {
            parent.appendPath(buf);
            // Avoids a doubled separator: parent "/" plus "a.txt" gives "/a.txt", while parent
            // "/home/u" gives "/home/u/a.txt".
            if (buf.charAt(buf.length()-1) != File.separatorChar)
            {
                buf.append(File.separator);
            }
        }
        buf.append(name);
        return buf.toString();
    }

    public long getLastModified()
    {
        return lastModified;
    }

    protected void detachFrom(FileEntryParentList parentList)
    {
        parentList.releaseEntry(parent);
    }

    protected void setSeen(boolean seen)
    {
        this.seen = seen;
    }

    protected boolean isSeen()
    {
        return seen;
    }

    protected void setLastModified(long lastModified)
    {
        this.lastModified = lastModified;
    }

    protected boolean isModified(File file)
    {
        try
        {
            // Only the timestamp is compared, so a size change alone is not reported; an exception
            // counts as unmodified.
            return(file.lastModified() != lastModified);
        }
        catch (Exception ex)
        {
            return false;
        }
    }
}
