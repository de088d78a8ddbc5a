package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the response returned for a logout message. It has no
 * attributes.
 */
public class LogoutAccountResponse implements Response
{

    /** @see java.lang.Object#toString() */
    @Override
    public String toString()
    {
        // This response carries no fields, so the output is always "LogoutAccountResponse{}".
        StringBuilder result = new StringBuilder();
        result.append( "LogoutAccountResponse" ).append( "{}" );
        return result.toString();
    }
}
