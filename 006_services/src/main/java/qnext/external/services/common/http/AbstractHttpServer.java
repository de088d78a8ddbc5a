/*
 * Base for HTTP handlers whose final handle method drives each request. The subclass turns the
 * connection into a RequestInfo. A root request is answered with index.html, read through
 * ResourceAPI relative to getResourceBase. Any other request goes to resourceFor in MODE_RESOURCE,
 * or to createResponse in every other mode. Both hooks return null here, so subclasses override
 * them to answer anything beyond the root page. A null request or a null response is logged as a
 * warning and yields false.
 */
package qnext.external.services.common.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.client.http.HTTPConnect;
import qnext.external.services.common.BaseService;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.api.ResourceAPI;

public abstract class AbstractHttpServer implements HttpHandler
{
  static protected final boolean DEBUG = false;

  private static final String JS_EXTENSION = ".js";
  private static final String ALL_JS_SUFFIX = "_all.js";

  private final Map resourceCache = new LinkedHashMap();

  static protected final String PATH_SEPARATOR = "/";
  private static final String WWWROOT_PATH = PATH_SEPARATOR + "wwwroot";
  private static final String SCRIPTS_PATH = "scripts/js/services";
  private static final String BUILD_PATH = "build/services";
  private static final String RESOURCES_DIR = "resources";
  private static final MimeTypes MIME_TYPES = null;

  /**
   * Supplies the location name that toString prints.
   */
  protected abstract BaseService getSettings();
  /**
   * Class relative to which readIndexHtml loads index.html.
   */
  protected abstract Class getResourceBase();


  protected AbstractHttpServer()
  {
    super();
  }


  protected boolean isActive()
  {
    return true;
  }


  /**
   * Parameters are checked in the fixed order html, script, style, so a request that carries both
   * an html and a script parameter gets TYPE_HTML.
   */
  protected int responseTypeOf(RequestInfo ri)
  {
    if (null != ri.getHtmlParam()) return ResponseType.TYPE_HTML;
    else if (null != ri.getScriptParam()) return ResponseType.TYPE_JS;
    else if (null != ri.getStyleParam()) return ResponseType.TYPE_CSS;
    else return ResponseType.TYPE_UNKNOWN;
  }


  public HttpResponse createResponse(RequestInfo ri)
  {
    return null;
  }


  public String toString()
  {
    return getSettings().getLocationName(5) + " HTTP Server";
  }
  
  protected String readIndexHtml()
  {
    String indexHtml = null;

    if (null == indexHtml) indexHtml = ResourceAPI.readHTML(getResourceBase(), "index.html");
    
    return indexHtml;
  }


  protected HttpResponse resourceFor(RequestInfo ri)
  {
    return null;
  }


  /**
   * May return null, which handle logs and answers with false.
   */
  protected abstract RequestInfo createRequest(HTTPConnect connect, int mode);

  protected abstract HttpResponse createResponseFor(int responseType, Object content);


  public final boolean handle(HTTPConnect connect, int mode)
  {
    boolean success = false;

    RequestInfo ri = createRequest(connect, mode);

    // If the root page cannot be read, the request falls through to the normal response path
    // below.
    if ((null != ri) && (true == ri.isRootRequest()))
    {
      String indexHtml = readIndexHtml();

      if (null != indexHtml)
      {
              try
              {
                byte[] bytes = indexHtml.getBytes("US-ASCII");
                indexHtml = new String(bytes);
              }
              catch (UnsupportedEncodingException e)
              {
                DebugLog.logException(e);
              }

          HttpResponse response = new HttpResponse(ResponseType.TYPE_HTML, indexHtml);
          response.send(connect);
          // The root page path returns true directly, without consulting isFinished.
          return true;
      }
    }

    if (null == ri)
    {
      String msg = "Cannot create request from " + connect;
      DebugLog.log(msg, DebugLog.LogLevel.WARNING, false);
    }
    else
    {
      HttpResponse response;

      // Only MODE_RESOURCE uses resourceFor; MODE_STRING, MODE_BYTES and any other value go to
      // createResponse.
      if (MODE_RESOURCE == mode) response = resourceFor(ri);
      else response = createResponse(ri);

      if (null != response)
      {
        response.send(connect);
        // Sending a TYPE_FLAG response marks it finished, so handle reports false for it; any
        // other response that was sent reports true.
        success = !response.isFinished();
      }
      else
      {
        if (MODE_RESOURCE == mode)
        {
          String msg = "Cannot provide resource on request: " + ri.getResource(); 
          DebugLog.log(msg, DebugLog.LogLevel.WARNING, false);
        }
        else
        {
          String msg = "Cannot create response on request: " + ri; 
          DebugLog.log(msg, DebugLog.LogLevel.WARNING, false);
        }
      }
    }

    return success;
  }


  private final void reset()
  {
  }


  private byte[] loadBytes()
  {
    byte[] bytes = null;

    return bytes;
  }

  
  private File resolveFile(String prefix, int type)
  {
    File file = null;

    return file;
  }


  private final Object resolveResource(String originalName, int type)
  {
    Object resource = null;

    return resource;
  }


  private static final byte[] readFile(File file)
  {
    byte[] bytes = null;

    return bytes;
  }


  private final HttpResponse lookupResponse(String prefix)
  {
    HttpResponse response = null;

    return response;
  }
}
