package qnext.gui;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import qnext.client.implement.PeerConfiguration;
import qnext.client.implement.PeerService;
import qnext.client.properties.PropertyRegister;
import qnext.client.properties.ServicePropertiesDialog;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.services.proxy.PeerConfigurationHelper;
import qnext.services.proxy.PeerServiceCalls;

/**
 * QNServiceList shows the host services as a flat list below a hidden root
 * node. Services can be dragged out of the list; a double click or the popup
 * menu opens the service properties dialog.
 */
public class QNServiceList extends InstanceTree implements GenericTreeModel.GenericTreeLock,
		GenericTreeModel.GenericTreeSort, PropertyRegister.PropertyListener {
	/**
	 * Client property key under which a popup menu item stores its service.
	 */
	private static final String NODE_KEY = "node";

	/**
	 * Constant, action for the MENU properties selection.
	 */
	private static final int MENU_PROPERTIES_ACTION = 100;
	
	/**
	 * The index of the properties item in the tool bar.
	 */
	private static final int TOOL_PROPERTIES_INDEX = 0;	
	
	/**
	 * Index reserved for a second tool item.
	 */
	private static final int SECOND_TOOL_INDEX = 1;	
	
	/**
	 * Our parent toolbars, used for enable/disable.
	 */
	private InstanceQuery[] toolItems = new InstanceQuery[1];

	/**
	 * The reference to the server context
	 */
	private QNextServer serviceContext = null;

	/**
	 * Our event handler.
	 */
	private ServiceTreeMouseListener mouseHandler = new ServiceTreeMouseListener(this);
	
	
	/**
	 * The transfer handler for the tree
	 */
	public ServiceTransferHandler transferHandler = new ServiceTransferHandler();
	
	/**
	 * Tracks the current path that has been pressed
	 * so that when we begin a drag operation we can get the
	 * path even though it changes because of the drag.
	 */
	public TreePath pressedPath = null;
	
	/**
	 * Stores the current data that is being dragged.
	 */
	public String draggedData = "";
	
	/**
	 * Here are all the services organzied as a flat list of service icons
	 */
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");//$NON-NLS-1$
	
	/**
	 * The model for the flat tree.
	 */
	private GenericTreeModel treeModel = new GenericTreeModel(rootNode, this);
	
	/**
	 * This is the locked model. We are notified when its lock is established.
	 */
	private GenericTreeModel lockedModel = null;	

	/**
	 * Holds the dialog box of service properties.
	 */
	private ServicePropertiesDialog propertiesDialog = null;	
	
/**
 * Constructor for the service list.
 */	
	public QNServiceList(QNextServer serviceContext, SkinFrame frame, ComponentTree componentTree, 
		FrameTree frameTree, Insets stringTableInsets) {
		
		// The superclass must be built before the model, renderer and listeners below are
		// installed on it.
		super(frame, componentTree, frameTree, stringTableInsets);

		this.serviceContext = serviceContext;
		// With no frame the toolbar slot stays null and setToolItemEnabled silently skips it.
		if (frame != null) {
			// Initialize references to toolbars
			this.toolItems[TOOL_PROPERTIES_INDEX] = frame.getSkinContentPane().findComponent("MAIN.service.tool.properties");//$NON-NLS-1$
		}
		
		// Hand cursor over the service list.
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// Hide the root node, only the services are shown.
		setRootVisible(false);
		// Without root handles the hidden root leaves no expand control, so the services read as a
		// flat list.
		setShowsRootHandles(false);		
						
		// Install a cell renderer to give us some flare
		this.setCellRenderer(new ServiceTreeCellRenderer());
		
		// Install our flat tree model.
		super.setModel(treeModel);

		// Listen for mouse events, we need to listen for the double-click
		this.addMouseListener(mouseHandler);
		// The same listener handles presses, drags and selection changes, so it can remember the
		// pressed path across a drag.
		this.addMouseMotionListener(mouseHandler);
		this.addTreeSelectionListener(mouseHandler);
		// Drag support needs both the handler and drag enabled; the handler alone exports nothing.
		this.setTransferHandler(transferHandler);
		this.setDragEnabled(true);
		
		// Turn on the tool items based on the current selection in the tree.
		updateToolItemState();	 				
		
		// Establish ourselves as a property listener.
		PropertyRegister.add(this, this);

		// Trap keyboard events
		addKeyListener(new TreeKeyHandler(this, null));	
	}	
	
	
	/**
	 * compareNodes()
	 *  Compare two tree nodes to determine
	 *  alphabetical ordering. 
     *
     * @param node1 first node to be compared.
     * @param node2 second node to be compared.
     * @return true or false whether the node1 comes alphabetically before(less than) node2
	 */
	public boolean compareNodes(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2){
       // Compares the display strings; equal names return false, so neither node is placed before
       // the other.
       return (node1.toString().compareTo(node2.toString())) < 0; 
	}	

/**
 * lockEstablished()
 * This function is called by the GenericTreeModel when it gets a lock to the serviceList.
 * It fills the flat list with the host services.
 */
	public synchronized void lockEstablished(Object lockTag) {
		// Add every host service whose configuration is a component to our flat list.
		ServiceManager serviceManager = serviceContext.getHostServices();
		// Services without a configuration, or whose configuration is not a component, are left
		// out of the list.
		for (int i = 0; i < serviceManager.size(); i++) {
			PeerService service = (PeerService)serviceManager.get(i);
			if (service != null) {
				String configurationIdentification = PeerServiceCalls.getServiceConfigurationIdentification(service);
				// The lookup may return null when the identification is unknown; that case is
				// skipped below.
				PeerConfiguration pc = (PeerConfiguration)serviceContext.getHostConfigurations().find(configurationIdentification);

				if (pc != null && PeerConfigurationHelper.configurationRequiresComponent(pc)) {
					// Add the service as a leaf.
					treeModel.insertNodeInto(new DefaultMutableTreeNode(service), rootNode, rootNode.getChildCount());
				}
			}
		}
		// Now expand everything.
		expandPath(new TreePath(getModel().getRoot()));
	}	

/**
 * Sets the model that owns it. We have to be notified whenever the model is
 * locked.
 */
	public synchronized void setLockModel(GenericTreeModel lockedModel) {
		// The reference must be stored before establishing the lock, since the model may call
		// lockEstablished straight away.
		this.lockedModel = lockedModel;
		this.lockedModel.establishLock(this, null);
	}


/**
 *  getSelectedService()
 *  Gets the currently selected service from the tree.
 *
 * @return a <code>PeerService</code> selected from the tree.
 */
	public PeerService getSelectedService () {
		PeerService activeService = null;
		Object selectedObject = null;
		Object userObject = null;
				
		// With no selection the path is null and the method returns null.
		TreePath selectedPath = getSelectionPath();
		if (selectedPath != null) {
			selectedObject = selectedPath.getLastPathComponent();
		}

		if (selectedObject instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)selectedObject;
			userObject = dmt.getUserObject();
			// Only nodes holding a PeerService count; the root or any other user object yields
			// null.
			if (userObject instanceof PeerService) {
				activeService = (PeerService)userObject;
			}
		}
			
		return activeService;
	}

	
 /**
 * setToolItemEnabled()
 * This function is called when you need to turn on a particular tool item in the 
 * toolbar.
 */
	private void setToolItemEnabled(int itemIndex, boolean enabledFlag) {
		// The slot may be null when no frame was given or the component was not found.
		if (toolItems[itemIndex] != null) {
			toolItems[itemIndex].getBaseComponent().setEnabled(enabledFlag);
		}
	}
	
	
