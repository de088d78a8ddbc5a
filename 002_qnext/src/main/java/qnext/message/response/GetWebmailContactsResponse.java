/*
 * Carries the contacts returned for a webmail contacts request as an untyped Collection, which the
 * constructor or setter stores and getContacts returns unchanged. toString reports only the
 * collection's size.
 */
package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response message for a get-webmail-contacts request.
 * The response returns a collection of contacts.
 */
public class GetWebmailContactsResponse
    implements Response
{
    private Collection contacts;

    public GetWebmailContactsResponse()
    {
        this( null );
    }

    public GetWebmailContactsResponse( Collection contacts )
    {
        this.contacts = contacts;
    }

    public Collection getContacts()
    {
        return contacts;
    }

    public void setContacts(Collection contacts)
    {
        this.contacts = contacts;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "GetWebmailContactsResponse{" );
        buf.append( "contacts=" );
        // describeUserList reports size, as describeContacts would: three contacts print
        // contacts=3, and a null collection prints contacts=null.
        buf.append( Formatter.describeUserList( contacts ) );
        buf.append( '}' );
        return buf.toString();
    }
}
