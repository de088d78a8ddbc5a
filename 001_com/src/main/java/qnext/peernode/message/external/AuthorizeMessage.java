/*
 * Wraps an AuthorizationReceived as an external entry for a client, exposes it as the entry
 * payload and hands it to ProtocolMenuListener when reset runs.
 */
package qnext.peernode.message.external;

public class AuthorizeMessage extends ExternalEntry
{
    private AuthorizationReceived authorization = null;

    public AuthorizeMessage(ExternalClient client, String handle, AuthorizationReceived a)
    {
        super(client, handle);
        authorization = a;
    }

    @Override
    protected Object getPayload()
    {
        return authorization;
    }

    /**
     * Rebuilds an entry from a stored payload with an empty handle; any payload other than an
     * AuthorizationReceived, including null, yields null.
     */
    protected static ExternalEntry fromPayload(ExternalClient client, Object payload)
    {
        if (payload instanceof AuthorizationReceived)
        {
            return new AuthorizeMessage(client, "", (AuthorizationReceived) payload);
        }
        return null;
    }

    // Use the reset mechanism to actually process the received authorization request

    @Override
    protected void reset()
    {
        ProtocolMenuListener.handleAuthorizationReceived(getClient(), authorization);
    }

}
