package qnext.services.api;

import qnext.client.http.HTTPProcess;

/**
 * Provides interface to server-side services for HTTP clients.
 * 
 */
public class HTTPAPI extends BaseAPI
{
    private HTTPProcess httpClient = null;
    /**
     * Utility object for logged in user
     */
    public SkinAPI skin = null;

    /**
     * Constructor for the HTTPAPI object
     */
    public HTTPAPI(HTTPProcess appContext, SkinAPI skin)
    {
        // The inherited server field is not set here; setServer must be called before any BaseAPI
        // method that uses server.
        this.httpClient = appContext;
        this.skin = skin;
    }
}
