/*
 * Wraps a separator-normalized path string around a lazily built java.io.File and answers
 * file-system questions about it through one shared Swing FileSystemView. Every path mutator here
 * clears the cached File and both flag sets, so the next query rebuilds them. Raw flags come from
 * a single probe in getFileFlags; hasFlag and the static getFlag turn them into the public FLAG_
 * answers through the private classifier methods. Static helpers resolve a string to a File by
 * walking it one name at a time with findChild, and build display paths by climbing the view's
 * parent chain.
 */
package qnext.external.services.lib.path;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.numeric.BitFlags;
import qnext.external.services.lib.util.DesktopUtil;
import qnext.external.services.lib.util.FileNameUtils;

import sun.awt.shell.ShellFolder;

/**
 * Derived from path but attempts to return actual file name when possible
 */

public class FilePath extends SeparatedPath {
   /**
    * Public keys for hasFlag and getFlag. Each is answered by a classifier over raw flags, not by
    * the raw bit of similar name: FLAG_COMPUTER is isRealFile and FLAG_ROOT is isFileNotDrive.
    */
   public static final int FLAG_FILE = 1;
   public static final int FLAG_DIRECTORY = 2;
   public static final int FLAG_DRIVE = 4;
   public static final int FLAG_COMPUTER = 8;
   public static final int FLAG_ROOT = 0x10;

   /**
    * One view shared by all instances and static helpers; every system query in this class goes
    * through it.
    */
   private static final FileSystemView fileSystemView = FileSystemView.getFileSystemView();

   /**
    * Set by the File constructor or built from the path on the first getFile call; transient, so a
    * deserialized instance rebuilds it lazily.
    */
   private transient File file = null;
   /**
    * derivedFlags holds the FLAG_ classification that populateFlags builds from rawFlags; rawFlags
    * is cached until the path changes or exists() sees its existence bit disagree.
    */
   private transient BitFlags derivedFlags;
   private transient BitFlags rawFlags;

   /**
    * Raw bit positions. Three hold a different probe than their name suggests: getFileFlags stores
    * isFileSystemRoot in IS_FLOPPY_BIT, isSpecialFile in IS_CD_BIT and isHidden in IS_FS_ROOT_BIT.
    */
   private static final int IS_FILE_BIT = 1;
   private static final int IS_DIRECTORY_BIT = 2;
   private static final int IS_DRIVE_BIT = 4;
   private static final int IS_COMPUTER_BIT = 8;
   private static final int IS_ROOT_BIT = 0x10;
   private static final int IS_TRAVERSABLE_BIT = 0x20;
   private static final int EXISTS_BIT = 0x40;
   private static final int IS_FLOPPY_BIT = 0x80;
   private static final int IS_CD_BIT = 0x100;
   private static final int IS_FS_ROOT_BIT = 0x200;
   private static final int IS_SPECIAL_BIT = 0x400;
   private static final int CAN_READ_BIT = 0x800;
   private static final int CAN_WRITE_BIT = 0x1000;
   private static final int IS_REMOVABLE_BIT = 0x2000;

   /**
    * Read once from the system property at class load; when true, isVisibleFile no longer rejects
    * hidden entries.
    */
   private final static boolean showHiddenFiles = Boolean.getBoolean( "qnext.show.hidden.files");

   public FilePath( String path ) {
      this(path, false);
   }

   /**
    * super(path) has already normalized through setPath; only this variant then drops any trailing
    * separator.
    */
   public FilePath( String path, boolean trim ) {
      super(path);
      if ( true == trim )
         trimTrailingSeparator();  // remove trailing separator
   }

   public FilePath( String path1, String path2 ) {
      super( path1, path2);
   }

   public FilePath( SeparatedPath path1, String path2 ) {
      super( path1, path2);
   }

   public FilePath( SeparatedPath anotherPath ) {
      super(anotherPath.getPath());
   }

   /**
    * Real file-system entries get their absolute path and virtual items their display name.
    * Keeping f lets later queries use that exact object, such as a shell item, rather than a File
    * rebuilt from the string.
    */
   public FilePath( File f ) {
      super(getPathOrDisplayName(f));
      this.file = f;
   }

