/*
 * Adapts the client's server-layer calls onto a QueryClient: each public method builds a typed
 * request from plain arguments, calls the client, and packs the result into a ServerResponse whose
 * error code is 1 on success. Failures never escape these methods as exceptions. A CodedException
 * passes on its own code, ClientException becomes -1006, UnexpectedError becomes -100, and
 * anything else becomes -3001. setServer must run before any query, because it builds the client.
 * accountLogin stores the session key and zone id that userRedirect and later calls send back.
 * updateRequest streams a file from a semicolon-separated server list through HttpClient, passing
 * bytes to a listener via the ReceiveListener callbacks.
 */
package qnext.client.redirect;

import com.zalrelix.net.http.client.HttpClient;
import com.zalrelix.http.client.ReceiveListener;
import com.zalrelix.sax.Utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import qnext.client.internal.QNextServerLayer;
import qnext.client.settings.ClientSettings;
import qnext.protocol.ErrorMessages;
import qnext.protocol.SearchCriteria;
import qnext.protocol.UserRecord;
import qnext.error.CodedException;
import qnext.error.UnexpectedError;
import qnext.client2.ClientException;
import qnext.client2.QueryClient;
import qnext.message.response.GetUserNamesResponse;
import qnext.message.response.GetWebmailContactsResponse;
import qnext.message.response.LoginAccountResponse;
import qnext.message.response.ProxyTestResponse;
import qnext.message.response.UrlListResponse;
import qnext.message.response.UserRedirectResponse;
import qnext.message.response.WebSessionValidateResponse;
import qnext.core.protocol.message.to.JarTo;
import qnext.core.protocol.message.to.ProxyTo;
import qnext.core.protocol.message.to.SearchItemTo;
import qnext.core.protocol.message.to.UrlTo;
import qnext.core.protocol.message.to.UserTo;
import qnext.core.protocol.message.to.UserValueTo;

/**
 * Holds one QueryClient plus login state, so every call on an instance shares the server, session
 * key, zone id and user type set earlier.
 */
public class Redirect implements QNextServerLayer, ReceiveListener
{
	/**
	 * Number of download attempts per update server before downloadUpdateFiles moves to the next
	 * server.
	 */
	private static final int maxRetries = 3;
	/**
	 * Set by downloadUpdateFiles and read by onReceiveData, so it always refers to the listener of
	 * the most recent download started on this instance.
	 */
	QNextServerLayer.URLByteListener listener= null;// callback for download
	
	/**
	 * Passed to the QueryClient when setServer builds it; changing it later through setOemID does
	 * not reach a client that already exists.
	 */
	private Integer oemID = new Integer(1000);
	/**
	 * Controls console logging in logCall and logException, and is handed to each new QueryClient
	 * and HttpClient; clients built before a change keep the old value.
	 */
	private boolean debug = false;
	/**
	 * Connect and read timeouts given to the HttpClient that downloads update files; they do not
	 * apply to QueryClient calls.
	 */
	private static final int connectTimeout = 12000;
	private static final int readTimeout = 12000;

	/**
	 * Null until setServer runs; a query made before that fails with a NullPointerException that
	 * the generic catch reports as -3001.
	 */
	private QueryClient client;
	private String localAddress; 
	/**
	 * Null until accountLogin or setSessionKey fills it; userRedirect and proxyRequired send it to
	 * the server, and webSessionValidate sends getSessionKey().
	 */
	private Integer sessionKey = null;
	/**
	 * Filled from the login response's private id and sent with every userRedirect call.
	 */
	private int zoneId;
	private int userType;
	private String server;
	private String advertisement;
	
	/**
	 * Static, so the count is shared by every instance in the JVM: the devserver override applies
	 * only to the very first setServer call, and a client is built only on the first two.
	 */
	private static int serverSetCount = 0;
	
	/**
	 * The local address is resolved once here for login and registration; userRedirect resolves it
	 * again on each call instead of using this value.
	 */
	public Redirect()
	{
		localAddress = resolveLocalAddress();
		userType = 0;
		zoneId = 0;
	}
	
	private String resolveLocalAddress ()
	{
		try
		{
			InetAddress address;
			address = InetAddress.getLocalHost();
			return address.getHostAddress();
		}
		catch(Exception ex)
		{
		    return "0.0.0.0";
		}
		
	}
	
	public String getAdvertisement()
	{
		return advertisement;
	}
	
	public void setAdvertisement(String advertisement)
	{
		this.advertisement = advertisement;
	}
	
	public boolean isDebug() {
		return debug;
	}

	public void setLocalAddress(String address) {
		this.localAddress = address;
	}

	public Integer getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(Integer sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	
	public String getServer() {
		return server;
	}

	public int getZoneId()
	{
		return this.zoneId;
	}
	
	public int getUserType()
	{
		return userType;
	}
	
	/**
	 * A non-null "devserver" system property replaces the given server, but only while the shared
	 * count is 0. A server string that is not a valid URL throws RuntimeException out of this
	 * method, unlike the query methods, which return error codes.
	 */
	public void setServer(String server) {
		this.server = server;
		String ds = System.getProperty("devserver");
		if (ds != null && serverSetCount == 0)
		{
		    this.server = ds;
		}
		
		URL url = null;
		try
		{
			url = new URL(this.server);
		}
		catch(Exception e)
		{
			throw new RuntimeException("unable to create redirect server URL : " + this.server);
		}
		
		// With the shared count at 0 or 1 the client is rebuilt from the current URL; from the
		// third call on, only the server field changes and the existing client keeps its old URL.
		// For example, after three calls with servers s1, s2, s3 (and no devserver property),
		// getServer returns s3 but queries still go to s2.
		if (serverSetCount <= 1)
		{
			// The proxy and password authentication are read before ClientSettings.load() runs,
			// and the NTLM host and domain after it, so the two groups can come from different
			// states of the settings.
			Proxy proxy = ClientSettings.getInstance().getProxy();
			PasswordAuthentication pauth = ClientSettings.getInstance().getPasswordAuthentication();
			ClientSettings.getInstance().load();
			String ntlmHost = ClientSettings.getInstance().getNtlmHost();
			String ntlmDomain = ClientSettings.getInstance().getNtlmDomain();
			
			this.client = new QueryClient(url, this.oemID, this.debug, proxy, pauth, ntlmHost, ntlmDomain);
		}
		// Counted even when the client is not rebuilt, which is what keeps later calls from
		// replacing it.
		serverSetCount++;
	}

	public void setOemID(int oemID) {
		this.oemID = new Integer(oemID);
	}

	public int getOemID() {
		return this.oemID;
	}
	
	@Override
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setZoneId(int zoneId)
	{
		this.zoneId = zoneId;
	}
	
	public void setUserType(int userType)
	{
		this.userType = userType;
	}
	
	/**
	 * Both log methods print only when debug is true; they share the instance lock, so lines from
	 * concurrent calls do not interleave.
	 */
	protected synchronized void logCall(String method, String params) {
		if (this.debug)
			System.out.println("Redirect method : "+method+" [" + params +"]");
	}
	
	protected synchronized void logException(String method, String exception) {
		if (this.debug)
			System.out.println("Redirect exception : "+method+" [" + exception +"]");
	}
	
	/**
	 * The server's CRC block bytes are decoded as UTF-8 and returned as a String in the server
	 * data.
	 */
	public ServerResponse getClassCRCBlock(String appClassNamePath, String crcUpdates)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("getClassCRCBlock",appClassNamePath + "," + crcUpdates);
			byte[] data = client.fetchPair(appClassNamePath, crcUpdates).getCrcBlock();
			String requestString = new String(data, "UTF-8");
			response.setErrorCode(1);
			response.setServerData(requestString);
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}

