package qnext.peernode.transfer;

import com.zalrelix.utility.LockObject;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import qnext.client.user.NodeEvent;
import qnext.services.api.BroadcastNode;
import qnext.services.api.PeerMenuAPI;
import qnext.services.api.SkinAPI;
import qnext.services.peernode.PeerNodeWrapper;

/**
 * A TransferSession is a UI and state management class which manages the UI
 * used to send/receive from a particular peer node. Notification of any events
 * which occur while this UI is open are fired to the user.
 */
public final class TransferSession implements
		com.zalrelix.skin.ApplicationCallback, ActionListener
{

	protected static final String NULL_MARKER = "&null;";

	/**
	 * Minimized window state.
	 */
	protected final static int STATE_MINIMIZED = 0;

	/**
	 * Normal window state.
	 */
	protected final static int STATE_NORMAL = 1;

	/**
	 * Maximized window state.
	 */
	protected final static int STATE_MAXIMIZED = 2;

	/**
	 * Hidden window state.
	 */
	protected final static int STATE_HIDDEN = 3;

	/**
	 * Closed window state.
	 */
	protected final static int STATE_CLOSED = 4;

	private com.zalrelix.skin.InstanceQuery acceptButton = null;
	private com.zalrelix.skin.InstanceQuery removeButton = null;
	private com.zalrelix.skin.InstanceQuery addButton = null;
	private com.zalrelix.skin.InstanceQuery closeButton = null;

	private com.zalrelix.skin.InstanceQuery viewButton = null;
	private com.zalrelix.skin.InstanceQuery pauseButton = null;

	private com.zalrelix.skin.InstanceCheckBox autoAcceptCheckBox = null;
	private com.zalrelix.skin.InstanceLabel statusLabel = null;

	private com.zalrelix.skin.InstanceTable transferTable = null;
	protected com.zalrelix.skin.SkinApplication skinApplication = null;

	private PathMap transferNodeSet = new PathMap();

	/**
	 * The JTable <-> FileEvent connection.
	 */
	protected FileEventQueue fileEventList = null;

	/**
	 * The actual model to represent the above connection. This model
	 * maintains the row to FileEvent mappings.
	 */
	private TransferTableModel tableModel = null;

	/**
	 * This session's "sender thread".
	 */
	private TransferQueueThread sender = null;

	/**
	 * The queue which processes transfer specs in its own thread.
	 */
	private WrapperEventQueue receiver = null;

	/**
	 * The state of the "Auto Accept" setting.
	 */
	private boolean autoAccept = false;

	private SkinAPI skinAPI = null;

	private final TransferSession self = this;

	/**
	 * Number of items in view in various states.
	 */
	private int statistics[] = new int[4];

	/**
	 * Lock held while adjusting statistics.
	 */
	private LockObject statsLock = new LockObject();

	protected LockObject lock = new LockObject();

	/**
	 * Whether existing files are overwritten without asking.
	 */
	private boolean silentReplace = false;

	private static javax.swing.Icon fileIcon = null;

	private int suspendCount = 0;

	private TransferNode transferNode;
	private PeerNodeWrapper peerNode;

	public TransferSession(TransferNode transferNode, PeerNodeWrapper peerNode)
	{
		super();

		this.transferNode = transferNode;
		this.peerNode = peerNode;

		for (int i = 0; i < statistics.length; i++)
		{
			statistics[i] = 0;
		}

		skinAPI = transferNode.getPeerMenuAPI().skin;
		fileEventList = new FileEventQueue(this);
		tableModel = new TransferTableModel(this);

		// Start the sender and receiver threads.
		sender = new TransferQueueThread(this, this.getUID());
		receiver = new WrapperEventQueue(this, this.getUID());

		sender.start();
		receiver.start();

		try
		{
			initializeWindow(peerNode);
		}
		catch (Exception x)
		{
			x.printStackTrace();
		}

	}

	/**
	 * The action performed on this object relate only to minimize, size,
	 * maximize
	 */
	public void actionPerformed(ActionEvent e)
	{
		switch (e.getID())
		{
		case 40010:
			if (skinApplication.getWindowState() != TransferSession.STATE_MAXIMIZED)
				skinApplication
						.setWindowState(TransferSession.STATE_MAXIMIZED);
			break;
		case 40011:
			if (skinApplication.getWindowState() != TransferSession.STATE_HIDDEN)
				skinApplication.setWindowState(TransferSession.STATE_HIDDEN);
			break;

		default:
			// Do Nothing.
			break;
		}
	}

	protected PathMap getTransferNodeSet()
	{
		return transferNodeSet;
	}

	protected PeerMenuAPI getPeerMenuAPI()
	{
		return transferNode.getPeerMenuAPI();
	}

	protected com.zalrelix.skin.SkinApplication getSkinApplication()
	{
		return skinApplication;
	}

	protected int getUID()
	{
		return peerNode.getUID();
	}

	/**
	 * Poll for messages from this peer node. If the peer node is offline, all
	 * active events are stopped. If <code>active</code> is set, this method
	 * waits in a loop for a message to arrive (up to 50 attempts of 30 ms).
	 */
	public void pollMessages(PeerNodeWrapper theNode, boolean active)
	{
		Object[] events = fileEventList.toArray();

		if (!theNode.isOnline())
		{
			for (int i = 0; i < events.length; i++)
			{
				FileEvent event = (FileEvent) events[i];

				if (event.isActive())
				{
					applyEvent(event, false, false, false);
					i = -1;
				}
			}
		}

		TransferWrapper wrapper = transferNode.getNextMessage(this.getUID());

		for (int i = 0; wrapper == null && active && i < 50; i++)
		{
			synchronized (this)
			{
				try
				{
					wait(30);
				}
				catch (InterruptedException x)
				{
				}
			}

			wrapper = transferNode.getNextMessage(this.getUID());

			if (wrapper != null)
				break;
		}

		if (wrapper != null)
		{
			this.handleWrapper(null, wrapper);
		}

		this.updateButtonStates();
	}

	protected boolean isSilentReplace()
	{
		return silentReplace;
	}

	/**
	 * Aborts every active event, as when the peer is removed.
	 */
	protected void stopTransfers()
	{
		FileEvent[] events = getAllEvents();

		for (int i = 0; i < events.length; i++)
		{
			if (events[i].isActive())
				applyEvent(events[i], false, true, false);
		}
	}

	public void setAutoAccept(boolean autoAccept)
	{
		this.autoAccept = autoAccept;

		if (autoAcceptCheckBox != null)
			autoAcceptCheckBox.setSelected(autoAccept);
	}

	public boolean isAutoAccept()
	{
		return autoAccept;
	}

	/**
	 * Stops the sender and receiver threads and disposes the window.
	 */
	public void dispose()
	{
		sender.shutdown();
		receiver.shutdown();

		skinApplication.dispose();
	}

	public void refresh(PeerNodeWrapper peer)
	{
		this.pollMessages(peer, false);
		this.show();
	}

	/**
	 * <code>show</code> is called to request the user interface display of this
	 * object (restoring if minimized or hidden).
	 */
	public void show()
	{
		if (closeButton != null)
			closeButton.getBaseComponent().requestFocusInWindow();

		skinApplication.setVisible(true);

		if (skinApplication.getWindowState() == TransferSession.STATE_NORMAL)
			skinApplication.setWindowState(TransferSession.STATE_HIDDEN);

		skinApplication.toFront();
	}

	/**
	 * Hides the window.
	 */
	public void hide()
	{
		skinApplication.setVisible(false);
	}

	protected boolean isWindowVisible()
	{
		return skinApplication.isVisible();
	}

	protected JFrame getFrame()
	{
		return skinApplication.getFrame();
	}

	/**
	 * Retrieve the Icon used by the transfer table.
	 * 
	 * @param filename
	 *            The path to the file to represent using the package. Currently
	 *            this parameter is not used.
	 * @return The icon to display in the table.
	 */
	protected javax.swing.Icon getFileIcon(String filename)
	{
		if (fileIcon == null)
		{
			fileIcon = com.zalrelix.skin.Skin.findImage("Image.File.Small");
		}

		return fileIcon;
	}

	/**
	 * Called when the user selects the "add" button.
	 */
	private void addFiles()
	{
		int windowReference = skinAPI.getWindowReference(0);

		String[] extensions = new String[2];
		extensions[0] = skinAPI.getSkin().findStringTableEntry("ft.all.files");
		extensions[1] = "*.*";

		// Query the user for a list of files to add.
		String[] filenames = skinAPI.getUtility().getOpenFileName(
				windowReference, getFrame(),
				skinAPI.getSkin().findStringTableEntry("ft.select.files"),
				transferNode.getFileSelectPath(), "", extensions, 0, true, true);

		// If the user canceled, return.
		if (filenames == null)
		{
			return;
		}

		// Accept the selections or exit if they're not available.
		if (filenames.length > 0)
		{
			try
			{
				skinApplication.setCursor(getPeerMenuAPI().getCursorWait());

				String baseDirectory = "";

				File firstFile = new File(filenames[0]);

				// Determine the base directory of the parent.
				File parent = firstFile.getParentFile();
				if (parent != null)
					baseDirectory = parent.getAbsolutePath();

				// Store the file selection path.
				transferNode.setFileSelectPath(baseDirectory);

				// Add these filenames to the table.
				StatusBatcher updater = new StatusBatcher(this);

				for (int i = 0; i < filenames.length; i++)
				{
					updater.enqueue(filenames[i], baseDirectory);
				}

				updater.flush();
			}
			finally
			{
				skinApplication.setCursor(getPeerMenuAPI().getCursorNormal());
			}
		}
	}

	/**
	 * Starts the receiving processing for the specified file events.
	 */
	private void viewEvents(FileEvent[] events)
	{
		if (events == null)
			return;

		PeerNodeWrapper peer = this.currentNode();

		if (peer == null)
		{
			return;
		}

		// Build a file list message based on the IDs of the file
		// events. When this message is acknowledged, the file
		// events will be acknowledged.
		FileListBuilder builder = new FileListBuilder();

		for (int i = 0; i < events.length; i++)
		{
			// Accept all files which are yet to be accepted.
			if (events[i].getAbsoluteStatus() == 2)
			{
				// Associate the registered monitor with the event.
				events[i].setMonitor(FileMonitorRegistry.getMonitor(events[i]
						.getReceivePath()));

				if (events[i].getDestinationPath() == null)
				{
					// Authorise the default receive path, which the receiving
					// session checks against the registry.
					FileMonitorRegistry.registerFile(
							computeDestination(events[i], peer), null);
				}

				builder.appendEntry(events[i].getFilename(),
						events[i].getDestinationPath(), 0);
			}
		}

		// Build the wrapper which indicates the specific files we wish to
		// receive.
		TransferWrapper wrapper = new TransferWrapper(builder.getPaths(),
				builder.getStatuses(), 0, 3, false);

		// Queuing these events lets us ensure that all acceptances are done in
		// the same order, in the same thread.
		receiver
				.enqueue(new TransferSpec(events, wrapper, 0));
	}

	/**
	 * Called when the user selects the "accept" button.
	 */
	private void acceptSelected()
	{
		int[] selections = transferTable.getSelectedRows();
		FileEvent[] events = new FileEvent[selections.length];

		for (int i = 0; i < selections.length; i++)
		{
			// Accept only rows which are within the list.
			if (selections[i] >= 0 && selections[i] < fileEventList.size())
			{
				events[i] = (FileEvent) fileEventList.getEvent(selections[i]);
			}
			else
			{
				events[i] = null;
			}
		}

		viewEvents(events);
		transferTable.clearSelection();
	}

	/**
	 * Called to queue the receiver thread to handle the specified events.
	 */
	private void queueEvents(FileEvent[] events)
	{
		if (events == null)
			return;

		// Build a file list message based on the IDs of the file
		// events. When this message is acknowledged, the file
		// events will be acknowledged.
		FileListBuilder builder = new FileListBuilder();

		for (int i = 0; i < events.length; i++)
		{
			builder.appendEntry(events[i].getFilename(),
					events[i].getDestinationPath(), 0);
		}

		// Build the wrapper which indicates the specific files, build the
		// spec, and queue the events.
		TransferWrapper wrapper = new TransferWrapper(builder.getPaths(),
				builder.getStatuses(), 0, 4, false);

		receiver.enqueue(new TransferSpec(events, wrapper,
				3));
	}

	/**
	 * Toggles the pause state of the selected rows.
	 */
	private void togglePause()
	{
		int[] selections = transferTable.getSelectedRows();
		FileEvent[] events = new FileEvent[selections.length];

		for (int i = 0; i < selections.length; i++)
		{
			if (selections[i] >= 0 && selections[i] < fileEventList.size())
			{
				events[i] = (FileEvent) fileEventList.getEvent(selections[i]);
			}
			else
			{
				events[i] = null;
			}
		}

		for (int i = 0; i < selections.length; i++)
		{
			if (events[i] != null)
			{
				if (events[i].getLocalPause())
					events[i].unpause();
				else
					events[i].pause();
			}
		}
	}

	/**
	 * Queues an operation to be performed on a giving file event.
	 * 
	 * @param events
	 *            The events to queue the operation on
	 * @param operation
	 *            The operation to perform
	 * @param includes
	 *            Whether or not to include the event
	 * @param isSender
	 *            If the operation applys to a sending operation
	 */
	private void queueOperation(FileEvent[] events, int operation,
			boolean includes, boolean isSender)
	{
		synchronized (this)
		{
			// Build a file list message based on the IDs of the file
			// events. When this message is acknowledged, the file
			// events will be acknowledged.
			FileListBuilder builder = new FileListBuilder();

			for (int i = 0; i < events.length; i++)
			{
				builder.appendEntry(events[i].getFilename(),
						events[i].getDestinationPath(), 0);
			}

			// Get the code for this operation and create the wrapper.
			int code = (operation == 1) ? 2
					: 7;

			TransferWrapper wrapper = new TransferWrapper(builder.getPaths(),
					builder.getStatuses(), 0, code, isSender);

			TransferSpec spec = new TransferSpec(events, wrapper, operation);
			spec.active = includes;

			receiver.enqueue(spec);
		}
	}

	/**
	 * Queues an operation to be performed on a single event
	 * 
	 * @param event
	 *            The event to queue the operation on
	 * @param includes
	 *            Whether or not to include the event
	 */
	public void queueSingle(FileEvent event, boolean includes)
	{
		if (event != null)
		{
			queueOperation(new FileEvent[] { event },
					1, includes, event.isSender());
		}
	}

	/**
	 * Cancels the specified event.
	 */
	protected void cancelEvent(FileEvent event)
	{
		if (event != null)
		{
			queueOperation(new FileEvent[] { event },
					5, false, event.isSender());
		}
	}

	/**
	 * Called when the user selects the "remove" button.
	 */
	private void removeSelected()
	{
		int[] selections = transferTable.getSelectedRows();
		FileEvent[] events = new FileEvent[selections.length];

		for (int i = 0; i < selections.length; i++)
		{
			if (selections[i] >= 0 && selections[i] < fileEventList.size())
			{
				events[i] = (FileEvent) fileEventList.getEvent(selections[i]);
			}
			else
			{
				events[i] = null;
			}
		}

		this.queueOperation(events, 1, true,
				selections.length > 0 ? events[0].isSender() : true);
		transferTable.clearSelection();
	}

	/**
	 * Update the button enable states based on changes.
	 */
	protected void updateButtonStates()
	{
		try
		{
			boolean addEnabled = false, removeEnabled = false, acceptEnabled = false, viewEnabled = false, pauseEnabled = false;
			PeerNodeWrapper peer = currentNode();

			if (peer.nodeExists())
			{
				addEnabled = peer.isOnline();
				removeEnabled = (transferTable.getSelectedRowCount() > 0);
				pauseEnabled = (transferTable.getSelectedRowCount() > 0);
				viewEnabled = (transferTable.getSelectedRow() >= 0);

				if (viewEnabled)
				{
					try
					{
						FileEvent handler = (FileEvent) fileEventList
								.getEvent(transferTable.getSelectedRow());
						if (handler != null)
						{
							viewEnabled = (handler.getAbsoluteStatus() == 11 || handler
									.isSender());
						}
					}
					catch (Exception x)
					{
					}
				}

				if (peer.isOnline())
				{
					int[] selections = transferTable.getSelectedRows();

					for (int i = 0; i < selections.length; i++)
					{
						try
						{
							FileEvent handler = (FileEvent) fileEventList
									.getEvent(selections[i]);

							if (handler != null
									&& handler.getAbsoluteStatus() == 2)
							{
								acceptEnabled = true;
								break;
							}
						}
						catch (Exception x)
						{
						}
					}
				}
			}

			if (addButton != null)
				addButton.getBaseComponent().setEnabled(addEnabled);

			if (removeButton != null)
				removeButton.getBaseComponent().setEnabled(removeEnabled);

			if (acceptButton != null)
				acceptButton.getBaseComponent().setEnabled(acceptEnabled);

			if (viewButton != null)
				viewButton.getBaseComponent().setEnabled(viewEnabled);

			if (pauseButton != null)
				pauseButton.getBaseComponent().setEnabled(pauseEnabled);

		}
		catch (Exception x)
		{
			x.printStackTrace();
		}
	}

	/**
	 * Computes the destination of an event
	 * 
	 * @param event
	 *            The event to compute the destination for
	 * @param node
	 *            The node to compute under
	 * @return The resulting destination
	 */
	protected String computeDestination(FileEvent event, PeerNodeWrapper node)
	{
		// Destinations without a stub path are rooted in the account's
		// "File Transfer/received" directory, under the name and UID of the
		// node. The relative path within the event is added as well to
		// preserve the file hierarchy.

		String filename = event.getFilename();
		String relativePath = "";

		File file = new File(filename);
		File parent = file.getParentFile();

		if (parent != null)
		{
			relativePath = parent.getPath().replace('\\', '/');
			filename = filename.substring(relativePath.length());

			if (filename.startsWith("/"))
			{
				// The filename should not be preceeded by a directory
				// separator.
				filename = filename.substring(1);
			}
		}

		String stubPath = event.getDestinationPath();
		String receivedPath = null;

		// If the stub path is null, the default received directory is used.
		if (stubPath == null)
		{
			if (node == null)
				return null;

			stubPath = getPeerMenuAPI().getAccountPath() + "File Transfer" + "/"
					+ "received/" + node.getName() + "[" + node.getUID() + "]";
			receivedPath = stubPath;
		}

		// The following logic combines the "stub" path with the relative path
		// stored in the event, and finally the filename is added as well.

		if (!stubPath.endsWith("/"))
			stubPath += "/";

		// Only add the relative path if it's not empty.
		if (relativePath.length() > 0)
		{
			stubPath += relativePath + "/";
		}

		// Now fetch the fully mapped version of the name. A leading '//' is
		// preserved while other doubled separators are collapsed.
		stubPath = transferNodeSet.replaceMappings(stubPath + filename);
		boolean isFile = stubPath.startsWith("//");

		if (isFile)
			stubPath = stubPath.substring(2);

		int index = stubPath.indexOf("//");

		while (index >= 0)
		{
			stubPath = stubPath.substring(0, index) + "/"
					+ stubPath.substring(index + 2);
			index = stubPath.indexOf("//");
		}

		if (isFile)
			stubPath = "//" + stubPath;

		// A name whose parent-directory parts climb out of the received
		// directory is kept inside it, under its last part.
		if (receivedPath != null)
		{
			java.nio.file.Path folder = new File(receivedPath)
					.getAbsoluteFile().toPath().normalize();
			java.nio.file.Path path = new File(stubPath).getAbsoluteFile()
					.toPath().normalize();

			if (!path.startsWith(folder))
				stubPath = receivedPath + "/" + path.getFileName();
		}

		return stubPath;
	}

	public void exploreDirectory2()
	{
		PeerNodeWrapper peer = currentNode();

		// If the current node can't be found, fall back to the node this
		// session was created for.
		if (peer == null)
		{
			peer = peerNode;
		}

		String targetPath = getPeerMenuAPI().getAccountPath() + "File Transfer"
				+ "/received/" + peer.getName() + "[" + peer.getUID() + "]";

		File file = new File(targetPath);

		if (!file.exists() && !file.mkdirs())
			return;

		this.getPeerMenuAPI().exploreDirectory(targetPath);
	}

	/**
	 * Called to handle the "open" command.
	 */
	private void openSelected(boolean doubleClicked)
	{
		File file = null;

		if (transferTable.getSelectedRow() >= 0)
		{
			FileEvent handler = (FileEvent) fileEventList.getEvent(transferTable
					.getSelectedRow());

			if (!handler.isSender() && doubleClicked
					&& handler.getStatus() == 2)
			{
				acceptSelected();
				return;
			}

			if (handler.getAbsoluteStatus() == 11
					|| handler.isSender())
			{
				if (handler.isSender())
				{
					file = new File(handler.getSendPath());
				}
				else
				{
					PeerNodeWrapper peer = currentNode();

					if (peer != null)
					{
						file = new File(computeDestination(handler, peer));
					}
				}
			}
		}

		if (file != null)
		{
			new ConfirmViewDialog(getPeerMenuAPI(), getFrame(),
					file.getAbsolutePath()).showDialog();
		}
	}

	/**
	 * Called to handle the "options" command. This opens the options dialog.
	 */
	private void showOptions()
	{
		new TransferSettingsDialog(this.transferNode, skinApplication).show();
	}

	public void parseAction(com.zalrelix.skin.InstanceQuery item,
			java.lang.String[] command, int count)
	{
		if (count > 2)
		{
			if (command[2].equalsIgnoreCase("view"))
			{
				openSelected(false);
			}

			if (command[2].equalsIgnoreCase("options"))
			{
				showOptions();
			}

			if (command[2].equalsIgnoreCase("explore"))
			{
				exploreDirectory2();
			}

			if (command[2].equalsIgnoreCase("accept"))
			{
				acceptSelected();
			}

			if (command[2].equalsIgnoreCase("pause"))
			{
				togglePause();
			}
			else if (command[2].equalsIgnoreCase("add"))
			{
				addFiles();
			}
			else if (command[2].equalsIgnoreCase("remove"))
			{
				removeSelected();
			}
			else if (command[2].equalsIgnoreCase("autoaccept"))
			{
				autoAccept = autoAcceptCheckBox.isSelected();
			}
		}
	}

	public void updateTitle(PeerNodeWrapper peer)
	{
		String name = skinAPI.getSkin().findStringTableEntry("ft.qnext.title");

		name = Toolbox.replaceAll(name, "%1", peer.getName());
		name = Toolbox.replaceAll(name, "%2", Integer.toString(peer.getUID()));

		skinApplication.getSkinContentPane().setTitle(name);
	}

	private void initializeWindow(PeerNodeWrapper peer) throws Exception
	{
		skinApplication = new com.zalrelix.skin.SkinApplication();
		skinApplication.initializeSkin(skinAPI.getSkin(), this,
				"PN_FILE_TRANSFER", true, true);
		skinApplication.setIconImage(com.zalrelix.skin.Skin
				.findImage("Image.FT.Window").getImage());
		getPeerMenuAPI().registerWindowControls(skinApplication.getTitle(),
				this, true, true);

		updateTitle(peer);

		// Hold onto some components for future use.
		transferTable = (com.zalrelix.skin.InstanceTable) skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.table",
						com.zalrelix.skin.InstanceTable.class);
		acceptButton = skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.accept");
		removeButton = skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.remove");
		addButton = skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.add");
		viewButton = skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.view");
		pauseButton = skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.pause");
		closeButton = skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.close");
		statusLabel = (com.zalrelix.skin.InstanceLabel) skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.status",
						com.zalrelix.skin.InstanceLabel.class);

		this.updateStatistics();

		autoAcceptCheckBox = (com.zalrelix.skin.InstanceCheckBox) skinApplication
				.getSkinContentPane().findComponent(
						"PN_FILE_TRANSFER.autoaccept",
						com.zalrelix.skin.InstanceCheckBox.class);
		this.setAutoAccept(isAutoAccept());

		// Manually size the columns based on the table's width.
		if (transferTable != null)
		{

			transferTable.setModel(tableModel);

			// Set the renderer for the row.
			transferTable.setDefaultRenderer(javax.swing.JLabel.class,
					new ProgressCellRenderer());

			int width = transferTable.getSize().width;

			transferTable.getColumn(tableModel.columnNames[0])
					.setPreferredWidth((width * 37) / 100);
			transferTable.getColumn(tableModel.columnNames[1])
					.setPreferredWidth((width * 12) / 100);
			transferTable.getColumn(tableModel.columnNames[2])
					.setPreferredWidth((width * 12) / 100);
			transferTable.getColumn(tableModel.columnNames[3])
					.setPreferredWidth((width * 10) / 100);

			// Prevent the columns from changing order in the table.
			transferTable.getTableHeader().setReorderingAllowed(false);

			skinApplication.setDropTarget(new FileDropTarget(self));
			transferTable.setDropTarget(new FileDropTarget(this));

			transferTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2)
					{
						openSelected(true);
					}
				}
			});

			transferTable.getSelectionModel().addListSelectionListener(
					new ListSelectionListener()
					{
						public void valueChanged(ListSelectionEvent e)
						{
							self.updateButtonStates();
						}
					});

			transferTable.addKeyListener(new KeyAdapter()
			{
				@Override
				public void keyPressed(KeyEvent e)
				{
					if (e.getKeyCode() == KeyEvent.VK_DELETE)
					{
						removeSelected();
					}
				}
			});
		}
	}

	/**
	 * The list of pending file events process in the UI thread.
	 */
	private List pendingEvents = Collections
			.synchronizedList(new ArrayList<>());

	Runnable pendingEventsRunnable = new Runnable()
	{
		public synchronized void run()
		{
			FileEvent event = null;

			try
			{
				event = (FileEvent) pendingEvents.get(0);
				pendingEvents.remove(0);
			}
			catch (Exception x)
			{
			}

			if (event != null)
			{
				int index = fileEventList.indexOf(event);

				// If the index is currently being displayed, flush out any
				// updates which may have occurred.
				if (index >= 0)
				{
					java.awt.Rectangle bounds = transferTable.getCellRect(
							index, 4, false);

					bounds.add(transferTable.getCellRect(index, 3, false));
					transferTable.repaint(bounds);
				}

				// If this event receive has just completed, ensure that we
				// update button states.
				FileEvent handler = event;

				if (handler.getAbsoluteStatus() == 11
						&& !event.isSender())
				{
					int selected = transferTable.getSelectedRow();

					if (selected >= 0
							&& event == (FileEvent) fileEventList
									.getEvent(selected))
					{
						updateButtonStates();
					}
				}
			}
		}
	};

	/**
	 * Returns the current PeerNodeWrapper.
	 * 
	 * @return The current PeerNodeWrapper.
	 */
	protected PeerNodeWrapper currentNode()
	{
		return getPeerMenuAPI().getNode(this.getUID());
	}

	/**
	 * Posts a change to the statistics for this event.
	 * 
	 * @param total
	 *            Change in listed transfers.
	 * @param finished
	 *            Change in finished transfers.
	 * @param waiting
	 *            Change in waiting transfers.
	 * @param running
	 *            Change in running transfers.
	 */
	protected void addStats(int total, int finished, int waiting, int running)
	{
		statsLock.waitForLock();
		statistics[0] += total;
		statistics[1] += finished;
		statistics[2] += waiting;
		statistics[3] += running;
		updateStatistics();
		statsLock.releaseLock();
	}

	/**
	 * Suspends UI updates of statistics.
	 * 
	 * @param suspend
	 *            <code>true</code> To disable updates, <code>false</code> To
	 *            reenable.
	 */
	private void adjustSuspend(boolean suspend)
	{
		suspendCount += suspend ? 1 : -1;

		if (suspendCount == 0)
			updateStatistics();

	}

	private void updateStatistics()
	{
		if (suspendCount == 0)
		{
			String display = skinAPI.getSkin().findStringTableEntry("ft.stats");

			display = Toolbox.replaceAll(display, "%1",
					Integer.toString(statistics[0]));
			display = Toolbox.replaceAll(display, "%2",
					Integer.toString(statistics[1]));
			display = Toolbox.replaceAll(display, "%3",
					Integer.toString(statistics[2]));
			display = Toolbox.replaceAll(display, "%4",
					Integer.toString(statistics[3]));

			statusLabel.setText(display);
		}
	}

	/**
	 * Handles the transfer of a single file or a directory to this peer node.
	 */
	private void handleTransfer(BroadcastNode broadcast,
			TransferWrapper wrapper, boolean isDirectory)
	{
		Object alert = null;

		FileEvent newEvent = new FileEvent(this, wrapper.filename, null,
				wrapper.destPath, wrapper.size, 2,
				false, wrapper.replacePolicy, null, isDirectory);
		FileEvent[] events;

		if (isDirectory)
		{
			// Eliminate the node event for the directory.
			removeEvent2(newEvent);

			FileListParser parser = new FileListParser(wrapper.filename,
					wrapper.destPath);

			events = new FileEvent[parser.count];

			TransferWrapper[] wrappers = new TransferWrapper[parser.count];

			for (int i = 0; i < parser.count; i++)
			{
				events[i] = new FileEvent(this, parser.names[i], null,
						parser.labels[i], parser.sizes[i],
						2, false, wrapper.replacePolicy,
						null, false);

				// If autoaccept is not enabled, add the directory entry into
				// the alert.
				if (!wrapper.autoAccept)
				{
					wrappers[i] = new TransferWrapper(parser.names[i],
							parser.labels[i], parser.sizes[i],
							1, wrapper.sender);
				}
			}

			// For a directory, if the autoaccept is not enabled, each of these
			// are added as lines in the alert.
			NodeEvent[] nodeEvents = new NodeEvent[wrappers.length];

			// Alert the user that an item has been received.
			for (int i = 0; i < wrappers.length; i++)
			{
				nodeEvents[i] = new NodeEvent(this.transferNode, wrappers[i],
						this.getUID());
			}

			getPeerMenuAPI().addEvent(nodeEvents);

			// Mark as processed.
			for (int i = 0; i < wrappers.length; i++)
			{
				nodeEvents[i].setProcessed(true);
			}
		}
		else
		{
			events = new FileEvent[1];
			events[0] = newEvent;
		}

		// The current node must be found so that the destination path can be
		// computed for each file event.
		PeerNodeWrapper peer = getPeerMenuAPI().getNode(this.getUID());

		if (peer != null)
		{
			for (int i = 0; i < events.length; i++)
			{
				FileEvent event = events[i];

				String filename = computeDestination(event, peer);

				FileTransferAPI.FileTransferMonitor monitor = FileMonitorRegistry
						.getMonitor(filename);

				if (FileMonitorRegistry.isDebug())
				{
					System.out.println("Receive: " + filename
							+ " initial monitor: " + monitor);
				}

				if (monitor != null)
					event.addListener(monitor);
			}
		}

		// The file event must be displayed.
		insertEvents(events, true);

		for (int i = 0; i < events.length; i++)
		{
			events[i].fireUpdate(true);
		}

		// If autoaccept is enabled, request that the file be accepted
		// immediately.
		if (this.autoAccept || wrapper.autoAccept)
		{
			viewEvents(events);
		}
	}

	private void handleAcceptance(TransferWrapper wrapper)
	{
		FileListParser parser = new FileListParser(wrapper.filename,
				wrapper.destPath);

		// Queue the accepted events for sending.
		ArrayList complied = new ArrayList<>();

		// Add all the events which the other side has specified as accepted.
		for (int i = 0; i < parser.count; i++)
		{
			// Find the sending event for this file/path combination. Only
			// events which are still queued are taken.
			FileEvent event = findEvent(parser.names[i], parser.labels[i],
					true);

			if (event != null
					&& event.getAbsoluteStatus() == 1)
			{
				complied.add(event);
			}
		}

		// Now grab the events as an array.
		FileEvent[] events = new FileEvent[complied.size()];

		for (int i = 0; i < events.length; i++)
		{
			events[i] = (FileEvent) complied.get(i);
		}

		sender.queueEvents(events);

		// Queue the accepted events with the receiver as well.
		queueEvents(events);
	}

	/**
	 * Update the status bar for the specified list of files.
	 */
	private void handleUpdate(TransferWrapper wrapper)
	{
		FileListParser parser = new FileListParser(wrapper.filename,
				wrapper.destPath);

		ArrayList complied = new ArrayList<>();

		for (int i = 0; i < parser.count; i++)
		{
			FileEvent event = findEvent(parser.names[i], parser.labels[i],
					false);

			if (event != null)
			{
				complied.add(event);
			}
		}

		// Now grab the events as an array.
		FileEvent[] events = new FileEvent[complied.size()];

		for (int i = 0; i < events.length; i++)
		{
			events[i] = (FileEvent) complied.get(i);
		}

		sender.queueEvents(events);
	}

	/**
	 * Handle a message requesting that a list of files be either cancelled or
	 * removed.
	 */
	private void handleSend(TransferWrapper wrapper)
	{
		FileListParser parser = new FileListParser(wrapper.filename,
				wrapper.destPath);

		ArrayList complied = new ArrayList<>();

		for (int i = 0; i < parser.count; i++)
		{
			// If the other side sent this message as a sender, then this side
			// applies it to the receivers, otherwise to the senders.
			FileEvent event = findEvent(parser.names[i], parser.labels[i],
					!wrapper.sender);

			if (event != null)
			{
				complied.add(event);
			}
		}

		// Now grab the events as an array.
		FileEvent[] events = new FileEvent[complied.size()];

		for (int i = 0; i < events.length; i++)
		{
			events[i] = (FileEvent) complied.get(i);
		}

		this.applyEvents(events, false,
				wrapper.opcode == 2, false);
	}

	/**
	 * Handles a wrapper which has been received. Wrappers often represent file
	 * transfer events which relate to the window's target objects.
	 */
	public void handleWrapper(BroadcastNode broadcast, TransferWrapper wrapper)
	{
		switch (wrapper.opcode)
		{
		case 3:
			handleAcceptance(wrapper);
			break;
		case 1:
			this.handleTransfer(broadcast, wrapper, false);
			break;
		case 5:
			// Find the requested sending event.
			FileEvent event = findEventFor(wrapper, true);

			// Submit this event to the sending thread so that the
			// send commences immediately.
			if (event != null)
			{
				sender.startTransfer(broadcast, event, 0);
			}
			else
			{
				broadcast.terminate();
			}
			break;
		case 4:
			// Update the status bar for the list of files specified by the
			// other side.
			handleUpdate(wrapper);
			break;
		case 2:
		case 7:
			handleSend(wrapper);
			break;
		case 6:
			// This is a single directory transfer.
			handleTransfer(broadcast, wrapper, true);
		}
	}

	/**
	 * This method is called to determine whether we should even consider
	 * allowing this wrapper to be handled. The only time that this method will
	 * return <code>false</code> is when the wrapper indicates the receipt of a
	 * file that has already been added to the list of events.
	 * 
	 * @param wrapper
	 *            The received wrapper.
	 * @return <code>false</code> If the wrapper can be safely ignored,
	 *         <code>true</code> If the handler should be allowed to process the
	 *         message.
	 */
	public boolean canAccept(TransferWrapper wrapper)
	{
		if (wrapper.opcode == 1)
		{
			// If there is already a pending event for this transfer, ignore it.
			if (findEventFor(wrapper, false) != null)
				return false;
		}

		return true;
	}

	private TransferWrapper createWrapper(String filename, String stub,
			String destination, boolean autoAccept, int replacePolicy,
			FileTransferAPI.FileTransferMonitor monitor, boolean displayProgress)
	{
		filename = filename == null ? null : filename.replace('\\', '/');
		stub = stub == null ? null : stub.replace('\\', '/');
		destination = destination == null ? null : destination.replace('\\',
				'/');

		File newFile = new File(filename);
		long size = newFile.length();

		// Reject invalid lengths.
		if (size < 0)
			return null;

		// A length of 0 is only accepted for regular files.
		if (size == 0 && !newFile.isFile())
			return null;

		String relative = filename.substring(stub.length());

		if (relative.startsWith(File.separator))
		{
			relative = relative.substring(File.separator.length());
		}

		// The system independent "/" character is always used between the
		// peers, so a leading one is removed as well.
		if (relative.startsWith("/"))
		{
			relative = relative.substring(1);
		}

		TransferWrapper wrapper = new TransferWrapper(relative, destination,
				size, 1, true);

		wrapper.autoAccept = autoAccept;
		wrapper.replacePolicy = replacePolicy;

		// Skip files which already have a sending event.
		if (findEventFor(wrapper, true) != null)
			return null;

		if (displayProgress)
			receiver.enqueue(new TransferSpec(newFile, wrapper,
					2, monitor));

		return wrapper;
	}

	/**
	 * Add a file to send to this node.
	 * 
	 * @param filename
	 *            The filename on the local system.
	 * @param stub
	 *            The truncated path which is retained at the destination.
	 * @param destination
	 *            The directory representing the destination. If null, the
	 *            entire absolute path of filename will be added at the
	 *            destination on the other side.
	 * @param autoAccept
	 *            Whether or not the file send should commence immediately.
	 * @return <code>true</code> If the file could be sent, <code>false</code>
	 *         If it couldn't be sent.
	 */
	public synchronized boolean addFile(String filename, String stub,
			String destination, boolean autoAccept, int replacePolicy,
			FileTransferAPI.FileTransferMonitor monitor)
	{
		return createWrapper(filename, stub, destination, autoAccept,
				replacePolicy, monitor, true) != null;
	}

	/**
	 * Add a list of files to send to this node.
	 * 
	 * @param filename
	 *            The filenames on the local system.
	 * @param stub
	 *            The truncated paths which are retained at the destination.
	 * @param destination
	 *            The directories representing the destination. If null, the
	 *            entire absolute path of filename will be added at the
	 *            destination on the other side.
	 * @param autoAccept
	 *            Whether or not the file send should commence immediately.
	 */
	public synchronized void addFileList(String[] filename, String[] stub,
			String[] destination, boolean autoAccept, int replacePolicy,
			FileTransferAPI.FileTransferMonitor monitor)
	{
		ArrayList fileRefs = new ArrayList<>();
		ArrayList wrapperRefs = new ArrayList<>();
		FileListBuilder builder = new FileListBuilder();

		for (int i = 0; i < filename.length; i++)
		{
			TransferWrapper wrapper = createWrapper(filename[i], stub[i],
					destination[i], autoAccept, replacePolicy, monitor, false);

			if (wrapper != null)
			{
				fileRefs.add(new File(filename[i].replace('\\', '/')));
				wrapperRefs.add(wrapper);

				builder.appendEntry(wrapper.filename, wrapper.destPath,
						wrapper.size);
			}
		}

		String filenames = builder.getPaths();

		if (filenames.length() == 0)
			return;

		String labels = builder.getStatuses();

		TransferWrapper wrapper = new TransferWrapper(filenames.toString(),
				labels.toString(), 0, 6, true);

		receiver.enqueue(new TransferSpec(fileRefs.toArray(),
				wrapperRefs.toArray(), wrapper, 4,
				monitor));
	}

	/**
	 * Post a file event to be added for display. This method should only be
	 * invoked if the event is active - generally the case when waiting for some
	 * operation to finish.
	 * 
	 * @param event
	 *            The event to display.
	 */
	protected void queueEventForDisplay(FileEvent event)
	{
		try
		{
			pendingEvents.add(event);
			Toolbox.invokeLater(pendingEventsRunnable);
		}
		catch (Exception x)
		{
		}
	}

	public FileEvent findEvent(String filename, String destination,
			boolean isSender)
	{
		return fileEventList.findEvent(filename, destination, isSender);
	}

	/**
	 * Find the FileEvent specified by a wrapper transmitted by the other side.
	 * 
	 * @param wrapper
	 *            Wrapper to search for.
	 * @return The specified FileEvent, or null if none matches.
	 */
	private FileEvent findEventFor(TransferWrapper wrapper, boolean isSender)
	{
		return this.findEvent(wrapper.filename, wrapper.destPath, isSender);
	}

	public FileEvent findEventByPath(String filename, boolean isSender)
	{
		return fileEventList.findEventByPeer(currentNode(), filename, isSender);
	}

	public FileEvent[] getAllEvents()
	{
		Object[] objects = fileEventList.toArray();
		FileEvent[] events = new FileEvent[objects.length];

		for (int i = 0; i < objects.length; i++)
		{
			events[i] = (FileEvent) objects[i];
		}

		return events;
	}

	/**
	 * Inserts an array of events into the table.
	 * 
	 * @param updateView
	 *            If <code>true</code> the new items are selected, otherwise
	 *            only the previous selection is kept.
	 */
	protected void insertEvents(final FileEvent[] events,
			final boolean updateView)
	{
		Toolbox.invokeAndWait(new Runnable()
		{
			public void run()
			{
				javax.swing.ListSelectionModel model = transferTable
						.getSelectionModel();
				int[] indices = transferTable.getSelectedRows();

				// Add the events and shift the previous selection below them.
				if (events != null)
				{
					for (int i = 0; i < events.length; i++)
					{
						fileEventList.addEvent(events[i]);
					}

					transferTable.revalidate();

					model.setValueIsAdjusting(true);
					model.clearSelection();

					if (updateView)
						model.addSelectionInterval(0, events.length - 1);

					for (int i = 0; i < indices.length; i++)

						model.addSelectionInterval(indices[i] + events.length,
								indices[i] + events.length);

					model.setValueIsAdjusting(false);
				}
			}
		});
	}

	/**
	 * Removes the node event matching the specified FileEvent.
	 * 
	 * @param event
	 *            FileEvent whose node event is removed.
	 */
	protected void removeEvent2(FileEvent event)
	{
		if (event != null)
		{
			removeEventsFromNode(new FileEvent[] { event });
		}
	}

	protected void removeEventsFromNode(FileEvent[] events)
	{
		// Remove this entry from the node...
		NodeEvent[] nodeEvents = getPeerMenuAPI().getHandlerEvents(getUID(),
				TransferNode.class);
		ArrayList matches = new ArrayList<>();

		for (int i = 0; i < events.length; i++)
		{
			// Search for a match in the list of node events. Match node
			// events based on the filename.
			NodeEvent match = null;

			for (int j = 0; j < nodeEvents.length; j++)
			{
				if (Toolbox.filenameEquals(
						((TransferWrapper) nodeEvents[j].getData()).filename,
						events[i].getFilename()))
				{
					match = nodeEvents[j];
					break;
				}
			}

			if (match != null)
			{
				matches.add(match);
			}
		}

		// Now build a static array and apply it to the removal call.
		nodeEvents = new NodeEvent[matches.size()];

		for (int i = 0; i < nodeEvents.length; i++)
		{
			nodeEvents[i] = (NodeEvent) matches.get(i);
		}

		getPeerMenuAPI().removeEvent(nodeEvents);
	}

	/**
	 * Apply a series of file events.
	 * 
	 * @param events
	 *            The events to apply.
	 * @param pause
	 *            Whether or not the events are paused.
	 * @param cancel
	 *            Whether or not the events are cancelled.
	 * @param isSend
	 *            Whether removable events are removed from the list or only
	 *            stopped.
	 */
	protected void applyEvents(FileEvent[] events, boolean pause,
			boolean cancel, boolean isSend)
	{
		if (events == null)
			return;
		if (events.length == 0)
			return;

		if (!events[0].isSender())
			removeEventsFromNode(events);

		adjustSuspend(true);

		for (int i = 0; i < events.length; i++)
		{
			applyEventInternal(events[i], pause, cancel, isSend, false);
		}

		fileEventList.removeFinished();

		transferTable.revalidate();
		transferTable.repaint();

		adjustSuspend(false);
	}

	/**
	 * Updates the state of a particular event.
	 * 
	 * @param event
	 *            The event to apply.
	 * @param pause
	 *            <code>true</code> If the event is paused.
	 * @param cancel
	 *            Whether or not the event should be cancelled.
	 * @param isSend
	 *            Whether a removable event is removed from the list or only
	 *            stopped.
	 */
	protected void applyEvent(FileEvent event, boolean pause, boolean cancel,
			boolean isSend)
	{
		if (event == null)
			return;

		if (!event.isSender())
			removeEvent2(event);

		applyEventInternal(event, pause, cancel, isSend, true);
	}

	private void applyEventInternal(FileEvent event, boolean pause,
			boolean cancel, boolean isSend, boolean updateView)
	{
		if (event != null)
		{
			boolean removable = pause;

			// Add the cancellation reason if necessary
			if (cancel)
				event.setReason(3);

			// Take the event out of the sender thread's queue, or abort its transfer.
			sender.finishEvent(event, true);

			// An event in error is marked with reason 2 and status 10.
			if (event.getAbsoluteStatus() == 14)
			{
				event.setReason(2);
				event.setStatus(10);
			}

			// Update the status based on whether the entry is paused or not.
			if (event.getAbsoluteStatus() == 1 && !pause)
			{
				event.setStatus(3);
			}
			else if (event.getAbsoluteStatus() == 2
					&& !pause)
			{
				// We've got something that's active, let's remove it...
				removable = true;
			}

			if (removable)
			{
				if (isSend)
				{
					fileEventList.removeEvent(event, updateView);
				}
				else
				{
					// Stop the event instead of removing it.
					event.setReason(3);
					event.setStatus(10);
				}
			}

			if (updateView)
			{
				transferTable.revalidate();
				if (!removable)
					transferTable.repaint();
			}

			// For entries which are receivers, remove the file from the
			// registry.
			if (!event.isSender())
			{
				FileMonitorRegistry.unregisterFile(computeDestination(event,
						this.currentNode()));
			}
		}
	}
}
