/*
 * Runs the file client: the constructors build the ClientLogic, the FileClientGui and, when a
 * ClientAPI is given, a NetTransmitter and TransferController linked to one another. canReceive
 * loads the configuration stored as instance data for peerDescriptor and starts the GUI through
 * SkinUtils.invokeLater; releaseStore shuts the GUI down, saves GUI state and transfers back as
 * XML when api is set, and then resets and releases the parts. RefreshAction lets the GUI reapply
 * the current configuration and restore transfers.
 */
package qnext.external.services.file.client;

import qnext.client.user.PeerServiceDescriptor;
import qnext.external.services.common.client.ServiceNode;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.file.client.gui.FileClientGui;
import qnext.external.services.file.client.gui.TransferQueueController;
import qnext.external.services.file.client.logic.ClientLogic;
import qnext.external.services.file.client.logic.TransferController;
import qnext.external.services.file.common.transfer.NetTransmitter;
import qnext.external.services.file.common.callback.KeyValueStore;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;
import com.zalrelix.utility.Toolbox;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * File client service: holds the client GUI, the transfer controller
 * and the client configuration, which it loads and saves as instance data.
 */

public class FileClientService extends ServiceNode
{
	/**
	 * Stays null when the constructor without a ClientAPI is used; RefreshAction tests for that.
	 */
	TransferController transferController;

	/**
	 * Replaced by the loaded configuration once the canReceive task runs.
	 */
	private ClientConfiguration configuration = null;

	private FileClientGui gui;
	private NetTransmitter session;
	private ClientLogic transferQueue;

	private PeerServiceDescriptor peerDescriptor;

	private RefreshAction refreshCallback = new RefreshAction();

	/**
	 * Builds only the logic and GUI: there is no session, transfer controller or peer descriptor,
	 * so nothing here can send or restore transfers.
	 */
	public FileClientService(KeyValueStore p)
	{
		super(null, null);
		transferQueue = new ClientLogic();
		configuration = new ClientConfiguration();

		gui = new FileClientGui (
				p,
				refreshCallback,
				transferQueue.getCommandHandler(),
				null,
				api);

		peerDescriptor = null;
	}

	public FileClientService(ClientAPI api, BroadcastNode node, PacketRegistry client, KeyValueStore p, PeerServiceDescriptor peerDescriptor) 
	{
		super(api, node);

		this.peerDescriptor = peerDescriptor;
		transferQueue = new ClientLogic();

		session = new NetTransmitter (getBroadcaster());
		session.setClient(client);

		int ownerUID = getNodeId();
		transferQueue.setSender(session);

		// custom title only when the node and thread ids match
		String customTitle = (getNodeId() == getThreadId() ? getDescription() : null);

		// The GUI must exist before the TransferController, which takes the GUI's dialog helper;
		// in turn the helper's queue logic and the ClientLogic initialize need the finished
		// controller, so they come last.
		gui = new FileClientGui (
				p,
				refreshCallback,
				transferQueue.getCommandHandler(),
				customTitle,
				api);

		TransferQueueController dialogHelper = gui.getDialogHelper();

		transferController = new TransferController (
									ownerUID,
									api,
									session,
									dialogHelper,
									gui,
									transferQueue.getPermissions());

		gui.setPairHandler(transferController);

		dialogHelper.setQueueLogic(transferController.getQueue(), transferController);

		transferQueue.initialize(gui.getClientHandler(), gui, transferController);
	}

	@Override
	public boolean canReceive()
	{
		// Returns true at once, while the configuration is loaded and the GUI started later in the
		// queued task; setConfiguration runs before start.
		SkinUtils.invokeLater(new Runnable()
		{
			public void run()
			{
				configuration = FileClientService.this.loadConfiguration();
				FileClientService.this.gui.setConfiguration(configuration);
				FileClientService.this.gui.start();
			}
		});

		return true;
	}

	@Override
	public void releaseStore()
	{
		gui.shutdown();

		/**
		 * If shutting down all components (after gui is closed),
		 * save configuration
		 */
		if (api != null)
		{
			saveConfiguration();
		}

		// Saving comes first because saveConfiguration reads the transfers from
		// transferController, which is reset here.
		if (null != transferController)
			transferController.reset();

		if (null != transferQueue)
			transferQueue.reset();

		if (null != session)
			session.release();

		CollectionUtil.dispose(gui);
		super.releaseStore();
	}

	private ClientConfiguration loadConfiguration()
	{
		ClientConfiguration configuration = null;

		try
		{
			if (api != null && api instanceof ClientAPI)
			{
				Object peerInstance = ((ClientAPI)api).getInstanceData(peerDescriptor);

				// Stored data may be an XML string or bytes turned into an object by
				// Toolbox.bytesToObject; any other value, including null, leaves configuration
				// null.
				if (peerInstance instanceof String)
				{
					String xml = (String)((ClientAPI)api).getInstanceData(peerDescriptor);
					configuration = new ClientConfiguration(xml);
				}
				else if (peerInstance instanceof byte [])
				{
					byte[] confBytes = (byte[])((ClientAPI)api).getInstanceData(peerDescriptor);

					if (confBytes != null)
						configuration = (ClientConfiguration)Toolbox.bytesToObject(confBytes);
				}
			}
		}
		catch (Exception e)
		{
			// A failure of either kind, such as a cast error, is logged and falls through to the
			// default below.
			DebugLog.log (e, LogLevel.ERROR);
		}

		// The caller always gets a configuration, an empty one when nothing could be loaded.
		if (configuration == null)
			configuration = new ClientConfiguration();

		return configuration;
	}

	private void saveConfiguration()
	{
		if (null != configuration)
		{
			// Each step has its own try, so a failure in GUI export or transfer saving still lets
			// the rest be saved.
			try
			{
				gui.exportGuiState(configuration);
			}
			catch (Exception e)
			{
				DebugLog.log (e, LogLevel.ERROR);
			}

			try
			{
				transferController.saveTransfers(configuration);
			}
			catch (Exception e)
			{
				DebugLog.log (e, LogLevel.ERROR);
			}

			String xml = null;

			try
			{
				xml = configuration.save();
			}
			catch (Exception e)
			{
				DebugLog.log (e, LogLevel.ERROR);
			}

			// Stored as a String, which loadConfiguration's String branch reads back.
			if (null != xml)
			{
				((ClientAPI)api).setInstanceData(peerDescriptor, xml);
			}
			else
				DebugLog.log("Client config xml is null", LogLevel.WARN, false);
		}
		else
			DebugLog.log("Client Config is null", LogLevel.WARN, false);
	}

	public FileClientGui getGui()
	{
		return gui;
	}

	public ClientLogic getTransferQueue()
	{
		return transferQueue;
	}

	/**
	 * Reads the configuration field when refresh is called, so it uses whichever configuration was
	 * loaded last.
	 */
	class RefreshAction implements Refreshable
	{
		public void refresh()
		{
			gui.onConfigLoaded(configuration);
			// transferController is null with the api-less constructor.
			if (null != transferController)
				transferController.restoreTransfers(configuration);
		}
	}
}