/**
 * updateToolItemState()
 * This method takes care of enabling/disabling the properties tool item.
 */
	public void updateToolItemState () {
		// This guy contains the active UI element
		PeerService activeService = getSelectedService();		
		
		// The properties button is enabled only while a service is selected.
		setToolItemEnabled(TOOL_PROPERTIES_INDEX, (activeService != null));
	}	
	
	
/**
 * propertyActionPerformed()
 * This function is called when the toolbar is pushed and the
 * item has an action located in actions.
 *
 * @param component  the associated UI component that fired the event.
 */
	public void propertyActionPerformed(Component component) {
		performAction("properties");//$NON-NLS-1$
	}	
	

/**
 * isPropertyEnabled()
 * Return true if this property generator is enabled.
 */
	public boolean isPropertyEnabled(Component component) {
		return getSelectedService() != null;
	}


/**
 * performAction()
 * This function is called by whoever is handling this
 * property change listener.  It is called with the given
 * item string, such as "properties".
 *
 * @param itemString  a string describing what to perform.
 */
	public void performAction(String itemString) {
		// The service may be null; it is passed on to the worker thread unchanged.
		PeerService service = getSelectedService();

		if (itemString.equals("properties")) {//$NON-NLS-1$
			// This will bring up the service properties dialog box.
			startMenuAction(service, MENU_PROPERTIES_ACTION);
		}
	}
	
