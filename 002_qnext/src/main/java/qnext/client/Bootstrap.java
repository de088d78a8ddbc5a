package qnext.client;

import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.Toolbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarFile;

import qnext.client.account.LogonCallback;
import qnext.client.dialog.NoConnectDialog;
import qnext.client.server.FormatDetector;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.version.ResourceEntry;
import qnext.client.version.UpdateItem;
import qnext.client.version.VersionDialog;
import qnext.client.version.VersionScanner;
import qnext.client.wizard.AutomaticConnectionDialog;
import qnext.client.wizard.ConnectionWizard;
import qnext.client.settings.ClientSettings;

// Client startup sequence: configuration, skin, updates and login
public class Bootstrap implements FormatDetector.DetectCallback{

	/**
	 * Set by waitForDetection so that onFinish can write the configuration once detection ends.
	 */
	private QNextServer app = null ;

	public void onMessage(String message) {
		System.out.println(">> " + message) ;
	}

	/**
	 * Written by the detection callback and polled by waitForDetection. It is never reset, so a
	 * second detection wait returns at once.
	 */
	private volatile boolean done = false ;
	public void onFinish(int errorCode) {
		app.writeConfig() ;
		done = true ;
	}

	/**
	 * Blocks the calling thread in 250 ms steps until onFinish runs. If detection never calls
	 * back, startup waits forever, and interrupts are swallowed.
	 */
	private void waitForDetection(QNextServer app) {
		// Setup the splash window
		app.qnextApp.setSplashMessage(Qnext.getString("splash.detecting.capture")) ;
		this.app = app ;
		
		// Start the detection, onFinish() ends the wait
		app.applicationBridge.detectFormats(this) ;
		while (!done)
			try {
				Thread.currentThread().sleep(250);
			} catch (InterruptedException e) { } ;		
	}

	private static final String postInstallFileName = "postinst.txt" ;
	
	/**
	 * Order of attempts: write defaults and detect when neither file exists, then config.xml, then
	 * a rewrite if it is out of date, then config.xml.bak. Returns false only after all of these
	 * fail, and it rewrites the config first so the next start has a file.
	 */
	private boolean checkConfigFiles(QNextServer app) {
		
		ConfigHandler configHandler = new ConfigHandler() ;
		File configFile = new File(app.getBaseDir() + "config.xml") ;
		File backupFile = new File(app.getBaseDir() + "config.xml.bak") ;

		// First run: a default config is written before detection so that onFinish has something
		// to overwrite and the parse below has a file.
		if (!configFile.exists() && !backupFile.exists()) {
			app.writeConfig() ;
			waitForDetection(app) ;			
		}

		// Parse the file
		boolean goodParse = configHandler.parse(app.getBaseDir() + "config.xml", app) ;
		
		if (goodParse)
			return true ;
		
		// If the error code was invalid version then keep going with defaults
		// They will be overwritten
		if (configHandler.isOutOfDate()) {
			
			System.out.println("A version change was detected in the config.xml.\n" +
						  "A new config file will be generated") ;
			app.writeConfig() ;
			
			// A fresh handler is used because the previous one still holds the out-of-date state
			// from the failed parse.
			configHandler = new ConfigHandler() ;
			goodParse = configHandler.parse(app.getBaseDir() + "config.xml", app) ;
			
			if (goodParse)
				return true ;
		}
		
		// could not parse the config file, try the backup file
		goodParse = new ConfigHandler().parse(app.getBaseDir() + "config.xml.bak", app) ;

		if (goodParse)
			return true ;
		
		// Neither parsed.  attempt to rebuild the configuration..
		app.writeConfig() ;

		return false ;
	}

