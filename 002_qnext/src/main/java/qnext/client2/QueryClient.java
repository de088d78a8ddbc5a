/*
 * Sends typed requests to a remote server and returns the typed reply, turning errors reported by
 * the server back into local exceptions. Each public method builds one request that carries the
 * configured oemId and creates a new codec from codecName and a new Handler from ConnectorFactory.
 * It logs the request, passes both to Handler.process, logs the reply and casts it to the expected
 * response type. A ParsedDataException from that path goes through decodeServerError, which maps
 * the server's error number to an exception class through ErrorClassRegistry, and then
 * rethrowServerException, which creates that class and throws it. Any other failure is wrapped in
 * ClientException. The connection settings are fixed by the constructor and shared by all calls,
 * and nothing is kept between requests.
 */
package qnext.client2;

import com.zalrelix.http.error.ErrorFormatException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;

import qnext.error.CodedException;
import qnext.error.UnexpectedError;
import qnext.message.Response;
import qnext.a.a.b.xml.Codec;
import qnext.a.a.b.xml.CodecFactory;
import qnext.protocol.request.CrcBlockRequest;
import qnext.protocol.request.CreateAccountRequest;
import qnext.protocol.request.GetProxiesRequest;
import qnext.protocol.request.GetUserNamesRequest;
import qnext.protocol.request.GetUserValuesRequest;
import qnext.protocol.request.GetWebmailContactsRequest;
import qnext.protocol.request.LoginAccountRequest;
import qnext.protocol.request.LogoutAccountRequest;
import qnext.protocol.request.ProxySetRequest;
import qnext.protocol.request.ProxyTestRequest;
import qnext.protocol.request.SearchUsersRequest;
import qnext.protocol.request.SendFeedbackRequest;
import qnext.protocol.request.SendStockMessageRequest;
import qnext.protocol.request.SetUserDetailsRequest;
import qnext.protocol.request.SetUserValuesRequest;
import qnext.protocol.request.UrlListRequest;
import qnext.protocol.request.UserRedirectRequest;
import qnext.protocol.request.UserValidateRequest;
import qnext.protocol.request.VersionListRequest;
import qnext.protocol.request.WebSessionValidateRequest;
import qnext.message.response.CreateAccountResponse;
import qnext.message.response.CrcBlockResponse;
import qnext.message.response.GetProxiesResponse;
import qnext.message.response.GetUserNamesResponse;
import qnext.message.response.GetUserValuesResponse;
import qnext.message.response.GetWebmailContactsResponse;
import qnext.message.response.LoginAccountResponse;
import qnext.message.response.LogoutAccountResponse;
import qnext.message.response.ProxySetResponse;
import qnext.message.response.ProxyTestResponse;
import qnext.message.response.SearchUsersResponse;
import qnext.message.response.SendFeedbackResponse;
import qnext.message.response.SendStockMessageResponse;
import qnext.message.response.SetUserDetailsResponse;
import qnext.message.response.SetUserValuesResponse;
import qnext.message.response.UrlListResponse;
import qnext.message.response.UserRedirectResponse;
import qnext.message.response.UserValidateResponse;
import qnext.message.response.VersionListResponse;
import qnext.message.response.WebSessionValidateResponse;
import qnext.core.protocol.message.to.UserTo;

public class QueryClient
{
	/**
	 * Passed to CodecFactory.create on every request. The field is package-visible and not final,
	 * so code in this package can change the format after construction.
	 */
	String codecName = "XML_DOM";

	/**
	 * Connector type passed to ConnectorFactory: "HTTPSOCKET" selects the socket connector and
	 * "HTTP" the plain HTTP one. Any other value makes the factory throw ProcessingException on
	 * every request.
	 */
	String connectorName = "HTTPSOCKET"; 
	
	private URL address;
	
	/**
	 * Sent as the first argument of every request this client builds.
	 */
	int oemId;
	
	/**
	 * Controls all console tracing in this class and is also passed to each connector.
	 */
	boolean verbose = false;
	
	/**
	 * The credentials and proxy are passed to every connector. Going by ConnectorFactory, only the
	 * socket connector receives the credentials and the NTLM host and domain, while the HTTP
	 * connector uses just the proxy.
	 */
	PasswordAuthentication passwordAuthentication;
	
