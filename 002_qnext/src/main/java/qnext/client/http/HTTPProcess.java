/*
 * Drives one HTTP conversation on a peer connection, one line at a time. handleLine treats the
 * first line as the request line, which may hand the socket to a tunnel for another peer; it then
 * collects headers until a blank line and reads any body. After that, processRequest resolves a
 * service from the URI, checks access and dispatches to GET, POST, resource listeners or an
 * encrypted binary query. reset clears per-request fields after each request so a kept-alive
 * connection can start over, while a KeepAliveMonitor thread closes the peer after a minute
 * without sends. Resource listeners and validated session keys are static and shared by every
 * connection.
 */
package qnext.client.http;

import com.zalrelix.utility.QnextPermission;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import qnext.client.implement.HTTPApplication;
import qnext.client.implement.HTTPAuthenticate;
import qnext.client.implement.HTTPService;
import qnext.client.internal.QNextServerLayer;
import qnext.client.query.QueryStore;
import qnext.client.server.PeerThread;
import qnext.client.user.ClientTreeNode;
import qnext.services.api.HTTPAPI;
import qnext.services.api.SkinAPI;

/**
 * This class will handle the processing of an HTTP request.
 */
public class HTTPProcess
{
    private static final String GET_METHOD         = "GET";
    private static final String POST_METHOD        = "POST";
    private static final String SID_KEY            = "SID";
    private static final String QNQUERY_KEY        = "QNQUERY";
    private static final String WEBAPP_STARTED_KEY = "WEBAPP_STARTED";
    private static final String WEBAPP_AUTH_KEY    = "WEBAPP_AUTH";
    private static final String SET_WEBAPP_KEY     = "SET_WEBAPP";
    private static final String NAME_KEY           = "NAME";
    private static final String PASS_KEY           = "PASS";
    private static final String USER_KEY           = "USER";
    private static final String SESSION_KEY        = "SESSION";
    /**
     * Length passed to QueryStore.toPaddedBytes when building the bytes that decrypt a binary
     * query and encrypt its reply; the same value is used for both.
     */
    public static final int KEY_LENGTH = 192;

    /**
     * Method codes returned by methodCode; NO_CODE makes handleLine reject the request line.
     */
    private static final int NO_CODE   = -1;
    private static final int GET_CODE  = 0;
    private static final int POST_CODE = 1;

    /**
     * Idle limit for a kept-alive connection; KeepAliveMonitor also uses it as its wait period, so
     * an idle socket is closed between one and two periods after its last send.
     */
    private static final int KEEP_ALIVE_TIMEOUT_MS = 60000;

    private PeerThread peer = null;
    private int method      = NO_CODE;
    private String uri      = null;
    private String protocol = null;
    private String path     = "";
    private String queryString = "";  // starts with '?', parameters separated by '&'
    private int uid = 0;
    private int serviceId = 0;
    private int subId = 0;
    private boolean responseSent = false;
    private HTTPService service = null;
    /**
     * True until the current request line has been read; reset sets it back so a kept-alive
     * connection parses its next request line.
     */
    private boolean firstLine = true;
    /**
     * Set when the URI names QNQUERY, meaning handleBinaryQuery already wrote the reply and
     * processRequest must not dispatch to a service.
     */
    private boolean qnQuery = false;
    private KeepAliveMonitor keepAliveMonitor = null;
	/**
	 * Session keys from buildSessionKey that the server accepted, shared by all connections;
	 * validateSession adds to it and removeValidation removes from it.
	 */
	private static List validatedKeys = Collections.synchronizedList(new ArrayList());

    /**
     * Holds the parsed request and the response writer; it is created once per process and reused,
     * with reset clearing it between requests.
     */
    private HTTPConnect connection = new HTTPConnect(this);
    private int connectionId;
    private String contextName;

    // Any objects registered on this list will be notified about the URI
    // and given the opportunity to handle the resource.
    private static List resourceListeners
        = Collections.synchronizedList(new ArrayList());

