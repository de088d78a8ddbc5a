/*
 * Wraps one HTTPConnect and reads its live request: named parameters looked up in lower case,
 * boolean and int views of them, shortcuts for fixed parameter names, session and user ids, and
 * User-Agent and Accept-Encoding tests. toString merges headers, query entries and parameters into
 * one map for a debug dump, and the static isSamePath compares two resource paths ignoring case
 * and one leading slash on each.
 */
package qnext.external.services.common.http;

import java.util.HashMap;
import java.util.Map;

import qnext.client.http.HTTPConnect;
import qnext.client.http.Request;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.xml.XmlUtil;

/**
 * Every getter reads through the final connection at call time; nothing is cached here.
 */
public class RequestInfo {

	/**
	 * Standard names for request parameters.
	 */
	private static final String HTML_KEY = "html";
	private static final String SCRIPT_KEY = "script";
	private static final String XML_KEY = "xml";
	private static final String STYLE_KEY = "style";
	private static final String SWF_KEY = "swf";
	private static final String GIF_KEY = "gif";
	private static final String PNG_KEY = "png";
	private static final String OUTPUT_KEY = "output";
	/**
	 * Same text as XML_KEY, but used as the expected value of the output parameter rather than as
	 * a parameter name.
	 */
	private static final String XML_TYPE_KEY = "xml";

	/**
	 * Header keys
	 */
    public static final String USER_AGENT = "User-Agent";
	public static final String ACCEPT_ENCODING = "Accept-Encoding";

	protected final HTTPConnect connection;

	public RequestInfo(HTTPConnect connection) {
		this.connection = connection;
	}

	public HTTPConnect getConnection() {
		return connection;
	}

	public String getEncoding() {
		return connection.request.getEncoding();
	}

	public boolean isBinaryQuery() {
		return connection.request.isBinaryQuery();
	}

	public boolean isMultipart() {
           return connection.request.isMultipart();
        }

	public byte[] getBinaryQuery() {
		return connection.request.getBinaryQuery();
	}

	/**
	 * Retrieve a parameter by its name
	 * 
	 * @param name Name of a parameter.
	 * @return Parameter value or null.
	 */
	public String getParam(String name) {
		if (null == name) {
			// A null name is rejected with an explicit message before the lower-casing.
			throw new NullPointerException("HTTP request parameter name");
		}
		// The host keeps query parameter names in lower case.
		return connection.request.getParam(name.toLowerCase());
	}

	/**
	 * Retrieve a parameter by its name and interpret the value as boolean.
	 * Accepted are 'true', 'on', 'yes' -> true. 'false', 'off', 'no' -> false
	 *
	 * @throws IllegalStateException If param is not exists at all
	 * @throws NumberFormatException If param exists but value mismatch
	 */
	public boolean getBooleanParam(String name) throws IllegalStateException, NumberFormatException
	{
	    // Matching ignores case, so "Yes" gives true and "OFF" gives false; any other value, such
	    // as "1", throws NumberFormatException.
	    String value = this.getParam(name);
	    if (null == value)
	    {
		throw new IllegalStateException("Parameter " + name + " is not specified");
	    }

	    if (
			    "true".equalsIgnoreCase(value)
			    || "on".equalsIgnoreCase(value)
			    || "yes".equalsIgnoreCase(value))
	    {
		return true;
	    }
	    if (
			    "false".equalsIgnoreCase(value)
			    || "off".equalsIgnoreCase(value)
			    || "no".equalsIgnoreCase(value))
	    {
		return false;
	    }

	    throw new NumberFormatException("Parameter " + name + " value '" + value + "' is not boolean");
	}

	public final int getIntParam(String name, int defaultValue) {
		// How a missing or non-numeric value is handled is left to XmlUtil.parseInt and its
		// default.
		return XmlUtil.parseInt(getParam(name), defaultValue);
	}

	public Object getQuery(String key) {
		return connection.request.getQuery(key);
	}

	public String getHtmlParam() {
		return getParam(HTML_KEY);
	}

	public String getXmlParam() {
		return getParam(XML_KEY);
	}

	public String getGifParam() {
		return getParam(GIF_KEY);
	}

	public String getPngParam() {
		return getParam(PNG_KEY);
	}

	public String getScriptParam() {
		return getParam(SCRIPT_KEY);
	}

	public String getStyleParam() {
		return getParam(STYLE_KEY);
	}

	public String getSwfParam() {
		return getParam(SWF_KEY);
	}

	public String getOutputParam() {
		return getParam(OUTPUT_KEY);
	}

