/*
 * Builds and drives a message board inside a chat panel. The constructor loads the board's skin
 * template, finds its text field, table and button by instance-numbered names, and wires mouse and
 * resize listeners. Message strings are collected through clearMessages and addMessage and appear
 * only when refreshTable passes this object to TagboardRenderer.populate, which reads messages,
 * tableModel, scrollRow and the show flags. Right-clicks open a popup whose item ids are stored
 * for actionPerformed to match. Deletions are sent through the broadcast node, not applied to
 * messages here.
 */
package qnext.external.services.tagboard;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceButton;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTextField;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinParser;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;
import qnext.services.api.SkinAPI;

public class TagboardClient implements ApplicationCallback, ActionListener
{
	public static final String VERSION = "03.00.00.06";
	protected static final String BASE_PATH = "qnext/external/services/tagboard";
	/**
	 * Shared by all instances; each client takes the next value as the suffix of its component
	 * names.
	 */
	private static int instanceCounter = 100;
	protected int accessLevel = 0;
	protected InstanceTextField messageField = null;
	public InstanceTable messageTable = null;
	protected InstanceScrollPane scrollPane = null;
	protected InstanceButton addButton = null;
	public Vector messages = new Vector();
	public DefaultTableModel tableModel = new DefaultTableModel();
	TagboardRenderer messageRenderer = new TagboardRenderer();
	CellColorRenderer rowRenderer = new CellColorRenderer();
	int deleteMessageId = -1;
	int deleteHistoryId = -1;
	int toggleIdsId = -1;
	int toggleSendersId = -1;
	int toggleDatesId = -1;
	int toggleTimesId = -1;
	boolean showIds = true;
	boolean showSenders = true;
	boolean showDates = true;
	boolean showTimes = true;
	boolean showExtra = true;
	/**
	 * Index of the last table row clicked. It keeps its old value when a click falls outside every
	 * row and goes back to -1 only in resetAndRefresh.
	 */
	int selectedRow = -1;
	boolean loading = false;
	/**
	 * Set by resetAndRefresh so that the next run of refreshTask repopulates the table. During the
	 * constructor's run it is false, so that run only sets the table up.
	 */
	boolean refreshPending = false;
	public int scrollRow = -1;
	boolean firstRun = true;
	Runnable refreshTask = null;
	ClientAPI clientApi = null;
	BroadcastNode broadcastNode = null;
	TagBoardConfigParser.TagBoardConfig userInfo = null;

