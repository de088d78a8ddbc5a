/*
 * Ties one request and one response to the HTTPProcess that owns the connection. The path, query
 * and identifiers are read from that process on every call rather than stored here.
 */
package qnext.client.http;

/**
 * The request context of one HTTP connection: the parsed request, the response being built and
 * the process that reads and writes the peer link. HTTPProcess hands it to the services'
 * processGet and processPost.
 */
public class HTTPConnect
{
    /**
     * This runs in the field initializer, before the constructor body, so the Request gets this
     * connection while server is still null.
     */
    public Request request = new Request(this);
    public Response response = null;
    public HTTPProcess server = null;

    public HTTPConnect(HTTPProcess server)
    {
        this.server = server;
        // The response is created only after server is set.
        this.response = new Response(this);
    }

    /**
     * @return the path of the request inside the service, without its parameters, e.g. /foo.html
     */
    public String getResource()
    { return server.getPath(); }

    /**
     * @return the query part of the request line, starting with '?', or "" when there is none
     */
    public String getParamString()
    { return server.getQueryString(); }

    public int getSessionID()
    { return server.getSubId(); }

    public int getSourceUID()
    { return server.getPeer().getUid(); }

    public int getDestinationUID()
    { return server.getServiceId(); }

    public boolean getAllowCache()
    { return response.isCacheAllowed(); }
}
