/*
 * Serves emoticon images for URIs of the form "/emoticons/<id>". The id after the prefix is looked
 * up in the server's emoticon manager, and the emoticon's bytes go out with a MIME type chosen
 * from its filename, its time as the resource time, and caching allowed; returning false lets
 * other handlers try the request.
 */
package qnext.client.http;

import qnext.client.server.QNextServer;
import qnext.services.emoticon.Emoticon;

/**
 * Emoticon handler for serving up emoticons for the Emoticon API
 */
public final class EmoticonHandler implements HTTPResourceListener {
    private static String EMOTICON_PREFIX = "/emoticons/";

    public boolean handleResource(QNextServer server, HTTPConnect con, String uri) {
        try {
            if (!uri.startsWith(EMOTICON_PREFIX))
                return false;

            String intValue = uri.substring(EMOTICON_PREFIX.length());
            // For example "/emoticons/42" yields 42, while "/emoticons/abc" throws
            // NumberFormatException, which is caught below and answered with false.
            int id = Integer.parseInt(intValue);

            Emoticon emoticon = server.getEmoticonManager().get(id);
            if (emoticon == null)
                return false;

            if (server.isDebugEnabled("http")) {
                System.out.println("HTTP request to send: " + uri);
            }

            con.response.send(emoticon.getData(), MimeTypes.getMimeType(emoticon.getFilename()), emoticon.getTime(), true);
            return true;

        } catch (Exception e) {
            return false;
        }
    }
}
