/*
 * Lists the jars reported by a version-list query in an untyped Collection, which stays null until
 * it is set. toString summarizes the collection by its size only.
 */
package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response message for querying the version list.
 */
public class VersionListResponse
    implements Response
{
    private Collection jars;

    public VersionListResponse()
    {
        this( null );
    }

    public VersionListResponse( Collection jars )
    {
        this.jars = jars;
    }

    public Collection getJars()
    {
        return jars;
    }

    public void setJars( Collection jars )
    {
        this.jars = jars;
    }

    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append( "VersionListResponse" );
        result.append( "{jars=" );
        // describeJars returns the collection's size as text, for example jars=5 for five entries,
        // or jars=null when the collection is unset.
        result.append( Formatter.describeJars( jars ) );
        result.append( '}' );
        return result.toString();
    }

}