	/**
	 * Returns a LoginResponse whose localUsers joins the returned uids with ':' and whose values
	 * list holds the user values for the requested keys, in request order.
	 */
	public ServerResponse accountLogin(int accountID, String accountPassword, int connectionFlag, ArrayList customUserValueIndices, int loginPort)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("accountLogin",String.valueOf(accountID));
			String connectIn="CONNECT_IN_FULL";
			String connectOut ="CONNECT_OUT_FULL";
			
			// Bit 0x01 makes the inbound setting none. Bit 0x02 makes the outbound setting
			// restricted. Bit 0x04 makes it none and, because it is tested last, wins over 0x02.
			// For example, a flag of 6 sends CONNECT_IN_FULL and CONNECT_OUT_NONE, and a flag of 0
			// sends both full settings.
			if ((connectionFlag & 0x01) > 0)
				connectIn= "CONNECT_IN_NONE";
			if ((connectionFlag & 0x02) > 0)
				connectOut = "CONNECT_OUT_RESTRICTED";
			if ((connectionFlag & 0x04) > 0)
				connectOut = "CONNECT_OUT_NONE";
			
			LoginAccountResponse loginAccountResponse = client.fetchRecords(new Integer(accountID), accountPassword, new Integer(loginPort), connectIn, connectOut, localAddress, getOsName(), customUserValueIndices);
			
			LoginResponse loginResponse = new LoginResponse();
			loginResponse.sessionID=loginAccountResponse.getSessionId();
			loginResponse.privateID=loginAccountResponse.getPrivateId();
			// The session key and zone id stored here are reused by userRedirect, so a login must
			// come before redirect calls.
			this.setSessionKey(loginResponse.sessionID);
			this.setZoneId(loginResponse.privateID);
			loginResponse.localUsers = "";
			// A null uid list leaves localUsers empty. For uids 5 and 9 the loop gives "5:9", with
			// no trailing separator.
			Collection<Integer> uidList = loginAccountResponse.getUidList();
			if (uidList != null)
			{
			    for (Iterator<Integer> iterator = uidList.iterator(); iterator.hasNext();) 
			    {
			    	Integer uid = iterator.next();
			    	loginResponse.localUsers = loginResponse.localUsers + String.valueOf(uid);
			    	if (iterator.hasNext())
			    	    loginResponse.localUsers = loginResponse.localUsers + ":";
			    }
			}
			// User values are decoded from UTF-8 bytes and keyed by data key; if a key repeats,
			// the later value replaces the earlier one.
			HashMap<String, String> userValueHashMap = new HashMap<String, String>();
			for (UserValueTo userValue:(Collection<UserValueTo>)loginAccountResponse.getUserValues())
			{
				String utf8Value = new String(userValue.getDataValue(), "UTF8");
				userValueHashMap.put(userValue.getDataKey(), utf8Value);
			}
			
			// A requested key the server did not return adds null, so the values list always has
			// the same size and order as customUserValueIndices. A null index list makes this loop
			// throw, and the generic catch reports it.
			ArrayList customUserValues = new ArrayList();
			for (String dataKey:(ArrayList<String>)customUserValueIndices)
			{
				customUserValues.add(userValueHashMap.get(dataKey));
			}

