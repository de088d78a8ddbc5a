/*
 * Answers any URI that ends with "/favicon.ico", in any letter case, by sending a GIF bundled in
 * the server jar together with its file time, with caching allowed. A missing resource or a
 * failure while sending returns false so other handlers can try.
 */
package qnext.client.http;

import com.zalrelix.utility.FileTools;

import qnext.client.server.QNextServer;

/**
 * Handler for favicon.ico
 */
public final class FaviconHandler implements HTTPResourceListener {
    private static final String FAVICON_PATH = "/favicon.ico";
    private static final String FAVICON_RESOURCE = "qnext/resources/favicon.gif";

    public boolean handleResource(QNextServer server, HTTPConnect con, String uri) {
        if (uri.toLowerCase().endsWith(FAVICON_PATH)) {
            byte resource[] = FileTools.extractFile(server.getJarPath(), FAVICON_RESOURCE);
            if (resource != null) {
                try {
                    long time = FileTools.getFileTime(server.getJarPath(), FAVICON_RESOURCE);
                    // The MIME type is looked up from the requested ".ico" path name, not from the
                    // bundled file's name.
                    con.response.send(resource, MimeTypes.getMimeType(FAVICON_PATH), time, true);
                    return true;
                } catch (Throwable t) {
                    return false;
                }
            }
        }
        return false;
    }
}
