/*
 * Runs the client's main window. main() sets up the look and feel, the log files and a system
 * report, builds this frame, runs the Bootstrap account check, and then runs start() through
 * Toolbox.invokeAndWait. The constructor loads properties, locale and strings, takes a
 * single-instance file lock, turns the embedded certificates into public keys, creates the native
 * off-screen window and the splash, and builds the QNextServer context that almost every later
 * method uses through clientContext. start() connects skin widgets and trees to the selected
 * account and restores the saved expanded and collapsed bounds, and a component listener keeps
 * those bounds current. A close request passes through processWindowEvent, allowWindowClose and
 * confirmClose before stop() logs out, releases resources and exits.
 */
package qnext.client;

import com.zalrelix.dependent.NativeLink;
import com.zalrelix.filescan.BackgroundFileScanner;
import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinApplication;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinLanguage;
import com.zalrelix.skin.SkinWindow;
import com.zalrelix.skin.ToolTipUI;
import com.zalrelix.splash.SplashDialog;
import com.zalrelix.utility.BitStream;
import com.zalrelix.utility.EmbeddedKey;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.SystemOutput;
import com.zalrelix.utility.Toolbox;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.zip.CRC32;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import qnext.client.account.AccountDialog;
import qnext.client.audience.ManageQcastDialog;
import qnext.client.dialog.AccountStateDialog;
import qnext.client.dialog.AlertDialog;
import qnext.client.dialog.CloseAppDialog;
import qnext.client.dialog.FrameStateManager;
import qnext.client.dialog.LiveDialog;
import qnext.client.dialog.SettingsDialog;
import qnext.client.dialog.ZoneLayoutController;
import qnext.client.layout.CloseInstanceDialog;
import qnext.client.search.SearchWindow;
import qnext.client.server.ClientSettings;
import qnext.client.server.FormatDetector;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.gui.LocalZoneTree;
import qnext.gui.QNServiceList;
import qnext.gui.contacts.ContactTree;

