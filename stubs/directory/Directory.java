/*
 * Stand-in for the directory ("redirect") server: what it keeps and how it answers. It holds the
 * accounts, their values and details, the sessions and addresses of logged-in accounts, their
 * proxies, and the mail and feedback sent to it, and answers each request from that. The version
 * list and the CRC blocks come from the jars of a release folder, the URL list from a properties
 * file. Used by DirectoryServer.
 */
package directory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import qnext.a.a.b.xml.Codec;
import qnext.a.a.b.xml.CodecFactory;
import qnext.core.protocol.message.to.JarTo;
import qnext.core.protocol.message.to.ProxyTo;
import qnext.core.protocol.message.to.SearchItemTo;
import qnext.core.protocol.message.to.UrlTo;
import qnext.core.protocol.message.to.UserTo;
import qnext.core.protocol.message.to.UserValueTo;
import qnext.message.Response;
import qnext.message.response.CrcBlockResponse;
import qnext.message.response.CreateAccountResponse;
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

public class Directory {

	/** The error codes of the protocol this stand-in answers with. */
	static final int ERROR_UNKNOWN_MESSAGE = -1004;
	static final int ERROR_DATA_NOT_FOUND = -2001;
	static final int ERROR_INVALID_USERNAME = -2002;
	static final int ERROR_INVALID_PASSWORD = -2003;
	static final int ERROR_USERNAME_EXISTS = -2005;
	static final int ERROR_UNKNOWN_USER = -2012;
	static final int ERROR_INVALID_PARAMETER = -2032;

	/** Seconds between two pulses (user redirect requests) of a client. */
	private static final int PULSE_INTERVAL = 60;

	private static final String CONNECT_IN_FULL = "CONNECT_IN_FULL";

	/** The folders of a release that hold jars, as the client scans them. */
	private static final String[] RELEASE_FOLDERS = { "", "services", "skins", "skins/resources", "native", "resources" };

	/** A request the stand-in refuses, with the protocol's error code. */
	static class Refused extends Exception {
		final int code;

		Refused(int code) {
			super("error " + code);
			this.code = code;
		}
	}

	private static class Account {
		int uid;
		String name;
		String password;
		UserTo details;
		Map<String, byte[]> values = new LinkedHashMap<String, byte[]>();
		// the session, while logged in
		int sessionId;
		int privateId;
		String connectIn;
		String connectOut;
		String reportedIp;
		String detectedIp;
		Integer port;
		Collection proxies;
	}

	private final File dataFolder;
	private final File releaseFolder;
	private final Codec codec = CodecFactory.createDefault();
	private final SecureRandom random = new SecureRandom();

	private final Map<Integer, Account> accounts = new TreeMap<Integer, Account>();
	private final List<SendStockMessageRequest> mail = new ArrayList<SendStockMessageRequest>();
	private final List<SendFeedbackRequest> feedback = new ArrayList<SendFeedbackRequest>();
	private int nextUid = 1001;
	private int nextSessionId = 1;

	/**
	 * @param dataFolder where the accounts are kept between runs and urls.properties is read
	 *  from, or null to keep them in memory only
	 * @param releaseFolder the release whose jars the version list names, or null for none
	 */
	public Directory(File dataFolder, File releaseFolder) throws IOException {
		this.dataFolder = dataFolder;
		this.releaseFolder = releaseFolder;
		if (dataFolder != null) {
			dataFolder.mkdirs();
			load();
		}
	}

