/*
 * Holds a path string whose elements are split by one platform separator, normalizing separators
 * on every assignment. It answers string-level questions about names, parents, prefixes and
 * relative paths. Equality treats a path and the same path plus one trailing separator as equal,
 * and on Windows ignores case. Mutators go through setPath or call normalize themselves, so
 * subclasses can hook both.
 */
package qnext.external.services.lib.path;

import java.io.Serializable;
import java.util.Locale;
import java.util.StringTokenizer;

import qnext.external.services.lib.util.DesktopUtil;
import qnext.external.services.lib.util.FileNameUtils;

/**
 * Defines path in which elements are separated by SEPARATOR_CHAR
 */

public class SeparatedPath implements Serializable, Comparable {
   protected final static transient char   SEPARATOR_CHAR = DesktopUtil.SLASH_CHAR;
   protected final static transient String SEPARATOR = String.valueOf(SEPARATOR_CHAR);
   protected final static transient int SEPARATOR_LENGTH = SEPARATOR.length();
   /**
    * True on Windows: regionMatches takes it as ignoreCase and startsWithPath uses
    * compareToIgnoreCase when it is set.
    */
   protected final static transient boolean IGNORE_CASE = DesktopUtil.isWindowsPlatform();

   /**
    * Kept non-null by setPath, which maps null to an empty string; package-private, so FilePath
    * reads it directly.
    */
   String path;

   protected SeparatedPath() {
      this.path = "";
   }

   /**
    * Calls the overridable setPath, so a subclass override runs before that subclass's own field
    * initializers.
    */
   public SeparatedPath( String path ) {
      setPath(path);
   }

   public SeparatedPath( SeparatedPath another ) {
      setFrom( another );
   }

   public SeparatedPath( String name1, String nameSep2 ) {
      this(name1 + SEPARATOR + nameSep2);
   }

   public SeparatedPath( SeparatedPath path1, String nameSep2 ) {
      this(path1.getPath(), nameSep2);
   }

   protected void setPath( String p ) {
      this.path = (null != p) ? p : "";
      normalize();
   }

   protected void setFrom( SeparatedPath another ) {
      setPath(another.getPath());
   }

   public static String getSeparator() { return SEPARATOR; }

   public String getPath() { return path; }

   /**
    * With preserveSlashes the utility trims trailing separators; otherwise at most one trailing
    * separator is removed.
    */
   public String getNormalizedPath ( boolean preserveSlashes )   {
      if ( true == preserveSlashes ) return FileNameUtils.trimTrailing(this.path, SEPARATOR_CHAR);

      int l = this.path.length();
      if ( l <= 0 ) return "";

      if ( this.path.charAt( l-1 )  == SEPARATOR_CHAR )
         return this.path.substring( 0, l-1 );

      return this.path;
   }

   /**
    * Returns the last element, ignoring one trailing separator. Examples: "a/b/" gives "b", "b"
    * gives "b", and a lone separator gives an empty string.
    */
   public String getName2() {
      String retval = null;
      int idx = path.lastIndexOf( SEPARATOR_CHAR );
      int  len = path.length();
      if ( len == 0 ) return "";

      if ( idx == len - 1 ) {
         len--;
         idx = path.lastIndexOf( SEPARATOR_CHAR, (len - 1) );
      }

      retval = path.substring( idx + 1, len );
      return ((null == retval) ? "" : retval);
   }

   /**
    * Returns the text before the first separator. A path that starts with a separator or has none
    * comes back whole.
    */
   public String getRoot() {
      String retval = null;
      int idx = path.indexOf( SEPARATOR_CHAR );

      if ( idx > 0 )
         retval = path.substring( 0, idx );
      else
         retval = path;

      return retval;
   }

   /**
    * Returns everything before the last element, ignoring one trailing separator. Examples: "a/b/"
    * gives "a", while "b", "/b" and an empty path all give an empty string.
    */
   public String getParentPath() {
      String retval = null;
      int idx = path.lastIndexOf( SEPARATOR_CHAR );
      int len = path.length();
      if ( idx == len-1 ) {    // last item is separator - skip it
         len--;
         idx = path.lastIndexOf( SEPARATOR_CHAR, (len - 1) );
      }
      if ( idx == -1 ) idx = 0;

      retval = path.substring( 0, idx );
      return ((null == retval) ? "" : retval);
   }

