/*
 * Returns the collection of users confirmed by a validate request, held as an untyped Collection.
 * The constructor and setter store the reference as given, and getValidatedUsers returns it as is.
 * toString gives only the collection's size.
 */
package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response message for a user validate request.
 */
public class UserValidateResponse
    implements Response
{
    private Collection validatedUsers;

    public UserValidateResponse()
    {
        this( null );
    }

    public UserValidateResponse( Collection validatedUsers )
    {
        this.validatedUsers = validatedUsers;
    }

    public Collection getValidatedUsers()
    {
        return validatedUsers;
    }

    public void setValidatedUsers( Collection validatedUsers )
    {
        this.validatedUsers = validatedUsers;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "UserValidateResponse" );
        buf.append( "{validatedUsers=" );
        // Size only: an empty collection prints validatedUsers=0, while a null one prints
        // validatedUsers=null, so the two cases stay distinct.
        buf.append( Formatter.describeUserList( validatedUsers ) );
        buf.append( '}' );
        return buf.toString();
    }

}
