package qnext.external.services.file.common.data.path;

import qnext.external.services.lib.external.util.path.LocalPath;

//
// Path converter
//
public interface PathConverter
{
   //
   // Convert a share virtual path to the library path
   //
   LocalPath toLibraryPath(ShareVirtualPath svp);

   //
   // Convert a library path to a share virtual path
   //
   ShareVirtualPath toVirtualPath(LocalPath lp);
}
