/*
 * Wraps one HTTPConnect and gives handlers typed access to its request: named parameters, queries,
 * headers, and the connection's session and user IDs. Most accessors delegate straight to
 * connect.request. The typed accessors add parsing, such as boolean words, integers with a
 * default, and the fixed parameter names that AbstractRequestHandler uses to classify a request.
 * Static helpers inspect the headers of any connection for gzip support and browser family, and
 * pathEquals compares paths while ignoring one leading slash and letter case.
 */
package qnext.external.services.http;

import java.util.HashMap;
import java.util.Map;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.util.core.helpers.parse.NumberUtils;

/**
 * Helper class to request processing.
 *
 */
public class RequestContext
{
    /**
     * Parameter names whose presence selects the requested content kind; each matching getter
     * returns that parameter's value, or null if it is absent.
     */
    private static final String TYPE_HTML = "html";
    private static final String TYPE_SCRIPT = "script";
    private static final String TYPE_XML = "xml";
    private static final String TYPE_STYLE = "style";
    private static final String TYPE_SWF = "swf";
    private static final String TYPE_GIF = "gif";
    private static final String TYPE_PNG = "png";

    private static final String PARAM_OUTPUT= "output";
    private static final String FORMAT_XML = "xml";

    /* HTTP header names */

    public static final String HEADER_USER_AGENT = "User-Agent";
    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";

    /**
     * Shared by all accessors. Every call reads the live request, so nothing is kept here.
     */
    protected final HTTPConnect connect;

    public RequestContext(HTTPConnect connect)
    {
        this.connect = connect;
    }

    public HTTPConnect getConnect()
    {
        return connect;
    }

    public String getEncoding()
    {
        return connect.request.getEncoding();
    }

    public boolean isBinaryQuery()
    {
        return connect.request.isBinaryQuery();
    }

    public boolean isMultipart()
    {
        return connect.request.isMultipart();
    }

    public byte[] getBinaryQuery()
    {
        return connect.request.getBinaryQuery();
    }

    /**
     * Utility method for classes that use parameters.
     *
     * @param name Parameter name, must be not null.
     */
    public String getParam(String name)
    {
        // Rejects a null name up front, so the failure names the parameter instead of surfacing
        // inside the request.
        if (null == name) {
            throw new NullPointerException("HTTP request parameter name");
        }

        return connect.request.getParam(name);
    }

    /**
     * Retrieve parameter value as boolean.
     *
     * @param name Parameter name, must be not null.
     * @throws IllegalStateException if parameter not specified.
     * @throws NumberFormatException if value is not one of: true/false/on/off/yes/no
     */
    public boolean getBooleanParam(String name) throws IllegalStateException, NumberFormatException
    {
        String value = getParam(name);
        if (null == value) {
            throw new IllegalStateException("Parameter " + name + " is not specified");
        }

        // Matching ignores case: Yes and ON give true and No gives false, while 1 or an empty
        // value throws NumberFormatException.
        if ("true".equalsIgnoreCase(value)
            || "on".equalsIgnoreCase(value)
            || "yes".equalsIgnoreCase(value)) {
            return true;
        } else if ("false".equalsIgnoreCase(value)
                   || "off".equalsIgnoreCase(value)
                   || "no".equalsIgnoreCase(value)) {
            return false;
        }

        throw new NumberFormatException("Parameter " + name + " value '" + value + "' is not boolean");
    }

    public final int getIntParam(String name, int defaultValue)
    {
        // A missing parameter passes null to NumberUtils.parseInt along with the default.
        return NumberUtils.parseInt(getParam(name), defaultValue);
    }

    /**
     * Utility method for classes that use query.
     *
     * @param name Query name.
     */
    public Object getQueryValue(String name)
    {
        return connect.request.getQuery(name);
    }

    /**
     * Utility method to retrieve requested HTML template name.
     *
     * @return null if not specified.
     */
    public String getHtmlParam()
    {
        return getParam(TYPE_HTML);
    }

    public String getXmlParam()
    {
        return getParam(TYPE_XML);
    }

    public String getGifParam()
    {
        return getParam(TYPE_GIF);
    }

    public String getPngParam()
    {
        return getParam(TYPE_PNG);
    }

    /**
     * Utility method to retrieve requested Script file.
     *
     * @return null if not specified.
     */
    public String getScriptParam()
    {
        return getParam(TYPE_SCRIPT);
    }