			loginResponse.values = customUserValues;
			// The session key is replaced here by the account id, so that is the value later calls
			// send.
			this.setSessionKey(new Integer(accountID));
			response.setErrorCode(1);
			response.setServerData(loginResponse);
			// Goes through the exception logger, so the full login response is printed only in
			// debug mode.
			this.logException("accountLogin", loginAccountResponse.toString());
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}


	/**
	 * On success the response carries only code 1 and no server data.
	 */
	public ServerResponse accountLogout(int uid, int localGroup, int restartUid)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("accountLogout", "");
			client.fetchCounts(new Integer(localGroup), new Integer(restartUid), new Integer(uid));
			response.setErrorCode(1);
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response; 
	}

	/**
	 * Registers with the proxy path, nickname and the address resolved at construction, and
	 * returns the uid from the server as the server data.
	 */
	public ServerResponse accountRegister(String proxyPath, String nickName)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("accountRegister", proxyPath);
			Integer sessionId = client.fetchTriple(proxyPath, nickName, localAddress).getUid();
			response.setErrorCode(1);
			response.setServerData(sessionId);
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}

	/**
	 * The server data is a Boolean. It is true only when the server returns exactly one validated
	 * user whose group id is non-zero. No match or several matches still count as success (code 1)
	 * with false.
	 */
	public ServerResponse userValidate(int uid, String nickName, int proxyID)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("userValidate", String.valueOf(uid));
			ArrayList<UserTo> users = new ArrayList<UserTo>(1);
			UserTo usr = new UserTo();
			usr.setUserId(new Integer(uid));
			usr.setEmail(nickName);
			usr.setGroupId(new Integer(proxyID));
			users.add(usr);
			Collection<UserTo> usersResults = client.fetchItems(users).getValidatedUsers();
			// The early return skips the group id check below; a null result collection instead
			// throws and lands in the generic catch.
			if (usersResults.size() != 1)
			{
				response.setErrorCode(1);
				response.setServerData(new Boolean(false));
				return response;
			}
			UserTo outUser = usersResults.iterator().next();
			if (outUser.getGroupId().intValue() != 0)
				response.setServerData(new Boolean(true));
			else
				response.setServerData(new Boolean(false));

			response.setErrorCode(1);
		}
		catch( CodedException coded )
		{

			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{

			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}

	/**
	 * Turns the user's connection settings, carried in the first and last name fields, into the
	 * bit flags used by peers: 1 for inbound none, 4 for outbound none, 2 for outbound restricted.
	 * For example, first name CONNECT_IN_FULL and last name CONNECT_OUT_RESTRICTED give 2. Null
	 * names give 1 | 4 = 5.
	 */
	private int buildAttributes(UserTo user)
	{
		int attributes = 0;

		// missing connection settings count as "none"
		String connectOut = (user.getFirstName() == null) ? "CONNECT_IN_NONE" : user.getFirstName();
		String connectIn = (user.getLastName() == null) ? "CONNECT_OUT_NONE" : user.getLastName();
		
		// Only exact, case-sensitive matches set bits, so unrecognised values add nothing.
		if (connectOut.equals("CONNECT_IN_NONE"))
		    attributes = attributes | 1;
		if (connectIn.equals("CONNECT_OUT_NONE"))
		    attributes = attributes | 4;
		if (connectIn.equals("CONNECT_OUT_RESTRICTED"))
			attributes = attributes | 2;

		return attributes;
	}
	
	/**
	 * Builds "ip-port" entries joined by ':'. Email holds the first address and phone the second,
	 * and both use the role id as the port, or 443 when it is null. A user without CONNECT_IN_FULL
	 * gets a leading ':' and, after the two addresses, a reported and a detected entry per proxy.
	 * For example, a CONNECT_IN_FULL user with role id 8080 gives "a-8080:b-8080", where a is the
	 * email and b the phone. A null first name is treated as not CONNECT_IN_FULL.
	 */
	private String buildIpList(UserTo user)
	{
		//add reported
		//add detected
		//add each proxy
		boolean restrictedTrafficout=true;
		if ("CONNECT_IN_FULL".equalsIgnoreCase(user.getFirstName()))
		{        
		    restrictedTrafficout = false;
		}
		Integer tcpPort = user.getRoleId() == null ? 443 : user.getRoleId();

		String headerString = (restrictedTrafficout) ? ":" : "";
		String proxyString = headerString + user.getEmail() + "-" + String.valueOf(tcpPort);
		proxyString += ":" + user.getPhone() + "-" + String.valueOf(tcpPort);
		
		//Note: only restrictedTrafficout type connections should receive the proxy list
		if (restrictedTrafficout && user.getProxies() != null)
		{
		    // Reached only for users without CONNECT_IN_FULL. Each proxy adds two entries with the
		    // same port, so n proxies add 2n entries after the two address entries.
		    for (ProxyTo curProxy : (Collection<ProxyTo>) user.getProxies())
		    {
		    	proxyString	= proxyString + ":" + curProxy.getReportedIp() + "-" + curProxy.getPort();
		    	proxyString	= proxyString + ":" + curProxy.getDetectedIp() + "-" + curProxy.getPort();
		    }
		}
		
		return proxyString;
	}
	
	/**
	 * Builds a PulseResponse whose peers array has one entry per requested uid, in the order of
	 * localUsers. Peers come from the server's contact list, matched by user id.
	 */
	public ServerResponse userRedirect(ArrayList localUsers)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("userRedirect", "");
			String ipAddress = this.resolveLocalAddress();
			UserRedirectResponse userRedirectResponse = client.fetchGroups(this.sessionKey, new Integer(userType), new Integer(zoneId), localUsers, ipAddress);

			//Save users to a hash for later lookup
			Collection<UserTo> users = userRedirectResponse.getContactList();
			// If the contact list has duplicate user ids, the last one wins. A null list leaves
			// the map empty, so every peer gets the placeholder below.
			HashMap<Integer, UserTo> usersHash = new HashMap<Integer, UserTo>();
			if (users != null)
			{
				for (UserTo user : users)
					usersHash.put(user.getUserId(), user);
			}
			PulseResponse responseBody = new PulseResponse();
			responseBody.message = 0;
			
			// Each true flag overwrites the message, so precedence runs from the last check to the
			// first: shutdown 2, restart 1, updates required 8, ip changed 16, updates available
			// 4, otherwise 0. For example, updates available plus restart gives 1.
			if (userRedirectResponse.getUpdatesAvailable() != null && userRedirectResponse.getUpdatesAvailable())
				responseBody.message = 4;
			
			if (userRedirectResponse.getIpChanged() != null && userRedirectResponse.getIpChanged())
				responseBody.message = 16;
			
			if (userRedirectResponse.getUpdatesRequired() != null && userRedirectResponse.getUpdatesRequired())
				responseBody.message = 8;
			
			if (userRedirectResponse.getRestart() != null && userRedirectResponse.getRestart())
				responseBody.message = 1;
			
			if (userRedirectResponse.getShutdown() != null && userRedirectResponse.getShutdown())
				responseBody.message = 2;
			
			// The server interval is in seconds, so 30 becomes 30000 here; with no interval the
			// default is 300000.
			if (userRedirectResponse.getPulseInterval() != null)
				responseBody.nextPulse = (userRedirectResponse.getPulseInterval() * 1000);//sec to millisec
			else
				responseBody.nextPulse = 5*60*1000; //Default to five mins

			responseBody.params = null;
			
			// Sized from the caller's list, so a uid the server did not mention still gets an
			// entry instead of leaving the array short.
			responseBody.peers = new PeerResponse[localUsers.size()];
			int index = 0;
			for(Iterator i = localUsers.iterator(); i.hasNext(); index++) 
			{
				Integer uid = (Integer)i.next();
				PeerResponse currentPeer = new PeerResponse();
				UserTo user = usersHash.get(uid);
				if (user != null)
				{
					currentPeer.UID = user.getUserId();
					currentPeer.sessionID = user.getGroupId();
					currentPeer.attributes = this.buildAttributes(user);
					currentPeer.ipList = this.buildIpList(user);
				}
				else
				{
					// An unknown uid gets session 0, no attribute bits and an all-zero two-entry
					// ip list, keeping the same "ip-port:ip-port" shape as real peers.
					currentPeer.UID = uid;
					currentPeer.sessionID = 0;
					currentPeer.attributes = 0;
					currentPeer.ipList = "0.0.0.0-0:0.0.0.0-0";
				}
				
				responseBody.peers[index] = currentPeer;
			}
			response.setErrorCode(1);
			response.setServerData(responseBody);
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}

	private Collection buildProxyList(Integer sessionId, List proxies)
	{
		ArrayList<ProxyTo> proxyResults = new ArrayList<ProxyTo>();
		for (Iterator iterator = proxies.iterator(); iterator.hasNext();)
		{
			String[] proxy = ((String)iterator.next()).split("-");
			// A list with an odd number of entries fails on this second next() call; in proxySet
			// that exception becomes -3001.
			String[] ip = ((String)iterator.next()).split("-");
			
			// A detected entry with no "-" or a non-numeric port throws here, and no proxy is
			// sent.
			int port = Integer.parseInt(ip[1]);
			ProxyTo proxyKey = new ProxyTo();
			proxyKey.setDetectedIp(ip[0]);
			proxyKey.setPort(new Integer(port));
			proxyKey.setReportedIp(proxy[0]);
			proxyKey.setUid(sessionId);
			proxyResults.add(proxyKey);
		}
		return proxyResults; 
	}
	
	/**
	 * Sends the whole parsed proxy list in one call and returns Boolean true on success. An empty
	 * list sends an empty collection.
	 */
	public ServerResponse proxySet(int uid, int localGroup, int restartUID, List proxies)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("proxySet", String.valueOf(uid));
			Collection proxyResults = buildProxyList(new Integer(uid), proxies);
			client.fetchSet(new Integer(uid), new Integer(localGroup), new Integer(restartUID), proxyResults);
			response.setServerData(new Boolean(true));
			response.setErrorCode(1);
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}

	/**
	 * Looks up a single uid and returns its login name as the server data.
	 */
	public ServerResponse userName(int uid)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("userName", String.valueOf(uid));
			ArrayList<Integer> users = new ArrayList<Integer>(1);
			users.add(new Integer(uid));
			GetUserNamesResponse batch = client.fetchBatch(users);
			// Zero or several users, or a user with no login, all give CodedException -2001.
			// Unlike the other catches here, the generic catch does not log.
			if (batch.getUsers() == null || batch.getUsers().size() != 1)
			{
				throw new CodedException(-2001);
			}
			UserTo user = (UserTo)batch.getUsers().iterator().next();
			String login = user.getLogin();
			
			if (login != null)
			{
				response.setServerData(login);
				response.setErrorCode(1);
			}
			else
			{
				throw new CodedException(-2001);
			}
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
		}
		return response;
	}

	/**
	 * Operating system name from the JVM, sent with login and used to select the jar list in
	 * versionList.
	 */
	String getOsName ()
	{
		return System.getProperty("os.name");
	}
	/**
	 * Returns a flat list of four strings per jar: path, size, version and "0". For example, a jar
	 * p of 1200 bytes at version 2.1 adds "p", "1200", "2.1", "0".
	 */
	public ServerResponse versionList()
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("versionList","");
			String osName = getOsName();
			Collection<JarTo> jars = client.fetchByName(osName).getJars();
			ArrayList values = new ArrayList();
			for (JarTo jar:jars)
			{
				String path = jar.getJarPath();
				Integer size = jar.getFileSize();
				String major = jar.getJarVersion();
				// The last field is always the constant "0"; a jar missing its path, size or
				// version is left out, so the list length stays a multiple of four.
				String minor = "0";
				if ((path != null) && (size != null) && (major != null) && (minor != null))
				{
					values.add(path);
					values.add(String.valueOf(size));
					values.add(major);
					values.add(minor);
				}
			}
			response.setErrorCode(1);
			response.setServerData(values);
		}
		catch( CodedException coded )
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode()+ "; "+ response.getErrorString());
		}
		return response;
	}

	/**
	 * The start and finish callbacks do nothing; completion and failure are reported through
	 * listener statuses in downloadUpdateFiles.
	 */
	public void onReceiveStart(String docid)
	{
	}

	/**
	 * Called by the HttpClient for each chunk while a download runs. It forwards the buffer and
	 * the running total, and returning false stops the transfer. It depends on downloadUpdateFiles
	 * having set the listener field first.
	 */
	public boolean onReceiveData(String id, int len, byte[] buffer, int totalReceived)
	{
		listener.bytesIn(buffer,totalReceived);
		return listener.getContinue();// If we need to abort, return false
	}

	public void onReceiveFinished(String docid, final int len, boolean success)
	{
	}

	/**
	 * Tries each server in turn, with up to three attempts per server and a one-second pause
	 * between failed attempts. The first success stops the loop. Listener status goes 0 when a
	 * server is tried, 1 on success, 2 when all servers fail, and 3 on abort. An abort returns
	 * null, which updateRequest turns into -3002.
	 */
	private ServerResponse downloadUpdateFiles(String servers, String filename, URLByteListener listener)
	{
		logCall("downloadUpdate",filename);
		this.listener = listener;

		ServerResponse response = new ServerResponse();
		response.setErrorCode(1);//assume success
		// Uses the same ';' separator that urlList uses to join update servers. An empty server
		// string splits into one empty entry, so it counts as one server.
		String[] urlList = servers.split(";");
		int numFatalServers = 0;

		int urlIndex = 0;

		while (urlIndex < urlList.length)
		{
			try
			{
				Proxy proxy = ClientSettings.getInstance().getProxy();
				PasswordAuthentication pauth = ClientSettings.getInstance().getPasswordAuthentication();
				String ntlmHost = ClientSettings.getInstance().getNtlmHost();
				String ntlmDomain = ClientSettings.getInstance().getNtlmDomain();
				// A fresh HttpClient is built per server from the current ClientSettings, with
				// this object as the receive listener, so the bytes arrive through onReceiveData.
				HttpClient reader = new HttpClient(this, null, connectTimeout, readTimeout, proxy, pauth, ntlmHost, ntlmDomain, debug);

				int retryCount = 0;

				// The filename is appended straight to the server string, so each server entry
				// must end with whatever separator the path needs. For example, servers "s1;s2"
				// and file "f" try "s1f" and then "s2f".
				String fullURL = urlList[urlIndex];
				fullURL += filename;
				URL url = new URL(fullURL);
				if(listener != null){
					listener.setStatus(0);
				}
				
				// retry until the file is downloaded or the retries run out
				boolean done = false;
				// With three allowed attempts, attempts 1 and 2 fail, sleep and retry; a third
				// failure rethrows to the outer catch. That gives three attempts and two sleeps
				// per server.
				do
				{
					try
					{
						int respCode = reader.execute(url, false).getResponse().getStatusCode();
						if (respCode != 200)
						{
							throw new IOException("server error downloading file : " + respCode);
						}

						
						done = true;

					} catch (Exception e)
					{
						// Checked before counting the retry, so a stop request ends the download
						// without further attempts on this server.
						if (!listener.getContinue())
							throw new Exception("abort requested");
						// try again
						retryCount++;
						if(retryCount == maxRetries){
							throw new Exception(e.getMessage());
						}
						Thread.currentThread().sleep(1000);
					}
				}while (!done && retryCount < maxRetries);
			}
			catch (Exception e)
			{
				// A stop request ends the whole download at once. Any other failure, including a
				// bad URL, counts this server as failed and moves on.
				if(!listener.getContinue()){
					listener.setStatus(3);
					logException("downloadUpdate","");
					return null;
				}
				//error
				// try the next server
				urlIndex++;
				numFatalServers++;
				continue;
			}
			// Reached only when the inner loop succeeded; it ends the server loop so no further
			// servers are tried.
			break;
		}

		// Every entry failed only when the failure count equals the number of servers, because
		// each failure also advanced the index.
		if (numFatalServers >= urlList.length)
		{
			response.setErrorCode(-1006);
			listener.setStatus(2);
			logException("downloadUpdate",response.toString());
			return response;
		}
		// On success the server data is null; the file content has already reached the listener
		// through onReceiveData.
		listener.setStatus(1);
		response.setServerData(null);
		return response;
	}
	
	/**
	 * Downloads from the current server string, which for updates is expected to hold the
	 * ';'-joined list. A null filename gives -2032 without any network call, and an abort gives
	 * -3002.
	 */
	public ServerResponse updateRequest(String filename, URLByteListener listener)
	{
		ServerResponse response;
		
		response = new ServerResponse();
		try
		{
			logCall("updateRequest", "FILE:" + filename);

			if (filename == null)
				throw new CodedException(-2032);

			ServerResponse downloadResponse = downloadUpdateFiles (this.getServer(), filename, listener);

			if(downloadResponse == null)
					throw new CodedException(-3002);
			
			response = downloadResponse;
	
		} catch (CodedException a_Exception)
		{
			response.setErrorCode(a_Exception.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(a_Exception.getCode()));
			this.logException(a_Exception.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		} catch (UnexpectedError a_UnexpectedError)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(a_UnexpectedError.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		} catch (Exception exception)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(exception.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}

		return response;
	}
	
	/**
	 * Builds one search item per criterion, in the same order. Operation 2 gives OR and anything
	 * else AND; value type 1 asks for an exact match.
	 */
	Collection buildSearchCriteria(SearchCriteria [] params)
	{
		
		ArrayList searchItems = new ArrayList();
		//build search
		for (int i = 0; i < params.length; i++)
		{
			SearchCriteria criteria = params[i];
			SearchItemTo item = new SearchItemTo();
			
			if (criteria.getOperation() == 2)
				item.setOperator("OR");
			else
				item.setOperator("AND");

			if (criteria.getValueType() == 1)
				item.setExactMatch(new Boolean(true));
			else
				item.setExactMatch(new Boolean(false));

			// A null value, or a category not listed below (such as 8 or 13), still adds the item,
			// with only the operator and match flag set.
			if (params[i].getValue() != null)
			{
				//search by
				switch(criteria.getCategory())
				{
				case 1 :
					item.setFieldName("UID");
					item.setFieldValue(params[i].getValue());	
					break;
				case 2 :
					item.setFieldName("USER_NAME");
					item.setFieldValue(params[i].getValue());	
					break;
				case 3 :
					item.setFieldName("FIRST_NAME");
					item.setFieldValue(params[i].getValue());	
					break;
				case 4 :
					item.setFieldName("LAST_NAME");
					item.setFieldValue(params[i].getValue());	
					break;
				case 5 :
					item.setFieldName("MIDDLE_NAME");
					item.setFieldValue(params[i].getValue());	
					break;
				case 6 :
					item.setFieldName("EMAIL");
					item.setFieldValue(params[i].getValue());	
					break;		
				// Only the exact text "1" (case is irrelevant for a digit) becomes "true"; any
				// other non-null value becomes "false".
				case 7 :
					item.setFieldName("MALE");
					if (params[i].getValue().length() > 0 && params[i].getValue().equalsIgnoreCase("1"))
						item.setFieldValue("true");
					else
						item.setFieldValue("false");
					break;
				case 9 :
					item.setFieldName("COUNTRY");
					item.setFieldValue(params[i].getValue());
					break;
				case 10 :
					item.setFieldName("CITY");
					item.setFieldValue(params[i].getValue());
					break;
				case 11 :
					item.setFieldName("PROVINCE");
					item.setFieldValue(params[i].getValue());
					break;
				case 12 :
					item.setFieldName("ADDRESS");
					item.setFieldValue(params[i].getValue());
					break;	
				case 14 :
					item.setFieldName("HOME_PHONE");
					item.setFieldValue(params[i].getValue());
					break;
				case 15 :
					item.setFieldName("BUSINESS_PHONE");
					item.setFieldValue(params[i].getValue());
					break;
				case 16 :
					item.setFieldName("CELL_PHONE");
					item.setFieldValue(params[i].getValue());
					break;
				case 17:
					item.setFieldName("FAX_NUMBER");
					item.setFieldValue(params[i].getValue());
					break;
				}
			}
			
			searchItems.add(item);
		}
		return searchItems;
	}
	
	/**
	 * These helpers turn null into an empty string so UserRecord fields are never null; a Boolean
	 * becomes "1" or "0".
	 */
	String stringOrEmpty(String item)
	{
		return item == null ? "" : item;
	}
	
	String integerOrEmpty(Integer item)
	{
		return item == null ? "" : String.valueOf(item);
	}
	
	String booleanToFlag(Boolean item)
	{
		if (item == null)
			return "";
		
		return item.booleanValue() ? "1" : "0";
	}
	
	/**
	 * Formats as year, month and day with zero-padded month and day, separated by dots, matching
	 * the pattern parseDate reads.
	 */
	String formatDate(Date date)
	{
		if (date == null)
			return "";
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return String.format("%1$tY.%1$tm.%1$td", calendar);
	}
	
	/**
	 * Returns a UserRecord array in server order. A null result gives an empty array with code 1.
	 */
	public ServerResponse userSearch(SearchCriteria [] params)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			logCall("userSearch",params.toString());
			
			Collection searchItems = buildSearchCriteria(params);
			
			Collection results = client.fetchSelection(searchItems).getUsers();
			int length = results == null ? 0 : results.size();
			
			UserRecord[] userRecords = new UserRecord[length];
			
			if (length > 0)
			{
				String uid, nickName, acctName, cellPhone, fax, userStreet, isOnline, lastActDate, userCity, userZip, userCountry,
					userState, timezone, permissions, magic, identifier, password, publicKey, extra;
			
				int i = 0;
				for (Iterator it = results.iterator(); it.hasNext(); ++i)
				{
					UserTo user = (UserTo) it.next();
					uid = integerOrEmpty(user.getUserId());
					nickName = stringOrEmpty(user.getLogin());
					acctName = stringOrEmpty(user.getTitle());
					cellPhone = stringOrEmpty(user.getMobile());
					fax = stringOrEmpty(user.getFax());
					userStreet = stringOrEmpty(user.getAddress());
					// The locked flag becomes the online value: "1" stays "1", "0" becomes "2",
					// and null stays empty.
					isOnline = booleanToFlag(user.getLocked());
					if (isOnline.equalsIgnoreCase("0"))
						isOnline = "2"; //set offline to away
					lastActDate = formatDate(user.getCreatedDate());
					userCity = stringOrEmpty(user.getCity());
					userZip = stringOrEmpty(user.getZip());
					userCountry = stringOrEmpty(user.getCountry());
					userState = stringOrEmpty(user.getLocale());
					timezone = stringOrEmpty(user.getTimezone());
					permissions = stringOrEmpty(user.getStatus());
					magic = stringOrEmpty(user.getToken());
					identifier = stringOrEmpty(user.getNickname());
					password = stringOrEmpty(user.getPassword());
					extra = booleanToFlag(user.getActive());
					user.getUserId();
					userRecords[i] = new UserRecord(uid, nickName, acctName, cellPhone, fax, userStreet,
							isOnline, lastActDate, userCity, userZip, userCountry, userState, timezone,
							permissions, magic, password, identifier, extra );
				}
			}
			
			//Return to class user
			response.setErrorCode(1);
			response.setServerData(userRecords);
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
		}
		return response;
	}
	
	/**
	 * Returns null when the text does not match year.month.day. The parser is lenient by default,
	 * so out-of-range parts roll over instead of failing.
	 */
	Date parseDate(String date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	    
	    Date formatted = null;
		try
		{
			formatted = dateFormat.parse(date);
		}
		catch(ParseException e)
		{
		}
		
		return formatted;
	}

	/**
	 * Same dot-separated pattern as parseDate; it throws on a null date rather than returning an
	 * empty string.
	 */
	String formatDateString(Date date)
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
		return dateFormat.format(date);
	}	
	/**
	 * Expects exactly 18 strings in a fixed order and sends them as one user update. The response
	 * data is Boolean true on success; any validation failure gives -2032 before the server is
	 * called.
	 */
	public ServerResponse accountUpdate(int uid, int localGroup, int restartUID, String[] params)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			logCall("accountUpdate", params.toString());

			//Validate
			if (params == null || params.length != 18)
				throw new CodedException(-2032);
			
			// Every one of the 18 entries must be non-null, including those whose length is never
			// checked (6, 7 and 17).
			if (params[0] == null || params[1] == null 
					|| params[2] == null || params[3] == null
					|| params[4] == null || params[5] == null
					|| params[6] == null || params[7] == null
					|| params[8] == null || params[9] == null
					|| params[10] == null || params[11] == null
					|| params[12] == null || params[13] == null
					|| params[14] == null || params[16] == null
					|| params[15] == null || params[17] == null)
				throw new CodedException(-2032);
			
			int elen[] = new int[18];
			elen[0] = params[0].length();
			elen[1] = params[1].length();
			elen[2] = params[2].length();
			elen[3] = params[3].length();
			elen[4] = params[4].length();
			elen[5] = params[5].length();
			elen[6] = params[6].length();
			elen[7] = params[7].length();
			elen[8] = params[8].length();
			elen[9] = params[9].length();
			elen[10] = params[10].length();
			elen[11] = params[11].length();
			elen[12] = params[12].length();
			elen[13] = params[13].length();
			elen[14] = params[14].length();
			// Slots 15 and 16 hold the lengths of entries 16 and 15; both limits are 64, so the
			// check is the same either way.
			elen[15] = params[16].length();
			elen[16] = params[15].length();
			elen[17] = params[17].length();
			
			// Length limits by entry: 0 and 1 up to 50; 2 to 4 up to 64; 5 up to 255; 8 to 10 up
			// to 64; 11 up to 255; 12 up to 32; 13 to 16 up to 64. Entries 6, 7 and 17 have no
			// limit.
			if (elen[0] > 50
					|| elen[1] > 50 
					|| elen[2] > 64
					|| elen[3] > 64
					|| elen[4] > 64
					|| elen[5] > 255
					|| elen[8] > 64
					|| elen[9] > 64
					|| elen[10] > 64
					|| elen[11] > 255
					|| elen[12] > 32
					|| elen[13] > 64
					|| elen[14] > 64
					|| elen[15] > 64
					|| elen[16] > 64)
					throw new CodedException(-2032);
		
			UserTo user = new UserTo();
			user.setUserId(new Integer(uid));
			user.setLogin(params[0]);
			user.setDepartment(params[1]);
			user.setTitle(params[2]);
			user.setMobile(params[3]);
			user.setFax(params[4]);
			user.setAddress(params[5]);
			// Entry 6 maps to the locked flag: empty gives null, "1" gives true, and anything else
			// gives false.
			Boolean locked = null;
			if (params[6] != null && params[6].length() > 0)
			{
				if (params[6].equals("1"))
					locked = new Boolean(true);
				else
					locked = new Boolean(false);
			}
			user.setLocked(locked);
			// An unparseable date in entry 7 is sent as null rather than rejected.
			user.setCreatedDate(parseDate(params[7]));
			user.setCity(params[8]);
			// Entry 10 is the country and entry 9 the zip; further down, entry 16 is the password
			// and entry 15 the nickname.
			user.setCountry(params[10]);
			user.setZip(params[9]);
			user.setLocale(params[11]);
			user.setTimezone(params[12]);
			user.setStatus(params[13]);
			user.setToken(params[14]);
			user.setPassword(params[16]);
			user.setNickname(params[15]);
			// Only exactly "1" makes the user active; any other text gives false.
			user.setActive(new Boolean(params[17].equals("1")));
			
			client.fetchMatches(new Integer(localGroup), new Integer(restartUID), new Integer(uid), user);

			response.setErrorCode(1);
			response.setServerData(new Boolean(true));
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}
	
	public ServerResponse submitFeedback(int uid, int localGroup, int restartUID, String name, String message, int type)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			logCall("submitFeedback", message);

			// The raw message is logged, and both strings are passed through Utility.xmlDecode
			// before they are sent.
			message = Utility.xmlDecode(message);
			name = Utility.xmlDecode(name);
			client.fetchRows(new Integer(uid), new Integer(localGroup), new Integer(restartUID), message, name, new Integer(type));
			response.setErrorCode(1);
			response.setServerData(new Boolean(true));
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}
	
	/**
	 * Sends the stored session key rather than webKey, and returns the server's validity value as
	 * the server data.
	 */
	public ServerResponse webSessionValidate(String webKey, int proxyId, int nodeId, int uid)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("webSessionValidate", String.valueOf(uid));
			WebSessionValidateResponse validateResponse =  client.fetchRanking(this.getSessionKey(), new Integer(proxyId), new Integer(nodeId), new Integer(uid));
			response.setErrorCode(1);
			response.setServerData(validateResponse.getValid());
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
		
	}

	/**
	 * Returns "CODE=destination" strings for every url record except URLUP, followed by one
	 * "URLUP=" entry that joins the update servers with ';'. A record with a null code makes the
	 * loop throw, and the generic catch reports it.
	 */
	public ServerResponse urlList()
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("urlList", "");
			UrlListResponse urlListResponse =  client.fetchInfo();
			ArrayList responseUrlList = new ArrayList();
			
			for (UrlTo urlRecord:(Collection<UrlTo>)urlListResponse.getUrlList())
			{
				if (!(urlRecord.getCode().equalsIgnoreCase("URLUP")))
				{
					//url code "URLUP" is special and will be returned separately
					String newUrlRecord = urlRecord.getCode() + "=" + urlRecord.getDestination();
					responseUrlList.add(newUrlRecord);
				}
				
				// set the advertisement.
				if (urlRecord.getCode().equalsIgnoreCase("URLSA"))
				{
				    // The URLSA record is also kept in the returned list; its destination is what
				    // setAdvertisementCallback later hands out.
				    setAdvertisement(urlRecord.getDestination());
				}
			}

			// A null server list is treated as empty, which leaves out the URLUP entry.
			Collection updateServers = urlListResponse.getUpdateServers();
			if (updateServers == null)
				updateServers = new ArrayList();
			String updateServersString=null;
			// Servers are joined in iteration order, so s1 and s2 give "s1;s2".
			// downloadUpdateFiles splits on the same ';'.
			for (Iterator<String> it = updateServers.iterator(); it.hasNext();)
			{
				String server = it.next();
				if (updateServers != null && updateServers.size() > 0)
				{
					if (updateServersString != null)
						updateServersString = updateServersString + ";" + server;
					else
						updateServersString = server;
				}
			}
			if (updateServersString != null)
				responseUrlList.add("URLUP=" + updateServersString);
			response.setErrorCode(1);
			response.setServerData(responseUrlList);
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}

	/**
	 * Sends the stored session key with the uid and user agent, and returns the server's
	 * proxy-required value as the server data.
	 */
	public ServerResponse proxyRequired(int uid, String userAgent)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("proxyRequired", "");
			ProxyTestResponse proxyTestResponse =  client.testProxy(this.sessionKey, new Integer(uid), userAgent);
			response.setErrorCode(1);
			response.setServerData(proxyTestResponse.getProxyRequired());
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}

	/**
	 * Pairs params and values by index, so the two lists must be the same size. Each value is sent
	 * as UTF-8 bytes under its key, owned by the given uid.
	 */
	public ServerResponse setUserValues(int uid, int localGroup, int restartUID, ArrayList params, ArrayList values)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("setUserValues", "");
			
			ArrayList userValueToList = new ArrayList();

			// Null lists or a size mismatch give -2032 before anything is sent. Two empty lists
			// pass and send an empty collection.
			if (params == null || values == null || params.size() != values.size())
			{
				throw new CodedException(-2032);
			}

			for (int i= 0; i < params.size(); i++)
			{
				String param = (String)params.get(i);
				// A null or non-String value throws here, and the generic catch reports it as
				// -3001.
				byte[] data = ((String)values.get(i)).getBytes("utf8");
				
				UserValueTo userValue = new UserValueTo();
				userValue.setDataKey(param);
				userValue.setDataValue(data);
				userValue.setMasterUserId(new Integer(uid));
				userValueToList.add(userValue);
			}
			
			client.fetchUserValues(new Integer(uid), new Integer(localGroup), new Integer(restartUID), userValueToList);
			response.setErrorCode(1);
			response.setServerData(new Boolean(true));
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}

	/**
	 * Sends the fixed INVITE_FRIEND template to the receiver's address, with the five supplied
	 * placeholders filled from the arguments.
	 */
	public ServerResponse tellFriend(int uid, int localGroup, int restartUID, String sender, String senderEmail, String receiver, String receiverEmail, String message)
	{
		//Validate
		ServerResponse response = new ServerResponse();
		try
		{	
			this.logCall("tellFriend", receiver);
			//Part 1: Validate
			if (sender == null || senderEmail == null || receiver == null || receiverEmail == null || message == null)
			{
				// Any null argument returns -2032 directly, without calling the server.
				response.setErrorCode(-2032);
				response.setErrorString(ErrorMessages.lookupMessage(-2032));
				return response;
			}

			//Part 2: Send email
			ArrayList recipientList = new ArrayList();
			recipientList.add(receiverEmail);
			HashMap<String, String> supplied = new HashMap<String, String>();

			supplied.put("[%%SUPPLIED_FROM_NAME%%]", sender);
			supplied.put("[%%SUPPLIED_FROM_EMAIL%%]", senderEmail);
			supplied.put("[%%SUPPLIED_TO_NAME%%]", receiver);
			supplied.put("[%%SUPPLIED_TO_EMAIL%%]", receiverEmail);
			supplied.put("[%%SUPPLIED_MESSAGE%%]", message);
			// All three Boolean options are false here, while sendEmail passes true for all three.
			client.fetchFiltered(new Integer(localGroup), new Integer(restartUID), new Integer(uid), "INVITE_FRIEND", recipientList, supplied, new Boolean(false), new Boolean(false), new Boolean(false));

			response.setErrorCode(1);
			response.setServerData(new Boolean(true));
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}

	/**
	 * Sends the given template to one address. The three built-in placeholders are added first,
	 * and then the caller's map is merged in.
	 */
	public ServerResponse sendEmail(int uid, int localGroup, int restartUID, String template, String toNickname, String to, String message, HashMap supplied)
	{
		//Validate
		ServerResponse response = new ServerResponse();
		try
		{	
			this.logCall("sendEmail", message);
			//Part 1: Validate
			if (toNickname == null || to == null || message == null)
			{
				response.setErrorCode(-2032);
				response.setErrorString(ErrorMessages.lookupMessage(-2032));
				return response;
			}

			//Part 2: Send email
			ArrayList recipientList = new ArrayList();
			recipientList.add(to);
			HashMap<String, String> supplied2 = new HashMap<String, String>();

			supplied2.put("[%%SUPPLIED_TO_NAME%%]", toNickname);
			supplied2.put("[%%SUPPLIED_TO_EMAIL%%]", to);
			supplied2.put("[%%SUPPLIED_MESSAGE%%]", message);
			// Caller entries are copied after the built-in ones, so a caller key equal to a
			// built-in placeholder replaces it. Entries with a null key or value are skipped, and
			// a non-String entry throws a ClassCastException that becomes -3001.
			if (supplied != null)
			{
			    Set keys = supplied.keySet();
			    for (Iterator iterator = keys.iterator(); iterator.hasNext();)
			    {
			    	String key = (String)iterator.next();
				String value = (String)supplied.get(key);
				if (key != null && value != null)
				    supplied2.put(key, value);
				}
			}
			client.fetchFiltered(new Integer(localGroup), new Integer(restartUID), new Integer(uid), template, recipientList, supplied2, new Boolean(true), new Boolean(true), new Boolean(true));

			response.setErrorCode(1);
			response.setServerData(new Boolean(true));
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}

	/**
	 * Fetches webmail contacts with the caller's credentials and returns them as UserRecords that
	 * carry only the login and address; every other field is an empty string.
	 */
	public ServerResponse retrieveEmailContacts(int uid, int localGroup, int restartUID, String from, String password, String accountType)
	{
		//Validate
		ServerResponse response = new ServerResponse();
		try
		{	
			this.logCall("retrieveEmailContacts", from);
			//Part 1: Validate
			if (from == null || password == null || accountType == null)
			{
				response.setErrorCode(-2032);
				response.setErrorString(ErrorMessages.lookupMessage(-2032));
				return response;
			}

			//Part 2: Get the contacts
			GetWebmailContactsResponse results = client.fetchRange(new Integer(uid), new Integer(localGroup), new Integer(restartUID), password, accountType, from);
			
			// No contacts counts as success (code 1) with null server data, not an empty array.
			if (results.getContacts() == null || results.getContacts().size() < 1)
			{
				response.setErrorCode(1);
				response.setServerData(null);			
				return response;
			}

			UserRecord[] userRecords = new UserRecord[results.getContacts().size()];
			Iterator itr = results.getContacts().iterator();
			int i = 0;
			UserTo user;

			while (itr.hasNext())
			{
				user = (UserTo)itr.next();
				UserRecord temp = new UserRecord("",//userID
						user.getLogin(),//nickname
						"",//accountname
						"",//cellphone
						"",//fax
						user.getAddress(),//street
						"",//isonline
						"",//last online date
						"",//city
						"",//zip
						"",//country
						"",//state
						"",//timezone
						"",//permissions
						"",//magic
						"",//identifier
						"",//password
						"");//extra

				userRecords[i++] = temp;
			}

			response.setErrorCode(1);
			response.setServerData(userRecords);
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
 
		return response;
	}

	/**
	 * Returns one ProxyDescription per proxy user. A null user list gives -2034 with no error
	 * string and no server data.
	 */
	public ServerResponse getProxies(int uid, int localGroup, int restartUID, int messageUID)
	{
		ServerResponse response = new ServerResponse();
		try
		{
			this.logCall("getProxies", String.valueOf(messageUID));
			Collection users = client.fetchIds(new Integer(uid), new Integer(localGroup), new Integer(restartUID), new Integer(messageUID)).getProxyUsers();
			
			if (users == null)
			{
				response.setErrorCode(-2034);
				response.setServerData(null);
				return response;
			}
			
			ProxyDescription[] proxies = new ProxyDescription[users != null ? users.size() : 0];
			Iterator<UserTo> userIt = users.iterator();
			int count = 0;
			while (userIt.hasNext())
			{
				UserTo user = userIt.next();
				ProxyDescription desc = new ProxyDescription();
				// Uses the same bits as buildAttributes (1 inbound none, 4 outbound none, 2
				// outbound restricted), but null names here set no bits instead of counting as
				// none.
				int attribute = 0;
				if ("CONNECT_IN_NONE".equals(user.getFirstName()))
					attribute = attribute | 1;
				if ("CONNECT_OUT_NONE".equals(user.getLastName()))
					attribute = attribute | 4;
				if ("CONNECT_OUT_RESTRICTED".equals(user.getLastName()))
					attribute = attribute | 2;
				desc.attributes = attribute;
				// Built as "phone-roleId" with the role id as given, with no 443 fallback as in
				// buildIpList.
				desc.ip = user.getPhone() + "-" + user.getRoleId(); 
				desc.name = user.getLogin();
				desc.UID = user.getUserId(); 
				proxies[count] = desc;
				count++;
			}
			response.setErrorCode(1);
			response.setServerData(proxies);
		}
		catch(CodedException coded)
		{
			response.setErrorCode(coded.getCode());
			response.setErrorString(ErrorMessages.lookupMessage(coded.getCode()));
			this.logException(coded.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(ClientException client)
		{
			response.setErrorCode(-1006);
			response.setErrorString(ErrorMessages.lookupMessage(-1006));
			this.logException(client.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(UnexpectedError unexpected)
		{
			response.setErrorCode(-100);
			response.setErrorString(ErrorMessages.lookupMessage(-100));
			this.logException(unexpected.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		catch(Exception e)
		{
			response.setErrorCode(-3001);
			response.setErrorString(ErrorMessages.lookupMessage(-1007));
			this.logException(e.getClass().getName() + " Exception!", response.getErrorCode() + "; " + response.getErrorString());
		}
		return response;
	}

	/**
	 * Hands the callback the advertisement last set by setAdvertisement or by urlList from a URLSA
	 * record, which is null until one of them runs.
	 */
	@Override
	public void setAdvertisementCallback(AdvertiseCallback show)
	{
		show.setAdvertisment(getAdvertisement());
	}


}