	public boolean isXmlOutput() {
		final String output = getParam(OUTPUT_KEY);
		// Unlike getBooleanParam this comparison is case-sensitive, so only exactly "xml" counts.
		return null != output && output.equals(XML_TYPE_KEY);
	}

	public int getSessionId() {
		return connection.getSessionID();
	}

    public int getSourceUid() {
        return connection.getSourceUID();
    }

    public int getDestinationUid() {
        return connection.getDestinationUID();
    }

    public boolean isMsie() {
		return isMsie(connection);
	}

	public boolean isMsie7() {
        return isMsie7(connection);
	}

	public static String getHeader(HTTPConnect connect, String name) {
	    return connect.request.getHeader(name);
	}

	public static boolean acceptsGzip(HTTPConnect connect) {
		final String encoding = getHeader(connect, RequestInfo.ACCEPT_ENCODING);
		// A substring test, so any header that contains gzip, such as gzip,deflate, is accepted.
		return null != encoding && -1 != encoding.indexOf("gzip")/* normally this should look like "gzip,deflate" */;
	}

	public static boolean isMsie(HTTPConnect connect) {
		// A request with no User-Agent header is not from MSIE, so these checks return false.
		String agent = getHeader(connect, USER_AGENT);
		return null != agent && -1 != agent.indexOf("MSIE");
	}

	public static boolean isMsie6(HTTPConnect connect) {
		String agent = getHeader(connect, USER_AGENT);
		// Also a substring test: an agent naming MSIE 6.0 satisfies isMsie and isMsie6 but not
		// isMsie7.
		return null != agent && -1 != agent.indexOf("MSIE 6");
	}

	public static boolean isMsie7(HTTPConnect connect) {
		String agent = getHeader(connect, USER_AGENT);
		return null != agent && -1 != agent.indexOf("MSIE 7");
	}

	/**
	 * Get resource name portion of HTTP request, i.e. without request
	 * parameters
	 *
	 * @return String in form /foo.html
	 */
	public String getResource() {
		return connection.getResource();
	}

	public boolean isRootRequest() {
		String resource = getResource();
		int countParams = connection.request.countParams();
		// Root only when the resource is exactly / and there are no parameters; a request for /
		// with a parameter is not root.
		return resource.equals("/") && 0 == countParams;
	}

	/**
	 * Copy HTTP request headers into a map.
	 *
	 * @param map Map to add values into
	 */
    private final void copyHeaders(Map map) {
		Request request = connection.request;
		int n =  request.countHeaders();
		
		
		for (int i = 0; i < n; i++)
		{
            String headerKey = request.getHeaderKey(i);
			map.put(headerKey, request.getHeader(headerKey));
		}
	}
	private final void copyQuery(Map map) {
		Request request = connection.request;
		int n =  request.countQuery();
		
		
		for (int i = 0; i < n; i++)
		{
		    String queryKey = request.getQueryKey(i);
			map.put(queryKey, request.getQuery(queryKey));
		}
	}

    private final void copyParams(Map map) {
		Request request = connection.request;
		int n =  request.countParams();
		
		
		for (int i = 0; i < n; i++)
		{
            String paramKey = request.getParamKey(i);
			map.put(paramKey, request.getParam(paramKey));
		}
	}

	/**
	 * Headers, then query entries, then parameters go into one map, so on a shared key the later
	 * kind overwrites the earlier.
	 */
	private final Map collectRequestData() {
		Map dataMap = new HashMap();
		copyHeaders(dataMap);
		copyQuery(dataMap);
		copyParams(dataMap);
		return dataMap;
	}

	public String toString()
	{
		Map dataMap = collectRequestData();
		return DebugLog.dump(getResource(), dataMap, 1);
	}

	public static final boolean isSamePath(String a, String b) {
		// Strips at most one leading slash from each side and compares the rest ignoring case:
		// "/Foo.html" matches "foo.HTML", while "/foo" and "//foo" differ because their remaining
		// lengths are 3 and 4.
		final boolean aStartsWithSlash = a.startsWith("/");
		final boolean bStartsWithSlash = b.startsWith("/");

		final int aLen = a.length() - (aStartsWithSlash ? 1 : 0);
		final int bLen = b.length() - (bStartsWithSlash ? 1 : 0);

		// Lengths are checked first, so regionMatches covers the whole remaining text of both
		// strings.
		if ((aLen != bLen) || !a.regionMatches(true, aStartsWithSlash ? 1 : 0, b, bStartsWithSlash ? 1 : 0, aLen))
			return false;
		return true;
	}
}