   @Override
   public void normalize() {
      // An embedded NUL character is rejected before any normalization.
      if ( -1 != path.indexOf(0) )      // path with 0 inside
         throw new IllegalArgumentException( "Invalid 0 symbol in path: " + path );

      super.normalize();

      // On Windows a path that begins with exactly one separator gains a second, so it begins with
      // two; a path that already begins with two is left alone.
      if ( true == DesktopUtil.isWindows()
         && true == path.startsWith( SEPARATOR )
         && ( path.indexOf( SEPARATOR, 1 ) != 1 ) ) {

         path = SEPARATOR + path;
      }
   }

   /**
    * Any path change drops the cached File so getFile rebuilds it, and the cached flags with it.
    */
   @Override
   protected void setPath( String p ) {
      super.setPath(p);
      this.file = null;
      this.rawFlags = null;
      this.derivedFlags = null;
   }

   @Override
   public void append2( String namePart ) {
      // append2 writes path directly instead of going through setPath, so the same cache reset is
      // repeated here.
      super.append2(namePart);
      this.file = null;
      this.rawFlags = null;
      this.derivedFlags = null;
   }

   public static final boolean isFileSystem( File basisFile ) {
      return fileSystemView.isFileSystem( basisFile );
   }

   public static final boolean isFloppyDrive( File basisFile ) {
      return fileSystemView.isFloppyDrive( basisFile );
   }

   /**
    * Ordinary file-system entries give their plain name. Drives, file-system roots and virtual
    * items give the system display name instead, since getName of a root is empty.
    */
   public static final String getDisplayName( File basisFile ) {
      String retval = null;
      if ( (false != fileSystemView.isFileSystem(basisFile))
         && (false == fileSystemView.isDrive(basisFile))
         && (false == fileSystemView.isFileSystemRoot(basisFile)) ) {
         retval = basisFile.getName();
      }
      else {
         retval = fileSystemView.getSystemDisplayName( basisFile );
      }
      return retval;
   }

   /**
    * For entries outside the file system this returns the display name, where getNameOrPath and
    * getSystemPath return File.getName; inside it all three give the absolute path.
    */
   public static final String getPathOrDisplayName( File basisFile ) {
      String retval = null;
      if (false == fileSystemView.isFileSystem( basisFile)) {
         retval = fileSystemView.getSystemDisplayName( basisFile );
      }
      else {
         retval = basisFile.getAbsolutePath();
      }
      return retval;
   }

   public static final String getNameOrPath( File basisFile ) {
      String retval = null;
      if ( isFileSystem(basisFile) )
         retval = basisFile.getAbsolutePath();
      else {
         retval = basisFile.getName();
      }
      return retval;
   }

   /**
    * Makes the same choice as getNameOrPath, applied to this path's File.
    */
   public String getSystemPath() {
      String retval = null;
      if ( isFileSystem( getFile() ) ) {
         retval = getFile().getAbsolutePath();
      }
      else {
         retval = getFile().getName();
      }
      return retval;
   }

   @Override
   public SeparatedPath getParent() {
      FilePath retval = null;
      File parent = getFile().getParentFile();
      if (null == parent)
         parent = fileSystemView.getParentDirectory( getFile() );

      if ( null != parent )
         retval = new FilePath(parent);

      return retval;
   }

   @Override
   public Object clone() {
      // Only the path string is copied. The cached File, even a shell item given to the File
      // constructor, and both flag sets are not carried over and are rebuilt from the string.
      return new FilePath( path );
   }

   public File getFile() {
      // Once built, the same File is reused until a path mutator clears it.
      if ( null == file )
         this.file = new File( this.getPath() );

      return this.file;
   }

   /**
    * Always stats the disk, and rebuilds rawFlags when none are cached or the cached EXISTS_BIT
    * disagrees; that drops derivedFlags so hasFlag reclassifies. Example: flags cached while the
    * file was missing have EXISTS_BIT clear, so once the file is created, this call returns true
    * and refreshes every raw bit. An existing link never gets EXISTS_BIT, so each call rebuilds
    * for it.
    */
   public boolean exists() {
      boolean retval = false;
      File f = getFile();

      retval = f.exists();

      if ( (null == rawFlags) || retval != rawFlags.isSet( EXISTS_BIT ) ) {
         this.rawFlags = getFileFlags(f); // rebuild flags
         this.derivedFlags = null;
      }

      return retval;
   }

   /**
    * The flag getters read rawFlags, building it on first use without refreshing it. A file
    * created or deleted later is seen only after exists() or a path change.
    */
   public boolean  isDrive() {
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( IS_DRIVE_BIT );
   }

