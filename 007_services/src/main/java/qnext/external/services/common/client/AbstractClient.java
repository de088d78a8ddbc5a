package qnext.external.services.common.client;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTextPane;
import com.zalrelix.skin.SkinWindow;

import java.awt.Dimension;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import qnext.client.implement.PeerClient;
import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.BaseService;
import qnext.external.services.common.ServiceState;
import qnext.external.services.common.management.clients.ClientManager;
import qnext.external.services.common.xml.DataHandlerBase;
import qnext.external.services.common.xml.TypeBinding;
import qnext.external.services.common.xml.XmlDataHandler;
import qnext.external.services.common.xml.XmlTextSlots;
import qnext.external.services.debuglog.DebugLog;
import qnext.services.DefaultClient;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

/**
 * This is a base class for client objects.
 * 
 */
public abstract class AbstractClient extends DefaultClient implements ClientObjectFactory, ConfigurableProvider, XmlTextSlots
{
	/**
	 * A compile-time constant, so the trace body is removed entirely when false.
	 */
	protected static final boolean DEBUG = false;
	protected static final void traceMessage(String message)
	{
		if (DEBUG)
		{
			System.out.println(message);
		}
	}

	public String getIdentification()
	{
		String result = null;
		// Errors from the constants are logged and turned into a null identification rather than
		// thrown.
		try
		{
			result = this.getConstant().getClientName();
		}
		catch (Throwable exp)
		{
			DebugLog.log(exp, DebugLog.LogLevel.ERROR);
		}
		return (result);
	}

	public String getVersion()
	{
		String result = null;
		try
		{
			result = this.getConstant().getVersion();
		}
		catch (Throwable exp)
		{
			DebugLog.log(exp, DebugLog.LogLevel.ERROR);
		}
		return (result);
	}

	protected abstract TypeBinding getClientServerConfigParams();
	protected abstract TypeBinding getCookieConfigParams();

	public abstract BaseService getConstant();

	protected ClientRegistry registry;
	protected DataHandlerBase connector;
	protected int activeThreadID;

	public AbstractClient()
	{
		this.registry = null;
	}

	protected void ensureConnector()
	{
		if (null == this.connector)
		{
			XmlDataHandler handler;
			try
			{
				handler = new XmlDataHandler(this, getClientServerConfigParams(), getCookieConfigParams());
			}
			catch (Throwable expt)
			{
				expt.printStackTrace();
				handler = null;
			}
			this.connector = handler;
		}
		// The connector is read on every call, including when it already existed.
		this.connector.read();
	}

	protected void shutdownConnector()
	{
		this.connector.write();
	}

	/**
	 * Initializes the client, its connector and its registry.
	 *
	 * @param broadcastNode the node of the client
	 * @param jPanel the panel this client will render into
	 * @param serviceDescriptor the wrapper to note and manipulate the service
	 * @return boolean true == the client successfully initialized.
	 */
	@Override
	public boolean initializeClient(BroadcastNode broadcastNode, JPanel jPanel, PeerServiceDescriptor serviceDescriptor)
	{
		// Counted before the superclass runs, so closeClient must always balance it even when
		// initialization fails.
		ServiceState.addClient();
        this.closing = false;

		boolean result = super.initializeClient(broadcastNode, jPanel, serviceDescriptor);

		// Recorded before the result is checked. isOwnThread compares against it, so shouldConnect
		// depends on this running first.
		this.activeThreadID = ClientRegistry.activeThreadIdOf(this.api, broadcastNode);
		if (true == result)
		{
			ensureConnector();

			// This client acts as the factory, so nodes created through the registry come from
			// newClientObject.
			this.registry = new ClientRegistry(this.api, this);
			boolean persistent = this.shouldConnect();
			ServiceNode serviceNode = this.registry.getOrCreateClient(persistent, broadcastNode, this);
			if (null != serviceNode)
			{
				int count = this.getConstant().getPriority();
				// Sends load-order minus one extra connection names, numbered from 2. For example,
				// a load order of 3 sends "connection2" and "connection3"; a load order of 1 or
				// less sends none.
				for (int ix = 0; ix < (count - 1); ix++)
				{
					serviceNode.sendObject("connection" + (ix + 2));
				}
			}
			else
			{
				int userID = ClientRegistry.activeThreadIdOf(this.api, broadcastNode);
				DebugLog.log("Cannot find the user with ID " + userID, DebugLog.LogLevel.ERROR, false);
			}
		}
		// Registration with the manager happens only after the registry and node setup, and only
		// on success.
		if (true == result)
		{
			ClientManager manager = ClientManager.getInstance();
			if (null != manager)
			{
				manager.register(this);
			}
		}
		return result;
	}