	Proxy proxy;
	
	
	//NTLM host and domain
	String ntlmHost;
	String ntlmDomain;
	
	/**
	 * Only stores the settings; no connection is made until a request method runs. With verbose on
	 * it prints every setting. Field initializers run before this body, so the printed codec and
	 * connector names are the defaults "XML_DOM" and "HTTPSOCKET". The credentials object is
	 * printed through its own toString.
	 */
	public QueryClient(URL address,
									int oemId,
									boolean verbose,
									Proxy proxy,
									PasswordAuthentication auth,
									String ntlmHost, String ntlmDomain)
	{
		this.address = address;
		this.oemId = oemId;
		this.verbose = verbose;
		this.proxy = proxy;
		this.passwordAuthentication = auth;
		this.ntlmDomain = ntlmDomain;
		this.ntlmHost = ntlmHost;
		
		if (verbose == true) {
			System.out.println("creating redirect client");
			System.out.println("========================");
			System.out.println("defaultFormatName : " + codecName);
			System.out.println("defaultConnectorName : " + connectorName);
			System.out.println("address : " + address);
			System.out.println("oemId : " + oemId);
			System.out.println("proxy : " + proxy);
			System.out.println("passwordAuthentication : " + this.passwordAuthentication);
			System.out.println("ntlmDomain : " + ntlmDomain);
			System.out.println("ntlmHost : " + ntlmHost);
			System.out.println("========================");
		}
	}
	
	/**
	 * Prints the message's runtime class name and its toString when verbose is on. Each request
	 * method calls it twice, once with the outgoing request and once with the reply, so request
	 * objects are also accepted here as Response instances. It is synchronized on this client, so
	 * concurrent calls on one client log one at a time.
	 */
	protected synchronized void logMessage(Response msg)
	{
		if (this.verbose)
		{
			// The message's toString is the only content shown, so what appears depends on each
			// message class.
			String  value = msg.toString();
			
			System.out.println(msg.getClass().getName() + " : " + value);
		}
	}
	
	/**
	 * Verbose-only trace of the server error text, called by decodeServerError before it inspects
	 * the exception.
	 */
	protected synchronized void logRedirectException(ParsedDataException e)
	{
		if (this.verbose)
		{
			System.out.println("Throwing redirect exception : " + e.getText());
		}
	}
	
	/**
	 * Turns a server error into an ErrorEntry holding a message, a code and an exception class. It
	 * starts from a fallback entry with code -2 and type ErrorFormatException. That entry is
	 * returned unchanged when the exception, its parsed part, its text or its data is null, and
	 * rethrowServerException then treats it as an undecodable error. Otherwise the parsed error
	 * number is looked up in ErrorClassRegistry.
	 */
	private ErrorEntry decodeServerError(ParsedDataException e)
	{
		ErrorEntry out = new ErrorEntry("error decoding server error", -2, ErrorFormatException.class);
		
		logRedirectException(e);
		
		if (e == null) {
			return out;
		}
		
		// Each part is required: the parsed part supplies the number and the text becomes the
		// message. The data is only checked for presence here.
		if (e.getParsed() == null) {
			return out;
		}
		
		if (e.getText() == null) {
			return out;
		}
		
		if (e.getData() == null) {
			return out; 
		}
		
		int ecode = e.getParsed().getErrorNumber();
		
		// A null result means the registry has no class for this number.
		Class<?> cls = ErrorClassRegistry.getInstance().lookupClass(ecode);
		
		// Example: a number registered to a subclass of CodedException yields an entry of that
		// subclass with the server text and number, which rethrowServerException then constructs.
		if (cls != null) {
			return new ErrorEntry(e.getText(), ecode, cls);
		}
		
		// An unregistered number still keeps the server text and number, under the general
		// CodedException type.
		return new ErrorEntry(e.getText(), ecode, CodedException.class);
	}
	