	public TagboardClient(ClientAPI clientApi, SkinFrame parentFrame, JPanel chatPanel, SkinAPI api, BroadcastNode inBroadcastNode, TagBoardConfigParser.TagBoardConfig inUserInfo)
	{
		this.clientApi = clientApi;
		broadcastNode = inBroadcastNode;
		userInfo = inUserInfo;
		SkinParser skinParser = null;

		// The skin extension is loaded only when the frame template is not yet registered;
		// otherwise skinParser stays null. If loading fails, the constructor returns with every
		// component field still null.
		if (!api.getUtility().frameExists("PLTBOARDCLNT"))
		{
			skinParser = api.loadSkinExtension(this, "qnext/external/services/tagboard/client.xml", "qnext/external/services/tagboard");

			if (skinParser == null)
				return;
		}

		// Example: the first client gets 100 and finds its field as
		// PLTBOARDCLNT.TextEdit.Line.100; the next client gets 101.
		final int j = instanceCounter++;
		api.getUtility().addChildTemplate(parentFrame, this, "PLTBOARDCLNT", chatPanel, j);
		parentFrame.getSkinContentPane().addLoader("PLTBOARDCLNT", skinParser);
		messageField = (InstanceTextField) parentFrame.getSkinContentPane().findComponent("PLTBOARDCLNT.TextEdit.Line." + j, InstanceTextField.class);
		messageTable = (InstanceTable) parentFrame.getSkinContentPane().findComponent("PLTBOARDCLNT.Table.Messages." + j, InstanceTable.class);
		addButton = (InstanceButton) parentFrame.getSkinContentPane().findComponent("PLTBOARDCLNT.Button.Add." + j, InstanceButton.class);
		messageField.setDocument(new SingleLineDocument());

		try
		{
			// The table's parent is its viewport, and the viewport's parent is taken as the scroll
			// pane.
			scrollPane = (InstanceScrollPane) messageTable.getParent().getParent();
		}
		catch (Exception exception)
		{
		}

		// The scroll pane and the table get the same handler. It runs on press, release and click
		// because the event that is the popup trigger differs between platforms.
		scrollPane.addMouseListener(new MouseAdapter()
		{
			private void handle(MouseEvent mouseevent)
			{
				selectRowAt(mouseevent);

				if (mouseevent.isPopupTrigger())
				{
					if (selectedRow >= 0 && messages.size() > selectedRow)
					{
						// Field 1 of the selected message is the value showPopupMenu tests as a
						// contact id.
						String s5 = getField((String) messages.get(selectedRow), 1, false);
						showPopupMenu(mouseevent, s5);
					}
					else
					{
						showPopupMenu(mouseevent, null);
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent mouseevent)
			{
				handle(mouseevent);
			}

			@Override
			public void mousePressed(MouseEvent mouseevent)
			{
				handle(mouseevent);
			}

			@Override
			public void mouseReleased(MouseEvent mouseevent)
			{
				handle(mouseevent);
			}
		});
		// Row heights depend on the table width, so every resize re-renders all rows.
		messageTable.addComponentListener(new ComponentAdapter()
		{ 
			@Override
			public void componentResized(ComponentEvent componentevent)
			{
				refreshTable();
			}
		});
		messageTable.addMouseListener(new MouseAdapter()
		{ 
			private void handle(MouseEvent mouseevent)
			{
				selectRowAt(mouseevent);

				if (mouseevent.isPopupTrigger())
				{
					if (selectedRow >= 0 && messages.size() > selectedRow)
					{
						String s5 = getField((String) messages.get(selectedRow), 1, false);
						showPopupMenu(mouseevent, s5);
					}
					else
					{
						showPopupMenu(mouseevent, null);
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent mouseevent)
			{
				handle(mouseevent);
			}

			@Override
			public void mousePressed(MouseEvent mouseevent)
			{
				handle(mouseevent);
			}

			@Override
			public void mouseReleased(MouseEvent mouseevent)
			{
				handle(mouseevent);
			}
		});
		// Shared by the constructor and resetAndRefresh. The column, renderer and editor are
		// installed only on the first run, and repopulation happens only when refreshPending is
		// set.
		refreshTask = new Runnable()
		{
			@Override
			public void run()
			{
				chatPanel.setFocusable(false);
				scrollPane.setHorizontalScrollBarPolicy(31);
				scrollPane.setVerticalScrollBarPolicy(20);
				scrollPane.setFocusable(true);
				// The board is painted in its data's background colour: the table fills the
				// scroll pane, and its rows that have no colour of their own take the table's.
				messageTable.setFillsViewportHeight(true);
				messageTable.setBackground(userInfo.backgroundColor);

				if (firstRun)
				{
					firstRun = false;
					tableModel.addColumn("");
					messageTable.setModel(tableModel);
					messageTable.getColumnModel().getColumn(0).setCellRenderer(rowRenderer);
					messageTable.getTableHeader().getParent().setVisible(false);
					messageTable.setSelectionMode(0);
					messageTable.getColumnModel().getColumn(0).setCellEditor(new NonEditableCellEditor(new JTextField()));
					messageTable.setRowSelectionAllowed(true);
				}

				if (refreshPending)
				{
					refreshPending = false;
					refreshTable();
					messageField.requestFocusInWindow();
					messageField.requestFocus();
				}
			}
		};
		Toolbox.invokeAndWait(refreshTask);
	}

	/**
	 * Accepts any string Integer.parseInt accepts except "-1". For example, "42" passes, while
	 * null, "-1" and "abc" fail.
	 */
	private boolean isValidId(String s5)
	{
		if (s5 == null || s5.equals("-1"))
			return false;

		try
		{
			int i = Integer.parseInt(s5);
			return true;
		}
		catch (Exception exception)
		{
			return false;
		}
	}

	private InstanceMenuItem createMenuItem(JComponent jcomponent, String s5, int i)
	{
		return clientApi.skin.getSkin().skinMenu.constructMenuItem(s5, "Menu Item", this, jcomponent, i);
	}

	/**
	 * Item ids count up from 0 in the order items are added. Every id is first reset to -1 so that
	 * a choice can match only an item of this menu.
	 */
	private void showPopupMenu(MouseEvent mouseevent, String s5)
	{
		SkinPopupMenu skinpopupmenu = new SkinPopupMenu();
		clientApi.skin.getSkin().skinMenu.initializePopup(skinpopupmenu);
		int i = 0;
		deleteMessageId = -1;
		deleteHistoryId = -1;
		toggleIdsId = -1;
		toggleSendersId = -1;
		toggleDatesId = -1;
		toggleTimesId = -1;

		// Delete items appear only when accessLevel equals the board's uid. In that case an empty
		// board ends the method early, and no menu is shown, not even a contact menu.
		if (accessLevel == userInfo.uid)
		{
			if (s5 != null)
			{
				deleteMessageId = i++;
				createMenuItem(skinpopupmenu, "qnservice.MenuItem.tagboard.delete_message", deleteMessageId);
			}

			if (messages.size() <= 0)
				return;

			deleteHistoryId = i++;
			createMenuItem(skinpopupmenu, "qnservice.MenuItem.tagboard.delete_history", deleteHistoryId);
		}

		// Example: the owner right-clicks a row whose field 1 is "57". Delete message gets id 0
		// and delete history id 1; then the contact entries for 57 are added, and the menu is
		// shown unless that call already showed it.
		if (isValidId(s5))
		{
			int j = Integer.parseInt(s5);
			((BaseAPI) clientApi).performContactPopup(skinpopupmenu, j, mouseevent);

			if (!skinpopupmenu.isShowing())
			{
				skinpopupmenu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
			}
		}
		else if (accessLevel == userInfo.uid)
		{
			// Without a valid contact id, only the board owner gets a menu, and it holds just the
			// delete items.
			skinpopupmenu.show(mouseevent.getComponent(), mouseevent.getX(), mouseevent.getY());
		}
	}

	private void selectRowAt(MouseEvent mouseevent)
	{
		// rowAtPoint gives -1 outside every row, which leaves both the selection and selectedRow
		// unchanged.
		int i = messageTable.rowAtPoint(mouseevent.getPoint());

		if (i >= 0)
		{
			messageTable.getSelectionModel().setSelectionInterval(i, i);
			selectedRow = i;
		}
	}

	public void clearMessages()
	{
		// Changes only the list; the table shows the change after the next refresh.
		messages.removeAllElements();
	}

	public void addMessage(String s5)
	{
		messages.add(s5);
	}

	public void setAccessLevel(String s5)
	{
		// A non-numeric value makes parseInt throw NumberFormatException to the caller.
		accessLevel = Integer.parseInt(s5);
	}

	public void refreshTable()
	{
		messageRenderer.populate(this);
	}

	public void deleteHistory()
	{
		// Only sends a request through the broadcast node.
		broadcastNode.broadcast("03");
	}

	public void deleteMessage()
	{
		// Sends the selected row index after a fixed prefix, so row 4 sends "024". Nothing is sent
		// while no row is selected.
		if (selectedRow >= 0)
			broadcastNode.broadcast("02" + Integer.toString(selectedRow));
	}

	public void setScrollRow(String s5)
	{
		try
		{
			// An unparsable value is ignored, and the previous scroll row stays.
			scrollRow = Integer.parseInt(s5);
		}
		catch (Exception exception)
		{
		}
	}

	public void resetAndRefresh()
	{
		selectedRow = -1;
		refreshPending = true;
		// With refreshPending set, the task's run repopulates the table and moves focus to the
		// message field.
		Toolbox.invokeAndWait(refreshTask);
	}

	// Returns the comma-separated field at index i, or with flag set everything after the i-th comma; null if absent.
	public static String getField(String s5, int i, boolean flag)
	{
		String s6 = null;

		try
		{
			// Example with "7,57,bob,1000,hi, there": index 1 without the flag gives "57", and
			// index 4 with the flag gives "hi, there". With the flag, index 0 never matches and
			// gives null.
			if (flag)
			{
				int j = 0;

				for (int k = 0; k < s5.length(); k++)
					if (s5.substring(k, k + 1).equals(","))
					{
						j++;

						if (j == i)
						{
							s6 = s5.substring(k + 1);
							break;
						}
					}
			}
			else
			{
				// StringTokenizer skips empty fields, so in "7,,bob" index 1 is "bob". Reading
				// past the last token throws, and the result stays null.
				StringTokenizer stringtokenizer = new StringTokenizer(s5, ",");

				for (int l = 0; l < i; l++)
					stringtokenizer.nextToken().toString();

				s6 = stringtokenizer.nextToken().toString();
			}
		}
		catch (Exception exception)
		{
		}

		return s6;
	}


	public void actionPerformed(ActionEvent actionevent)
	{
		InstanceMenuItem instancemenuitem = (InstanceMenuItem) actionevent.getSource();
		int i = clientApi.skin.getSkin().skinMenu.getMenuItemID(instancemenuitem);

		// The ids compared here are those set by the latest showPopupMenu. Each toggle flips a
		// display flag that TagboardRenderer reads, then re-renders the board.
		if (i == deleteMessageId)
		{
			deleteMessage();
		}
		else if (i == deleteHistoryId)
		{
			deleteHistory();
		}
		else if (i == toggleIdsId)
		{
			showIds = !showIds;
			resetAndRefresh();
		}
		else if (i == toggleSendersId)
		{
			showSenders = !showSenders;
			resetAndRefresh();
		}
		else if (i == toggleDatesId)
		{
			showDates = !showDates;
			resetAndRefresh();
		}
		else if (i == toggleTimesId)
		{
			showTimes = !showTimes;
			resetAndRefresh();
		}
	}

	/**
	 * Required by ApplicationCallback; skin actions are ignored.
	 */
	@Override
	public void parseAction(InstanceQuery querycomponent, String as5[], int i)
	{
	}
}
