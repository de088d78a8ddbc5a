/*
 * Builds and writes one HTTP response over a connection. Headers collect in a table until
 * writeHeaders sends the status line, every header and a blank line. Text responses are buffered
 * through out and outln and sent by commit, which adds Content-Length and a default content type.
 * Binary responses go through send(data, type, time, shouldCache), which answers 304 when the
 * client's ETag or If-Modified-Since shows its copy is current, and otherwise adds Last-Modified,
 * ETag and Expires before the data. send(Class, uri) loads a class-path resource under wwwroot and
 * serves it or answers 404; reset clears state between responses.
 */
package qnext.client.http;

import com.zalrelix.utility.DigestTool;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import qnext.client.server.QNextServer;
import qnext.services.api.ResourceAPI;

/**
 * HTTP protocol response
 */

public final class Response {

    public static final String CONTENT_ENCODING = "Content-Encoding";

    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String LAST_MODIFIED = "Last-Modified";
    public static final String CONNECTION = "Connection";
    public static final String SERVER = "Server";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String IF_NONE_MATCH = "If-None-Match";
    public static final String EXPIRES = "Expires";
    public static final String PRAGMA = "Pragma";
    public static final String NO_CACHE = "no-cache";
    public static final String TEXT_HTML = "text/html";
    public static final String KEEP_ALIVE = "Keep-Alive";
    public static final String CLOSE = "Close";
    public static final String CACHE_CONTROL = "Cache-Control";
    public static final String SET_COOKIE = "Set-Cookie";
    public static final String ETAG = "ETag";

    /**
     * Written as the Server header on every response, replacing any value a caller set.
     */
    protected static final String SERVER_NAME = "Qnext HTTP Application Link";

    /**
     * Each status line has a trailing space and no reason phrase.
     */
    protected static final String STATUS_OK = "HTTP/1.1 200 ";
    protected static final String STATUS_NOT_MODIFIED = "HTTP/1.1 304 ";
    protected static final String STATUS_NOT_FOUND = "HTTP/1.1 404 ";

    protected static final String GMT = "GMT";
    protected static final int BUFFER_SIZE = 8192;

    /**
     * Reaches the server context through the connection's server peer; used only to check the
     * "http" debug flag.
     */
    private QNextServer getServer() {
        return connection.server.getPeer().getContext();
    }

    /**
     * Holds text written by out and outln until commit encodes and sends it.
     */
    private StringBuffer body = new StringBuffer(BUFFER_SIZE);
    /**
     * One value per header name; adding a name again replaces the earlier value.
     */
    private Hashtable headers = new Hashtable();
    private HTTPConnect connection = null;

    public Response(HTTPConnect c) {
        connection = c;
    }

    /**
     * The body is replaced with a fresh buffer rather than emptied.
     */
    protected void reset() {
        headers.clear();
        body = new StringBuffer(BUFFER_SIZE);
    }

    public String getHeader(String key) {
        return (String) headers.get(key);
    }

    /**
     * Hashtable rejects a null key or value with a NullPointerException.
     */
    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    /**
     * Connection is only filled in when the caller has not set it, from the connection's
     * keep-alive setting.
     */
    private void addDefaultHeaders() {
        addHeader(SERVER, SERVER_NAME);
        if (getHeader(CONNECTION) == null) {
            if (connection.server.isKeepAlive())
                addHeader(CONNECTION, KEEP_ALIVE);
            else
                addHeader(CONNECTION, CLOSE);
        }
    }

    /**
     * Headers must all be added before this call, since they are sent here and later additions are
     * not written.
     */
    protected void writeHeaders(String statusLine) {

        addDefaultHeaders();
        if (getServer().isDebugEnabled("http")) {
            System.out.println("<Writing HTTP Response> " + statusLine);
        }

        connection.server.sendString(statusLine, true);

        // Keys and values are paired by walking both enumerations in step, which relies on them
        // visiting entries in the same order; header order follows the table, not the order of
        // addition.
        Enumeration keys = headers.keys();
        Enumeration elements = headers.elements();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String e = (String) elements.nextElement();
            connection.server.sendString(key + ": " + e, true);
            if (getServer().isDebugEnabled("http")) {
                System.out.println("<Writing HTTP Header> " + key + ": " + e);
            }
        }

        // This blank line ends the header block, so any body bytes sent next follow it directly.
        connection.server.sendString("", true);

