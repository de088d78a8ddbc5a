/*
 * Wraps one Boolean that says whether a proxy is required. The value has three states, because the
 * no-argument constructor leaves it null until a setter or the other constructor supplies true or
 * false.
 */
package qnext.message.response;

import qnext.message.Response;

/**
 * This class defines the proxy test response message which indicates whether
 * the proxy is required.
 */
public class ProxyTestResponse
    implements Response
{
    private Boolean proxyRequired;

    public ProxyTestResponse()
    {
        this( null );
    }

    public ProxyTestResponse( Boolean proxyRequired )
    {
        this.proxyRequired = proxyRequired;
    }

    public Boolean getProxyRequired()
    {
        return proxyRequired;
    }

    public void setProxyRequired( Boolean proxyRequired )
    {
        this.proxyRequired = proxyRequired;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        // The label reads isProxyRequired although the field is proxyRequired. A null value prints
        // as isProxyRequired=null.
        buf.append( "ProxyTestResponse{isProxyRequired=" );
        buf.append( proxyRequired );
        buf.append( '}' );
        return buf.toString();
    }
}