	/**
	 * Runs only after autoLogin has failed. Whether startup continues depends on the logon
	 * callback's final state, after its dialog is dismissed.
	 */
	private boolean completeServices(LogonCallback callback, QNextServer app) {
		
		// Hide the dialog window.
		callback.dismiss();

		// Bring up the main dialog
		if (callback.isLoggedIn()) {
			app.qnextApp.setSplashMessage(Qnext.getString("splash.finalizing.services")) ;
			app.qnextApp.showSplash() ;
		}
		app.logProxyStatus() ;

		// Check the final status
		return callback.isLoggedIn() ;
	}
	
	/**
	 * Function to scan for updates and execute the version control
	 * UI based on the returned information
	 * @param	app the server instance
	 * @return	true, if no updates were required, false if the user
	 * 			should be notified of updates.
	 */
	public boolean checkForUpdates(QNextServer app) {
		
		ArrayList items = new ArrayList() ;
   
		// Get the local JAR file info
		// If the no jarlist file was found
		PluginListLoader pl = app.getLoader() ;
		// Without a plugin list there is nothing to compare. The user may cancel, which ends
		// startup, or continue, in which case the list is resolved before scanning.
		if (!pl.hasPlugins()) {

			// Display the message box warning about the
			// absense of a plugins jarlist file.
			app.qnextApp.hideSplash();
			NoConnectDialog noConnectDialog = new NoConnectDialog(app);
			noConnectDialog.show() ;
			
			// If the user pressed continue, postpone the message until later.
			// If canceled then exit.
			if (!noConnectDialog.isConnected())
				return false ;
				
			// There was a dialog box displayed due to an
			// internet plugins error.
			// Bring the splash screen back
			app.qnextApp.showSplash();
			
			// Attempt to resolve the invalid plugins file
			app.getSettings().resolvePluginList() ;
		}

		// The mode is set before the URL links are rebuilt and the registries are read below.
		app.getSettings().setMode(2) ;
		
		// Rebuild URL links
		app.qnextApp.setSplashMessage(Qnext.getString("splash.updating.URL.links")) ;
		app.urlSettings.loadUrls() ;

		VersionDialog dialog = new VersionDialog(app) ;
		dialog.setItems(items) ;
		
		// Cache the local and remote jar lists
		VersionScanner remoteRegistry = pl.getRegistry() ;
		VersionScanner localRegistry = app.versionScanner ;
		
		for (int remoteCtr = 0 ; remoteCtr < remoteRegistry.size() ; remoteCtr++) {
			
			// Compare jar versions
			ResourceEntry jr = remoteRegistry.get(remoteCtr) ;
			ResourceEntry ler = localRegistry.findByName(jr.getName()) ;
			// A remote entry counts only when it is newer than the local one.
			boolean b = jr.isNewerThan(ler) ;
			
			// Entries flagged as enabled (logged as "update only") are never offered when no local
			// copy exists, so update-only jars do not install new components.
			if (ler == null && jr.isEnabled())
				b = false ;
			
			if (app.isDebugEnabled("version")) {
				System.out.println("Comparing jar: " + jr.getName()) ;
				System.out.println("  Server reports version: " + jr.getVersion().toString() + ":" + jr.getSize()) ;
				System.out.println("  Server reports update only: " + jr.isEnabled()) ;
				if (ler == null)
					System.out.println("  Local reports: Jar not found") ;
				else
					System.out.println("  Local reports version: " + ler.getVersion().toString() + ":" + ler.getSize()) ;
				System.out.println("  Version control reports: Update required=" + b) ;
			}
			
			// If the jar versions compare
			// Set the dialog for version control error
			if (b)
				items.add(new UpdateItem(dialog, jr)) ;
		}	
		
		// If there are updates
		boolean rc = true ;
		// Any pending update stops normal startup. The version dialog takes over, so start2
		// returns false.
		if (items.size() > 0) {

			// Sort the dialog
		   	dialog.sortItems() ;
					
		 	// Load the main UI thread while showing the version control dialog
		 	if (dialog.isFoundCurrent()) {
		 		
			 	// Preload the main window while the user is reviewing the version control window
		 		app.qnextApp.preloadMain() ;
		 	}

		 	// Show the new version warning
		 	app.qnextApp.hideSplash() ;
		 	dialog.show() ;
		 	
		 	// Don't continue the initialization
			rc = false ;
		}
		
		return rc ;
	}