public class Qnext extends SkinApplication
	implements ApplicationCallback, ActionListener, NativeLink.EventCallback {

	/**
	 * Context action IDs. actionPerformed compares them with ActionEvent.getID(), not with the
	 * action command, so senders must put these values in the event ID.
	 */
	public static final int ID_CONTEXT_VISITTHEQNEXTWEBSITE	= 40005;
	public static final int ID_CONTEXT_EXIT					= 40006;
	public static final int ID_CONTEXT_USERSETTINGS			= 40007;
	public static final int ID_CONTEXT_RECEIVE				= 40008;

	/**
	 * Window-state requests handled by actionPerformed; each is applied only when the current
	 * state differs.
	 */
	public static final int ID_CONTEXT_MAXIMIZED	 		= 40010;
	public static final int ID_CONTEXT_RESTORE	 			= 40011;

	/**
	 * Relative path, so the lock file sits in the working directory. Only processes started from
	 * the same directory contend for the same lock.
	 */
	private static final String	LOCK_FILE_NAME				= "qnext.lock";

	private static final boolean reservedFlagOne		= false;
	private static final boolean reservedFlagThree		= false;

	private String activeEncodeString					= "";

	/**
	 * Platform line separator, read once at class load.
	 */
	public static final String terminator				= System.getProperty("line.separator");

	/**
	 * Built in initializeSkinComponents. updateStatus and setStatus(int) use it only while an
	 * account is selected.
	 */
	private AccountStateListener accountStatusBar		= null;

	/**
	 * Static, so every instance shares it. It starts at class-load time and is moved forward by
	 * triggerEvent on each key or mouse event.
	 */
	private static long lastEventTime					= System.currentTimeMillis();
	/**
	 * Static flag that triggerEvent clears, resetting the status to 0 on the next user input after
	 * it was set.
	 */
	private static boolean eventLatch					= false;
	/**
	 * True while the compact view is shown. Kept in step with the session's active flag by
	 * setCollapsed.
	 */
	private boolean collapsed							= false;
	/**
	 * Splitter position saved when collapsing and restored on the next expand. It keeps its last
	 * value across toggles.
	 */
	private int dividerLocation							= 0;
	/**
	 * Null when the skin has no MAIN.splitter, in which case toggleCollapse skips divider
	 * handling.
	 */
	private InstanceSplitter mainSplitter				= null;

	//============================================================================================

	private static final String[] encryptedCertificates	= {"8894bacf1ac46123b28c6ba453307b929d2f58ffb61eb46da603e8f08ed52ab7d4a5ac55571f2ff01b8dc61fd73e88633da2e23913e5a84c0ea56b8de9d05f0b5e9615fce186b7988e5d4a6849a6f03af13152e92f7329e949561dcbfd32a4f1a2a6a99de541712d7a1fd1db5a2605ef3d5a39f619029e1c7a015003b968e19cdb5c4c6deb17f1aea1244319a79fbedab0774413b72aaa6cac13b38734c24e71ffdacd545489ab328841f53ac0c7315d7aa8805f6659552b558201c3b6e140f7e3ef8fdbcd7345bc34d2a20d88576f1cf00a90e6c5ef2885a843a1329db6fb015509300862a84518c3f577236241ddafe8e108fe4e291e80973cc9aa0ddcdd802b8d9c6979a4e045e67d7858f7c6f039646bd5197860e63051c449f41a6e8ea02f7d562ab3727ff371a6e454800ee5b80c2efd844d127408a4f0abd61f46b96b1a23f3a9494fbd5c97fdc5890e9bc1699d21a32a082ccffa4b58589b6241e5a2307b9876859a556a244ddcc6a5a7477bb4518e1930025d214594800ac51e0e7dca6de6eda7b7b8d84cef18b460c9ea354f6345ce1958aa387a58c0f87f0eee92de36777c2e0db46df615b6f7f5bf91228aa23c1b32868888d328650244628ddb5f05eb9d9a9444f0ef6fc4f07208daca69edabbe46a4a8a1a9c138c70472dec13740b1b4d0f2c1bb597140b957c6b04081fc66883f18ffe815906b229a7b81ac8167932981b7478c9bdcb3ef79a3780e177c284384a08e965052ceb842e0cc46c664fc2afa3fb319c250aa82b94b8ccd311cc7a4a91e41a5b81e4ada7f3dedf9eee8a3d207865ef0df68797a9f3c78a875b9fa449f538c4ded5faaa4b555e3a71c1752e00e334ac1ee4bc05cf3ac47fd66b45755fd7ad733c15d8878e6c0bc789d954f0e4f3a094f9794fdc4dc10e209c16f75d784bf3242cef1562e4b3022bc0a8700e64886b10c5148934e76942408a99145a992a2bac78e3c56bfb9338ef238f3a940674ec44dd7f3f5ac34b2ab1f65f6793c7155307491d6450d89f09c41f6bc4f6c80bf484fd6a1594785668aae7b1d893d5617f9eb2016ff0e46f22ffbff4a9068dea5c72a87d73c51a785edbb6a686689f545a670619ef085443344a196872565e64891fbeb7609bf9af158fd02e655922313a3048636fc99b2d2c79739f175c40cbb101a6c01903f2fef642b55a0fac0057af8621d34bc331e6fdeaeb93b90ef6592ff27b7e7ee08ad214e99f57e04a3a44adb77e9d603beab974438a49440509681406684f6cd38448c79a7e5594b81fdc30fadcb23e6dad4d8392c"};

	private static final String	signatureHexLong		= "8093f06f05dc421ae21b51c4bbd457e6fbe4631394c8c4a2cef38a8dede0d4fc";
	private static final String	signatureHexShort		= "99fffa32540585f1cef38a8dede0d4fc";

	//============================================================================================

	 private static final String MAIN_CONSOLE_NAME = "MainConsole";

	 /**
	  * Shared client context created in the constructor. Nearly every method dereferences it, so
	  * none of them may run before construction has finished.
	  */
	 private QNextServer clientContext				= null;
	 /**
	  * Set in start() once the skin and contact node are ready. stop() logs out, closes the cache
	  * and writes config only when it is true.
	  */
	 private boolean started						= false;

	 // User Trees
	 private ContactTree userTree					= null;
	 /**
	  * Service list placed into the MAIN.services.tree slot by initializeSkinComponents.
	  */
	 private QNServiceList serviceTree     			= null;
	 /**
	  * Zone tree placed into the MAIN.layout.tree slot. start() binds it to the selected session's
	  * zone model.
	  */
	 private LocalZoneTree localZoneTree			= null;

	 // Status box
	 private InstanceLabel statusLabel				= null;

	 // Main Windows
	 private LiveDialog liveFrame					= null;
	 /**
	  * Zone layout window built during skin initialization and handed out by getZoneFrame.
	  */
	 private ZoneLayoutController zoneFrame			= null;
	 /**
	  * Created in the constructor and set to null by disposeSplash. The splash helpers all check
	  * for null, so they are no-ops after disposal.
	  */
	 private SplashDialog splashScreen				= null;

	 // Native library
	 private int windowHandle						= 0;
	 /**
	  * Native handle of this frame, found by window title in the constructor. Passed to every
	  * system-tray, control-menu and always-on-top call.
	  */
	 private MainMenuBar mainMenu					= null;

	 // Other
	 private FrameStateManager windowStateManager	= null;

	 private boolean nativeAlwaysOnTop				= false;
	 /**
	  * Parallel arrays, one slot per entry of encryptedCertificates. publicKeys goes to
	  * QNextServer and to jar signature checks.
	  */
	 private EmbeddedKey[] embeddedKeys				= null;
	 private PublicKey[] publicKeys					= null;

	 /**
	  * Static table loaded once by the first constructor. getString reads it and so depends on a
	  * constructor having run.
	  */
	 private static Hashtable languageStrings		= null;

	 /**
	  * Set by setShutDown. When true, allowWindowClose accepts the close without any configuration
	  * or close-action dialog.
	  */
	 private boolean shutDown                       = false;
	 private boolean startupFailed                  = false;

	 /**
	  * Held for the life of the process. Released in releaseResources.
	  */
	 private FileLock instanceLock;

	 /**
	  * The settings, account-state and qcast dialogs are created on first use and then reused, so
	  * each keeps its state between openings.
	  */
	 private AccountStateDialog contactSettingsDialog = null;
	 private SettingsDialog optionsDialog			= null;
	 private ManageQcastDialog qcastManager			= null;

	 //============================================================================================

	 private void loadLocaleSettings() {
		 // Uses language plus country when both are set, language alone when only it is set, and
		 // leaves the JVM default alone otherwise. A country without a language is ignored.
		 String language = PropertiesFile.getProperty("language", "");
		 String country = PropertiesFile.getProperty("country", "");
		 if (country.length() > 0 && language.length() > 0) {
			 Locale.setDefault(new Locale(language, country));
		 } else if (language.length() > 0) {
			 Locale.setDefault(new Locale(language));
		 }
	 }
	 
	 //============================================================================================

	 public Qnext()
	 	throws Exception {

		 // Properties must load first, because the native-frame flag, the staging flag and the
		 // locale read below all come from them.
		 PropertiesFile.loadProperties();
		 Skin.setUseNativeFrames(PropertiesFile.getProperty("native_frames", "true").equalsIgnoreCase("true"));
		 if (!Skin.getUseNativeFrames()) {
			 // Without native frames the skin draws its own decoration, so the platform border is
			 // turned off.
			 setUndecorated(true);
		 }

		 // Load the selected language
		 loadLocaleSettings();
		 // Locale is set before the language table loads. Only the first instance loads it, since
		 // the table is static.
		 SkinLanguage lang = new SkinLanguage();
		 if (languageStrings == null) {
			 languageStrings = lang.loadLanguage("base");
		 }

		 ToolTipUI.setFrame(this);
		 // The staging property switches QNextServer into debug mode before any server object
		 // exists.
		 QNextServer.setDebugMode(PropertiesFile.getProperty("staging", "false").equalsIgnoreCase("true"));

		 // Verify only one instance of Qnext is running
		 acquireInstanceLock();

		 // The instance lock is taken before any window or network work, so a second copy exits
		 // early through acquireInstanceLock.
		 Skin.validateThread = true;

		 // Each hex string is replaced in place by its decrypted text. The static array therefore
		 // holds the decoded form from this point on.
		 for (int i = 0;i < encryptedCertificates.length;i++) {
			 encryptedCertificates[i] = decodeCertificate(encryptedCertificates[i]);
		 }
			 
		 embeddedKeys = new EmbeddedKey[encryptedCertificates.length];
		 publicKeys = new PublicKey[encryptedCertificates.length];
		 // Builds an EmbeddedKey from each decoded certificate and keeps its public key at the
		 // same index.
		 for (int i = 0;i < encryptedCertificates.length;i++) {
			 embeddedKeys[i] = new EmbeddedKey(encryptedCertificates[i]);
			 publicKeys[i] = embeddedKeys[i].getKey();
		 }

		 String baseDir = JarUtil.getBasePath(getClass());
		 String baseJarPath = JarUtil.getBaseJarPath(getClass(), false, "qnext.jar");

		 // Obtain a native handler
		 NativeLink link = null;
		 try {
			 // Failures here are swallowed, leaving link null.
			 link = new NativeLink(null, false);
		 } catch (Exception e) {
			 // Unable to obtain a native handler
		 }
		 
		 // Create the window handle off screen
		 pack();
		 // The frame is packed, then shrunk to zero size and moved off-screen, so a native window
		 // exists without being seen.
		 setSize(0, 0);
		 setLocation(-100, -100);
		 if (Toolbox.getOS() != 1) {
			 setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/qnext/resources/xml/main.png")));
		 }
		 // A distinctive temporary title lets NativeLink find this window's handle by title. It
		 // must be set before getWindowHandle and is replaced right after.
		 setTitle("java_applet_frame_qnext_main");
		 windowHandle = link.getWindowHandle(getTitle());
		 link.setMainWindow(windowHandle);
		 // Minimize and maximize are turned off during startup. start() later enables them from
		 // the skin settings.
		 link.setControlMenu(windowHandle, false, false);
		 setTitle(getString("splash.initializing"));
		 setVisible(true);

		 // Show the splash screen
		 splashScreen = new SplashDialog(this,
				 							getString("splash.qnext.loading"),
				 							baseJarPath,
				 							"qnext/resources/splash/splash.xml");
		 splashScreen.setText(getString("splash.verifying.digital"));
		 splashScreen.setVisible(true);

		 // Instantiate core
		 splashScreen.setText(getString("splash.instantiating.main"));

		 // The context receives the decoded public keys and the base paths. The frame-state
		 // manager is created after it, because it needs the context.
		 clientContext = new QNextServer(this, publicKeys, baseDir, baseJarPath);
		 windowStateManager = new FrameStateManager(this, clientContext, MAIN_CONSOLE_NAME);
		 
		 // Enable or disable redirector protocol debugging
		 clientContext.redirectLayer.setDebug(PropertiesFile.getProperty("redirect_debug", "false").equalsIgnoreCase("true"));

		 // Associate the contents of the new thread group to the utility group
		 BackgroundFileScanner.setThreadGroup(clientContext.utilityThreads);
	 }

	 private void acquireInstanceLock() {
		 long startTime = System.currentTimeMillis();
		 // Retries for up to 2000 ms, sleeping 250 ms after each refused lock, which gives about
		 // eight tries. Any thrown error ends the process with status -1 at once.
		 while (System.currentTimeMillis() - startTime < 2000) {
			 try {
				 try {
					 File lockFile = new File(LOCK_FILE_NAME);
					 if (!lockFile.exists()) {
						 // Creation errors are ignored, because the FileOutputStream below creates
						 // the file anyway.
						 FileTools.createFile(LOCK_FILE_NAME, new byte[0]);
					 }
				 } catch (Throwable t) {
					 // Ignored
				 }

				 // tryLock returns null when another process holds the lock. A non-null lock is
				 // kept in instanceLock and ends the loop.
				 instanceLock = new FileOutputStream(LOCK_FILE_NAME).getChannel().tryLock();
				 if (instanceLock == null) {
					 // Wait briefly and try again
					 try {
						 Thread.currentThread().sleep(250); // 1/4 sec
					 } catch (InterruptedException e) {
						 // Continue
					 }
				 } else {
					 return;
				 }
			 } catch (Throwable t) {
				 t.printStackTrace();
				 System.exit(-1);	// Fatal error
			 }
		 }

		 // Lock failed, an instance is most likely running
		 System.out.println("Qnext instance already running...");
		 // Reached only when all tries in the 2000 ms window found the lock held.
		 System.exit(-1);
	 }

	 //============================================================================================

	 private final String decodeCertificate(String hexEncodedCertificate) throws Exception {
		 // Reverses the hex encoding, then decrypts with the fixed cipher key and reads the result
		 // as UTF-8.
		 byte[] keyBytes = getCipherKey();
		 byte[] encryptedCRC = BitStream.decodeHexString(hexEncodedCertificate);
		 return new String(Toolbox.decryptData(encryptedCRC, keyBytes), "utf-8");
	 }

	 //============================================================================================

	 private void runEncodeTest() {
		 // Encrypts a fixed sample string with the cipher key, prints the hex form and its
		 // decryption for comparison, and then exits the process.
		 try {
			 byte[] keyBytes = getCipherKey();
			 String string = "set data here";
			 System.err.println("Active encode string: " + string);
			 String encryptedEncode = BitStream.encodeHexString(Toolbox.encryptData(string.getBytes("utf-8"), keyBytes));
			 System.err.println("Encrypted encode string: " + encryptedEncode);
			 System.err.println("Verified encode string: " + decodeCertificate(encryptedEncode));
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
		 System.exit(0);
	 }

	 //============================================================================================

	 private void runControlKeyTest(String jarFileName) {
		 // Same round trip as runEncodeTest, but keyed by the manifest-derived key of the given
		 // jar. Ends the process either way.
		 try {
			 byte[] keyBytes = getManifestKey(jarFileName);
			 System.err.println("Active encode string: " + activeEncodeString);
			 String encryptedEncode = BitStream.encodeHexString(Toolbox.encryptData(activeEncodeString.getBytes("utf-8"), keyBytes));
			 System.err.println("Encrypted encode string: " + encryptedEncode);
			 System.err.println("Verified encode string: " + getControlKey(jarFileName));
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
		 System.exit(0);
	 }
	 
	 //============================================================================================
	 
	 private void printCertificateEncodings() {
		 try {
			 byte[] keyBytes = getCipherKey();
			 // Prints each certificate's re-encrypted hex form as quoted Java string fragments of
			 // 60 characters. A 130-character result becomes chunks 0–60 and 60–120, each ending
			 // in " +", and a final 120–130 chunk ending in ",".
			 for (int i = 0;i < encryptedCertificates.length;i++) {
				 System.err.println("\n\nEncoding certificate\n" + i);
				 System.err.println(encryptedCertificates[i]);
				 System.err.println("\n\n");
				 String encryptedEncode = BitStream.encodeHexString(Toolbox.encryptData(encryptedCertificates[i].getBytes("utf-8"), keyBytes));
				 System.err.println("Encoded results\n");
				 for (int j = 0;j < encryptedEncode.length();j += 60) {
					 int start = j;
					 int end = Math.min(encryptedEncode.length(), start + 60);
					 System.err.print("\t\t\t\"" + encryptedEncode.substring(start, end) + "\"");
					 if (end < encryptedEncode.length()) {
						 System.err.println(" +");
					 } else {
						 System.err.println(",");
					 }
				 }
				 System.err.println("\n\n"); 
			 }
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
		 System.exit(0);
	 }

	 //============================================================================================

	 private final byte[] getCipherKey() {
		 try {
			 // Key is the first 24 bytes of a fixed UTF-8 literal. It returns null only if UTF-8
			 // encoding throws.
			 byte[] stringBytes = "Welcome to Qnext (c)2001-2005".getBytes("utf-8");
			 byte[] keyBytes = new byte[24];
			 System.arraycopy(stringBytes, 0, keyBytes, 0, keyBytes.length);
			 return keyBytes;
		 } catch (Exception e) {
			 return null;
		 }
	 }

	 //============================================================================================

	 public final String getControlKey(String jarFileName) {
		 // Reads the Encode-Control main attribute, hex-decodes it and decrypts it with the key
		 // from getManifestKey. Returns null if the attribute is missing or any step throws,
		 // including a null manifest key.
		 JarFile jarFile = null;
		 try {
			 jarFile = new JarFile(jarFileName, false);
			 jarFile.getManifest();

			 // Drop out if the manifest has no main attributes
			 Attributes mainAttribs = jarFile.getManifest().getMainAttributes();
			 if (mainAttribs == null) {
				 return null;
			 }

			 String encodedString = mainAttribs.getValue("Encode-Control");
			 if (encodedString == null) {
				 return null;
			 }
			 
			 byte[] keyBytes = getManifestKey(jarFileName);
			 byte[] encryptedCRC = BitStream.decodeHexString(encodedString);
			 return new String(Toolbox.decryptData(encryptedCRC, keyBytes), "utf-8");
		 } catch (Exception e) {
			 // Ignored.  return null since an encoded string could not be found
			 return null;
		 }
	 }

	 //============================================================================================

	 public static String getString(String stringName) {
		 // Returns null for an unknown key after logging its name, so callers must accept null.
		 String keyValue = (String) languageStrings.get(stringName);
		 if (keyValue == null) {
			 System.err.println("String (base) not found: " + stringName);
		 }
		 return keyValue;
	 }

	 //============================================================================================

	 public void preloadMain() {
		 try {
			 // Checks the client jar against the embedded public keys. Failures are only printed,
			 // so startup carries on.
			 JarUtil.verifyJarSignatures(clientContext.getJarPath(), publicKeys, null, true, false, false);
		 } catch (Throwable t) {
			 t.printStackTrace();
		 }
	 }

	//=====================================================================

	 private byte[] getCrc32Attribute(Attributes attributes, String attributeName) {
		 // Returns null when the attribute is missing. Otherwise it returns the CRC32 of the
		 // value's platform-default bytes, turned into a byte array by BitStream.longToBytes.
		 String attribVal = attributes.getValue(attributeName);
		 if (attribVal == null) {
			 return null;
		 } else {
			 CRC32 crc = new CRC32();
			 crc.update(attribVal.getBytes());
			 return BitStream.longToBytes(crc.getValue());
		 }
	 }

	//============================================================================================

	private byte[] getManifestKey(String jarFileName) {
		 // Builds a 24-byte key from 8 bytes of each of three CRCs: Jar-Version at offset 0,
		 // Update-Modified at 8 and Main-Class at 16. Returns null if any of the three attributes
		 // is missing or reading fails.
		 JarFile jarFile = null;
		 try {
			 jarFile = new JarFile(jarFileName, false);
			 jarFile.getManifest();

			 // Drop out if the manifest has no main attributes
			 Attributes mainAttribs = jarFile.getManifest().getMainAttributes();
			 if (mainAttribs == null) {
				 return null;
			 }

			 byte[] jarVersionCRC = getCrc32Attribute(mainAttribs, "Jar-Version");
			 byte[] updateVersionCRC = getCrc32Attribute(mainAttribs, "Update-Modified");
			 byte[] mainCRC = getCrc32Attribute(mainAttribs, "Main-Class");
			 if (jarVersionCRC == null || updateVersionCRC == null || mainCRC == null) {
				 return null;
			 }

			 byte[] manifestBytes = new byte[24];
			 System.arraycopy(jarVersionCRC, 0, manifestBytes, 0, 8);
			 System.arraycopy(updateVersionCRC, 0, manifestBytes, 8, 8);
			 System.arraycopy(mainCRC, 0, manifestBytes, 16, 8);
			 return manifestBytes;
		 } catch (Exception e) {
			 // Ignored.  Return null since action can't be performed
	 		return null;
	 	}
	}

    public MainMenuBar getMainMenu() {
    	 return mainMenu;
    }
	 
	//============================================================================================

	 public void verifyJar(String jarFileName)
	 	throws Exception {
		 // Unlike preloadMain, this passes verification failures on to the caller as exceptions.
		 JarUtil.verifyJarSignatures(jarFileName, publicKeys, null, false, true, false);
	 }

	 //============================================================================================

	 public boolean getNativeAlwaysOnTop() {
		 return nativeAlwaysOnTop;
	 }

	 public void setNativeAlwaysOnTop(boolean alwaysOnTop) {
		 // The flag is stored before the native call, so getNativeAlwaysOnTop reports the request
		 // even if the native side ignores it.
		 nativeAlwaysOnTop = alwaysOnTop;
		 clientContext.nativeLink.setAlwaysOnTop(windowHandle, nativeAlwaysOnTop);
	 }

	 //=====================================================================

	 public void actionPerformed(ActionEvent actionEvent) {
		 switch (actionEvent.getID()) {
			 case ID_CONTEXT_MAXIMIZED:
				 if (getWindowState() != SkinFrame.WINDOW_MAXIMIZE) {
					 setWindowState(SkinFrame.WINDOW_MAXIMIZE);
				 }
				 break;
			 case ID_CONTEXT_RESTORE:
				 if (getWindowState() != SkinFrame.WINDOW_NORMAL) {
					 setWindowState(SkinFrame.WINDOW_NORMAL);
				 }
				 break;
			 case ID_CONTEXT_EXIT:
				 // The shutdown flag is set first, so allowWindowClose accepts the synthetic close
				 // below without dialogs. confirmClose can still stop it.
				 setShutDown();
				 clientContext.getMainFrame().dispatchEvent(new WindowEvent(clientContext.getMainFrame(), WindowEvent.WINDOW_CLOSING));
				 break;
			 case ID_CONTEXT_USERSETTINGS:
				 mainMenu.performAction(301, null);
				 break;
			 case ID_CONTEXT_VISITTHEQNEXTWEBSITE:
				 mainMenu.performAction(404, null);
				 break;
			 case ID_CONTEXT_RECEIVE:
				 // Last case, so no break is needed.
				 clientContext.nodeEventMonitor.acceptCurrentEvent(windowHandle);
	   	}
	}
	 
	//=====================================================================

	// Frame is closing
	 protected void releaseResources(boolean exitProcess) {
		 // Marks the context as closing before connections are closed, then saves settings while
		 // the context is still usable.
		 clientContext.setClosing(true);
		 clientContext.connectionManager.closeAll();

		 clientContext.getSettings().save();
		 // Remove the system tray icon
		 clientContext.nativeLink.initializeSystemTray(windowHandle, 1, 0, null, "");
		 try {
			 // Lock release errors are ignored, so shutdown continues.
			 instanceLock.release();
		 } catch (Throwable t) {
			// ignored
		 }

		 // With false, the caller finishes its own shutdown. stop() does this and exits later.
		 if (exitProcess) {
			clientContext.getSkinAccess().release();
			 System.exit(0);
		 }
	}

	//=====================================================================

	 public void start(Bootstrap bstrapp) {
		try {
			// Skin components must exist before anything below: the trees receive their models
			// only after this call creates them.
			initializeSkinComponents();

			// If no contacts node can be ensured, releaseResources(true) ends the process.
			if (!bstrapp.ensureContactsNode(this, clientContext)) {
				releaseResources(true);
			}

			// Set before the models are bound, so stop() performs logout and config writing for
			// any session that reached this point.
			started = true;
			userTree.requestFocusInWindow();

			GenericTreeModel model = clientContext.getUserAccounts().getSelectedSession().getPeers().getTreeModel();
			userTree.setTreeModel(model);
			localZoneTree.setModel(clientContext.getUserAccounts().getSelectedSession().getZones().getTreeModel());
			serviceTree.setLockModel(clientContext.getHostServices().getLockModel());

		} catch (Exception e) {
			e.printStackTrace();
			releaseResources(true);
		}

		 // Ensure an account exists before proceeding
		 if (clientContext.getUserAccounts().hasSelection()) {

			 // Update current status
			 updateStatus();

			 // Installs the listener that stores the window's bounds into the session whenever it
			 // moves or resizes in the normal state.
			 new WindowStateListener2(this);

			 UserAccount userAccount = clientContext.getUserAccounts().getSelectedSession();
			 Rectangle vBounds = userAccount.getBoundsAt(0);
			 // A coordinate of -1 marks an unset position and becomes 32.
			 if (vBounds.x == -1) {
				 vBounds.x = 32;
			 }

			 if (vBounds.y == -1) {
				 vBounds.y = 32;
			 }

			 windowStateManager.registerFocusActions();
			 // Show the system tray icon
			 clientContext.nativeLink.initializeSystemTray(windowHandle, 0, 0, this, clientContext.nodeEventMonitor.getCurrentDescription());

			 // The splash is hidden and disposed before the real window is laid out and shown.
			 hideSplash();
			 disposeSplash();

			 // Minimize defaults to allowed and maximize to not allowed when the skin does not
			 // define these keys.
			 boolean allowMinimize = clientContext.skin.resolveBoolean("Main.Window.Minimize", true);
			 boolean allowMaximize = clientContext.skin.resolveBoolean("Main.Window.Maximize", false);
			 clientContext.nativeLink.setControlMenu(windowHandle, allowMinimize, allowMaximize);

			 //------------------------------------ Setup embedded service window -----------------------------
			 setVisible(false);

			 // Slot 0 holds the expanded bounds. A zero area, for example 400×0, means no usable
			 // size was saved, so the skin's default frame size replaces both dimensions.
			 Rectangle embeddedBounds = userAccount.getBoundsAt(0);

			 if (embeddedBounds.width * embeddedBounds.height == 0) {
				 Dimension defaultFrameDimensions = getSkinContentPane().getDefaultFrameSize();
				 embeddedBounds.width = defaultFrameDimensions.width;
				 embeddedBounds.height = defaultFrameDimensions.height;
			 }

			 // The size is clamped to the skin's limits and applied, then fitted to the screen and
			 // applied again, so a size saved on a larger display does not spill off-screen.
			 Rectangle setBounds = clampToFrameSize(embeddedBounds, getSkinContentPane());

			 applyBounds(this, getSkinContentPane(), setBounds);
			 applyBounds(this, getSkinContentPane(), Toolbox.fitRectangleToScreen(this.getBounds()));

			 //------------------------------------ Setup collapsed window -------------------------------------
			 Rectangle cBounds = userAccount.getBoundsAt(1);

			 if (cBounds.x == -1) {
				 cBounds.x = 32;
			 }

			 if (cBounds.y == -1) {
				 cBounds.y = 32;
			 }

			 if (cBounds.width * cBounds.height == 0) {
				 Dimension defaultFrameDimensions = getSkinContentPane().getDefaultFrameSize();
				 cBounds.width = clientContext.skin.resolveInteger("Default.Contact.Width", 232);
				 cBounds.height = defaultFrameDimensions.height;
			 }

			 userAccount.setBoundsAt(cBounds, 1);
			 //------------------------------------------------------------------------------------------------

			 if (!clientContext.getUserAccounts().getSelectedSession().isActive()) {
				 toggleCollapse();
			 }

			 setVisible(true);

			 // Sessions flagged as guide get the quickstart shown after the main window appears.
			 if (clientContext.getUserAccounts().getSelectedSession().isGuide()) {
				 clientContext.getQuickstart().show();
			 }
		 }
	 }

	 //=====================================================================

	 public void editOptions() {
		 if (optionsDialog == null) {
			 optionsDialog = new SettingsDialog(clientContext);
		 }
		 optionsDialog.show();
	 }
	 
	 //=====================================================================

	 public void editContactSettings() {
		 if (contactSettingsDialog == null) {
			 contactSettingsDialog = new AccountStateDialog(clientContext);
		 }
		 contactSettingsDialog.show();
	 }

	 //=====================================================================

	 public void manageQcasts(Zone selectInitialZone) {
		 if (qcastManager == null) {
			 qcastManager = new ManageQcastDialog(clientContext);
		 }
		 qcastManager.showDialog(selectInitialZone);
	 }
	 
	 //=====================================================================

	 public void editAccountProperties() {
		 new AccountDialog(clientContext, clientContext.getMainFrame(), true).show();
	 }

	 //=====================================================================

	 public void updateStatus() {
		 if (clientContext.getUserAccounts().hasSelection()) {
			 accountStatusBar.refreshState();
			 // Fills the status.uid template: %1 becomes the session name and %2 the number of
			 // other sessions, so three sessions give "2".
			 String accountDataFormat = clientContext.skin.findStringTableEntry("status.uid");
			 String accountDataText = Toolbox.replaceAll(accountDataFormat, "%1", clientContext.getUserAccounts().getSelectedSession().getName());
			 accountDataText = Toolbox.replaceAll(accountDataText, "%2", Integer.toString(clientContext.getUserAccounts().getSessionCount() - 1));

			 // Set text
			 setStatus(accountDataText, accountDataText);
		 }
	 }

	 public void setStatus(int serviceState) {
		 if (clientContext.getUserAccounts().hasSelection()) {
			 accountStatusBar.setAccountState(serviceState);
		 }
	 }

	 /**
	  * Only the text is applied to the label. The label may be null when the skin has no
	  * MAIN.status component.
	  */
	 public void setStatus(String accountStatusText, String accountStatusTooltip) {
		 if (statusLabel != null) {
			 statusLabel.setText(accountStatusText);
		 }
	 }

	 public void hideApplication() {
		 clientContext.nativeLink.initializeSystemTray(windowHandle, 5, 0, null, "");
	 }

	 //=====================================================================

	 private boolean hasActiveConnections() {
		 // Returns true only if all of these hold: an account is selected, it is not in quiet
		 // mode, close warnings are enabled, no plugin restart is running, and at least one
		 // visible peer has another active thread.
		 UserAccount primaryAccount = clientContext.getUserAccounts().getSelectedSession();
		 if (primaryAccount == null) {
			 return false;
		 }

		 ClientSettings settingsFile = primaryAccount.serverOptions;
		 if (settingsFile.isQuietMode()) {
			 return false;
		 }

		 if (!settingsFile.isWarningEnabled()) {
			 return false;
		 } else {
			 if (clientContext.getPluginController().isRestarting()) {
				 return false;
			 } else {
				 ArrayList peerList = primaryAccount.getPeers().getVisibleNodes(false, true);
				 for (int i = 0;i < peerList.size();i++) {
					 PeerNodeClient peer = (PeerNodeClient) peerList.get(i);
					 if (peer.presence.hasOtherActiveThread()) {
						 return true;
					 }
				 }
			}
		}

		 return false;
	 }

	 private boolean confirmClose() {
		 // With no active connections the close goes ahead without asking.
		 if (!hasActiveConnections()) {
			 return true;
		 }

		 String[] choice = new String[] {
			 clientContext.skin.findStringTableEntry("close"),
			 clientContext.skin.findStringTableEntry("minimize"),
			 clientContext.skin.findStringTableEntry("cancel")
		};

		 // Button 0 closes, 1 minimizes and 2 cancels. Minimize and cancel both return false, so
		 // the window stays open.
		 int result = AlertDialog.doAlert(clientContext,
				 							Skin.findImage("Common.Warning"),
				 							"notify",
				 							clientContext.getMainFrame(),
				 							clientContext.skin.findStringTableEntry("closewarn.You_currently_have"),
				 							clientContext.skin.findStringTableEntry("closewarn.Active_Connections"),
				 							choice,
				 							0);

		 if (result == 1) {
			 setWindowState(SkinFrame.WINDOW_MINIMIZE);
		 }

		 return (result == 0);
	 }

	 //=====================================================================

	 public void stop(boolean runAfterClose) {
		 try {
			 // Shutdown order: hide, remove zones, release resources without exiting, log out,
			 // close the cache, shut down the server and audio, release skin access, write config,
			 // dispose and exit. Logout and config writing depend on started.
			 hideApplication();

			 if (clientContext.isDebugEnabled("config")) {
				System.out.println("Closing down client zone manager");
			}
			clientContext.getZoneManager().removeAll();

	    if (clientContext.isDebugEnabled("config")) {
				System.out.println("Removing system tray icon");
			}
			 releaseResources(false);
			
			 if (started) {
				// Waits at most 3 seconds for logout, so an unresponsive server cannot block exit.
				new LogoutThread().logoutAndWait();

				 if (clientContext.isDebugEnabled("config")) {
					System.out.println("Closing the cache manager");
				}

				 if (clientContext.cacheManager != null) {
					 clientContext.cacheManager.close();
				 }
			 }

			if (clientContext.isDebugEnabled("config")) {
				System.out.println("Closing down main server");
			}
			 clientContext.shutdown();

			 if (clientContext.isDebugEnabled("config")) {
				System.out.println("Closing down audio manager");
			}
			if (clientContext.skin != null) {
				clientContext.skin.audio.close();
			}

			 if (clientContext.isDebugEnabled("config")) {
				System.out.println("Allowing application to shutdown properly");
			}

			 if (clientContext.isDebugEnabled("config")) {
				System.out.println("stop() complete");
			}
			clientContext.getSkinAccess().release();

			 if (started) {
				clientContext.writeConfig();
			}

			 if (clientContext.isDebugEnabled("config")) {
				System.out.println("Disposing of qnext application");
			}
			dispose();

			// An optional restart is requested through the native link before the process exits.
			if (runAfterClose) {
				clientContext.nativeLink.restart(clientContext.getBaseDir());
			}

			System.exit(0);
		}
			
		catch(Throwable t) {
			// A failure anywhere above skips the remaining steps and System.exit, so the process
			// keeps running.
			t.printStackTrace();
		}
	}

	 //=====================================================================

	 public void setWindowState(int windowState) {
		 // The state is read before and after the change. The skin gets a MainConsole=<state>
		 // action only when it actually changed.
		 int oldState = getWindowState();
		 switch (windowState) {
			 case SkinFrame.WINDOW_CLOSE:
				 // Close goes straight to the superclass and returns early, so no skin state
				 // action is fired for it.
				 super.setWindowState(windowState);
				 return;
			 case SkinFrame.WINDOW_MINIMIZE:
				// Uses the system tray when the native link supports it, and the normal AWT
				// iconified state otherwise.
				if (NativeLink.isSystemTraySupported()) {
					// Minimize to the system tray
					clientContext.nativeLink.initializeSystemTray(windowHandle, 3, 0, null, "");
				} else {
					setExtendedState(ICONIFIED);
				}
				break;
			 case SkinFrame.WINDOW_MAXIMIZE:
				 windowStateManager.setState(SkinFrame.WINDOW_MAXIMIZE);
				 break;
			 case SkinFrame.WINDOW_NORMAL:
				 windowStateManager.setState(SkinFrame.WINDOW_NORMAL);
				 break;
		 }
		 int newState = getWindowState();
		 if (oldState != newState) {
			 clientContext.skin.performStateAction(MAIN_CONSOLE_NAME + "=" + getWindowStateString(newState));
		 }
	 }
	 
	 public int getWindowState() {
		 // Before windowStateManager is set in the constructor, the frame reports itself as
		 // minimized.
		 if (windowStateManager == null) {
			 return SkinFrame.WINDOW_MINIMIZE;
		 } else {
			 return windowStateManager.getState();
		 }
	 }
	 
	 public String getWindowStateString(int windowState) {
		 return FrameStateManager.stateName(windowState);
	 }

	 public String getWindowStateString() {
		 return FrameStateManager.stateName(getWindowState());
	 }
	 
	 //=====================================================================

	 public Rectangle getExpandBounds() {
		 // Slot 0 of the selected session's bounds is the expanded layout and slot 1 the collapsed
		 // one. Both throw if no session is selected.
		 return clientContext.getUserAccounts().getSelectedSession().getBoundsAt(0);
	 }

	 public Rectangle getCollapsedBounds() {
		 return clientContext.getUserAccounts().getSelectedSession().getBoundsAt(1);
	 }

	 //=====================================================================

	 private void disposeSplash() {
		 // Disposal also clears the field, so later splash calls do nothing.
		 if (splashScreen != null) {
			splashScreen.dispose();
			 splashScreen = null;
		 }
	 }

	 //=====================================================================

	 public void hideSplash() {
		 if (splashScreen != null) {
			 splashScreen.setVisible(false);
		 }
	 }

	 // Bring the splasher back up (if it isn't visible)
	 public void showSplash() {
		 if (splashScreen != null) {
			 splashScreen.setVisible(true);
		 }
	 }

	 //=====================================================================

	 public void setSplashMessage(String splashMessage) {
		 if (splashScreen != null) {
			 splashScreen.setText(splashMessage);
		 }
	 }

	 //=====================================================================

	 public ContactTree getUserTree() {
		 return userTree;
	 }

	 public QNServiceList getServiceTree() {
		 return serviceTree;
	 }
	 
	 public LocalZoneTree getLocalZoneTree() {
		 return localZoneTree;
	 }
	 
	 //=====================================================================

	 public void parseAction(InstanceQuery queryInstance, String[] tokens, int startPos) {
		 // Skin actions are passed on unchanged to the context's application bridge.
		 clientContext.applicationBridge.handleAction(queryInstance, tokens, startPos);
	 }

	 //=====================================================================

	 public LiveDialog getLiveFrame() {
		 return liveFrame;
	 }

	 public ZoneLayoutController getZoneFrame() {
		 return zoneFrame;
	 }
	 
	 //=====================================================================


	 private Rectangle clampToFrameSize(Rectangle frameBounds, SkinWindow skinWindow) {
		 // Works on a copy, so the caller's rectangle is never changed. The minimum is applied
		 // before the maximum, so the maximum wins on conflict: width 100 with min 200 and max 150
		 // gives 150.
		 Rectangle clampRectangle = new Rectangle(frameBounds);
		 Dimension minimumDimensions = skinWindow.getMinFrameSize();
		 if (minimumDimensions != null) {
			 clampRectangle.width = Math.max(clampRectangle.width, minimumDimensions.width);
			 clampRectangle.height = Math.max(clampRectangle.height, minimumDimensions.height);
		 }

		 Dimension maximumDimensions = skinWindow.getMaxFrameSize();
		 if (maximumDimensions != null) {
			 clampRectangle.width = Math.min(clampRectangle.width, maximumDimensions.width);
			 clampRectangle.height = Math.min(clampRectangle.height, maximumDimensions.height);
		 }

		 return clampRectangle;
	 }

	 
	 private void applyBounds(Component componentFrame, SkinWindow skinWindow, Rectangle boundsRect) {
		 // ------------------------ Size -------------------------
		 if (boundsRect.width != 0 && boundsRect.height != 0) {
			 componentFrame.setSize(boundsRect.width, boundsRect.height);
		 }
		 skinWindow.resizeComponents();

		 // ------------------------ Location ----------------------
		 if (boundsRect.x == -1 && boundsRect.y == -1) {
			 componentFrame.setLocation(32, 32);
		 } else {
			 int posx = Math.max(boundsRect.x, 0);
			int posy = Math.max(boundsRect.y, 0);
			
			componentFrame.setLocation(posx, posy);
		 }
	 }

	 //============================================================================================

	 private void initializeSkinComponents()
	 	throws Exception {
		 // Initialize the root level skin
		 initializeSkin(clientContext.skin, this, "MAIN", false /* isEmbedded */, false);
		
		// Initialize the contacts model
		clientContext.getContactsModel().loadIcons();
		
		// Create the live window
		liveFrame = new LiveDialog(clientContext, getSkinContentPane());
		// Each window is announced to the skin through a state action right after it is built, so
		// skin conditions that depend on it see it.
		clientContext.skin.performStateAction("Live.Initialized=true");

		// Create the zone window
		zoneFrame = new ZoneLayoutController(clientContext, getSkinContentPane());
		clientContext.skin.performStateAction("Layout.Initialized=true");
		
		// Status label, account state and splitter
		statusLabel = (InstanceLabel) getSkinContentPane().findComponent("MAIN.status", InstanceLabel.class);
		// Status label, splitter and menu bar may be missing from the skin. The label and splitter
		// are then null, and the menu is not created.
		InstanceQuery accountStateIcon = getSkinContentPane().findComponent("MAIN.account.status");
		accountStatusBar = new AccountStateListener(clientContext, accountStateIcon);
		mainSplitter = (InstanceSplitter) getSkinContentPane().findComponent("MAIN.splitter", InstanceSplitter.class);

		InstanceQuery menuInstance = getSkinContentPane().findComponent("MAIN.menubar");
		if (menuInstance != null) {
			 mainMenu = new MainMenuBar(clientContext, menuInstance);
		}

		// The search window is attached to the context so other parts of the client can reach it
		// there.
		clientContext.searchEngine = new SearchWindow(clientContext);
		
		// Get the current global default view
		ContactTree.defaultView = clientContext.getUserAccounts().getSelectedSession().serverOptions.getDefaultView();

		// Retrieve the component used for the user tree
		InstanceTree treeComponent = (InstanceTree) getSkinContentPane().findComponent("MAIN.friends.tree", InstanceTree.class);
		// Each tree has three cases. With no skin placeholder it is built without a frame. With a
		// frame but no scroll pane it replaces the placeholder in the content container. Otherwise
		// it becomes the viewport view of the scroll pane two parents above the placeholder.
		if (treeComponent == null) {
			userTree = new ContactTree(clientContext, null, null, null, null);
		} else {
			ComponentTree componentTemplate = (ComponentTree) treeComponent.getComponentTemplate();
			FrameTree frame = (FrameTree) treeComponent.getFrameComponent();
			Insets scrollBorder = frame.getBorderInsets(getSkin(), componentTemplate);
			userTree = new ContactTree(clientContext, this, componentTemplate, frame, scrollBorder);

			// If there is no scroll pane, abandon the widget instance and place the user tree directly
			if (frame.getScrollPane() == null) {
				getSkinContentPane().remove(treeComponent);
				getSkinContentPane().getContentContainer().add(userTree.getBaseComponent());
				frame.realizeComponent(getSkin(), userTree, componentTemplate);
			
			// Swap the component within the scroller instead
			} else {
				InstanceScrollPane scrollContainer = (InstanceScrollPane) treeComponent.getParent().getParent();
				// Bounds are zeroed before the swap, and the viewport lays the tree out.
				userTree.setBounds(0, 0, 0, 0);
				scrollContainer.setViewportView(userTree.getBaseComponent());
			}
		}

		// Retrieve the component used for the service tree
		treeComponent = (InstanceTree) getSkinContentPane().findComponent("MAIN.services.tree", InstanceTree.class);
		if (treeComponent == null) {
			serviceTree = new QNServiceList(clientContext, null, null, null, null);
		} else {
			ComponentTree componentTemplate = (ComponentTree) treeComponent.getComponentTemplate();
			FrameTree frame = (FrameTree) treeComponent.getFrameComponent();
			Insets scrollBorder = frame.getBorderInsets(getSkin(), componentTemplate);
			serviceTree = new QNServiceList(clientContext, this, componentTemplate, frame, scrollBorder);

			// If there is no scroll pane, abandon the widget instance and place the service tree directly
			if (frame.getScrollPane() == null) {
				getSkinContentPane().remove(treeComponent);
				getSkinContentPane().getContentContainer().add(serviceTree.getBaseComponent());
				frame.realizeComponent(getSkin(), serviceTree, componentTemplate);
			
			// Swap the component within the scroller instead
			} else {
				InstanceScrollPane scrollContainer = (InstanceScrollPane) treeComponent.getParent().getParent();
				serviceTree.setBounds(0, 0, 0, 0);
				scrollContainer.setViewportView(serviceTree.getBaseComponent());
			}
		}

		// Retrieve the component used for local zone trees
		treeComponent = (InstanceTree) getSkinContentPane().findComponent("MAIN.layout.tree", InstanceTree.class);
		if (treeComponent == null) {
			localZoneTree = new LocalZoneTree(clientContext, null, null, null, null);
		} else {
			ComponentTree componentTemplate = (ComponentTree) treeComponent.getComponentTemplate();
			FrameTree frame = (FrameTree) treeComponent.getFrameComponent();
			Insets scrollBorder = frame.getBorderInsets(getSkin(), componentTemplate);
			localZoneTree = new LocalZoneTree(clientContext, this, componentTemplate, frame, scrollBorder);

			// If there is no scroll pane, abandon the widget instance and place the local zone tree directly
			if (frame.getScrollPane() == null) {
				getSkinContentPane().remove(treeComponent);
				getSkinContentPane().getContentContainer().add(localZoneTree.getBaseComponent());
				frame.realizeComponent(getSkin(), localZoneTree, componentTemplate);
			
			// Swap the component within the scroller instead
			} else {
				InstanceScrollPane scrollContainer = (InstanceScrollPane) treeComponent.getParent().getParent();
				localZoneTree.setBounds(0, 0, 0, 0);
				scrollContainer.setViewportView(localZoneTree.getBaseComponent());
			}
		}
	}

	 //============================================================================================

	 public boolean isCollapsed() {
		 return collapsed;
	 }

	 private void setCollapsed(boolean argCollapsed) {
		 // The session's active flag is always the opposite of collapsed, and start() reads that
		 // flag on the next launch.
		 collapsed = argCollapsed;

		 // Set the active state to the opposite
		 clientContext.getUserAccounts().getSelectedSession().setActive(!collapsed);
	 }

	 public void toggleCollapse() {
		 // Calls from other threads are silently ignored.
		 if (!SwingUtilities.isEventDispatchThread()) { return; }
	
		 setCollapsed(!collapsed);
		 // The divider position is saved before collapsing, because the collapsed bounds may
		 // remove or shrink the splitter.
		 if (isCollapsed() && mainSplitter != null) {
			dividerLocation = mainSplitter.getDividerLocation();
		}

		 // Bounds come from the session slot for the new mode, kept up to date by
		 // WindowStateListener2. The skin then gets an EmbeddedClosed action and the window is
		 // re-sized.
		 setBounds(isCollapsed() ? getCollapsedBounds() : getExpandBounds());
		 clientContext.skin.performStateAction("EmbeddedClosed=" + isCollapsed());
		 SkinWindow.updateSizedWindow(this, true, true);
		 
		 if (!isCollapsed() && mainSplitter != null) {
			mainSplitter.setDividerLocation(dividerLocation);
		}
	}

	//=====================================================================

	 private static void printSystemProperty(String s, String systemPropName) {
		 // Prints only properties that are set. Exceptions from reading a property are swallowed,
		 // so one failure does not stop the report.
		 try {
			 String systemPropValue = System.getProperty(systemPropName);
			 if (systemPropValue != null) {
				 System.out.println(s + ": " + systemPropValue);
			 }
		 } catch (Exception e) {
		 }
	 }

	 private static void printSystemInfo() {
		 System.out.println("");
		 printSystemProperty("Operating System",              "os.name");
		 printSystemProperty("Operating System Version",      "os.version");
		 printSystemProperty("Operating System Architecture", "os.arch");
		 printSystemProperty("Java Version",                  "java.version");
		 printSystemProperty("Java Vendor",                   "java.vendor");
		 printSystemProperty("JVM Name",                      "java.vm.name");
		 printSystemProperty("JVM Vendor",                    "java.vm.vendor");
		 printSystemProperty("JVM Version",                   "java.vm.version");
		 printSystemProperty("JVM Class Version",             "java.class.version");
		 printSystemProperty("Library Path",                  "java.library.path");
		 printSystemProperty("Java Home",                     "java.home");
		 printSystemProperty("Java Class Path",               "java.class.path");
		 System.out.println("Default Locale: " + Locale.getDefault().getDisplayName());
		 System.out.println("");
	 }
	 
	 //=====================================================================
	 
	 /**
	  * Called by the startup workers when a step of the start failed.
	  */
	 public void setStartupFailed(boolean failed) {
		 startupFailed = failed;
		 if (failed) System.err.println("Startup step failed");
	 }

	 public void setShutDown() {
		 shutDown = true;
	 }
	 
	 public boolean checkConfigurationClose(InstanceQuery component, boolean doDefault) {
		 // During a plugin restart the close is allowed without showing the dialog.
		 if (clientContext.getPluginController().isRestarting()) {
			 return true;
		 } else {
			 CloseInstanceDialog cid = new CloseInstanceDialog(clientContext, component, doDefault);
			 cid.showDialog();
			 if (!cid.closed) {
				 return false;
			 } else {
				 return true;
			 }
		 }
	 }
	 
	 private boolean allowWindowClose() {
		 // Returns true at once when no account is selected, a shutdown was requested, or a plugin
		 // restart is running. Returns false when the configuration-close dialog is not confirmed.
		 if (!clientContext.getUserAccounts().hasSelection()) {
			 return true;
		 } else if (shutDown) {
			 return true;
		 } else if (clientContext.getPluginController().isRestarting()) {
			 return true;
		 } else if (!checkConfigurationClose(null, false)) {
			 return false;
		 }
		 
		 
		 ClientSettings serverOptions = clientContext.getUserAccounts().getSelectedSession().serverOptions;
		 boolean newOptions = false;

		 // Display close application dialog
		 if (serverOptions.isCloseAsk()) {
			 CloseAppDialog closeDlg = new CloseAppDialog(clientContext, clientContext.getMainFrame());
			 closeDlg.showDialog();
			 if (!closeDlg.applyRequested) {
				 return false;
			 } else {
				 newOptions = true;
			 }

			 // Save configuration?
			 if (serverOptions.getCloseAction() == 1) {
				 clientContext.writeConfig();
			 }
		 }

		 // Close the application
		 if (serverOptions.getCloseAction() == 0) {
			 if (newOptions) {
				 serverOptions.setOptionsChanged(true);
			 }
			 return true;
		 }

		 // Minimize instead of closing
		 setWindowState(SkinFrame.WINDOW_MINIMIZE);
		 return false;
	 }
	 
	 protected void processWindowEvent(WindowEvent e) {
		 // Both checks must pass before stop() runs. If either fails, the event is not passed to
		 // the superclass, so the frame stays open.
		 if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			 if (!allowWindowClose()) {
				 return;
			 } else if (!confirmClose()) {
				 return;
			 } else {
				 stop(false);
				 System.exit(0);
			 }
		 }
	
		 super.processWindowEvent(e);
	 }

	 //=====================================================================

	 public long getLastEventTime() {
		 return lastEventTime;
	 }

	 public boolean getEventLatchSetAway() {
		 return eventLatch;
	 }

	 public void setEventLatchSetAway(boolean newEventLatch) {
		 eventLatch = newEventLatch;
	 }

	 public void triggerEvent() {
		 // Every key or mouse event records its time here. If the away latch is set, the status
		 // goes back to 0 and the latch is cleared.
		 lastEventTime = System.currentTimeMillis();
		 if (getEventLatchSetAway()) {
			 setStatus(0);
			 setEventLatchSetAway(false);
		 }
	 }

	 //=====================================================================

	 private class WindowStateListener2 {
		 /**
		  * Records the frame's bounds only in the normal state, into slot 1 when collapsed and
		  * slot 0 otherwise. Maximized and minimized geometry therefore never overwrites the saved
		  * layout.
		  */
		 public WindowStateListener2(final Component frame) {
			 frame.addComponentListener(new ComponentAdapter() {
				 public void componentMoved(ComponentEvent e) {
					 if (getWindowState() == SkinFrame.WINDOW_NORMAL) {
						 boolean isCollapsed = isCollapsed();
						 int collapseState = (isCollapsed ? 1 : 0);
						 clientContext.getUserAccounts().getSelectedSession().setBoundsAt(frame.getBounds(), collapseState);
					 }
				 }
				
				public void componentResized(ComponentEvent e) {
					if (getWindowState() == SkinFrame.WINDOW_NORMAL) {
						boolean isCollapsed = isCollapsed();
						int collapseState = (isCollapsed ? 1 : 0);
						clientContext.getUserAccounts().getSelectedSession().setBoundsAt(frame.getBounds(), collapseState);
					}
				}
			});
		}
	}

	//=====================================================================

	private class LogoutThread extends Thread {
		 public LogoutThread() {
			 setName("Logout worker thread");
			 // Daemon, so a stuck logout cannot keep the JVM alive after stop() calls exit.
			 setDaemon(true);
		 }

		 public synchronized void logoutAndWait() {
			 // The caller holds this thread's monitor while starting it, and run() must take the
			 // same monitor to notify. So the notify cannot happen before wait(3000) releases the
			 // monitor, and no wakeup is missed.
			 start();
			 try {
				 wait(3000);
			 } catch (InterruptedException ie) {}
		 }

		public void run() {
			if (clientContext.isDebugEnabled("config")) {
				System.out.println("Logging out active account");
			}
			UserAccount primaryAccount = clientContext.getUserAccounts().getSelectedSession();
			// Logs out with the account's uid, last status and priority through the redirect
			// layer.
			clientContext.redirectLayer.accountLogout(primaryAccount.getUid(), primaryAccount.getLastStatus(), primaryAccount.getPriority());

			if (clientContext.isDebugEnabled("config")) {
				System.out.println("Log out complete");
			}
			
			synchronized (this) {
				notifyAll();
			}
		}
	}
	// ========================================================================================

	public static void main(String[] s) {
		 // ------------ Set LAF before bootstrap ---------------------------------------
		 try {
			 // The look and feel is set before any Swing component exists, so every component uses
			 // the cross-platform look.
			 UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		 } catch (Throwable t) {
			 // ignored
		 }
		 // ------------ Prepare format detection properties -----------------------------
		 try {
			 // The format detection properties are copied only when absent. Errors are ignored, so
			 // startup continues without them.
			 if (!FormatDetector.propertiesExist()) {
				 FormatDetector.copyDetectProperties();
			 }
		 } catch (Throwable t) {
		 	// ignored
		 }

		 // ------------ Launch Qnext ---------------------------------------------------
	 	try {
	 		new File("debug").mkdir();
	 	} catch (Throwable t) {
	 		// ignored
	 	}
	 	
	 	// SystemOutput instances are created for the two files under debug before any report is
	 	// printed.
	 	SystemOutput.getInstance(new File("debug/system.out.txt"), false, true, false);
		SystemOutput.getInstance(new File("debug/system.err.txt"), false, true, true);
		try {
			printSystemInfo();

           // Create the main application frame
           final Qnext app = new Qnext();
           // The context must know its main frame before Bootstrap runs, since later code reaches
           // the frame through getMainFrame.
           app.clientContext.setMainFrame(app);

           // Create bootstrap, to ensure that accounts exist
           final Bootstrap startup = new Bootstrap();
           // If the bootstrap fails, releaseResources(true) ends the process.
           if (!startup.start2(app, app.clientContext)) {
               app.releaseResources(true);
           }

           // Listener to ensure that activity is triggered within the application
           Toolkit.getDefaultToolkit().addAWTEventListener(
                   new AWTEventListener() {
                       // Installed for key, mouse and mouse-motion events. The masks are separate
                       // bits, so adding them works like OR.
                       public void eventDispatched(AWTEvent event) {
                           app.triggerEvent();
                       }
                   },

                   AWTEvent.KEY_EVENT_MASK + AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK);

           // start() runs through Toolbox.invokeAndWait. toggleCollapse, reached from start(),
           // does nothing off the event-dispatch thread.
           Toolbox.invokeAndWait(new Runnable() {
               public void run() {
                   app.start(startup);
               }
           });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
