package qnext.external.services.file.common.data.path;

import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.path.KPath;

//
// Virtual file system path
//
public class VirtualPath
   extends PathTokens
{
   // Public data

   // Prefix
   private static final transient String PREFIX = "#";
   // Root
   public static final transient VirtualPath ROOT = new VirtualPath();

   //
   // Constructor: ROOT ONLY
   //
   public VirtualPath()
   {
      super(PREFIX + KPath.SEPARATOR);
   }

   public VirtualPath(String path)
   {
      // must start with #\
      super((false == path.startsWith(PREFIX)) ? (PREFIX + SEPARATOR + path) : path);
      if (DebugFlags.validatePaths)
         checkPath();
   }

   //
   // Construct from a source path and a cursor over sub items
   //
   public VirtualPath(VirtualPath vp_source,
                      PathCursor cursor_SubItems)
   {
      super(vp_source, cursor_SubItems);
      if (DebugFlags.validatePaths)
         checkPath();
   }

   public VirtualPath(KPath path)
   {
      this(path.getFullName());
   }

   public VirtualPath(KPath path_vp, KPath path_tokens)
   {
      // Validation runs a second time here because the delegated constructor already checks the
      // path.
      this(path_vp.getFullName() + SEPARATOR + path_tokens);
      if (DebugFlags.validatePaths)
         checkPath();
   }

   //
   // Check path
   //
   private void checkPath()
   {
      String strVP = getFullName();
      if (
         (false == strVP.startsWith(PREFIX + SEPARATOR))
         &&
         (false == isRoot())
         )
      {
         throw new IllegalArgumentException("Invalid virtual path" + strVP);
      }
      else
      {
         // All is fine
      }
   }

   //
   // Test if the instance
   // represents the root of all folders
   //
   public boolean isRoot()
   {
      // Comparing with ROOT means ROOT must already exist, so the static initialiser must not run
      // checkPath while building ROOT.
      return super.sameAs(VirtualPath.ROOT);
   }

   //
   // Clone without copy!
   //
   public Object clone()
   {
      // Rebuilding from the path string gives a new object that does not copy the token cache.
      return (Object)(new VirtualPath(this));
   }
}
