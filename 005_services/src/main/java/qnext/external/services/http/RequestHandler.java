package qnext.external.services.http;

import qnext.client.http.HTTPConnect;

/**
 * HTTP request handler interface.
 *
 */
public interface RequestHandler {
    /**
     * Primary request mode.
     */
    public static final int MODE_PRIMARY = 1;

    /**
     * Secondary request mode.
     */
    public static final int MODE_SECONDARY = 2;

    /**
     * Tertiary request mode, i.e. resource requests.
     */
    public static final int MODE_TERTIARY = 3;

    /**
     * Returns true only when the response was sent and its finished flag was not set; false covers
     * no context, no response, or a finished response.
     */
    public boolean handleRequest(HTTPConnect connect, int mode);
}
