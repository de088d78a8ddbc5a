/*
 * Holds redirect instructions: five Boolean flags (restart, shutdown, updates available, updates
 * required, IP changed), a pulse interval and a contact list. Every field is a wrapper type, so
 * null marks a value that was never supplied. The no-argument constructor sets all seven fields to
 * null. toString prints each scalar as is and the contact list only as its size.
 */
package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the user redirect response message.
 */
public class UserRedirectResponse
    implements Response
{
    private Boolean restart;
    private Boolean shutdown;
    private Boolean updatesAvailable;
    private Boolean updatesRequired;
    private Boolean ipChanged;
    private Integer pulseInterval;
    private Collection contactList;

    public UserRedirectResponse()
    {
        // Passes seven nulls in the full constructor's parameter order, so adding a field means
        // updating both constructors together.
        this( null, null, null, null, null, null, null );
    }

    /**
     * Arguments are positional and five of them share the Boolean type, so swapping two flags at a
     * call site still compiles and silently stores them in the wrong fields.
     */
    public UserRedirectResponse(
        Boolean restart,
        Boolean shutdown,
        Boolean updatesAvailable,
        Boolean updatesRequired,
        Boolean ipChanged,
        Integer pulseInterval,
        Collection contactList )
    {
        this.restart = restart;
        this.shutdown = shutdown;
        this.updatesAvailable = updatesAvailable;
        this.updatesRequired = updatesRequired;
        this.ipChanged = ipChanged;
        this.pulseInterval = pulseInterval;
        this.contactList = contactList;
    }

    public Boolean getRestart()
    {
        return restart;
    }

    public void setRestart(Boolean restart)
    {
        this.restart = restart;
    }

    public Boolean getShutdown()
    {
        return shutdown;
    }

    public void setShutdown(Boolean shutdown)
    {
        this.shutdown = shutdown;
    }

    public Boolean getUpdatesAvailable()
    {
        return updatesAvailable;
    }

    public void setUpdatesAvailable(Boolean updatesAvailable)
    {
        this.updatesAvailable = updatesAvailable;
    }

    public Boolean getUpdatesRequired()
    {
        return updatesRequired;
    }

    public void setUpdatesRequired(Boolean updatesRequired)
    {
        this.updatesRequired = updatesRequired;
    }

    public Boolean getIpChanged()
    {
        return ipChanged;
    }

    public void setIpChanged(Boolean ipChanged)
    {
        this.ipChanged = ipChanged;
    }

    public Collection getContactList()
    {
        return contactList;
    }

    public void setContactList(Collection contactList)
    {
        this.contactList = contactList;
    }

    /**
     * May return null; a caller that unboxes it into an int throws NullPointerException until a
     * value is set.
     */
    public Integer getPulseInterval()
    {
        return pulseInterval;
    }

    public void setPulseInterval(Integer pulseInterval)
    {
        this.pulseInterval = pulseInterval;
    }

    public String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append( "UserRedirectResponse" ).append( "{" );
        result.append( "restart=" ).append( restart );
        result.append( ", shutdown=" ).append( shutdown );
        result.append( ", updatesAvailable=" ).append( updatesAvailable );
        result.append( ", updatesRequired=" ).append( updatesRequired );
        result.append( ", ipChanged=" ).append( ipChanged );
        result.append( ", pulseInterval=" ).append( pulseInterval );
        // Prints the size instead of the elements, for example contactList=2 for two contacts, or
        // contactList=null when unset.
        result.append( ", contactList=" );
        result.append( Formatter.describeUserList( contactList ) );
        result.append( '}' );
        return result.toString();
    }
}