/**
 * startMenuAction()
 * Runs the given menu action for the service on a worker thread.
 */		
	public void startMenuAction(PeerService serviceTag, int menuActionConstant) {
        // A new thread is started for every action, so repeated clicks each start their own
        // worker.
        MenuActionThread workerThread = new MenuActionThread(serviceTag, menuActionConstant);
        workerThread.start();
	} 


/**
 * MenuActionThread
 * This class is the thread that gets spawned when you select a 
 * menu action in this class.
 */	
	private class MenuActionThread extends Thread {
		PeerService service;
		int actionId;

		public MenuActionThread(PeerService service, int actionId) {
			setName("Service menu action worker thread: " + actionId);//$NON-NLS-1$
			this.service = service;
			this.actionId = actionId;
		}
		
	    /**
	     * The dialog is created once and then reused, with its service swapped, for later
	     * requests.
	     */
	    private void runPropertiesAction() {
			// Show the dialog on the event thread.
			Toolbox.invokeLater(new Runnable() {
				public void run() {
					// Runs on the event thread, so checking and assigning the shared dialog cannot
					// race between workers.
					if (propertiesDialog == null) {
						propertiesDialog = new ServicePropertiesDialog(serviceContext, service);
					} else {
						// Service properties, give it the selected service.
						propertiesDialog.setService(service);
					}

					// Show it
					propertiesDialog.show();						
                }
			});
		}			


		public void run() {
			// start the appropriate action.
			switch (actionId) {
			case MENU_PROPERTIES_ACTION:
				runPropertiesAction();
				break;
			// Unknown action identifiers, such as an unmatched menu ID, are ignored.
			default:
				break;
			}
		}		
	}
	
	
/**
 * ServiceTransferable carries the identification of a dragged service.
 */
	public class ServiceTransferable implements Transferable {
		ServiceTransferData data = null;
		
		public ServiceTransferable(String name) {
			data = new ServiceTransferData(name);
		}
			
		/**
		 * Returns the same data for any flavor; callers should check isDataFlavorSupported first.
		 */
		public Object getTransferData(DataFlavor flavor) {
			return data;
		}
			
		public DataFlavor[] getTransferDataFlavors() {
			// The service identification is used as the flavor's human-readable name.
			return new DataFlavor[] { new DataFlavor(ServiceTransferData.class, data.transferData) };
		}
			
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			// Matches on representation class alone, so any flavor built on ServiceTransferData is
			// accepted.
			return flavor.getRepresentationClass() == ServiceTransferData.class;
		}
	}
	
	public static class ServiceTransferData {
		public String transferData = "";
		
		public ServiceTransferData(String name) {
			this.transferData = name;
		}
	}

/**
 * Transfer handler that exports the dragged service as a copy.
 */
	public class ServiceTransferHandler extends TransferHandler {
		protected Transferable createTransferable(JComponent c) {
			// The pressed (selected) service: the tree's own drag gesture can start before
			// mouseDragged stores its identification.
			PeerService service = getSelectedService();
			return new ServiceTransferable(service != null ? PeerServiceCalls.getServiceIdentification(service) : draggedData);
		}
		
		public int getSourceActions(JComponent c) {
			// Only copying is offered; the service list is never altered by a drop elsewhere.
			return COPY;
		}
	}

