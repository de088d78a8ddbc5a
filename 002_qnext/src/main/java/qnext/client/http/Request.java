/*
 * Holds one parsed HTTP request, and reset lets the same object be reused for each request on a
 * connection. Headers, request-line parameters and posted query entries each live in a Hashtable
 * paired with a list of keys in first-arrival order. put keeps each table and its list in step, so
 * the count and index getters can walk them. The content helpers read the Content-Type and
 * Content-Length headers when asked, and decode handles URL escapes. The port and scheme come
 * first from the owning process, then from the Host header.
 */
package qnext.client.http;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * HTTP protocol request: the headers, the parameters of the request line, the query entries of
 * a posted body (an url-encoded form's values, a multipart body's text parts and file parts) and
 * the body itself. Header, parameter and query names are kept in the order they arrived.
 */
public final class Request {

    private static final String CONTENT_LENGTH = "content-length";
    private static final String CONTENT_TYPE = "content-type";
    private static final String MULTIPART_TYPE = "multipart/form-data";
    private static final String BINARY_TYPE = "application/octet-stream";
    private static final String CHARSET_PREFIX = "charset=";

    /**
     * Each table is paired with the key list declared after it, and only put writes both.
     */
    private Hashtable headers = new Hashtable();
    private ArrayList headerKeys = new ArrayList();
    private Hashtable params = new Hashtable();
    private ArrayList paramKeys = new ArrayList();
    private Hashtable query = new Hashtable();
    private ArrayList queryKeys = new ArrayList();
    /**
     * The raw posted body, null until setBody is called.
     */
    private byte[] body = null;
    private HTTPConnect connection = null;

    public Request(HTTPConnect connection) {
        this.connection = connection;
    }

    /**
     * Clears everything, so the object can hold the next request on the same connection.
     */
    protected void reset() {
        headers.clear();
        headerKeys.clear();
        params.clear();
        paramKeys.clear();
        query.clear();
        queryKeys.clear();
        // The connection field is not cleared, because it belongs to the connection and not to one
        // request.
        body = null;
    }

    private static void put(Hashtable table, ArrayList keys, String key, Object value) {
        // A repeated key replaces the value but keeps its first position; Hashtable also rejects a
        // null key or value with a NullPointerException.
        if (!table.containsKey(key))
            keys.add(key);
        table.put(key, value);
    }

    /**
     * Header names are stored in lower case; the lookup ignores case.
     */
    public void putHeader(String key, String value) {
        // Example: "Content-Type" is stored as "content-type", and getHeader("CONTENT-TYPE") finds
        // it.
        put(headers, headerKeys, key.toLowerCase(), value);
    }

    public String getHeader(String key) {
        return (String) headers.get(key.toLowerCase());
    }

    public int countHeaders() {
        return headerKeys.size();
    }

    public String getHeaderKey(int index) {
        return (String) headerKeys.get(index);
    }

    public void putParameter(String key, String value) {
        // Parameter names keep their case, so parameter lookups are case-sensitive.
        put(params, paramKeys, key, value);
    }

    public String getParam(String key) {
        return (String) params.get(key);
    }

    public int countParams() {
        return paramKeys.size();
    }

    public String getParamKey(int index) {
        return (String) paramKeys.get(index);
    }

    /**
     * Query entries are the posted form's values by their names: a String, or a file's Part.
     */
    public void putQuery(String key, Object value) {
        put(query, queryKeys, key, value);
    }

    /**
     * A value of an url-encoded posted form.
     */
    public void addParameter(String key, String value) {
        // Form values go into the query entries, not into the parameters that putParameter fills.
        putQuery(key, value);
    }

    public Object getQuery(String key) {
        return query.get(key);
    }

    public int countQuery() {
        return queryKeys.size();
    }

    public String getQueryKey(int index) {
        return (String) queryKeys.get(index);
    }