   public boolean isDirectory() {
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( IS_DIRECTORY_BIT );
   }

   public boolean isFile() {
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( IS_FILE_BIT );
   }

   /**
    * IS_TRAVERSABLE_BIT holds FileSystemView.isFileSystem, not isTraversable.
    */
   public boolean isTraversable() {
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( IS_TRAVERSABLE_BIT );
   }

   @Override
   public boolean isRoot() {
      // True only for a view root that has no parent directory (see isRootOfFileSystem); a drive
      // that has a parent in the view is not root here.
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( IS_ROOT_BIT );
   }

   public static boolean isRootOfFileSystem ( File roofCandidate ) {
      return ( fileSystemView.isRoot( roofCandidate ) && (null == fileSystemView.getParentDirectory(roofCandidate)) );
   }

   /**
    * Unlike the flag getters, these three and isFloppy and isCd ask the view on every call and
    * ignore the cached bits.
    */
   public boolean hasFloppyDrive() {
      return isFloppyDrive( getFile() );
   }

   public boolean isCdDrive() {
      return isCdDriveFile( getFile() );
   }

   public boolean isRemovable() {
      return isRemovableFile( getFile() );
   }

   /**
    * Asks the file system view directly: IS_FLOPPY_BIT holds isFileSystemRoot.
    */
   public boolean isFloppy() {
      return isFloppyDrive( getFile() );
   }

   /**
    * A null argument gives false without asking the view.
    */
   public static boolean isFileSystemRoot( File root ) {
      boolean retval = false;

      if ( null != root )
         retval = fileSystemView.isFileSystemRoot( root );

      return retval;
   }

   /**
    * Asks the file system view directly: IS_CD_BIT holds isSpecialFile, the traversable test.
    */
   public boolean isCd() {
      return isCdDriveFile( getFile() );
   }

   /**
    * Links and missing entries read false, because getFileFlags sets no bit but IS_SPECIAL_BIT for
    * them.
    */
   public boolean isReadable() {
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( EXISTS_BIT ) && rawFlags.isSet( CAN_READ_BIT );
   }

   public boolean isWritable() {
      if ( null == rawFlags ) {
         rawFlags = getFileFlags( getFile() );
      }
      return rawFlags.isSet( EXISTS_BIT ) && rawFlags.isSet( CAN_WRITE_BIT );
   }

   /**
    * File-system entries that are not roots print as absolute paths, and everything else prints as
    * the system display name. Both tests use the cached raw flags, and the output differs from
    * SeparatedPath.toString, which returns the raw string.
    */
   @Override
   public String toString() {
      String retval = null;
      if ( ( false != isTraversable() ) && ( true != isRoot() ) ) {
         retval = getFile().getAbsolutePath();
      }
      else {
         retval = fileSystemView.getSystemDisplayName( getFile() );
      }
      return retval;
   }

   public static final boolean isDrive( File basisFile ) {
      return fileSystemView.isDrive( basisFile );
   }

   public static final boolean isComputerNode( File basisFile ) {
      return fileSystemView.isComputerNode( basisFile );
   }

   /**
    * A drive counts as a CD drive when the view's type description starts with one of two fixed
    * phrases. A null description or any other throwable inside the try is logged and yields false.
    */
   public static final boolean isCdDriveFile( File f ) {
      try {
         boolean bRet = false;
         if ( isDrive( f ) ) {
            String desc = fileSystemView.getSystemTypeDescription( f );
            bRet = ( desc.startsWith( "Compact Disc" ) || desc.startsWith( "CD Drive" ) );
         }
         return bRet;
      }
      catch ( Throwable ex ) {
         DebugLog.log( ex, LogLevel.ERROR );
         return false;
      }
   }

   public static boolean isRemovableFile( File removableCandidate ) {
      return ( isFloppyDrive(removableCandidate) || isCdDriveFile(removableCandidate) );
   }

   /**
    * Case-insensitive on Windows and exact elsewhere; findChild uses it to match child names.
    */
   public static boolean pathNamesEqual ( String path1, String path2 ) {
      boolean retval = false;
      if ( DesktopUtil.isWindows() )
         retval = path1.equalsIgnoreCase( path2 );
      else
         retval = path1.equals( path2 );
      return retval;
   }