	/**
	 * Answers one request; detectedIp is the address the request came from.
	 */
	public synchronized Response answer(Response request, String detectedIp) throws Refused, IOException {
		if (request instanceof VersionListRequest) {
			return new VersionListResponse(releaseJars());
		}
		if (request instanceof UrlListRequest) {
			return urlList();
		}
		if (request instanceof CreateAccountRequest) {
			return createAccount((CreateAccountRequest) request);
		}
		if (request instanceof LoginAccountRequest) {
			return login((LoginAccountRequest) request, detectedIp);
		}
		if (request instanceof LogoutAccountRequest) {
			Account account = account(((LogoutAccountRequest) request).getUid());
			account.sessionId = 0;
			return new LogoutAccountResponse();
		}
		if (request instanceof SetUserValuesRequest) {
			SetUserValuesRequest values = (SetUserValuesRequest) request;
			Account account = account(values.getUid());
			if (values.getUserValues() == null) {
				throw new Refused(ERROR_INVALID_PARAMETER);
			}
			for (Iterator iter = values.getUserValues().iterator(); iter.hasNext(); ) {
				UserValueTo value = (UserValueTo) iter.next();
				account.values.put(value.getDataKey(), value.getDataValue());
			}
			save();
			return new SetUserValuesResponse();
		}
		if (request instanceof GetUserValuesRequest) {
			GetUserValuesRequest values = (GetUserValuesRequest) request;
			return new GetUserValuesResponse(userValues(account(values.getUid()), values.getValueKeys()));
		}
		if (request instanceof SetUserDetailsRequest) {
			SetUserDetailsRequest details = (SetUserDetailsRequest) request;
			Account account = account(details.getUid());
			if (details.getUser() == null) {
				throw new Refused(ERROR_INVALID_PARAMETER);
			}
			account.details = details.getUser();
			// the account's password travels in the department field (Redirect.accountUpdate); it is
			// kept as the password only, not among the details that searches answer with
			if (details.getUser().getDepartment() != null && details.getUser().getDepartment().length() > 0) {
				account.password = details.getUser().getDepartment();
				account.details.setDepartment(null);
			}
			save();
			return new SetUserDetailsResponse();
		}
		if (request instanceof UserRedirectRequest) {
			return redirect((UserRedirectRequest) request);
		}
		if (request instanceof UserValidateRequest) {
			return validate((UserValidateRequest) request);
		}
		if (request instanceof ProxySetRequest) {
			ProxySetRequest proxies = (ProxySetRequest) request;
			account(proxies.getUid()).proxies = proxies.getProxyList();
			return new ProxySetResponse();
		}
		if (request instanceof GetProxiesRequest) {
			return proxies((GetProxiesRequest) request);
		}
		if (request instanceof ProxyTestRequest) {
			Account account = account(((ProxyTestRequest) request).getUid());
			return new ProxyTestResponse(Boolean.valueOf(account.sessionId == 0 || !CONNECT_IN_FULL.equals(account.connectIn)));
		}
		if (request instanceof GetUserNamesRequest) {
			return userNames((GetUserNamesRequest) request);
		}
		if (request instanceof SearchUsersRequest) {
			return search((SearchUsersRequest) request);
		}
		if (request instanceof WebSessionValidateRequest) {
			// valid while the visiting account is logged in
			Account visitor = accounts.get(((WebSessionValidateRequest) request).getSessionId());
			return new WebSessionValidateResponse(Boolean.valueOf(visitor != null && visitor.sessionId != 0));
		}
		if (request instanceof SendStockMessageRequest) {
			SendStockMessageRequest message = (SendStockMessageRequest) request;
			account(message.getUid());
			if (message.getRecipients() == null || message.getRecipients().isEmpty()) {
				throw new Refused(ERROR_INVALID_PARAMETER);
			}
			mail.add(message);
			return new SendStockMessageResponse();
		}
		if (request instanceof GetWebmailContactsRequest) {
			return mailContacts(account(((GetWebmailContactsRequest) request).getUid()));
		}
		if (request instanceof SendFeedbackRequest) {
			feedback.add((SendFeedbackRequest) request);
			return new SendFeedbackResponse();
		}
		if (request instanceof CrcBlockRequest) {
			return crcBlock((CrcBlockRequest) request);
		}
		throw new Refused(ERROR_UNKNOWN_MESSAGE);
	}

	/** The mail sent through this server so far, oldest first. */
	public synchronized List<SendStockMessageRequest> getMail() {
		return new ArrayList<SendStockMessageRequest>(mail);
	}

	private Account account(Integer uid) throws Refused {
		Account account = (uid == null) ? null : accounts.get(uid);
		if (account == null) {
			throw new Refused(ERROR_UNKNOWN_USER);
		}
		return account;
	}

