package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the response message for a set-user-details request. It
 * has no attributes.
 */
public class SetUserDetailsResponse
	implements Response
{

    /** @see Object#toString() */
    @Override
    public String toString()
    {
        // This response carries no fields, so the output is always "SetUserDetailsResponse{}".
        StringBuilder result = new StringBuilder();
        result.append( "SetUserDetailsResponse" ).append( "{}" );
        return result.toString();
    }
}
