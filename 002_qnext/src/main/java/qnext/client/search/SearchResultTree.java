/*
 * Shows search results as a Swing tree. A hidden root holds one node per search, newest first, and
 * each search holds hit nodes or a no-zones text placeholder. The add methods hand every tree
 * change to Toolbox.invokeAndWait as a SearchResultAction. TreeMouseHandler turns clicks and
 * popup-menu choices into the same actions, with the target carried in each menu item's client
 * property. The cell renderer picks icons by node type and colours hits by whether their peer is
 * known, using skin-resolved colours and images.
 */
package qnext.client.search;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;

public class SearchResultTree extends InstanceTree {
	
	private SearchWindow searchPanel = null;

	private QNextServer parent = null;
	private TreeMouseHandler mouseHandler = new TreeMouseHandler(this);
	private DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
	private GenericTreeModel treeModel = new GenericTreeModel(rootNode);
	
	private ImageIcon folderOpenIcon2 = null; 
	private ImageIcon folderClosedIcon2 = null; 
	private ImageIcon zoneHitIcon = null;
	private ImageIcon zoneMissIcon = null;
	
	//Skinned Colors
	private Color[] colors = new Color[] {new Color(0, 0, 0), new Color(0, 0, 255), new Color(128, 0, 0)};  // Color.Search, Color.Search.Known, Color.Search.Unknown
	
	//Tree Actions
	private static final int ADD_ZONE = 0;
	private static final int ADD_PLACEHOLDER = 1;
	private static final int ADD_SEARCH = 2;
	
	/**
	 * User action codes start at 100 so they cannot collide with the internal add codes 0 to 2;
	 * SearchResultAction switches on both sets together.
	 */
	protected static final int ACTION_REMOVE = 100;
	protected static final int ACTION_STOP = 101;
	protected static final int ACTION_OPEN = 102;
	protected static final int ACTION_CLEAR = 103;

	/**
	 * Client-property key under which each popup menu item stores the SearchObject or SearchHit it
	 * acts on; actionPerformed reads it back.
	 */
	protected static final String NODE_PROPERTY = "node";

    public SearchResultTree(SearchWindow searchPanel, QNextServer parent, SkinFrame frame, ComponentTree tree, FrameTree frameTree, Insets textFieldBorderInsets) {

		super(frame, tree, frameTree, textFieldBorderInsets);
		
		this.searchPanel = searchPanel;
		this.parent = parent;
		// Each colour is looked up in the skin with the built-in default passed as fallback. Index
		// 0 is for searches and placeholders, 1 for hits from known peers, and 2 for unknown ones.
		this.colors[0] = frameTree.resolveColor("Color.Search" , colors[0]);
		this.colors[1] = frameTree.resolveColor("Color.Search.Known" , colors[1]);
		this.colors[2] = frameTree.resolveColor("Color.Search.Unknown" , colors[2]);

		this.folderOpenIcon2 = frame.getSkin().findImage("Image.Search.Folder.Open");
		this.folderClosedIcon2 = frame.getSkin().findImage("Image.Search.Folder.Closed");

		// The search folder icons fall back to the tree's folder icons when the skin has none; the
		// hit and miss icons have no fallback.
		if(this.folderOpenIcon2 == null) folderOpenIcon2 = tree.getFolderOpen();
		if(this.folderClosedIcon2 == null) folderClosedIcon2 = tree.getFolderClosed();
				
		this.zoneHitIcon = frame.getSkin().findImage("Image.Search.Zone.Hit");
		this.zoneMissIcon = frame.getSkin().findImage("Image.Search.Zone.Miss");
				
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// With the root hidden and handles shown, each search appears as a top-level folder.
		this.setRootVisible(false);
		this.setShowsRootHandles(true);
		this.setCellRenderer(new SearchResultCellRenderer());
		this.setModel(treeModel);
	    this.addMouseListener(mouseHandler);
	    this.addMouseMotionListener(mouseHandler);
	    // One handler serves press, release, motion and selection events.
	    this.addTreeSelectionListener(mouseHandler);
	}
	
	
	
