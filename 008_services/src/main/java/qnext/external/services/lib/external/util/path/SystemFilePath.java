/*
 * Wraps a platform path string as a KPath backed by a java.io.File and answers questions about
 * that item through FileSystemView. The File is built lazily from the full name, or kept as given,
 * and a bitmask of raw properties is read once through readFlags and kept until setPath or
 * addChild replaces the path. Derived flags combine those raw bits into classifications such as
 * visible, regular item or local file, either cached per instance (hasDerivedFlag) or computed
 * fresh (checkFlag). Static helpers resolve path strings to File objects by matching display names
 * component by component, and build display paths by walking FileSystemView parents.
 */
package qnext.external.services.lib.external.util.path;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.data.simple.KBitmaskInt;
import qnext.external.services.lib.external.util.DesktopUtils;
import qnext.external.services.lib.external.util.FileUtils2;

import sun.awt.shell.ShellFolder;

public class SystemFilePath extends KPath
{
    /**
     * Public classification flags accepted by hasDerivedFlag and checkFlag; they share values with
     * BIT_FILE..BIT_ROOT but are looked up in the derived mask, not the raw one.
     */
    public static final int FLAG_FILE = 0x01;
    public static final int FLAG_DIRECTORY = 0x02;
    public static final int FLAG_DRIVE = 0x04;
    public static final int FLAG_COMPUTER = 0x08;
    public static final int FLAG_ROOT = 0x10;
    
    /**
     * One view shared by every instance and static helper; on Windows it can report shell nodes
     * such as drives and the computer node, which File alone does not.
     */
    private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    /**
     * Lazily created by getFile, or set directly by the File constructor; cleared whenever the
     * path changes so it is rebuilt from the new full name.
     */
    private transient File file = null;
    /**
     * Mask of FLAG_* results built by computeDerivedFlags from cachedBits; null means not yet
     * computed.
     */
    private transient KBitmaskInt derivedFlags;
    /**
     * Raw BIT_* mask from readFlags; null means not yet read, and each cached getter below fills
     * it on first use.
     */
    private transient KBitmaskInt cachedBits;
    
    /**
     * Raw property bits stored in cachedBits; they are private and only meaningful to readFlags
     * and the classifiers.
     */
    private static final int BIT_FILE = 0x01;
    private static final int BIT_DIRECTORY = 0x02;
    private static final int BIT_DRIVE = 0x04;
    private static final int BIT_COMPUTER = 0x08;
    private static final int BIT_ROOT = 0x10;
    private static final int BIT_FILESYSTEM = 0x20;
    private static final int BIT_EXISTS = 0x40;
    private static final int BIT_FSROOT = 0x80;
    private static final int BIT_TRAVERSABLE = 0x100;
    private static final int BIT_HIDDEN = 0x200;
    private static final int BIT_LINK = 0x400;
    private static final int BIT_READABLE = 0x800;
    private static final int BIT_WRITABLE = 0x1000;
    private static final int BIT_REMOVABLE = 0x2000;

    /**
     * Read once at class load from the system property, so changing the property later has no
     * effect on isVisible.
     */
    private static final boolean SHOW_HIDDEN_FILES = Boolean.getBoolean("qnext.show.hidden.files");

    public SystemFilePath(String pathString)
    {
        this(pathString, false);
    }
    
    public SystemFilePath(String pathString, boolean ensureSeparator)
    {
        super(pathString);

        // When set, the stored path is made to end with a separator right after the base
        // constructor has validated it.
        if (true == ensureSeparator)
        {
            ensureEndsWithSeparator();
        }
    }
    
    public SystemFilePath(String parent, String child)
    {
        super(parent, child);
    }
    
    public SystemFilePath(KPath path, String child)
    {
        super(path, child);
    }
    
    public SystemFilePath(KPath path)
    {
        super(path.getFullName());
    }
    
    /**
     * Keeps the caller's File, which may be a ShellFolder, instead of rebuilding one; the stored
     * path is its display path, so a non-filesystem node stores its display name.
     */
    public SystemFilePath(File file)    
    {
        super(getDisplayPath(file));
        this.file = file;
    }
    