	private Response createAccount(CreateAccountRequest request) throws Refused, IOException {
		String name = request.getUserName();
		if (name == null || name.trim().length() == 0) {
			throw new Refused(ERROR_INVALID_USERNAME);
		}
		if (request.getPassword() == null || request.getPassword().length() == 0) {
			throw new Refused(ERROR_INVALID_PASSWORD);
		}
		for (Account other : accounts.values()) {
			if (other.name.equalsIgnoreCase(name)) {
				throw new Refused(ERROR_USERNAME_EXISTS);
			}
		}
		Account account = new Account();
		account.uid = nextUid++;
		account.name = name;
		account.password = request.getPassword();
		accounts.put(account.uid, account);
		save();
		return new CreateAccountResponse(account.uid);
	}

	private Response login(LoginAccountRequest request, String detectedIp) throws Refused {
		Account account = account(request.getUid());
		if (!account.password.equals(request.getPassword())) {
			throw new Refused(ERROR_INVALID_PASSWORD);
		}
		account.sessionId = nextSessionId++;
		account.privateId = 1 + random.nextInt(Integer.MAX_VALUE - 1);
		account.connectIn = request.getConnectLevelIn();
		account.connectOut = request.getConnectLevelOut();
		// the client reports its own address in one of the two fields
		account.reportedIp = (request.getReportedIp() != null) ? request.getReportedIp() : request.getDetectedIp();
		account.detectedIp = detectedIp;
		account.port = request.getPort();
		
		// the other accounts last seen at the same address
		ArrayList<Integer> local = new ArrayList<Integer>();
		for (Account other : accounts.values()) {
			if (other != account && other.detectedIp != null && other.detectedIp.equals(detectedIp)) {
				local.add(other.uid);
			}
		}
		return new LoginAccountResponse(account.sessionId, account.privateId,
				userValues(account, request.getUserValueKeys()), local);
	}

	/**
	 * The account's values for the given keys, in their order; keys without a value are left
	 * out. Null keys give every value.
	 */
	private Collection userValues(Account account, Collection keys) {
		ArrayList<UserValueTo> values = new ArrayList<UserValueTo>();
		Collection wanted = (keys == null) ? account.values.keySet() : keys;
		for (Iterator iter = wanted.iterator(); iter.hasNext(); ) {
			String key = (String) iter.next();
			byte[] data = account.values.get(key);
			if (data != null) {
				UserValueTo value = new UserValueTo();
				value.setMasterUserId(account.uid);
				value.setDataKey(key);
				value.setDataValue(data);
				values.add(value);
			}
		}
		return values;
	}

	/**
	 * The pulse of a client: notes the address it reports and tells it where the accounts it
	 * asks about can be reached.
	 */
	private Response redirect(UserRedirectRequest request) throws Refused {
		Account account = account(request.getUid());
		boolean ipChanged = false;
		if (request.getReportedIp() != null && account.sessionId != 0) {
			ipChanged = account.reportedIp != null && !account.reportedIp.equals(request.getReportedIp());
			account.reportedIp = request.getReportedIp();
		}
		ArrayList<UserTo> contacts = new ArrayList<UserTo>();
		if (request.getUidList() != null) {
			for (Iterator iter = request.getUidList().iterator(); iter.hasNext(); ) {
				Account other = accounts.get(iter.next());
				if (other != null && other.sessionId != 0) {
					contacts.add(address(other));
				}
			}
		}
		UserRedirectResponse response = new UserRedirectResponse();
		response.setRestart(Boolean.FALSE);
		response.setShutdown(Boolean.FALSE);
		response.setUpdatesAvailable(Boolean.FALSE);
		response.setUpdatesRequired(Boolean.FALSE);
		response.setIpChanged(Boolean.valueOf(ipChanged));
		response.setPulseInterval(PULSE_INTERVAL);
		response.setContactList(contacts);
		return response;
	}

	/**
	 * A logged-in account as its peers see it, in the fields the codec carries the session,
	 * connect levels, addresses and port in.
	 */
	private UserTo address(Account account) {
		UserTo user = new UserTo();
		user.setUserId(account.uid);
		user.setLogin(account.name);
		user.setGroupId(account.sessionId);
		user.setFirstName(account.connectIn);
		user.setLastName(account.connectOut);
		user.setEmail(account.reportedIp);
		user.setPhone(account.detectedIp);
		user.setRoleId(account.port);
		user.setProxies(account.proxies);
		return user;
	}