    /**
     * Listeners are asked in registration order and the first to return true handles the resource,
     * so this order decides which handler wins.
     */
    static
    {
         //Set up the resource listeners
        addResourceListener(new FaviconHandler());
		addResourceListener(new EmoticonHandler());
		addResourceListener(new StylesheetHandler());
        addResourceListener(new ErrorPageHandler());
    }

    public HTTPProcess(PeerThread peer, int connectionId, String contextName)
    {
        this.peer = peer;
        this.connectionId = connectionId;
        this.contextName = contextName;
    }

    /**
     * Requires the QnextPermission named here; a listener already in the list, compared by equals,
     * is not added twice.
     */
    protected static void addResourceListener(HTTPResourceListener listener)
    {
        System.getSecurityManager().checkPermission(
                    new QnextPermission("HTTPProcess addResourceListener"));

        if (!resourceListeners.contains(listener))
            resourceListeners.add(listener);
    }

    protected static void removeResourceListener(HTTPResourceListener listener)
    {
        System.getSecurityManager().checkPermission(
                new QnextPermission("HTTPProcess removeResourceListener"));

        if (resourceListeners.contains(listener))
            resourceListeners.remove(listener);
    }

    protected int getConnectionId()
    {
        return connectionId;
    }

    protected String getContextName()
    {
        return contextName;
    }

    /**
     * @return A reference to the <code>HTTPConnect</code> for this connection
     */
    public HTTPConnect getConnection()
    { return connection; }

    /**
     * Returns false to stop reading from the connection. The first line must begin with GET or
     * POST; later non-empty lines are headers, and the empty line ends the headers and triggers
     * the body read and the request itself. For example "GET /5/app/ HTTP/1.1" gives uri "/5/app/"
     * and protocol "HTTP/1.1".
     */
    public boolean handleLine(String line)
    {
        if (peer.getContext().isDebugEnabled("http"))
            System.out.println("<HTTP RAW> " + line);
        if (firstLine)
        {
            firstLine = false;
            method = methodCode(line);
            switch (method)
            {
                case NO_CODE:
                    return false;
                case GET_CODE:
                    // Strips the method name, leaving the URI and protocol; if they are not
                    // exactly two tokens, uri stays null.
                    parseRequestLine(line.substring(GET_METHOD.length()));
                    // routeRequest returns false whenever the request is for another peer, whether
                    // or not a tunnel was started, which ends handling on this connection.
                    return routeRequest(line);
                case POST_CODE:
                    parseRequestLine(line.substring(POST_METHOD.length()));
                    return routeRequest(line);
                default:
                    return false;
            }
        }
        else if (line.length() == 0) // After the header
        {
            // A non-negative content length means a body of that many bytes follows and must be
            // read before the request is processed.
            int con_len = connection.request.getContentLength();
            if (con_len >= 0)
            {
                if (!handleBody(con_len))
                    return false;
            }

            // The P2P connect URI only gets a bare 200 status; no service is dispatched.
            if (isP2PConnect())
                return sendOk();

            boolean success = processRequest();
            if (!success)
                peer.waitForPipeDefault();
            return success;
        }
        else
            return parseHeader(line);
    }

    public boolean isResponseSent()
    { return responseSent; }

    private boolean sendOk()
    {
        connection.response.writeHeaders("HTTP/1.1 200 ");
        responseSent = true;
        return true;
    }

    /**
     * Checks that destId is an online client peer in the selected session with an idle thread,
     * then starts an HTTPTunnel that takes over this socket. Every path returns false, so the
     * caller stops reading lines here either way.
     */
    public boolean proxyRequest(int destId, String requestLine)
    {
        if (peer.getContext().isDebugEnabled("http"))
            System.out.println("HTTP proxy request has been detected for UID: " + destId);
        ClientTreeNode node = peer.getContext().getUserAccounts().getSelectedSession().getPeers().findNodeByType(destId);
        if (node == null)
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP proxy destination not found: " + destId);
            return false;
        }