    @Override
    protected void ensureValid()
    {
        // paths containing a 0 symbol are rejected
        if (-1 != this.path.indexOf(0))
        {
            throw new IllegalArgumentException("Invalid 0 symbol in path: " + this.path);
        }

        super.ensureValid();

        // on Windows a path with a single leading separator gets a second one
        if (DesktopUtils.isWindows())
        {
            // Example, with S the separator: "Sx" has no separator at index 1, so it becomes
            // "SSx"; "SSx" already has one there and is left as is.
            if (true == this.path.startsWith(SEPARATOR_STRING))
            {
                if ( this.path.indexOf(SEPARATOR_STRING, 1) != 1)
                {
                    this.path = KPath.SEPARATOR_STRING + this.path;
                }
            }
        }
    }
    
    /**
     * Any path change makes every cached value stale, so the File and both masks are dropped and
     * recomputed lazily.
     */
    @Override
    protected void setPath(String path)
    {
        super.setPath(path);
        this.file = null;
        this.cachedBits = null;
        this.derivedFlags = null;
    }
    
    @Override
    public void addChild(String child)
    {
        super.addChild(child);
        // Dropping the File forces getFile() to rebuild it from the new full name. The cached flag
        // masks are reset as well.
        this.file = null;
        this.cachedBits = null;
        this.derivedFlags = null;
    }
    
    public static final boolean isFileSystem(File file)
    {
        return fileSystemView.isFileSystem(file);
    }
    
    public static final boolean isFloppyDrive(File file)
    {
        return fileSystemView.isFloppyDrive(file);
    }
    
    /**
     * Use FileSystemView to get display name of a file system item
     */
    public static final String getDisplayName(File file)
    {
        // Nodes that are not plain filesystem items, drives and filesystem roots have no useful
        // File.getName, so the shell display name is used for them.
        if (   (false == fileSystemView.isFileSystem(file))
            || (true == fileSystemView.isDrive(file))
            || (true == fileSystemView.isFileSystemRoot(file)) )
        {
            return fileSystemView.getSystemDisplayName(file);
        }
        
        return file.getName();
        
    }
    
    /**
     * Used by the File constructor for the stored path: a filesystem item gets its absolute path,
     * anything else its display name.
     */
    public static final String getDisplayPath(File file)
    {
        if (false == fileSystemView.isFileSystem(file))
        {
            return fileSystemView.getSystemDisplayName(file);
        }
        else
        {
            return file.getAbsolutePath();
        }
    }

    public static final String getPathOrName(File file)
    {
        if (true == isFileSystem(file))
        {
            return file.getAbsolutePath();
        }
        else
        {
            return file.getName();
        }
    }
    
    /**
     * Same choice as getPathOrName, applied to this instance's File.
     */
    public String getSystemPath()
    {
        if (true == isFileSystem((this.getFile())))
        {
            return this.getFile().getAbsolutePath();
        }
        else
        {
            return this.getFile().getName();
        }
    }

    @Override
    public KPath getParent()
    {
        // File.getParentFile gives null at the top of a plain path; FileSystemView can still
        // supply a parent there, so it is asked as a fallback.
        File parentFile = this.getFile().getParentFile();
        if (null == parentFile)
        {
            parentFile = fileSystemView.getParentDirectory(this.getFile());
        }
        
        SystemFilePath result;
        // Null only when neither source knows a parent; otherwise the parent is wrapped through
        // the File constructor, so it stores that File's display path.
        if (null != parentFile)
        {
            result = new SystemFilePath(parentFile);
        }
        else
        {
            result = null;
        }
        
        return result;
    }
    
    @Override
    public Object clone()
    {
        // Built from the path string only, so the copy starts with no File and no cached masks and
        // reads them again on demand.
        return new SystemFilePath(this.path);
    }
    
    public File getFile()
    {
        if (null == this.file)
        {
            this.file = new File(this.getFullName());
        }       
        return this.file;
    }
    
    public boolean exists()
    {
        final File file = this.getFile();
        final boolean exists = file.exists();

        // The raw mask is reread when none exists or when the cached existence bit disagrees with
        // a fresh exists() check; derived flags are then dropped. Because readFlags sets
        // BIT_EXISTS only for non-links, an existing link keeps a clear bit and is reread on each
        // call.
        if (   (null == this.cachedBits)
            || (exists != this.cachedBits.isBitSet(BIT_EXISTS)) )
        {
            this.cachedBits = readFlags(file);
            this.derivedFlags = null;
        }        
        
        return exists;
    }
    