	/**
	 * Invoke any action on the tree (using the event thread)
	 * @param action
	 * @param hit
	 */
	protected void invokeAction(int action, SearchHit hit, SearchObject searchObject)
	{
		// Blocks the calling thread until the action has run, so the tree already reflects the
		// change when any add method returns.
		Toolbox.invokeAndWait(new SearchResultAction(action, hit, searchObject));
	}
	
	/**
	 * Add a no hits message
	 * @param searchObject
	 */
	protected void addNoZonesMessage(SearchObject searchObject)
	{
		invokeAction(ADD_PLACEHOLDER, null, searchObject);
	}

	/**
	 * Add a zone to the tree
	 * @param hit
	 */
	protected void addZone(SearchHit hit)
	{
		invokeAction(ADD_ZONE, hit, null);		
	}

	/**
	 * Add a search object to the tree
	 * @param searchObject
	 */
	protected void addSearch(SearchObject searchObject)
	{
		invokeAction(ADD_SEARCH, null, searchObject);		
	}

	/**
	 * Perform an action
	 * @param action
	 * @param hit
	 * @param searchObject
	 */
	protected void performAction(int action, SearchHit hit, SearchObject searchObject)
	{
		invokeAction(action, hit, searchObject);
	}

	

	public class SearchResultCellRenderer extends DefaultTreeCellRenderer {

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
			// DefaultTreeCellRenderer returns itself, so renderer and this are the same label, and
			// the setForeground calls on this below change what is drawn.
			JLabel renderer = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
			//Set default color state
			if(!sel){
				// The one label is reused for every row, so colours and opacity are reset on each
				// call before the type-specific changes.
				renderer.setForeground(((InstanceTree)tree).getForeground());
				renderer.setBackground(((InstanceTree)tree).getBackground());
				renderer.setOpaque(tree.isOpaque());
			}
			else{
				renderer.setForeground(((InstanceTree)tree).getSelectionForeground());
				renderer.setBackground(((InstanceTree)tree).getSelectionBackground());
				renderer.setOpaque(true);
			}
						
			if (!(value instanceof DefaultMutableTreeNode)) return renderer;
						
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
			Object obj = node.getUserObject();
			
			// Type-specific colours apply only to unselected rows, leaving selection colours
			// intact; String nodes are the no-zones placeholders.
			if(obj instanceof SearchObject){
				if(expanded)
					renderer.setIcon(folderOpenIcon2);
				else
					renderer.setIcon(folderClosedIcon2);
				if(!sel) this.setForeground(colors[0]);
			}
			
			if(obj instanceof String){
				renderer.setIcon(zoneMissIcon);
				if(!sel) this.setForeground(colors[0]);
			}

			if(obj instanceof SearchHit){
				renderer.setIcon(zoneHitIcon);
				
				if(!sel){
					SearchHit hit = (SearchHit)obj;
					// A hit counts as known when a peer node found by the hit's port exists and
					// reports itself known; a missing node counts as unknown.
					NetworkTreeModel netModel = parent.getUserAccounts().getSelectedSession().getPeers();
					ClientTreeNode clientNode = netModel.findNodeByType(hit.getPort());
					boolean known = false;
					
					if(clientNode != null)
						known = clientNode.isKnown();
					
					if(known)
						this.setForeground(colors[1]);
					else
						this.setForeground(colors[2]);
				}
				
			}
			
			return renderer;
		}
	}


public class TreeMouseHandler extends MouseInputAdapter implements ActionListener, TreeSelectionListener {

	private TreePath popupPath = null;

	private JTree tree = null;
	
	public TreeMouseHandler(JTree tree){
		this.tree = tree;
	}