   /**
    * @return new instance of SeparatedPath corresponding to this string parent
    * @see getParentPath
    */

   public SeparatedPath getParent() {
      // Cloning keeps the runtime type when a subclass overrides clone, and setPath renormalizes
      // the copy.
      SeparatedPath retval = (SeparatedPath)this.clone();
      retval.setPath( retval.getParentPath() );
      return retval;
   }

   /**
    * Trailing separators are dropped and one put between, as the two-part constructor joins:
    * "a/" plus "b" gives "a/b".
    */
   public void append2( String namePart ) {
      trimTrailingSeparator();
      this.path = this.path + SEPARATOR + namePart;
      normalize();
   }

   public void appendPath( SeparatedPath namePart ) {
      append2( namePart.getPath() );
   }

   public SeparatedPath child( String namePart ) {
      // Works on a clone, so this path is left unchanged.
      SeparatedPath retval = (SeparatedPath) this.clone();
      retval.append2( namePart );
      return retval;
   }

   public SeparatedPath childPath( SeparatedPath namePart ) {
      return child( namePart.getPath() );
   }

   @Override
   public String toString() { return path; }

   public void trimTrailingSeparator() {
      this.path = FileNameUtils.trimTrailing(this.path, SEPARATOR_CHAR);
   }

   protected void normalize() {
      this.path = FileNameUtils.normalizeSeparators(this.path, SEPARATOR_CHAR);
   }