    public boolean isDrive()
    {
        // This and the following cached getters read the raw mask once and then answer from it
        // until the path changes or exists() rereads it; a later change on disk is not seen.
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_DRIVE);
    }
    
    public boolean isDirectory()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_DIRECTORY);
    }
    
    public boolean isFile()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_FILE);
    }

    public boolean isFileSystemInstance()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_FILESYSTEM);
    }
    
    @Override
    public boolean isRoot()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_ROOT);
    }
    
    /**
     * A true root is a node that the file system view reports as a root
     * and that has no parent directory.
     */
    public static boolean isTrueRoot(File file)
    {
        // Both conditions must hold, so a node the view reports as a root but that still has a
        // parent directory is not counted.
        return (   (true == fileSystemView.isRoot(file))
                && (null == fileSystemView.getParentDirectory(file)) );
    }
    
    public boolean isFloppy()
    {
        return isFloppyDrive(this.getFile());
    }
    
    public boolean isCompactDisc()
    {
        return isCompactDisc(this.getFile());
    }
    
    public boolean isRemovable()
    {
        return isRemovable(this.getFile());
    }
    
    public boolean isFileSystemRoot()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_FSROOT);
    }
    
    public static boolean isFileSystemRoot(File file)
    {
        if (null != file)
        {
            return fileSystemView.isFileSystemRoot(file);
        }
        else
        {
            return false;
        }
    }
    
    public boolean isTraversable()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return this.cachedBits.isBitSet(BIT_TRAVERSABLE);
    }
    
    public boolean isReadableFile()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        // Requires both bits; readFlags sets BIT_READABLE only for existing non-links, so a
        // missing item or a link answers false.
        return (   (this.cachedBits.isBitSet(BIT_EXISTS))
                && (this.cachedBits.isBitSet(BIT_READABLE)) );
    }

    public boolean isWritableFile()
    {
        if (null == this.cachedBits)
        {
            this.cachedBits = readFlags(this.getFile());
        }        
        
        return (   (this.cachedBits.isBitSet(BIT_EXISTS))
                && (this.cachedBits.isBitSet(BIT_WRITABLE)) );
    }
    
    @Override
    public String toString()
    {
        String fileName;

        // Nodes outside the filesystem and true roots show their shell display name; every other
        // item shows its absolute path.
        if (   (false == this.isFileSystemInstance())
            || (true == this.isRoot()) )
        {
            fileName = fileSystemView.getSystemDisplayName(this.getFile());
        }
        else
        {
            fileName = this.getFile().getAbsolutePath();            
        }
        
        return fileName;       
    }
    
    public static final boolean isDrive(File file)
    {
        return fileSystemView.isDrive(file);
    }
    
    public static final boolean isComputerNode(File file)
    {
        return fileSystemView.isComputerNode(file);
    }
    
    public static final boolean isCompactDisc(File file)
    {
        // Only drives are checked; the view's type description is matched on two text prefixes,
        // and any Throwable from the view is logged and answered as false.
        boolean result = false;
        try
        {
            if (true == isDrive(file))
            {
                String cdType = fileSystemView.getSystemTypeDescription(file);
                if (   (true == cdType.startsWith("Compact Disc"))
                    || (true == cdType.startsWith("CD Drive")) )
                {
                    result = true;
                }
            }
        }
        catch (Throwable e)
        {
            DebugLog.log( e, LogLevel.ERROR );
        }
        return result;
    }
    
    public static boolean isRemovable(File file)
    {
        // Removable here means floppy or compact disc only, following the two helpers above.
        return (   (true == isFloppyDrive(file))
                || (true == isCompactDisc(file)) );
    }
    
    /**
     * Compares paths with platform specific case sensitivity
     */
    public static boolean equalsPath(String path1, String path2) 
    {
        boolean result;
        // Windows compares ignoring case, other platforms exactly; path1 must not be null, since
        // its method is called.
        if (DesktopUtils.isWindows()) 
        {
            result = path1.equalsIgnoreCase(path2);
        } 
        else
        {
            result = path1.equals(path2);
        }
        return result;
    }
    
    public boolean hasDerivedFlag(int flag)
    {
        // Both masks are rebuilt when either is missing, so a raw mask reread by exists(), which
        // clears only derivedFlags, also leads here.
        if (   (null == this.derivedFlags)
            || (null == this.cachedBits) )
        {
            this.cachedBits = readFlags(this.getFile());

            if (null != this.cachedBits)
            {
                this.computeDerivedFlags(this.cachedBits);
            }
            else
            {
                return false;
            }
        }
        
        return this.derivedFlags.isBitSet(flag);
    }
    
    /**
     * Reuses the existing mask object when present and overwrites each bit, so no stale bit
     * survives a recompute.
     */
    private void computeDerivedFlags(KBitmaskInt flags)
    {
        if (null == this.derivedFlags)
        {
            this.derivedFlags = new KBitmaskInt();
        }
        
        // Each FLAG_* is bound to the same classifier that checkFlag uses for it, so the cached
        // and uncached answers agree for the same raw bits.
        this.derivedFlags.setBit( isRegularFile(flags), FLAG_DIRECTORY);
        this.derivedFlags.setBit( isWritableDirectory(flags), FLAG_DRIVE);
        this.derivedFlags.setBit( isLocalFile(flags), FLAG_COMPUTER);
        this.derivedFlags.setBit( isNonDrive(flags), FLAG_ROOT);
        this.derivedFlags.setBit( isVisible(flags), FLAG_FILE);
    }
    
    private static KBitmaskInt readFlags(File file)
    {
        KBitmaskInt result = new KBitmaskInt();
        // Computed outside the try, so an exception from the shortcut check propagates to the
        // caller instead of being logged.
        boolean link = isLink(file);
        try
        {
            final boolean exists = file.exists();
            
            result.setBit(link, BIT_LINK);            
            // A missing item or a link gets only BIT_LINK, possibly set; every other bit stays
            // clear, so all classifiers that need BIT_EXISTS answer false for it.
            if (   (true == exists)
                && (false == link) )
            {
                result.setBit(file.isFile(), BIT_FILE);
                result.setBit(file.isDirectory(), BIT_DIRECTORY);
                result.setBit(isDrive(file), BIT_DRIVE);
                result.setBit(isComputerNode(file), BIT_COMPUTER);
                result.setBit(isTrueRoot(file), BIT_ROOT);
                result.setBit(isFileSystem(file), BIT_FILESYSTEM);
                result.setBit(exists, BIT_EXISTS);
                result.setBit(isFileSystemRoot(file), BIT_FSROOT);
                result.setBit(isNetworkShare(file), BIT_TRAVERSABLE);
                result.setBit(isHiddenFile(file), BIT_HIDDEN);
                result.setBit(isRemovable(file), BIT_REMOVABLE);
                result.setBit(file.canRead(), BIT_READABLE);
                result.setBit(file.canWrite(), BIT_WRITABLE);
            }
        }
        catch (Throwable e)
        {
            // Bits set before a failing call stay set and the partial mask is still returned; the
            // result is never null.
            DebugLog.log(e.getMessage(), LogLevel.ERROR, false);
        }
        
        return result;
    }
    
    /**
     * Reads a fresh mask on every call and caches nothing, unlike hasDerivedFlag.
     */
    public static boolean checkFlag(File file, int flag)
    {
        final KBitmaskInt flags = readFlags(file);
        if (null == flags)
        {
            return false;
        }
        
        boolean result;
        // Only a single flag matches a case; a combination such as FLAG_FILE | FLAG_DIRECTORY is
        // 0x03, falls to the default and yields false, as does any unknown value.
        switch (flag)
        {
            case FLAG_FILE:
                result = isVisible(flags);
                break;
            case FLAG_DIRECTORY:
                result = isRegularFile(flags);
                break;
            case FLAG_DRIVE:
                result = isWritableDirectory(flags);
                break;
            case FLAG_COMPUTER:
                result = isLocalFile(flags);
                break;
            case FLAG_ROOT:
                result = isNonDrive(flags);
                break;
            default:
                result = false;
        }
        
        return result;
    }

    public static final boolean isLink(File file)
    {
        return FileUtils2.isShortcut(file);
    }
    
    /**
     * An item must be readable; then it must be shown because of the property, not hidden, or a
     * drive; and finally it must not be a link. Example: a readable hidden non-drive with the
     * property off yields false.
     */
    private static final boolean isVisible(KBitmaskInt flags)
    {
        boolean result = false;
        try
        {
            result = flags.isBitSet(BIT_READABLE);
            if (true == result)
            {
                result =    (SHOW_HIDDEN_FILES)
                         || (false == flags.isBitSet(BIT_HIDDEN))
                         || (true == flags.isBitSet(BIT_DRIVE));
                if (true == result)
                {
                    // links are never visible
                    result = (false == flags.isBitSet(BIT_LINK));
                }          
            }    
        }
        catch (Throwable e)
        {
            DebugLog.log( e, LogLevel.ERROR );
            result = false;
        }
        return result;
        
    }

    private static boolean isRegularFile(KBitmaskInt flags)
    {
        try
        {
            // any of these excludes the item
            boolean accessProhibitor[] = new boolean[]
            {
                   (flags.isBitSet(BIT_FILE) == flags.isBitSet(BIT_DIRECTORY)),
                   (flags.isBitSet(BIT_ROOT)),
                   (flags.isBitSet(BIT_FSROOT)),
                   (flags.isBitSet(BIT_DRIVE)),
                   (flags.isBitSet(BIT_COMPUTER)),
                   (flags.isBitSet(BIT_LINK)),
            };
            for (int x = 0; x < accessProhibitor.length; x++)
            {
                if (true == accessProhibitor[x])
                {
                    return false;
                }
            }

            // a directory must be browsable
            if (   (true == flags.isBitSet(BIT_DIRECTORY)) 
                && (false == flags.isBitSet(BIT_TRAVERSABLE)) )
            {
                return false;
            }
            
            // Reaching here means exactly one of file or directory is set and none of the
            // excluding kinds apply; it must also be visible, existing and part of the filesystem.
            return (   (true == isVisible(flags))
                    && (true == flags.isBitSet(BIT_EXISTS))
                    && (true == flags.isBitSet(BIT_FILESYSTEM)) );            
        }
        catch (Throwable e)
        {
            DebugLog.log( e, LogLevel.ERROR );
        }
        return false;
    }

    public static boolean isNetworkShare(File file)
    {
        return FileUtils2.isBrowsable(file);
    }
    
    public static boolean isHiddenFile(File file)
    {
        boolean result = false;
        if (null != file)
        {
            result = fileSystemView.isHiddenFile(file);
        }
        
        return result;
    }
    
    private static boolean isLocalFile(KBitmaskInt flags)
    {
        boolean result = false;
        try
        {
            // Net result: true only for an existing non-link that the view reports as part of the
            // filesystem; the file bit does not change the outcome.
            result = (   (true == flags.isBitSet(BIT_EXISTS))
                      && (false == flags.isBitSet(BIT_LINK)) );

            if (true == result)
            {
                result =    (true == flags.isBitSet(BIT_FILESYSTEM));

                if (   (true == result)
                    && (true == flags.isBitSet(BIT_FILE)) )
                {
                    result = true;
                }              
            }
        }
        catch (Throwable e)
        {
            DebugLog.log( e, LogLevel.ERROR );
            result = false;
        }
        return result;

    }

    private static boolean isNonDrive(KBitmaskInt flags)
    {
        boolean result = false;
        try
        {
            // A local file as above that the view does not report as a drive.
            result =    (true == isLocalFile(flags))
                     && (false == flags.isBitSet(BIT_DRIVE));
        }
        catch (Throwable e)
        {
            DebugLog.log( e, LogLevel.ERROR );
        }
        
        return result;
    }

    private static boolean isWritableDirectory(KBitmaskInt flags)
    {
        boolean result = false;
        try
        {
            // Requires an existing non-link directory inside the filesystem.
            result = (   (true == flags.isBitSet(BIT_EXISTS))
                      && (false == flags.isBitSet(BIT_LINK)) );
            if (true == result)
            {
                result = (   (true == flags.isBitSet(BIT_DIRECTORY)) 
                          && (true == flags.isBitSet(BIT_FILESYSTEM)) );
                // Example: a removable drive directory that is read-only yields false, while a
                // read-only fixed directory still yields true.
                if (   (true == result)
                    && (true == flags.isBitSet(BIT_REMOVABLE)) )
                {
                    // a removable drive must also be writable
                    result = (true == flags.isBitSet(BIT_WRITABLE));
                }              
            }

        }
        catch (Throwable e)
        {
            DebugLog.log( e, LogLevel.ERROR );
            result = false;
        }
        
        return result;
    }

    @Override
    public boolean isInParent(KPath parent)
    {
        // A SystemFilePath parent is compared through its File, which can include shell nodes; any
        // other KPath falls back to the string-based base check.
        if (parent instanceof SystemFilePath)
        {
            return FileUtils2.isParentFile(((SystemFilePath) parent).getFile(), this.getFile());
        }
        else
        {
            return super.isInParent(parent);
        }
    }
    
    /**
     * Builds a one-line, tab-separated diagnostic string; a failing canonical path lookup is noted
     * in the text instead of thrown.
     */
    public static String describeFile(File file)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Item: ").append(file);
        try
        {
            sb.append("\tCanonical path = ").append(file.getCanonicalPath());
        }
        catch (IOException e)
        {
            sb.append("   !!! No Canonical path !!!");
        }
        sb.append("\tAbsolute path   = ").append(file.getAbsolutePath());
        sb.append("\tPath            = ").append(file.getPath());
        sb.append("\tName            = ").append(file.getName());

        sb.append("\tisFile          = ").append(file.isFile());
        sb.append("\tisDir           = ").append(file.isDirectory());
        sb.append("\tisTraversable   = ").append(fileSystemView.isTraversable(file));
        sb.append("\tisRoot          = ").append(fileSystemView.isRoot(file));
        sb.append("\tisFileSysRoot   = ").append(fileSystemView.isFileSystemRoot(file));
        sb.append("\tisDrive         = ").append(fileSystemView.isDrive(file));
        sb.append("\tisComputer      = ").append(fileSystemView.isComputerNode(file));
        sb.append("\tisFileSystem    = ").append(fileSystemView.isFileSystem(file));
        sb.append("\texists          = ").append(file.exists());
        
        return sb.toString();
    }
    
    public static File findChild(File parent, String itemname, boolean shellMode)
    {
        File[] fileList;
        File result = null;
                
        // A null parent means searching the view's top-level roots instead of listing a directory.
        if (null == parent)
        {
            fileList = fileSystemView.getRoots();
        }
        else
        {
            fileList = parent.listFiles();
        }
        
        // listFiles() gives null for items that cannot be listed
        if (null != fileList)
        {
            for (int fileIndex = 0; fileIndex < fileList.length; fileIndex++)
            {
                File item = fileList[fileIndex];
                // Names are compared as shown for the mode, with equalsPath case rules, and the
                // first match in listing order wins.
                if (true == equalsPath(getItemDisplayName(item, shellMode), itemname))
                {
                    result = item;
                    break;
                }
            }
        }
        
        // A match that no longer exists is logged and discarded, so the caller gets null as when
        // nothing matched.
        if (   (null != result)
            && (false == result.exists()) )
        {
            DebugLog.log("File does not exists: " + result, LogLevel.WARNING, true);
            result = null;
        }
        
        return result;
    }
    
    private static String getItemDisplayName(File file, boolean shellMode)
    {
        String displayedName = null;
        // In shell mode the system display name is used; otherwise only filesystem items use
        // File.getName, and other nodes fall through to the fallback.
        if (true == shellMode)
        {
            displayedName = fileSystemView.getSystemDisplayName(file);
        }
        else
        {
            if (true == fileSystemView.isFileSystem(file))
            {
                displayedName = file.getName();
            }
        }

        // A null or empty name falls back to the last path component as the KPath parser sees it.
        if (   (null == displayedName)
            || (displayedName.length() <= 0) )
        {
            displayedName = (new SystemFilePath(file.getPath())).getItemName();
        }
        
        return displayedName;
    }
    
    public String getPathString()
    {
        return normalizePath(this.getFile(), false);
    }    
    
    public static String normalizePath(File file, boolean shellMode)
    {
        // Converted first so the view's checks below act on the shell node when one exists.
        File actualFile = toShellFile(file);
        
        // Shell nodes outside the filesystem, and true roots on Windows, have no plain path, so
        // one is built from display names; anything else keeps File.getPath.
        if (   (false == fileSystemView.isFileSystem(actualFile))
            || (   (true == DesktopUtils.isWindows()) 
                && (true == SystemFilePath.isTrueRoot(actualFile))) )
        {
            return buildPath(actualFile, shellMode);
        }
        else
        {
            return actualFile.getPath();
        }
    }
    
    /**
     * Recurses up to the item with no FileSystemView parent, then joins display names downward.
     * Example: top "A", child "B", grandchild "C" gives "A", then "A" plus separator plus "B",
     * then that plus separator plus "C".
     */
    private static String buildPath(File file, boolean shellMode)
    {
        File itemFile = file;
        File parentFile = fileSystemView.getParentDirectory(itemFile);
        if (null != parentFile)
        {
            String parentPath = buildPath(parentFile, shellMode);
            
            // No separator is added after an empty parent path, so the result does not start with
            // a separator.
            if (parentPath.length() > 0)
            {
                parentPath += KPath.SEPARATOR;
            }
            
            return parentPath + getItemDisplayName(itemFile, shellMode);
        }
        else
        {
            return getItemDisplayName(itemFile, shellMode);
        }
    }
    
    /**
     * @param pathString in platform format
     */
    public static SystemFilePath ofPath(String pathString)
    {
        // Resolves in non-shell mode and gives null when no matching existing item is found.
        File file = resolveFile(pathString, false);
        SystemFilePath result;
        if (null != file)
        {
            result = new SystemFilePath(file);
        }
        else
        {
            result = null;
        }
        
        return result;
    }
    
    
    public static File resolveFile(String pathString, boolean shellMode)
    {
        // Fast path: when the string already names an existing item, no component matching is
        // needed.
        File file = toShellFile(new File(pathString));

        if (true == file.exists())
        {
            return file;
        }
        
        return resolveRecursive(pathString, shellMode);
    }
    
    /**
     * Resolves the parent string first, then looks up the last component among that parent's
     * children by display name; at the top, or when a parent could not be resolved, the parent is
     * null and the name is searched among the view's roots.
     */
    private static File resolveRecursive(String pathString, boolean shellMode)
    {
        File file = new File(pathString);
        File parentFile = null;
        String parentPathString = file.getParent();
        if (null != parentPathString)
        {
            parentFile = resolveRecursive(parentPathString, shellMode);
        }
        
        return findChild(parentFile, file.getName(), shellMode);
    }

    private static File toShellFile(File file)
    {
        File result = file;
        // Items that are already ShellFolders are returned as they are; others are converted when
        // the shell layer knows them.
        if (!(result instanceof ShellFolder))
        {
            try
            {
                ShellFolder fileAsShellFolder = ShellFolder.getShellFolder(result);
                if (null != fileAsShellFolder)
                {
                    result = fileAsShellFolder;              
                }
            }
            catch (FileNotFoundException e)
            {
                // keep the plain file
            }           
        }

        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        boolean result;
        if (obj instanceof SystemFilePath)
        {
            final SystemFilePath other = (SystemFilePath) obj;
            final File otherFile = other.getFile();
            final File thisFile = this.getFile();

            // When both sides are shell nodes their File equality decides; otherwise the base
            // KPath equality is used.
            if (   (thisFile instanceof ShellFolder)
                && (otherFile instanceof ShellFolder) )
            {
                result = thisFile.equals(otherFile);
            }
            else
            {
                // If either side is a true root, both must be roots as well as equal as KPaths, so
                // a root never equals a non-root with the same path text.
                if (   (this.isRoot())
                    || (other.isRoot()) )
                {
                    result = ( (super.equals(obj)) && (this.isRoot() == other.isRoot()) );    
                }
                else
                {
                    result = super.equals(obj);
                }
            }
        }
        else
        {
            result = super.equals(obj);
        }
        
        return result;
    }
}
