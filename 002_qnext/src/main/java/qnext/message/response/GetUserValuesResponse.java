package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines a response message containing a collection of the
 * requested user values.
 */
public class GetUserValuesResponse
    implements Response
{
    /** Collection of the requested user values. */
    private Collection userValues;

    /** Initializes the user values to null */
    public GetUserValuesResponse()
    {
        // The user values stay null until set; toString then prints "null" instead of a count.
        this( null );
    }

    /**
     * Initializes the user values to the specified collection.
     *
     * @param userValues initial value for the user values
     */
    public GetUserValuesResponse( Collection userValues )
    {
        // The collection is stored as given, so later changes by the caller show through this
        // response.
        this.userValues = userValues;
    }

    /**
     * Returns the collection of requested user values.
     *
     * @return collection of user values
     */
    public Collection getUserValues()
    {
        return userValues;
    }

    /**
     * Sets the collection of requested user values.
     *
     * @param userValues the collection of user values to be set
     */
    public void setUserValues( Collection userValues )
    {
        this.userValues = userValues;
    }

    /** @see Object#toString() */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "GetUserValuesResponse{" );
        buf.append( "userValues=" );
        // Prints only the element count, so a list of three values appears as "userValues=3".
        buf.append( Formatter.describeUserValues( userValues ) );
        buf.append( '}' );
        return buf.toString();
    }
}
