/*
 * Shows a skinned dialog listing the services of one local zone, with one table row per service
 * and server, client and local columns. setZone rebuilds the table model on the caller's thread
 * and queues the description and layout refresh onto the event dispatch thread. It also registers
 * for peer events and shows the dialog. Peer events for the same zone either retitle the dialog or
 * clear it, and hiding the window unregisters the listener. The model and the cell renderer share
 * the serviceIcons array: the model fills it per row and the renderer reads it for the first
 * column.
 */
package qnext.client.properties;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import qnext.client.events.LocalZoneEvent;
import qnext.client.events.PeerEvent;
import qnext.client.events.PeerEventListener;
import qnext.client.implement.PeerClient;
import qnext.client.implement.PeerService;
import qnext.client.server.QNextServer;
import qnext.client.user.Zone;
import qnext.gui.LocalZoneTree;

public class ZonePropertiesDialog
	implements ApplicationCallback, PeerEventListener
{

	/**
	 * Used as the thickness in pixels of the line border drawn around each cell label.
	 */
	private static final int RESERVED_COLUMN_COUNT = 2;

	private Zone zone = null;
	private InstanceLabel titleLabel = null;
	private InstanceLabel helpLabel = null;
	private InstanceLabel descriptionLabel = null;
	private InstanceTable propertyTable = null;
	private InstanceImage iconImage = null;
	private InstanceQuery advertiseButton = null;
	private InstanceQuery shareButton = null;
	private InstanceQuery layoutButton = null;
	private ImageIcon defaultIcon = null;
	private QNextServer client = null;
	private SkinDialog dialog = null;
	private Icon [] serviceIcons = null;
	private PropertyTableModel tableModel = null;

	public ZonePropertiesDialog(QNextServer client)
	{
		this.client = client;
		tableModel = new PropertyTableModel(this);
		try
		{
			initComponents();
			// Remembered so that rows whose service cannot be found still show an icon.
			defaultIcon = iconImage.getIcon();

			dialog.addSkinFrameListener(new SkinFrameAdapter()
				{
					public boolean windowHide()
					{
						// Paired with the addListener in setZone, so a hidden dialog stops
						// receiving zone events.
						ZonePropertiesDialog.this.client.eventHandler.removeListener(ZonePropertiesDialog.this);
						return true;
					}
				});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A null zone is allowed: the table empties, the description clears and the buttons are
	 * disabled, while the dialog is still shown.
	 */
	public synchronized void setZone(Zone zone, boolean selectPropertiesTab)
	{
		this.zone = zone;
		if (layoutButton != null)
			layoutButton.getBaseComponent().setVisible(selectPropertiesTab);
		refreshZone(zone);
		client.eventHandler.addListener(this);
		if (dialog != null)
		{
			updateTitle();
			updateButtonStates();

			dialog.setVisible(true);
		}
	}
	
	private void updateButtonStates()
	{
		if (advertiseButton != null)
			advertiseButton.getBaseComponent().setEnabled(zone != null);
		if (shareButton != null)
			shareButton.getBaseComponent().setEnabled(zone != null);
		if (layoutButton != null)
			layoutButton.getBaseComponent().setEnabled(zone != null);
	}
	
	private void updateTitle()
	{
		String title = client.skin.findStringTableEntry("localprop.Zone_Properties");
		String temp = title + (zone != null ? " - " + zone.getName() : "");
		dialog.getSkinContentPane().setTitle(temp);
	}
	
	public void reload()
	{
		setZone(zone, true);
	}

	public void hide()
	{
		if (dialog != null)
			dialog.setVisible(false);
	}
	
	public void close()
	{
		if (dialog != null)
			dialog.dispose();
	}
	
	public void parseAction(InstanceQuery base, String [] actionTokens, int tokenCount)
	{
		// Actions arrive as tokens; the third token picks the zone action, compared without regard
		// to case, and shorter token lists do nothing.
		if (tokenCount > 2)
		{
			if (actionTokens[2].equalsIgnoreCase("advertise"))
				client.qnextApp.getLocalZoneTree().runZoneAction(zone, LocalZoneTree.ACTION_ADVERTISE);
			else if (actionTokens[2].equalsIgnoreCase("layout"))
				client.qnextApp.getLocalZoneTree().runZoneAction(zone, LocalZoneTree.ACTION_OPEN);
		}
	}

	public synchronized void updateEvent(PeerEvent e)
	{
		if (e instanceof LocalZoneEvent && zone != null)
		{
			LocalZoneEvent lze = (LocalZoneEvent)e;
			// Only events for the zone being shown are handled; reason 1 goes through
			// setZone(null, true), which also empties the table and shows the dialog again.
			if (lze.getUID() == zone.getUid())
			{
				if (lze.getReason() == 2)
					updateTitle();
				else if (lze.getReason() == 1)
					setZone(null, true);
			}
		}
	}
	
	private synchronized void refreshZone(Zone zone)
	{
		try
		{
			// The model is rebuilt right away on this thread; only the label, layout and repaint
			// work moves to the event dispatch thread when this is called from elsewhere.
			tableModel.setZone(zone);
			ZoneRefreshTask task = new ZoneRefreshTask(zone);
			if (EventQueue.isDispatchThread())
			{
				task.run();
			}
			else
			{
				EventQueue.invokeLater(task);
			}
		}
		catch (Exception e)
		{
		}
	}

	private void initComponents() throws Exception
	{
		dialog = new SkinDialog(
			client.skin, this, client.getMainFrame(), "LOCAL_PROPERTIES", false, null);
		helpLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.help", InstanceLabel.class, true);
		descriptionLabel = (InstanceLabel) dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.description", InstanceLabel.class, true);
		propertyTable = (InstanceTable) dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.table", InstanceTable.class, true);
		iconImage = (InstanceImage) dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.icon", InstanceImage.class);
		advertiseButton = dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.advertise");
		shareButton = dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.share");
		layoutButton = dialog.getSkinContentPane().findComponent("LOCAL_PROPERTIES.layout");
		
		propertyTable.setModel(tableModel);
		propertyTable.setDefaultRenderer(JLabel.class, new PropertyCellRenderer());
		// Server and client columns each get 41 percent of the table's current width; for a 500
		// pixel table that is 500 * 41 / 100 = 205 pixels each, with integer division dropping any
		// fraction.
		int totalWidth = propertyTable.getSize().width;
		propertyTable.getColumn(tableModel.columnNames[tableModel.SERVER_COLUMN])
			.setPreferredWidth(totalWidth * 41 / 100);
		propertyTable.getColumn(tableModel.columnNames[tableModel.CLIENT_COLUMN])
			.setPreferredWidth(totalWidth * 41 / 100);
		// Adds 4 pixels to each row, the same as the two pixel border drawn above and below each
		// cell label.
		propertyTable.setRowHeight(propertyTable.getRowHeight() + 4);
	}

	public class PropertyCellRenderer extends DefaultTableCellRenderer
	{
		private Color lastBackground = Color.BLACK;
		private Border cellBorder = BorderFactory.createLineBorder(lastBackground);
		
		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Selection and focus are passed as false, so cells take the unselected colours even
			// when selected.
			Component baseComponent = super.getTableCellRendererComponent(
				table, value, false, false, row, column);
			
			// The border is rebuilt only when the table background object changes, which keeps its
			// colour equal to the background.
			if (table.getBackground() != lastBackground)
			{
				lastBackground = table.getBackground();
				cellBorder = BorderFactory.createLineBorder(
					lastBackground, RESERVED_COLUMN_COUNT);
			}
			
			// Model values are JLabels; each label copies the base component's font, colours and
			// opacity so it renders like a default cell.
			if (value instanceof JLabel)
			{
				JLabel cellLabel = (JLabel)value;

				cellLabel.setBorder(cellBorder);
				cellLabel.setFont(baseComponent.getFont());
				cellLabel.setBackground(baseComponent.getBackground());
				cellLabel.setForeground(baseComponent.getForeground());
				cellLabel.setOpaque(baseComponent.isOpaque());
				
				// If column 0, we need to select an icon for the service
				if (column == 0 && serviceIcons != null)
				{
					// The row number indexes serviceIcons, which the model's setZone sized to the
					// row count.
					cellLabel.setIcon(serviceIcons[row]);
				}
				
				return cellLabel;
			}
			else
			{
				return baseComponent; 
			}
		}
	}

	private class ZoneRefreshTask implements Runnable
	{
		private Zone zone;

		public ZoneRefreshTask(Zone zone)
		{
			this.zone = zone;		
		}
		
		public void run()
		{
			// The description shows only while both the dialog's current zone and the zone
			// captured when the task was queued are set, so a task queued before the zone was
			// cleared still blanks the label.
			if (ZonePropertiesDialog.this.zone != null && zone != null)
			{
				descriptionLabel.setText(zone.getAdvertisement().getDescription());
			}
			else
			{
				descriptionLabel.setText("");
			}
			propertyTable.revalidate();
			propertyTable.clearSelection();
			dialog.getSkinContentPane().resizeComponents();
			dialog.repaint();
		}
		
	}
	
	private class PropertyTableModel extends AbstractTableModel
	{

		public static final int SERVER_COLUMN = 0;
		public static final int CLIENT_COLUMN = 1;
		public static final int LOCAL_COLUMN = 2;

		protected String [] columnNames =
		{
			client.skin.findStringTableEntry("localprop.Server"),
			client.skin.findStringTableEntry("localprop.Client"),
			client.skin.findStringTableEntry("localprop.Local")
		};

		private ZonePropertiesDialog owner = null;
		private Zone zone = null;
		private Object [][] cells = null;
		int rowCount = 0;

		public PropertyTableModel(ZonePropertiesDialog owner)
		{
			this.owner = owner;
		}
		
		/**
		 * Runs on the caller's thread and replaces cells, rowCount and the outer serviceIcons
		 * together.
		 */
		private synchronized void setZone(Zone zone)
		{
			this.zone = zone;
			if (zone == null)
			{
				cells = null;
				serviceIcons = null;
				rowCount = 0;
			}
			else
			{
				rowCount = zone.getServiceCount(); 
				serviceIcons = new Icon[rowCount];
				cells = new Object[rowCount][columnNames.length];
				for (int i = 0; i < rowCount; ++i)
				{
					PeerService service = client.findService(
						zone.getService(i).getName2());
					// A service not found by its getName2 value gets the default icon and
					// Unavailable in all three columns.
					serviceIcons[i] =
						(service != null ? service.getConfigurationIcon() : defaultIcon);
					if (service == null)
					{
						cells[i][SERVER_COLUMN] =
							client.skin.findStringTableEntry("localprop.Unavailable");
						cells[i][CLIENT_COLUMN] =
							client.skin.findStringTableEntry("localprop.Unavailable");
						cells[i][LOCAL_COLUMN] =
							client.skin.findStringTableEntry("localprop.Unavailable");
					}
					else
					{
						cells[i][SERVER_COLUMN] = service.getName();
						PeerClient peer = (PeerClient)client.getHostClients().findClient(service.getClientIdentification());
						// When the service's client is not among the host clients, the server name
						// is kept but the client and local columns show Unavailable.
						if (peer == null)
						{
							cells[i][LOCAL_COLUMN] =
								client.skin.findStringTableEntry("localprop.Unavailable");
							cells[i][CLIENT_COLUMN] =
								client.skin.findStringTableEntry("localprop.Unavailable");
						}
						else
						{
							cells[i][LOCAL_COLUMN] = peer.getVersion();
							cells[i][CLIENT_COLUMN] = peer.getName();
						}
					}
				}
			}
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public Class getColumnClass(int columnIndex)
		{
			return JLabel.class;
		}

		public int getRowCount()
		{
			return rowCount;
		}

		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			// A new JLabel is built on every call, with its text prefixed by one space; a null
			// cell becomes the text " null".
			return new JLabel(" " + cells[rowIndex][columnIndex]);
		}
	}

}
