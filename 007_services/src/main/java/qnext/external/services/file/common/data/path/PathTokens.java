package qnext.external.services.file.common.data.path;

import java.util.StringTokenizer;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.external.util.path.KPath;

//
// Generic path class that supports tokenization of directory names
//
public class PathTokens
   extends KPath
{
   //
   // Public data
   //
   protected static final int  NO_INDEX = -1;

   //
   // Member data
   //

   // Tokens:
   private transient Vector tokens;

   //
   // Cursor
   //
   private class TokenCursor
      implements PathCursor
   {
      // Members:
      private int start;
      private int position;
      private int end;
      private PathTokens owner;

      // Construction:
      public TokenCursor(PathTokens parentPath,
                         int startID,
                         int endID)
      {
         // Store the owner path:
         owner = parentPath;

         // Deal with the range:
         start = startID;
         // Forward walks read from position up to end minus one, and backward walks read from
         // position minus one down to start.
         position = startID;

         end = endID;

         // Sanity check!
         if (
            ((start >= end) || (end > owner.tokens.size()))
            ||
            (end <= 0)
            )
            throw new IllegalArgumentException("Max ID is wrong");
      }

      public boolean hasMore(boolean bForward)
      {
         if (true == bForward)
         {
            return (position < end);
         }
         else
         {
            // Once previous has read the start token, position is start and this returns
            // false, so callers stop before reading again.
            return (position > start);
         }
      }

      private String tokenAt(int id)
      {
         return (String)owner.tokens.get(id);
      }

      public String next()
      {
         return tokenAt(position++);
      }

      public String previous()
      {
         return tokenAt(--position);
      }

      public int rewind(boolean bToStart)
      {
         int nOldPosition = position;

         if (true == bToStart)
         {
            position = start;
         }
         else
         {
            position = end;
         }

         return nOldPosition;
      }

      public String toString()
      {
         return ("" + owner + "(" + start + ":" + position + ":" + end + ")");
      }
   } // token cursor class

   //
   // Constructors
   //

   public PathTokens()
   {
      super();
   }

   public PathTokens(String svp_Path)
   {
      super(svp_Path);
   }

   public PathTokens(PathTokens basePath, PathCursor pc)
   {
      // Start with the base path:
      StringBuffer sb = new StringBuffer(basePath.getFullName());

      // Starting slash:
      sb.append(SEPARATOR);

      // Read tokens from cursor:
      while (true == pc.hasMore(true))
      {
         sb.append(pc.next());
         sb.append(SEPARATOR);
      }

      // Setting the path only after the whole string is built means tokens are never parsed from a
      // partial path.
      super.setPath(sb.toString());
   }

   public PathTokens(KPath kp_Path1, KPath kp_Path2)
   {
      this(kp_Path1.getFullName(), kp_Path2.getFullName());
   }

   public PathTokens(String strPath1, String strPath2)
   {
      this(strPath1 + SEPARATOR + strPath2);
   }

   //
   // Create from parent class (NOT from derived classes)
   //
   public PathTokens(KPath kp_Path)
   {
      super(kp_Path);
   }

   //
   // Parse the path into cached tokens
   //

   private void parseTokens()
   {
      // Tokens are parsed once and cached, and setPath and multi-level addChild calls clear the
      // cache so it is rebuilt from the new name.
      if (null == tokens)
      {
         // Get the string:
         String strTemp = getFullName();

         // Create the tokenizer:
         StringTokenizer st = new StringTokenizer(strTemp, KPath.SEPARATOR_STRING);

         // Get the token vector:
         tokens = new Vector(st.countTokens());

         // Read tokens:
         while (st.hasMoreTokens())
         {
            tokens.add(st.nextToken());
         }
      }
      else
      {
         // We are alreay cached
      }
   }

   //
   // Token count, access and cursors
   //

   public int size()
   {
      parseTokens();
      return tokens.size();
   }

   public String tokenAt(int nAt)
      throws ArrayIndexOutOfBoundsException
   {
      parseTokens();
      return (String)(tokens.elementAt(nAt));
   }

   public PathCursor cursor()
   {
      parseTokens();
      // This throws on a path with no tokens, because the range would be empty.
      return new TokenCursor(this, 0, tokens.size());
   }

   //
   // Generate a cursor over the tokens before the given index
   // (head) or after it (tail), or null if that range is empty.
   //
   protected PathCursor subCursor(int theLast,
                                  boolean bAtPivot)
   {
      parseTokens();
      // The head covers tokens before theLast, and the tail covers tokens after it, never the
      // pivot itself.
      if (true == bAtPivot)
      {
         //
         // Cursor is head
         //

         // theLast can be at 0 to (size - 1);
         // Copy the first theIth
         if (theLast > 0)
            return new TokenCursor(this, 0, theLast);
         else
            return null;
      }
      else
      {
         //
         // Cursor is tail
         //

         // 0 to (size-1)
         if ((theLast + 1) < tokens.size())
         {
            // start after
            return new TokenCursor(this, theLast + 1, tokens.size());
         }
         else
            return null;
      }
   }

   public PathCursor lastCursor()
   {
      parseTokens();
      // This gives every token except the last, or null for a one-token path.
      return subCursor((tokens.size() - 1), true);
   }

   //
   // Get index of the given
   // token
   //
   protected int indexOfToken(String strToken)
   {
      parseTokens();
      int i = 0;
      while (
         (i < tokens.size())
         &&
         (((String)tokens.elementAt(i)).equals(strToken) == false)
         )
      {
         i++;
      }

      // Returns the token count when nothing matches, not NO_INDEX.
      return i;
   }

   //
   // Count how many leading
   // tokens start with a given char
   //
   protected int countTokensStartingWith(char chPrefix)
   {
      parseTokens();
      int i = 0;
      while (
         (i < tokens.size())
         &&
         (chPrefix == ((String)tokens.elementAt(i)).charAt(0))
         )
      {
         i++;
      }

      return i;
   }

   //
   // Accessors
   //

   public String getItemName()
   {
      // !!! If the list is open, we have the last one for sure (no need to test)
      if (null != tokens)
      {
         // return the LAST token in the list
         int needID = tokens.size() - 1;
         return (String)(tokens.get(needID));
      }
      else
      {
         return super.getItemName();
      }
   }

   public void addChild(String strSubPath)
   {
      // A single name can simply be appended to the cache, while a multi-level subpath drops the
      // cache so it is parsed again.
      if (KPath.isSingle(strSubPath) == true)
      {
         // invoke the generic method
         super.addChild(strSubPath);
         if (null != tokens)
         {
            // Add the token to the cache:
            tokens.add(strSubPath);
         }
      }
      else
      {
         super.addChild(strSubPath);

         if (null != tokens)
         {
            // we had to reset my cached tokens, so
            // dispose of the current list:
            tokens = null;
         }
         else
         {
            // Do nothing, as the next access to the cached tokens will recreate them
         }
      }
   }

   public void addChild(KPath kpChild)
   {
      addChild(kpChild.getFullName());
   }

   //
   // Describe the 
   // string
   //
   public String describe(boolean bWithTokens)
   {
      // Reads tokens without parsing first, so this throws if the cache has not been built.
      if (true == bWithTokens)
         return DebugLog.formatElements("Path", tokens.iterator(), 0);
      else
         return super.toString();
   }

   //
   // Compare paths
   //
   public boolean sameAs(PathTokens pt)
   {
      return super.equalIgnoreSeparator(pt.getFullName());
   }

   //
   // Clone without copy!
   //
   public Object clone()
   {
      return (Object)(new PathTokens(this));
   }

   public void setPath(String svp)
   {
      super.setPath(svp);

      if (null != tokens)
      {
         // we had to reset my tokens, so destroy the old list:
         tokens = null;
      }
   }
}
