package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the response message for a set values message. This
 * message has no attributes.
 */
public class SetUserValuesResponse
    implements Response
{
    /**
     * No fields to set; this response always prints as "SetUserValuesResponse{}".
     */
    public SetUserValuesResponse()
    {
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "SetUserValuesResponse" );
        buf.append( "{}" );
        return buf.toString();
    }
}