	private boolean autoLogin(LogonCallback callback, QNextServer app) {
			
		int uid = app.getUserAccounts().getDefaultUid() ;

		// A uid of 0 means no default account, so the interactive logon path is used instead.
		if (uid == 0)
			return false ;

		UserAccount ua = app.getUserAccounts().findSessionById(uid) ;
		if (ua == null)
			return false ;

		// Make sure the password is set
		if (ua.getPassword() == null)
			return false ;

		boolean rc = callback.authenticate(ua, ua.getPassword()) ;
		if (!rc)
			return false ;

		// Stop saving the password
		if (ua.isInstance())
			ua.setSavePassword(false) ;

		// Bring up the main dialog
		app.logProxyStatus() ;
		app.qnextApp.setSplashMessage(Qnext.getString("splash.finalizing.services")) ;
		return true ;
	}

	/**
	 * Each line of the post-install file names a jar, and %QNEXT% expands to the base directory.
	 * Jars that fail verification are deleted and are not unpacked.
	 */
	private void unpackJar(QNextServer app, String filename) {
		
		// Perform substitutions
		filename = Toolbox.replaceAll(filename, "%QNEXT%", app.getBaseDir()) ;
		
		// Only unpack JAR files
		if (!filename.endsWith("jar"))
			return ;
		
		// Verify the jar files
		try {
			app.qnextApp.verifyJar(filename) ;
		}
		
		// If unable to verify the jar then do not unpackage
		catch (Exception e) {
			File file = new File(filename) ;
			try { file.delete() ; } catch (Exception e2) { }
			return  ;
		}
		
		try {

			// Check for the unpack-directory entry
			JarFile jar = new JarFile(filename, false) ;
			if (jar.getManifest() == null)
				return ;
			
			String jarPath = jar.getManifest().getMainAttributes().getValue("Unpack-Directory") ;
			if (jarPath == null)
				return ;
			// "*" unpacks into the working directory. Any other value is used as a subdirectory
			// prefix for each entry.
			if (jarPath.equals("*"))
				jarPath = "" ;
			else
				jarPath += "/" ;
					
			// Move the files to the jar directory
			File unpackDir = new File(jarPath.length() == 0 ? "." : jarPath) ;
			Enumeration entryTable = jar.entries() ;
			for (; entryTable.hasMoreElements() ; ) {
				String jarElement = entryTable.nextElement().toString() ;
				
				// Don't process meta info or directories
				if (jarElement.toUpperCase().startsWith("META-INF") ||
					jarElement.endsWith("/") ||
					jarElement.endsWith("\\") ) 
					continue ;
				
				// Only write files that stay inside the unpack directory
				if (!isInsideDirectory(unpackDir, jarElement))
					continue ;
				
				// Copy the file to the target directory
				byte[] data = FileTools.extractFile(jar, jarElement) ;
				if (data != null)
					FileTools.createFile(jarPath + jarElement, data) ;
			}
		}
		catch (Exception e) { }
	}
	
	/**
	 * The trailing separator on the base keeps a sibling such as "/app2" from matching the base
	 * "/app". Canonical paths resolve ".." and links before the prefix test.
	 */
	private static boolean isInsideDirectory(File base, String name) throws IOException {
		String basePath = base.getCanonicalPath() ;
		if (!basePath.endsWith(File.separator))
			basePath += File.separator ;
		String targetPath = new File(base, name).getCanonicalPath() ;
		return targetPath.startsWith(basePath) ;
	}
	