    public String getStyleParam()
    {
        return getParam(TYPE_STYLE);
    }

    public String getSwfParam()
    {
        return getParam(TYPE_SWF);
    }

    public String getOutputParam()
    {
        return getParam(PARAM_OUTPUT);
    }

    public boolean isXmlOutput()
    {
        String output = getParam(PARAM_OUTPUT);
        // An exact, case-sensitive match: output=xml gives true, while output=XML gives false.
        return null != output && output.equals(FORMAT_XML);
    }

    public int getSessionID()
    {
        return connect.getSessionID();
    }

    public int getSourceUID()
    {
        return connect.getSourceUID();
    }

    public int getDestinationUID()
    {
        return connect.getDestinationUID();
    }

    public boolean isInternetExplorer()
    {
        return isMsieAgent(connect);
    }

    public boolean isIE7()
    {
        return isMsie7Agent(connect);
    }

    public static String getHeader(HTTPConnect connect, String name)
    {
        return connect.request.getHeader(name);
    }

    public static boolean acceptsGzip(HTTPConnect connect)
    {
        String acceptsEncoding = getHeader(connect, HEADER_ACCEPT_ENCODING);
        // A plain substring test, so "gzip, deflate" matches, as does any value that contains gzip
        // anywhere.
        return null != acceptsEncoding && -1 != acceptsEncoding.indexOf("gzip");
    }

    public static boolean isMsieAgent(HTTPConnect connect)
    {
        // These checks return false when the request has no User-Agent header.
        String agent = getHeader(connect, HEADER_USER_AGENT);
        return null != agent && -1 != agent.indexOf("MSIE");
    }

    public static boolean isMsie6Agent(HTTPConnect connect)
    {
        String agent = getHeader(connect, HEADER_USER_AGENT);
        // Also a substring test, so it relies on the agent reporting MSIE followed by a space and
        // the version digit.
        return null != agent && -1 != agent.indexOf("MSIE 6");
    }

    public static boolean isMsie7Agent(HTTPConnect connect)
    {
        String agent = getHeader(connect, HEADER_USER_AGENT);
        return null != agent && -1 != agent.indexOf("MSIE 7");
    }

    public String getResource()
    {
        return connect.getResource();
    }

    public boolean isRootResource()
    {
        String resource = getResource();
        int parameters = connect.request.countParams();
        // Root means exactly "/" with no parameters; "/?x=1" is not root.
        return resource.equals("/") && 0 == parameters;
    }

    private final void copyHeaders(Map map)
    {
        Request request = connect.request;
        int len = request.countHeaders();
        for (int i = 0; i < len; i++) {
            String key = request.getHeaderKey(i);
            map.put(key, request.getHeader(key));
        }
    }

    private final void copyQuery(Map map)
    {
        Request request = connect.request;
        int len = request.countQuery();
        for (int i = 0; i < len; i++) {
            String key = request.getQueryKey(i);
            map.put(key, request.getQuery(key));
        }
    }

    private final void copyParams(Map map)
    {
        Request request = connect.request;
        int len = request.countParams();
        for (int i = 0; i < len; i++) {
            String key = request.getParamKey(i);
            map.put(key, request.getParam(key));
        }
    }

    private final Map collectAll()
    {
        // Copy order sets precedence: a parameter overwrites a query entry of the same name, which
        // in turn overwrites a header.
        Map map = new HashMap();
        copyHeaders(map);
        copyQuery(map);
        copyParams(map);

        return map;
    }

    public String toString()
    {
        Map all = collectAll();
        // Dumps the resource together with every header, query entry and parameter, for debug
        // logging.
        return DebugLog.format(getResource(), all, 1);
    }

    // Static utility methods

    public static final boolean pathEquals(String path, String other)
    {
        final int prefixLen = 1;

        // At most one leading slash is dropped from each side. "/Index.html" and "index.HTML" both
        // leave 10 characters and match ignoring case, while "//a" against "/a" leaves lengths 2
        // and 1 and fails.
        int s1Offset = path.startsWith("/") ? prefixLen : 0;
        int s2Offset = other.startsWith("/") ? prefixLen : 0;

        int s1Length = path.length() - s1Offset;
        int s2Length = other.length() - s2Offset;

        return (s1Length == s2Length
                && path.regionMatches(true, s1Offset, other, s2Offset, s1Length));
    }
}