        if (getServer().isDebugEnabled("http")) {
            System.out.println("<Writing HTTP Header> ");
        }

    }

    /**
     * Content-Length is always recomputed here from the encoded body, replacing any earlier value.
     */
    public void commit(String statusLine, boolean ucs2) {
        // The appended CRLF is counted in Content-Length.
        body.append("\r\n"); // new line is required prior to sending data...
        byte buf[] = new byte[0];
        try {
            // For a body "AB", UTF-8 gives 4 bytes with the CRLF, while UTF-16 gives 10 (a 2-byte
            // byte-order mark plus 4 characters of 2 bytes). If encoding fails, buf stays empty
            // and Content-Length becomes 0.
            buf = body.toString().getBytes((ucs2) ? "utf-16" : "utf-8");
        } catch (UnsupportedEncodingException u) {
            u.printStackTrace();
        }

        addHeader(CONTENT_LENGTH, "" + buf.length);

        // default content type if none was set
        if (headers.get(CONTENT_TYPE) == null)
            addHeader(CONTENT_TYPE, TEXT_HTML + "; charset=" + ((ucs2) ? "utf-16" : "utf-8"));

        writeHeaders(statusLine);

        connection.server.sendBytes(buf);
    }

    public void commit(boolean ucs2) {
        commit(STATUS_OK, ucs2);
    }

    public void commit() {
        commit(STATUS_OK, false);
    }

    /**
     * Appends the text followed by CRLF.
     */
    public void outln(String text) {
        body.append(text + "\r\n");
    }

    public void out(String text) {
        body.append(text);
    }

    /**
     * Sends raw bytes with no headers, for streaming a body after send was called with null data;
     * returns what sendBytes reports.
     */
    public boolean send(byte[] data) {

        if (getServer().isDebugEnabled("http")) {
            System.out.println("HTTP content: writing streaming data: " + data.length + " bytes");
        }
        return connection.server.sendBytes(data);

    }

    private boolean isImageType(String type) {
        if (type == null)
            return false;
        return type.toLowerCase().startsWith("image");
    }

    /**
     * Splits If-None-Match on commas and trims each entry, keeping each entry exactly as the
     * client sent it.
     */
    private String[] parseIfNoneMatch() {
        String cackeControl = connection.request.getHeader(Response.IF_NONE_MATCH);
        if (cackeControl == null)
            return null;

        try {
            StringTokenizer tokens = new StringTokenizer(cackeControl, ",");
            // An empty header yields a zero-length array rather than null, which still blocks the
            // If-Modified-Since check in send.
            String matchArray[] = new String[tokens.countTokens()];

            int index = 0;
            while (tokens.hasMoreTokens()) {
                matchArray[index++] = tokens.nextToken().trim();
            }
            return matchArray;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Compares the MD5 hash string of the data with each entry exactly; an entry "*" matches any
     * data.
     */
    private boolean matchesEtag(String[] matchArray, byte data[]) {
        if (matchArray == null)
            return false;

        // loop over match array and compare against etag of the data
        String etag = DigestTool.getHashValue("MD5", data);
        for (int i = 0; i < matchArray.length; i++) {
            if (etag.equals(matchArray[i]))
                return true;
            if (matchArray[i].equals("*"))
                return true;
        }

        return false;
    }

    /**
     * Returns true only when a 304 was written; after a full 200 response it returns false. A
     * content type or length already set by the caller is kept.
     */
    public boolean send(byte[] data, String type, long resourceTime, boolean shouldCache) {
        // set content type
        if ((type != null) && (getHeader(CONTENT_TYPE) == null)) {
            addHeader(CONTENT_TYPE, type);
            if (getServer().isDebugEnabled("http")) {
                System.out.println("Adding HTTP content header: " + CONTENT_TYPE + " = " + type);
            }
        }

        // if the client's cached copy is still valid, answer 304 right away
        if (data != null) {
            // Parsed before both checks, since the If-Modified-Since check below runs only when
            // the request had no If-None-Match header.
            String matchArray[] = parseIfNoneMatch();
            boolean etagMatch = matchesEtag(matchArray, data);
            if (isCacheAllowed() && etagMatch && shouldCache) {
                if (getServer().isDebugEnabled("http")) {
                    System.out.println("HTTP content: Responding with cached=true (etag match)");
                }
                writeHeaders(STATUS_NOT_MODIFIED);
                return true;
            }

            // A 304 here needs a caching-allowed request, shouldCache, and a client date that
            // formats exactly like the resource time.
            if (isCacheAllowed() && notModifiedSince(resourceTime) && shouldCache && matchArray == null) {
                if (getServer().isDebugEnabled("http")) {
                    System.out.println("HTTP content: Responding with cached=true (if-modified-since)");
                }
                writeHeaders(STATUS_NOT_MODIFIED);
                return true;
            }

            // set content length if not set yet
            if (getHeader(CONTENT_LENGTH) == null)
                addHeader(CONTENT_LENGTH, "" + data.length);
        }

        // A negative resource time leaves out Last-Modified.
        if (resourceTime >= 0 && getHeader(LAST_MODIFIED) == null) {
            addHeader(LAST_MODIFIED, formatDate(resourceTime));
            if (getServer().isDebugEnabled("http")) {
                System.out.println("Adding HTTP content header: " + LAST_MODIFIED + " = " + formatDate(resourceTime));
            }
        }
        // add etag header
        if (getHeader(ETAG) == null && data != null) {
            String etag = DigestTool.getHashValue("MD5", data);
            if (etag != null)
                addHeader(ETAG, etag);
        }

        // add expires header for images
        if (isImageType(type) && getHeader(EXPIRES) == null) {
            // Images expire one day after now: 86400000 ms is 24 × 60 × 60 × 1000.
            addHeader(EXPIRES, formatDate(System.currentTimeMillis() + 86400000L));
        }

        // write the headers, return 200 OK
        if (getServer().isDebugEnabled("http")) {
            System.out.println("HTTP content: writing headers");
        }
        writeHeaders(STATUS_OK);

        // write binary data (if not null)
        if (getServer().isDebugEnabled("http")) {
            if (data != null)
                System.out.println("HTTP content: writing data: " + data.length + " bytes");
            else
                System.out.println("HTTP content: binary data = null, streaming data assumed");
        }
        // With null data only the headers go out, without Content-Length; the body is expected
        // through send(byte[]).
        if (data != null)
            connection.server.sendBytes(data);

        return false;
    }

    /**
     * Returns true when the resource was found and passed to send, false when a 404 was written.
     */
    public boolean send(Class clas, String uri) {
        if (getServer().isDebugEnabled("http")) {
            System.out.println("HTTP request to send: " + uri);
        }

        // remove leading / prefix if there is any
        while (uri.startsWith("/"))
            uri = uri.substring(1);

        // no relative paths permited
        if (uri.indexOf("..") >= 0) {
            // Any ".." anywhere in the path, even inside a name like "a..b", is refused with 404.
            if (getServer().isDebugEnabled("http")) {
                System.out.println("HTTP resource uses illegal relative path: " + uri);
            }
            writeHeaders(STATUS_NOT_FOUND);
            return false;
        }

        // find protocol resource
        String className = clas.getName().replace('.', '/');

        // if wwwroot is in same package, remove it from the uri
        String wwwRoot = className.substring(0, className.lastIndexOf("/")) + "/wwwroot/";
        // For class qnext.foo.Bar, wwwRoot is "qnext/foo/wwwroot/", so "qnext/foo/wwwroot/X.class"
        // becomes "X.class". The uri is lowercased for the test but wwwRoot is not.
        if (uri.toLowerCase().endsWith(".class") && uri.toLowerCase().startsWith(wwwRoot)) {
            uri = uri.substring(wwwRoot.length());
        }

        // Both lookups take the resource under the class's "/wwwroot" directory.
        byte resource[] = ResourceAPI.getServiceResource(clas, uri, "/wwwroot");
        long resourceTime = ResourceAPI.getServiceResourceTime(clas, uri, "/wwwroot");

        if (getServer().isDebugEnabled("http") && resource != null) {
            System.out.println("HTTP resource found: " + resource.length + " bytes");
        }

        // check if application wants to know if we send a resource
        if (resource != null && (!connection.server.getService().sendingResource(connection, uri)))
            resource = null;

        // The service's sendingResource can veto a found resource, which then gets a 404 like a
        // missing one.
        if (resource != null) {
            // add mime type here
            send(resource, MimeTypes.getMimeType(uri), resourceTime, true);
            return true;
        } else {
            if (getServer().isDebugEnabled("http")) {
                System.out.println("HTTP resource not found: Responding with file not found (404)");
            }
            writeHeaders(STATUS_NOT_FOUND);
            return false;
        }
    }

    private boolean isNotHtml(String str) {
        if (str == null)
            return true;

        return !str.equalsIgnoreCase(TEXT_HTML);
    }

    /**
     * Formats timestamp per HTTP format
     * 
     * @param time
     * @return time stamp
     */
    private String formatDate(long time) {
        // Produces dates in the form "Day, DD Mon YYYY HH:MM:SS GMT" with English names in GMT,
        // dropping milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss '" + GMT + "'", Locale.US); // GMT
        format.setTimeZone(TimeZone.getTimeZone(GMT)); // GMT
        return format.format(new Date(time));
    }

    /**
     * Keeps the text before the first ';', removes everything up to the first comma (the weekday),
     * and trims. An empty string makes nextToken throw, so the input comes back unchanged.
     */
    private String extractDateValue(String str) {
        try {
            StringTokenizer tokens = new StringTokenizer(str, ";");
            String date = tokens.nextToken();
            date = date.substring(date.indexOf(",") + 1).trim();
            return date;
        } catch (Exception e) {
            // nothing here
        }
        return str;
    }

    /**
     * Returns true when the client's date equals the resource time to the
     * second, which means the client's copy is unchanged. Returns false when the header is absent.
     */
    public boolean notModifiedSince(long time) {
        // check against if-modified-since header
        String ss = connection.request.getHeader(IF_MODIFIED_SINCE);
        // The comparison is of text, so a client date sent in any other format never matches.
        if (ss != null) {
            String lastModified = extractDateValue(ss);
            if (extractDateValue(formatDate(time)).equalsIgnoreCase(lastModified)) {
                return true;
            }
        }
        return false;
    }

    protected boolean isCacheAllowed() {
        String ss = connection.request.getHeader(PRAGMA);
        if (ss != null && ss.equalsIgnoreCase(NO_CACHE))
            return false;
        return true;
    }
}