	/**
	 * The post-install file is processed at most once, because it is deleted whether or not
	 * reading succeeded.
	 */
	private void runPostInstall(QNextServer app) {

		// Check attempt to load the post-install lines
		// from the file.
		try {
			File file = new File(app.getBaseDir() + postInstallFileName) ;
			BufferedReader reader = new BufferedReader(new FileReader(file)) ;
			
			// Extract the post-install line
			while (true) {
				String line = reader.readLine() ;
				if (line == null)
					break ;
				
				// Perform the post installs
				unpackJar(app, line) ;
			}
			
			// Cleanup
			reader.close() ;
		}
		
		// No file or no permissions to modify.
		// Either way, don't load it
		catch (Exception e) {
		}

		// Remove the post install configuration file
		try {
			new File(app.getBaseDir() + postInstallFileName).delete() ;
		}
		catch (Exception e) { }
	}

	/**
	 * Falls back to the brockton skin when the configured one fails. It returns false if brockton
	 * itself fails or was already the one requested.
	 */
	private boolean loadSkin(QNextServer app) {

		// Load the skin
		app.qnextApp.setSplashMessage(Qnext.getString("splash.reading.global.skin")) ;
		try { app.skin = new Skin(app.applicationBridge, (app.getBaseDir()+"skins/")+app.getSkinName()+".jar", false, false) ; }
		catch(Exception e) {

			// Notify the user that the skin could not be found
			e.printStackTrace();

	       	// If the skin can not be found then default to brockton
  			if (app.getSkinName().equalsIgnoreCase("brockton"))
				return false ;

  			// Load the default skin
  			try {
  				app.qnextApp.setSplashMessage(Qnext.getString("splash.reading.default.ski")) ;
  				app.skin = new Skin(app.applicationBridge, (app.getBaseDir()+"skins/")+"brockton"+".jar", false, false) ;
  				app.setSkinName("brockton") ;
  			}
  			
  			// Something is seriously wrong with the skin file.
  			catch (Exception e1) {
  				e1.printStackTrace();
  				return false ;
  			}
		}

		// Check the language fields
		if (!app.getSkinName().equalsIgnoreCase(app.getOemSkinName())) {
			app.getUserAccounts().refreshSessions() ;
			app.setOemSkinName(app.getSkinName()) ;
		}

		return true ;
	}

	/**
	 * Returns true only when there is no message. After showing the message, startup always stops,
	 * so it returns false even when the dialog was shown successfully.
	 */
	private boolean showStartupError(final QNextServer peerServer) {
		
		// Nothing to show without a message
		if (peerServer.getLanguageName() == null || peerServer.getLanguageName().length() == 0)
			return true ;
		
		// Display the skin dialog
		try {
			
			peerServer.qnextApp.hideSplash() ;
			Toolbox.invokeAndWait(new Runnable() {
				public void run() {
		  			try {
		  				SkinDialog skinDialog = new SkinDialog(peerServer.skin, null, peerServer.getMainFrame(), peerServer.getLanguageName(), true, null) ;
		  				skinDialog.setVisible(true) ;
		  				skinDialog.dispose() ;
		  			}
		  			catch (Exception e) {
		  				e.printStackTrace() ;
		  			}
				}
			}) ;
			
		}
		
		// Something is wrong with the skin.
		catch (Exception e) {
			e.printStackTrace() ;
			return false ;
		}
		
		return false ;
	}