        if (!node.isClientNode())
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP proxy destination not a valid peer: " + destId);
            return false;
        }

        if (!node.isOnline())
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP proxy destination not online: " + destId);
            return false;
        }
        if (node.presence.getIdleThread() == null)
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP proxy pipe not found: " + destId);
            return false;
        }

        // The tunnel needs no reference here because it registers itself as the callback of its
        // own peer request.
        new HTTPTunnel(this, node, requestLine);
        return false;
    }

    /**
     * Matches only the exact URI "/QnextP2PConnect"; a null uri gives false.
     */
    public boolean isP2PConnect()
    { return (uri != null) && uri.substring(1).equals("QnextP2PConnect"); }

    /**
     * Returns true to keep processing locally and false when proxyRequest took the request. The
     * first URI segment is read as a destination id: "/123/app/" gives 123, which is handled here
     * if it is 0 or the current session id and proxied otherwise. A null uri or a non-numeric
     * first segment such as "/favicon.ico" throws, and the catch handles it locally too.
     */
    private boolean routeRequest(String requestLine)
    {
        try
        {
            if (isP2PConnect())
                return true;

            StringTokenizer st = new StringTokenizer(uri.substring(1), "./&?", true);
            // A bare "/" leaves nothing to parse and stays local.
            if (st.countTokens() < 1)
                return true;

            int destId = Integer.parseInt(st.nextToken());
            if (peer.getContext().getUserAccounts().getCurrentSessionId() == destId)
                return true;
            if (destId == 0)
                return true;

            return proxyRequest(destId, requestLine);
        }
        catch (Exception e)
        { return true; }
    }

    /**
     * Reads exactly con_len bytes and stores them as the request body; a null read or any
     * exception returns false, which makes handleLine stop the connection. Binary query bodies are
     * left undecoded for handleBinaryQuery, multipart bodies go to MultipartReader, and anything
     * else is decoded as a form.
     */
    private boolean handleBody(int con_len)
    {
        try
        {
            byte[] body = peer.readBytes(con_len);
            if (body == null)
                return false;

            connection.request.setBody(body);
            
            //Check if body contains binary query
            if(connection.request.isBinaryQuery())
            	return true;
            

            if(connection.request.isMultipart())
            {
            	new MultipartReader(connection, body, connection.request.getEncoding());
            	return true;
            }
            
            return FormDecoder.parseForm(connection.request, body);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    protected int getUid()
    { return uid; }

    protected int getServiceId()
    { return serviceId; }

    protected String getHttpVersion()
    { return protocol; }

    protected PeerThread getPeer()
    { return peer; }

    public String getUri()
    { return uri; }

    public String getProtocol()
    { return protocol; }

    /**
     * Get the path from the URI used to call the service.
     */
    protected String getPath()
    { return path; }

    public String getQueryString()
    { return queryString; }

    public HTTPService getService()
    { return service; }

    /**
     * @return <code>true</code> if the service is an
     * <code>HTTPAuthenticate</code>, otherwise <code>false</code>
     */
    public boolean isAuthenticatingService()
    { return service instanceof HTTPAuthenticate; }

    public HTTPAuthenticate getAuthenticate()
    { return (HTTPAuthenticate)service; }

    public boolean isApplication()
    { return service instanceof HTTPApplication; }

    public HTTPApplication getApplication()
    { return (HTTPApplication)service; }

    protected final int getSubId()
    { return subId; }

    /**
     * The monitor is touched both before and after the send, so a slow write restarts the idle
     * window when it ends and is not counted as idle time.
     */
    protected boolean sendBytes(byte[] data)
    {
        if (keepAliveMonitor != null)
            keepAliveMonitor.touch();
        boolean success = peer.sendBytes(data, 0, data.length, false);

        if (keepAliveMonitor != null)
            keepAliveMonitor.touch();
        return success;
    }

    protected boolean sendString(String data, boolean terminate)
    {
        if (keepAliveMonitor != null)
            keepAliveMonitor.touch();

        boolean success = peer.sendString(data, false, terminate);
        if (keepAliveMonitor != null)
            keepAliveMonitor.touch();

        return success;
    }

    /**
     * Defaults to true when there is no Connection header. Otherwise only the first ten characters
     * are compared, so "keep-alive, Upgrade" stays alive. A shorter value such as "close" makes
     * substring throw; the exception is ignored and the whole value is compared, giving false.
     */
    protected boolean isKeepAlive()
    {
        String reply = connection.request.getHeader("Connection");

        if (reply != null)
        {
            try
            { reply = reply.substring(0, "Keep-Alive".length()); }
            catch (Exception e) {}
            return reply.equalsIgnoreCase("Keep-Alive");
        }

		return true;
    }

	/**
	 * Joins identification, uid, serviceId, subId, the host header and the remote address with
	 * ':', so with service id 5 and sub id 2 the key reads
	 * "<identification>:<uid>:5:2:<host>:<address>". The same service reached by another host name
	 * or address gives a different key.
	 */
	private String buildSessionKey()
	{
		StringBuffer key = new StringBuffer();
        key.append(getService().getIdentification());
		key.append(':');
		key.append(getUid());
		key.append(':');
		key.append(getServiceId());
		key.append(':');
		key.append(getSubId());
		key.append(':');
		key.append(connection.request.getHeader("host"));
		key.append(':');
		key.append(peer.getSocketHandler().getHostAddress2());
		return key.toString();
	}


	/**
	 * Drops this connection's key from the shared set, so the next request with that key must pass
	 * the server check again from the root; non-application services and any exception are
	 * ignored.
	 */
	protected void removeValidation()
	{
		if (isApplication())
		{
			try
			{
				String key = buildSessionKey();
				if (validatedKeys.contains(key))
				{
					validatedKeys.remove(buildSessionKey());
	            	if (peer.getContext().isDebugEnabled("http"))
						System.out.println("Removed local validation: "
							+ getService().getIdentification());
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * For web applications this will validate that the user is authorized
	 * to use the application.  For non web applications this is a NOOP
	 */
	private boolean validateSession()
	{
		// Non-application services and public applications pass without a key check.
		if (!isApplication())
			return true;

		try
		{
            if (getApplication().isPublic())
                return true;

			String key = buildSessionKey();

			boolean hasBeenValidated = validatedKeys.contains(key);

			// Only validate the key with the server if the client requested
			// the root; any other request needs an already validated key.
			if (!path.endsWith("/") || method != GET_CODE)
			{
				if (hasBeenValidated)
					return true;
				else
				{
                    if (peer.getContext().isDebugEnabled("http"))
						System.err.println("Attempt to enter via invalid key");
					return false;
				}
			}

			// A root GET whose key is already validated is refused, so each key goes through the
			// server check once until removeValidation clears it.
			if (hasBeenValidated)
			{
                if (peer.getContext().isDebugEnabled("http"))
					System.out.println("Attempt to enter via previously allocated key");
				return false;
			}

            try
            {
                String userid = getService().getIdentification();
                QNextServerLayer.ServerResponse response
                    = peer.getContext().redirectLayer.webSessionValidate(userid, uid, serviceId, subId);

                // Any error code other than 1 is treated as refusal; otherwise the server data
                // must be a Boolean, and a true result records the key for later non-root
                // requests.
                if (response.getErrorCode() != 1)
                    return false;

                boolean result = ((Boolean)response.getServerData()).booleanValue();

                if (result)
                    validatedKeys.add(key);
                else if (peer.getContext().isDebugEnabled("http"))
                    System.out.println("Server reported false for key validation");

                return result;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			return false;
		}
	}

    /**
     * Order matters: a missing service fails, non-applications pass, an inactive application fails
     * without a callback, and only a failed session validation passes the connection to
     * processValidationFailure.
     */
    private boolean checkAccess()
    {
        if (service == null)
            return false;

        if (!isApplication())
            return true;

        if (!getApplication().isActive())
            return false;

        if (!validateSession())
        {
            getApplication().processValidationFailure(connection);
            return false;
        }

        return true;
    }

    /**
     * Looks in the HTTP client's services first and falls back to web applications by the same
     * name; a null result makes checkAccess or handleSetWebApp fail.
     */
    private HTTPService findService(String serviceName)
    {
        HTTPService svc =
          peer.getContext().getHttpClient().findService(serviceName);

        if (svc == null)
            svc = (HTTPService)peer.getContext().findHttpApplication(serviceName);

        // Services that do not support HTTP are rejected
        if ((svc != null) && ((svc.getSupportLevel() & 1) == 0))
            return null;

        return svc;
    }

    /**
     * Adds a query parameter to the request and to the query string.
     */
    private boolean parseQueryParam(String param)
    {
        // Splitting on '=' skips empty tokens, so "a=1" gives key "a" and value "1", "flag" gives
        // value "", and "=" has no tokens and fails the whole request.
        StringTokenizer st = new StringTokenizer(param, "=");
        if (st.countTokens() < 1)
            return false;

        // The raw, still-encoded parameter is appended, so "a=1" then "b=2" gives "?a=1&b=2".
        if (queryString.length() == 0)
            queryString = "?";
        else
            queryString += "&";

        queryString += param;

        //  Decode the URL-encoded token for the actual parameter key & value.
        String key = st.nextToken();
        String val = (st.countTokens() > 0) ? st.nextToken() : "";

        // The key is lowercased before decoding, so parameter lookups must use lowercase names.
        connection.request.putParameter(Request.decode(key.toLowerCase(), false),
                               Request.decode(val, false));
        return true;
    }

    /**
     * Answers "YES" or "NO" under the application's identification for whether it is active. It
     * fails only when the selected service is not an application, and an exception from isActive
     * leaves "NO".
     */
    private boolean handleWebAppStarted(QueryStore in, QueryStore out)
    {
        String str_reply = "NO";
        if (!isApplication())
            return false;

        String webappName = getService().getIdentification();

        try
        { if (getApplication().isActive()) str_reply = "YES"; }
        catch (Throwable t)
        { t.printStackTrace(); }

        out.putParameter(WEBAPP_STARTED_KEY, webappName, str_reply);
        return true;
    }

    /**
     * Passes the USER and PASS parameters to serverAuthenticationRequest and returns the result
     * keyed by user name. Missing credentials, a service that is not an HTTPAuthenticate, or any
     * exception leave -1; it always returns true, so a failed login still gets a reply.
     */
    private boolean handleWebAppAuth(QueryStore in, QueryStore out)
    {
        String user = in.getParameter(WEBAPP_AUTH_KEY, USER_KEY);
        String pass = in.getParameter(WEBAPP_AUTH_KEY, PASS_KEY);
        long result = -1;

        if ((user != null) && (pass != null))
        {
            try
            { result = ((HTTPAuthenticate)service).serverAuthenticationRequest(user, pass); }
            catch (Throwable t)
            { t.printStackTrace(); }
        }
        else if (peer.getContext().isDebugEnabled("http"))
            System.out.println("HTTP Server Query: invalid username and/or password");

        out.putParameter(WEBAPP_AUTH_KEY, user, Long.toString(result));
        return true;
    }

    /**
     * Question names are matched ignoring case; an unknown question returns false, which aborts
     * handleBinaryQuery without a reply.
     */
    private boolean dispatchQuestion(QueryStore in, QueryStore out, String question)
    {
        if (question.equalsIgnoreCase(WEBAPP_STARTED_KEY))
            return handleWebAppStarted(in, out);
        else if (question.equalsIgnoreCase(WEBAPP_AUTH_KEY))
            return handleWebAppAuth(in, out);

        else if (question.equalsIgnoreCase(SET_WEBAPP_KEY))
            return true; // Handled before the question loop

        else
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP Server Query: invalid question - " + question);
            return false;
        }
    }

    /**
     * Every binary query must name its application under SET_WEBAPP NAME. The service found here
     * becomes the target of the other questions, and an application gets a fresh HTTPAPI bound to
     * this process.
     */
    private boolean handleSetWebApp(QueryStore store)
    {
        String webApp = store.getParameter(SET_WEBAPP_KEY, NAME_KEY);
        if (webApp == null)
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP Server Query: application not set");
            return false;
        }

        service = findService(webApp);
        if (service == null)
        {
            if (peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP Server Query: application not found - " + webApp);
            return false;
        }

		if (isApplication())
		{
			SkinAPI sapi = new SkinAPI(peer.getContext());
			HTTPAPI hapi = new HTTPAPI(this, sapi);
			hapi.setServer(peer.getContext());
			getApplication().setAPI(hapi);
		}

        return true;
    }

    /**
     * Decrypts the body with bytes derived from the selected session's uid (this local uid hides
     * the field) and selects the application. It then answers each question in order into a reply
     * store that is encrypted with the same derived bytes and sent as application/octet-stream. A
     * failure before the send returns false with no reply, and exceptions are printed and return
     * false.
     */
    private boolean handleBinaryQuery()
    {
        try
        {
            byte [] data = connection.request.getBinaryQuery();
            if(data != null)
            {
                QueryStore store = new QueryStore();

                int uid = peer.getContext().getUserAccounts().getSelectedSession().getUid();
                byte [] iv = store.toPaddedBytes(uid, KEY_LENGTH);

                store.decryptAndParse(data, iv);
                if (!handleSetWebApp(store))
                    return false;

                QueryStore reply = new QueryStore();
                ArrayList list = store.getQuestions();

                for (int i = 0; i < list.size(); i++)
                {
                    if (!dispatchQuestion(store, reply, (String)list.get(i)))
                        return false;
                }

                byte [] encReply = reply.encrypt(store.toPaddedBytes(uid, KEY_LENGTH));
                connection.response.send(encReply, "application/octet-stream", -1, false);
                return true;
            }

            if(peer.getContext().isDebugEnabled("http"))
                System.out.println("HTTP Server Query: data = null ");
            return false;
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Expects "/<serviceId>/<id>[.<subId>]" followed by an optional path and query;
     * "/5/app.2/x?y=1" sets serviceId 5, the service from "app", subId 2, path "/x" and parameter
     * y=1. Returns false when the shape does not match, the numbers do not parse or checkAccess
     * refuses, and processRequest then treats the URI as a plain resource.
     */
    private boolean parseRequest(String request)
    {
        StringTokenizer st = new StringTokenizer(request.substring(1), "/&?", true);
        if (st.countTokens() < 3)
            return false;

        String service_id = st.nextToken();
        if (!st.nextToken().equals("/"))
            return false;

        String id = st.nextToken();
        String sub = null;

        int index = id.indexOf(".");
        if (index >= 0)
        {
            String p = id;
            id = p.substring(0, index);
            sub = p.substring(index + 1, p.length());
        }

        boolean query_done = false;
        while(st.hasMoreTokens())
        {
            // Delimiters change as parsing moves on: before the query, "/" starts a path segment
            // read up to "?", and after the first "?" tokens split on "&", with each token
            // following a delimiter going to parseQueryParam.
            String rel = query_done ? st.nextToken("&") : st.nextToken("/?");
            if (rel.equals("/"))
            {
                path += rel;
                if (st.hasMoreTokens())
                {
                    String next = st.nextToken("?");
                    if (!next.equals("?"))
                    {
                        path += next;
                        continue;
                    }
                }
            }

            query_done = true;
            if (st.hasMoreTokens())
            {
                String np = st.nextToken("&");
                if (!parseQueryParam(np))
                    return false;
            }
        }

        try
        {
			// A QNQUERY id skips service lookup and numeric parsing; the encrypted body is
			// answered directly, and qnQuery tells processRequest there is nothing left to
			// dispatch.
			if (id.equalsIgnoreCase(QNQUERY_KEY))
			{
                qnQuery = true;
				return handleBinaryQuery();
			}

            service = findService(id);

			// An application gets a new HTTPAPI bound to this process on every request, before
			// access is checked.
			if (isApplication())
			{
				SkinAPI sapi = new SkinAPI(peer.getContext());
				HTTPAPI hapi = new HTTPAPI(this, sapi);
				hapi.setServer(peer.getContext());
				getApplication().setAPI(hapi);
			}

            serviceId = Integer.parseInt(service_id);
            subId = (sub == null) ? 0 : Integer.parseInt(sub);

            // An empty path means the service root, and the path is decoded only after this
            // default is applied.
            if (path.length() == 0)
                path = "/";
            path = Request.decode(path, true);

            return checkAccess();
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Clears only the per-request parsing state and the request and response; service, method,
     * serviceId and subId keep their values until the next request sets them.
     */
    private void reset()
    {
        firstLine = true;
        uri  = null;
        protocol = null;
        queryString = "";
        path = "";

        connection.request.reset();
        connection.response.reset();
    }

    /**
     * Runs once the headers and body are in and returns whether the connection stays open; a
     * stopped monitor refuses the request. When parseRequest fails, the URI goes to the resource
     * listeners. Otherwise GETs of a path ending in "/" and all POSTs go to the service, and other
     * GETs are served by listeners, the service's resource handler, or a resource found through
     * the service's class. The finally block always manages the monitor and calls reset.
     */
    private boolean processRequest()
    {
        boolean keepAlive = isKeepAlive();

        if (keepAliveMonitor != null)
        {
            if (!keepAliveMonitor.touch())
            {
                int i = 0;
                return false;
            }
        }

        try
        {
            qnQuery = false;
            if (!parseRequest(uri))
            {
                if (uri.equals("/."))
                    uri = "/";

				// This is a resource request
                boolean handled = false;

                // Iterating a synchronized list requires holding its lock; the first listener
                // returning true ends the loop.
                synchronized (resourceListeners)
                {
                    for (int i = 0; (i < resourceListeners.size()) && !handled; i++)
                        handled = ((HTTPResourceListener)resourceListeners.get(i)).
							handleResource(peer.getContext(), getConnection(), uri);
                }

                // If nothing claims the URI, the path decides the outcome. parseRequest leaves the
                // path empty when it fails before reaching a service, giving a 404 that closes the
                // connection. A path ending in "/", such as the "/" of a request whose access
                // check failed, goes to checkBan instead. Either way the connection is not kept
                // alive.
                if (!handled)
                {
                    if (!path.endsWith("/"))
                    {
                        connection.response.addHeader("Connection", "Close");
                        connection.response.writeHeaders("HTTP/1.1 404 ");
                    }
                    else
                        peer.getContext().connectionThrottle.checkBan(peer, false);

                    keepAlive = false;
                }

                return keepAlive;
            }

            if (!qnQuery)
            {
                if (path.equals("/."))
                    path = "/";

                // Service roots and every POST go to the service; parseRequest only succeeds with
                // a non-null service, and a false return closes the connection after this
                // response.
                if (path.endsWith("/") || (method != GET_CODE))
                {
                    if (method == GET_CODE)
                    {
                        if (!service.processGet(connection))
                            keepAlive = false;
                    }
                    else if (method == POST_CODE)
                    {
                        if ((service != null) && !service.processPost(connection))
                            keepAlive = false;
                    }
                }
                else
                {
                    // Other GET paths are tried against the listeners with the path alone, then
                    // the service's own resource handler, and last a resource located through the
                    // service's class; only a failed final send closes the connection.
                    boolean handled = false;

                    synchronized (resourceListeners)
                    {
                        for (int i = 0; (i < resourceListeners.size()) && !handled; i++)
                            handled = ((HTTPResourceListener)resourceListeners.get(i)).
                                handleResource(peer.getContext(), getConnection(),
                                    getPath());
                    }

                    if (!handled)
                        handled = service.processResourceRequest(getConnection());

					if (!handled)
					{
						if (!connection.response.send(service.getClass(),
                            getPath()))
							keepAlive = false;
					}
                }
            }

            return keepAlive;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any exception counts against the peer through checkBan and closes the connection.
            peer.getContext().connectionThrottle.checkBan(peer, false);
            keepAlive = false;
            return false;
        }
        finally
        {
            // The first kept-alive request creates the monitor and later ones reuse it. A request
            // that ends without keep-alive shuts it down, after which touch returns false and
            // later requests on this process are refused.
            if (keepAliveMonitor != null)
            {
                if (!keepAlive)
                    keepAliveMonitor.shutdown();
                else
                    keepAliveMonitor.touch();
            }
            else
            {
                if (keepAlive)
                {
                    keepAliveMonitor = new KeepAliveMonitor();
                    keepAliveMonitor.start();
                }
            }

            // reset runs after every request, successful or not, so the next line read is parsed
            // as a new request line.
            reset();
        }
    }

    /**
     * Header names are stored lowercased with the value trimmed, so "Content-Length: 42" becomes
     * "content-length" mapped to "42". A line without ':' or with an empty name returns false,
     * which stops the connection.
     */
    private boolean parseHeader(String header)
    {
        int index = header.indexOf(":");
        if (index < 0)
        { return false; }

        String key = header.substring(0, index);
        String val = header.substring(index + 1).trim();

        if (key.length() == 0)
            return false;

        connection.request.putHeader(key.toLowerCase(), val);
        return true;
    }

    private void parseRequestLine(String requestLine)
    {
        StringTokenizer st = new StringTokenizer(requestLine);
        if (st.countTokens() != 2)
            return;

        uri = st.nextToken();
        protocol = st.nextToken();
    }

    /**
     * Matches by prefix of the raw line, so the method name must come first with no leading
     * spaces.
     */
    private int methodCode(String line)
    {
        if (line.startsWith(GET_METHOD))
            return HTTPProcess.GET_CODE;
        else if (line.startsWith(POST_METHOD))
            return HTTPProcess.POST_CODE;
        else
            return HTTPProcess.NO_CODE;
    }

    /**
     * This close the HTTP Request and frees any internal resources (such as
     * threads).
     */
    public void release()
    {
        // Stops the monitor and drops it so a later keep-alive request starts a new one; a second
        // call does nothing because the field is then null.
        if (keepAliveMonitor != null)
        {
            keepAliveMonitor.shutdown();
            keepAliveMonitor = null;
        }
    }

    /**
     * Watchdog for an idle kept-alive connection. run holds the monitor lock but releases it
     * inside wait, so touch and shutdown can run, and shutdown's notifyAll wakes it to exit. If
     * the last touch was at 0 and the wait ends at 60000 ms, it closes the peer; a touch at 30000
     * ms leaves only 30000 ms idle, so it waits again and closes at 120000 ms.
     */
    private class KeepAliveMonitor extends Thread
    {
        private boolean stopped = false;
        private long lastActive = 0;

        public KeepAliveMonitor()
        {
            setName("HTTP Keep Alive Monitor");
            lastActive = System.currentTimeMillis();
        }

        public synchronized void shutdown()
        {
            stopped = true;
            notifyAll();
        }

        /**
         * Records activity and reports whether the monitor is still running; processRequest
         * refuses the request when this returns false.
         */
        public synchronized boolean touch()
        {
            lastActive = System.currentTimeMillis();
            return !stopped;
        }

        public synchronized void run()
        {
            while (!stopped)
            {
                try
                { wait(KEEP_ALIVE_TIMEOUT_MS); }
                catch (InterruptedException e) {}

                // Closing calls shutdown first, so the loop ends after this pass instead of
                // closing the peer twice.
                if ((System.currentTimeMillis() - lastActive) >= KEEP_ALIVE_TIMEOUT_MS)
                {
                    shutdown();
                    System.out.println("Closing HTTP Socket");
                    peer.waitForPipeDefault();
                    peer.closeAndAbort();
                }
            }
        }
    }
}
