package qnext.services.api;

import com.zalrelix.audio.AudioFileManager;
import com.zalrelix.cache.CacheManager;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.spellchecker.SpellChecker;
import com.zalrelix.spellchecker.UserDictionary;
import com.zalrelix.spellchecker.WordDictionary;

import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import qnext.client.ExternalClassLoader;
import qnext.client.dialog.AlertDialog;
import qnext.client.implement.PeerNodeAPI;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.gui.contacts.PeerDescription;
import qnext.gui.contacts.PeerDescriptionStore;
import qnext.services.emoticon.EmoticonManager;

/**
 * Provides a set of features common to all application service API's.
 * Client services will typically use the ClientAPI class, which extends this class.
 */
public class BaseAPI
{
    /**
     * Reference to linked server instance.
     */
    protected QNextServer server = null;
    /**
     * Constant representing context menu item for maximization.
     */
    public static final int ID_CONTEXT_MAXIMIZED = 40010;
    /**
     * Constant representing context menu item for restoration.
     */
    public static final int ID_CONTEXT_RESTORE = 40011;

    /**
     * Sets the server instance used by this API.
     */
    public final void setServer(QNextServer server)
    {
        // Until this is called, server is null. Most methods below dereference it without a check
        // and throw NullPointerException; getLastEventTime is the only one that handles a missing
        // server.
        this.server = server;
    }

    /**
     * Fetch the fully-qualified directory path where a running QNextClient application
     * is hosted.
     * 
     * @return the fully-qualified directory path where a running QNextClient application
     * is hosted.
     */
    public String getBasePath()
    {
        return server.getBaseDir();
    }

    /**
     * Get the fully-qualified directory path where the running QNextClient application's
     * configuration files are installed.
     * 
     * @return the fully-qualified directory path where the running QNextClient application's
     * configuration files are installed.
     */
    public String getAccountPath()
    {
        return server.getAccountDir();
    }

    /**
     * Provides direct access to the running server's word dictionary for speed.
     * 
     * @return the running server's word dictionary.
     */
    public WordDictionary getDictionary()
    {
        return server.wordDictionary;
    }

    /**
     * Fetch the server's user dictionary object for adding new words.
     * 
     * @return the server's user dictionary object for adding new words.
     */
    public UserDictionary getUserDictionary()
    {
        return server.userDictionary;
    }
    /**
     * Fetch a reference to the server's spell checker.
     * 
     * @return a reference to the server's spell checker.
     */
    public SpellChecker getSpellChecker()
    {
        return server.spellChecker;
    }

    /**
     * Fetch the cache manager for use in getting and setting offline strings, files,
     * or blobs.
     * 
     * @return the cache manager for use in getting and setting offline strings, files,
     * or blobs.
     */
    public CacheManager getCacheManager()
    {
        return server.cacheManager;
    }

    /**
     * Fetch an EmoticonManager object for use in converting emoticons into HTML.
     * 
     * @return an EmoticonManager object for use in converting emoticons into HTML.
     */
    public EmoticonManager getEmoticonManager()
    {
        return server.getEmoticonManager();
    }

    /**
     * Fetch an AudioFileManager instance for use in playing audio files.
     * 
     * @return an AudioFileManager instance for use in playing audio files.
     */
    public AudioFileManager getAudioFileManager()
    {
        // Every link in this chain (skin, audio, audioFiles) must be non-null or this throws
        // NullPointerException.
        return server.skin.audio.audioFiles;
    }

    /**
     * Fetch an interface to the specified peers node.
     * 
     * @param pid the ID of the peer whose node is requested
     * @return an interface to the specified peers node.
     */
    public PeerNodeAPI accessPeerNodeAPI(String pid)
    {
        return PeerNodeAPI.accessPeerNodeAPI(server, pid);
    }

    /**
     * Request a browser to activate with the given URL.
     * 
     * @param url the URL to display
     * @return true if the URL was activated in a browser.
     */
    public boolean activateBrowser(String url)
    {
        return server.nativeLink.activateBrowser(url);
    }

    /**
     * Launch the specified local resource via the OS.  This is typically used
     * to start up a PDF or document.
     * 
     * @param resource the filename of the resource to launch
     * @return true if the requested resource is launched
     */
    public boolean activateResource(String resource)
    {
        return server.nativeLink.activateResource(resource);
    }