   /**
    * Derived flags are built once from fresh raw flags; a refresh of rawFlags through exists()
    * drops them, so they are rebuilt.
    */
   public boolean hasFlag( int flag ) {
      // A path change clears both caches, and exists() clears derivedFlags after its own refresh.
      // Either one being null therefore forces a fresh probe and a full reclassification.
      if ( (null == derivedFlags) || (null == rawFlags) ) {
         if ( null == ( rawFlags = getFileFlags( getFile() ) ))
            return false;  // no flags at all

         populateFlags( rawFlags ); // build conditional flag set
      }
      return derivedFlags.isSet( flag );
   }

   /**
    * Reuses an existing derivedFlags and overwrites all five FLAG_ bits. Each bit comes from the
    * same classifier getFlag uses for that key, so hasFlag and getFlag agree for the same raw
    * bits.
    */
   private void populateFlags( BitFlags rawFlags) {
      if ( null == derivedFlags) derivedFlags = new BitFlags();

      derivedFlags.setFlag( isTraversableDirectory( rawFlags ), FLAG_DIRECTORY );
      derivedFlags.setFlag( isAccessibleMedia(rawFlags), FLAG_DRIVE );
      derivedFlags.setFlag( isRealFile(rawFlags), FLAG_COMPUTER );
      derivedFlags.setFlag( isFileNotDrive(rawFlags), FLAG_ROOT );
      derivedFlags.setFlag( isVisibleFile(rawFlags), FLAG_FILE );
   }

   /**
    * Probes once and packs the answers into raw bits, and always returns a set. A link gets only
    * IS_SPECIAL_BIT and a missing entry gets none, so every classifier then returns false. A
    * throwable from a probe inside the try is logged and the bits gathered so far are returned;
    * isLink runs before the try, so its exceptions reach the caller.
    */
   private static BitFlags getFileFlags ( File f ) {
      BitFlags retval = new BitFlags();
      boolean isLink = isLink( f );

      try {
         boolean exists = f.exists();

         retval.setFlag( isLink, IS_SPECIAL_BIT );

         if ( ( true == exists ) && ( false == isLink ) ) {
            retval.setFlag( f.isFile(), IS_FILE_BIT );
            retval.setFlag( f.isDirectory(), IS_DIRECTORY_BIT );
            retval.setFlag( isDrive( f ), IS_DRIVE_BIT );
            retval.setFlag( isComputerNode( f ), IS_COMPUTER_BIT );
            retval.setFlag( isRootOfFileSystem( f ), IS_ROOT_BIT );
            retval.setFlag( isFileSystem( f ), IS_TRAVERSABLE_BIT );
            retval.setFlag( exists, EXISTS_BIT );
            retval.setFlag( isFileSystemRoot( f ), IS_FLOPPY_BIT );
            retval.setFlag( isSpecialFile( f ), IS_CD_BIT );
            retval.setFlag( isHidden( f ), IS_FS_ROOT_BIT );
            retval.setFlag( isRemovableFile( f ), IS_REMOVABLE_BIT );
            retval.setFlag( f.canRead(), CAN_READ_BIT );
            retval.setFlag( f.canWrite(), CAN_WRITE_BIT );
         }
      }
      catch ( Throwable t ) {
         DebugLog.log( t.getMessage(), LogLevel.ERROR, false );
      }
      return retval;
   }

   /**
    * Static counterpart of hasFlag: it probes srcFile afresh on every call with no caching, and
    * any key other than the five FLAG_ constants returns false.
    */
   public static boolean getFlag( File srcFile, int flagKey ) {
      BitFlags flags = getFileFlags( srcFile );
      if ( null == flags )
         return false;  // no flags at all

      boolean retval = false;

      switch ( flagKey ) {
         case FLAG_FILE:
            retval = isVisibleFile( flags );
            break;
         case FLAG_DIRECTORY:
            retval = isTraversableDirectory( flags );
            break;
         case FLAG_DRIVE:
            retval = isAccessibleMedia( flags );
            break;
         case FLAG_COMPUTER:
            retval = isRealFile( flags );
            break;
         case FLAG_ROOT:
            retval = isFileNotDrive( flags );
            break;
      }
      return retval;
   }

   public static final boolean isLink( File linkCandidate ) {
      return FileNameUtils.isLink( linkCandidate );
   }