	/**
	 * Returns true when the client thread of the API is the active thread of this client.
	 * @return boolean true when the client and server are on the same thread.
	 */
	public boolean isOwnThread()
	{
		boolean result = false;
		int threadID = this.api.getClientThreadID();
		if (threadID == this.activeThreadID)
		{
			result = true;
		}
		return (result);
	}

    /**
     * Set once closeClient has been called; incoming data is then ignored.
     */
    private boolean closing;

	/**
	 * Clean-up
	 */
	@Override
	public void closeClient()
	{
        // Set first so that parseData ignores data arriving during shutdown.
        this.closing = true;

		// The connector is written before the superclass closes, when ensureConnector produced
		// one.
		if (null != this.connector)
		{
			this.shutdownConnector();
		}
		super.closeClient();
		ClientRegistry theRegistry = this.registry;
		// Disposal needs initializeClient to have succeeded; otherwise registry is still null
		// here.
		if (null != theRegistry)
		{
			theRegistry.dispose();
		}

		ServiceState.removeClient();

		ClientManager manager = ClientManager.getInstance();
		if (null != manager)
		{
			manager.unregister(this);
		}
	}

	/**
	 * Parse data received from the specified client.
	 *
	 * @param broadcastNode BroadcastNode
	 * @param clientData Object
	 * @return boolean
	 */
	public boolean parseData(BroadcastNode broadcastNode, Object clientData)
	{

		if (true==this.closing)
        {
            // Data after closing counts as accepted, so senders see no error.
            return(true);
        }

		// Stays true when no node is found or an exception is caught; only a refusal from
		// deliverData returns false.
		boolean result = true;
		try
		{
			// Get the connected client
			ServiceNode clientNode = this.registry.getClientFor(broadcastNode);
			if (clientNode != null)
			{
				// Send the data to the connected client
				result = clientNode.deliverData(broadcastNode, clientData);
			}
			else
			{
				int userID = ClientRegistry.activeThreadIdOf(this.api, broadcastNode);
				DebugLog.log("Cannot find the user with ID " + userID, DebugLog.LogLevel.ERROR, true);
			}
		}
		catch (Throwable exp)
		{
			DebugLog.log(exp, DebugLog.LogLevel.ERROR);
		}
		return (result);
	}

	/**
	 * Associates a ServiceNode with the thread that just initialized.
	 *
	 * @param broadcastNode BroadcastNode
	 * @param threadID Object
	 */
	@Override
	public void threadInitialized(BroadcastNode broadcastNode, Object threadID)
	{
		// Each initialized thread adds to the count; threadClosing and threadFailed take it away
		// again.
		ServiceState.addClient();

		super.threadInitialized(broadcastNode, threadID);
		boolean connect = this.shouldConnect();
		this.registry.getOrCreateClient(connect, broadcastNode, this);
	}

	/**
	 * Notes that the thread is closing.
	 * @param threadID Object
	 */
	@Override
	public void threadClosing(Object threadID)
	{
		super.threadClosing(threadID);

		ServiceState.removeClient();
	}

	/**
	 * Notes that the thread has failed.
	 * @param threadID Object
	 */
	@Override
	public void threadFailed(Object threadID)
	{
		super.threadFailed(threadID);

		ServiceState.removeClient();
	}

	/**
	 * Returns the dynamic flag of the constants, or false on the own thread.
	 * @return boolean
	 */
	public boolean shouldConnect()
	{
		boolean connect = false;

		// A client on its own thread is never dynamic, whatever the constants say.
		if (this.isOwnThread() == true)
		{
			connect = false;
		}
		else
		{
			connect = this.getConstant().isSkinRequired();
		}

		return connect;
	}

	@Override
	public void zoneActivate(boolean peersInZone)
	{
		super.zoneActivate(peersInZone);
	}

	@Override
	public void attachingPeerClient(PeerClient peerClient)
	{
		super.attachingPeerClient(peerClient);
	}

