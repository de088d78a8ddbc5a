package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * Instances of this class hold the user names section of the get user names
 * response payload.
 */
public class GetUserNamesResponse
    implements Response
{
    /** Collection of user names occurring in the response payload. */
    private Collection users;

    /** Initializes the users member to null. */
    public GetUserNamesResponse()
    {
        // The users stay null until set; toString then prints "users=null".
        this( null );
    }

    /**
     * Initializes the members to the specified values.
     *
     * @param users the collection of user names
     */
    public GetUserNamesResponse( Collection users )
    {
        // The collection is stored as given, so later changes by the caller show through this
        // response.
        this.users = users;
    }

    /**
     * Returns the collection of user names requested in the get user name
     * request.
     *
     * @return the collection of user names
     */
    public Collection getUsers()
    {
        return users;
    }

    /**
     * Sets the collection of user names requested in the get user name
     * request.
     *
     * @param users the collection to be set
     */
    public void setUsers( Collection users )
    {
        this.users = users;
    }

    /** @see Object#toString() */
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append( "GetUserNamesResponse" );
        result.append( "{" );
        // Prints only the number of users, such as "users=7", never their names.
        result.append( "users=" ).append( Formatter.describeUserList( users ) );
        result.append( '}' );
        return result.toString();
    }
}