   @Override
   public int hashCode() {
      // Upper then lower casing with Locale.ROOT gives one key for strings that differ only in
      // case. Example: on Windows "A/b/" and "a/B" both key to "a/b".
      String key = FileNameUtils.trimTrailing(this.path, SEPARATOR_CHAR);
      if ( IGNORE_CASE ) key = key.toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT);
      return key.hashCode();
   }

   @Override
   public Object clone() {
      return new SeparatedPath(this);
   }

   /**
    * SeparatedPath and String operands both go through matchesPrefix, so "a" equals "a/"; hashCode
    * ignores trailing separators and, on Windows, case, so equal paths hash alike.
    */
   @Override
   public boolean equals( Object o ) {
      // A null or any other non-path, non-string object is compared with String.equals and gives
      // false.
      boolean bRetval = false;
      if ( this == o )
         bRetval = true;
      else if ( (o instanceof SeparatedPath ) )
         bRetval = matchesString( ((SeparatedPath) o).path );
      else if ( (o instanceof String) )
         bRetval = matchesObject( o );
      else
         bRetval = path.equals( o );

      return bRetval;
   }

   public boolean matchesString( String compPath ) {
     return matchesPrefix ( path, compPath );
   }

   /**
    * Two strings match when they are equal, or when the longer one is the shorter plus a tail of
    * separator length that ends with the separator. Example: "a" and "a/" match, but "a" and "ab"
    * fail because "ab" does not end with the separator. On Windows the shared prefix is compared
    * ignoring case.
    */
   public static final boolean matchesPrefix( String p11, String p2 ) {
      int l1 = p11.length();
      int l2 = p2.length();

      if ( Math.abs( l1 - l2 ) > SEPARATOR_LENGTH )
         return false;

      boolean retVal = false;
      String base = p11;   // shorter string
      String other = p2;

      int baseLen = l1;

      if ( l1 > l2 ) { // first is longer - swap so base is the shorter
         base = p2;
         other = p11;
         baseLen = l2;
      }

      if ( true == base.regionMatches( IGNORE_CASE, 0, other, 0, baseLen ) ) {
         if ( l1 == l2 || other.endsWith( SEPARATOR ) )  // same length or other is base + separator
            retVal = true;
      }
      return retVal;
   }

   public boolean equalsPath( SeparatedPath another ) {
      if ( null == another )
         return false;

      return matchesString( another.getPath() );
   }

   public boolean matchesObject( Object compNode ) {
      if (!(compNode instanceof String ))
         throw new ClassCastException("Invalid comparison with " + compNode.getClass() );

      return matchesString( (String) compNode );
   }

   /**
    * Case is ignored only when the caller allows it and the platform is Windows.
    */
   public static boolean equalsPathCase( String path1, String path2, boolean bCaseSensitive ) {
      if ( (false == bCaseSensitive) && (true == IGNORE_CASE) )
         return path1.equalsIgnoreCase(path2);

      return path1.equals( path2 );
   }

   /**
    * Compares element by element, and the tokenizer skips empty elements. So "a/bc" starts with
    * "a" but not with "a/b", and leading or doubled separators make no difference.
    */
   public boolean startsWithPath( SeparatedPath path2 ) {
      StringTokenizer st1 = new StringTokenizer( path, SEPARATOR );
      StringTokenizer st2 = new StringTokenizer( path2.path, SEPARATOR );

      String tok1, tok2;
      while ( true == st2.hasMoreTokens() ) {
         if ( false == st1.hasMoreTokens() )
            return false; // this path is shorter

         tok1 = st1.nextToken();
         tok2 = st2.nextToken();

         if ( true == IGNORE_CASE ) {
            if (0 != tok1.compareToIgnoreCase(tok2))
               return false;
         }
         else {
            if (0 != tok1.compareTo(tok2))
               return false;
         }
      }
      return true;
   }

   /**
    * Tests direct children only: the parent must match this path's parent string. Example: "a/b/c"
    * is a child of "a/b/" but not of "a".
    */
   public boolean isChildOf( SeparatedPath parentPath ) {
      return parentPath.matchesString( this.getParentPath() );
   }

   /**
    * A single element counts, with or without a trailing separator, and so does one that also has
    * a leading separator, as "/a/". But "/a" without the trailing separator returns false.
    */
   protected static boolean isSimpleName( String path ) {
      int idx = path.lastIndexOf( SEPARATOR_CHAR );
      if ( -1 == idx ) return true; // no separator - single node
      int len = path.length();

      if ( idx == len - 1 ) { // path ends with separator
         len--;
         idx = path.lastIndexOf( SEPARATOR_CHAR, (len - 1) );
         if ((0 == idx) || (-1 == idx))
            return true;   // single name before the trailing separator
      }
      return false;
   }

   /**
    * Cuts a character prefix, not whole elements: "a/bc" relative to "a/b" gives "c", and a base
    * that is not a prefix gives an empty path. Example: "a/b/c" relative to "a/b" leaves a
    * remainder that begins with the separator.
    */
   public SeparatedPath getRelativePath( SeparatedPath base ) {
      SeparatedPath retval = null;
      String basePath = base.getPath();
      int baseLen = basePath.length();
      if ( baseLen > path.length() || (false == path.regionMatches( IGNORE_CASE, 0, basePath, 0, baseLen ) ) )
         retval = new SeparatedPath( "" ); // this is not even a child of base
      else
         retval = new SeparatedPath( path.substring( baseLen, path.length() ) );

      return retval;
   }

   public int compareToString( String path2 ) {
      // Paths accepted by matchesString compare as 0, so "a/" against "a" gives 0. Otherwise the
      // order is lexical, ignoring case on Windows.
      if ( true == matchesString( path2 ) ) return 0;

      int retVal;
      if ( IGNORE_CASE ) retVal = path.compareToIgnoreCase( path2 );
      else retVal = path.compareTo( path2 );

      return retVal;
   }

   public int compareTo( Object obj2 ) {
      // Other objects compare by their toString, so a null argument throws.
      if ( obj2 instanceof SeparatedPath)
         return compareToString( ((SeparatedPath)obj2).getPath() );

      return compareToString( obj2.toString() );
   }

   public boolean isRoot() {
      // Plain paths never report root; FilePath overrides this with a file-system check.
      return false;  // no special root indicator
   }

   public boolean isEmpty() {
      return ( ( null == path) || ( path.length() <= 0 ) );
   }
}