/**
 * ServiceTreeCellRenderer <br> 
 * Renders services with their configuration icon, using the tree's
 * normal and selection colors and a focus border.
 */
	public class ServiceTreeCellRenderer extends DefaultTreeCellRenderer {
		// Here's the color we want for the background findSelectColor
		private Color backgroundColor = Color.BLACK;
		private Border focusBorder = null;
		private Border plainBorder;
		
		/**
		 * Setup the border that matches the background.
		 */
		public ServiceTreeCellRenderer () {
			plainBorder = BorderFactory.createLineBorder(backgroundColor);
		}

		/**
        * Configures the renderer based on the passed in components.
        */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

			// The default renderer sets text and icon first; colors, border and icon are then
			// overridden below.
			JLabel displayLabel = (JLabel)super.getTreeCellRendererComponent(
				tree, value, sel, expanded, leaf, row, hasFocus);

			if (!sel) {
				// Use the tree's default text color.
				displayLabel.setForeground(((InstanceTree) tree).getForeground());

				// Background color should grab the default
				displayLabel.setBackground(((InstanceTree) tree).getBackground());

				// Opaque
				displayLabel.setOpaque(tree.isOpaque());
			} else {
				// Selected foreground
				displayLabel.setForeground(((InstanceTree) tree).getSelectionForeground());

				// Selected background
				displayLabel.setBackground(((InstanceTree) tree).getSelectionBackground());
				
				// Make it opaque so we can see the background
				displayLabel.setOpaque(true);
			}

			// Set focused
			if (focusBorder == null && QNServiceList.this.serviceContext != null) {
				// Created lazily on first render because the skin's focus color is read from the
				// server context.
				focusBorder = BorderFactory.createLineBorder(QNServiceList.this.serviceContext.skin.getFocusColor());
			}
			
			// Dynamic color test
			if (((InstanceTree) tree).getBackground() != backgroundColor) {
				backgroundColor = ((InstanceTree) tree).getBackground();
				plainBorder = BorderFactory.createLineBorder(backgroundColor);
			}

			if (hasFocus) {
				displayLabel.setBorder(focusBorder);
			} else {
				displayLabel.setBorder(plainBorder);
			}

			// See what the node holds
			if (value instanceof DefaultMutableTreeNode) {
				Object nodeObject = ((DefaultMutableTreeNode)value).getUserObject();
				if (nodeObject instanceof PeerService) {
					// This is a service, we are allowed to get it's icon.
					try {
						displayLabel.setIcon(PeerServiceCalls.getServiceConfigurationIcon(((PeerService)nodeObject)));
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
                    }
				}
			}
			
			return displayLabel;
		}
	}
		
	
