/*
 * Connects a photo-sharing client to a send/download processing graph and relays data both ways
 * between the graph and the network. The constructor calls initCommunication, which builds the
 * SendGraph, registers services in its reverse locator, then connects and starts it; the
 * constructor then tells the peer this client's mode. Byte arrays arriving over the network go to
 * dataSink, which the graph supplies through DataReceiver.setValue. Data the graph produces flows
 * through DataReceiver's listener into forwardData and out on a channel. destroy releases the
 * graph and receiver and clears the shared dataSink.
 */
package qnext.external.services.sphoto.transfer2;

import java.io.File;

import qnext.external.services.common.base.ClientDescriptor;
import qnext.external.services.common.base.KBaseClient;
import qnext.external.services.common.data.command.DataCommand;
import qnext.external.services.common.data.command.TitleDataCommand;
import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.common.data.interf.ValueListener;
import qnext.external.services.common.data.interf.ValueProvider;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.send.DownloadGraph;
import qnext.external.services.common.data.send.SendGraph;
import qnext.external.services.common.message.BooleanValue;
import qnext.external.services.common.message.IntValue;
import qnext.external.services.common.message.MessageDispatcher;
import qnext.external.services.common.network.Channel;
import qnext.external.services.common.network.ChannelListener;
import qnext.external.services.common.network.filetransfer.KFileTransfer;
import qnext.external.services.common.network.filetransfer.KFileTransferLoader;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.ServiceLocator;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.path.SeparatedPath;
import qnext.external.services.sphoto.KPSService;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.services.api.BroadcastNode;
import qnext.services.api.CommonAPI;

