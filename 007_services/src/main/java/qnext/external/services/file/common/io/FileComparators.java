/*
 * Supplies comparators that sort PersistentFile entries by name, size or modification time. Each
 * keeps folders ahead of files in either direction, and only the comparison within each group is
 * reversed for descending order. Subclasses supply the field comparison through compareItems,
 * while the base class applies the folder rule and the direction.
 */
package qnext.external.services.file.common.io;

import java.util.Comparator;

import qnext.external.services.lib.external.util.MathUtils;

/**
  @class FileComparators
  Inner classes compare <PersistentFile> entries, directories first.
 */
public final class FileComparators
{
  
  //----------------------------------------------------------------------------------------------------------------------
  
  // base class
  
  public abstract static class FileComparator implements Comparator
  {
    /**
     * True keeps the result of compareItems, and false negates it.
     */
    private boolean ascending = false;

    //--------------------------------------------------------------------------------------------------------------------

    public FileComparator( boolean ascending)
    {
      this.ascending = ascending;
    }

    //--------------------------------------------------------------------------------------------------------------------

    protected abstract int compareItems( PersistentFile d1, PersistentFile d2);

    //--------------------------------------------------------------------------------------------------------------------

    public int compare( Object o1, Object o2)
    {
      // Comparator is raw, so entries arrive as Object, and anything other than a PersistentFile
      // throws ClassCastException here.
      return compareFiles( ( PersistentFile) o1, ( PersistentFile) o2);
    }

    //--------------------------------------------------------------------------------------------------------------------

    public int compareFiles( PersistentFile d1, PersistentFile d2)
    {
      int n;

      // The folder test comes before applyOrder, so a folder sorts before a file in both ascending
      // and descending order.
      n = compareDirectories( d1, d2);
      if ( 0 != n) return n;

      // Two folders or two files fall through to the field comparison.
      return applyOrder( compareItems( d1, d2));
    }

    //----------------------------------------------------------------------------------------------------------------------

    private int compareDirectories( PersistentFile o1, PersistentFile o2)
    {
			if ( o1.isDirectory() != o2.isDirectory())
			{
				// -1 puts o1 first when only o1 is a folder, and 1 puts o2 first when only o2 is.
				return o1.isDirectory() ? -1 : 1;
			}
      return 0;
    }

    //----------------------------------------------------------------------------------------------------------------------

    protected int applyOrder( int n)
    {
      // Descending example: names "b" and "a" give a positive item result, which is negated to a
      // negative one, so "b" comes first.
      if ( ascending) return n;
      return -n;
    }
  }
  
  //----------------------------------------------------------------------------------------------------------------------
  
  // name comparator
  
  public static final class NameComparator extends FileComparator
  {
    //--------------------------------------------------------------------------------------------------------------------
    
    public NameComparator( boolean ascending)
    {
      super( ascending);
    }
    
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected int compareItems( PersistentFile d1, PersistentFile d2)
    {
      // Case is ignored, so "Readme" and "README" compare as equal.
      return d1.getName().compareToIgnoreCase( d2.getName());
    }
  }
 
  //----------------------------------------------------------------------------------------------------------------------
  
  // size comparator
  
  public static final class SizeComparator extends FileComparator
  {
    //--------------------------------------------------------------------------------------------------------------------

		public SizeComparator( boolean ascending)
    {
      super( ascending);
    }
    
    //--------------------------------------------------------------------------------------------------------------------

		@Override
		protected int compareItems( PersistentFile d1, PersistentFile d2)
    {
			// Sizes are longs and go through MathUtils.compareLongs; two files of equal size
			// compare as equal, with no tie-break by name.
			return MathUtils.compareLongs( d1.length(), d2.length()); 
    }
  }
 
  //----------------------------------------------------------------------------------------------------------------------
  
  // time comparator
  
  public static final class ModifiedTimeComparator extends FileComparator
  {
    //--------------------------------------------------------------------------------------------------------------------

    public ModifiedTimeComparator( boolean ascending)
    {
      super( ascending);
    }
    
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected int compareItems( PersistentFile d1, PersistentFile d2)
    {
			// Works like the size comparison, on lastModified; equal times, including two entries
			// whose time stayed 0, compare as equal.
			return MathUtils.compareLongs( d1.lastModified(), d2.lastModified());
    }
  }
}
