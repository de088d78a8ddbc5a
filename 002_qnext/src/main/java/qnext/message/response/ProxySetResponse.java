package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the response message for a proxy set request. It has no
 * attributes.
 */
public class ProxySetResponse
    implements Response
{
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // This response has no fields, so the output is fixed.
        buf.append( "ProxySetResponse{}" );
        return buf.toString();
    }
}