public class PhotoTransferClient extends KBaseClient implements Destroyable,
		ChannelListener {

	/**
	 * Set once by the static block: dbgServerClient traces outgoing graph data in DataReceiver,
	 * and dbgClientServer traces incoming byte arrays in onMessage.
	 */
	protected static boolean dbgServerClient = false;
	protected static boolean dbgClientServer = false;

	static {
		// Tracing is possible only when PhotoSettings.FIELD_F is non-null, and the log file is
		// opened only if at least one direction is enabled.
		if (null != PhotoSettings.FIELD_F) {
			dbgServerClient = DebugLog.isEnabled("dbgTransferServerClient",
					PhotoTransferClient.debugEnabled);
			dbgClientServer = DebugLog.isEnabled("dbgTransferClientServer",
					PhotoTransferClient.debugEnabled);

			if (true == dbgServerClient || true == dbgClientServer)
				DebugLog.openLog(
						PhotoSettings.FIELD_F,
						"S:\\services\\KDbg_Photo_Transfer.log",
						0);
		}
	}

	private final static boolean debugEnabled = false;

	protected NodeSet sendNodeSet;
	/**
	 * Written only by DataReceiver.setValue and read by onMessage, so incoming bytes can be
	 * delivered only after the graph has handed over its sink.
	 */
	protected ValueListener dataSink;
	private DataReceiver receiverHandler = new DataReceiver();

	protected BuildGraph commModule;

	public PhotoTransferClient(CommonAPI commonApi, BroadcastNode broadcastNode, Object properties)
			throws Exception {
		
		super(commonApi, broadcastNode);
		setListener(this);

		// A failed start is only logged; the constructor still goes on to fetch the dispatcher
		// from commModule and send the mode.
		if (false == initCommunication(properties))
			DebugLog.logError("Could not start communication module.");

		/**
		 * Tell the remote side which mode this client runs in
		 */
		MessageDispatcher dispatcher = (MessageDispatcher) (commModule
				.getForwardServices().getService(MessageDispatcher.class));

		IntValue value = new IntValue();
		value.setValue(getMode());

		dispatcher.sendTo(new Integer(getPort()), value );
	}

	/**
	 * Returns true only when connect reports connected and start then reports running; start is
	 * not attempted after a failed connect.
	 */
	protected boolean initCommunication(Object properties) {
		MessageDispatcher dispatcher = null;
		boolean autoPublish = false;
		if (properties instanceof KPSService) {
			KPSService service = (KPSService) properties;
			sendNodeSet = service.getSendNodeSet();
			// Auto-publish is on only when DRM is disabled; for any other properties object it
			// stays false, and no dispatcher or node set is taken.
			autoPublish = !service.getDRMConfiguration().isDrmEnabled();
			dispatcher = service.getSynchronizableManager();
		}
		try {
			// A final copy is needed so the anonymous subclass can capture it; the override
			// applies it to each download graph the send graph creates.
			final boolean fautoPublish = autoPublish;
			commModule = new SendGraph(receiverHandler.getClass()) {

				@Override
				protected DownloadGraph createDownloadGraph() {
					DownloadGraph download = super.createDownloadGraph();
					download.setAutoPublish(fautoPublish);
					return download;
				}
			};
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Graph components find these objects by type in the reverse locator; the dispatcher is
		// added only when a KPSService supplied one.
		ServiceLocator locator = commModule.getReverseServices();
		locator.addService(receiverHandler);
		locator.addService(sendNodeSet);
		locator.addService(this);

		if (null != dispatcher)
			locator.addService(dispatcher);

		/**
		 * TRY to send file
		 */
		Object fileTransfer = KFileTransferLoader.newInstance();
		// When the loader yields no instance, only a warning is logged and no OriginalSender is
		// registered, so title commands on photos go unhandled.
		if (null != fileTransfer) {
			KFileTransferLoader.init(fileTransfer, commonApi);
			locator.addService(fileTransfer);
			if (properties instanceof KPSService)
				locator.addService(new OriginalSender((KPSService) properties, (KFileTransfer) fileTransfer));
		} else
			DebugLog
					.log(
							"PSS: File transfer is not initialized in the configurator!!!",
							DebugLog.LogLevel.WARNING, false);

		/**
		 * End of: TRY to send file
		 */

		State state = commModule.connect();
		boolean connected = State.connected == state;
		if (true == connected) {
			state = commModule.start();
			connected = (State.running == state);
		}

		return connected;
	}

	/**
	 * Only byte arrays count as handled and reach dataSink; File and other messages are logged as
	 * errors and false is returned.
	 */
	public boolean onMessage(Channel from, ClientDescriptor client, int keepOpen,
			Object msg) {
		boolean handled = false;

		if (null != PhotoSettings.FIELD_F && true == dbgClientServer
				&& msg instanceof byte[]) {
			byte[] b = (byte[]) msg;
			DebugLog.write(PhotoSettings.FIELD_F, getModeName() + "->"
					+ getDescription() + "\t" + System.currentTimeMillis()
					+ "\t" + b.length);
		}

		if (msg instanceof byte[]) {
			dataSink.onValue(msg);
			handled = true;
		} else if (msg instanceof File) {
			DebugLog.logError("File in the server");
		} else {
			DebugLog.logError("Object in the server");
		}
		return handled;
	}

	/**
	 * Picks channel 0 only when exactly one network is registered, otherwise channel 1; e.g. a
	 * registry of size 1 gives 0, while sizes 0 or 2 give 1.
	 */
	protected void forwardData(Object data) {
		int channel = 1;
		if (1 == networkRegistry.size())
			channel = 0;
		sink.sendOnChannel(channel, data);
	}

	@Override
	public void destroy() {
		// The broadcast must come before the release, because the dispatcher is looked up through
		// commModule, which is released and nulled below.
		if (true == isInitialMode()) {
			MessageDispatcher dispatcher = (MessageDispatcher) (commModule
					.getForwardServices().getService(MessageDispatcher.class));
			dispatcher.broadcast(new BooleanValue());
		}
		MemoryUtil.releaseAll(new Object[] { commModule, receiverHandler });
		commModule = null;
		receiverHandler = null;
		dataSink = null;
	}

	/**
	 * The commands the visitor's graph sends on a photo's node, which the download graph hands to
	 * its IDataCommandable service: a TitleDataCommand (his Download Originals, its label the tag of
	 * the folder he chose) sends the photo's file to that folder, replacing a file there: the visitor
	 * answered the overwrite question before he asked for it (FileTransferController).
	 */
	private class OriginalSender implements IDataCommandable {
		private final KPSService service;
		private final KFileTransfer fileTransfer;

		OriginalSender(KPSService service, KFileTransfer fileTransfer) {
			this.service = service;
			this.fileTransfer = fileTransfer;
		}

		public void handle(TreeItem item, DataCommand command) {
			// A duid that is not in the sharer's album, or any command other than
			// TitleDataCommand, is ignored.
			Image2 photo = (Image2) service.getSharerConfiguration().getAlbum().findPhotoByDuid(item.getDuid());
			if (command instanceof TitleDataCommand && null != photo)
				fileTransfer.sendFileAbsolute(getMode(), new FilePath(photo.getPath()),
						new SeparatedPath(((TitleDataCommand) command).getLabel()), KFileTransfer.AUTO_REPLACE);
		}
	}

	/**
	 * Bridges the graph and this client: getValue hands the graph a listener that sends its output
	 * through forwardData, and setValue stores the graph's sink in the outer dataSink for incoming
	 * data.
	 */
	public class DataReceiver implements ValueProvider, Destroyable {

		/*
		 * Receives data from the graph and forwards it to the client.
		 */
		private ValueListener receiver = new ValueListener() {

			public void onValue(Object msg) {

				if (null != PhotoSettings.FIELD_F && true == dbgServerClient) {
					// The cast assumes byte-array payloads and is made only while dbgServerClient
					// tracing is on.
					byte[] b = (byte[]) msg;
					DebugLog.write(PhotoSettings.FIELD_F, getModeName() + "->"
							+ getDescription() + "\t"
							+ System.currentTimeMillis() + "\t" + b.length);
				}

				forwardData(msg);
			}
		};

		public ValueListener getValue() {
			return receiver;
		}

		public void setValue(ValueListener sink) {
			dataSink = sink;
		}

		public void destroy() {
			MemoryUtil.release(receiver);
			receiver = null;
		}

	}

}