	/**
	 * Always ends by throwing. Entries of type UnexpectedError and ErrorFormatException (the
	 * fallback from decodeServerError) both become UnexpectedError carrying the text, and type
	 * ClientException becomes a ClientException. These checks compare classes exactly, so
	 * subclasses take the reflective path below. Any other type is created by reflection and
	 * thrown as CodedException.
	 */
	private void rethrowServerException(ParsedDataException e) throws CodedException, UnexpectedError, ClientException
	{
		ErrorEntry ee = decodeServerError(e);
	
		// the server reported an unexpected error
		if (ee.getType() == UnexpectedError.class) {
			// Built from the text only; the server's error number is not carried into
			// UnexpectedError.
			throw new UnexpectedError(ee.getName());
		}
		
		// the server error could not be decoded - throw an unexpected error
		if (ee.getType() == ErrorFormatException.class) {
			throw new UnexpectedError(ee.getName());
		}
		
		// An entry that names ClientException is raised as a client-side failure rather than a
		// coded one.
		if (ee.getType() == ClientException.class) {
			throw new ClientException(ee.getName());
		}
		
		// Only reflection and cast failures are caught here. The CodedException thrown at the end
		// of this block is not among them, so it passes straight to the caller.
		try
		{
			java.lang.Object obj;
			
			try
			{
				// The preferred constructor takes (int code, String message), so the thrown
				// exception carries both the server's error number and its text.
				Class<?>[] types = {int.class, String.class};
								
				Constructor<?> constructor = ee.getType().getConstructor(types);
				
				Object[] args = {ee.getCode(), ee.getName()};
				
				// If the constructor itself throws, newInstance wraps that exception in
				// InvocationTargetException, which is handled below.
				obj = constructor.newInstance(args);
			}
			catch (NoSuchMethodException nsmError)
			{
				// no (int, String) constructor - fall back to the default constructor
				obj = ee.getType().newInstance();
			}
			
			// A class that is not a CodedException subtype fails this cast and is reported as
			// UnexpectedError below.
			throw (CodedException) obj;
		}
		catch (ClassCastException error)
		{
			// Every reflection failure here and in the following catches becomes UnexpectedError
			// with the original as cause. This covers an abstract class or a missing no-argument
			// constructor (InstantiationException), an inaccessible constructor
			// (IllegalAccessException) and a constructor that threw (InvocationTargetException).
			throw new UnexpectedError("exception rethrowing server exception", error);
		}
		catch (InstantiationException error)
		{
			throw new UnexpectedError("exception rethrowing server exception", error);
		}
		catch (IllegalAccessException error)
		{
			throw new UnexpectedError("exception rethrowing server exception", error);
		} 
		catch (SecurityException error)
		{
			throw new UnexpectedError("exception rethrowing server exception", error);
		}
		catch (InvocationTargetException error)
		{
			throw new UnexpectedError("exception rethrowing server exception", error);
		}
	}

	/**
	 * Sends a UrlListRequest that holds only the oemId and expects a UrlListResponse back.
	 */
	public UrlListResponse fetchInfo() throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			UrlListRequest request = new UrlListRequest(
				oemId
			);
			
			// A new codec and connector are built on every call, so a change to codecName,
			// connectorName or the connection fields takes effect on the next request.
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			// Logging happens only after the codec and connector are created, so a factory failure
			// leaves no request trace.
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			// The reply is logged before the cast, so a reply of the wrong type is still traced.
			logMessage(response);
			
