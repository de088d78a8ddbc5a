package qnext.external.services.file.common.data.path;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.lib.external.util.FileUtils2;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.text.util.StringUtils;

//
// Virtual file system path for shares
//
public class ShareVirtualPath
   extends PathTokens
{
   // Public data

   // Prefix character
   private static final char PREFIX_CHAR = '$';
   // Prefix
   private static final String PREFIX = "$";
   private static final String ROOT_PREFIX = PREFIX + KPath.SEPARATOR;
   // Search results name
   private static final String SEARCH_RESULTS_NAME = "Search Results";
   // Reserved characters in names:
   private static final char[] RESERVED_CHARS = new char[]{PREFIX_CHAR, KPath.SEPARATOR};
   private static final char REPLACEMENT_CHAR = '_';
   // Path location delimiter
   public static final String PERCENT_MARK = "%%";

   private static final int MAX_NAME_LENGTH = 32;

   // Root and search results paths
   public static final ShareVirtualPath ROOT = new ShareVirtualPath(ROOT_PREFIX, false);
   /**
    * The search root does not start with the prefix, so "$" plus SEPARATOR is put in front.
    * Validation is off here because the statics are not set up yet.
    */
   public static final ShareVirtualPath SEARCH_ROOT = new ShareVirtualPath(SEARCH_RESULTS_NAME, false);

   //
   // Constructor: ROOT ONLY
   //
   public ShareVirtualPath()
   {
      super(PREFIX + KPath.SEPARATOR);

      if (DebugFlags.validatePaths)
         validate();
   }

   //
   // Constructor: (optional validation)
   //
   private ShareVirtualPath(String path_FROM,
                            boolean bValidate)
   {
      // must start with $\ or $
      super((false == path_FROM.startsWith(PREFIX)) ? (ROOT_PREFIX + path_FROM) : path_FROM);

      if ((bValidate == true) &&
         (DebugFlags.validatePaths)
         )
         validate();
   }

   public ShareVirtualPath(String path_FROM)
   {
      // must start with $\ or $
      super((false == path_FROM.startsWith(PREFIX)) ? (ROOT_PREFIX + path_FROM) : path_FROM);

      if (DebugFlags.validatePaths)
         validate();
   }

   public ShareVirtualPath(String userAccountName,
                           String shareName)
   {
      this(userAccountName + KPath.SEPARATOR + shareName);
   }

   public ShareVirtualPath(ShareVirtualPath source)
   {
      this(source.getFullName());
   }

   public ShareVirtualPath(KPath path_source,
                           String strItemName)
   {
      this(path_source.getFullName(), strItemName);
   }

   //
   // Construct from a source path and a cursor over sub items
   //
   public ShareVirtualPath(PathTokens source,
                           PathCursor cursor_SubItems)
   {
      super(source, cursor_SubItems);

      if (DebugFlags.validatePaths)
         validate();
   }

   //
   // Get the share name, or null if one doesn't exist
   //
   public String getShareName()
   {
      if (this.isRoot() == true)
         return null;

      String strFullPath = this.getFullName();

      // We are a root-based path
      strFullPath = strFullPath.substring(ShareVirtualPath.ROOT_PREFIX.length());

      // Seek the next separator:
      int nSeparatorOffset = strFullPath.indexOf(SEPARATOR);

      // indexOf never returns a value at or past the length, so only the negative case matters.
      if ((nSeparatorOffset < 0) ||
         (nSeparatorOffset >= strFullPath.length())
         )
      {
         // The ROOT has no subpath:
         return wrapPercent(strFullPath);
      }
      else
      {
         // Extract the ShareName:
         return wrapPercent(strFullPath.substring(0, nSeparatorOffset));
      }
   }

   //
   // Get the "inner share" PATH or null if there is none
   //
   public KPath getSubPath()
   {
      if (this.isRoot() == true)
         return null;

      KPath kpReturn = new KPath(getShareName());
      String strFullPath = this.getFullName();

      // We are a root-based path
      strFullPath = strFullPath.substring(ShareVirtualPath.ROOT_PREFIX.length());

      // Seek the next separator:
      int nSeparatorOffset = strFullPath.indexOf(SEPARATOR);

      if ((nSeparatorOffset < 0) ||
         (nSeparatorOffset >= strFullPath.length())
         )
      {
         // The ROOT has no subpath, so leave it empty
      }
      else
      {
         // Extract the ShareName:
         kpReturn.addChild(strFullPath.substring(nSeparatorOffset));
      }

      return kpReturn;
   }

   /**
    * Make a virtual path out of the given inner path and
    * share name.
    * 
    * @param kpInnerPath
    *  The "inner" path
    * @param strShareName
    *  The public share name
    * 
    * @return
    * An encoded ShareVirtualPath
    */
   public static ShareVirtualPath create(KPath kpInnerPath,
                                         String strShareName)
   {
      // Combine the inner path with the share name, then encode it:
      String strEncodedShareName = kpInnerPath.getFullName();
      // The combined name is encoded with the separator character so the result fits in a single
      // path.
      strEncodedShareName = StringUtils.combine(strEncodedShareName, strShareName, KPath.getRoot());
      strEncodedShareName = StringUtils.encode(strEncodedShareName, SEPARATOR);

      return new ShareVirtualPath(strEncodedShareName);
   }

   /**
    * Wrap the given name in %% marks
    * @param strShareName
    * @return
    *   Delimited string
    */
   public static String wrapPercent(String strShareName)
   {
      StringBuffer sb = new StringBuffer(PERCENT_MARK);
      sb.append(strShareName);
      sb.append(PERCENT_MARK);
      return sb.toString();
   }

   //
   // Create from parent class (NOT from derived classes)
   //
   public ShareVirtualPath(KPath path_source)
   {
      this(path_source.getFullName());
   }

   //
   // Check path
   //
   private void validate()
   {
      if (DebugFlags.validatePaths)
      {
         String strVP = getFullName();
         if (
            (false == strVP.startsWith(PREFIX + KPath.SEPARATOR))
            &&
            (false == isRoot())
            )
         {
            throw new IllegalArgumentException("Invalid virtual path" + strVP);
         }
         else
         {
            int whichOne = 1;
            // All is fine
            PathCursor pc = this.cursor();
            // The first token is the "$" prefix.
            pc.next(); // skip the ROOT
            while (true == pc.hasMore(true))
            {
               String token = pc.next();
               // "Search Results" is allowed only as the first name after the prefix. Reserved
               // names anywhere else only cause a warning, never an exception.
               if (
                  (whichOne == 1)
                  &&
                  (true == KPath.equalIgnoreSeparator(token, SEARCH_RESULTS_NAME))
                  )
               {
                  // This is a valid subname: it can be both Share and Item!!!
                  continue;
               }
               // Deeper names have no length limit. Only share names passed to isValidName are
               // limited to MAX_NAME_LENGTH.
               boolean isValidSubname = this.isValidSubname(token, Integer.MAX_VALUE);
               if (false == isValidSubname)
               {
                  DebugLog.log("Invalid subname '" + token + "' in virtual path: " + strVP,
                             DebugLog.LogLevel.WARNING, true);
               }
               whichOne ++;
            }
         }
      }
      else
      {
         // skip the validation unless requested
      }
   }

   public ShareVirtualPath getParent()
   {
      return new ShareVirtualPath(getParentName());
   }

   //
   // Test if the instance
   // represents the root of all shares
   //
   public boolean isRoot()
   {
      return super.sameAs(ShareVirtualPath.ROOT);
   }

   //
   // Test if the instance
   // represents search results
   //
   public boolean isSearchResults()
   {
      return super.sameAs(ShareVirtualPath.SEARCH_ROOT);
   }

   //
   // Clone without copy!
   //
   public Object clone()
   {
      return (Object)(new ShareVirtualPath(this));
   }

   public static boolean isValidName(String strShareName)
   {
      return isValidSubname(strShareName, MAX_NAME_LENGTH);
   }

   private static boolean isValidSubname(String strSubname,
                                         int nMaximumLength)
   {
      // A name must be non-empty, within the limit, have no leading or trailing space, contain no
      // reserved characters, and not be the search results name.
      boolean bReturn = ((strSubname != null) && (strSubname.length() > 0) && (strSubname.length() <= nMaximumLength));

      if (bReturn == true)
      {
         bReturn = ((strSubname.startsWith(" ") == false) && (strSubname.endsWith(" ") == false));

         if (bReturn == true)
         {
            // Has no reserved characters:
            // Remember spaces cannot lead or trail in a share name
            for (int i = 0; (i < RESERVED_CHARS.length) &&
               (bReturn == true);
                 i++
               )
            {
               bReturn = (-1 == strSubname.indexOf(RESERVED_CHARS[i]));
            }

            String strReservedChars = FileUtils2.getInvalidChars();
            for (int i = 0; (i < strReservedChars.length()) &&
               (bReturn == true);
                 i++
               )
            {
               bReturn = (-1 == strSubname.indexOf(strReservedChars.charAt(i)));
            }

            if (bReturn == true)
            {
               // The search results name is reserved:
               bReturn = (false == KPath.equalIgnoreSeparator(strSubname, SEARCH_RESULTS_NAME));
            }
         }
      }

      return bReturn;
   }

   //
   // Make a safe share name
   //
   public static final String makeSafeName(String shareName,
                                           int nUniqueID)
   {
      String strSafe;

      if (nUniqueID > -1)
      {
         if (shareName.length() > MAX_NAME_LENGTH - 2)
         {
            // Truncates to 30 characters, which leaves room for a suffix like " 7" or "12".
            shareName = shareName.substring(0, MAX_NAME_LENGTH - 2);
         }

         // IDs from 0 to 9 get a space first. Longer IDs can push the name past the limit, and the
         // final cut then drops their last digits.
         shareName = shareName + ((nUniqueID < 10) ? (" " + nUniqueID) : ("" + nUniqueID));
      }
      else
      {
         // Otherwise, we are fine as long as we are under the max name length!
      }
      // Trimming happens after the suffix is added, so a trailing space in the name is kept before
      // the ID.
      strSafe = shareName.trim();

      // Now replace all reserved characters:
      for (int i = 0; i < RESERVED_CHARS.length; i++)
      {
         strSafe = strSafe.replace(RESERVED_CHARS[i], REPLACEMENT_CHAR);
      }

      String strReservedChars = FileUtils2.getInvalidChars();
      for (int i = 0; i < strReservedChars.length(); i++)
      {
         strSafe = strSafe.replace(strReservedChars.charAt(i), REPLACEMENT_CHAR);
      }

      // Matching ignores case, so any casing of the search results name gets the replacement
      // character added.
      if (strSafe.equalsIgnoreCase(SEARCH_RESULTS_NAME) == true)
      {
         strSafe = SEARCH_RESULTS_NAME + REPLACEMENT_CHAR;
      }

      if (strSafe.length() <= 0)
      {
         strSafe = "Share";
      }
      else if (strSafe.length() >= MAX_NAME_LENGTH)
      {
         // Names of 32 characters or more are cut to exactly 32.
         strSafe = strSafe.substring(0, MAX_NAME_LENGTH);
      }
      return strSafe;
   }

   //
   // Get the share that owns this item
   //
   public ShareVirtualPath getShare()
   {
      if (this.isRoot() == true)
         return null;

      // Get the share:
      String strRawShareName = tokenAt(1);
      return new ShareVirtualPath(strRawShareName);
   }

   public static final boolean hasPrefix(String fromSourceLibrary)
   {
      return fromSourceLibrary.startsWith(ROOT_PREFIX);
   }
}
