package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines a basic acknowledgement for sending feedback.
 */
public class SendFeedbackResponse implements Response
{
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // This response has no fields, so the output is fixed.
        buf.append( "SendFeedbackResponse{}" );
        return buf.toString();
    }
}
