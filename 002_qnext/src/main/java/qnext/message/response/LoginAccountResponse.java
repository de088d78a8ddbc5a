package qnext.message.response;

import java.util.Collection;

import qnext.message.Response;
import qnext.message.util.Formatter;

/**
 * This class defines the response message for logging into an account. It
 * carries the session ID, the private ID, the user values and the uid list.
 */
public class LoginAccountResponse
    implements Response
{
    /**
     * Identifies the session associated with the login account request.
     */
    private Integer sessionId;

    /** Private ID of the account. */
    private Integer privateId;

    /**
     * Collection of user values.
     */
    private Collection userValues;

    /** Collection of uids. */
    private Collection uidList;

    /** Initializes all member variables of the response to null. */
    public LoginAccountResponse()
    {
        // Every field starts null; toString prints "null" for each of them.
        this( null, null, null, null );
    }

    /**
     * Creates a new instance with the specified values.
     *
     * @param sessionId a value associated with the session
     * @param privateId the private ID
     * @param userValues collection of user values
     * @param uidList collection of uids
     */
    public LoginAccountResponse(
        Integer sessionId,
        Integer privateId,
        Collection userValues,
        Collection uidList )
    {
        this.sessionId = sessionId;
        this.privateId = privateId;
        // Both collections are stored as given, so later changes by the caller show through this
        // response.
        this.userValues = userValues;
        this.uidList = uidList;
    }

    /**
     * Returns the session ID.
     *
     * @return an identifying value associated with the current session
     */
    public Integer getSessionId()
    {
        return sessionId;
    }

    /**
     * Sets the session ID.
     *
     * @param sessionId the session ID to be set
     */
    public void setSessionId( Integer sessionId )
    {
        this.sessionId = sessionId;
    }

    /**
     * Returns the private ID.
     *
     * @return the private ID
     */
    public Integer getPrivateId()
    {
        return privateId;
    }

    /**
     * Sets the private ID.
     *
     * @param privateId the private ID to be set
     */
    public void setPrivateId( Integer privateId )
    {
        this.privateId = privateId;
    }

    public Collection getUserValues()
    {
        return userValues;
    }

    public void setUserValues( Collection userValues )
    {
        this.userValues = userValues;
    }

    public Collection getUidList()
    {
        return uidList;
    }

    public void setUidList( Collection uidList )
    {
        this.uidList = uidList;
    }

    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        buf.append( "LoginAccountResponse{" );
        buf.append( "sessionId=" ).append( sessionId );
        buf.append( ", privateId=" ).append( privateId );
        // The label says count because only the size is printed, such as "userValues count=5".
        buf.append( ", userValues count=" );
        buf.append( Formatter.describeUserValues( userValues ) );
        // The uid list also prints as its size, so two uids appear as "uidList=2".
        buf.append( ", uidList=" ).append( Formatter.describeUidList( uidList ) );
        buf.append( '}' );
        return buf.toString();
    }
}
