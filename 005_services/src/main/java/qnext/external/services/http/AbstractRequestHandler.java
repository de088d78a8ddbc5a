/*
 * Serves HTTP requests for a service through one fixed flow in handleRequest. A subclass first
 * turns the connection into a RequestContext. A bare root request then gets the service's
 * index.html, and anything else is answered by getResourceResponse in tertiary mode or by
 * createResponse in the other modes. Both response hooks return null by default, so a subclass
 * must override the hook for each mode it serves, or those requests are logged as warnings and
 * reported unhandled. The chosen HttpResponse writes itself to the connection, and the return
 * value then depends on whether that response marked itself finished.
 */
package qnext.external.services.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import qnext.client.http.HTTPConnect;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.ui.ServiceInfo;
import qnext.services.api.ResourceAPI;

/**
 * Abstract HTTP request handler.
 *
 */
public abstract class AbstractRequestHandler implements RequestHandler
{
    protected static final boolean verbose = false;

    private static final String jsSuffix = ".js";
    private static final String allJsSuffix = "_all.js";

    private final Map resourceMap = new LinkedHashMap();

    protected AbstractRequestHandler()
    {
    }

    /**
     *  Any subclass can override the handling method
     *
     */
    protected boolean shouldHandle()
    {
        return true;
    }

    /**
     * Classifies the request by its html, script or style parameter.
     *
     * @param context request to be classified.
     * @return response type code, -1 if unknown.
     */
    protected int classifyRequest(RequestContext context)
    {
        // Checked in the order html, script, style, so a request carrying both script and style
        // parameters is classified as 2. The codes match the HttpResponse type codes: 0 HTML, 1
        // CSS, 2 JavaScript.
        if (context.getHtmlParam() != null) {
            return 0; // HTML
        }
        else if (context.getScriptParam() != null)
        {
            return 2; // JavaScript
        }
        else if (context.getStyleParam() != null)
        {
            return 1; // CSS
        }
        else
        {
            return -1; // unknown
        }

    }

    /**
     * Override this if need to provide a response.
     *
     * @param context request description.
     * @return null if no response provided.
     */
    public HttpResponse createResponse(RequestContext context)
    {
        return null;
    }
    protected abstract RequestContext createRequest(HTTPConnect connect, int mode);
    protected abstract HttpResponse buildResponse(int mode, Object param);

    protected abstract ServiceInfo getService();

    protected abstract Class getResourceClass();

    public String toString()
    {
        // The label comes from the service's location name, so getService must not return null or
        // this throws NullPointerException.
        return getService().getLocationName(5) + " HTTP Server";
    }

    protected String getIndexHtml()
    {
        String value = null;
        if (null == value) {
            // Reads index.html relative to the subclass's resource class on every call; nothing is
            // kept between requests.
            value = ResourceAPI.readHTML(getResourceClass(), "index.html");
        }

        return value;
    }

    /**
     * Override this if need to provide resource response.
     *
     * @param context Must be not null. Contains resource request description.
     * @return null if no resource response provided.
     */
    protected HttpResponse getResourceResponse(RequestContext context)
    {
        return null;
    }

    public final boolean handleRequest(HTTPConnect connect, int mode)
    {
        boolean handled = false;

        RequestContext context = createRequest(connect, mode);
        if (null != context) {
            // pass index page
            if (context.isRootResource()) {
                String html = getIndexHtml();
                if (null != html) {
                    try {
                        // Round-trips through US-ASCII, so any character outside ASCII becomes '?'
                        // before being sent as an HTML response (type 0).
                        byte[] bytes = html.getBytes("US-ASCII");
                        html = new String(bytes);
                    } catch (UnsupportedEncodingException e) {
                        DebugLog.exception(e);
                    }
                    HttpResponse response = new HttpResponse(0, html);
                    response.sendTo(connect);

                    // Root responses are reported handled without consulting isFinished.
                    return true;
                }
            }
            // if not index page, then generate response
            HttpResponse response = null;
            // Tertiary mode is the resource mode; primary and secondary both go to createResponse.
            if (mode == RequestHandler.MODE_TERTIARY) {
                response = getResourceResponse(context);
            } else {
                response = createResponse(context);
            }

            if (null != response) {
                response.sendTo(connect);
                // Handled only while the response has not marked itself finished. A type-17 "no
                // response" sets finished, so it sends nothing and this returns false.
                handled = !response.isFinished();
            } else {
                if (mode == RequestHandler.MODE_TERTIARY) {
                    DebugLog.message("Cannot provide resource on request: " + context.getResource(), DebugLog.Level.WARNING, false);
                } else {
                    DebugLog.message("Cannot create response on request: " + context, DebugLog.Level.WARNING, false);
                }

                handled = false;
            }
        } else {
            // createRequest may return null for a connection the subclass cannot describe; that
            // case is logged and reported unhandled.
            DebugLog.message("Cannot create request from " + connect, DebugLog.Level.WARNING, false);
            handled = false;
        }

        return handled;
    }

    private final void reset()
    {
    }

    private byte[] readBytes()
    {
        return null;
    }

    private File resolveFile(String path, int mode)
    {
        return null;
    }

    private final Object lookupResource(String path, int mode)
    {
        return null;
    }

    private static final byte[] readFileBytes(File file)
    {
        return null;
    }

    private final HttpResponse findResponse(String path)
    {
        return null;
    }

    /* Constants */

    protected static final String pathSeparator = "/";

    private static final String webRoot = "/wwwroot";
    private static final String scriptsPath = "scripts/js/services";
    private static final String buildPath = "build/services";

    private static final String resourcesDir = "resources";
    private static final MimeTypes mimeTypes = null;

}
