/*
 * Answers any URI that ends with "/common.css", in any letter case, by sending the stylesheet
 * bundled in the server jar together with its file time, with caching allowed. A missing resource
 * or a failure while sending returns false so other handlers can try.
 */
package qnext.client.http;

import com.zalrelix.utility.FileTools;

import qnext.client.server.QNextServer;

/**
 * Handler for common.css
 */
public final class StylesheetHandler implements HTTPResourceListener {
    private static String CSS_PATH = "/common.css";
    /**
     * Built from CSS_PATH, so this resolves to "qnext/resources/common.css".
     */
    private static final String CSS_RESOURCE = "qnext/resources" + CSS_PATH;

    public boolean handleResource(QNextServer server, HTTPConnect con, String uri) {
        if (uri.toLowerCase().endsWith(CSS_PATH)) {
            byte resource[] = FileTools.extractFile(server.getJarPath(), CSS_RESOURCE);
            if (resource != null) {
                try {
                    long time = FileTools.getFileTime(server.getJarPath(), CSS_RESOURCE);
                    con.response.send(resource, MimeTypes.getMimeType(CSS_PATH), time, true);
                    return true;
                } catch (Throwable t) {
                    return false;
                }
            }
        }
        return false;
    }
}