	/**
	 * Handles clicks on search result items
	 * @param path  The path of the clicked item
	 * @param clickCount The click count of the mouse event
	 */
	private void handleClick(TreePath path, int clickCount){
		
		// Only a double click on a hit does anything: it opens that hit.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
		Object obj = null;
		
		if(node == null) return;
		
		obj = node.getUserObject();
		
		if(obj == null) return;
		
		//Launch Zone
		if((obj instanceof SearchHit) && (clickCount == 2)){
			performAction(ACTION_OPEN, (SearchHit)obj, null);
		}				
		
	}
	
	
	public void mousePressed(MouseEvent e) {
		
		
		// getRowForLocation returns -1 when no row is under the pointer, and a press there clears
		// the selection. A press on a row selects it before the click and popup are handled, so
		// menu actions apply to the row clicked.
		if(tree.getRowForLocation(e.getX(), e.getY()) != -1) { 
			TreePath path = tree.getPathForLocation(e.getX(), e.getY());
			tree.setSelectionPath(path);
			handleClick(path, e.getClickCount());
			maybeShowPopup(path, e);			
		}
		
		else
			tree.clearSelection();		
	}

	public void mouseReleased (MouseEvent e) {
	    // The popup check is repeated on release because the popup trigger comes with the press on
	    // some platforms and with the release on others.
	    if(tree.getRowForLocation(e.getX(), e.getY()) != -1) { 
	    	maybeShowPopup(tree.getPathForLocation(e.getX(), e.getY()), e);
	    }
	}

	private InstanceMenuItem createMenuItem(JComponent menu, String id, int action){
		// Builds a skin menu item for id with this handler as listener and the given action code,
		// which actionPerformed reads back through getMenuItemID.
		return parent.skin.skinMenu.constructMenuItem(id, "???", this, menu, action);		
	}

	private SkinPopupMenu buildSearchMenu(SearchObject searchObject){

		SkinPopupMenu menu = new SkinPopupMenu();
		parent.skin.skinMenu.initializePopup(menu);
		
		createMenuItem(menu, "Menu.Zone.Search.Remove", ACTION_REMOVE).putClientProperty(NODE_PROPERTY, searchObject);

		// Stop is offered only for searches still open.
		if(!searchObject.isClosed()){
			createMenuItem(menu, "Menu.Zone.Search.Stop", ACTION_STOP).putClientProperty(NODE_PROPERTY, searchObject);
		}

		parent.skin.skinMenu.addSeparator(menu);
		createMenuItem(menu, "Menu.Zone.Search.Clear", ACTION_CLEAR).putClientProperty(NODE_PROPERTY, searchObject);		
		
		return menu;
	}

	private SkinPopupMenu buildZoneMenu(SearchHit hit){

		SkinPopupMenu menu = new SkinPopupMenu();
		parent.skin.skinMenu.initializePopup(menu);

		createMenuItem(menu, "Menu.Zone.Search.Open", ACTION_OPEN).putClientProperty(NODE_PROPERTY, hit);
		
		return menu;
	}

	private void maybeShowPopup(TreePath path, MouseEvent e) {

		if (e.isPopupTrigger()) {
		
			// popupPath remembers the row the menu was opened on. A user object that is neither a
			// search nor a hit, such as the placeholder text, gets no menu.
			popupPath = path;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)popupPath.getLastPathComponent();
		
			if(node == null) return;
			
			Object obj = node.getUserObject();
					
			if(obj == null) return;
			
			SkinPopupMenu menu = null;
					
			if(obj instanceof SearchObject)
				menu = buildSearchMenu((SearchObject)obj);
	
			if(obj instanceof SearchHit)
				menu = buildZoneMenu((SearchHit)obj);
			
			if(menu != null)
				menu.show(e.getComponent(), e.getX(), e.getY());		
		}
	}

	public void actionPerformed(ActionEvent e) {
		
		// Only one of obj2 or obj3 is set, by the type of the stored target. The other stays null,
		// and the matching case in SearchResultAction does nothing when its own target is null.
		InstanceMenuItem menuItem = (InstanceMenuItem)e.getSource();	
		int actionID = parent.skin.skinMenu.getMenuItemID(menuItem);
		Object obj = menuItem.getClientProperty(NODE_PROPERTY);		
		SearchObject obj2 = null;
		SearchHit obj3 = null;
		
		if(obj instanceof SearchObject) obj2 = (SearchObject)obj;
		if(obj instanceof SearchHit) obj3 = (SearchHit)obj;			

		performAction(actionID, obj3, obj2);
	}
	
	
	
	public void valueChanged(TreeSelectionEvent arg0) {
		// Any selection change refreshes the window's controls.
		searchPanel.refreshControls();		
	}
}



