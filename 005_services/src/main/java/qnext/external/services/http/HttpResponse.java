/*
 * Holds one reply to an HTTP client as an integer type code plus content, and writes it through
 * the connection's Response in writeResponse. The type code selects the content type, status line,
 * compression and the expected class of content. Text types take a String (HTML also accepts a
 * byte[]), while CSS, JavaScript and binary types take a byte[]; a mismatch throws
 * ClassCastException. Codes 14 and 15 write HTTP/1.1 chunked-transfer pieces directly, and code 17
 * sends nothing and only marks the response finished. The timestamp feeds the binary sends and the
 * If-Modified-Since check for PNG, and static helpers gzip bodies and format dates.
 */
package qnext.external.services.http;

import com.zalrelix.utility.Toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.client.http.Response;
import qnext.external.services.debuglog.DebugLog;

/**
 * Base class for HTTP responses to client.
 */
public class HttpResponse
{
    private static final boolean compressEnabled = true;

    public static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";

    /* Status lines */

    private static final String HTTP_VERSION = "HTTP/1.1";

    protected static final String STATUS_OK = HTTP_VERSION + " 200 OK ";
    protected static final String STATUS_MOVED_PERMANENTLY = HTTP_VERSION + " 301 Moved Permanently ";
    protected static final String STATUS_NOT_MODIFIED = HTTP_VERSION + " 304 Not Modified ";
    protected static final String STATUS_NOT_FOUND = HTTP_VERSION + " 404 Not Found ";
    protected static final String STATUS_FORBIDDEN = HTTP_VERSION + " 403 Forbidden ";

    /* Content types */

    protected static final String MIME_HTML = "text/html";
    protected static final String MIME_CSS = "text/css";
    protected static final String MIME_JSON = "text/json";

    protected static final String MIME_TEXT = "text/plain";
    protected static final String MIME_XML = "application/xml";
    protected static final String MIME_JAVASCRIPT = "application/x-javascript";

    protected static final String MIME_FLASH = "application/x-shockwave-flash";
    protected static final String MIME_OCTET_STREAM = "application/octet-stream";
    protected static final String MIME_JPEG = "image/jpeg";
    protected static final String MIME_GIF = "image/gif";
    protected static final String MIME_PNG = "image/x-png";

    /* Headers */

    protected static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    protected static final String ENCODING_GZIP = "gzip";

    protected static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    protected static final String ENCODING_CHUNKED = "chunked";

    protected static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    protected static final String ATTACHMENT_PREFIX = "attachment; filename=";

    protected static final String HEADER_LOCATION = "Location";

    /**
     * The code switched on in writeResponse. sendTo passes this value, while writeResponse can be
     * called with another code to send the same content differently.
     */
    protected int responseType;
    /**
     * A String or a byte[] depending on the type code; each case in writeResponse applies its own
     * cast.
     */
    protected Object content;
    /**
     * Milliseconds since the epoch. The two-argument constructor uses the creation time, and this
     * value is what the PNG 304 check compares against.
     */
    protected long timestamp;
    /**
     * Set by type 17 or by a subclass through setFinished, and read by the handler to decide its
     * return value.
     */
    private boolean finished;

    /**
     *
     * @param responseType response type code
     * @param content (String, byte[]...)
     * @param timestamp passed along with binary and compressed responses
     */
    public HttpResponse(int responseType, Object content, long timestamp)
    {
        this.responseType = responseType;
        this.content = content;
        this.timestamp = timestamp;
    }

    public HttpResponse(int responseType, Object content)
    {
        this(responseType, content, System.currentTimeMillis());
    }

    public boolean sendTo(HTTPConnect connect)
    {
        return writeResponse(connect, responseType);
    }