    /**
     * Launch the specified resource in a local file explorer such as WindowsExplorer.
     * 
     * @param filename the file/directory to display
     * @return true if the requested resource is launched
     */
    public boolean exploreDirectory(String filename)
    {
        return server.nativeLink.exploreDirectory(filename);
    }

    /**
     * Requests that the server compact its memory use.
     */
    public void compactMemory()
    {
        server.logMemoryIfEnabled();
    }

    /**
     * Fetch the unique ID that the QNextClient accounts system has assigned to
     * this client.
     * 
     * @return the unique ID that the QNextClient accounts system has assigned to
     * this client.
     */
    public synchronized int getClientThreadID()
    {
        // Synchronized on this API instance, so it only serializes callers that share the same
        // instance.
        return server.getUserAccounts().getCurrentSessionId();
    }

    /**
     * Fetch the name of the client as generally displayed in his or her tree node.
     * 
     * @return the name of the client as generally displayed in his or her tree node.
     */
    public synchronized String getClientName()
    {
        return server.getUserAccounts().getSelectedSession().getName();
    }

    /**
     * Return the time that the last user-generated event was processed by
     * QNextClient.
     * 
     * @return the time that the last user-generated event was processed by
     * QNextClient.
     */
    public long getLastEventTime()
    {
        // Without a server, the current time is returned, so a caller measuring idle time sees
        // zero.
        if(server == null)
            return System.currentTimeMillis();
        return server.qnextApp.getLastEventTime();
    }

    /**
     * Fetch the default cursor for this application.
     * 
     * @return the default cursor for this application.
     */
    public Cursor getCursorNormal()
    {
        return server.busyCursor;
    }

    /**
     * Fetch an alternative cursor for this application.
     * 
     * @return an alternative cursor for this application.
     */
    public Cursor getCursorWait()
    {
        return server.waitCursor;
    }