   /**
    * An entry is visible when it is readable, is not a link, and is either not hidden
    * (IS_FS_ROOT_BIT holds isHidden), shown because of the property, or a drive. Example: a
    * readable hidden file with the property off has IS_FS_ROOT_BIT set and IS_DRIVE_BIT clear, so
    * it is rejected.
    */
   private static final boolean isVisibleFile( BitFlags srcFlags ) {
      boolean retval = false;

      try {

         retval = srcFlags.isSet( CAN_READ_BIT );
         if ( true == retval ) {
            retval = (  ( true == showHiddenFiles ) ||
                        ( false == srcFlags.isSet( IS_FS_ROOT_BIT ) ) ||
                        ( true == srcFlags.isSet( IS_DRIVE_BIT ) ) );
         }
         if ( true == retval ) {
            retval = false == srcFlags.isSet( IS_SPECIAL_BIT );
         }
      }
      catch ( Throwable t ) {
         DebugLog.log( t, LogLevel.ERROR );
         retval = false;
      }

      return retval;
   }

   /**
    * Returns false at the first rule that fails; a throwable from a flag read is logged and also
    * leaves false.
    */
   private static boolean isTraversableDirectory( BitFlags srcFlags ) {
      boolean retval = false;

      try {
         // any of these set means not a traversable directory
         boolean mustBeFalses[] = { (srcFlags.isSet(IS_FILE_BIT) == srcFlags.isSet(IS_DIRECTORY_BIT)),
            srcFlags.isSet( IS_ROOT_BIT ),
            srcFlags.isSet( IS_FLOPPY_BIT ),
            srcFlags.isSet( IS_DRIVE_BIT ),
            srcFlags.isSet( IS_COMPUTER_BIT ),
            srcFlags.isSet( IS_SPECIAL_BIT) };

         for ( int i = 0; i < mustBeFalses.length; i++ )
            if ( true == mustBeFalses[i] )
               return retval;  // failed test - not directory

         // Only directories must also carry IS_CD_BIT, which holds isSpecialFile. An entry with
         // the file bit set and the directory bit clear skips this check and is judged by the
         // final test alone.
         if ( srcFlags.isSet( IS_DIRECTORY_BIT ) ) {
            if ( false == srcFlags.isSet( IS_CD_BIT ) )   // directory also needs this flag
               return retval;
         }

         // at this point - we must satisfy all the trivial conditions: visible and exist
         retval = ( isVisibleFile(srcFlags) &&
            srcFlags.isSet( EXISTS_BIT )  &&
            srcFlags.isSet( IS_TRAVERSABLE_BIT ) );
      }
      catch ( Throwable t ) {
         DebugLog.log( t, LogLevel.ERROR );
      }

      return retval;
   }

   public static boolean isSpecialFile( File specCandidate ) {
      return FileNameUtils.isSpecialFile( specCandidate );
   }

   public static boolean isHidden( File hiddenCandidate ) {
      boolean retval = false;

      if ( null != hiddenCandidate )
         retval = fileSystemView.isHiddenFile( hiddenCandidate );

      return retval;
   }

   /**
    * The result is EXISTS_BIT, not IS_SPECIAL_BIT, and IS_TRAVERSABLE_BIT; the IS_FILE_BIT test
    * leaves retval unchanged, so directories pass as well as files.
    */
   private static boolean isRealFile( BitFlags realCandidate ) {
      boolean retval = false;

      try {
         retval = realCandidate.isSet( EXISTS_BIT );
         if ( true == retval ) {
            retval = false == realCandidate.isSet( IS_SPECIAL_BIT );
         }
         if ( true == retval ) {
            retval = realCandidate.isSet( IS_TRAVERSABLE_BIT );
            if ( (true == retval) && realCandidate.isSet( IS_FILE_BIT) ) {
               retval = true;
            }
         }
      }
      catch ( Throwable t ) {
         DebugLog.log( t, LogLevel.ERROR );
         retval = false;
      }

      return retval;
   }

   /**
    * Backs FLAG_ROOT: an isRealFile entry that is not a drive.
    */
   private static boolean isFileNotDrive( BitFlags fileCandidate ) {
      boolean retval = false;
      try {
         retval = isRealFile(fileCandidate) && false == fileCandidate.isSet( IS_DRIVE_BIT );
      }
      catch ( Throwable t ) {
         DebugLog.log( t, LogLevel.ERROR );
      }
      return retval;
   }

