package qnext.external.services.skin;

/**
 * Contains constants and methods that will help you use menu items in a custom
 * context menu.
 */
public interface MenuItemNames {

	/** A type that specifies a long name */
	public final static int				TYPE_LONG	= 1;

	/** A type that specifies a short name */
	public final static int				TYPE_SHORT	= 2;

	/** A type that specifies a byte */
	public static final int				TYPE_BYTE	= 3;

	/** 
	 * Returns a suffix for a menu item.
	 * 
	 * @return A <code>String</code> suffix
	 */
	public String getSuffix ();

	/** 
	 * Returns a dotted name of a menu item.
	 * 
	 * @return A <code>String</code> dotted name
	 */
	public String getDottedName ();

	/** 
	 * Returns a name of a menu item. 
	 * 
	 * @return A <code>String</code> name
	 */
	public String getName ();

}
