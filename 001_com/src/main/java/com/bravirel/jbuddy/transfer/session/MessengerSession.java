/*
 * Implements the messenger service on top of AbstractGatewaySession. Constructors set a retry
 * limit and the server addresses. Each connect builds a fresh RetryConnection, registers
 * listeners, drops pending away-message requests and dials the host. Status changes are translated
 * between gateway codes and protocol codes and pushed to the server as away message, status text
 * or visibility flags, and whatever the previous status set is then cleared. Presence updates
 * reshape each Contact's tags, message and status, and server list events fill the deny and permit
 * lists. pendingRequests is shared by requestAwayMessage, connect and updateBuddy, and outgoing
 * file transfers are built as OutgoingFileSession objects.
 */
package com.bravirel.jbuddy.transfer.session;

import com.bravirel.jbuddy.Contact;
import com.bravirel.jbuddy.ContactTag;
import com.bravirel.jbuddy.IGateway;
import com.bravirel.jbuddy.IMessengerService;
import com.bravirel.jbuddy.base.AbstractGatewaySession;
import com.bravirel.protocol.Address;
import com.bravirel.protocol.BuddyEntry;
import com.bravirel.protocol.CharsetUtil;
import com.bravirel.protocol.Channel;
import com.bravirel.protocol.ClientConnection;
import com.bravirel.protocol.ConfigurationEntry;
import com.bravirel.protocol.Connection;
import com.bravirel.protocol.FileInfo;
import com.bravirel.protocol.Identity;
import com.bravirel.protocol.KeyPair;
import com.bravirel.protocol.TransferRequest;
import com.bravirel.protocol.RetryConnection;
import com.bravirel.protocol.StoredList;
import com.bravirel.protocol.TableBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class MessengerSession
    extends AbstractGatewaySession
    implements IMessengerService
{
	/**
	 * Used only for the secondary server address in initializeHosts; the primary address is built
	 * from the service name instead.
	 */
	private static final int defaultPort = 5190;
	
    /**
     * Not final because it is assigned in the static block; setStatus uses it when status 2
     * arrives with an empty message.
     */
    private static String defaultStatusMessage;

	private static final String serverHost;
	private static final String alternateHost;
	private static final String serviceName ;
	private static final String contactGroupName ;
	private static final String buddyGroupName ;
		
    public MessengerSession(IGateway ownerGateway, com.bravirel.messaging.UserAccount statusListener)
    {
        this(ownerGateway, statusListener, 0);
    }
    
    public MessengerSession(IGateway ownerGateway, com.bravirel.messaging.UserAccount statusListener, int sessionFeatures)
    {
        super(ownerGateway, statusListener, sessionFeatures);
        
        initialize();
    }
    
    public MessengerSession(IGateway ownerGateway, String name, String password)
    {
        this(ownerGateway, name, password, 0);
    }
    
    public MessengerSession(IGateway ownerGateway, String name, String password, int sessionFeatures)
    {
        super(ownerGateway, sessionFeatures);
        
        // Construction fails unless the base class reports feature 2 for the given feature set;
        // the account-based constructors make no such check.
        if (!supportsFeature(2))
        {
            throw new com.bravirel.config.FeatureUnavailableException();
        }
        
        // Stored normalized, the same way requestAwayMessage and handleSelfNameMatch normalize
        // incoming names.
        userName = com.bravirel.logging.TextUtil.normalize(name);
        this.password = password;
        
        initialize();
    }
    
    public com.bravirel.jbuddy.conference.IConferenceService getConferenceService()
    {
        return conferenceManager;
    }
    
    /**
     * Maps protocol codes to internal ones: 1 stays 1, 2 becomes 0, 3 becomes 2 and 4 becomes 3.
     * Any other value yields -1.
     */
    protected int toInternalStatus(int status)
        throws IllegalArgumentException
    {
        switch (status)
        {
	        case 1:
	            return 1;
	        case 2:
	            return 0;
	        case 3:
	            return 2;
	        case 4:
	            return 3;
	        default:
	            return -1;
        }
    }
    
    /**
     * Inverse of toInternalStatus: internal 0, 1, 2 and 3 become 2, 1, 3 and 4. applyStatusCode
     * treats the -1 result as an unsupported status.
     */
    protected int toProtocolStatus(int status)
        throws IllegalArgumentException
    {
        switch (status)
        {
	        case 0:
	            return 2;
	        case 1:
	            return 1;
	        case 2:
	            return 3;
	        case 3:
	            return 4;
	        default:
	            return -1;
        }
	}
        
    public synchronized RetryConnection getConnection()
    {
        return connection;
    }
    
    public String getServiceName() 
    {
        return serviceName;
    }

    public int getDefaultPort()
    {
        return defaultPort;
    }

    public String getServerHost()
    {
        return serverHost;
    }

    public String getAlternateHost()
    {
        return alternateHost;
    }
    
    /**
     * Order matters: createSession replaces the connection before registerListeners attaches to
     * protocolConnection. Entries left in pendingRequests from the previous connection are dropped
     * before dialing.
     */
    protected void connect(final String host, final int port)
        throws IOException
    {
        createSession();
        registerListeners();
        
        pendingRequests.clear();
        
        protocolConnection.setConnectionSettings(connectionSettings);        
        protocolConnection.connect(host, port);
    }
    
    private void initialize()
    {
        // The retry limit goes to the base class; initializeHosts then fills the primary and
        // secondary addresses.
        setRetryLimit(10);
        initializeHosts();
    }
    
    protected void createSession()
    {
        // A new RetryConnection is created on every connect from the current name and password, so
        // changed credentials apply on the next connect.
        connection = new RetryConnection(getName(), getPassword());
        connection.addListener(new SessionListener(this));
        
        // protocolConnection and connection refer to the same object: the base class works through
        // protocolConnection, while this class uses the typed field.
        protocolConnection = connection;
    }
    
    protected void registerListeners()
    {
        super.registerListeners();
        
        protocolConnection.addListener(new MessageListener(this));
        protocolConnection.setCapabilities(new Channel[] { Channel.CHAT, Channel.FILE_TRANSFER, Channel.DIRECT_CONNECT });
    }
    
    protected boolean addAllowedContact(String screenName, String alias, String groupName)
        throws IOException    
    {
        // Returns true without checking whether the name was already in the server permit list.
        connection.getServerList().getPermitList().add(screenName);
        
        return true;
    }
    
    protected boolean addBlockedContact(String screenName, String alias, String groupName)
        throws IOException
    {
        connection.getServerList().getDenyList().add(screenName);
        
        return true;
    }
    
    protected boolean removeAllowedContact(String screenName, String groupName)
        throws IOException
    {
        connection.getServerList().getPermitList().remove(screenName);
        
        return true;
    }
    
    protected boolean removeBlockedContact(String screenName, String groupName)
        throws IOException
    {
        connection.getServerList().getDenyList().remove(screenName);
        
        return false;
    }
    
    /**
     * When the normalized name equals this session's name, an own-info request is run now if the
     * service connection is up, or queued through executeWhenConnected.
     */
    protected boolean handleSelfNameMatch(String canonicalName)
        throws IOException
    {
        if (getName().equals(com.bravirel.logging.TextUtil.normalize(canonicalName)))
        {
            executeWhenConnected(new OwnInfoRequest(this));
            
            return true;
        }
        
        return false;
    }

    protected boolean applyStatusCode(int statusCode)
        throws IOException
    {
        // Example: internal 2 maps to protocol 3 and is sent. A -1 mapping returns false. While
        // offline, a valid code returns true without being sent. A ProtocolException while sending
        // is dropped and the method still returns true.
        int protocolStatusCode = toProtocolStatus(statusCode);
        
        if (protocolStatusCode != -1)
        {
            if (isOnline())
            {
                try
                {
                    connection.getServices().getPresence().setStatusCode(protocolStatusCode);
                }
                catch (com.bravirel.protocol.ProtocolException g)
                {}
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    public synchronized boolean setPrivacyMode(boolean privacyMode)
        throws IOException
    {
        // Returns false when the mode is unchanged. Otherwise the connection gets 1 for on and 0
        // for off, and the new mode is stored.
        if (privacyMode == isPrivacyMode())
        {
            return false;
        }
        else
        {
            connection.setPrivacyMode(privacyMode ? 1 : 0);
            storePrivacyMode(privacyMode);

            return true;
        }
    }
    
    public synchronized boolean setStatus(int status, String statusMessage)
        throws IOException
    {
        if (statusMessage == null)
        {
            statusMessage = "";
        }
        
        // Only statuses 1, 2 and 15 are handled here. Any other status is delegated whole to the
        // superclass and skips the clean-up below.
        switch (status)
        {
            case 1:
            {
            	sendAwayMessage(statusMessage);
            } break;
            
            case 2:
            {
            	if (statusMessage.length() == 0)
            	{
            		statusMessage = defaultStatusMessage;
            	}
            	
	            sendStatusText(statusMessage);
            } break;
            
            case 15:
            {
	            sendVisibility(true);
            } break;
            
            default:
            {
                return super.setStatus(status, statusMessage);
            }
        }

        // clear what the previous status had set on the server
        int previousStatus = getStatus();
        
        // Example: going from 15 to 1 sends the away message first and then turns visibility off.
        // An unchanged status clears nothing.
        if (previousStatus != status)
        {
            switch (previousStatus)
            {
                case 1:
                {
                    String customAwayMessage = getCustomAwayMessage();
                    
                    // The away text is blanked only when a custom away message is set.
                    if (customAwayMessage != null && customAwayMessage.length() != 0)
                    {
                        sendAwayMessage("");
                    }
                } break;
                
                case 2:
                {
                    sendStatusText("");
                } break;
                
                case 15:
                {
                    sendVisibility(false);
                } break;
            }
        }

        // Committed last, so getStatus above still returned the old status.
        commitStatus(status, statusMessage);
        
        return true;
    }

    public int getWarningPercent()
    {
        // The connection's warning level is rounded to the nearest int.
        return Math.round(connection.getWarningLevel());
    }
    
    public void requestAwayMessage(String screenName)
        throws IOException
    {
    	screenName = com.bravirel.logging.TextUtil.normalize(screenName);
    	
    	// updateBuddy locks the same list, so it never sees this request sent but not yet
    	// recorded.
    	synchronized (pendingRequests)
    	{
    		connection.requestAwayMessage(screenName);
    		// Entries recorded here carry true; updateBuddy records its own with false. Matching
    		// depends on AwayMessageRequest equality.
    		pendingRequests.add(new AwayMessageRequest(screenName, true));
    	}
    }
    
    public void sendConfigToServer()
    {
        try
        {
            // A ProtocolException is caught here, so this method declares no checked exception.
            connection.sendConfiguration();
        }
        catch (com.bravirel.protocol.ProtocolException g)
        {}
    }
        
    public void warnUser(String screenName, boolean anonymously)
        throws IOException
    {
        connection.warnUser(screenName, anonymously);
    }
    
    public void initializeHosts()
    {
    	super.initializeHosts();
    	
        // The primary address is built from host plus service name; the secondary from the
        // alternate host plus defaultPort.
        primaryServer = createServiceAddress(serverHost, serviceName);
        secondaryServer = createHostAddress(alternateHost, defaultPort);
    }
    
    /**
     * Applies a presence to a contact. When firstPresence is false, tags and status message are
     * cleared and status 0 is applied.
     */
    protected void updateBuddy(Contact buddy, Address presence, boolean firstPresence)
    {
        boolean updateStatusInfo = true;
        int status = 0;
        String screenName = presence.getScreenName();
        
        if (firstPresence)
        {
            // STANDARD is added only to a status-0 contact with a non-numeric name. A non-null
            // capability array then clears it and rebuilds the tags from the channels.
            if (buddy.getStatus() == 0)
            {
                if (!com.bravirel.jbuddy.ScreenNameUtil.isNumeric(screenName))
                {
                    buddy.addTag(ContactTag.STANDARD);
                }
            }
            
            Channel[] channels = presence.getCapabilities();
            
            if (channels != null)
            {
                buddy.clearTags();
                
                for (int i = 0; i < channels.length; i ++)
                {
                    Channel channel = channels[i];
                                        
                    // Only CHAT and FILE_TRANSFER become tags; DIRECT_CONNECT and other channels
                    // add none.
                    if (channel.equals(Channel.CHAT))
                    {
                        buddy.addTag(ContactTag.CHAT);
                    }
                    
                    if (channel.equals(Channel.FILE_TRANSFER))
                    {
                        buddy.addTag(ContactTag.FILE_TRANSFER);
                    }
                }
            }
        }
        else
        {
            buddy.clearTags();
        }
        
        // flag 0x20: keep status 2, otherwise ask the server for the contact's message
        if (firstPresence && ((presence.getFlags() & 32) != 0))
        {
            // A contact already at status 2 keeps it. Otherwise status stays 0 here, so the idle
            // check below picks 1 or 3, and an away-message lookup is sent.
            if (buddy.getStatus() == 2)
            {
            	status = 2;
            }
            else
            {
            	AwayMessageRequest request = new AwayMessageRequest(screenName, false);
            	
            	synchronized (pendingRequests) 
            	{
            		// At most one lookup per screen name is pending. A failed send is not
            		// recorded, so a later presence tries again.
            		if (!pendingRequests.contains(request))    
            		{
            			try
            			{
                            connection.requestAwayMessage(screenName);
                            pendingRequests.add(request);
						}
            			catch (IOException e)
            			{ }            			
            		}
            	}
            }
            
            // Skipping the reset keeps the contact's current status message instead of nulling it.
            updateStatusInfo = false;
        }
        
        if (updateStatusInfo)
        {
            buddy.setStatusMessage(null);
            AwayMessageRequest request = new AwayMessageRequest(screenName, false);
            
            synchronized (pendingRequests)
            {
                // Every matching entry is removed, since requestAwayMessage adds entries without
                // checking for duplicates.
                while (pendingRequests.remove(request))
                {}
            }
            
            if (firstPresence)
            {
               com.bravirel.protocol.AwayMessage awayMessageContainer = presence.getAwayMessage();
               // A missing away message counts as empty, and an empty one leaves the status
               // message null.
               String awayMessage = (awayMessageContainer == null) ? "" : awayMessageContainer.getText();
			    
			   if (awayMessage.length() > 0)
			   {
			   		buddy.setStatusMessage(awayMessage);
			   }       
            }
        }
        
        buddy.setNickname(presence.getNickname());
        buddy.setExpiryMillis(Math.round(presence.getWarningLevel()));
        
        if (firstPresence && status == 0)
        {
            // Example: a first presence with idle time 120 gives status 3, and idle time 0 gives
            // 1. A kept status 2 skips this.
            status = presence.getIdleTime() != 0L ? 3 : 1;
        }
        
        buddy.updateStatus(status);
        super.updateBuddy(buddy, presence, firstPresence);
    }

    protected void processListEvent(TableBuilder groupList)
    {
        // The cast requires the list passed in to be a StoredList.
        StoredList info = (StoredList) groupList;
        
        List definedContacts = info.getDenyEntries().getEntries();
        List definedBuddies  = info.getPermitEntries().getEntries();
        
        super.processListEvent(groupList);
        
        // listVersion is taken only while serverListReceived is false.
        if (!serverListReceived)
        {
            listVersion = info.getSettings().getVersion();
        }

        Contact buddy;
        String screenName;

        ConfigurationEntry definedContact;
        
        for (Iterator i = definedContacts.iterator(); i.hasNext(); )
        {
        	definedContact = (ConfigurationEntry) i.next();
        	
        	screenName = definedContact.getScreenName();
        	
        	// Deny entries become 'd' contacts in contactGroupName, and permit entries become 'p'
        	// contacts in buddyGroupName. Names already present are skipped, so repeated list
        	// events add no duplicates.
        	if (denyList.find(contactGroupName, screenName) == null)
        	{
        		buddy = createContact('d', screenName, contactGroupName);
                denyList.add(contactGroupName, buddy);
        	}
        }
        
        BuddyEntry definedBuddy;
        
        for (Iterator i = definedBuddies.iterator(); i.hasNext(); )
        {
        	definedBuddy = (BuddyEntry) i.next();
        	
        	screenName = definedBuddy.getScreenName();
        	
        	if (permitList.find(buddyGroupName, screenName) == null)
        	{
        		buddy = createContact('p', screenName, buddyGroupName);
                permitList.add(buddyGroupName, buddy);
        	}
        }
    }    
        
    /**
     * Tasks waiting for the service connection. They are kept as a stack, and together with
     * dispatcher they are guarded by the lock on this stack.
     */
    private Stack deferredTasks = new Stack();
    private Connection dispatcher;
    
    /**
     * Creates the dispatcher on first use. Runs the task at once when connected. Otherwise it
     * stacks the task and asks the server for a service connection unless one is already being set
     * up; if that request fails, the task stays queued.
     */
    private void executeWhenConnected(Runnable task)
	{
    	synchronized (deferredTasks)
    	{
    		if (dispatcher == null)
    		{
    			dispatcher = new Connection();
    			
    			dispatcher.setConnectionSettings(connectionSettings);
    			dispatcher.addListener(new ServiceConnectionListener(this));
    		}
    		
    		if (dispatcher.isConnected())
    		{
    			task.run();
    		}
    		else
    		{
    			// run later, once the service connection is up
    			deferredTasks.push(task);
    			
    			if (!dispatcher.isConnecting())
    			{
	    			try
	    			{
	                    connection.requestServiceConnection();
	    			}
	    			catch (IOException e)
	    			{ }
    			}
    		}
    	}
	}

	private void applyStatusUpdate(ClientConnection info)
	{
		userInfo = info.getUserInfo();
	}
    
    private void sendAwayMessage(String message)
        throws IOException
    {
    	connection.getLocation().setAwayMessage(new com.bravirel.protocol.AwayMessage(message));
    }
    
    private void sendStatusText(String message)
        throws IOException
    {
    	connection.setStatusText(new KeyPair(message));
    }
    
    private void sendVisibility(boolean visible)
        throws IOException
    {
        // Visible sets bit 0x100 in the mask; otherwise mask 0 is sent.
        int mask = 0;
        
        if (visible)
        {
            mask |= 0x00000100;
        }
        
        connection.setStatusFlags(new Identity(mask));
    }

    public com.bravirel.jbuddy.filetransfer.IFileSession createFileSession(String connectString, File transferFile)
        throws IOException
    {
        FileInfo details = new FileInfo(transferFile);
        // The request is built on the file-transfer channel. It gets the file's description and a
        // charset chosen from the file name, and the configured port range only when its start is
        // positive.
        TransferRequest session = protocolConnection.createRequest(connectString, Channel.FILE_TRANSFER);
        
        session.setDescription(details.getDescription());    
        
        session.setCharset(CharsetUtil.charsetFor(details.getName()));
        
        if (portRangeStart > 0)
        {
            session.setPortRange(portRangeStart, portRangeEnd);
        }
        
        return new OutgoingFileSession(this, session, details, transferFile);
    }

    /**
     * Built during field initialization and handed this instance.
     */
    private MessengerConferenceService conferenceManager = new MessengerConferenceService(this);
    private RetryConnection connection;

    /**
     * A synchronized list; compound steps such as contains followed by add still lock it
     * explicitly.
     */
    private List pendingRequests = Collections.synchronizedList(new LinkedList());
    
    static {
        // Set once at class load through decode, which is why these finals have no initializers.
        defaultStatusMessage = decode("");
        buddyGroupName = decode("");
        contactGroupName = decode("");
        alternateHost = decode("");
        serviceName = decode("");
        serverHost = decode("");
    }

    // constants are stored XOR-masked with a five-value key
    private static String decode(String encoded)
    {
        // Each character is XORed with a key chosen by index % 5, so the key repeats every five
        // characters (index 7 uses the index-2 key). Running decode twice returns the input, and
        // the result is interned.
        char[] chars = encoded.toCharArray();
        
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            
            switch (index % 5)
            {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 126;
                    break;
            }
            
            chars[index] = (char) (chars[index] ^ key);
        }
        
        return new String(chars).intern();
    }

}