/**
 * ServiceTreeMouseListener
 * This class handles mouse events coming from the JTree.
 */
	public class ServiceTreeMouseListener extends MouseInputAdapter implements ActionListener, TreeSelectionListener {
		private JTree tree = null;

		public ServiceTreeMouseListener(JTree tree) {
			this.tree = tree;
		}

        /** 
         * handleClick()
         * A double click on a service opens its properties.
         * 
         * @param treePath  the tree path that is being handled.
         * @param clickCount the type of click, either single click,
         *                   double click, etc.
         */
		private void handleClick(TreePath treePath, int clickCount) {
			// Casting assumes every tree node is a DefaultMutableTreeNode, which is true of this
			// model.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			if (node == null) {
				return;
			}
			Object treeObject = node.getUserObject();
			if (treeObject == null) {
				return;
			}

			// Double click handler.
			if (clickCount == 2 && serviceContext != null) {
				if (treeObject instanceof PeerService) {
					PeerService clickedService = (PeerService)treeObject;
					
					startMenuAction(clickedService, MENU_PROPERTIES_ACTION);
				}
			}
		}
		
		public void mousePressed (MouseEvent e) {
			// Cleared on every press so a drag that starts outside a row exports nothing.
			pressedPath = null;
			// Only react when a row was hit
			if (tree.getRowForLocation(e.getX(), e.getY()) != -1) {
				TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
				tree.setSelectionPath(treePath);
				pressedPath = treePath;
				// The click count comes from the press, so the second press of a double click
				// opens properties.
				handleClick(treePath, e.getClickCount());
				// Popup triggers fire on press on some platforms and on release on others, so both
				// handlers check.
				handlePopup(treePath, e);
			} else {
				tree.clearSelection();
			}	
		}
		
		public void mouseReleased (MouseEvent e) {
			if (tree.getRowForLocation(e.getX(), e.getY()) != -1) {
				TreePath treePath = tree.getPathForLocation(e.getX(), e.getY());
				handlePopup(treePath, e);
			}
		}

		public void mouseDragged(MouseEvent e) {
			// Only drag while the first mouse button is held.
			if (pressedPath != null && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
				// Only services can be dragged
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)pressedPath.getLastPathComponent();
				if (node.getUserObject() instanceof PeerService) {
					PeerService service = (PeerService)node.getUserObject();
					// Cleared before exporting so that further drag events of the same gesture do
					// not start a second drag.
					pressedPath = null;
					try {
						draggedData = PeerServiceCalls.getServiceIdentification(service);
						// Mouse drag event is fired at the source of the event.
						transferHandler.exportAsDrag((JComponent)e.getSource(), e, TransferHandler.COPY);
					} catch (Exception ex) {
						ex.printStackTrace();
					} catch (Error er) {
						er.printStackTrace();
                    }
				}
			}
		}
		
		private InstanceMenuItem createMenuItem(JComponent menu, String stringTag, int constant) {
			return serviceContext.skin.skinMenu.constructMenuItem(stringTag, "???", this, menu, constant);
		}

		private SkinPopupMenu createPopup(PeerService service) {
			SkinPopupMenu popupMenu = new SkinPopupMenu();
			serviceContext.skin.skinMenu.initializePopup(popupMenu);

			InstanceMenuItem item = createMenuItem(popupMenu, "Menu.Service.Properties", MENU_PROPERTIES_ACTION );//$NON-NLS-1$
			item.putClientProperty(NODE_KEY, service);

			return popupMenu;
		}

		private void handlePopup(TreePath treePath, MouseEvent e) {
			if (!e.isPopupTrigger()) {
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			if (node == null) {
				return;
			}
			Object treeObject = node.getUserObject();
			if (treeObject == null) {
				return;
			}
			
			// Create a menu depending on which kind of item was clicked on.
			SkinPopupMenu popupMenu = null;
			if (treeObject instanceof PeerService) {
				popupMenu = createPopup((PeerService)treeObject);
			}
			
			// Show the menu
			if (popupMenu != null) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}


		/**
		 * Menu actions that are serviced here. This is called by the
		 * pop-up menu items to handle the action.
		 */
		public void actionPerformed(ActionEvent e) {
			InstanceMenuItem menuItem = (InstanceMenuItem)e.getSource();
			int menuID = serviceContext.skin.skinMenu.getMenuItemID(menuItem);
			
			Object o = menuItem.getClientProperty(NODE_KEY);
			// This local hides the field of the same name; from here on it holds the service
			// stored on the menu item.
			PeerService serviceContext = null;
			if (o instanceof PeerService) {
				serviceContext = (PeerService)o;
			}
			
			// Execute the menu code
			startMenuAction(serviceContext, menuID);
		}	
		
	    /** 
	     * valueChanged()
	     * This function is triggered by TreeSelectionEvent
	     * and deals with reflecting the status of the tree
	     * to the toolbar.
	     *
	     * @param e an event that characterizes the change.
	     */
		public void valueChanged(TreeSelectionEvent e) {
			updateToolItemState();
		}
	}
}