	/**
	 * Each user asked about comes back with its session id when it is logged in with that
	 * session, else with session 0.
	 */
	private Response validate(UserValidateRequest request) {
		ArrayList<UserTo> validated = new ArrayList<UserTo>();
		if (request.getUsers() != null) {
			for (Iterator iter = request.getUsers().iterator(); iter.hasNext(); ) {
				UserTo asked = (UserTo) iter.next();
				Account account = accounts.get(asked.getUserId());
				UserTo user = new UserTo();
				user.setUserId(asked.getUserId());
				boolean valid = account != null && account.sessionId != 0 && asked.getGroupId() != null
						&& asked.getGroupId().intValue() == account.sessionId;
				user.setGroupId(valid ? account.sessionId : 0);
				validated.add(user);
			}
		}
		return new UserValidateResponse(validated);
	}

	/**
	 * The logged-in accounts that take incoming connections and can relay for the asking one,
	 * at most as many as asked for.
	 */
	private Response proxies(GetProxiesRequest request) throws Refused {
		Account account = account(request.getUid());
		int wanted = (request.getNumProxies() == null) ? Integer.MAX_VALUE : request.getNumProxies();
		ArrayList<UserTo> users = new ArrayList<UserTo>();
		for (Account other : accounts.values()) {
			if (users.size() < wanted && other != account && other.sessionId != 0 && CONNECT_IN_FULL.equals(other.connectIn)) {
				users.add(address(other));
			}
		}
		return new GetProxiesResponse(users);
	}

	private Response userNames(GetUserNamesRequest request) {
		ArrayList<UserTo> users = new ArrayList<UserTo>();
		if (request.getUidList() != null) {
			for (Iterator iter = request.getUidList().iterator(); iter.hasNext(); ) {
				Account account = accounts.get(iter.next());
				if (account != null) {
					UserTo user = new UserTo();
					user.setUserId(account.uid);
					user.setLogin(account.name);
					users.add(user);
				}
			}
		}
		return new GetUserNamesResponse(users);
	}

	/**
	 * Matches each account's name and details against the criteria: all of them, or any of them
	 * when an item has the operator OR; exact matches ignore case, the others look for the value
	 * inside the field. An account that does not share its e-mail address is listed without it,
	 * except to a lookup of one account by its number (how the client reads its own account's
	 * details for Edit Account, which would otherwise save the address empty).
	 */
	private Response search(SearchUsersRequest request) {
		ArrayList<UserTo> found = new ArrayList<UserTo>();
		Collection items = (request.getSearchItems() == null) ? new ArrayList() : request.getSearchItems();
		boolean any = false;
		for (Iterator iter = items.iterator(); iter.hasNext(); ) {
			any |= "OR".equalsIgnoreCase(((SearchItemTo) iter.next()).getOperator());
		}
		SearchItemTo first = items.isEmpty() ? null : (SearchItemTo) items.iterator().next();
		boolean lookup = items.size() == 1 && "UID".equals(first.getFieldName()) && Boolean.TRUE.equals(first.getExactMatch());
		for (Account account : accounts.values()) {
			Map<String, String> fields = searchFields(account);
			boolean matches = !any;
			for (Iterator iter = items.iterator(); iter.hasNext(); ) {
				SearchItemTo item = (SearchItemTo) iter.next();
				String field = fields.get(item.getFieldName());
				String value = item.getFieldValue();
				boolean match = field != null && value != null && (Boolean.TRUE.equals(item.getExactMatch())
						? field.equalsIgnoreCase(value) : field.toLowerCase().contains(value.toLowerCase()));
				matches = any ? (matches || match) : (matches && match);
			}
			if (matches && !items.isEmpty()) {
				UserTo user = (account.details == null) ? new UserTo() : copyOf(account.details);
				user.setUserId(account.uid);
				user.setLogin(account.name);
				if (Boolean.FALSE.equals(user.getActive()) && !lookup) {
					user.setAddress(null);
				}
				found.add(user);
			}
		}
		return new SearchUsersResponse(found);
	}

