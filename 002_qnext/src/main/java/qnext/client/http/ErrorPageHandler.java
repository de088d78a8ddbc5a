/*
 * Serves files requested under "/error/" from the error resource directory inside the server's
 * jar. The rest of the URI is appended to that directory, the bytes and file time are read from
 * the jar, and the response is sent with a MIME type chosen from the file name. A missing resource
 * or any thrown error returns false, so the request falls through to other handlers.
 */
package qnext.client.http;

import com.zalrelix.utility.FileTools;

import qnext.client.server.QNextServer;

/**
 * Error handler implementation for serving up errror pages from the jar
 */

public final class ErrorPageHandler implements HTTPResourceListener {
    private static String ERROR_PREFIX = "/error/";
    private static final String ERROR_RESOURCE_DIR = "qnext/resources/web/error/";

    public boolean handleResource(QNextServer server, HTTPConnect con, String uri) {
        try {
            if (!uri.startsWith(ERROR_PREFIX))
                return false;

            String fileUri = uri.substring(ERROR_PREFIX.length());

            // For example "/error/404.html" becomes "qnext/resources/web/error/404.html".
            String resourceUri = ERROR_RESOURCE_DIR + fileUri;
            byte resource[] = FileTools.extractFile(server.getJarPath(), resourceUri);
            if (resource == null)
                return false;

            try {
                long time = FileTools.getFileTime(server.getJarPath(), resourceUri);
                con.response.send(resource, MimeTypes.getMimeType(fileUri), time, true);
                return true;
            } catch (Throwable t) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }
}