    public boolean writeResponse(HTTPConnect connect, int responseType)
    {
        boolean result = true;
        Response response = connect.response;
        connect.request.putHeader("Connection", "Keep-Alive");
        switch(responseType)
        {
            case 0: // HTML
                // Content of any other class produces an empty HTML 200 body. A byte[] is decoded
                // with the platform default charset.
                if (content instanceof String) {
                    response.out((String)content);
                } else if (content instanceof byte[]) {
                    response.out(new String(((byte[])content)));
                }
                response.addHeader("Content-Type", MIME_HTML);
                response.commit(STATUS_OK, false);
                break;
            case 1: // CSS
                // CSS and JavaScript content must be a byte[], which is decoded with the platform
                // default charset.
                response.out(new String(((byte[])content)));
                response.addHeader("Content-Type", MIME_CSS);
                response.commit(STATUS_OK, false);
                break;
            case 2: // JavaScript
                response.out(new String(((byte[])content)));
                response.addHeader("Content-Type", MIME_JAVASCRIPT);
                response.commit(STATUS_OK, false);
                break;
            case 3: // XML
                // Compresses only when the Accept-Encoding header mentions gzip; the XML is
                // encoded as UTF-8 before compressing.
                if (RequestContext.acceptsGzip(connect)) {
                    byte[] bytes = new byte[0];
                    try {
                        bytes = ((String)content).getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        DebugLog.exception(e);
                    }
                    bytes = HttpResponse.gzip(bytes);
                    if (null != bytes) {
                        response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
                        response.send(bytes, MIME_XML, timestamp, false);
                        // This break skips the uncompressed send below. When gzip returns null,
                        // control falls through to that send instead.
                        break;
                    } else {
                        // if cannot perform compression, then perform normal send
                    }
                }
                response.out((String)content);
                response.addHeader("Content-Type", MIME_XML);
                response.commit(STATUS_OK, false);
                break;
            case 4: // JSON
                response.out((String)content);
                response.addHeader("Content-Type", MIME_JSON);
                response.commit(STATUS_OK, false);
                break;
            case 5: // plain text
                response.out((String)content);
                response.addHeader("Content-Type", MIME_TEXT);
                response.commit(STATUS_OK, false);
                break;

            case 6: // Flash
                // Binary types pass the timestamp to Response.send along with the bytes and the
                // MIME type.
                response.send((byte[])content, MIME_FLASH, timestamp, false);
                break;
            case 7: // JPEG
                response.send((byte[])content, MIME_JPEG, timestamp, false);
                break;
            case 8: // GIF
                // GIF and PNG bodies are marked publicly cacheable; Flash and JPEG bodies are not.
                response.addHeader("Cache-Control", "public");
                response.send((byte[])content, MIME_GIF, timestamp, false);
                break;
            case 9: // PNG
                // With a parseable If-Modified-Since not before the resource's timestamp, 304 is
                // sent without a body.
                if (this.isNotModified(connect.request)) {
                    response.addHeader("Content-Type", MIME_PNG);
                    // The 304 still carries the PNG content type but has no body.
                    response.commit(STATUS_NOT_MODIFIED, false);
                } else {
                    response.addHeader("Cache-Control", "public");
                    response.send((byte[])content, MIME_PNG, timestamp, false);
                }
                break;

            // Not found and forbidden send only a status line, with no body or content type.
            case 11: // not found
                response.commit(STATUS_NOT_FOUND, false);
                break;
            case 12: // forbidden
                response.commit(STATUS_FORBIDDEN, false);
                break;
            case 13: // gzipped JavaScript
                // Content is expected to be gzipped already; nothing is compressed here.
                response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
                response.send((byte[])content, MIME_JAVASCRIPT, timestamp, false);
                break;
            case 14: // chunk: size line, data, line end
                try {
                    // The size line is the body length in hex, so 300 bytes gives "12c" followed
                    // by CRLF.
                    byte[] bytes = (Integer.toHexString(((byte[])content).length) + "\r\n").getBytes("US-ASCII");
                    result = connect.response.send(bytes);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.exception(e, DebugLog.Level.WARNING);
                }
                // Stops at the first failed write, so the data and trailing CRLF are skipped and
                // result holds false.
                if (false == result) {
                    break;
                }
                result = response.send((byte[])content);
                if (false == result) {
                    break;
                }
                try {
                    byte[] bytes = "\r\n".getBytes("US-ASCII");
                    result = connect.response.send(bytes);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.exception(e, DebugLog.Level.WARNING);
                }
                break;
            case 15: // last chunk
                try {
                    // A zero-length chunk plus the blank line that ends a chunked body.
                    byte[] bytes = "0\r\n\r\n".getBytes("US-ASCII");
                    result = connect.response.send(bytes);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.exception(e, DebugLog.Level.WARNING);
                }
                break;
            case 16: // raw data
                result = response.send((byte[])content);
                break;
            case 17: // no response
                // Writes nothing; handleRequest reads isFinished and reports the request
                // unhandled.
                setFinished(true);
                break;
            case 18: // redirect
                response.addHeader(HEADER_LOCATION, (String)content);
                response.commit(STATUS_MOVED_PERMANENTLY, false);
                break;

            default:
                // Unknown codes are only logged, and result stays true.
                DebugLog.message("Passed unknown response type: " + responseType, DebugLog.Level.ERROR, true);
                break;
        }
        // Only the chunk, last-chunk and raw-data codes can return false; every other code returns
        // true.
        return result;
    }