    /**
     * @return the Content-Length header, or -1 when the request has none or it is not a number
     */
    public int getContentLength() {
        try {
            String length = getHeader(CONTENT_LENGTH);
            // Example: " 42 " gives 42, and "abc" gives -1.
            return (length == null) ? -1 : Integer.parseInt(length.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public String getContentType() {
        return getHeader(CONTENT_TYPE);
    }

    /**
     * @return the charset named in the Content-Type header, or null
     */
    public String getEncoding() {
        String type = getContentType();
        if (type == null)
            return null;
        // The search ignores case, so "Charset=" is found too, but the value keeps its case.
        int index = type.toLowerCase().indexOf(CHARSET_PREFIX);
        if (index < 0)
            return null;
        String charset = type.substring(index + CHARSET_PREFIX.length());
        int end = charset.indexOf(';');
        if (end >= 0)
            charset = charset.substring(0, end);
        charset = charset.trim();
        // Example: text/html; charset="UTF-8"; q=1 gives UTF-8, because the value is cut at the
        // next ';', trimmed and unquoted.
        if (charset.startsWith("\"") && charset.endsWith("\"") && charset.length() > 1)
            charset = charset.substring(1, charset.length() - 1);
        return charset;
    }

    private boolean isContentType(String type) {
        String contentType = getContentType();
        // The check is a prefix match that ignores case, so parameters after the type, such as a
        // boundary, do not affect it.
        return (contentType != null) && contentType.toLowerCase().startsWith(type);
    }

    public boolean isMultipart() {
        return isContentType(MULTIPART_TYPE);
    }

    /**
     * A binary query is a posted body of raw bytes (an encrypted query store), not a form.
     */
    public boolean isBinaryQuery() {
        return isContentType(BINARY_TYPE);
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * @return the posted body as it was received, or null when the request had none
     */
    public byte[] getBinaryQuery() {
        return body;
    }

    /**
     * Decodes a URL-encoded string (%XX escapes, read as UTF-8). In a path a '+' stays a '+';
     * elsewhere it stands for a space. A malformed escape is kept as it is.
     */
    public static String decode(String text, boolean path) {
        if (text == null)
            return null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // An escape needs two hex digits after the '%', so "%4" or "%zz" fall to the last
            // branch and are copied unchanged.
            if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2))) {
                // Escapes become raw bytes that are joined before decoding, so "%C3%A9" yields one
                // character.
                bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 3;
            } else if (c == '+' && !path) {
                // Example: "a+b%20c" gives "a b c", while with path true it gives "a+b c".
                bytes.write(' ');
                i++;
            } else {
                // Other characters are copied as their UTF-8 bytes, one whole code point at a
                // time, so surrogate pairs stay together.
                int end = i + Character.charCount(text.codePointAt(i));
                byte[] encoded = text.substring(i, end).getBytes(StandardCharsets.UTF_8);
                bytes.write(encoded, 0, encoded.length);
                i = end;
            }
        }
        try {
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime supports UTF-8, so this branch does not run in practice.
            return text;
        }
    }

    /**
     * @return the Host header: the name (and port) the client used to reach this service
     */
    public String getHost() {
        return getHeader("host");
    }

    /**
     * @return the port the request was made to: the one a tunnelled connection was opened for,
     * else the port named in the Host header, else 80
     */
    public int getPort() {
        // A positive connection id takes precedence over the Host header.
        if (connection.server.getConnectionId() > 0)
            return connection.server.getConnectionId();
        String host = getHost();
        // lastIndexOf picks the final ':', so "host:8080" gives 8080, while a non-numeric port
        // falls through to 80.
        int index = (host == null) ? -1 : host.lastIndexOf(':');
        if (index >= 0) {
            try {
                return Integer.parseInt(host.substring(index + 1).trim());
            } catch (NumberFormatException e) {
            }
        }
        return 80;
    }

    /**
     * @return the scheme the request was made with: the one a tunnelled connection was opened
     * for, else http
     */
    public String getURLProtocol() {
        String protocol = connection.server.getContextName();
        // An empty context name counts as none, so the scheme is http.
        return (protocol == null || protocol.length() == 0) ? "http" : protocol;
    }

    private static boolean isHex(char c) {
        // Hex digits are accepted in upper or lower case.
        return Character.digit(c, 16) >= 0;
    }
}
