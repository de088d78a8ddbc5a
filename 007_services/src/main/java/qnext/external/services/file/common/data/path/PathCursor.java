package qnext.external.services.file.common.data.path;

//
// Path cursor
//

public interface PathCursor
{
   //
   // Test if more tokens are available in the given direction
   //
   boolean hasMore(boolean bForward);

   //
   // Get the current token and increment the position
   //
   String next();

   //
   // Decrement the position and return the current token
   //
   String previous();

   //
   // Rewind to beginning or end of cursor
   //
   int rewind(boolean bStart);
}