    public void disableCaching(HTTPConnect connect)
    {
        // do not allow browser to cache response
        connect.response.addHeader("Cache-Control", "no-cache");
    }

    protected boolean isNotModified(Request request)
    {
        String modifiedSince = request.getHeader("If-Modified-Since");
        if (null == modifiedSince) {
            return false;
        }

        DebugLog.debug("modifiedSince: " + modifiedSince);

        Date modifiedSinceDate = null;
        // A new formatter is built per call with the JVM default locale, so weekday and month
        // names must be in that locale to parse. A parse failure counts as modified.
        SimpleDateFormat dateFormat = new SimpleDateFormat(HttpResponse.DATE_FORMAT);
        try {
            modifiedSinceDate = dateFormat.parse(modifiedSince);
        } catch (ParseException e) {
            DebugLog.exception(e);
            return false;
        }

        DebugLog.debug("modifiedSinceDate: " + modifiedSinceDate);

        // Both sides are cut to whole seconds because HTTP dates carry no milliseconds. For
        // example, a timestamp of 5,700 ms against a header parsed as 5,000 ms gives 5 <= 5, so a
        // 304 is sent.
        if (null != modifiedSinceDate && timestamp / 1000 <= modifiedSinceDate.getTime() / 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Utility helper for HTTP compression.
     *
     * @param bytes input array
     * @return null if cannot compress.
     */
    public static byte[] gzip(byte[] bytes)
    {
        byte[] result = null;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // close writes the gzip trailer, so the output array is read only after it. An
            // IOException is logged and null is returned.
            GZIPOutputStream zipOutputStream = new GZIPOutputStream(outputStream);
            zipOutputStream.write(bytes);
            zipOutputStream.flush();
            zipOutputStream.close();
            result = outputStream.toByteArray();
        } catch (IOException e) {
            DebugLog.exception(e);
        }

        return result;
    }

    public static String formatHttpDate(Date time)
    {
        // Each format is set to GMT itself; the JVM's default time zone is left as it is.
        TimeZone tz = TimeZone.getTimeZone("GMT");
        // The US full-date style supplies the weekday name as the text before its first comma. If
        // there is no comma, substring throws and the weekday is left out.
        DateFormat fullDate = DateFormat.getDateInstance(DateFormat.FULL, Locale.US);
        DateFormat mediumDate = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.UK);
        DateFormat longTime = DateFormat.getTimeInstance(DateFormat.LONG, Locale.UK);
        fullDate.setTimeZone(tz);
        mediumDate.setTimeZone(tz);
        longTime.setTimeZone(tz);

        String dayOfWeek = fullDate.format(time);
        try {
            dayOfWeek = dayOfWeek.substring(0, dayOfWeek.indexOf(",")) + ", ";
        } catch (Exception e) {
            dayOfWeek = "";
        }

        String date = mediumDate.format(time);
        String hour = longTime.format(time);

        // Joins the weekday, the UK medium date and the UK long time, then turns every hyphen into
        // a space. The exact text depends on the JDK's locale data.
        String result = dayOfWeek + date + " " + hour;
        result = Toolbox.replaceAll(result, "-", " ");

        return result;
    }

    protected void setContentLength(Response response, int contentLength)
    {
        response.addHeader("Content-Length", String.valueOf(contentLength));
    }

    protected static String quote(String value)
    {
        // Wraps the value as is in double quotes; a null value becomes the quoted text null.
        return '"' + value + '"';
    }

    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Indicates that processing was finished on call and shouldn't send any more data to client
     * after present one.
     */
    protected void setFinished(boolean finished)
    {
        this.finished = finished;
    }
}