	@Override
	public void detachingPeerClient(PeerClient peerClient)
	{
		super.detachingPeerClient(peerClient);
	}

	/**
	 * Read the passed in search parameter if provided.  Apply search to relevant components.
	 */
	public void initializeSearchCriteria()
	{
		if (null == this.api)
		{
			return;
		}
		String param = this.api.getParam("search");

		// A missing or empty parameter skips the search.
		if (null == param || 0 >= param.length())
		{
			return;
		}

		applySearch(param);
	}

	protected void applySearch(final String param)
	{
		// the default implementation does nothing
	}

	public JPanel getPanel()
	{
		return this.component;
	}

	public PeerServiceDescriptor getServiceDescriptor()
	{
		return this.descriptor;
	}

	public ClientAPI getApi()
	{
		return this.api;
	}

	public DataHandlerBase getConnector()
	{
		return this.connector;
	}


    /**
	   * Not supported.
	   */
	public void setSecondaryText(String secondaryText)
	{
		throw new IllegalStateException();
	}

	/**
	   * The data of the service descriptor.
	   */
	public String getSecondaryText()
	{
		return(getServiceDescriptor().getData());
	}

	/**
	   * Not supported.
	   */
	public void setPrimaryText(String primaryText)
	{
		throw new IllegalStateException();
	}

	/**
	   * Not supported.
	   */
	public String getPrimaryText()
	{
		throw new IllegalStateException();
	}

	/**
	   * Stores the text as instance data of the service descriptor.
	   */
	public void setTertiaryText(String tertiaryText)
	{
		api.setInstanceData(getServiceDescriptor(), tertiaryText);
	}

	/**
	   * The instance data of the service descriptor.
	   */
	public String getTertiaryText()
	{
		return((String)api.getInstanceData(getServiceDescriptor()));
	}

	/**
	   * The default size from the constants.
	   */
	public Dimension getMinimumSize()
	{
		return(getConstant().getPreferredSize());
	}

	/**
	   * The name of the component; description provided from the constants.
	   */
	public String getName()
	{
		return(getConstant().getLocationName(2));
	}

	/**
	 * Determines the zone name from the common API.
	 */
	public String getZoneName()
	{
		return(api.getZoneName());
	}

	public static URL getErrorPageUrl(BaseAPI api)
			throws MalformedURLException
	{
		String basePath = api.getBasePath();
		// The page path is appended directly to the base path, so the base path must end with a
		// separator.
		String contentPath = basePath + "errors/0013.htm";

		return(new File(contentPath).toURL());
	}

	/**
	 * Shows the page at the given URL in the panel; falls back to a
	 * "not configured" text when the page cannot be loaded.
	 */
	public static void showErrorPage(final JPanel panel,
			final SkinAPI skinApi,
			final URL url)
	{
		// Off the event thread, the call re-runs itself synchronously on that thread, so this
		// method only returns once the panel has been built.
		if (false == SwingUtilities.isEventDispatchThread())
		{
			try
			{
				SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						try
						{
							AbstractClient.showErrorPage(panel, skinApi, url);
						}
						catch (Exception nested)
						{
							nested.printStackTrace();
						}
					}
				});
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
			return;
		}

		InstanceScrollPane scrollPane = (InstanceScrollPane)skinApi.getUtility().createTemplateTextEdit(true, true);
		InstanceTextPane statePane = (InstanceTextPane)scrollPane.getViewport().getView();
		scrollPane.setBorder(null);
		statePane.setContentType("text/html");
		statePane.setEditable(false);
		statePane.setBorder(null);
		try
		{
			statePane.setPage(url);
		}
		catch (Exception expt)
		{
			// Any load failure, including a bad URL, shows the fixed fallback text.
			statePane.setText("<html><body>Service not configured</body></html>");
		}

		// set the instance UI
		panel.removeAll();
		// The null layout leaves placement to the skin bounds set below, which tie the pane to the
		// parent's width and height.
		panel.setLayout(null);

		ComponentBounds bounds = scrollPane.getComponentBounds();
		bounds.setX("0");
		bounds.setY("0");
		bounds.setWidth("Parent.Width");
		bounds.setHeight("Parent.Height");

		scrollPane.getFrameComponent().setSkinBounded(true);

		panel.add(scrollPane);

		// Needed so the skin applies the new bounds immediately.
		SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
	}
}
