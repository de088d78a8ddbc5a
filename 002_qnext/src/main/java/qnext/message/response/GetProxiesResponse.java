package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the proxy get response message that has a collection of
 * proxy users.
 */
public class GetProxiesResponse
    implements Response
{
    /**
     * Collection of proxy users.
     */
    private Collection proxyUsers;

    /** Creates a new instance of GetProxiesResponse. */
    public GetProxiesResponse()
    {
        // Proxy users stay null until set; toString then prints "null" instead of a count.
        this( null );
    }

    /**
     * Creates a new instance of GetProxiesResponse.
     *
     * @param proxyUsers the seed for the collection of proxy users
     */
    public GetProxiesResponse( Collection proxyUsers )
    {
        // The collection is stored as given, so later changes by the caller show through this
        // response.
        this.proxyUsers = proxyUsers;
    }

    /**
     * Returns the collection of proxy users.
     *
     * @return the collection of proxy users
     */
    public Collection getProxyUsers()
    {
        return proxyUsers;
    }

    /**
     * Sets the collection of proxy users.
     *
     * @param proxyUsers the collection of proxy users to be set
     */
    public void setProxyUsers( Collection proxyUsers )
    {
        this.proxyUsers = proxyUsers;
    }

    /** @see Object#toString() */
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "GetProxiesResponse{" );
        buf.append( "proxyUsers=" );
        // Prints only the element count, such as "proxyUsers=2", never the users themselves.
        buf.append( Formatter.describeUserList( proxyUsers ) );
        buf.append( '}' );
        return buf.toString();
    }
}