private class SearchResultAction implements Runnable {

	/**
	 * Same values as the outer constants, which these shadow inside the switch.
	 */
	private static final int ADD_ZONE = 0;
	private static final int ADD_PLACEHOLDER = 1;
	private static final int ADD_SEARCH = 2;
	
	private SearchHit hit = null;
	private SearchObject searchObject = null;
	private int action = -1;
	
	public SearchResultAction(int action, SearchHit hit, SearchObject searchObject){
		this.action = action;
		this.hit = hit;
		this.searchObject = searchObject;		
	}
	
	public void run() {
	
		try {
			
			switch(action) {
	
				case ADD_ZONE:
					// Counts the hit on its search, appends it last under the search node, and
					// expands that node only when this is its first child, so later hits do not
					// re-expand a search the user collapsed.
					hit.getSearch().resultCount++;
					DefaultMutableTreeNode node = hit.getSearch().getTreeNode();
					treeModel.insertNodeInto(hit.getTreeNode(), node, node.getChildCount());
					if(node.getChildCount() == 1)
						expandPath(new TreePath(node.getPath()));					
					break;			
	
				case ADD_PLACEHOLDER:
					node = searchObject.getTreeNode();
				
					// The placeholder is added only to a search node with no children, so it never
					// sits beside hits or a second placeholder.
					if(node.getChildCount() == 0) {
						DefaultMutableTreeNode noNode = new DefaultMutableTreeNode(parent.skin.findStringTableEntry("search.no.zones.found"));
						treeModel.insertNodeInto(noNode, node, node.getChildCount());
						expandPath(new TreePath(node.getPath()));
					}
					break;

				case ADD_SEARCH:
					// A new search goes to index 0 so the newest is on top. It then becomes the
					// selection, which fires valueChanged.
					treeModel.insertNodeInto(searchObject.getTreeNode(), rootNode, 0);
					expandPath(new TreePath(getModel().getRoot()));
					setSelectionPath(new TreePath(searchObject.getTreeNode().getPath()));
					break;

				// Remove closes the search, then detaches its node and drops it from the window's
				// registry.
				case ACTION_REMOVE:
					if(searchObject != null){
						searchObject.setClosed(true);
						treeModel.removeNodeFromParent(searchObject.getTreeNode());
						searchPanel.registry.removeSearch(searchObject.getSearchID());
					}
				break;

				case ACTION_STOP:
					if(searchObject != null){
						searchObject.setClosed(true);
						// Stop keeps the node but tells the model it changed so the row is
						// redrawn, then updates the window's description.
						treeModel.nodeChanged(searchObject.getTreeNode());
						searchPanel.refreshDescription(searchObject);
					}
				break;

				case ACTION_OPEN:
					if(hit != null){
						parent.getLiveFrame().openUrl(hit.getSearchUrl());
					}
				break;

				case ACTION_CLEAR:
					// Clear closes and removes every search id in the registry, and the loop's
					// searchObject shadows the field. It ends with refreshControls, since the
					// removals can drop the selection.
					int[] ids = searchPanel.registry.getSearchIds();
					
					for(int i=0; i<ids.length; i++){
						
						SearchObject searchObject = searchPanel.registry.getSearch(ids[i]);

						if(searchObject != null){
							searchObject.setClosed(true);
							treeModel.removeNodeFromParent(searchObject.getTreeNode());
							searchPanel.registry.removeSearch(searchObject.getSearchID());
						}
					}

					searchPanel.refreshControls();
				break;
			}
		}catch(Throwable t) {
			// Any failure, including an Error, is printed and swallowed so it does not reach the
			// event thread or the waiting caller.
			t.printStackTrace();
		}
	}
}}
