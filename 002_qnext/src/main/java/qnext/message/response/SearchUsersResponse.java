package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response message for a search-users request. The
 * response returns a collection containing matching users.
 */
public class SearchUsersResponse
    implements Response
{
    private Collection users;

    public SearchUsersResponse()
    {
        // No users until set; toString then prints "users=null".
        this( null );
    }

    public SearchUsersResponse( Collection users )
    {
        this.users = users;
    }

    public Collection getUsers()
    {
        return users;
    }

    public void setUsers( Collection users )
    {
        this.users = users;
    }

	public String toString()
	{
        StringBuilder result = new StringBuilder();
        result.append( "SearchUsersResponse" );
        result.append( "{" );
        // Prints only how many users matched, not the users themselves.
        result.append( "users=" ).append( Formatter.describeUserList( users ) );
        result.append( '}' );
        return result.toString();
	}
}