	/**
	 * Function to Parse the config.xml file and load the skin.
	 * Next, run the connection dialogs on first run, check for updates
	 * and login to the default account.
	 * @param	parent the application
	 * @param	app the server instance
	 * @return	true, if the startup may continue, false otherwise.
	 */
	public boolean start2(Qnext parent, QNextServer app) {
			
		// Load the config files
		if (!checkConfigFiles(app)) return false ;

		// Re-run the auto-scan
		File file = new File(app.getBaseDir() + "redetect") ;
		// The marker file is deleted before detection runs so that a failed detection does not
		// repeat on every start.
		if (file.exists()) {
			file.delete() ;
			waitForDetection(app) ;
		}
		
		// Load the settings
		app.getSettings().load() ;
		
		// Read the post-instal configuration
		runPostInstall(app) ;

		// Display the dialog
		if (!loadSkin(app))
			return false ;

		app.skin.setDebug(app.isDebugEnabled("skinaction"), app.isDebugEnabled("skineval")) ;

		// Check for first time connection
		if (ClientSettings.getInstance().isConfigure()) {
			
			app.qnextApp.hideSplash() ;
			
			// Run the automatic connection dialog unless it is skipped
			if (!ClientSettings.getInstance().isProxyLoaded()) {
				AutomaticConnectionDialog automaticDialog =
					new AutomaticConnectionDialog(app, app.getMainFrame()) ;
				automaticDialog.showAndAnalyze() ;
				
				// Restart the application unless the dialog was cancelled
				if (!automaticDialog.isCancelled())
					app.applicationBridge.applicationRestart() ;
			}

			// Show the connection wizard on first run
			ConnectionWizard connectionWizard =
				new ConnectionWizard(app, app.getMainFrame()) ;
			connectionWizard.show() ;
			
			if (connectionWizard.isFinished()) {
				app.applicationBridge.applicationRestart() ;
			}
			
		}
		
		if (!showStartupError(app))
			return false ;

		app.qnextApp.setSplashMessage(Qnext.getString("splash.checking.for.updates")) ;
		boolean rc = checkForUpdates(app) ;
		if (!rc)
			return false ;
		
		// Login to the default user account
		LogonCallback callback = new LogonCallback(app) ;

		// On a failed automatic login the splash is hidden so the logon dialog can be seen, and
		// completeServices decides the result.
		rc = autoLogin(callback, app) ;
		if (!rc) {
			app.qnextApp.hideSplash() ;
			rc = completeServices(callback, app) ;
		}
		if (!rc)
			return false ;

		return true ;
	}

	public boolean ensureContactsNode(Qnext qnext, QNextServer app) {

		// Get my account
		UserAccount ua = app.getUserAccounts().getSelectedSession() ;

		// Verify the presence of the contacts group in the tree
		ClientTreeNode recycleNode = ua.getPeers().findNodeByType(-106) ;
		ClientTreeNode contactsNode = recycleNode.findGroupByName(app.skin.findStringTableEntry("contacts.general")) ;
		if (contactsNode == null) {
			contactsNode = new ClientTreeNode(ua.getPeers(), app.skin.findStringTableEntry("contacts.general"), -103, 38) ;
			ua.getPeers().linkNodes(recycleNode, contactsNode) ;
		}
		// Flag 0x20 is set on both the contacts group and the user's own peer node.
		contactsNode.setFlags(contactsNode.getFlags() | 0x20) ;

		// Verify the presence of my account in the contacts node
		PeerNodeClient peer = (PeerNodeClient) ua.getPeers().findNodeByType(ua.getUid()) ;
		// A self node found at the root is moved under contacts. It is removed here and, if the
		// lookup finds nothing afterwards, added again below.
		if ((peer != null) && (peer.getParent() == ua.getPeers().getWorldNode())) {
			ua.getPeers().linkNodesWithCheck(ua.getPeers().getWorldNode(), peer) ;
			peer = (PeerNodeClient) ua.getPeers().findNodeByType(ua.getUid()) ;
		}
		
		if (peer == null) {
			peer = new PeerNodeClient(ua.getPeers(), ua.getName(), ua.getUid(), 22) ;
			ua.getPeers().linkNodes(contactsNode, peer) ;
		}
		peer.setFlags(peer.getFlags() | 0x20) ;

		// Register my zones with my peer node
		Object[] channels = ua.getZones().getZones() ;
		for (int ctr = 0 ; ctr < channels.length ; ctr++) {
			Zone zone = (Zone) channels[ctr] ;
			peer.nodeOptions.addIdToNodes(zone.getUid(), false);
		}
		
		// Start the zone management
		StartupThread startupThread = new StartupThread(app) ;
		startupThread.start() ;
		
		return true ;
	}
}