   /**
    * Backs FLAG_DRIVE: an existing non-link directory inside the file system, and if removable it
    * must also be writable. Example: a removable drive root without CAN_WRITE_BIT gives false,
    * while a fixed read-only directory still gives true.
    */
   private static boolean isAccessibleMedia( BitFlags drvRoot ) {
      boolean retval = false;
      try {
         retval = drvRoot.isSet( EXISTS_BIT );
         if ( true == retval ) {
            retval = false == drvRoot.isSet( IS_SPECIAL_BIT );
         }
         if ( true == retval ) {
            retval = (drvRoot.isSet( IS_DIRECTORY_BIT ) && drvRoot.isSet ( IS_TRAVERSABLE_BIT ) );
            if ( true == retval ) {
               if ( drvRoot.isSet(IS_REMOVABLE_BIT) ) { // removable media must be writable
                  retval = drvRoot.isSet(CAN_WRITE_BIT);
               }
            }
         }
      }
      catch ( Throwable t ) {
         DebugLog.log( t, LogLevel.ERROR );
         retval = false;
      }
      return retval;
   }

   @Override
   public boolean isChildOf( SeparatedPath parentPath ) {
      // Between two FilePaths, the File-level test in FileNameUtils decides; any other
      // SeparatedPath falls back to comparing parent path strings.
      if ( parentPath instanceof FilePath) {
         return FileNameUtils.isParentOf( ((FilePath) parentPath).getFile(), getFile() );
      }
      return super.isChildOf(parentPath);
   }

   /**
    * Builds a debug dump of the File and view properties on one tab-separated line. A failing
    * canonical path is noted inline rather than thrown.
    */
   public static String describeFile( File referenceToFile ) {
      StringBuffer sb = new StringBuffer();

      sb.append("Item: ").append( referenceToFile );

      try {
         sb.append("\tCanonical path = ").append( referenceToFile.getCanonicalPath() );
      }
      catch ( IOException e1 ) {
         sb.append( "   !!! No Canonical path !!!" );
      }
      sb.append("\tAbsolute path   = ").append( referenceToFile.getAbsolutePath() );
      sb.append("\tPath            = ").append( referenceToFile.getPath() );
      sb.append("\tName            = ").append( referenceToFile.getName() );
      sb.append("\tisFile          = ").append( referenceToFile.isFile() );
      sb.append("\tisDir           = ").append( referenceToFile.isDirectory() );
      sb.append("\tisTraversable   = ").append( fileSystemView.isTraversable( referenceToFile ) );
      sb.append("\tisRoot          = ").append( fileSystemView.isRoot( referenceToFile ) );
      sb.append("\tisFileSysRoot   = ").append( fileSystemView.isFileSystemRoot( referenceToFile ) );
      sb.append("\tisDrive         = ").append( fileSystemView.isDrive( referenceToFile ) );
      sb.append("\tisComputer      = ").append( fileSystemView.isComputerNode( referenceToFile ) );
      sb.append("\tisFileSystem    = ").append( fileSystemView.isFileSystem( referenceToFile ) );
      sb.append("\texists          = ").append( referenceToFile.exists() );

      return sb.toString();
   }

   /**
    * With preferSystemName the display name is used; otherwise getName is used, and only for
    * file-system entries. A null or empty result falls back to the last element of the path string
    * via getName2, so roots and virtual items still get a name.
    */
   private static String getFileName( File f, boolean preferSystemName ) {
      String retval = null;

      if ( true == preferSystemName )
         retval = fileSystemView.getSystemDisplayName( f );
      else if ( fileSystemView.isFileSystem( f ) )
         retval = f.getName();

      if ((null == retval) || (retval.length() <= 0))
         retval = new FilePath( f.getPath() ).getName2();   // try get some name...

      return retval;

   }

   /**
    * A null parent means the view's roots are searched. Names are compared through getFileName and
    * pathNamesEqual, so name must be in the same form that preferSystemName selects. The first
    * match wins, and a match that no longer exists is logged and turned into null without trying
    * later children.
    */
   public static File findChild( File parent, String name, boolean preferSystemName ) {
      File[] children = null;
      if ( null == parent )
         children = fileSystemView.getRoots();
      else
         children = parent.listFiles();  // may return null

      File retval = null;
      // listFiles returns null for a non-directory or on an I/O error; no child is found then.
      if ( null == children )
         return null;
      for ( int i = 0; i < children.length; i++ ) {
         File child = children[i];

         if ( true == pathNamesEqual( getFileName( child, preferSystemName ), name ) ) {
            retval = child;
            break;
         }
      } // find child by name

      if ( (null != retval) && (false == retval.exists()) ) {
         DebugLog.log( "File does not exists: " + retval, LogLevel.WARNING, true );
         retval = null;
      }

      return retval;
   }