			// If the reply is of another type, the cast throws ClassCastException, which the
			// generic catch below wraps in ClientException.
			return (UrlListResponse) response;
		}
		catch (ParsedDataException error)
		{
			// Exceptions thrown inside this catch block are not caught by the sibling catch below,
			// so the mapped CodedException, UnexpectedError or ClientException reach the caller
			// unchanged.
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			// Every other failure, including factory and codec failures, becomes ClientException
			// with the original as cause. ParsedDataException is caught first, so server errors
			// are mapped instead of wrapped.
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a VersionListRequest with the oemId and the given name, using the same build, log,
	 * process and cast sequence as fetchInfo.
	 */
	public VersionListResponse fetchByName(String name) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			VersionListRequest request = new VersionListRequest(
				oemId,
				name
			);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (VersionListResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			// The wrapping hides the original type, so callers must look at getCause to see the
			// underlying failure.
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a CrcBlockRequest with oemId, name and version in that order and expects a
	 * CrcBlockResponse back.
	 */
	public CrcBlockResponse fetchPair(String name, String version) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			CrcBlockRequest request = new CrcBlockRequest(
				oemId,
				name,
				version
			);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (CrcBlockResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a CreateAccountRequest built from oemId, name, version and type. The request's last
	 * argument is always null here, so callers cannot set it through this method.
	 */
	public CreateAccountResponse fetchTriple(	String name,
										String version,
										String type) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			CreateAccountRequest request = new CreateAccountRequest(
				oemId,
				name,
				version,
				type,
				null
			);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (CreateAccountResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a LoginAccountRequest. The parameters go into the request in their declared order
	 * after oemId, except that a null sits between osIdDevice and osIdBoard, so that slot is never
	 * filled by this client. userValues is a raw Collection passed on as given.
	 */
	public LoginAccountResponse fetchRecords(	Integer uid,
							String brokerId,
							Integer osVersionCode,
							String osVersionName,
							String osIdDevice,
							String osIdBoard,
							String osIdPhone,
							Collection userValues)	throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			LoginAccountRequest request = new LoginAccountRequest(
				oemId,
				uid,
				brokerId,
				osVersionCode,
				osVersionName,
				osIdDevice,
				null,
				osIdBoard,
				osIdPhone,
				userValues
			);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (LoginAccountResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a LogoutAccountRequest with oemId followed by the three group totals in parameter
	 * order.
	 */
	public LogoutAccountResponse fetchCounts(Integer totalGroups, Integer totalRealtimeGroups, Integer totalStockGroup)	throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			LogoutAccountRequest request = new LogoutAccountRequest(
				oemId,
				totalGroups,
				totalRealtimeGroups,
				totalStockGroup
			);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (LogoutAccountResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}

	/**
	 * Sends a SetUserDetailsRequest with oemId, aid, id, flag and the UserTo object, all in
	 * parameter order.
	 */
	public SetUserDetailsResponse fetchMatches(Integer aid, Integer id, Integer flag, UserTo user) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			SetUserDetailsRequest request = new SetUserDetailsRequest(oemId, aid, id, flag, user);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (SetUserDetailsResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a SendStockMessageRequest. The request takes id, flag and aid after oemId, while this
	 * method declares flag, aid and id. For example, fetchFiltered(1, 2, 3, ...) builds the
	 * request with id 3, flag 1 and aid 2. The remaining arguments follow in declared order.
	 */
	public SendStockMessageResponse fetchFiltered(Integer flag, Integer aid, Integer id, String description, Collection acs, HashMap rm, Boolean dm, Boolean um, Boolean lm)	throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			SendStockMessageRequest request = new SendStockMessageRequest(oemId, id, flag, aid, description, acs, rm, dm, um, lm);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (SendStockMessageResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a GetWebmailContactsRequest with oemId and all six arguments in declared order.
	 */
	public GetWebmailContactsResponse fetchRange(Integer aid, Integer id, Integer flag, String name, String value, String detail)	throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			GetWebmailContactsRequest request = new GetWebmailContactsRequest(oemId, aid, id, flag, name, value, detail);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (GetWebmailContactsResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a UserRedirectRequest with oemId, flag, code, type and values. A null is placed
	 * between values and text, so that request field is always null when built here.
	 */
	public UserRedirectResponse fetchGroups(Integer flag, Integer code, Integer type, Collection values, String text) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			UserRedirectRequest request = new UserRedirectRequest(oemId, flag, code, type, values, null, text);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (UserRedirectResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a UserValidateRequest with oemId and the given collection.
	 */
	public UserValidateResponse fetchItems(Collection items) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			UserValidateRequest request = new UserValidateRequest(oemId, items);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (UserValidateResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}

	/**
	 * Sends a ProxyTestRequest with oemId, id, a fixed null, flag and aid. Unlike the other
	 * request methods, it prints a progress line before each step when verbose is on, so the
	 * console output shows which step was reached before a failure.
	 */
	public ProxyTestResponse testProxy(Integer id, Integer flag, String aid)	throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			if (verbose)
			{
				System.out.println("creating proxy test request");
			}
			
			ProxyTestRequest request = new ProxyTestRequest(oemId, id, null, flag, aid);
			 
			if (verbose)
			{
				// The codec and connector names come from the fields, so these lines show the
				// values in effect for this call.
				System.out.println("creating codec : " + codecName);
			}
			
			Codec codec =  CodecFactory.create(codecName);
			
			if (verbose)
			{
				System.out.println("creating connector from factory : " + connectorName);
			}
			
			if (verbose)
			{
				System.out.println("using address : " + address);
			}
			
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			if (verbose)
			{
				System.out.println("making request");
			}
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (ProxyTestResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a ProxySetRequest with oemId, type, id, version and the proxies collection in declared
	 * order.
	 */
	public ProxySetResponse fetchSet(Integer type, Integer id, Integer version, 	Collection proxies) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			ProxySetRequest request = new ProxySetRequest(oemId, type, id, version, proxies);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (ProxySetResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a GetUserNamesRequest with oemId and the given ids collection.
	 */
	public GetUserNamesResponse fetchBatch(Collection ids) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			GetUserNamesRequest request = new GetUserNamesRequest(oemId, ids);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (GetUserNamesResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a SearchUsersRequest with oemId and the hierarchy collection.
	 */
	public SearchUsersResponse fetchSelection(Collection hierarchy) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			SearchUsersRequest request = new SearchUsersRequest(oemId, hierarchy);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (SearchUsersResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a SendFeedbackRequest with oemId followed by code, id, uid, title, body and status in
	 * declared order.
	 */
	public SendFeedbackResponse fetchRows(Integer code, Integer id, Integer uid, String title, String body, Integer status) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			SendFeedbackRequest request = new SendFeedbackRequest(oemId, code, id, uid, title, body, status);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (SendFeedbackResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a WebSessionValidateRequest with oemId, flag, id, uid and aid in declared order.
	 */
	public WebSessionValidateResponse fetchRanking(Integer flag, Integer id, Integer uid, Integer aid) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			WebSessionValidateRequest request = new WebSessionValidateRequest(oemId, flag, id, uid, aid);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (WebSessionValidateResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a SetUserValuesRequest with oemId, flag, type, id and the userValues collection in
	 * declared order.
	 */
	public SetUserValuesResponse fetchUserValues(Integer flag, Integer type, Integer id, Collection userValues)	throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			SetUserValuesRequest request = new SetUserValuesRequest(oemId, flag, type, id, userValues);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (SetUserValuesResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a GetUserValuesRequest with oemId, id, flag, uid and the keys collection in declared
	 * order.
	 */
	public GetUserValuesResponse fetchSamples(	Integer id,
												Integer flag,
												Integer uid,
												Collection keys) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			GetUserValuesRequest request = new GetUserValuesRequest(oemId, id, flag, uid, keys);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (GetUserValuesResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}
	
	/**
	 * Sends a GetProxiesRequest with oemId, type, id, uid and targetId in declared order and
	 * expects a GetProxiesResponse back.
	 */
	public GetProxiesResponse fetchIds(Integer type, Integer id, Integer uid, Integer targetId) throws ClientException, CodedException, UnexpectedError
	{
		try
		{
			GetProxiesRequest request = new GetProxiesRequest(oemId, type, id, uid, targetId);
			
			Codec         codec =       CodecFactory.create(    codecName     );
			Handler handler = ConnectorFactory.createConnector(connectorName, address, proxy, passwordAuthentication, ntlmHost, ntlmDomain, verbose);
			
			logMessage(request);
			
			Response response = handler.process(request, codec);
			
			logMessage(response);
			
			return (GetProxiesResponse) response;
		}
		catch (ParsedDataException error)
		{
			rethrowServerException(error); // rethrow server exceptions
			
			throw new ClientException("exception communicating with the server", error); // not reached: rethrowServerException always throws
		}
		catch (Exception error)
		{
			throw new ClientException("exception communicating with the server", error);
		}
	}

}
