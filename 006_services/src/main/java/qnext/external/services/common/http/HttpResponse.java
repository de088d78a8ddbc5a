/*
 * Holds one reply, made of a response type code, its content and a timestamp, and writes it onto a
 * connection's Response according to that code. send calls write with the stored type. Each case
 * casts the content to the String or byte[] it expects, then either adds headers and commits a
 * status line or sends bytes along with the timestamp. Chunk pieces, raw bytes and the chunk
 * terminator are sent without a status line. TYPE_FLAG writes nothing and only marks the response
 * finished, which AbstractHttpServer.handle reads afterwards. Static helpers gzip bytes in memory
 * and format dates in GMT.
 */
package qnext.external.services.common.http;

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
 * HTTP response container.
 */
public class HttpResponse
{
  /**
   * While this is false, send skips write and still returns true.
   */
  private static final boolean ENABLED = true; // true: response sending enabled, false - disabled

  /**
   * isNotModified uses this pattern to parse If-Modified-Since in the default locale; the Z field
   * takes the zone offset from the header text.
   */
  public static final String DATE_FORMAT_PATTERN = "EEE, d MMM yyyy HH:mm:ss Z";
  
    private static final String HTTP_VERSION = "HTTP/1.1";
      
    /**
     * Each status line ends in a space and is handed as is to Response.commit.
     */
    protected static final String STATUS_OK_LINE            = HTTP_VERSION + " 200 OK ";
    protected static final String STATUS_MOVED_LINE         = HTTP_VERSION + " 301 Moved Permanently ";
    protected static final String STATUS_NOT_MODIFIED_LINE  = HTTP_VERSION + " 304 Not Modified ";
    protected static final String STATUS_NOT_FOUND_LINE     = HTTP_VERSION + " 404 Not Found ";
    protected static final String STATUS_FORBIDDEN_LINE     = HTTP_VERSION + " 403 Forbidden ";

    protected static final String MIME_HTML = "text/html";
    protected static final String MIME_CSS = "text/css";
    protected static final String MIME_JSON = "text/json";
    protected static final String MIME_TEXT  = "text/plain";
    protected static final String MIME_XML  = "application/xml";
    protected static final String MIME_JAVASCRIPT = "application/x-javascript";
    protected static final String MIME_FLASH = "application/x-shockwave-flash";
    protected static final String MIME_OCTET_STREAM = "application/octet-stream";
    protected static final String MIME_JPEG = "image/jpeg";
    protected static final String MIME_GIF  = "image/gif";
    protected static final String MIME_PNG  = "image/x-png";
    
    protected static final String HEADER_CONTENT_ENCODING = "Content-Encoding";
    protected static final String ENCODING_GZIP           = "gzip";
    
    protected static final String HEADER_TRANSFER_ENCODING = "Transfer-Encoding";
    protected static final String ENCODING_CHUNKED = "chunked";

    protected static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    protected static final String ATTACHMENT_PREFIX = "attachment; filename=";

    protected static final String HEADER_LOCATION = "Location";    
    
    private static final String DATE_FORMAT_GMT = "EEEE, dd MMM yyyy HH:mm:ss 'GMT'";
    /**
     * Shared by all threads, which is why formatDate locks on it before formatting.
     */
    private static final SimpleDateFormat gmtFormat = new SimpleDateFormat(DATE_FORMAT_GMT, java.util.Locale.US);

  static
  {
    // Without this the formatter would use the default zone while the pattern still prints a
    // literal GMT.
    TimeZone tz = TimeZone.getTimeZone("GMT");
    gmtFormat.setTimeZone(tz);
  }
    
    

    protected int responseType;
    protected Object content;
    /**
     * Milliseconds since the epoch; passed along with byte sends and compared in isNotModified.
     */
    protected long timestamp;
    /**
     * Set only through setFinished, which write calls for TYPE_FLAG.
     */
    private boolean finished;


  public HttpResponse(int responseType, Object content, long timestamp)
  {
    this.responseType = responseType;
    this.content = content;
    this.timestamp = timestamp;
  }


  public HttpResponse(int responseType, Object content)
  {
    // The timestamp defaults to the creation time.
    this(responseType, content, System.currentTimeMillis());
  }


  /**
   * Sends this response over the connection.
   */
  public boolean send(HTTPConnect connect)
  {
    return (ENABLED) ? write(connect, responseType) : true;
  }

