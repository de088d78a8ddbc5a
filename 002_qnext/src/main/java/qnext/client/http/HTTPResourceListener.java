/*
 * Callback that HTTPProcess asks in turn with a request's URI or path; returning true claims the
 * resource and stops further listeners.
 */
package qnext.client.http;

import qnext.client.server.QNextServer;

public interface HTTPResourceListener
{
    /**
     * Called during the incoming HTTP request processing to inform
     * user modules as to the incoming resource.
     * @param uri The URI of the incoming resource request
     */
    public boolean handleResource(QNextServer context, HTTPConnect connect,
        String uri);
}