   public String getDisplayPath() {
      // Uses file-system names rather than display names.
      return getDisplayPath(getFile(), false);
   }

   public static String getDisplayPath( File basis,  boolean preferSystemName ) {
      String retval = null;

      // basis is replaced by its ShellFolder first when the platform supplies one.
      basis = resolveShellFolder( basis );

      // Outside Windows, any file-system entry keeps its plain path. On Windows, a root with no
      // parent in the view goes through buildDisplayPath like a virtual item.
      if ( false != fileSystemView.isFileSystem( basis )
         && ((false == DesktopUtil.isWindows()) || (true != isRootOfFileSystem(basis)))) {  // real file

         retval = basis.getPath();
      }
      else {
         retval = buildDisplayPath( basis, preferSystemName );
      }
      return retval;
   }

   /**
    * Recursively prefixes the names of the view's ancestors, joined by the separator, and skips
    * the separator after an empty prefix. Example: an item whose parent is P, whose parent Q has
    * no parent, yields Q, separator, P, separator, then its own name.
    */
   private static String buildDisplayPath( File basis, boolean preferSystemName ) {
      File parent = fileSystemView.getParentDirectory( basis );
      if ( null != parent ) {   // path available
         String start = buildDisplayPath(parent, preferSystemName);
         if (start.length() > 0) start += SeparatedPath.SEPARATOR_CHAR;

         return start + getFileName( basis, preferSystemName );
      }

      return getFileName( basis, preferSystemName );
   }

   /**
    * Returns null when the string resolves neither to an existing file nor to a named item.
    */
   public static FilePath fromPath( String fileRName ) {
      FilePath retval = null;
      File retFile = resolveFile( fileRName, false );
      if ( null != retFile )
         retval = new FilePath( retFile );

      return retval;
   }

   /**
    * The literal path is checked first. Only when it does not exist is the string walked element
    * by element against listed children, so with preferSystemName display names can stand in for
    * real names.
    */
   public static File resolveFile( String fileRName, boolean preferSystemName ) {
      File retFile = new File( fileRName );
      retFile = resolveShellFolder( retFile );

      if ( retFile.exists() )
         return retFile;

      // try to resolve nodes sequentially
      return resolveFileRecursive( fileRName, preferSystemName );
   }

   /**
    * Resolves the parent string first, then looks up the last name among that parent's children;
    * at the top, with no parent string, the view's roots are searched. If a level fails to
    * resolve, parentFile is null and the next name is looked up among the roots.
    */
   private static File resolveFileRecursive( String fileName, boolean preferSystemName ) {
      File parentFile = null;
      File fileF = new File( fileName );
      String parentName = fileF.getParent();

      if ( null != parentName )
         parentFile = resolveFileRecursive( parentName, preferSystemName );
      else parentFile = null;

      return findChild( parentFile, fileF.getName(), preferSystemName );
   }

   /**
    * Only a FileNotFoundException is caught, and the original file is then returned unchanged.
    */
   private static File resolveShellFolder( File basisFile ) {   // cast to shell folder sometimes
      File retval = basisFile;

      if ( false == (retval instanceof ShellFolder) ) {
         try {
            ShellFolder shellItem = ShellFolder.getShellFolder( retval );
            if ( null != shellItem )
               retval = shellItem;

         }
         catch ( FileNotFoundException fx ) {
            // keep the original file
         }
      }

      return retval;
   }

   /**
    * Two shell folders compare by File.equals. If either side is a root, the path strings must
    * match and both sides must be root. Otherwise the SeparatedPath string match decides.
    */
   @Override
   public boolean equals( Object o ) {
      if ( o instanceof FilePath ) {
         FilePath comp = (FilePath) o;
         File myFile = getFile();
         File compFile = comp.getFile();

         // same shell folder is the same
         if ( (myFile instanceof ShellFolder) && (compFile instanceof ShellFolder) ) {
            return myFile.equals( compFile );
         }
         // if either is a root, paths and root state must both match
         if ( ( false != isRoot()) || (true == comp.isRoot()) ) {
            return (super.equals(o)) && ( isRoot() == comp.isRoot() );
         }
      }
      return super.equals(o);
   }
}