  /**
   * Writes the content to the connection as the given response type.
   * 
   * @return false if sending a chunk failed
   */
  public boolean write(HTTPConnect connect, int type)
  {
    boolean success = true;

    Response response = connect.response;

    connect.request.putHeader("Connection", "Keep-Alive");

    switch (type)
    {
      // Chunked transfer framing: the hex length and CRLF, then the bytes, then CRLF; 300 bytes
      // give the prefix 12c. Each step runs only if the previous send succeeded.
      case ResponseType.TYPE_CHUNK:
      {
        try
        {
          byte[] bytes = (Integer.toHexString(((byte[])content).length) + "\r\n").getBytes("US-ASCII");
          success = connect.response.send(bytes);
        }
        catch (UnsupportedEncodingException e1)
        {
          DebugLog.logException(e1, DebugLog.LogLevel.WARNING);
        }

        if (false == success) break;

        success = response.send((byte[])content);

        if (false == success) break;

        try
        {
          byte[] bytes = ("\r\n").getBytes("US-ASCII");
          success = connect.response.send(bytes);
        }
        catch (UnsupportedEncodingException e1)
        {
          DebugLog.logException(e1, DebugLog.LogLevel.WARNING);
        }
        break;
      }

      // A zero-length last chunk followed by the empty trailer line ends a chunked body.
      case ResponseType.TYPE_CHUNK_END:
      {
        try
        {
          byte[] bytes = ("0\r\n\r\n").getBytes("US-ASCII");
          success = connect.response.send(bytes);
        }
        catch (UnsupportedEncodingException e1)
        {
          DebugLog.logException(e1, DebugLog.LogLevel.WARNING);
        }
        break;
      }

      // Bytes go out as they are, with no headers or status line added here.
      case ResponseType.TYPE_RAW:
        success = response.send((byte[])content);
        break;

      // A String is written as is, and a byte[] is decoded with the platform charset; any other
      // content leaves the body empty but still commits 200.
      case ResponseType.TYPE_HTML:
        if (content instanceof String)
        {
          response.out((String)content);
        }
        else if (content instanceof byte[])
        {
          response.out(new String((byte[])content));
        }

        response.addHeader("Content-Type", MIME_HTML);
        response.commit(STATUS_OK_LINE, false);
        break;

      // Content must already be gzip data; only the encoding header is added here.
      case ResponseType.TYPE_JS_GZIP:
        response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
        response.send((byte[])content, MIME_JAVASCRIPT, timestamp, false);
        break;

      // CSS and JS content must be a byte[], which is decoded with the platform charset.
      case ResponseType.TYPE_CSS:
        response.out(new String((byte[])content));

        response.addHeader("Content-Type", MIME_CSS);
        response.commit(STATUS_OK_LINE, false);
        break;

      case ResponseType.TYPE_JS:
        response.out(new String((byte[])content));

        response.addHeader("Content-Type", MIME_JAVASCRIPT);
        response.commit(STATUS_OK_LINE, false);
        break;

      
      // Gzips the UTF-8 form of the String content only when the client accepts gzip; if
      // compression returns null, the plain text path below is used instead.
      case ResponseType.TYPE_XML:
        byte[] gzipped = null;
        
        if (true == RequestInfo.acceptsGzip(connect))
        {
          byte[] bytes = new byte[0];
          
          try
          {
            bytes = ((String)content).getBytes("utf-8");
          }
          catch (UnsupportedEncodingException e1)
          {
            DebugLog.logException(e1);
          }
          gzipped = HttpResponse.gzip(bytes);
        }
        
        if (null != gzipped)
        {
          response.addHeader(HEADER_CONTENT_ENCODING, ENCODING_GZIP);
          response.send(gzipped, MIME_XML, timestamp, false);
        }
        else
        {
          response.out((String)content);
  
          response.addHeader("Content-Type", MIME_XML);
          response.commit(STATUS_OK_LINE, false);
        }
        break;
      
      // JSON and text content must be a String.
      case ResponseType.TYPE_JSON:
        response.out((String)content);

        response.addHeader("Content-Type", MIME_JSON);
        response.commit(STATUS_OK_LINE, false);
        break;

      case ResponseType.TYPE_TEXT:
        response.out((String)content);

        response.addHeader("Content-Type", MIME_TEXT);
        response.commit(STATUS_OK_LINE, false);
        break;

      case ResponseType.TYPE_FLASH:
        response.send((byte[])content, MIME_FLASH, timestamp, false);
        break;

      case ResponseType.TYPE_JPEG:
        response.send((byte[])content, MIME_JPEG, timestamp, false);
        break;

      case ResponseType.TYPE_GIF:
        // GIF and PNG bodies are marked publicly cacheable; Flash and JPEG bodies are not.
        response.addHeader("Cache-Control", "public");
        response.send((byte[])content, MIME_GIF, timestamp, false);
        break;

      case ResponseType.TYPE_PNG:
        // An If-Modified-Since that is not older than the timestamp's second gets a 304 with no
        // body.
        if (true == isNotModified(connect.request))
        {
          response.addHeader("Content-Type", MIME_PNG);
          response.commit(STATUS_NOT_MODIFIED_LINE, false);
        }
        else
        {
          response.addHeader("Cache-Control", "public");
          response.send((byte[])content, MIME_PNG, timestamp, false);
        }
        break;

      // Sends a status line only, with no body.
      case ResponseType.TYPE_NOT_FOUND:
        response.commit(STATUS_NOT_FOUND_LINE, false);
        break;

      case ResponseType.TYPE_FORBIDDEN:
        response.commit(STATUS_FORBIDDEN_LINE, false);
        break;

      // Nothing is written; only the finished flag changes, which turns handle's result to false.
      case ResponseType.TYPE_FLAG:
        setFinished(true);
        break;
        
      case ResponseType.TYPE_REDIRECT:
           // Content must be the target URL as a String; it becomes the Location header of a 301.
           response.addHeader(HEADER_LOCATION, (String)content);
           response.commit(STATUS_MOVED_LINE, false);
          break;

      // An unknown type is logged as an error, and write still returns true.
      default:
      {
        String message = "Passed unknown response type: " + type;
        DebugLog.log(message, DebugLog.LogLevel.ERROR, true);
      }
    }

    // success can turn false only in the chunk, chunk-end and raw cases; every other case returns
    // true.
    return success;
  }


