/*
 * Keeps an ordered, serializable list of KPath entries in a Vector. The constructors fill it from
 * one or two paths, from a PersistentFile's virtual path, or from a Vector of PersistentFile
 * objects whose full names are copied in order. add appends more paths later, and getAll
 * enumerates them in insertion order. toString lists the entries only while a debug path is set.
 */
package qnext.external.services.file.common.data.path;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.io.PersistentFile;
import qnext.external.services.lib.external.util.path.KPath;

//
// List path class
//
public class KFSListPath
   implements Serializable
{
   //
   // Member data
   //

   private Vector paths;

   //
   // Constructors
   //

   public KFSListPath(int nInitialCount)
   {
      paths = new Vector(nInitialCount);
   }

   public KFSListPath()
   {
      this(0);
   }

   public KFSListPath(KPath sv_path)
   {
      this(1);
      paths.add(sv_path);
   }

   public KFSListPath(KPath sv_path_1, KPath sv_path_2)
   {
      this(2);
      paths.add(sv_path_1);
      paths.add(sv_path_2);
   }

   public KFSListPath(PersistentFile file)
   {
      // Delegates to the single-path constructor, so the list starts with one slot holding the
      // file's virtual path.
      this(file.getVirtualPath());
   }

   public KFSListPath(Vector filesToAdd, boolean dummy)
   {
      // If filesToAdd is null, paths is never created; getAll still copes with that by returning
      // an empty enumeration.
      if (null != filesToAdd)
      {
         paths = new Vector(filesToAdd.size());

         KPath svp;

         for (int i = 0; i < filesToAdd.size(); i++)
         {
            PersistentFile file = (PersistentFile)filesToAdd.get(i);

            // Null files are skipped without adding a placeholder, so the list can end up shorter
            // than filesToAdd; the error is logged only when validatePaths is set.
            if (null == file)
            {
               if (DebugFlags.validatePaths)
                  DebugLog.log("Path is null", DebugLog.LogLevel.ERROR, true);
            }
            else
            {
               svp = file.getFullName();

               // A file whose full name is null is skipped in the same way.
               if (null == svp)
               {
                  if (DebugFlags.validatePaths)
                     DebugLog.log("Path is null", DebugLog.LogLevel.ERROR, true);

                  continue;
               }

               paths.add(svp);
            }
         }
      }
   }

   //
   // Add path
   //

   public void add(KPath sv_path)
   {
      paths.add(sv_path);
   }

   public void add(PersistentFile sf)
   {
      paths.add(sf.getVirtualPath());
   }

   //
   // Get(s)
   //

   public int size()
   {
      return paths.size();
   }

   public Enumeration getAll()
   {
      if (null != paths)
         return paths.elements();
      else
         return java.util.Collections.emptyEnumeration();
   }

   //
   // To String
   //

   public String toString()
   {
      if (null != DebugFlags.debugPath)
         return DebugLog.format("", paths, 3);
      else
         return super.toString();
   }
}
