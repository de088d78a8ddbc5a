/*
 * Reports whether a web session is valid through one Boolean. The value may also be null, because
 * the no-argument constructor leaves it unset until a result is supplied.
 */
package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the response message for a web session validate request.
 */
public class WebSessionValidateResponse
	implements Response
{
    private Boolean valid;

    public WebSessionValidateResponse()
    {
        this( null );
    }

    public WebSessionValidateResponse( Boolean valid )
    {
        this.valid = valid;
    }

    public Boolean getValid()
    {
        return valid;
    }

    public void setValid( Boolean valid )
    {
        this.valid = valid;
    }

	public String toString()
	{
        StringBuilder result = new StringBuilder();
        result.append( "WebSessionValidateResponse" );
        result.append( "{" );
        // A null value prints as valid=null, which keeps it distinct from valid=false.
        result.append( "valid=" ).append( valid );
        result.append( '}' );
        return result.toString();
	}
}
