package qnext.client.layout;

import com.zalrelix.skin.ApplicationCallback;
import com.zalrelix.skin.InstanceCheckBox;
import com.zalrelix.skin.InstanceList;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinDialog;
import com.zalrelix.skin.SkinFrameAdapter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

import qnext.client.server.QNextServer;
import qnext.services.api.SkinAPI;

/**
 * Lists the changed layout tabs and saves the checked ones on "save". A class named as the
 * Comparator on the items sorts them by tab name.
 */
public class CloseInstanceDialog implements Comparator, ApplicationCallback
	{
	private QNextServer client = null;
	private InstanceList instanceList = null;
	private SkinDialog dialog = null;
	private SkinAPI skinApi = null;
	private ImageIcon zoneIcon = null;
	
	protected static final int ROW_HEIGHT = 18;
	
	public boolean closed = false;
	private boolean saveOnClose; // write config after saving layouts
	private InstanceQuery instanceQuery = null;
	
	/**
     * Constructor
     * 
     * @param client QNextServer Client object
     * @param instanceQuery closing instance query, may be null
     * @param saveOnClose write config after saving layouts
     */
    public CloseInstanceDialog (QNextServer client, InstanceQuery instanceQuery, boolean saveOnClose)
    	{
    	this.client = client;
    	this.saveOnClose = saveOnClose;
    	this.instanceQuery = instanceQuery;
    	skinApi = new SkinAPI(this.client);
    	try
	        {
	        // If building the dialog throws, dialog may stay null. showDialog, hideDialog and
	        // disposeDialog check for that.
	        buildDialog();
	        
	        final CloseInstanceDialog closeDialog = this;
	        
	        dialog.addSkinFrameListener(new SkinFrameAdapter(){
				// Hiding the window without the save action still reports
				// ConfigurationClose=false, so the skin learns nothing was saved. After a save,
				// closed is already true and this is skipped.
				public boolean windowHide()
					{
					if (!closed)
						setClosed(false);
					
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
     * Show dialog
     */
	public void showDialog()
	{
		if (!closed && dialog != null)
			{
			dialog.setVisible(true);
			}
	}
	
	/**
     * Hide dialog
     */
	public void hideDialog()
	{
		if (dialog != null)
			{
			dialog.setVisible(false);
			}
	}
	
	/**
     * Dispose dialog
     */
	public void disposeDialog()
	{
		if (dialog != null)
			{
			dialog.dispose();
			}
	}
	
	/**
     * Parse dialog action command
     * 
     * @param query skin instance query
     * @param tokens command tokens
     * @param position command position
     */
	public void parseAction(InstanceQuery query, String[] tokens, int position)
	{
		// The verb is token 2, so at least three tokens must be in use before it is read.
		if (position > 2)
			{
			if (tokens[2].equalsIgnoreCase("save"))
				{
				// Layouts are saved before setClosed(true), because that resets every tab's panel
				// visibility.
				applySelection();
				setClosed(true);
				hideDialog();
				}
			else if (tokens[2].equalsIgnoreCase("none"))
				{
				setAllSelected(false);
				}
			else if (tokens[2].equalsIgnoreCase("all"))
				{
				setAllSelected(true);
				}
			}
	}
	
	/**
	 * Apply list selection
	 */
	private void applySelection()
		{
		// Only checked items are saved. Unchecked tabs keep their changes unsaved.
		ItemRegistry members = client.getMemberManager();
		
		// save selected instances
		for (int a = 0; a < instanceList.getModel().getSize(); a++)
			{
			SelectableItem item = (SelectableItem) instanceList.getModel().getElementAt(a);
			if (item.selected)
				item.instance.saveLayout(false);
			}
		
		if (saveOnClose)
			{
			// save config
			client.writeConfig();
			}
		}
	
	/**
	 * Set selection state of all items
	 * 
	 * @param state boolean selection state
	 */
	private void setAllSelected(boolean state)
		{
		// Only the check marks change, not the list selection. The repaint makes the new state
		// show.
		for (int a = 0; a < instanceList.getModel().getSize(); a++)
			{
			SelectableItem item = (SelectableItem) instanceList.getModel().getElementAt(a);
			item.selected = state;
			}
		instanceList.repaint();
		}
	
	/**
     * Compare two objects
     * 
     * @param a first object
     * @param b second object
     * @return relation state
     */
	public int compare(Object a, Object b)
		{
		if (a instanceof SelectableItem && b instanceof SelectableItem)
			{
			SelectableItem A = (SelectableItem) a;
			SelectableItem B = (SelectableItem) b;
			return A.toString().compareToIgnoreCase(B.toString());
			}
		return 0;
		}
	
	/**
	 * Create list items
	 */
	private void populateList()
		{
		// When a query exists and no tab has a visible panel, the dialog closes at once and shows
		// nothing.
		if ((instanceQuery != null) && (!hasChanges()))
			{
			setClosed(true);
			return;
			}
		
		ItemRegistry members = client.getMemberManager();
		int count = 0;
		
		// count tabs with changes
		for (int a = 0; a < members.count(); a++)
			{
			ZoneLayoutTab instance = members.getItem(a);
			if ((instance.isChanged()))
				{
				count++;
				}
			}
		
		// create array of selectable items with tabs that have had changes
		Object[] items = new Object[count];
		count = 0;
		for (int a = 0; a < members.count(); a++)
			{
			ZoneLayoutTab instance = members.getItem(a);
			if (instance.isChanged())
				items[count++] = new SelectableItem(instance);
			}

		// add zones to list
		if (items.length > 0)
			{
			// sort items
			Arrays.sort(items, this);
			
			// update list
			instanceList.setListData(items);
			
			// select first     
			instanceList.setSelectedIndex(0);
			}
		else
			setClosed(true);
		}
	
	/**
	 * Hides the panel of every registered tab. This runs each time the dialog is marked closed.
	 */
	private void resetItems()
		{
		ItemRegistry members = client.getMemberManager();
		for (int a = 0; a < members.count(); a++)
			{
			ZoneLayoutTab instance = members.getItem(a);
			instance.setPanelVisible(false);
			}
		}
	
	/**
	 * Reports true if any tab's panel is visible. isChanged is not checked here.
	 */
	private boolean hasChanges()
		{
		ItemRegistry members = client.getMemberManager();
		for (int a = 0; a < members.count(); a++)
			{
			ZoneLayoutTab instance = members.getItem(a);
			if (instance.isPanelVisible())
				return true;
			}
		return false;
		}
	
	/**
	 * Set closed state
	 * 
	 * @param state closed state
	 */
	private void setClosed(boolean state)
		{
		closed = state;
		client.skin.performStateAction("ConfigurationClose=" + closed);
		if (closed)
			resetItems();
		if (closed && (instanceQuery != null))
			{
			client.skin.performStateAction("ConfigurationInstanceClose=" + instanceQuery.getFrameComponent().getTag());
			}
		}
	
	/**
	 * Build skinned dialog
	 */
	void buildDialog() throws Exception
        {
        dialog = new SkinDialog(client.skin, this, client.getMainFrame(), "CLOSE_LOCAL", true, null);
        // When the list component is missing, nothing is populated and the dialog shows no items.
        instanceList = (InstanceList) dialog.getSkinContentPane().findComponent("CLOSE_LOCAL.list", InstanceList.class);
        if (instanceList != null)
        	{
        	// instance list
        	instanceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
	        instanceList.setCellRenderer(new CheckCellRenderer());
	        instanceList.addMouseListener(new ToggleMouseListener());
	        instanceList.addKeyListener(new ToggleKeyListener());
        	
        	// cache zone icon
        	Skin skin = dialog.getSkin();
        	// The icon is cached once and set on every rendered label.
        	zoneIcon = skin.findImage("Image.Share.Zone");
	        
	        // populate list
	        populateList();
        	}
        }
	
	/**
	 * Key listener for toggling checked state
	 */
	private class ToggleKeyListener extends KeyAdapter
		{
		public void keyTyped(KeyEvent event)
			{
			if (event.getKeyChar() == ' ')
				{
				// Space toggles the item at the anchor index. With an empty list the index may be
				// -1, and getElementAt is still called.
				int index = instanceList.getAnchorSelectionIndex();
				Object entry = instanceList.getModel().getElementAt(index);
				if (entry != null)
					{
					SelectableItem item = (SelectableItem) entry;
					item.toggle();
					instanceList.repaint();
					}
				}
			}
		}
	
	/**
	 * Mouse listener for toggling checked state
	 */
	private class ToggleMouseListener extends MouseAdapter
		{
		private SelectableItem pressedItem = null;

		/**
		 * A click toggles only when press and release fall on the same item, so a drag across rows
		 * does nothing.
		 */
		public void mousePressed(MouseEvent event)
			{
			int index = instanceList.locationToIndex(event.getPoint());
			Object entry = null;
			if (index >= 0)
				entry = instanceList.getModel().getElementAt(index);
			pressedItem = (SelectableItem) entry;
			}

		public void mouseReleased(MouseEvent event)
			{
			int index = instanceList.locationToIndex(event.getPoint());
			if (index >= 0)
				{
				Object entry = instanceList.getModel().getElementAt(index);
				if (entry == pressedItem)
					{
					SelectableItem item = (SelectableItem) entry;
					item.toggle();
					instanceList.repaint();
					}
				}
			pressedItem = null;
			}
		}
	
	/**
     * Selectable item
     */
	private class SelectableItem
		{
		private ZoneLayoutTab instance = null;
	    /**
	     * Every listed tab starts checked, so a plain save stores all changed tabs.
	     */
	    private boolean selected = true;
	    
	    /**
         * Constructor
         * 
         * @param instance layout tab
         */
	    public SelectableItem(ZoneLayoutTab instance)
	    	{
	    	this.instance = instance;
	    	}
	        
        /**
         * Get string representation
         * 
         * @return string representation
         */
	    public String toString()
	    	{
	    	return instance.getTabName();
	    	}
	    
	    public void toggle()
	    	{
	    	selected = !selected;
	    	}
		}
	
	/**
     * List cell renderer
     */
    private class CheckCellRenderer extends DefaultListCellRenderer
	    {
		/**
		 * One panel, check box and label are built on first use and reused for every cell. Each
		 * call must reset all of their state.
		 */
		private JPanel panel = null;
		private JPanel checkPanel = null;
	    private InstanceCheckBox checkBox = null;
	    
	    /**
         * Default Constructor
         */
	    public CheckCellRenderer()
	    	{
	    	
	    	}
	    
	    /**
         * Get list cell renderer component
         * 
         * @param list JList list instance
         * @param value selectable-item cell object
         * @param index list index
         * @param isSelected boolean selected state
         * @param cellHasFocus boolean focus state
         * @return JComponent cell renderer
         */
	    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		    {
	    	if (value instanceof SelectableItem)
	    		{
	    		// get default renderer component
	    		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		    	
		    	if (panel == null)
		    		{
		    		panel = new JPanel(new BorderLayout());
		    		checkPanel = new JPanel(new BorderLayout());
		    		panel.add(checkPanel, BorderLayout.CENTER);
		    		
			    	checkBox = skinApi.getUtility().createTemplateCheckBox();
		    		checkPanel.setOpaque(false);
			    	checkBox.setOpaque(false);
		    		panel.setOpaque(true);
		    		checkPanel.add(checkBox, BorderLayout.WEST);
			    	checkPanel.add(label, BorderLayout.CENTER);
		    		}
		    	
		    	// update check box
		    	SelectableItem item = (SelectableItem) value;
		    	checkBox.setSelected(item.selected);
		    	
		    	// The panel takes over the label's selection background and border. The border is
		    	// then removed from the label so it isn't drawn twice.
		    	panel.setBackground(label.getBackground());
		    	panel.setBorder(label.getBorder());
		    	
		    	label.setIcon(zoneIcon);
		    	label.setBorder(null);
		    	
		    	return panel;
	    		}
	    	
	    	// use standard renderer
		    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		    }
	    }
	}