    /**
     * Requests that the server flush the users configuration to disk.
     */
    public void writeConfiguration()
    {
        // writeConfig runs inside doPrivileged, so under a security manager it is checked against
        // this class's permissions rather than those of the calling service code.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                server.writeConfig();
                // PrivilegedAction requires a return value; null is returned because nothing is
                // needed.
                return null;
            }
        });
    }

    /**
     * Retrieve data stored on behalf of the calling application.
     * 
     * @param key the key associated with any instance data that the caller wishes to fetch
     * @return any data requested or null if no corresponding data exists on the user's
     * hard disk
     */
    public Object getInstanceData(String key)
    {
        // The key is used unchanged. ClientAPI's descriptor-based overloads build a composite key
        // instead.
        return server.getSkinAccess().getValue(key);
    }

    /**
     * Store data locally on behalf of the calling application.
     * 
     * @param key the key associated with any instance data that the caller wishes to set
     * @param value the value to store with the associated key
     * @param immediate if true, the data is saved to disk immediately
     * @return true if key was not already set
     */
    public boolean setInstanceData(String key, Object value, boolean immediate)
    {
        // When immediate is false, the value is only set; saveInstanceData writes stored data to
        // disk.
        return server.getSkinAccess().setValue(key, value, immediate);
    }
    /**
     * Store any previously-set instance data to disk.
     */
    public void saveInstanceData()
    {
        server.getSkinAccess().save();
    }
    /**
     * Mark that any previously-set instance data must be saved back to disk.
     */
    public void markInstanceDataDirty()
    {
        server.getSkinAccess().markDirty();
    }
    /**
     * Display a modal alert with the specified parent frame.
     * 
     * @param owningFrame the owning frame to associate with this alert
     * @param icon the icon to use in the message box
     * @param title the title to use for the alert
     * @param message the text to display in the alert
     * @param hotlink the optional hotlink or email address to display to highlight additional help
     * @param buttons the text to display for each button in the alert
     * @param defaultButton the index of the default button in the alert
     * @return the index of the selected button
     */
    public int doAlertDialog(JFrame owningFrame, ImageIcon icon, String title,
            String message, String hotlink, String[] buttons, int defaultButton)
    {
        // AlertDialog.doAlert takes the title before the owner, which is a different order from
        // this method's parameters.
        return (AlertDialog.doAlert(server, icon, title, owningFrame, message,
                hotlink, buttons, defaultButton));
    }
    /**
     * Display a modal alert with the specified parent dialog.
     * 
     * @param owningDialog the owning dialog to associate with this alert
     * @param icon the icon to use in the message box
     * @param title the title to use for the alert
     * @param message the text to display in the alert
     * @param hotlink the optional hotlink or email address to display to highlight additional help
     * @param buttons the text to display for each button in the alert
     * @param defaultButton the index of the default button in the alert
     * @return the index of the selected button
     */
    public int doAlertDialog(JDialog owningDialog, ImageIcon icon, String title,
            String message, String hotlink, String[] buttons, int defaultButton)
    {
        return (AlertDialog.doAlert(server, icon, title, owningDialog, message,
                hotlink, buttons, defaultButton));
    }
    /**
     * Display a modal alert with the specified parent frame.
     * 
     * @param owningFrame the owning frame to associate with this alert
     * @param icon the icon to use in the message box
     * @param title the title to use for the alert
     * @param message the text to display in the alert
     * @param hotlink the optional hotlink or email address to display to highlight additional help
     * @param buttons the text to display for each button in the alert
     * @param defaultButton the index of the default button in the alert
     * @param autoPositioned true iff alert is automatically positioned
     * @return an object representing the newly-created alert
     */
    public AlertDialog createAlertDialog(JFrame owningFrame, ImageIcon icon, String title,
            String message, String hotlink, String[] buttons, int defaultButton,
            boolean autoPositioned)
    {
        return (AlertDialog.createAlert(server, icon, title, owningFrame, message,
                hotlink, buttons, defaultButton, autoPositioned));
    }
    /**
     * Display a modal alert with the specified parent dialog.
     * 
     * @param owningDialog the owning dialog to associate with this alert
     * @param icon the icon to use in the message box
     * @param title the title to use for the alert
     * @param message the text to display in the alert
     * @param hotlink the optional hotlink or email address to display to highlight additional help
     * @param buttons the text to display for each button in the alert
     * @param defaultButton the index of the default button in the alert
     * @param autoPositioned true iff alert is automatically positioned
     * @return an object representing the newly-created alert
     */
    public AlertDialog createAlertDialog(JDialog owningDialog, ImageIcon icon, String title,
            String message, String hotlink, String[] buttons, int defaultButton,
            boolean autoPositioned)
    {
        return (AlertDialog.createAlert(server, icon, title, owningDialog, message,
                hotlink, buttons, defaultButton, autoPositioned));
    }
    /**
     * Modify the window of the specified title with new buttons or menus.
     * 
     * @param title the title text of the window to access
     * @param handler the handler to handle any event fired by a control
     * @param adjustableTaskbar true iff taskbar can be added/removed
     * @param showRestore true iff maximize must be followed by restore
     */
    public void registerWindowControls(String title, ActionListener handler,
            boolean adjustableTaskbar, boolean showRestore)
    {
        // The window is found by its title text, and the same handle is passed to both the control
        // menu and the context callback.
        int handle = server.nativeLink.getWindowHandle(title);
        server.nativeLink.setControlMenu(handle, adjustableTaskbar, showRestore);
        server.nativeLink.addContextCallback(handler, handle);
    }
    /**
     * Connect to the specified zone name.  Note that the connection attempt
     * may be canceled later.
     * 
     * @param zoneName the name of the zone to activate
     * @return always true
     */
    public boolean connectToZone(String zoneName)
    {
        // The outcome of opening the zone is not checked, so true is returned regardless.
        server.getLiveFrame().openUrl(zoneName);
        return true;
    }
    /*
     * Registers the given package name with the class's loader if that loader
     * is an ExternalClassLoader.
     *
     * @param c the class whose loader receives the package
     */
    
    public void addPackage(Class c, String jarName)
    {
        // Classes from any other loader are ignored without error. jarName is passed as a package
        // prefix.
        if(c.getClassLoader() instanceof ExternalClassLoader) {        	
        	ExternalClassLoader loader = (ExternalClassLoader) c.getClassLoader();
        	loader.addPackagePrefix(jarName);
        }
    }

    /**
     * Does nothing.
     * 
     * @param showProfile
     */
    public void showZoneWindow(boolean showProfile)
    {
    }

   
    /**
     * Does nothing.
     * 
     * @param showLayout
     */
    public void showLayoutWindow(boolean showLayout)
    {
    }
    
    /**
     * Get the default avatar icon.
     * 
     * @param port - the port where the icon is going to be displayed
     * @return out the default avatar
     */
    public ImageIcon getDefaultAvatar(int port)
    {
        return PeerDescriptionStore.getAvatarForSize(port);	
    }
    
    /**
     * Get the avatar of the specified party.
     * 
     * @param id - the id of the peer in his zone group
     * @param port - the port where the icon is going to be displayed
     * @param useDefault - use the default one if there isn't an icon at specified id
     * @return out - the avatar of the peer specified by id
     */
    
    public ImageIcon getPeerAvatar(int id, int port, boolean useDefault)
    {
        // Falls back only when useDefault is set and the peer has no image at the requested size.
        // This covers both an unknown id and a known peer with a null avatar field.
        ImageIcon out = getPeerAvatar(id, port);
    	if(useDefault && out==null)
    	{
    		return getDefaultAvatar(port);
    	}	
    	return out;
    }
    /**
     * Get the avatar of the specified party.
     * 
     * @param id - the id of the peer in his zone group
     * @param port - the port where the icon is going to be displayed
     * @return out - the avatar of the peer specified by id
     */
    
    public ImageIcon getPeerAvatar(int id, int port)
    {
        // Stays null when no description exists for the id.
        ImageIcon out = null;
        	
        PeerDescription desc = PeerDescriptionStore.getDescription(id);
    	
    	if(desc!=null)
    	{
    		// port selects the image size: 2 is large, 1 is normal, 0 is small. Any other value
    		// gets the normal avatar, the same as 1.
    		switch(port)
    		{
    		case 2:
    			out = desc.avatar_large;
	    		break;
    		case 1:
    			out = desc.avatar;
    			break;
    		case 0:
    			out = desc.avatar_small;
    			break;
    		default:
    			out = desc.avatar;
    			break;
    		}
    	}	
    	return out;
    }
    /**
     * Get the avatar of the specified party.
     * 
     * @param id - the id of the peer in his zone group
     * @return out - the avatar of the peer specified by id
     */
    
    public ImageIcon getPeerAvatar(int id)
    {
        // 1 selects the normal-size avatar.
        return getPeerAvatar(id, 1);
    }
    /**
     * Get the name,email and phone data of the specified party.
     * 
     * @param id - the id of the peer in his zone group
     * @return out - a one dimensional array containing the description of the peer
     */
    
    public String[] getPeerDescription(int id)
    {
    	PeerDescription desc = PeerDescriptionStore.getDescription(id);
    	// Always three elements, in the order name, email, phone. All three stay empty strings
    	// when the id has no description.
    	String out[] = {"", "", ""};
    	if(desc!=null)
    	{
    		out[0] = desc.name;
    		out[1] = desc.email;
    		out[2] = desc.phone;
    	}
    	return out;
    }
    /**
     * Gets the tooltip text for a node specified by its ID
     * 
     * @param id the peer id for which the tooltip is needed
     * @return the desired tooltip
     */
    
    public String getPeerToolTip(int id)
    {
    	
    	// The peer is looked up through the client's root group. An id not found there yields an
    	// empty string rather than null.
    	ClientTreeNode child = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(id);
    	String out = "";
		if(child!=null)
		{
			out = server.qnextApp.getUserTree().getToolTip(child);
		}
    	return out;
    }
    
    /*
     * Resolves the given target into a URL.
     * @param target the place where the link leads to
     */
    public String getURL(String target)
    {
    	return server.urlSettings.getUrlOrDefault(target);
    }

  //Displays a peer specific popup menu (for given pid)
    public void performContactPopup(SkinPopupMenu menu, int pid, MouseEvent e)
    {
    	server.qnextApp.getUserTree().getTreeListener().showContactPopup(menu, pid, e);
    }

  //Displays a peer specific popup menu (for given pid)
    public void performContactPopup(int pid, MouseEvent e)
    {
    	server.qnextApp.getUserTree().getTreeListener().showContactPopup(pid, e);
    }

  //Shows the specified peer's properties
    public void showPeerProperties(int pid)
    {
    	// Nothing happens when pid is not in the user's tree.
    	ClientTreeNode child = server.getUserAccounts().getSelectedSession().getPeers().findNodeByType(pid);
    	if(child != null)
    	{
    		server.updateAccountProperty(pid, child.getName());
    	}
    }
  //Sets the local avatar
    public boolean setLocalAvatar(File path)
    {
    	return server.qnextApp.getUserTree().setAvatarFromFile(path);
    }
    
}