	/**
	 * The searchable fields by the names the client searches for; the details keep each one in the
	 * property the codec carries that name in.
	 */
	private Map<String, String> searchFields(Account account) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("UID", String.valueOf(account.uid));
		fields.put("USER_NAME", account.name);
		UserTo details = account.details;
		if (details != null) {
			fields.put("FIRST_NAME", details.getTitle());
			fields.put("LAST_NAME", details.getMobile());
			fields.put("MIDDLE_NAME", details.getFax());
			fields.put("EMAIL", details.getAddress());
			fields.put("COUNTRY", details.getCity());
			fields.put("CITY", details.getZip());
			fields.put("PROVINCE", details.getCountry());
			fields.put("ADDRESS", details.getLocale());
			fields.put("HOME_PHONE", details.getStatus());
			fields.put("CELL_PHONE", details.getPassword());
			fields.put("BUSINESS_PHONE", details.getToken());
			fields.put("FAX_NUMBER", details.getNickname());
			fields.put("MALE", (details.getLocked() == null) ? null : details.getLocked().toString());
		}
		return fields;
	}

	/**
	 * The addresses the account has mailed through this server, each named as the mail named it.
	 */
	private Response mailContacts(Account account) {
		Map<String, UserTo> contacts = new LinkedHashMap<String, UserTo>();
		for (SendStockMessageRequest message : mail) {
			if (message.getUid() != null && message.getUid().intValue() == account.uid) {
				for (Iterator iter = message.getRecipients().iterator(); iter.hasNext(); ) {
					String address = (String) iter.next();
					Object name = (message.getSubMap() == null) ? null : message.getSubMap().get("[%%SUPPLIED_TO_NAME%%]");
					UserTo contact = new UserTo();
					contact.setLogin((name == null) ? address : name.toString());
					contact.setAddress(address);
					contacts.put(address, contact);
				}
			}
		}
		return new GetWebmailContactsResponse(new ArrayList<UserTo>(contacts.values()));
	}

	/**
	 * The URL list of urls.properties in the data folder: each "CODE=address" line is one URL,
	 * and the addresses of the update servers are listed, ';'-separated, under UPDATE_SERVERS.
	 */
	private Response urlList() throws IOException {
		Properties entries = new Properties();
		File file = (dataFolder == null) ? null : new File(dataFolder, "urls.properties");
		if (file != null && file.isFile()) {
			InputStream in = new FileInputStream(file);
			try {
				entries.load(in);
			}
			finally {
				in.close();
			}
		}
		ArrayList<UrlTo> urls = new ArrayList<UrlTo>();
		ArrayList<String> updateServers = new ArrayList<String>();
		int id = 1;
		for (String code : new TreeMap<Object, Object>(entries).keySet().toArray(new String[0])) {
			String value = entries.getProperty(code).trim();
			if (code.equals("UPDATE_SERVERS")) {
				for (String server : value.split(";")) {
					if (server.trim().length() > 0) {
						updateServers.add(server.trim());
					}
				}
			}
			else {
				UrlTo url = new UrlTo();
				url.setId(id++);
				url.setCode(code);
				url.setDestination(value);
				urls.add(url);
			}
		}
		return new UrlListResponse(urls, updateServers);
	}

	/**
	 * The jars of the release folder, each with its path in the release, its size and the
	 * Jar-Version of its manifest; jars without one are left out.
	 */
	private Collection releaseJars() throws IOException {
		ArrayList<JarTo> jars = new ArrayList<JarTo>();
		if (releaseFolder == null) {
			return jars;
		}
		for (String folder : RELEASE_FOLDERS) {
			File[] files = new File(releaseFolder, folder).listFiles();
			if (files == null) {
				continue;
			}
			java.util.Arrays.sort(files);
			for (File file : files) {
				if (!file.isFile() || !file.getName().endsWith(".jar")) {
					continue;
				}
				JarFile jar = new JarFile(file);
				try {
					Manifest manifest = jar.getManifest();
					String version = (manifest == null) ? null : manifest.getMainAttributes().getValue("Jar-Version");
					if (version != null) {
						JarTo to = new JarTo();
						to.setJarId(jars.size() + 1);
						to.setJarName(file.getName());
						to.setJarPath((folder.length() == 0) ? file.getName() : folder + "/" + file.getName());
						to.setJarVersion(version);
						to.setFileSize((int) file.length());
						to.setLastUpdate(new java.util.Date(file.lastModified()));
						jars.add(to);
					}
				}
				finally {
					jar.close();
				}
			}
		}
		return jars;
	}

	/**
	 * The CRC block of a release jar, named by its path in the release, at the version asked for:
	 * "entry.class=CRC32;" for each class it holds, the CRC of the class's bytes.
	 */
	private CrcBlockResponse crcBlock(CrcBlockRequest request) throws IOException, Refused {
		File file = (releaseFolder == null || request.getJarName() == null) ? null : new File(releaseFolder, request.getJarName());
		if (file == null || !file.isFile()) {
			throw new Refused(ERROR_DATA_NOT_FOUND);
		}
		StringBuilder block = new StringBuilder();
		JarFile jar = new JarFile(file);
		try {
			Manifest manifest = jar.getManifest();
			String version = (manifest == null) ? null : manifest.getMainAttributes().getValue("Jar-Version");
			if (version == null || !version.equals(request.getJarVersion())) {
				throw new Refused(ERROR_DATA_NOT_FOUND);
			}
			for (java.util.Enumeration<java.util.jar.JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
				java.util.jar.JarEntry entry = entries.nextElement();
				if (entry.getName().endsWith(".class")) {
					block.append(entry.getName()).append('=').append(entry.getCrc()).append(';');
				}
			}
		}
		finally {
			jar.close();
		}
		return new CrcBlockResponse(block.toString().getBytes("UTF-8"));
	}

	private UserTo copyOf(UserTo user) {
		try {
			return ((SetUserDetailsRequest) codec.decode(codec.serialize(new SetUserDetailsRequest(null, null, null, null, user)))).getUser();
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Accounts, values and details are kept in accounts.properties; the details as the codec
	 * writes them.
	 */
	private void load() throws IOException {
		File file = new File(dataFolder, "accounts.properties");
		if (!file.isFile()) {
			return;
		}
		Properties stored = new Properties();
		InputStream in = new FileInputStream(file);
		try {
			stored.load(in);
		}
		finally {
			in.close();
		}
		nextUid = Integer.parseInt(stored.getProperty("next.uid", String.valueOf(nextUid)));
		for (String key : stored.stringPropertyNames()) {
			if (key.startsWith("account.") && key.endsWith(".name")) {
				Account account = new Account();
				account.uid = Integer.parseInt(key.substring("account.".length(), key.length() - ".name".length()));
				account.name = stored.getProperty(key);
				account.password = stored.getProperty("account." + account.uid + ".password");
				String details = stored.getProperty("account." + account.uid + ".details");
				if (details != null) {
					try {
						account.details = ((SetUserDetailsRequest) codec.decode(Base64.getDecoder().decode(details))).getUser();
					}
					catch (Exception e) {
						throw new IOException("unreadable details of account " + account.uid, e);
					}
				}
				accounts.put(account.uid, account);
			}
		}
		for (String key : stored.stringPropertyNames()) {
			if (key.startsWith("value.")) {
				int dot = key.indexOf('.', "value.".length());
				Account account = accounts.get(Integer.valueOf(key.substring("value.".length(), dot)));
				if (account != null) {
					account.values.put(key.substring(dot + 1), Base64.getDecoder().decode(stored.getProperty(key)));
				}
			}
		}
	}

	private void save() throws IOException {
		if (dataFolder == null) {
			return;
		}
		Properties stored = new Properties();
		stored.setProperty("next.uid", String.valueOf(nextUid));
		for (Account account : accounts.values()) {
			stored.setProperty("account." + account.uid + ".name", account.name);
			stored.setProperty("account." + account.uid + ".password", account.password);
			if (account.details != null) {
				try {
					byte[] details = codec.serialize(new SetUserDetailsRequest(null, null, null, account.uid, account.details));
					stored.setProperty("account." + account.uid + ".details", Base64.getEncoder().encodeToString(details));
				}
				catch (Exception e) {
					throw new IOException("details of account " + account.uid + " not written", e);
				}
			}
			for (Map.Entry<String, byte[]> value : account.values.entrySet()) {
				stored.setProperty("value." + account.uid + "." + value.getKey(), Base64.getEncoder().encodeToString(value.getValue()));
			}
		}
		OutputStream out = new FileOutputStream(new File(dataFolder, "accounts.properties"));
		try {
			stored.store(out, "directory server stand-in: accounts");
		}
		finally {
			out.close();
		}
	}
}
