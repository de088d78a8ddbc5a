package qnext.message.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Helper methods to format messages as strings. Used by response
 * toString()s.
 */
public final class Formatter
{
    private static final String TABS =
        "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
    /**
     * Appended after every indented line and between list elements, but never after the last
     * element of a list.
     */
    private static String NEWLINE = "\n";

    /**
     * When false, every format method appends nothing and returns an empty string.
     */
    private static final boolean ENABLED = true;

    /**
     * Returns a string consisting of tab characters of the specified length
     * for indenting formatted strings.
     *
     * @param length the length of the indentation in characters
     *
     * @return A string consisting of tab characters of the specified length
     */
    public static String indent( int length )
    {
        // Throws StringIndexOutOfBoundsException when length is negative or longer than TABS. For
        // example, indent( 3 ) returns three tabs.
        return TABS.substring( 0, length );
    }

    /**
     * Appends an indented string to the specified StringBuilder followed by
     * a newline.
     *
     * @param buf the StringBuilder to append to
     * @param str the string to be indented
     * @param spaces the amount of indentation to add
     */
    public static void appendIndented(
        StringBuilder buf, String str, int spaces )
    {
        if ( ENABLED )
        {
            // Unlike formatIterator, this indents even when spaces is zero, because indent( 0 )
            // returns an empty string.
            buf.append( indent( spaces ) );
            buf.append( str );
            buf.append( NEWLINE );
        }
    }

    /**
     * Creates an indented list from an Iterator. Returns a string
     * representation of the iterated sequence, each element on a new
     * line prefixed by its index and using the toString() method of the
     * element.
     *
     * @param name if null, no title row is appended to the result
     * @param iter the iterator over the elements
     * @param spaces the amount of indentation to add
     *
     * @return a formatted string of the iterated collection
     */
    public static String formatIterator( String name, Iterator iter, int spaces )
    {
        // An empty iterator with a null name yields an empty string.
        StringBuilder buf = new StringBuilder();
        if ( ENABLED )
        {
            if ( null != name )
            {
                appendIndented( buf, name, spaces );
            }
            // The index counts elements from zero, so three elements give "0=a", "1=b" and "2=c"
            // on separate lines.
            for ( int i = 0; iter.hasNext(); i++ )
            {
                if ( spaces > 0 )
                {
                    buf.append( indent( spaces ) );
                }
                buf.append( i );
                buf.append( "=" );
                // A null element is appended as "null" rather than failing.
                buf.append( iter.next() );
                // Checking hasNext before the separator leaves no trailing newline after the last
                // element.
                if ( iter.hasNext() )
                {
                    buf.append( NEWLINE );
                }
            }
        }
        return buf.toString();
    }

    /**
     * Same layout as formatIterator, but for an array; a null array throws NullPointerException.
     */
    public static String formatArray( String name, Object[] array, int spaces )
    {
        StringBuilder buf = new StringBuilder();
        if ( ENABLED )
        {
            if ( null != name )
            {
                appendIndented( buf, name, spaces );
            }
            for ( int i = 0; i < array.length; i++ )
            {
                Object object = array[ i ];
                if ( spaces > 0 )
                {
                    buf.append( indent( spaces ) );
                }
                buf.append( i );
                buf.append( "=" );
                buf.append( object );
                // Only elements before the last one are followed by a newline.
                if ( i < array.length - 1 )
                {
                    buf.append( NEWLINE );
                }
            }
        }
        return buf.toString();
    }

    public static String formatCollection(
        String name, Collection collection, int spaces )
    {
        // For a null collection the name is joined straight to "null", so a null name gives
        // "nullnull".
        return ( null != collection )
            ? formatIterator( name, collection.iterator(), spaces )
            : name + "null";
    }

    /**
     * Reports only the byte count, never the contents.
     */
    public static String describeBytes( byte[] bytes )
    {
        return ( null != bytes )
            ? String.valueOf( bytes.length )
            : "null";
    }

    /**
     * Reports only the element count, so the describe methods below never print elements.
     */
    private static String describeSize( Collection collection )
    {
        return ( null != collection )
            ? String.valueOf( collection.size() )
            : "null";
    }

    public static String describeUserList( Collection users )
    {
        return Formatter.describeSize( users );
    }

    public static String describeUidList( Collection uidList )
    {
        return Formatter.describeSize( uidList );
    }

    public static String describeUserValues( Collection userValues )
    {
        return Formatter.describeSize( userValues );
    }

    public static String describeContacts( Collection contacts )
    {
        return Formatter.describeSize( contacts );
    }

    public static String describeUrlList( Collection urlList )
    {
        return Formatter.describeSize( urlList );
    }

    public static String describeUpdateServers( Collection updateServers )
    {
        return Formatter.describeSize( updateServers );
    }

    public static String describeJars( Collection updateJars )
    {
        return Formatter.describeSize( updateJars );
    }

    public static String describeItems( Collection items )
    {
        return Formatter.describeSize( items );
    }

    /**
     * Reports only the string length, never the text.
     */
    public static String describeLength( String value )
    {
        return ( null != value )
            ? String.valueOf( value.length() )
            : "null";
    }

    public static String describeProxyUsers( Collection proxyUsers )
    {
        return Formatter.describeSize( proxyUsers );
    }
}
