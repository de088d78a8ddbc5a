/*
 * Central server object of the client. The constructor installs a security manager and loads the
 * redirect layer and settings. It then fills ServiceManager lists with prototype plug-in objects,
 * from the main jar and from every jar in the services directory. startServices runs later, once a
 * skin and an account exist. It restores persisted state from the skinAccess cookie store,
 * initializes the plug-ins and writes config.xml. The connect methods create ConnectionInitiator
 * workers through pluginController, and reconnectServer ties them to the listener on the
 * configured port. Friend and ban lists go to the redirect layer as space-separated token strings
 * built by appendNodeTree and merged back by applyServerLists; beginBatch and endBatch hold these
 * uploads back until the outermost batch ends.
 */
package qnext.client.server;

import com.zalrelix.cache.CacheManager;
import com.zalrelix.dependent.NativeLink;
import com.zalrelix.sax.Utility;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.Skin;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.UserDictionary;
import com.zalrelix.spellchecker.WordDictionary;
import com.zalrelix.utility.NetworkHosts;
import com.zalrelix.utility.Toolbox;
import com.sun.media.JMFSecurityManager;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.UnknownHostException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.PeerConstants;
import qnext.client.PluginListLoader;
import qnext.client.ExternalClassLoader;
import qnext.client.PropertiesFile;
import qnext.client.JarUtil;
import qnext.client.Qnext;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventHandler;
import qnext.client.events.PeerEventListener;
import qnext.client.implement.HTTPApplication;
import qnext.client.implement.LiveZonePanel;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.implement.PeerService;
import qnext.client.internal.ParserExtension;
import qnext.client.internal.PeerDataParser;
import qnext.client.internal.QNextServerLayer;
import qnext.client.live.HTTPCommandParser;
import qnext.client.live.JavaHTTPWrapper;
import qnext.client.live.Quickstart;
import qnext.client.pending.PeerNodeEventPersist;
import qnext.client.pending.PendingManager;
import qnext.client.server.parser.PeerData;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.ColonTokens;
import qnext.client.user.ConnectionManager;
import qnext.client.user.HostAddress;
import qnext.client.user.NodeEntry;
import qnext.client.user.NodeEvent;
import qnext.client.user.NodeEventMonitor;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.PeerServiceSession;
import qnext.client.user.TemporaryNode;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.user.ZoneManager;
import qnext.services.api.ClientAPI;
import qnext.services.api.ConfigurationAPI;
import qnext.services.api.HTTPAPI;
import qnext.services.api.LiveExtensionAPI;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.ServiceAPI;
import qnext.services.api.SkinAPI;
import qnext.services.emoticon.EmoticonManager;
import qnext.services.peernode.ClientSubscriberList;

/**
 * Registers itself with its own eventHandler in the constructor, so updateEvent receives every
 * PeerEvent fired through that handler.
 */
public final class QNextServer implements PeerEventListener{

	/**
	 * Values returned by classifyConnection, checkSubnet and getNetworkRelation;
	 * classifyConnection also returns a bare 2 for peers that are neither the own account nor on
	 * the local network.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_LOCAL = 1;

	/**
	 * Keys into the skinAccess cookie store; startServices reads the saved contents under each key
	 * and then registers the live object under the same key.
	 */
	private final static String USER_DICTIONARY_KEY = "UserDictionary";
	private final static String PENDING_MANAGER_KEY = "PendingManager";
	private final static String NODE_EVENT_PERSIST_KEY = "PeerNodeEventPersist";


    /**
     * All three avatar images must be present in the cookie store; startServices passes none of
     * them to PeerDescriptionStore if any one is missing.
     */
    public final static String avatarSmallKey = "AccountAvatarSmall";
    public final static String avatarKey = "AccountAvatar";
    public final static String avatarLargeKey = "AccountAvatarLarge";

	public static final int CONNECT_DIRECT = 0;
	public static final int CONNECT_PROXY = 1;
	public static final int CONNECT_REVERSE = 2;
	public static final int CONNECT_RELAY = 3;

	/**
	 * Lets the anonymous Runnables below hand the server to dialog constructors, where a bare this
	 * would be the Runnable itself.
	 */
	private QNextServer self = this;
	/**
	 * Replaced on every refreshRedirectLayer call and left null when loading fails; AccountUpdater
	 * threads read it when they run, not when they are created.
	 */
	public QNextServerLayer redirectLayer = null;
	/**
	 * Sent to the redirect layer only inside loadRedirectLayer, so a new id reaches the layer
	 * after the next refreshRedirectLayer; writeConfig writes it as <oem>.
	 */
	private int oemId = 1000;

	protected ThreadGroup socketThreads = new ThreadGroup("Qnext Socket Threads");
	protected ThreadGroup connectionInitiators = new ThreadGroup("Qnext Connection Initiators");
	/**
	 * Handed to NativeLink in the constructor; throttleThreads below groups the four bandwidth
	 * writer threads.
	 */
	public final ThreadGroup utilityThreads = new ThreadGroup("Qnext Utility Threads");
	protected final ThreadGroup throttleThreads = new ThreadGroup("Qnext Throttle Threads");

	/**
	 * Tokens switched on for isDebugEnabled; addDebugToken keeps it free of duplicates and
	 * writeConfig saves it under <debug>.
	 */
	public ArrayList debugTokens = new ArrayList();
	public ApplicationBridgeImpl applicationBridge = new ApplicationBridgeImpl(this);

	/**
	 * Maps a jar path to the class names found by scanning that jar, so loadExtensions opens each
	 * jar at most once for scanning.
	 */
	private Hashtable pluginFileNodes = new Hashtable();
	/**
	 * One ExternalClassLoader per jar path, created by getPluginLoader; findServiceClass tries
	 * every loader stored here.
	 */
	private Hashtable pluginLoaders = new Hashtable();


	private qnext.gui.CustomTabbedPane zoneTabs = new qnext.gui.CustomTabbedPane();
	private qnext.gui.CustomTabbedPane layoutTabs = new qnext.gui.CustomTabbedPane();

	public PeerGroup connectionManager = new PeerGroup(this);
	private qnext.client.layout.ItemRegistry memberManager =
		new qnext.client.layout.ItemRegistry(this);

	//Contains all of the user accounts
	private ConnectionManager userAccounts =
		new ConnectionManager(this);

	private qnext.client.zone.ZonePanelManager zoneManager =
		new qnext.client.zone.ZonePanelManager(this);

	private PulseManager pluginController = new PulseManager(this);

	/**
	 * Pending peer requests keyed by object id; failPendingNode removes an entry and reports
	 * failure to its callback.
	 */
	private ChannelList peerRequests = new ChannelList(this);

	private KeepAliveThread keepAlive=null;
	/**
	 * Each manager holds one prototype instance per plug-in class; the find methods match an
	 * identification against these and return a new instance of the matching class.
	 */
	private ServiceManager dataParsers=null;
	private ServiceManager hostServices = null;
	private ServiceManager hostConfigurations = null;
	private ServiceManager hostClients = null;
	private ServiceManager nodeMenus = null;
	private ServiceManager parserExtensions = null;
	private ServiceManager httpApplications = null;
	private ServiceManager liveExtensions = null;
	private JTextPane statusPane=null;
    /**
     * The tree root's user object is the server itself, so its label comes from toString.
     */
    private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(this);
    private GenericTreeModel treeModel = new GenericTreeModel(rootNode);


	/**
	 * Used as a plain string prefix (for example baseDir + "dictionaries/"), so it must end with a
	 * path separator; updateServerVersion also strips it from jar paths.
	 */
	private String baseDir = "";
	private String jarPath = "";
	public EventLogger eventLogger = new EventLogger(this);


	/**
	 * Cookie store used by startServices; startLoading must run before any getCookieData call
	 * there.
	 */
	private InstanceDataMonitor skinAccess = new InstanceDataMonitor(this);
	private JFrame mainFrame = null;

	public qnext.client.udp.UdpManager udpManager =
		new qnext.client.udp.UdpManager(this);

