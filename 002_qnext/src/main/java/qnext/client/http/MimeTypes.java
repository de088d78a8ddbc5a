/*
 * Maps a file name to a content type through URLConnection's name table.
 */
package qnext.client.http;

import java.net.URLConnection;

/**
 * Content types of the resources the host serves, by file name, from the JDK's file name map.
 */
public final class MimeTypes
{
    private static final String DEFAULT_TYPE = "application/octet-stream";

    public static String getMimeType(String fileName)
    {
        // Lower-casing lets upper-case extensions match; a null name or an unknown extension gives
        // application/octet-stream.
        String type = (fileName == null) ? null : URLConnection.guessContentTypeFromName(fileName.toLowerCase());
        return (type == null) ? DEFAULT_TYPE : type;
    }
}
