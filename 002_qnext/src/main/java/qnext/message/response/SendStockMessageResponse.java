package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the response message for a send-stock-message request.
 * It has no attributes.
 */
public class SendStockMessageResponse implements Response
{
    /**
     * No fields to set; the response carries no data and prints as "SendStockMessageResponse{}".
     */
    public SendStockMessageResponse()
    {
    }

    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append( "SendStockMessageResponse" ).append( "{}" );
        return result.toString();
    }
}