  public void setNoCache(HTTPConnect connect)
  {
    // Adds the header to the connection's response, whatever this object's type or content.
    connect.response.addHeader("Cache-Control", "no-cache");
  }

  /**
   * True for an If-Modified-Since that parses to a time not before timestamp (to the second, as
   * HTTP dates go).
   */
  protected boolean isNotModified(Request request)
  {
    String modifiedSince = request.getHeader("If-Modified-Since");

    if (null == modifiedSince) return false;

    DebugLog.debug("modifiedSince: " + modifiedSince);

    Date modifiedSinceDate = null;
    // A fresh formatter on each call avoids sharing state between threads; a parse failure is
    // logged and treated as modified.
    DateFormat df = new SimpleDateFormat(DATE_FORMAT_PATTERN);
    try
    {
      modifiedSinceDate = df.parse(modifiedSince);
    } catch (ParseException e)
    {
      DebugLog.logException(e);
      return false;
    }

    DebugLog.debug("modifiedSinceDate: " + modifiedSinceDate);

    if (null == modifiedSinceDate) return false;
    // Compares whole seconds: a timestamp of 5,999 ms against a parsed 5,000 ms gives 5 and 5, so
    // not modified; a timestamp of 6,000 ms gives 6 > 5, so modified.
    if (timestamp / 1000 > modifiedSinceDate.getTime() / 1000) return false;

    return true;
  }

  /**
   * Compresses the whole array in memory and returns null on an IOException.
   */
  public static byte[] gzip(byte[] bytes)
  {
    byte[] result = null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    
    try
    {
      GZIPOutputStream gos = new GZIPOutputStream(bos);
      gos.write(bytes);
      gos.flush();
      // close writes the gzip trailer, so toByteArray must come after it to get a complete stream.
      gos.close();
      result = bos.toByteArray();
    }
    catch (IOException e)
    {
      DebugLog.logException(e);
    }
    
    return result;
  }
  
  
  /**
   * Formats in GMT with the full English weekday name; the lock keeps concurrent callers from
   * corrupting the shared formatter.
   */
  public static final String formatDate(Date date)
  {
    String formatted;
    
    synchronized (gmtFormat)
    {
      formatted = gmtFormat.format(date);
    }
    
    return formatted;
  }



  protected void setContentLength(Response response, int length)
  {
    // Writes the length as a decimal header value.
    response.addHeader("Content-Length", String.valueOf(length));
  }




  protected static String quote(String v)
  {
    // Wraps v in double quotes; a null v yields the word null inside the quotes.
    return '"' + v + '"';
  }

  public boolean isFinished()
  {
    return finished;
  }

  protected void setFinished(boolean finished)
  {
    this.finished = finished;
  }
}
