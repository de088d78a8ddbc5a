package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response carrying a list of URLs and a list of the
 * update servers.
 */
public class UrlListResponse
    implements Response
{
    private Collection urlList;
    private Collection updateServers;

    /** Initializes itself to null. */
    public UrlListResponse()
    {
        // Both lists start null and print as "null" until they are set.
        this( null, null );
    }

    /**
     * Initializes itself with the specified arguments.
     *
     * @param urlList the list of URLs
     * @param updateServers the list of update servers
     */
    public UrlListResponse( Collection urlList, Collection updateServers )
    {
        // The URLs come first and the servers second; both are Collections, so swapped arguments
        // still compile.
        this.urlList = urlList;
        this.updateServers = updateServers;
    }

    /**
     * Returns the list of URLs.
     *
     * @return the list of URLs
     */
    public Collection getUrlList()
    {
        return urlList;
    }

    /**
     * Sets the list of URLs.
     *
     * @param urlList the list of URLs to be set
     */
    public void setUrlList( Collection urlList )
    {
        this.urlList = urlList;
    }

    /**
     * Returns the list of update servers.
     *
     * @return the list of update servers
     */
    public Collection getUpdateServers()
    {
        return updateServers;
    }

    /**
     * Sets the list of update servers.
     *
     * @param updateServers the list of update servers to be set
     */
    public void setUpdateServers( Collection updateServers )
    {
        this.updateServers = updateServers;
    }

    /** @see Object#toString() */
    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append( "UrlListResponse" );
        result.append( "{" );
        // Both lists print only their sizes; for example three URLs and one server give
        // "urlList=3, updateServers=1".
        result.append( "urlList=" ).append( Formatter.describeUrlList( urlList ));
        result.append( ", updateServers=" );
        result.append( Formatter.describeUpdateServers( updateServers ) );
        result.append( '}' );
        return result.toString();
    }
}