	public Cursor busyCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	public Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);

	public qnext.client.version.VersionScanner versionScanner = null;

	public Skin skin = null;

	public String language = null;

	//Reference to the client qnext so that client properties can be accessed
	public Qnext qnextApp = null;

	//Contains all of the words used for spell checking
	public WordDictionary wordDictionary = null;
	public SpellChecker spellChecker = null;
	public UserDictionary userDictionary = null;

	private String redirectType = "Redirect";
	private String skinName = "brockton";
	private String oemSkinName = "";

	public ConnectionThrottle connectionThrottle = new ConnectionThrottle(this);

	public qnext.client.url.UrlConnector urlFactory =
	  new qnext.client.url.UrlConnector(this);

	public qnext.client.search.SearchWindow searchEngine=null;

	public qnext.client.udp.TestConnector qnextFactory =
	  new qnext.client.udp.TestConnector(this);


	private JFileChooser fileChooser=null;
	public ChildConnectPool directoryService = new ChildConnectPool(this);
	public UrlSettings urlSettings = new UrlSettings(this);

	public PendingManager pendingManager = null;
	public PeerNodeEventPersist nodeEventPersist = null;

	/**
	 * Passed to JarUtil.verifyJarSignatures for every jar in the services directory.
	 */
	private PublicKey[] signingKeys = null;

	public final static NetworkHosts networkHosts = new NetworkHosts();

	public CacheManager cacheManager = null;
	public final NodeEventMonitor nodeEventMonitor = new NodeEventMonitor(this);

	private qnext.client.properties.PropertyDialog accountPropertiesDialog = null;
	private qnext.client.properties.NodeZonePropertiesDialog nodePropertiesDialog =  null;
	private qnext.client.properties.ZonePropertiesDialog zonePropertiesDialog = null;

	public NativeLink nativeLink = null;
	public final PeerEventHandler eventHandler = new PeerEventHandler();

	/**
	 * Started by reconnectServer and halted in shutdown.
	 */
	private MaintenanceThread throttleCheck = null;
	/**
	 * Becomes true only at the end of a startServices call that gets past the connection step.
	 */
	private boolean initialized = false;
	/**
	 * getThrottle picks one of these four writers by mode; writeConfig saves the internet, local
	 * and proxy writers under <bandwidth> and leaves out the localhost writer.
	 */
	private ThrottledWriterThread proxyThrottle = new ThrottledWriterThread(throttleThreads, "Bandwidth Throttle - Proxy subscribers",
		true, 20480);
	private ThrottledWriterThread lanThrottle = new ThrottledWriterThread(throttleThreads, "Bandwidth Throttle - Local area network",
		false, 10240);
	private ThrottledWriterThread internetThrottle = new ThrottledWriterThread(throttleThreads, "Bandwidth Throttle - Internet",
		false, 10240);
	private ThrottledWriterThread localhostThrottle = new ThrottledWriterThread(throttleThreads, "Bandwidth Throttle - Localhost",
		false, 10240);

	private qnext.client.policy.SecurityPolicyManager securityManager = new qnext.client.policy.SecurityPolicyManager(this);
    private static boolean debugMode = false;

    private PeerNodeClient localNode = null;
    private EmoticonManager emoticonManager = null;
    private qnext.client.dialog.PortStatusDialog dialogLayer = null;
    private qnext.client.settings.UserSettings userSettings = null;

   /**
    * batchDepth counts nested beginBatch calls; while it is above zero, pushUserConfig only raises
    * pendingUserUpdates, and endBatch turns those into a single upload.
    */
   private int batchDepth = 0;
   private int pendingUserUpdates = 0;

   private qnext.client.pending2.ConnectionTracker connectionTracker =
       new qnext.client.pending2.ConnectionTracker(this);
   private PluginListLoader loaderLive = null;

   //Contains a list of all clients who are subscribed for status updates
   private ClientSubscriberList clientSubscribers = new ClientSubscriberList();
   private JavaHTTPWrapper javaHttpWrapper = null;
   private Quickstart quickstart = null;
   private HTTPCommandParser httpCommandParser = new HTTPCommandParser(this);
   /**
    * Set through setClosing; connectNode refuses to start workers once it is true.
    */
   private boolean closing = false;

   private qnext.client.pending2.NetworkProbe networkProbe = new qnext.client.pending2.NetworkProbe(this);
   private qnext.client.http.HTTPServiceRegistry httpClient = new qnext.client.http.HTTPServiceRegistry();
   private qnext.gui.contacts.StatusIconSet contactsModel = new qnext.gui.contacts.StatusIconSet();

	/**
	 * Order matters here: the security manager goes in before any plug-in code is loaded, baseDir
	 * must be set before loadExternalServices, and the ServiceManagers must exist before external
	 * jars add to them.
	 */
	public QNextServer(Qnext qnextApp, PublicKey[] signingKeys, String srcDir, String basePath){

		this.qnextApp = qnextApp;
		this.signingKeys = signingKeys;

		try{

		    // Any Throwable while getting JMF security or installing the policy manager ends the
		    // process with status 2, so no plug-in ever runs without it.
		    JMFSecurityManager.getJMFSecurity();
			System.setSecurityManager(securityManager);

	    }catch(Throwable t){

			t.printStackTrace();
			System.exit(2);

		}

 		// Loaded before loadExternalServices, which reads each jar's trust level from the policy
 		// store.
 		securityManager.loadSecurityXml();

		try{

		   // A failing NativeLink is ignored and leaves nativeLink null.
		   this.nativeLink = new NativeLink(utilityThreads, true);

		}catch(Exception e){
		}

		this.userSettings = new qnext.client.settings.UserSettings(this);
		// The property value becomes the class-name suffix in loadRedirectLayer; with no property
		// set, qnext.client.redirect.Redirect is loaded.
		this.setRedirectType(PropertiesFile.getProperty("redirect", "Redirect"));
		// redirectLayer is still null at this point, so the layer gets the built-in default server
		// chosen by debug mode.
		this.refreshRedirectLayer();
		this.userSettings.initialize();
		this.userSettings.setMode(1);
		this.loaderLive = new PluginListLoader(this);
        PeerNodeEventPersist.setServer(this);
		qnextApp.setSplashMessage(Qnext.getString("splash.loading.internal"));

		// Must be set before loadExternalServices, whose updateServerVersion strips getBaseDir()
		// from each jar path.
		baseDir = srcDir;
		jarPath = basePath;

		versionScanner = new qnext.client.version.VersionScanner(this, srcDir);
		eventHandler.addListener(this);

		// Internal parsers come from the main jar through the system class loader: classes whose
		// dotted names start with qnext.client.server.parser and implement PeerDataParser.
		dataParsers=loadExtensions(basePath,
			"qnext.client.server.parser",
			"qnext.client.internal.PeerDataParser",
			"", false, null);

        // These four start empty and are filled only by loadExternalServices, so they must exist
        // before it runs.
        httpApplications = new ServiceManager();

		hostClients = new ServiceManager();
		hostServices = new ServiceManager();
		hostConfigurations = new ServiceManager();
		nodeMenus = new ServiceManager();

		// Created before loadExternalServices because external jars append their live panels to
		// this same manager.
		liveExtensions = loadExtensions(basePath,
			"qnext.client.live",
			"qnext.client.implement.LiveZonePanel",
			"", false, null);

		parserExtensions = loadExtensions(basePath,
			"qnext.client.server.parser.extension",
			"qnext.client.internal.ParserExtension",
			"", false, null);

		qnextApp.setSplashMessage(Qnext.getString("splash.loading.external"));
		// External jars come last, after every manager they add to exists.
		loadExternalServices(srcDir);

		zoneTabs.addChangeListener(zoneManager);
		qnextApp.setSplashMessage(Qnext.getString("splash.server.initialization"));

	}


	public void connectToRedirect(){

		// If the listener on the configured port cannot be opened, the process exits with -1.
		if(!this.connectionManager.connectPeer(getSettings().getPort(), true)) System.exit(-1);

		// In monitor mode with port 443, an extra listener on port 80 is opened; its failure is
		// not checked.
		if(qnext.client.settings.ClientSettings.getInstance().isMonitor() &&
            this.userSettings.getPort()  == 443){

		   this.connectionManager.connectPeer(80, false);
		}

	}

	public void flushConnections(){

        this.connectionManager.clearPeers();

	}

	public HTTPCommandParser getHttpCommandParser(){

		return this.httpCommandParser;

	}

	public JavaHTTPWrapper getJavaHttpWrapper(){

        // The wrapper is looked up once and cached, so every later caller shares the same instance
        // and the parser set on it here.
        if(this.javaHttpWrapper == null){

        	this.javaHttpWrapper = (JavaHTTPWrapper)
        		this.findLiveExtension("QNLIVE.JAVA_HTTP_WRAPPER");

        	this.javaHttpWrapper.setParser(this.httpCommandParser);
        }

		return this.javaHttpWrapper;

	}



   public Quickstart getQuickstart(){

   		// Created on first request and reused afterwards.
   		if(this.quickstart == null)
   				this.quickstart = new Quickstart(this);

   		return this.quickstart;
   }

   public ClientSubscriberList getClientSubscribers(){

	   return this.clientSubscribers;
   }

   public qnext.gui.contacts.StatusIconSet getContactsModel(){

	   return this.contactsModel;

   }

	public PluginListLoader getLoader(){

		return this.loaderLive;

	}

	private void updateServerVersion(ExternalClassLoader loader){

		try{

			// Makes the jar path relative and uses forward slashes, for example baseDir "C:\q\"
			// and "C:\q\services\a.jar" give "services/a.jar", which is then looked up in the
			// loader registry.
			String jarName = loader.getJarPath().substring(this.getBaseDir().length());
			jarName = jarName.replace('\\', '/');

			// The loader is marked as a server version only when the registry knows that relative
			// name; any Throwable, such as a null loader, leaves the loader unchanged.
			loader.setServerVersion(this.loaderLive.getRegistry().findByName(jarName) != null);

		}catch(Throwable t){}
	}


	public qnext.client.http.HTTPServiceRegistry getHttpClient(){

	   return this.httpClient;

	}


	public qnext.client.pending2.ConnectionTracker getPeerNodeRegistry(){

	  return this.connectionTracker;

	}

	public qnext.client.settings.UserSettings getSettings() {

		return this.userSettings;
	}

	public qnext.client.policy.SecurityPolicyManager getSecurityManager(){

		return this.securityManager;
	}


	public boolean isInitialized(){

		return this.initialized;
	}

	public JFileChooser getFileChooser(){

		// Created on first use and shared by every caller afterwards.
		if(this.fileChooser == null)
			 this.fileChooser = new JFileChooser();

		return this.fileChooser;
	}

	public PulseManager getPluginController(){

		return this.pluginController;
	}

	public qnext.client.pending2.NetworkProbe getNetworkProbe(){

		return this.networkProbe;
	}

	public EmoticonManager getEmoticonManager(){

		return this.emoticonManager;
	}


	public void addDebugToken(String token){

		if(!this.debugTokens.contains(token))
			this.debugTokens.add(token);

	}

	/**
	 * Mode 2 selects the internet writer, 3 the proxy writer and 1 the LAN writer; 0 and any other
	 * value fall back to localhost, which lines up with classifyConnection's 0/1/2 results.
	 */
	public ThrottledWriterThread getThrottle(int mode){

		if(mode==2) return this.internetThrottle;
		else if(mode==3) return this.proxyThrottle;
		else if(mode==1) return this.lanThrottle;
		else return this.localhostThrottle;
	}

	public boolean isDebugEnabled(String token){

		// These three tokens always report enabled whatever debugTokens holds; even a "-"-prefixed
		// entry does not switch them off.
		if(token.equals("initiator")) return true;
		if(token.equals("connect")) return true;
		if(token.equals("proxy")) return true;

		return this.debugTokens.contains(token);
	}

	public String getRedirectType(){

		return this.redirectType;
	}

	public int getOemId() {

		return this.oemId;
	}

	public void setOemId(int oemId) {

		this.oemId = oemId;

	}

	public QNextServerLayer loadRedirectLayer(String defaultUrl){

		try{

			// The class is always loaded through the system class loader, never through a plug-in
			// loader.
			this.redirectLayer = (QNextServerLayer)
				 ClassLoader.getSystemClassLoader().loadClass(
				 "qnext.client.redirect." + this.getRedirectType()).newInstance();

			this.redirectLayer.setDebug(
				PropertiesFile.getProperty("redirect_debug", "false").equalsIgnoreCase("true"));

			// A non-null defaultUrl wins; otherwise the static debugMode chooses between the two
			// built-in servers.
			if(defaultUrl != null) this.redirectLayer.setServer(defaultUrl);else
			   this.redirectLayer.setServer(isDebugMode() ? "https://redirect.staging.example/app/redirect" :
				"https://redirect.service.example/app/redirect");

			this.redirectLayer.setOemID(getOemId());

			return this.redirectLayer;

		}catch(Exception e) {

			e.printStackTrace();

		}catch(Error e){

			e.printStackTrace();
		}

		return null;
	}

	public void refreshRedirectLayer(){

		 String url = null;

		 // Carries the current server URL into the reloaded layer, so a server set earlier
		 // survives a reload; the first call has none and the default applies.
		 if(this.redirectLayer != null)
					  url = this.redirectLayer.getServer();

		 this.redirectLayer = this.loadRedirectLayer(url);


	}

	private void setRedirectType(String redirectType){

		this.redirectType = redirectType;

	}

	/**
	 * Static, so it affects every instance and only matters for layers loaded after the change.
	 */
	public static void setDebugMode(boolean b){

		debugMode = b;

	}


	public static boolean isDebugMode(){

		return debugMode;

	}

	public boolean loadSpellDictionary(){

		String langName = Skin.getFullLanguageToken();
		String abbrName = Skin.getPartialLanguageToken();

		// Candidate dictionaries in order of preference: the full language token, then the partial
		// one, then "default", each read as baseDir + "dictionaries/<name>.dic".
		String[] attempts = {langName, abbrName, "default"};

		for(int i=0; i<attempts.length; i++){

		   String fileName = this.baseDir + "dictionaries/" + attempts[i] + ".dic";
		   File dictionaryFile = new File(fileName);

		   if(dictionaryFile.exists()){

		   	 try{

		   		// The first file that exists and loads wins; a load failure is printed and the
		   		// next candidate is tried, and false is returned with both fields untouched when
		   		// none works.
		   		this.wordDictionary = new WordDictionary(fileName, null);
		   		this.spellChecker = new SpellChecker(wordDictionary);

		   		return true;

		   	}catch(Exception e){

		   		e.printStackTrace();
		   	}

		  }
	    }

		return false;
	 }

    public String getQnextDir() {

         return this.baseDir + "qnext";

     }

	/**
	 * Only notifies a dialog that already exists; unlike updateAccountProperty, it never creates
	 * one.
	 */
	public void updateAccountName(final int uid, final String name){

		Toolbox.invokeAndWait(
		    new Runnable(){
				public void run(){
				    // Runs inside the Runnable passed to Toolbox.invokeAndWait, so the dialog
				    // field is only read and written from there.
				    if(accountPropertiesDialog!=null) accountPropertiesDialog.onAccountChanged(uid, name);
				}
		    }
		);
	}

	public void updateAccountProperty(final int uid, final String name){

		Toolbox.invokeAndWait(
		    new Runnable(){
				public void run(){
					// The dialog is created on first use and then reused for every account.
					if(accountPropertiesDialog==null)accountPropertiesDialog = new qnext.client.properties.PropertyDialog(self);
					accountPropertiesDialog.show(uid, name);
				}
		    }
		);
	}

	public void updateZoneProperty(final int uid, final int code, final Zone zone){

		Toolbox.invokeAndWait(
		    new Runnable(){
		    	public void run(){
					// Dropped silently when no node dialog has been opened yet.
					if(nodePropertiesDialog!=null) nodePropertiesDialog.onLoadComplete(uid, code, zone);
		    	}
		    }
		);
	}

	public void showNodeProperties(final PeerNodeClient server, final NodeEntry node, final Window frame){

		Toolbox.invokeAndWait(
		    new Runnable(){
				public void run(){
					// Lazily created like the account dialog and reused for later nodes.
					if(nodePropertiesDialog==null) nodePropertiesDialog =  new qnext.client.properties.NodeZonePropertiesDialog(self);
					nodePropertiesDialog.show(frame, server, node, true);
				}
		    }
		);
	}

	public void showZoneProperties(final Zone zone, final boolean allowAdvanced){

		Toolbox.invokeAndWait(
		    new Runnable(){
				public void run(){
					// Created on first use; each call replaces the zone it shows.
					if(zonePropertiesDialog==null) zonePropertiesDialog =  new qnext.client.properties.ZonePropertiesDialog(self);
					zonePropertiesDialog.setZone(zone, allowAdvanced);
				}
		    }
		);
	}


	public String getSkinName() {

		return "brockton";

	}

	public void setSkinName(String skinName) {

		this.skinName = skinName;

	}

	public String getOemSkinName() {

		return this.oemSkinName;

	}

	public void setOemSkinName(String oemSkinName) {

		this.oemSkinName = oemSkinName;

	}


	public void setLanguage(String lang){

		this.language = lang;
	}

	public String getLanguageName(){

		return this.language;
	}

	public void stopThrottles(boolean b){

		qnextApp.stop(b);
	}

	public JFrame getMainFrame(){

		return this.mainFrame;
	}

	public void setMainFrame(JFrame frame){

		this.mainFrame = frame;
	}

	public String getBaseDir(){

		return baseDir;
	}

	/**
	 * The current session id names the account directory, for example baseDir "/q/" and session 42
	 * give "/q/42/"; startServices places the cache under it.
	 */
	public String getAccountDir(){

		return this.getBaseDir() + this.getUserAccounts().getCurrentSessionId() + "/";
	}

	public String getNodeDir(UserAccount account){

		// Uses the given account's uid rather than the current session id.
		return this.getBaseDir() + account.getUid() + "/";
	}

	public String getJarPath(){

		return jarPath;
	}


	public String getJarName(){

		try{

			// With no "/" in the path, lastIndexOf gives -1, so the whole path is returned; only a
			// null jarPath reaches the fallback name.
			return jarPath.substring(jarPath.lastIndexOf("/") + 1);

		}catch(Exception e){

			return "qnext.jar";
		}
	}


	public GenericTreeModel getTreeModel(){

		return this.treeModel;

	}

	public ConnectionManager getUserAccounts(){

		return this.userAccounts;
	}

	public qnext.client.layout.ItemRegistry getMemberManager(){

		return this.memberManager;
	}

	public InstanceDataMonitor getSkinAccess(){

		return this.skinAccess;
	}

	public qnext.gui.CustomTabbedPane getZoneTabs(){

		return this.zoneTabs;
	}

	public qnext.gui.CustomTabbedPane getLayoutTabs(){

		return this.layoutTabs;
	}

	public qnext.client.zone.ZonePanelManager getZoneManager(){

		return this.zoneManager;
	}


	public ChannelList getPeerRequests(){

		return this.peerRequests;
	}

	public ServiceManager getNodeMenus(){

		return this.nodeMenus;
	}

	public ServiceManager getHostServices(){

		return this.hostServices;
	}

	public ServiceManager getHttpApplications(){

		return this.httpApplications;
	}

	public ServiceManager getHostClients(){

		return hostClients;
	}

    public ServiceManager getLiveExtensions(){

		return liveExtensions;
	}


    public ServiceManager getHostConfigurations(){

    	return hostConfigurations;
    }



    public void selectNode(int item){

        this.qnextApp.getUserTree().selectNode(item);

    }

	public void dispatchNodeEvent(final ClientTreeNode parentNode,
		 final NodeEvent event){

	    // Ignored when either argument is null, so the later Runnable never sees nulls.
	    if(event==null || parentNode==null) return;

		Toolbox.invokeLater(new Runnable(){
		    public void run(){
				// Works on a snapshot taken when the Runnable runs, not when the event was
				// dispatched.
				Object[] menus = nodeMenus.toArray();


				for(int i=0;i<menus.length;i++){

				    // Menus are asked in list order, and the first one that returns true consumes
				    // the event, so later menus never see it.
				    if(((PeerNodeMenu)menus[i]).eventActivated(parentNode.getNodeId(), event)) break;

				}
		    }
		});
	}

	public void dispatchNodeChanged(final ClientTreeNode childNode){

		Toolbox.invokeLater(new Runnable(){
		    public void run(){
				Object[] menus = nodeMenus.toArray();
				// Every menu is told; unlike dispatchNodeEvent, no menu can stop the others.
				for(int i=0;i<menus.length;i++)((PeerNodeMenu)menus[i]).nodeChanged(childNode.getNodeId());
		    }
		});
	}

	public void dispatchNodeUpdate(final ClientTreeNode parentNode,
		 final boolean online){

	    Toolbox.invokeLater(new Runnable(){
			public void run(){

			    // Relies on pendingManager, which startServices creates; queued items for the node
			    // are processed before the menus hear that it came online.
			    if(online)pendingManager.process(parentNode.getNodeId());
			    Object[] menus = nodeMenus.toArray();
			    for(int i=0;i<menus.length;i++)((PeerNodeMenu)menus[i]).nodeUpdate(parentNode.getNodeId(), online);
			}

	    });
	}


	public void dispatchNodeRemoved(final int nodeId){

		Toolbox.invokeLater(new Runnable() {
			public void run(){

				// Pending items for the node are dropped before the menus are told it is gone.
				pendingManager.remove(nodeId);
				Object[] menus = nodeMenus.toArray();
				for(int i=0;i<menus.length;i++)((PeerNodeMenu)menus[i]).nodeRemove(nodeId);
			}
		});
	}

	public void dispatchNodeAdded(final int nodeId){

		Toolbox.invokeLater(new Runnable() {
			public void run(){
				Object[] menus = nodeMenus.toArray();
				for(int i=0;i<menus.length;i++)((PeerNodeMenu)menus[i]).nodeAdd(nodeId);
			}
		});
	}


    public PeerNodeMenu findMenuByClass(Class aClass){

        Object[] menus = nodeMenus.toArray();

        for(int i=0;i<menus.length;i++){

             // Matches the exact runtime class only, so a subclass of aClass is not found; the
             // first match in list order is returned.
             if(menus[i].getClass() == aClass) return (PeerNodeMenu)menus[i];

        }

        return null;
   }


    public PeerNodeMenu findMenuByName(String name){

         Object[] menus = nodeMenus.toArray();

         for(int i=0;i<menus.length;i++){

	          // Case-insensitive, so "Chat" and "chat" find the same menu; the first match wins.
	          if(((PeerNodeMenu)menus[i]).getName().equalsIgnoreCase(name)) return (PeerNodeMenu)menus[i];
         }

         return null;
    }

    /**
     * The host of this client's public address, as its node in the tree has it.
     */
    public String getLocalHost(){

    	PeerNodeClient node = this.getLocalNode();
    	// Null whenever getLocalNode cannot find a PeerNodeClient for the active account.
    	return node == null ? null : ColonTokens.parseHost(node.getAddress());
    }

    /**
     * A node of the user's contact tree changed: the plug-ins are told and the friend list is
     * stored on the server.
     */
    public void updateNode(ClientTreeNode node){

    	// Menus hear of the change before the upload; the upload is deferred while a batch is
    	// open.
    	this.dispatchNodeChanged(node);
    	this.pushUserConfig();
    }

    /**
     * Sends a registered peer node's change on; returns 1 when the friend list went to the server.
     */
    public int updateClient(PeerNodeClient node){

    	this.dispatchNodeChanged(node);
    	// Returns 0 while batching or when no account is selected, and 1 once the upload thread
    	// has started, not after the server has answered.
    	return this.pushUserConfig() ? 1 : 0;
    }

    /**
     * Removes the tree nodes of a protocol (its node id) and tells the plug-ins.
     */
    public void removeNodeMenus(int protocol){

    	NetworkTreeModel tree = this.userAccounts.getSelectedSession().getPeers();
    	// Every node whose type equals protocol is taken from the selected account's tree.
    	ArrayList nodes = tree.getNodesOfType(protocol);
    	for(int i=0; i<nodes.size(); i++){

    		ClientTreeNode node = (ClientTreeNode)nodes.get(i);
    		// linkNodesWithCheck with the node's current parent is the same call removeStaleNodes
    		// uses to drop a node; nodes without a parent are skipped.
    		if(node.getParent() != null) tree.linkNodesWithCheck(node.getParent(), node);
    	}
    	// The protocol value is passed as the node id, so pending items and menus keyed by that id
    	// are cleared.
    	this.dispatchNodeRemoved(protocol);
    }

    public int getActiveAccountId(){

    	return this.userAccounts.getCurrentSessionId();

    }

    public PeerNodeClient getLocalNode(){

         // The first successful lookup is cached; later calls return it without searching again.
         if(this.localNode != null) return this.localNode;

         try{

             ClientTreeNode node = this.userAccounts.getSelectedSession().getPeers().
             findNodeByType(this.getActiveAccountId());

             // A missing node or one of another class returns null and caches nothing, so the next
             // call searches again.
             if(!(node instanceof PeerNodeClient  )) return null;

             this.localNode = (PeerNodeClient)node;

        }catch(Exception e){

            e.printStackTrace();
        }

        return this.localNode;

    }

	public int classifyConnection(PeerThread node, PeerNodeClient client){

		// Own account gives MODE_NONE (0), a peer on the local network MODE_LOCAL (1), anyone else
		// 2; passed to getThrottle these select the localhost, LAN and internet writers.
		if(node.getUid() == this.getActiveAccountId()) return MODE_NONE;

		return this.getNetworkRelation(client) == 1 ? MODE_LOCAL
			: 2;

	}

	private String extractHost(String hostname){

		return new HostAddress(hostname).getHost();
	}

	public int checkSubnet(String host){

		if(host.indexOf("-") > 0)
			host = host.substring(0, host.indexOf("-"));

		if(host.equals("127.0.0.1")) return MODE_LOCAL;
		boolean subnet;

		try{

			// The host is first compared with this machine's address under the external mask.
			subnet = NetworkHosts.isSubnet(networkHosts.localHost().getHostAddress(),
				host, qnext.client.settings.ClientSettings.getInstance().getExternalMask());

			if(!subnet){

			   PeerNodeClient node = getLocalNode();

			   // Failing that, the local node's second address is compared under the local mask,
			   // but only when the node is reachable and has at least two addresses.
			   if(node.isReachable()){

				   String[] servers = node.getAddresses(false);

				   if(servers.length > 1 && NetworkHosts.isSubnet(extractHost(servers[1]),
						  host, qnext.client.settings.ClientSettings.getInstance().getLocalMask()))
						  subnet = true;
			   }
		   }

		}catch(Throwable t){
			//Any error results in a false
			return 0;
		}


		// Any Throwable above, including a missing local node, gives 0; the only possible results
		// are MODE_LOCAL and 0.
		return subnet ? MODE_LOCAL : 0;

	}

    public int getNetworkRelation(PeerNodeClient client){

        PeerNodeClient localNode = this.getLocalNode();

        // Compares against the cached local node, so a client that is the local node itself counts
        // as local before any address checks.
        if(client.getNodeId() == localNode.getNodeId()) return MODE_LOCAL;

		if(!client.isReachable()) return MODE_NONE;
		if(!localNode.isReachable()) return MODE_NONE;

		// Both sides need at least two addresses: index 0 is compared under the external mask and
		// index 1 under the local mask.
		String[] localHosts = localNode.getAddresses(false);
		if(localHosts.length < 2) return MODE_NONE;

		String[] remoteHosts = client.getAddresses(false);
		if(remoteHosts.length < 2) return MODE_NONE;

		if(localHosts[1].equals(remoteHosts[1]))
			 return MODE_LOCAL;

		boolean publicRelation = NetworkHosts.isSubnet(extractHost(localHosts[0]),
			 extractHost(remoteHosts[0]), qnext.client.settings.ClientSettings.getInstance().getExternalMask());

		// Without a shared subnet on the first addresses the peers are never local, whatever the
		// second addresses are.
		if(!publicRelation) return MODE_NONE;


		// When both sides report the same address twice, the shared public subnet alone decides.
		if(remoteHosts[0].equals(remoteHosts[1])
			&& localHosts[0].equals(localHosts[1])
			&& NetworkHosts.isSubnet(extractHost(localHosts[0]), extractHost(remoteHosts[0]),
			qnext.client.settings.ClientSettings.getInstance().getExternalMask())){

        	  return MODE_LOCAL;

        }

		return NetworkHosts.isSubnet(extractHost(localHosts[1]), extractHost(remoteHosts[1]),
			qnext.client.settings.ClientSettings.getInstance().getLocalMask()) ? MODE_LOCAL : MODE_NONE;

    }


    public void showPortStatus(){

    	qnext.client.dialog.PortStatusDialog.show(this);

    }


    public int getProxyMode(){

    	// Adds 1 to the network mode when a proxy is required, for example network mode 2 with a
    	// proxy required gives 3.
    	return (this.isProxyRequired() ? 1 : 0)  + this.getNetworkMode();

    }

    public int getNetworkMode(){

    	return this.userSettings.getNetworkMode();

    }

	public boolean isProxyAvailable(){

		// False only when no proxy is required and the configured port is 443; every other
		// combination reports a proxy as available.
		if(!isProxyRequired() && this.getSettings().getPort()  == 443) return false;
		return true;
	}

	public boolean isProxyRequired(){

		return this.userSettings.isProxyRequired();

	}

	public void logProxyStatus(){

		// Because isDebugEnabled always enables "proxy", this line prints on every call.
		if(this.isDebugEnabled("proxy"))
		   System.out.println("Proxy required set to: " + isProxyRequired());

		this.networkProbe.probe();

	}

	public DefaultMutableTreeNode getRootNode(){

		return this.rootNode;
	}

	public String toString(){

		 return "Qnext Server";

	}

	private void printList(List list, String type) throws Exception{

		// A null list prints only the trailing blank line.
		if(list != null){

			System.out.println(type + " found: " + list.size());

			for(int i=0;i<list.size();i++){

				Object service = list.get(i);

				System.out.println("Class name: " + service.getClass().getName());
				System.out.println("Class loader: " + service.getClass().getClassLoader());
				System.out.println("Object response: " + "\"" + service.toString() + "\"");
			}
		}

		System.out.println("");

	}

	private void printDiagnostics(){

		System.out.println("");

		//Print all of the accounts

		System.out.println("Host user account(s): " + (userAccounts.getSessionCount() - 1));

		for(int i=1; i<userAccounts.getSessionCount(); i++){

			   UserAccount account = userAccounts.getSession(i);

			   System.out.println("" + account.getName() +  "-UID:" + account.getUid() );
		}

		System.out.println("");
		System.out.println("Active account");

		System.out.println("" + userAccounts.getSelectedSession().getName() +
			"-UID: " + userAccounts.getCurrentSessionId() );


		System.out.println("");


		if(isProxyRequired())
		   System.out.println("The server reported this connection requires peer proxy management");
		else
		   System.out.println("The server reported this connection does not require peer proxy management");


		System.out.println("");

		System.out.println("" + userAccounts.getSelectedSession().getPeers().getNodeCount() +
			" base peer nodes in tree model");

		// Every node in this list is cast to PeerNodeClient.
		ArrayList nodes = userAccounts.getSelectedSession().getPeers().getVisibleNodes(false, true);

		System.out.println("" + nodes.size() + " unique peer node(s) in active account");

		for(int i=0; i<nodes.size(); i++){

			 PeerNodeClient node = (PeerNodeClient)nodes.get(i);

			 System.out.println("" + node.getName() + "-UID:" + node.getNodeId());
			 System.out.println("\tIP Resolution: " + node.getAddress());

			 ArrayList zones = userAccounts.getSelectedSession().collectZones(node.getNodeId());

			 System.out.println("\tUser has access to " + zones.size() + " zone(s)");

			 for(int j=0; j<zones.size(); j++){

			   Zone zone = (Zone)zones.get(j);

			   if(zone != null)
				 System.out.println("\t" + zone.getName() + "-UID:" + zone.getUid());
			}
		}

		System.out.println("");

		ZoneManager zmgr = userAccounts.getSelectedSession().getZones();

		System.out.println("" + zmgr.getZoneCount() + " user zone(s) attached to " +
			"active account");

		for(int i=0; i<zmgr.getZoneCount(); i++){

			 Zone zone = zmgr.getZone(i);

			 System.out.println("");
			 System.out.println("" + zone.getName() + "-UID:" + zone.getUid());
			 System.out.println("\t" + zone.getServiceCount() + " service(s) attached to this zone");

			 for(int j=0; j<zone.getServiceCount(); j++){

				// A failure in one service entry is printed and the loop goes on with the next
				// one.
				try{

				   PeerServiceSession session = zone.getService(j);

				   System.out.println("\tService ID: " + session.getName2());

				   // findService returns a new instance, so the name and version printed come from
				   // a fresh object, not from the running session.
				   PeerService service = this.findService(session.getName2());

				   if(service != null){

					   System.out.println("\tService Status: " + "OK");
					   System.out.println("\tService Name: "
							 + qnext.services.proxy.PeerServiceCalls.getServiceName(service));
					   System.out.println("\tService Version: "
							 + qnext.services.proxy.PeerServiceCalls.getServiceVersion(service));
					   System.out.println("\tService Client ID: "
							 + qnext.services.proxy.PeerServiceCalls.getServiceClientIdentification(service));
					   System.out.println("\tService Client Version: "
							 + qnext.services.proxy.PeerServiceCalls.getServiceClientVersion(service));

				   }else
					   System.out.println("\tService Status: " + "ERROR - unable to initialize");

				   System.out.println("\tWidth: " + session.getWidth());
				   System.out.println("\tHeight: " + session.getHeight());
				   System.out.println("\tAnchor: " + session.getAnchor());
				   System.out.println("\tClient Instance Data: " + session.
					   getData().length() + " bytes");

				   if(j != zone.getServiceCount() - 1) System.out.println("");


			 }catch(Exception e){

				 e.printStackTrace();

				}catch(Error e){

				  e.printStackTrace();

				}
			}
		}

		System.out.println("");

		//Print loaded jars

		try{

		   // Lists every plug-in manager, including ones that may still be null.
		   printList(dataParsers, "Data Parsers");
		   printList(hostServices, "Host Services");
		   printList(hostClients, "Host Clients");
		   printList(hostConfigurations, "Host Configurations");
		   printList(liveExtensions, "Live Extensions");
		   printList(nodeMenus, "External Node Menus");
		   printList(parserExtensions, "Native Parser Extensions");
		   printList(httpApplications, "HTTP Applications");


		}catch(Exception e){}
	}


	public JFrame getFrame(){

		return this.getMainFrame();
	}

	public JFrame getParentFrame(){

		return this.getMainFrame();
	}

	public qnext.client.dialog.ZoneLayoutController getZoneFrame(){

		return this.qnextApp.getZoneFrame();

	}

	public qnext.client.dialog.LiveDialog getLiveFrame(){

		return this.qnextApp.getLiveFrame();

	}


	public boolean startServices(){

		// The long proxy timeout is switched on only when the "service" debug token is enabled.
		qnext.services.proxy.ProxyCallThread.setLongTimeout(this.isDebugEnabled("service"));

		// Holds the same monitor as shutdown, reconnectServer, connectAllNodes and the find
		// methods, so none of them interleave with startup.
		synchronized (this){

			// Requires skin to be set before this call, because its focus colour is read here.
			emoticonManager = new EmoticonManager(this.baseDir + "emoticon.jar",
				 skin.getFocusColor());

			// The result is ignored; if no dictionary loads, spellChecker stays null.
			this.loadSpellDictionary();

			skinAccess.startLoading();

			// Cache index lives in the current account's directory, so an account must already be
			// selected.
			this.cacheManager = new CacheManager(
				new File(this.getAccountDir() + "cache/index.dat"),
				  419430400L,
				  2592000000L,
				  this.isDebugEnabled("cache"));

			qnext.gui.contacts.PeerDescriptionStore.setCacheManager(this.cacheManager);

			ImageIcon smallAvatar = (ImageIcon)this.skinAccess
			.getCookieData(avatarSmallKey);

			ImageIcon avatar = (ImageIcon)this.skinAccess
			.getCookieData(avatarKey);

			ImageIcon largeAvatar = (ImageIcon)this.skinAccess
			.getCookieData(avatarLargeKey);

			if(smallAvatar != null && avatar != null && largeAvatar != null)
					  qnext.gui.contacts.PeerDescriptionStore.setAvatars(
						  this.userAccounts.getCurrentSessionId(),
						  smallAvatar, avatar, largeAvatar, false);

			  Object[] dictContents = (Object[]) this.skinAccess.
				 getCookieData(USER_DICTIONARY_KEY);

			  this.userDictionary = new UserDictionary();
			  // Saved words are restored from the cookie array, then the live dictionary is
			  // registered under the same key so later saves store the live object.
			  this.userDictionary.add(dictContents);

			  this.skinAccess.setCookie(USER_DICTIONARY_KEY, this.userDictionary, false);

			  try{

				 // A null connectionManager stops startup here, with the pending manager, plug-ins
				 // and initialized flag left untouched.
				 if(this.connectionManager==null) return false;
				 this.connectionManager.refreshGroups();

			 }catch(Exception e){

				e.printStackTrace();

		    }

			  this.userAccounts.getSelectedSession().flushZones();

			  Object[] pendingContents = (Object[]) this.skinAccess.getCookieData(
					PENDING_MANAGER_KEY);

			  // Created here, so the dispatchNode methods that use pendingManager only work once
			  // startServices has reached this line.
			  this.pendingManager = new PendingManager();

			  this.pendingManager.setServer(this);
			  this.pendingManager.add(pendingContents);

			  this.skinAccess.setCookie(PENDING_MANAGER_KEY, this.pendingManager, false);

			  Object[] nodeContent = (Object[]) this.skinAccess.getCookieData(
				  NODE_EVENT_PERSIST_KEY);

			  // Registered now but filled only after the menus are initialized, further down.
			  this.nodeEventPersist = new PeerNodeEventPersist();
			  PeerNodeEventPersist.setServer(this);

			  this.skinAccess.setCookie(NODE_EVENT_PERSIST_KEY,
				this.nodeEventPersist, false);

			  // Each HTTP application gets the selected account's setting stored under its
			  // identification; an Exception is printed, an Error is dropped silently.
			  for(int i=0; i<this.httpApplications.size(); i++){

					   try{

						   HTTPApplication httpApp = (HTTPApplication)this.httpApplications.get(i);

						   httpApp.initialize(
							   this.userAccounts.getSelectedSession().getHttpSetting(
								   httpApp.getIdentification()
							   ));

					   }catch(Exception e){
						   e.printStackTrace();

					   }catch(Error e){

					   }
              }

			  // Live extensions are told that the server is up; errors are handled the same way as
			  // for the HTTP applications.
			  for(int i=0; i<this.liveExtensions.size(); i++){

				try{

					((LiveZonePanel)liveExtensions.get(i)).serverInitialized();

				}catch(Exception e){

					e.printStackTrace();

				}catch(Error e){

				}

			}

			// The full diagnostic dump runs only with the "log" debug token.
			if(this.isDebugEnabled("log"))
					  printDiagnostics();

			this.networkProbe.probe();

			//Errors from a single menu do not stop the others
			Object[] menus = this.nodeMenus.toArray();

			for(int i=0;i<menus.length;i++){

		    	  PeerNodeMenu menu = (PeerNodeMenu)menus[i];

		     	  try{

		      	      menu.initialize();

		          }catch(Throwable t){

		         	   t.printStackTrace();

		      }
		   }

		   // Restored once the menus are initialized, so the persist listeners they register get theirs.
		   this.nodeEventPersist.add(nodeContent);

		   // Runs after all plug-ins are initialized, so removeMissing sees every loaded service.
		   this.userAccounts.
		   getSelectedSession().getExternalMappings().removeMissing(this);

		   // Set before writeConfig, so the config written here reflects a fully started server.
		   this.initialized = true;

		   this.writeConfig();
	   }

       return true;
	 }

	private void closeHttpApplications(){

		// Every application gets a close call; one failing is ignored and the rest still close.
		for(int i=0; i<this.httpApplications.size(); i++){

			   try{

				HTTPApplication httpApp =
					(HTTPApplication)this.httpApplications.get(i);

				if(httpApp != null)
				   httpApp.close();

			}catch(Exception e){
			}
		}
	}

	public void setClosing(boolean b){

		 this.closing = b;

	}

    public boolean isClosing(){

    	return this.closing;

    }

	public void shutdown(){

		synchronized(this){

        	// Steps run in order: keep-alive, menus, zones, maintenance thread, HTTP applications,
        	// plug-in pulse and finally all connections; any Throwable is printed and skips every
        	// step after it.
        	try{

                    if(keepAlive != null){

        				 keepAlive.halt();
        				 // Cleared so a later reconnectServer starts a new keep-alive thread.
        				 keepAlive=null;

        			}

        			Object[] menus = this.nodeMenus.toArray();

        			for(int i=0;i<menus.length;i++){

             		  PeerNodeMenu menu = (PeerNodeMenu)menus[i];

        			  menu.close();

        			}

        		  this.userAccounts.getSelectedSession().refreshZones();

        		  if(this.throttleCheck != null)
        		   		   this.throttleCheck.halt();

        		  this.closeHttpApplications();
        		  this.pluginController.pulseAll();
        		  this.connectionManager.closeAll();

        	}catch(Throwable t){
                t.printStackTrace();
        	}

        }

	}

	public void reconnectNode(ClientTreeNode node){

		// Reconnection runs on its own thread, so the caller does not wait for the retry pauses.
		new NodeReconnector(node).start();

	}

	public void updateZoneAccess(ClientTreeNode node, Zone zone, boolean notify, boolean force){

		Object[] children = node.getChildren();

		// Children are handled first, so the whole subtree is processed before the node itself.
		for(int i=0; i<children.length; i++)
			updateZoneAccess((ClientTreeNode)children[i], zone, notify, force);

		if(node.isClientNode() && node.isOnline()){

			if(zone != null){

				// force stops the node's zone thread unconditionally; otherwise it is stopped only
				// when the selected session no longer grants that zone to the node.
				if(force) zone.stopThread(node.getNodeId());
				else if(this.getUserAccounts().getSelectedSession().findZone(node.getNodeId(), zone.getUid()) == null)
					zone.stopThread(node.getNodeId());
			}

			if(notify){

				// The contact list is sent over the node's idle peer thread; with no idle thread
				// or no parser, nothing is sent.
				PeerThread peer = node.presence.getIdleThread();

				if(peer != null){

					PeerData data = (PeerData)peer.getDataParser();

					if(data != null) data.sendContactList(28, true);
				}
			}
		}
	}

	private class NodeReconnector extends Thread{

		ClientTreeNode node = null;

		public NodeReconnector(ClientTreeNode node){

			this.setName("Node reconnection worker thread: " +  node.getNodeId());
			this.node = node;
		}

		public void reconnectTree(ClientTreeNode node){

			if(node == null) return;

			// Depth-first over the children, so nested contacts reconnect before their parent.
			for(int i=0; i<node.getChildCount(); i++)
				reconnectTree(node.getChild(i));

			if(node.isOnline()) return;

			if(!node.isClientNode()) return;

			int colliderIterations = 0;

			//Waits up to 20 * 250ms for pending connections to finish
			synchronized(this){

				// Loops while connection attempts are still listed in the node's presence and it
				// has not come online.
				while(node.presence.size() > 0 &&
					  !node.isOnline() &&
					  colliderIterations < 20){

					try{

					  colliderIterations++;
					  // Waits on the worker's own monitor, which the loop holds, so each pass
					  // pauses for up to 250 ms.
					  wait(250);

					}catch(InterruptedException e){
					}

				}
			}

			if(node.isOnline()) return;

			// The own account's node is reconnected only when its listener exists and has stopped;
			// other nodes go through connectNode without sync.
			if(node.getNodeId() == getUserAccounts().getCurrentSessionId()){

				TcpPortListener listener =
					connectionManager.findPeerById(getSettings().getPort());

				if(listener != null && listener.isStopped())
				   connectFirstNode();

			}else
				   connectNode(node.getNodeId(), false);

		}

		public void run(){

			this.reconnectTree(node);
		}
	}


	protected synchronized void reconnectServer(){

		// Nothing happens unless a listener exists on the configured port.
		TcpPortListener listener = this.connectionManager.findPeerById(getSettings().getPort());

		if(listener != null){

			// For a running listener: all peers are marked inactive, the own node is reconnected,
			// and after a pause every other node is connected.
			if(!listener.isStopped()){

				this.connectionManager.setAllActive(false);
				this.connectFirstNode();

				try{

					// wait releases this server's monitor for up to 5 s, so other synchronized
					// methods can run during the pause.
					wait(5000);

				}catch(InterruptedException e){
				}

				// Called with force false, so connectAllNodes does not call back into
				// reconnectServer; it can only come here from a forced call.
				this.connectAllNodes(false, 0, true);

				keepAlive = new KeepAliveThread(this);
				keepAlive.start();
				nativeLink.setCallback(qnextApp);
			}

			// A new maintenance thread starts whenever the listener exists, including when it is
			// stopped.
			throttleCheck = new MaintenanceThread(this);
			throttleCheck.start();
		}
	}


	public boolean isNodeConnected(int uid){

		if(this.connectionManager != null){

			TcpPortListener listener = this.connectionManager.findPeerById(uid);

			// Connected means a listener exists for the uid that is accepting and not stopped.
			if(listener != null && listener.isAccepting())
			   if(!listener.isStopped()) return true;
		}

		return false;

	}

	public void connectNode(final int uid, final boolean sync){

		// Uid 0 and a closing server are both ignored.
		if(uid == 0) return;

		if(this.isClosing()) return;

		ClientTreeNode node = userAccounts.getSelectedSession().
			getPeers().findNodeByType(uid);

		// Unknown, already online and non-client nodes are left alone.
		if(node==null || node.isOnline() || !node.isClientNode()) return;

		if(node.getNodeId() != this.userAccounts.getCurrentSessionId()){

			// Other nodes get a retrying, initiating worker in mode 0; a null worker means none is
			// started.
			ConnectionInitiator worker =
			   pluginController.addConnection((PeerNodeClient)node, true);

			if(worker!=null){

				worker.setSync(sync);
				worker.setRetry(true);
				worker.setMode(0);
				worker.setObjectId(0);
				worker.setInitiating(true);
				worker.start();
			}

		}else
			  this.connectFirstNode();

	}

	private void failPendingNode(int objectId){

		PeerRequest request = this.getPeerRequests().findById(objectId);
		if(request != null){

			this.getPeerRequests().removeRequest(request);
			request.notifyCallback(false);

		}
	}

	public void connectToPeer(PeerNodeClient node, int mode, int objectId,
			boolean reverseConnect){

		if(node == null){

			// Without a node, the pending request for objectId is failed at once so its callback
			// is not left waiting.
			this.failPendingNode(objectId);
			return;

		}

		PeerThread peer = node.presence.getIdleThread();
		if(peer == null){

			this.failPendingNode(objectId);
			return;

		}


		// When a reverse connection is asked for and this side did not initiate the idle thread, a
		// PeerWrapper with code 11 and the object id goes over that thread instead of a new
		// worker.
		if(reverseConnect && !peer.isInitiator()){

		   peer.sendObject((Object)
			   new PeerWrapper(11,
			   Integer.toString(objectId), null));
		   return;

		}



		// Addresses are fetched from the server first when the node has none.
		if(!node.hasAddress()) node.updateFromServer(this);

		ConnectionInitiator worker =
			pluginController.addConnection(node, false);

		if(worker!=null){

			worker.setSync(false);
			worker.setRetry(false);
			// The worker is bound to the idle peer thread and neither retries nor counts as
			// initiating.
			worker.setThread(peer);
			worker.setMode(mode);
			worker.setObjectId(objectId);
			worker.setInitiating(false);

			worker.start();

		}else{

			this.failPendingNode(objectId);

		}

	}

	public synchronized void connectPeerSync(PeerNodeClient node, int mode,
		int objectId){

			// Same as connectToPeer without the idle-thread and reverse checks: the worker gets no
			// thread and a null worker fails the request.
			ConnectionInitiator worker =
				pluginController.addConnection(node,
				  false);

			if(worker!=null){

				worker.setSync(false);
				worker.setRetry(false);
				worker.setMode(mode);
				worker.setObjectId(objectId);
				worker.setInitiating(false);
				worker.start();

			}else{

				this.failPendingNode(objectId);

			}
	}

	public void connectFirstNode(){

		ArrayList nodes=userAccounts.getSelectedSession().
			getPeers().getNodesOfType(userAccounts.getCurrentSessionId());

		// Uses the first node of the current account's type; nothing happens when there is none or
		// when it is not a client node.
		if(nodes.size() > 0){

			ClientTreeNode first = (ClientTreeNode)nodes.get(0);

			if(first.isClientNode()){

				//The local address is set only while the worker is created
                String oldAddress = ((PeerNodeClient)first).getAddress();
				try{

					((PeerNodeClient)first).setAddress(
								networkHosts.localHost().getHostAddress() +
								"-" + this.getSettings().getPort());

				}catch(UnknownHostException e){

					e.printStackTrace();
				}

				ConnectionInitiator worker =
				  pluginController.addConnection((PeerNodeClient)first, true);

				if(worker!=null){

					worker.setSync(false);
					worker.setRetry(false);
					// Mode 4 is used only for this own-node connection.
					worker.setMode(4);
					worker.setObjectId(0);
					worker.setInitiating(true);
					worker.start();

				}

				((PeerNodeClient)first).setAddress(oldAddress);

			}
		}
	}

	public boolean canConnectNode(PeerNodeClient node){

		// Unreachable nodes are refused first.
		if(!node.isReachable()) return false;

		// Network modes whose bits 6 equal 4 refuse every connection, for example 5 & 6 = 4; mode
		// 6 gives 6 and passes.
		if((this.getNetworkMode() & 6) == 4) return false;

		String[] servers = node.getAddresses(false);

		if(!node.isProxied()){

		   // For a direct node with (mode & 6) == 2, a first address on any port other than 443 is
		   // refused while the probe reports blocking.
		   if((this.getNetworkMode() & 6) == 2){

				HostAddress ha = new HostAddress(servers[0]);

				if(ha.getPort() != 443)
					  if(this.networkProbe.isBlocked())
						return false;

		   }

			return true;
		}

		// A proxied node with more than two addresses is always accepted; otherwise it needs a
		// local network relation.
		if(servers.length > 2) return true;
			return this.getNetworkRelation(node) != 0;

	}

	public synchronized void connectAllNodes(boolean force, int mode, boolean sync){

		int connectCount = 0;
		ArrayList workers = new ArrayList();

		List nodes =
			userAccounts.getSelectedSession().getPeers().
 			 getVisibleNodes(false, true, false, true);

		for(int i=0; i<nodes.size();i++){

			final PeerNodeClient node = (PeerNodeClient)nodes.get(i);

			// Nodes already tracked by the registry are skipped unless force is set, and the own
			// account's node is always skipped.
			if((force || !this.getPeerNodeRegistry().isTracked(node.getNodeId())) &&
				node.getNodeId() != this.getUserAccounts().getCurrentSessionId() ){

				if(!node.isOnline() ){

				  ConnectionInitiator worker =
						pluginController.addConnection(node, true);

				 if(worker!=null){

					worker.setForce(force);
					worker.setSync(sync);
					// Workers retry only in sync mode.
					worker.setRetry(sync);
					worker.setMode(mode);
					worker.setObjectId(0);
					worker.setInitiating(true);

					workers.add(worker);
					connectCount++;

					}
				}


			}
		}

		//Call start on all worker objects
		for(int i=0; i<workers.size(); i++){

			// All workers are created before any starts, so every addConnection call finishes
			// before the first connection attempt begins.
			ConnectionInitiator worker = (ConnectionInitiator)workers.get(i);
			worker.start();

		}

		// Only a forced run goes on to reconnect the server listener.
		if(force)
		   this.reconnectServer();

	}

	public synchronized PeerDataParser findDataParser(PeerThread peer,
		String request){

		for(int i=0;i<dataParsers.size();i++){

			PeerDataParser loader = (PeerDataParser)dataParsers.get(i);
				// Each prototype gets the peer as parent before it is asked whether it can parse
				// the request.
				loader.setParent(peer);

				if(loader.isParseable(request)){

					try{

						// The first prototype that accepts the request yields a new parser; if
						// creating it fails, the next prototype is tried.
						PeerDataParser parser = (PeerDataParser)loader.getClass().newInstance();

						for(int j=0; j<parserExtensions.size(); j++){

							ParserExtension extension = (ParserExtension)parserExtensions.get(j);

							// Only extensions whose forClass is exactly the parser's class are
							// attached, each as a new instance.
							if(extension.forClass() == parser.getClass()){

								parser.registerExtension((ParserExtension)
									extension.getClass().newInstance());
							}
						}

						parser.setParent(peer);
						return parser;

					}catch(Exception e){
						e.printStackTrace();
					}
			   }
			}

			return null;
	}

	public synchronized PeerService findService(String type){


		for(int i=0; i<this.hostServices.size();i++){

			PeerService plugin = (PeerService)hostServices.get(i);

			// Identifications compare case-insensitively; the first match returns a new instance,
			// and a failed instantiation moves on to later entries.
			if((qnext.services.proxy.PeerServiceCalls.getServiceIdentification(plugin)).compareToIgnoreCase(type)==0){
				try{
					return (PeerService)plugin.getClass().newInstance();
				}catch(Exception e){

					e.printStackTrace();
				}
			}
		}

		return null;

	}

	public synchronized PeerConfiguration findConfiguration(String type){

		for(int i=0; i<hostConfigurations.size(); i++){

			try{

				PeerConfiguration config = (PeerConfiguration)
					hostConfigurations.get(i);

				if(qnext.services.proxy.
					PeerConfigurationHelper.getConfigurationIdentification(config).compareToIgnoreCase(type) == 0)
				{
						// Returns a new instance of the matching configuration; both Exceptions
						// and Errors move on to the next entry.
						return (PeerConfiguration)config.getClass().newInstance();
				}

			}catch(Exception e){

					e.printStackTrace();

			}catch(Error e){

				e.printStackTrace();
			}
		}

		return null;

	}


	public synchronized PeerClient findClient(String type){

		for(int i=0; i<this.hostClients.size();i++){

			PeerClient plugin = (PeerClient)this.hostClients.get(i);

			if((qnext.services.proxy.PeerClientHelper.getPeerIdentification(plugin)).compareToIgnoreCase(type)==0){
				try{
					// Case-insensitive match on the peer identification, returning a new client
					// instance.
					return (PeerClient)plugin.getClass().newInstance();
				}catch(Exception e){

					e.printStackTrace();
				}
			}
		}

		return null;

	}


	public synchronized LiveZonePanel findLiveExtension(String type){

		for(int i=0; i<this.liveExtensions.size();i++){

			LiveZonePanel plugin = (LiveZonePanel)liveExtensions.get(i);

			if((qnext.services.proxy.LiveZonePanelCalls.getPanelIdentification(plugin)).compareToIgnoreCase(type)==0){
				try{

				 LiveZonePanel panel = (LiveZonePanel)plugin.getClass().newInstance();

				 // Each new panel gets its own API object bound to this server, like the
				 // prototypes set up in loadExternalServices.
				 LiveExtensionAPI api =
				 	new LiveExtensionAPI(new SkinAPI(this));

				 api.setServer(this);

				 qnext.services.proxy.LiveZonePanelCalls.setPanelAPI(panel, api);
				 return panel;

				}catch(Exception e){

					e.printStackTrace();

				}
			}
		}

		return null;

	}

	//This method finds an HTTPApplication by searching for
	//its matching identification, and returns a new instance of that HTTPApplication
	public synchronized HTTPApplication findHttpApplication(String type){


		for(int i=0; i<this.httpApplications.size();i++){

			HTTPApplication plugin = (HTTPApplication)this.httpApplications.get(i);

			// Uses the application's own getIdentification, case-insensitively.
			if(plugin.getIdentification().compareToIgnoreCase(type)==0){
				try{
					return (HTTPApplication)plugin.getClass().newInstance();
				}catch(Exception e){

					e.printStackTrace();
				}
			}
		}

		return null;

	}

	//Returns the manifest values named prefix-0, prefix-1, ...
	private ArrayList readManifestEntries(File file, String prefix){

		ArrayList list = new ArrayList();

		try{

			JarFile jar = new JarFile(file, false);
			Manifest manifest = jar.getManifest();
			Attributes properties = manifest.getMainAttributes();
			int index = 0;

			// Reads indices upward from 0 and stops at the first gap, so PeerNode-0, PeerNode-1
			// and PeerNode-3 yield only the first two.
			while(true){

				String value = properties.getValue(
					prefix + "-" + (index++));

				// A jar without a manifest or with an unreadable one returns the values collected
				// so far, usually an empty list.
				if(value == null) return list;
				list.add(value);
			}
		}catch(Exception e){
		}

		return list;
	}


	private void loadExternalServices(String baseDir){

		int i=0;

		File dir=new File(baseDir + "services");

		if(dir==null) return ;

		File[] files = dir.listFiles();

		if(files==null) return;

		// Takes every file whose name ends with "jar", in the order listFiles returns them.
		for( ; i<files.length; i++)
			if(files[i].getName().endsWith("jar")){

				qnextApp.setSplashMessage(
					Qnext.getString("splash.validating")
					+ files[i].getName());

				ExternalClassLoader loader = getPluginLoader(files[i].getAbsolutePath());
				this.updateServerVersion(loader);

				// The stored trust level decides what a jar gets when its signatures do not
				// verify.
				int trustLevel = this.securityManager.getPolicyStore()
				  .getPolicy(files[i].getAbsolutePath());

                try{

				JarUtil.verifyJarSignatures(files[i].getAbsolutePath(),
					this.signingKeys, loader, true, true,
					trustLevel == 1);

				// A jar that verifies is configured with level 1 and its policy is stored as 1 for
				// later runs.
				loader.configure(1,
					trustLevel != 1);

				this.securityManager.getPolicyStore().setPolicy(
					files[i].getAbsolutePath(),
					qnext.client.policy.PolicyStore.policyToString(1));

                }catch(Exception e){

                	//Jars failing verification keep their stored level; level 0 jars are skipped
                	loader.configure(trustLevel, false);

                	// A failing jar keeps its stored level; level 0 drops its cached loader and
                	// skips the jar.
                	if(trustLevel == 0){
                	  this.forgetPluginJar(files[i].getAbsolutePath());
                	  continue;
                	}
                }

				// The manifest list is always non-null, so loadExtensions never scans the jar
				// here; a jar without PeerNode-n entries gives no menus.
				ArrayList entries = this.readManifestEntries(files[i], "PeerNode");
				// The empty prefix accepts any package; each kind below filters only by interface
				// and by the class-name suffix, such as "Client" or "Service".
				ServiceManager menus = loadExtensions(files[i].getAbsolutePath(),
					 "", "qnext.client.implement.PeerNodeMenu", "", true, entries);

				for(int n=0;n<menus.size();n++){

					PeerNodeMenu menu = (PeerNodeMenu)menus.get(n);
					// Every loaded plug-in gets an API object bound to this server before it is
					// added to its manager.
					menu.setAPI(new PeerMenuAPI(this));
					nodeMenus.add(menu);
				}


				entries = this.readManifestEntries(files[i], "Client");

				menus = loadExtensions(files[i].getAbsolutePath(), "",
					 "qnext.client.implement.PeerClient", "Client", true, entries);

				for(int n=0; n<menus.size(); n++){

					PeerClient client = (PeerClient)menus.get(n);
					client.setAPI(new ClientAPI(this));

					hostClients.add(menus.get(n));
				}


				entries = this.readManifestEntries(files[i], "Server");

				menus = loadExtensions(files[i].getAbsolutePath(),
					"", "qnext.client.implement.PeerService",
					 "Service", true, entries);

				for(int n=0;n<menus.size();n++){

					PeerService service = (PeerService)menus.get(n);
					service.setAPI(new ServiceAPI(this));
					hostServices.add(menus.get(n));
				}

				entries = this.readManifestEntries(files[i], "Config");
				menus = loadExtensions(files[i].getAbsolutePath(),
					 "", "qnext.client.implement.PeerConfiguration",
					 "Configuration", true, entries);

				for(int n=0; n<menus.size(); n++){

					PeerConfiguration config = (PeerConfiguration)menus.get(n);
					config.setAPI(new ConfigurationAPI(this));
					hostConfigurations.add(config);
				}

				//Load the live extension components from this jar
				entries = this.readManifestEntries(files[i], "Live");

				menus = loadExtensions(files[i].getAbsolutePath(), "",
					 "qnext.client.implement.LiveZonePanel", "Live",
					 true, entries);

				for(int n=0;n<menus.size();n++){

					LiveZonePanel panel = (LiveZonePanel)menus.get(n);
					LiveExtensionAPI api =
					   	new LiveExtensionAPI(new SkinAPI(this));

					api.setServer(this);
					qnext.services.proxy.LiveZonePanelCalls.setPanelAPI(panel, api);

					liveExtensions.add(menus.get(n));
				}
			  //Load the classes of the HTTP extension jar
			  entries = this.readManifestEntries(files[i], "HTTP");

			  menus = loadExtensions(files[i].getAbsolutePath(), "",
				"qnext.client.implement.HTTPApplication",
				"", true, entries);

					for(int n=0;n<menus.size();n++){

						HTTPApplication service = (HTTPApplication)menus.get(n);
						HTTPAPI api = new HTTPAPI(null, new SkinAPI(this));

						api.setServer(this);

						service.setAPI(api);

						httpApplications.add(service);
					   }
				  }
	}

	public Class findServiceClass(String className){

		Enumeration enumeration = this.pluginLoaders.elements();

		while(enumeration.hasMoreElements()){

			ExternalClassLoader loader =
				(ExternalClassLoader)enumeration.nextElement();
			try{

				// Loaders are tried in Hashtable order and the first that loads the class wins;
				// every failure is ignored.
				return loader.loadExternalClass(className, false);

			}catch(Throwable t){
			}
		}

		return null;
	}

	private void forgetPluginJar(String path){

		// Only the cached loader is dropped; the jar's cached class-name list in pluginFileNodes
		// stays.
		try{
			this.pluginLoaders.remove(path);
		}catch(Throwable t){
		}
	}

	private ExternalClassLoader getPluginLoader(String path){

		ExternalClassLoader loader =
			(ExternalClassLoader)this.pluginLoaders.get(path);

		// One loader per path; if creation fails, null is returned and nothing is cached, so the
		// next call tries again.
		if(loader == null){

			try{
				loader = new ExternalClassLoader(this, path);
				this.pluginLoaders.put(path, loader);

			}catch(Exception e){
			}
		}

		return loader;
	}

	private ServiceManager loadExtensions(String jar, String prefix,
		 String iface, String suffix, boolean useExternal, ArrayList cachedFileNodes){

		Object servicevec=null;
		ExternalClassLoader loader = null;

		try{

			prefix.replace('.', '/');

			//Class names found in each jar are cached per jar path
			ArrayList fileNodes = cachedFileNodes;

			if(fileNodes == null)
					  fileNodes = (ArrayList)pluginFileNodes.get(jar);

			if(fileNodes == null){

				fileNodes = new ArrayList();

				JarFile jarFile=new JarFile(new File(jar), false);

				Enumeration enumeration = jarFile.entries();

				while(enumeration.hasMoreElements()){

					String value = enumeration.nextElement().toString();

					// Keeps top-level classes only (names with '$' are skipped) and turns the
					// entry path into a class name, for example "qnext/client/live/Foo.class"
					// becomes "qnext.client.live.Foo".
					if(value.endsWith(".class") && value.indexOf('$') < 0)
						fileNodes.add(value.replace('/', '.').substring(
					    0, value.length() - 6));

				}

				jarFile.close();
				// Only scanned lists are cached; lists that came from a manifest are not stored.
				pluginFileNodes.put(jar, fileNodes);
			}


			Class superClass=Class.forName(iface);
			ServiceManager verifiedClasses = new ServiceManager();

			for(int i=0; i<fileNodes.size(); i++){

				String className = (String)fileNodes.get(i);

				// A class must end with the suffix and start with the prefix; an empty string
				// matches every name.
				if(className.endsWith(suffix) &&
				   className.startsWith(prefix)){

					Object servClass=null;

				    try{

						if(useExternal){

						   if(loader == null)
								loader = getPluginLoader(jar);

						   servClass=loader.loadClass(className);

						}else
						   servClass=ClassLoader.getSystemClassLoader().loadClass(className);

						// Only classes assignable to the interface are instantiated, through their
						// no-argument constructor; any Throwable for one class is printed and the
						// rest still load.
						if(superClass.isAssignableFrom(((Class)servClass))){

							Object instance = ((Class)servClass).newInstance();

							if(instance != null)
							   verifiedClasses.add(instance);
						}

					}catch(Throwable e){

						e.printStackTrace();

				  }
				}
			}

			servicevec=verifiedClasses;

		}catch(Exception e){

			// A jar that cannot be opened or an unknown interface name yields an empty manager,
			// never null.
			servicevec=new ServiceManager();
		}

		return (ServiceManager)servicevec;
	}



	public void writeConfigLine(OutputStreamWriter writer, int depth, String value) throws IOException{

		StringBuffer preload = new StringBuffer();

		// Indents with one tab per depth level and ends the line with CRLF, for example depth 3
		// and "<bps>5</bps>" give three tabs, then the element.
		while(depth > 0){

			preload.append('\t');
			depth--;

		}

		writer.write(preload.toString() + value + "\r\n");

	}

	public void writeConfig(){

		File file=null;
		File current=null;
		File backup=null;
		File current2=null;
		File backup2=null;
		String baseName=baseDir + "config.xml";
		OutputStreamWriter writer = null;
		boolean writeCompleteCreate=false;

		try{

			if(isDebugEnabled("config"))
					  System.out.println("*** Initiating creation of config: " + baseName + ".new");

			// Everything is written to config.xml.new first, so a failure while writing leaves
			// config.xml as it was.
			file = new File(baseName+".new");

			writer = new OutputStreamWriter(new FileOutputStream(file), "utf-8");
			writeConfigLine(writer, 0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			writeConfigLine(writer, 0, "");
			writeConfigLine(writer, 0, "<qnext>");
			writeConfigLine(writer, 1, "<version>1001</version>");
			writeConfigLine(writer, 1, "<oem>" + getOemId() + "</oem>");
			writeConfigLine(writer, 1, "<skin>" + Utility.xmlEncode(this.getSkinName()) + "</skin>");
			writeConfigLine(writer, 1, "<oskin>" + Utility.xmlEncode(this.getOemSkinName()) + "</oskin>");
			writeConfigLine(writer, 0, "");

			writeConfigLine(writer, 1, "<skintest></skintest>");
			writeConfigLine(writer, 0, "");

			writeConfigLine(writer, 1, "<bandwidth>");
			writeConfigLine(writer, 2, "<external>");
			writeConfigLine(writer, 3, "<throttle>" +
				 this.internetThrottle.isThrottled() + "</throttle>");

			writeConfigLine(writer, 3, "<bps>" +
				 this.internetThrottle.getBytesPerSecond() + "</bps>");

			writeConfigLine(writer, 2, "</external>");

			writeConfigLine(writer, 2, "<local>");
			writeConfigLine(writer, 3, "<throttle>" +
				 this.lanThrottle.isThrottled() + "</throttle>");

			writeConfigLine(writer, 3, "<bps>" + this.lanThrottle.getBytesPerSecond() +
				 "</bps>");

			writeConfigLine(writer, 2, "</local>");


			writeConfigLine(writer, 2, "<proxy>");
			writeConfigLine(writer, 3, "<throttle>" + this.proxyThrottle.isThrottled() +
				 "</throttle>");

			writeConfigLine(writer, 3, "<bps>" + this.proxyThrottle.getBytesPerSecond() +
				 "</bps>");

			writeConfigLine(writer, 2, "</proxy>");
			writeConfigLine(writer, 1, "</bandwidth>");

			writeConfigLine(writer, 0, "");
			writeConfigLine(writer, 1, "<debug>");

			for(int i=0; i<this.debugTokens.size(); i++)
				writeConfigLine(writer, 2, "<token>" + this.debugTokens.get(i) + "</token>");

			//Known tokens not listed are written as disabled
				for(int i=0; i<qnext.client.PeerConstants.DEBUG_TOKEN_LIST.length; i++){

				// Known tokens that are neither listed nor already negated are written as
				// "-token", so each known token appears once.
				if(!debugTokens.contains(PeerConstants.DEBUG_TOKEN_LIST[i])
					&& !debugTokens.contains("-" + PeerConstants.DEBUG_TOKEN_LIST[i]))
					writeConfigLine(writer, 2, "<token>-" + PeerConstants.DEBUG_TOKEN_LIST[i] + "</token>");

			}

			writeConfigLine(writer, 1, "</debug>");
			writeConfigLine(writer, 0, "");
			writeConfigLine(writer, 1, "<accounts>");

			int activeAccountId = this.userAccounts.getCurrentSessionId();
			// With no account selected, the active index is written instead of a session id.
			if(!this.userAccounts.hasSelection()){

				activeAccountId = this.userAccounts.getActiveIndex();
			}


			writeConfigLine(writer, 2, "<active>" + activeAccountId + "</active>");
			writeConfigLine(writer, 0, "");

			//Store all the account entries to file

			for(int i=1; i<this.userAccounts.getSessionCount(); i++){

				UserAccount account = this.userAccounts.getSession(i);

				if(isDebugEnabled("config"))
					   System.out.println("Writing account: " + account.getName() +

					   " : " + account.getUid());

					   account.writeAccount(this, writer, 2);


			   }

				 this.writeConfigLine(writer, 1, "</accounts>");
				 this.writeConfigLine(writer, 0, "</qnext>");
				 this.writeConfigLine(writer, 0, "");

				 writeCompleteCreate=true;

				 if(isDebugEnabled("config"))
					System.out.println("Creation of configuration complete");

		}catch(Exception e){

			 System.err.println("*** Error writing configuration");
			 e.printStackTrace();

		}finally{

			if(writer!=null){
				try{
					   writer.close();

				   // Only a complete write replaces the config: the old .bak is deleted,
				   // config.xml becomes .bak, and .new becomes config.xml.
				   if(writeCompleteCreate){

					  try{

						backup=new File(baseName+".bak");

						if(isDebugEnabled("config"))
								  System.out.println("Deleting: " + backup.getAbsolutePath());

						backup.delete();

					 }catch(Exception e){
					 }

					try{

						current=new File(baseName);
						file=new File(baseName + ".bak");

						if(isDebugEnabled("config"))
								  System.out.println("Renaming: " + current.getAbsolutePath()
								+ " to "
								+ file.getAbsolutePath());

						current.renameTo(file);

				 }catch(Exception e2){

				 }

				try{

					current2=new File(baseName+".new");
					backup2=new File(baseName);

					if(isDebugEnabled("config"))
							  System.out.println("Renaming: " + current2.getAbsolutePath()
							+ " to "
							+ backup2.getAbsolutePath());

					current2.renameTo(backup2);

				}catch(Exception e3){
				}
			   }
			 }catch(Exception e){
			  }
		   }

			// The security XML is written in the finally block, even when the config write failed.
			try{
				this.securityManager.writeSecurityXml();

			}catch(Throwable t){
			}
		}

	}


	private boolean isVisibleNode(ClientTreeNode node){

		// Node id -104 is left out of the uploaded tree, and appendNodeTree subtracts such
		// children from its counts.
		if(node.getNodeId()==-104)return false;
		return true;
	}

	private void appendNodeTree(StringBuffer buf, ClientTreeNode node){

		Object[] nodes = node.getChildren();
		int count = nodes.length;

		for(int i=0; i<nodes.length; i++){

			if(!isVisibleNode((ClientTreeNode)nodes[i])) count--;
		}

		// Each node writes "id count name " in pre-order, with spaces in names turned into %20;
		// for example a group 7 "My Friends" holding 12 "Ann" gives "7 1 My%20Friends 12 0 Ann ".
		// Special nodes write "@label" in place of the id.
		if(node.isSpecial())
			  buf.append("@" + ((TemporaryNode)node).getLabel() +
			  " " + count + " " + Toolbox.replaceAll(node.getName(), " ", "%20") + " ");else
			  buf.append(node.getNodeId() + " " + count + " "
			  + Toolbox.replaceAll(node.getName(), " ", "%20")
			  + " ");

		for(int i=0; i<nodes.length; i++)
					  if(isVisibleNode((ClientTreeNode)nodes[i]))
						appendNodeTree(buf, (ClientTreeNode)nodes[i]);
	}


	public void beginBatch(){

		this.batchDepth++;
	}

	public boolean isBatching(){

	   // True while at least one beginBatch has not been matched by endBatch.
	   return this.batchDepth > 0;

	}

	public void endBatch(){

	   // An extra endBatch at depth 0 does nothing.
	   if(this.batchDepth > 0){

		 this.batchDepth--;


		  // Flushes on every endBatch with pending updates; while depth is still above zero,
		  // pushUserConfig just counts again, for example depth 2→1 leaves 1 pending, which is
		  // sent at 1→0.
		  if(this.pendingUserUpdates > 0){

			 this.pendingUserUpdates = 0;
			 this.pushUserConfig();

			}
		}
	}


	/**
	 * Sends the account's key/value pairs to the redirect layer on a separate thread, so callers
	 * never block on the server round trip.
	 */
	private class AccountUpdater extends Thread{

		private int uid;
		private int lastStatus;
		private int priority;

		private ArrayList keys;
		private ArrayList values;

		public AccountUpdater(int uid, int lastStatus, int priority,
			ArrayList keys, ArrayList values){

			this.uid = uid;
			this.lastStatus = lastStatus;
			this.priority = priority;
			this.keys = keys;
			this.values = values;
			this.setName("Update user values worker thread");

		}

		public void run(){

			// The response is only printed, and only with the "config" debug token; failures are
			// not retried.
			QNextServerLayer.ServerResponse response = 
			redirectLayer.setUserValues(this.uid,
				this.lastStatus, this.priority, this.keys, this.values);

			if(isDebugEnabled("config")){
			   System.out.println("Account setttings stored to server: " +
				  response.getServerData());

			   System.out.println("Server response: " + response.getErrorCode() + " - "
				+ response.getErrorString());
			}
		}

	}


	private boolean pushUserConfig(){

		// While batching nothing is sent; the pending count makes endBatch upload once later.
		if(this.isBatching()){

			this.pendingUserUpdates++;
			return false;
		}

		if(!this.userAccounts.hasSelection()) return false;

		if(isDebugEnabled("config"))
		   System.out.println("The user configuration changed..updating server");


		UserAccount account = this.userAccounts.getSelectedSession();

		StringBuffer nodebuf = new StringBuffer();

		// Only the subtree under the friends node is uploaded.
		appendNodeTree(nodebuf, account.getPeers().getFriendsNode());

		StringBuffer banbuf = new StringBuffer();

		//Appends the banned users
		Object[] banvec = account.getBanList().getPeers();

		for(int i=0; i<banvec.length; i++){

			qnext.client.user.PeerList.Peer peer =
				(qnext.client.user.PeerList.Peer)banvec[i];

			// Bans go up as "id name " pairs with %20 in place of spaces, the same form
			// applyServerLists reads back.
			banbuf.append(peer.getId() + " " +
				Toolbox.replaceAll(peer.getName(), " ", "%20") + " ");
		}

		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();

		keys.add("Account.Friends");
		// The friends value starts with a number ahead of the tree; applyServerLists reads that
		// number and discards it.
		values.add(" 100 " + nodebuf.toString());
		keys.add("Account.Bans");
		values.add(" " + banbuf.toString());

		if(isDebugEnabled("config")){

			for(int i=0; i<keys.size(); i++)
						  System.out.println(keys.get(i) + ": " + values.get(i));
			}

			(new AccountUpdater(account.getUid(), account.getLastStatus(),
				account.getPriority(), keys, values)).start();

		return true;

	}

	private void mergeNodes(UserAccount account, StringTokenizer tokenizer,
		ClientTreeNode node, int children, String prop){

		// Reads one "id count name" triple per child and recurses with count as the number of
		// children to read next, mirroring appendNodeTree.
		for(int j=0; j<children; j++){


		      try{

		        String nodeId = tokenizer.nextToken();
		        int childLimit = Integer.parseInt(tokenizer.nextToken());
		        String name = Toolbox.replaceAll(tokenizer.nextToken(), "%20", " ");

				// Special entries are found by label among the parent's children; if none exists,
				// a TemporaryNode is created and linked under the parent.
				if(nodeId.startsWith("@")){

					String label = nodeId.substring(1);

					ClientTreeNode found = node.findChildByName(label);

					if(found == null){

						int uid = account.getPeers().findNodeIdByName(label);
						found = new TemporaryNode(account.getPeers(),
							name, uid, 4);

						found.setKnown(true);
						((TemporaryNode)found).setLabel(label);

						account.getPeers().linkNodes(node, found);


					}

					// Marked nodes survive removeStaleNodes.
					found.setMarked(true);

					if(childLimit > 0)
						mergeNodes(account, tokenizer, found, childLimit, name);

				}else{

		              int id = Integer.parseInt(nodeId);

		                //Temporary ids are only merged through @label entries
		                if(!TemporaryNode.isTemporaryId(id)){

	     		           ClientTreeNode child = node.findChild(id, name);

                          if(child==null){

                        	if(isDebugEnabled("config"))
                           System.out.println("Merging: " + id + " " + name);

                            // Id -103 becomes a plain ClientTreeNode; every other id becomes a
                            // PeerNodeClient.
                            if(id==-103) child = new
              					 ClientTreeNode(account.getPeers(), name, id, 6);
                			   else
                 			   child = new PeerNodeClient(account.getPeers(), name, id,
	               						22);


							// A new child is linked only if it is a group or its parent is not the
							// friends node, yet it is still marked and its subtree still read.
							if(child.isGroupNode() || node !=
								account.getPeers().getFriendsNode())

								 account.getPeers().linkNodes(node,
								   child);

						  }

			              child.setMarked(true);

			              if(childLimit > 0)
			              mergeNodes(account, tokenizer,
			      	                      child,
				              childLimit,
				              name);

                         }
                      }

			     }catch(Exception e){
                      	                                                }

		}
	}

	private void removeStaleNodes(){

	    NetworkTreeModel nodes = this.userAccounts.getSelectedSession().getPeers();

		Object[] allNodes = nodes.getNodes();

		for(int i=0; i<allNodes.length; i++){

			ClientTreeNode node = (ClientTreeNode)allNodes[i];

            // Unmarked group, client and special nodes are dropped from their parents; other
            // unmarked nodes stay.
            if(!node.isMarked()){

	               if(node.isGroupNode() || node.isClientNode() || node.isSpecial()){

			          System.err.println("Removing local node not found on server: "
				      + node.getName());

				      nodes.linkNodesWithCheck(node.getParent(), node);

 	           }
            }
		}
	}

	public void applyServerLists(ArrayList strings){

		// strings.get(0) holds the friends tree and strings.get(1) the ban list; nothing is merged
		// without a selected account.
		if(strings==null) return;
		if(!this.userAccounts.hasSelection()) return;

		if(isDebugEnabled("config")){

				  System.out.println("Server return user list: " + strings.get(0));
				  System.out.println("Server return ban list: " + strings.get(1));

		}

		UserAccount account = this.userAccounts.getSelectedSession();

		if(strings.get(0) != null){

		   try{

			 StringTokenizer st = new StringTokenizer((String)strings.get(0), " ");

			 // The leading number is read and discarded; the next triple names the root, which
			 // must already exist locally.
			 Integer.parseInt(st.nextToken());
			 int uid = Integer.parseInt(st.nextToken());
			 int children = Integer.parseInt(st.nextToken());

			 String prop = Toolbox.replaceAll(st.nextToken(), "%20", " ");
			 ClientTreeNode parentNode = account.getPeers().findNode(uid, prop);

			 // When the root is missing, nothing is merged and nothing is removed.
			 if(parentNode != null){

			    mergeNodes(account, st, parentNode, children, prop);
			    // Removal runs only after a merge, so nodes the merge did not mark are dropped.
			    removeStaleNodes();

			 }

		  }catch(Exception e){

		   }
		}

		if(strings.get(1) != null){

		   try{

			 StringTokenizer st = new StringTokenizer((String)strings.get(1), " ");

			 while(st.hasMoreTokens()){

				int uid = Integer.parseInt(st.nextToken());
				String name = Toolbox.replaceAll(st.nextToken(), "%20", " ");

				// Bans from the server are only added; a local ban the server lacks is kept.
				if(account.getBanList().findPeerById(uid) == null){

				   account.getBanList().addPeer(name, uid);
				   if(this.isDebugEnabled("config"))
					  System.out.println("Merging ban: " + uid + " " + name);

					}
				}

			}catch(Exception e){
			}
		}
	}

	public void updateEvent(PeerEvent event){

		// Only events that ask for a server update trigger an upload, which batching may defer.
		if(event.isServerUpdateRequired()){

		   this.pushUserConfig();

		}
	}


	private void printMemory(){

	    // Figures are in kilobytes, each byte count divided by 1024.
	    System.out.println("Memory - " +
			 "Max: " + Runtime.getRuntime().maxMemory() / 1024 +
		   " Total: " + Runtime.getRuntime().totalMemory() / 1024 +
		   " Free: " + Runtime.getRuntime().freeMemory() / 1024);
	}


	public void logMemoryIfEnabled(){

		// Prints only with the "memory" debug token.
		if(isDebugEnabled("memory"))
		   printMemory();


	}


}
