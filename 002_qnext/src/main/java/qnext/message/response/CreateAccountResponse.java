package qnext.message.response;

import qnext.message.Response;

/**
 * This class represents a create account response message. This response
 * returns the uid of the newly created account.
 */
public class CreateAccountResponse
    implements Response
{
    private Integer uid;

    public CreateAccountResponse()
    {
        // The uid stays null until it is set.
        this( null );
    }

    public CreateAccountResponse( Integer uid )
    {
        this.uid = uid;
    }

    public Integer getUid()
    {
        return uid;
    }

    public void setUid(Integer uid)
    {
        this.uid = uid;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "CreateAccountResponse" );
        // A null uid prints as "uid=null".
        buf.append( "{uid=" ).append( uid );
        buf.append( '}' );
        return buf.toString();
    }
}
