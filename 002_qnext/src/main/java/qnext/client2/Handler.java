package qnext.client2;

import qnext.message.Response;
import qnext.a.a.b.xml.Codec;
import qnext.a.a.b.xml.XmlReadException;
import qnext.a.a.b.xml.XmlWriteException;

/**
 * A handler that is initialized, processes responses and can be released.
 */
public interface Handler {
    
    /**
     * Returns true if the handler is ready.
     */
    public boolean isReady();
    
    /**
     * Initializes the handler.
     */
    public void initialize() throws ClientException;
    
    /**
     * Releases the handler.
     */
    public void release();
    
    /**
     * Processes a response using the given codec and returns the resulting
     * response.
     */
    public Response process( final Response response, Codec codec )
    throws ClientException, ParsedDataException, XmlWriteException, XmlReadException;
}
