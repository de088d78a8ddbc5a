/*
 * Swing tree that shows the session's contacts, ban records, zone entries and subscriber nodes,
 * and swaps between a flat and a grouped ContactTreeModel. It turns toolbar buttons, action
 * strings and popup menus into edits of the selected session's NetworkTreeModel. Menu items carry
 * an ACTION_ tag and their target under NODE_KEY, plus a destination group under GROUP_KEY; the
 * work then starts on a new ContactMenuActionThread or ContactMenuWorker. Nothing paints and no
 * action starts until lockEstablished, the GenericTreeLock callback, has set populated, and
 * setTreeModel must supply the shared model before that lock can be requested. The
 * contact-management methods (addContact, removeContact, moveNode, banPeer, renameContact) wrap
 * multi-step edits in the server's beginBatch/endBatch and post FriendEvent or BanEvent notices.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenu;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.ImageTools;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.dnd.Autoscroll;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import qnext.client.dialog.AddPeerDialog;
import qnext.client.dialog.AlertDialog;
import qnext.client.events.BanEvent;
import qnext.client.events.FriendEvent;
import qnext.client.implement.PeerNodeMenu;
import qnext.client.properties.PropertyRegister;
import qnext.client.server.PeerThread;
import qnext.client.server.PeerWrapper;
import qnext.client.server.QNextServer;
import qnext.client.server.ServiceManager;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.NodeEntry;
import qnext.client.user.NodeEvent;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;
import qnext.client.user.UserAccount;
import qnext.client.user.Zone;
import qnext.client.zone.ZoneExtension;
import qnext.gui.TreeKeyHandler;

/**
 * Contact Tree manages generic tree model and provides user interface behavior for
 * ContactTreeModel instances assigned to it.
 */
public class ContactTree extends InstanceTree
    implements PropertyRegister.PropertyListener,
      GenericTreeModel.GenericTreeLock, Autoscroll {

  /**
   * Action tags handed to createMenuItem and to startNodeAction, startZoneAction and
   * startExternalAction; they fall in ranges: 0 to 20 for node and ban actions, 30s for zones, 40s
   * for external subscribers and 60 for peer properties.
   */
  public static final int ACTION_NEW                 = 0;
  public static final int ACTION_REMOVE              = 1;
  public static final int ACTION_RENAME              = 2;
  public static final int ACTION_PROPERTIES          = 3;
  public static final int ACTION_RECONNECT           = 4;
  public static final int ACTION_BAN                 = 5;
  public static final int ACTION_UNBAN               = 6;
  public static final int ACTION_MOVE_TO_FRIENDS     = 7;
  public static final int ACTION_BAN_PROPERTIES      = 8;
  public static final int ACTION_BAN_RENAME          = 9;
  public static final int ACTION_RECEIVE             = 10;
  public static final int ACTION_ZONE_OPEN           = 11;
  public static final int ACTION_VIEW_FLAT           = 12;
  public static final int ACTION_VIEW_GROUP          = 13;
  public static final int ACTION_ADD_GROUP           = 14;
  public static final int ACTION_MOVE_TO_GROUP       = 15;
  public static final int ACTION_COPY_TO_GROUP       = 16;
  public static final int ACTION_BAN_MOVE_TO_GROUP   = 17;
  public static final int ACTION_SET_STATUS          = 18;
  public static final int ACTION_UNUSED_19           = 19;
  public static final int ACTION_CLEAR_AVATAR        = 20;

  /**
   * Zone actions; createZoneMenu offers rename, remove and edit only for zones owned by the active
   * account.
   */
  public static final int ACTION_ZONE_RENAME         = 30;
  public static final int ACTION_ZONE_REMOVE         = 31;
  public static final int ACTION_ZONE_EDIT           = 32;

  /**
   * External-subscriber actions, used by createExternalFriendMenu and by the '.external' action
   * strings in performAction.
   */
  public static final int ACTION_EXTERNAL_MESSAGE    = 40;
  public static final int ACTION_EXTERNAL_ADD        = 41;
  public static final int ACTION_EXTERNAL_REMOVE     = 42;
  public static final int ACTION_EXTERNAL_RENAME     = 43;
  public static final int ACTION_EXTERNAL_PROPERTIES = 44;
  public static final int ACTION_EXTERNAL_RECEIVE    = 45;
  public static final int ACTION_EXTERNAL_MOVE       = 46;

  /**
   * In this file only createPeerNodeMenu uses this tag.
   */
  public static final int ACTION_PEER_PROPERTIES     = 60;

  /**
   * Client-property key under which menu items carry their target: a node, ban record, zone entry
   * or, in buildPopupMenu, an int context array.
   */
  public static final String NODE_KEY                = "node";

  /**
   * Client-property key for the destination group node that addGroupItems stores on each Move To
   * or Copy To item.
   */
  protected static final String GROUP_KEY            = "group";

  /**
   * Indexes into toolButtons; TOOL_COUNT sizes that array, so a new tool needs an index below
   * TOOL_COUNT and a larger TOOL_COUNT.
   */
  private static final int TOOL_NEW                  = 0;
  private static final int TOOL_REMOVE               = 1;
  private static final int TOOL_BAN                  = 2;
  private static final int TOOL_RENAME               = 3;
  private static final int TOOL_RECONNECT            = 4;
  private static final int TOOL_PROPERTIES           = 5;
  private static final int TOOL_ACT_PROXY            = 6;
  private static final int TOOL_USE_PROXY            = 7;
  private static final int TOOL_UNBAN                = 8;
  private static final int TOOL_MOVE_TO_FRIENDS      = 9;
  private static final int TOOL_DISCONNECT           = 10;
  private static final int TOOL_COUNT                = 11;

  /**
   * Filled in the constructor with two view models: index 0 is the FlatModel and index 1 the
   * GroupModel. switchModel, lockEstablished and removeContact walk all of them.
   */
  private ContactTreeModel[] models                  = new ContactTreeModel[0];
  /**
   * Shared data model installed by setTreeModel and null until then, so acquireLock,
   * updateLastSeen and setExternalGroup need setTreeModel to have run first.
   */
  private GenericTreeModel treeModel          = null;

  private QNextServer client                         = null;
  private ContactTreeListener treeListener      = new ContactTreeListener(this);
  private ContactTreeCellRenderer renderer;
  private ContactTreeCellEditor editor;
  private ContactKeyListener keyHandler              = new ContactKeyListener(this);
  /**
   * Set to true by lockEstablished; while false, paintComponent draws nothing and the
   * start...Action methods drop their requests.
   */
  private boolean populated                          = false;
  /**
   * Gate for processNextEvent, which returns at once while this is false.
   */
  private boolean processEvents                      = false;
  /**
   * Skinned toolbar buttons found by id in the constructor; every slot stays null when no frame
   * was given, and setToolEnabled skips null slots.
   */
  private InstanceQuery[] toolButtons                = new InstanceQuery[TOOL_COUNT];
  /**
   * Read at construction: 'flat', in any letter case, starts in the flat view, and any other value
   * starts in the group view.
   */
  public static String defaultView                   = "group";
  /**
   * Band in pixels (top 12, left 8, bottom 12, right 8) inside the visible rectangle where a drag
   * point causes scrolling; getAutoscrollInsets and autoscroll both use it, so the two agree.
   */
  private static final Insets autoscrollMargin       = new Insets(12,8,12,8);
  /**
   * Created on the first showProperties call and reused afterwards.
   */
  private AddPeerDialog propertiesDialog             = null;
  private SkinFrame frame;

  /**
   * Creates tree component using given frame, peer client, tree instance information, frame tree
   * and a set of insets.
   */
  public ContactTree(QNextServer client, SkinFrame frame, ComponentTree instance,
      FrameTree parent, Insets insets) {

    super(frame, instance, parent, insets);

    setSelectionBackground(client.skin.resolveColor("Contact.Selection", getSelectionBackground()));

    this.frame = frame;
    this.client = client;

    putClientProperty("JTree.lineStyle", "None");
    renderer = new ContactTreeCellRenderer(this);
    editor = new ContactTreeCellEditor(this, renderer);

    disableToggleByClass(PeerNodeClient.class);

    // Without a frame the tree gets no toolbar buttons, selection mode, renderer, editor or mouse
    // listeners; only the toolbar update, property registration, key handler and models below are
    // set up.
    if(frame != null) {
      toolButtons[TOOL_NEW]              =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.new");

      toolButtons[TOOL_REMOVE]           =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.remove");

      toolButtons[TOOL_BAN]              =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.ban");

      toolButtons[TOOL_RENAME]           =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.rename");

      toolButtons[TOOL_RECONNECT]        =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.reconnect");

      toolButtons[TOOL_PROPERTIES]       =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.properties");

      toolButtons[TOOL_ACT_PROXY]        =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.actproxy");

      toolButtons[TOOL_USE_PROXY]        =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.useproxy");

      toolButtons[TOOL_UNBAN]            =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.unban");

      toolButtons[TOOL_MOVE_TO_FRIENDS]  =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.movetofriends");

      toolButtons[TOOL_DISCONNECT]       =
          frame.getSkinContentPane().findComponent("MAIN.friend.tool.disconnect");

      getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      setRootVisible(false);
      setShowsRootHandles(true);

      setCellRenderer(renderer);
      setCellEditor(editor);
      // An edit interrupted by a selection or model change is stopped, so the typed text is
      // committed rather than dropped.
      setInvokesStopCellEditing(true);

      addMouseMotionListener(treeListener);
      addMouseListener(treeListener);
      addTreeSelectionListener(treeListener);
      setEditable(true);

      /*
       * Install the contact mouse handler ahead of the mouse listeners already registered
       * on the tree.
       */
      MouseListener[] listeners = getMouseListeners();

      // AWT delivers mouse events in the order listeners were added, so the listeners already
      // present, including treeListener, are removed and added back after ContactTreeMouseHandler
      // so that it is called first.
      for(int i = 0; i < listeners.length; i++) {
        removeMouseListener(listeners[i]);
      }

      addMouseListener(new ContactTreeMouseHandler(this));

      for(int i = 0; i < listeners.length; i++) {
        addMouseListener(listeners[i]);
      }
    }

    // Runs before any model is set, so with nothing selected it enables only the new tool and
    // disables the tools that need a selection.
    updateToolbar();
    // Registers this tree for PropertyRegister callbacks, which land in propertyActionPerformed
    // and isPropertyEnabled.
    PropertyRegister.add(this, this);
    addKeyListener(new TreeKeyHandler(this, keyHandler));
    models = new ContactTreeModel[2];

    /*
     * Create flat and group models
     */
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(new TreeLabel("Root", false));
    // Each model gets its own root node, so the flat and group views keep separate structures side
    // by side.
    models[0] = new FlatModel(this, frame, root);

    root = new DefaultMutableTreeNode(new TreeLabel("Root", false));
    models[1] = new GroupModel(this, frame, root);

    if(defaultView.equalsIgnoreCase("flat")) {
      setModel(models[0]);
    } else { // default to group view
      setModel(models[1]);
    }
  }

  /**
   * Has the current model send node-changed notices starting at its root; the parent listener
   * added in setTreeModel calls this when the parent is shown or resized.
   */
  private void refreshModel() {
    ContactTreeModel model = (ContactTreeModel)getModel();
    model.notifyNodesChanged((DefaultMutableTreeNode)model.getRoot());
  }

  /*
   * Support methods
   */

  public ContactTreeListener getTreeListener() {
    return treeListener;
  }

  protected SkinFrame getSkinFrame() {
    return frame;
  }

  /**
   * Tooltip text is the same text the contact renderer draws for the node.
   */
  public String getToolTip(Object obj) {
    return renderer.contactRenderer.getNodeText(obj);
  }

  /**
   * A left-button event that is also the platform popup trigger does not count as a left click.
   */
  protected static boolean isLeftClick(MouseEvent event) {
    return !event.isPopupTrigger() && SwingUtilities.isLeftMouseButton(event);
  }

  /*
   * Autoscroll supporting methods
   */

  public Insets getAutoscrollInsets() {
    // Insets are measured from the tree's full bounds, so the band lands at the edges of the
    // visible part. Example: a 200x600 tree showing x 0, y 100, 200x300 gives top 100+12=112, left
    // 0+8=8, bottom 600-100-300+12=212, right 200-0-200+8=8, which is a 12-pixel band at the top
    // and bottom of the view and 8 pixels at the sides.
    Rectangle visible = getVisibleRect();
    Dimension size    = getSize();

    /*
     * Create larger autoscroll margin
     */
    return new Insets(visible.y + autoscrollMargin.top,
      visible.x + autoscrollMargin.left,
      size.height - visible.y - visible.height + autoscrollMargin.bottom,
      size.width - visible.x - visible.width + autoscrollMargin.right);
  }

  /**
   * Each call moves the enclosing JScrollPane one unit increment toward each margin band the point
   * lies in, so a corner point scrolls both bars. Nothing happens when the tree has no JScrollPane
   * ancestor.
   */
  public void autoscroll(Point point) {
    JScrollPane scrollPane = (JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this);

    if(scrollPane != null) {
      JScrollBar scrollH = scrollPane.getHorizontalScrollBar();
      JScrollBar scrollV = scrollPane.getVerticalScrollBar();
      Rectangle grid = getVisibleRect();

      // The point is compared in tree coordinates against the visible rectangle, the same band
      // getAutoscrollInsets reports; getUnitIncrement(-1) asks for the step size when scrolling
      // toward smaller values.
      if(point.x <= grid.x + autoscrollMargin.left) {
        scrollH.setValue(scrollH.getValue() - scrollH.getUnitIncrement(-1));
      }

      if(point.y <= grid.y + autoscrollMargin.top) {
        scrollV.setValue(scrollV.getValue() - scrollV.getUnitIncrement(-1));
      }

      if(point.x >= grid.x + grid.width - autoscrollMargin.right) {
        scrollH.setValue(scrollH.getValue() + scrollH.getUnitIncrement(1));
      }

      if(point.y >= grid.y + grid.height - autoscrollMargin.bottom) {
        scrollV.setValue(scrollV.getValue() + scrollV.getUnitIncrement(1));
      }
    }
  }

  /**
   * Makes three thumbnails of an image file, stores them as the current session's avatar, saves
   * the store, updates the skin's account avatar images and pushes a peer update. Returns false
   * only when the file extension is not an image type.
   */
  public boolean setAvatarFromFile(File selection) {
    String ext = FileTools.getExtension(selection);

    if(ImageTools.isImageFile(ext)) {
      // The 30x24, 60x48 and 120x96 thumbnails become the small, medium and large avatars, in that
      // order, both in the store and on the skin's AccountAvatarSmall, AccountAvatar and
      // AccountAvatarLarge images.
      ImageIcon small  = ImageTools.createThumbnail(selection, 30, 24);
      ImageIcon medium = ImageTools.createThumbnail(selection, 60, 48);
      ImageIcon large  = ImageTools.createThumbnail(selection, 120, 96);

      // All three thumbnails must exist; if any is null, the stored avatar and the skin images
      // stay as they were and no peer update is pushed.
      if(small != null && medium != null && large != null) {
        /*
         * All images converted, assign new avatar to account
         */
        PeerDescriptionStore.setAvatars(client.getUserAccounts().getCurrentSessionId(), small, medium, large, true);
        PeerDescriptionStore.saveAvatarToFile(client);
        invalidate();

        client.getSkinAccess().setImage("AccountAvatarSmall", small, false);
        client.getSkinAccess().setImage("AccountAvatar", medium, false);
        client.getSkinAccess().setImage("AccountAvatarLarge", large, false);
        client.getSkinAccess().refresh();

        /*
         * Signal peers about the avatar change
         */
        client.getUserAccounts().getSelectedSession().pushPeerUpdate(true);
      }

      return true;
    }

    return false;
  }

  protected QNextServer getServer() {
    return client;
  }

  /**
   * Does nothing when the current model already has this exact class. Otherwise the swap runs
   * later through Toolbox.invokeLater, refreshes the new model and saves its display name as the
   * session's current view.
   */
  protected void switchModel(final Class type) {
    if(getModel().getClass() == type) {
      return;
    }

    Toolbox.invokeLater(new Runnable() {

      public void run() {
        // Matching uses the exact class, so only the first model whose getClass equals the type is
        // chosen; a subclass would not match.
        for(int i = 0; i < models.length; i++) {
          if(models[i].getClass() == type) {
            setModel(models[i]);
            models[i].refreshTree();
            client.getUserAccounts().getSelectedSession().serverOptions.setCurrentView(models[i].getDisplayName());
            break;
          }
        }
      }
    });
  }

  /*
   * Called once the lock on the tree model is established; forwards to all models.
   */
  public synchronized void lockEstablished(Object owner) {
    // The tree is marked populated only after every model has received the lock owner, so painting
    // and actions start with both views ready. Synchronized on this tree, together with
    // acquireLock and setTreeModel.
    for(int i = 0; i < models.length; i++) {
      models[i].lockEstablished(owner);
    }

    populated = true;
  }

  protected GenericTreeModel getTreeModel() {
    return treeModel;
  }

  /*
   * Request a lock on the tree model
   */
  public synchronized void acquireLock() {
    // Needs setTreeModel to have run, because treeModel is null before that.
    treeModel.establishLock(this, null);
  }

  /**
   * Installs the shared model, refreshes the renderer's contacts, adds drag-and-drop handlers,
   * requests the lock and hides the horizontal scroll bar. The tree must already sit inside a
   * JScrollPane, because the ancestor lookup is cast and used without a null check.
   */
  public synchronized void setTreeModel(GenericTreeModel model) {
    treeModel = model;
    renderer.refreshContacts();
    /*
     * Drag and drop support
     */
    setDropTarget(new PeerTreeDropTarget(client, this));
    setTransferHandler(new PeerTransferHandler(this));

    treeModel.establishLock(this, null);

    /*
     * Disable the horizontal scroll bar
     */
    ((JScrollPane)SwingUtilities.getAncestorOfClass(JScrollPane.class, this))
      .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    // The refresh hooks go on the parent only if the tree already has one when this runs.
    if(getParent() != null) {
      getParent().addComponentListener(new ComponentAdapter() {
        /*
         * Refresh nodes when the parent is shown
         */
        public void componentShown(ComponentEvent event) {
          refreshModel();
        }

        /*
         * Refresh nodes when the parent is resized
         */
        public void componentResized(ComponentEvent event) {
          refreshModel();
        }
      });
    }
  }


  /**
   * Select the user node for the given zone in the current model.
   */
  public void refreshNode(Zone zone) {
    ((ContactTreeModel)getModel()).selectUserNode(zone);
  }

  /**
   * Dispatches one pending node event per call, walking visible peers in list order and each
   * peer's events by index, and marks that event processed so the next call moves on. Once every
   * event is processed, all flags are cleared and the walk starts over, so repeated calls cycle
   * through the events in turn.
   */
  public void processNextEvent() {
    if(!processEvents) {
      return;
    }

    // Every element is cast to PeerNodeClient, so getVisibleNodes must return only those.
    ArrayList list = client.getUserAccounts().getSelectedSession().getPeers().getVisibleNodes(true, true);

    /*
     * Find the first unprocessed event, mark it processed and dispatch it.
     */
    for(int i = 0; i < list.size(); i++) {
      PeerNodeClient node = (PeerNodeClient)list.get(i);
      int count           = node.childList.size();

      for(int j = 0; j < count; j++) {
        NodeEvent event = node.childList.getEvent(j);

        if(event != null) {
          if(!event.getEventProcessed()) {
            // The flag is set before dispatching, so a dispatch that calls back into
            // processNextEvent moves to the next event instead of repeating this one.
            node.childList.setEventFlag(event, true);
            client.dispatchNodeEvent(node, event);
            return;
          }
        }
      }
    }

    /*
     * All events have been processed: reset their processed flags and start over.
     */
    boolean result = false;

    // Reached only when no unprocessed event was found. Example: one peer with events A and B,
    // both processed: both flags are cleared, result becomes true and the recursive call
    // dispatches A. With no events at all, result stays false and the method ends without
    // recursing.
    for(int i = 0; i < list.size(); i++) {
      PeerNodeClient node = (PeerNodeClient)list.get(i);
      int count           = node.childList.size();

      for(int j = 0; j < count; j++) {
        NodeEvent event = node.childList.getEvent(j);

        if(event != null) {
          node.childList.setEventFlag(event, false);
          result = true;
        }
      }
    }

    if(result) { // at least one event reset, do another pass
      processNextEvent();
    }
  }

  /**
   * Check if the tree model lock has been established.
   *
   * @return If the lock has been established, return true.
   */
  /**
   * Selects and shows the first row of the node with the given id.
   */
  public void selectNode(int nodeId) {
    // Only rows currently laid out are searched, so a node inside a collapsed parent is not found
    // and the selection stays unchanged.
    for(int row = 0; row < getRowCount(); row++) {
      TreePath path = getPathForRow(row);
      Object last = path.getLastPathComponent();
      if(last instanceof DefaultMutableTreeNode) {
        Object user = ((DefaultMutableTreeNode)last).getUserObject();
        if(user instanceof ClientTreeNode && ((ClientTreeNode)user).getNodeId() == nodeId) {
          setSelectionPath(path);
          scrollPathToVisible(path);
          return;
        }
      }
    }
  }

  /**
   * Builds the popup menu of a node's action bar: its Properties item carries the context (context[0] is
   * the icon, context[1] the node id) that the listener reads back from the item's "node" property.
   */
  public SkinPopupMenu buildPopupMenu(Object listener, int[] context) {
    // Returns null when the listener is not an ActionListener, as the other menu builders that
    // take an Object listener do.
    if(!(listener instanceof ActionListener)) {
      return null;
    }
    SkinPopupMenu menu = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);
    InstanceMenuItem item = createMenuItem(menu, (ActionListener)listener, "Menu.Friend.Properties", ACTION_PROPERTIES);
    // The item holds a reference to the context array itself, so later changes to the array are
    // seen when the item fires.
    item.putClientProperty(NODE_KEY, context);
    return menu;
  }

  public boolean isPopulated() {
    return populated;
  }

  /**
   * While populated is false nothing is painted at all, background included.
   */
  public void paintComponent(Graphics graphics) {
    if(!populated) {
      return;
    }

    super.paintComponent(graphics);
  }

  /**
   * Enables or disables the skinned component behind a tool slot; empty slots are ignored.
   */
  private void setToolEnabled(int tool, boolean state) {
    if(toolButtons[tool] != null) {
      Component button = toolButtons[tool].getBaseComponent();
      button.setEnabled(state);
    }
  }

  /**
   * Builds the state string for the skin's performStateAction: 'SelectedFriend=' followed by none,
   * ban, group, online, visitor or offline, with '.external' appended for subscriber nodes.
   * Example: an offline SubscriberNode gives 'SelectedFriend=offline.external', and a known online
   * peer gives 'SelectedFriend=online'.
   */
  public String getSelectionState() {
    String prefix = "SelectedFriend=";
    String result;
    // The no-argument getSelectedContact returns only PeerNodeClient or SubscriberNode objects, so
    // a selected plain ClientTreeNode, such as a group made by addGroup, gives
    // 'SelectedFriend=none'.
    ClientTreeNode selected = getSelectedContact();
    PeerList.Peer ban = getSelectedBan();

    if(selected == null) {
      if(ban == null) {
        result = prefix+"none";
      } else {
        result = prefix+"ban";
      }
    } else {
      if(selected.isGroupNode()) {
        result = prefix+"group";
      } else if(selected.isOnline()) {
        // An online node that is not known reports as visitor.
        if(selected.isKnown()) {
          result = prefix+"online";
        } else {
          result = prefix+"visitor";
        }
      } else {
        result = prefix+"offline";
      }

      if(selected instanceof SubscriberNode) {
        result += ".external";
      }
    }

    return result;
  }

  /**
   * Recomputes each toolbar button's enabled state from the current selection, then passes
   * getSelectionState to the skin. The local client is the selected peer and shadows the server
   * field, so the server is reached as this.client here.
   */
  public void updateToolbar() {
    PeerNodeClient client = getSelectedClient();
    PeerList.Peer ban     = getSelectedBan();

    setToolEnabled(TOOL_NEW, true);

    if(client == null) {
      setToolEnabled(TOOL_REMOVE, false);
      setToolEnabled(TOOL_BAN, false);
      setToolEnabled(TOOL_RENAME, ban != null);
      setToolEnabled(TOOL_RECONNECT, false);
      setToolEnabled(TOOL_DISCONNECT, false);
      setToolEnabled(TOOL_ACT_PROXY, false);
      setToolEnabled(TOOL_USE_PROXY, false);
      setToolEnabled(TOOL_MOVE_TO_FRIENDS, ban != null);
    } else {
      // The session's own node (id equal to getCurrentSessionId) has the remove, ban and both
      // proxy tools disabled; remove and the proxy tools also need a known contact.
      setToolEnabled(TOOL_REMOVE, client.getNodeId() != this.client.getUserAccounts().getCurrentSessionId() && client.isKnown());
      setToolEnabled(TOOL_BAN, client.getNodeId() != this.client.getUserAccounts().getCurrentSessionId());
      setToolEnabled(TOOL_RENAME, client.isKnown());
      setToolEnabled(TOOL_RECONNECT, client.isKnown());
      // Disconnect and move-to-friends are enabled only for unknown nodes, while rename and
      // reconnect need a known one.
      setToolEnabled(TOOL_DISCONNECT, !client.isKnown());
      setToolEnabled(TOOL_ACT_PROXY, client.getNodeId() != this.client.getUserAccounts().getCurrentSessionId() && client.isKnown());
      setToolEnabled(TOOL_USE_PROXY, client.getNodeId() != this.client.getUserAccounts().getCurrentSessionId() && client.isKnown());
      setToolEnabled(TOOL_MOVE_TO_FRIENDS, !client.isKnown());
    }

    setToolEnabled(TOOL_UNBAN, ban != null);
    // This button needs a selected peer or ban record; a selected zone entry leaves it disabled.
    setToolEnabled(TOOL_PROPERTIES, client != null || ban != null);

    // The state action is skipped when the server or its skin is null.
    if(this.client != null && this.client.skin != null) {
      this.client.skin.performStateAction(getSelectionState());
    }
  }

  /**
   * PropertyRegister callback: it runs the same 'properties' action as the toolbar, so
   * performAction decides between a zone, peer or ban target.
   */
  public void propertyActionPerformed(Component comp) {
    performAction("properties");
  }

  /**
   * Returns true when a peer, ban record or zone entry is selected, and false for any other
   * selection or none.
   */
  public boolean isPropertyEnabled(Component comp) {
    if(getSelectedClient() != null) {
      return true;
    }

    if(getSelectedBan() != null) {
      return true;
    }

    if(getSelectedZone() != null) {
      return true;
    }

    return false;
  }

  /**
   * Maps an action string to a start method after reading the selection once; unknown strings do
   * nothing. Node actions get the selected peer and ban record, external actions get the selected
   * SubscriberNode (null for any other selection), and 'properties' prefers a selected zone entry.
   */
  public void performAction(String action) {
    PeerNodeClient selectedClient   = getSelectedClient();
    PeerList.Peer selectedBan       = getSelectedBan();
    ClientTreeNode selectedContact  = getSelectedContact();
    SubscriberNode selectedExternal = null;
    NodeEntry selectedZone          = getSelectedZone();

    if(selectedContact instanceof SubscriberNode) {
      selectedExternal = (SubscriberNode)selectedContact;
    }

    if(action.equals("new")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_NEW);
    } else if(action.equals("receive")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_RECEIVE);
    } else if(action.equals("remove")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_REMOVE);
    } else if(action.equals("ban")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_BAN);
    } else if(action.equals("rename")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_RENAME);
    } else if(action.equals("reconnect")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_RECONNECT);
    } else if(action.equals("disconnect")) {
      // 'disconnect' starts the same ACTION_RECONNECT tag as 'reconnect'; createPeerMenu uses that
      // tag for its Disconnect item as well.
      startNodeAction(null, selectedClient, selectedBan, ACTION_RECONNECT);
    } else if(action.equals("unban")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_UNBAN);
    } else if(action.equals("group")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_VIEW_GROUP);
    } else if(action.equals("flat")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_VIEW_FLAT);
    } else if(action.equals("addgroup")) {
      startNodeAction(null, selectedClient, selectedBan, ACTION_ADD_GROUP);
    } else if(action.equals("properties")) {
      if(selectedZone != null) {
        startZoneAction(selectedZone, ContactTree.ACTION_PROPERTIES);
      } else {
        startNodeAction(null, selectedClient, selectedBan, ACTION_PROPERTIES);
      }
    } else if(action.equals("event")) { // custom action event
      processNextEvent();
    } else if(action.equals("movetofriends")) {
      // For a ban record this starts ACTION_MOVE_TO_FRIENDS; otherwise it starts ACTION_REMOVE for
      // the selected peer, the same tag createPeerMenu puts on its Move To Friends item.
      if(selectedBan != null) {
        startNodeAction(null, selectedClient, selectedBan, ACTION_MOVE_TO_FRIENDS);
      } else {
        startNodeAction(null, selectedClient, selectedBan, ACTION_REMOVE);
      }
    } else if(action.equals("new.external")) {
      // selectedExternal may be null here; startExternalAction passes it on without a check.
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_ADD);
    } else if(action.equals("remove.external")) {
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_REMOVE);
    } else if(action.equals("rename.external")) {
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_RENAME);
    } else if(action.equals("message.external")) {
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_MESSAGE);
    } else if(action.equals("properties.external")) {
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_PROPERTIES);
    } else if(action.equals("receive.external")) {
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_RECEIVE);
    } else if(action.equals("movetofriends.external")) {
      startExternalAction(null, selectedExternal, ACTION_EXTERNAL_MOVE);
    }
  }

  /**
   * Pass a zone entry node together with its parent peer node to the server.
   */
  protected void showNodeZoneProperties(DefaultMutableTreeNode treeNode) {
    // Each guard returns silently: no node, a user object that is not a zone entry, or no parent.
    // The parent's user object is then cast to PeerNodeClient, so a zone entry must sit directly
    // under a peer node.
    if(treeNode == null) {
      return;
    }

    if(!(treeNode.getUserObject() instanceof NodeEntry)) {
      return;
    }

    DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)treeNode.getParent();
    if(parentTreeNode == null) {
      return;
    }

    NodeEntry zone = (NodeEntry)treeNode.getUserObject();
    PeerNodeClient parent = (PeerNodeClient)parentTreeNode.getUserObject();

    // Opens the properties for the zone under its parent peer.
    client.showNodeProperties(parent, zone, null);
  }

  /**
   * Run a node action on a worker thread if the tree is populated.
   */
  protected void startNodeAction(ClientTreeNode node, ClientTreeNode target, PeerList.Peer ban, int action) {
    // Before lockEstablished has run, the request is dropped, not queued. Each call starts a new
    // ContactMenuActionThread, so the action runs off the caller's thread.
    if(isPopulated()) {
      new ContactMenuActionThread(this, node, target, ban, null, action).start();
    }
  }

  /**
   * Perform zone action specified on zone tree entry.
   */
  protected void startZoneAction(NodeEntry zoneEntry, int action) {
    if(isPopulated()) {
      new ContactMenuActionThread(this, null, null, null, zoneEntry, action).start();
    }
  }

  /**
   * Perform action on selected external node.
   */
  protected void startExternalAction(ClientTreeNode node, SubscriberNode external, int action) {
    if(isPopulated()) {
      // External actions run on a new ContactMenuWorker rather than a ContactMenuActionThread,
      // under the same populated check.
      new ContactMenuWorker(this, node, external, action).start();
    }
  }

  /*
   * Editing is only started through startEditingOnEdt; the standard entry point is disabled.
   */

  private void startEditingNow(TreePath path) {
    // The only route to the inherited startEditingAtPath, since this class overrides that method
    // with an empty body.
    super.startEditingAtPath(path);
  }

  /**
   * Runs through Toolbox.invokeAndWait, so the caller waits until the editor is open, its text is
   * selected and the tree is repainted.
   */
  public void startEditingOnEdt(final TreePath path, boolean now) {
    Toolbox.invokeAndWait(new Runnable() {

      public void run() {
        startEditingNow(path);
        ((ContactTreeCellEditor)getCellEditor()).selectEditorText();
        repaint();
      }
    });
  }

  /**
   * Empty override: callers of the public JTree method get no editor, and editing opens only
   * through startEditingOnEdt.
   */
  public void startEditingAtPath(TreePath path) {}

  /*
   * Peer functions
   */

  /**
   * Handle alwaysOnTop flag, sets last update of online-only nodes of a specified type
   */
  public void updateLastSeen(int type) {
    // Nothing happens unless the session's alwaysOnTop flag is set. Each online node returned for
    // the type gets the current time as its last update and is resorted in the shared tree model,
    // which setTreeModel must have installed.
    if(client.getUserAccounts().getSelectedSession().isAlwaysOnTop()) {
      ArrayList clients = client.getUserAccounts().getSelectedSession().getPeers().getNodesOfType(type);

      for(int i = 0; i < clients.size(); i++) {
        ClientTreeNode node = (ClientTreeNode)clients.get(i);

        if(node.isOnline()) {
          node.setLastUpdate(System.currentTimeMillis());
          getTreeModel().resortNode(node.getTreeNode());
        }
      }
    }
  }

  /**
   * Depth-first search that returns true as soon as the node itself or any node below it is an
   * online, known client node; a subtree of groups and offline or unknown nodes gives false.
   */
  private boolean hasOnlineDescendant(ClientTreeNode node) {
    for(int i = 0; i < node.getChildCount(); i++) {
      if(hasOnlineDescendant(node.getChild(i))) {
        return true;
      }
    }

    if(node.isClientNode() && node.isOnline() && node.isKnown()) {
      return true;
    }

    return false;
  }

  /**
   * Shows a warning alert whose two options, continue and cancel, come from the skin's string
   * table. Callers go ahead only when it returns 0, the continue index, and treat any other value
   * as a refusal.
   */
  public static int confirmSecurityAlert(QNextServer client, String detail) {
    String[] options = {
        client.skin.findStringTableEntry("alert.continue"),
        client.skin.findStringTableEntry("alert.cancel")
    };

    return AlertDialog.doAlert(client, Skin.findImage("Common.Warning"),
      "notify", client.getMainFrame(), client.skin.findStringTableEntry("alert.for.security.reasons"),
        detail, options, 1);
  }

  /**
   * Clear the avatar of the specified node and notify peers.
   */
  public void refreshAvatar(ClientTreeNode node) {
    // A null node is ignored.
    if(node == null) {
      return;
    }

    // Only the AccountAvatar skin image is removed before the skin is refreshed.
    client.getSkinAccess().removeImage("AccountAvatar");
    client.getSkinAccess().refresh();

    // Clears the stored avatars for the node's id and saves the store, then has the peer tree
    // model announce the node change before the peer update is pushed.
    PeerDescriptionStore.setAvatars(node.getNodeId(), null, null, null, true);
    PeerDescriptionStore.saveAvatarToFile(client);

    client.getUserAccounts().getSelectedSession().getPeers().getTreeModel().nodeChanged(node.getTreeNode());

    client.getUserAccounts().getSelectedSession().pushPeerUpdate(true);
  }

  /**
   * Remove contact together with its child groups and peers. If ban is set, friend events
   * are posted for the removed nodes.
   */
  public void removeContact(ClientTreeNode node, boolean ban) {
    // Removes a node and its whole subtree inside one server batch. The confirmation is asked when
    // any known online client lies in the subtree; the recursive calls for child groups run the
    // same check, so they may ask again.
    ClientTreeNode parent = node.getParent();

    if(hasOnlineDescendant(node)) {
      /*
       * Confirm about removing nodes
       */
      String custom = Toolbox.replaceAll(client.skin.findStringTableEntry("node.removing"), "%1",
          node.getName());

      if(confirmSecurityAlert(client, custom) != 0) {
        return;
      }
    }

    // endBatch sits in the finally block, so the batch is closed even when a removal throws.
    client.beginBatch();

    try {
      // Every model is told through lockReleased before any link in the subtree changes.
      for(int i = 0; i < models.length; i++) {
        models[i].lockReleased(node);
      }

      // The children array is read once, and both loops below walk that same array.
      Object[] children = node.getChildren();

      /*
       * Remove child groups first
       */
      for(int i = 0; i < children.length; i++) {
        ClientTreeNode child = (ClientTreeNode)children[i];

        if(child.isGroupNode()) {
          removeContact(child, false);
        }
      }

      /*
       * Then remove child peers
       */
      for(int i = 0; i < children.length; i++) {
        ClientTreeNode child = (ClientTreeNode)children[i];

        // Each child peer is unlinked with the caller's ban flag, no prompt and no reconnect
        // inside removeNodeCore; its presence is then refreshed and reconnectNode is called here
        // instead.
        if(child instanceof PeerNodeClient) {
          removeNodeCore((PeerNodeClient)child, ban, false, false);
          child.presence.refreshNodes(true, true);
          client.reconnectNode(child);
        }
      }

      /*
       * Process parent after children nodes
       */
      removeNodeCore(node, ban, false, true);
    } finally {
      client.endBatch();
    }
  }

  /**
   * When warning is set, every known node that the peer list returns for the target's id is
   * removed first, with no prompt and no ban events, and the first failure returns false before
   * the target is handled. When warning is false, only the target is removed.
   */
  public boolean removeContactChecked(ClientTreeNode target, boolean ban, boolean warning) {
    if(warning) {
      /*
       * Process all remote nodes associated with physical node
       */
      ArrayList nodes = client.
          getUserAccounts().getSelectedSession().getPeers().getNodesOfType(target.getNodeId());

      for(int i = 0; i < nodes.size(); i++) {
        // This local client is a tree node and shadows the server field inside the loop.
        ClientTreeNode client = (ClientTreeNode)nodes.get(i);

        if(client.isKnown()) {
          if(!removeContactChecked(client, false, false)) {
            return false;
          }
        }
      }
    }

    // The target itself is removed with reconnect, and with the confirmation prompt when warning
    // is set.
    return removeNodeCore(target, ban, warning, true);
  }

  /**
   * Unlinks one node and returns true. It returns false with nothing changed when the node is
   * null, has the 0x20 flag bit or the user declines the prompt. Children are not visited here;
   * removeContact handles whole subtrees.
   */
  public boolean removeNodeCore(ClientTreeNode target, boolean banlist, boolean warning, boolean reconnect) {
    if(target == null) {
      return false;
    }

    // flag 0x20 protects the node from removal
    if((target.getFlags() & 0x20) != 0) {
      return false;
    }

    ClientTreeNode parent = target.getParent();

    // The prompt appears only when warning is set and the subtree holds a known online client.
    if(warning && hasOnlineDescendant(target)) {
      /*
       * Confirm about removing nodes
       */
      String custom = Toolbox.replaceAll(client.skin.findStringTableEntry("node.removing"), "%1",
          target.getName());

      if(confirmSecurityAlert(client, custom) != 0) {
        return false;
      }
    }

    NetworkTreeModel tally = client.
        getUserAccounts().getSelectedSession().getPeers();

    /*
     * Break connection to parent first
     */
    if(parent != null) {
      tally.linkNodesWithCheck(parent, target);
    }

    // Only client nodes are reconnected, and only when the caller asks; removeContact passes false
    // for child peers and reconnects them itself.
    if(target.isClientNode() && reconnect) {
      client.reconnectNode(target);
    }

    // The removal is announced only when no node with this id remains anywhere in the peer tree,
    // so removing one of several placements of the same peer stays silent.
    if(tally.findNodeByType(target.getNodeId()) == null) {
      client.dispatchNodeRemoved(target.getNodeId());
    }

    // Posts FriendEvent GROUP_REMOVED for group nodes and FRIEND_REMOVED for all others, and only
    // when banlist is set.
    if(banlist) {
      if(target.isGroupNode()) {
        client.eventHandler.postEvent(new FriendEvent(target.getNodeId(), FriendEvent.GROUP_REMOVED));
      } else {
        client.eventHandler.postEvent(new FriendEvent(target.getNodeId(), FriendEvent.FRIEND_REMOVED));
      }
    }

    return true;
  }

  /**
   * Links a node with the given id and label under parent, or under the default group, and returns
   * whether it is installed. The result is true when a node with that id already existed or a new
   * non-temporary node updated from the server; it is false for a duplicate under the parent or a
   * new temporary node. Example: adding id 500 to a group already holding 500 returns false at
   * once and posts nothing.
   */
  public boolean addContact(ClientTreeNode parent, String label, int nodeId, boolean notifyChange) {
    UserAccount account = client.getUserAccounts().getSelectedSession();
    NetworkTreeModel tally = account.getPeers();
    boolean installed = false;

    /*
     * Use main contacts folder as the default destination.
     */
    if(parent == null) {
      // The default group is found by its localized name from the string table; if no group has
      // that name, new contacts go under the friends node itself.
      parent = tally.getFriendsNode().
          findGroupByName(client.skin.findStringTableEntry("contacts.general"));

      if(parent == null) {
        // fall back to the friends node
        parent = account.getPeers().getFriendsNode();
      }
    }

    // The duplicate check covers this parent only; the same id may still be linked under other
    // groups.
    if(parent.findChildById(nodeId) != null) {
      return false;
    }

    // existing is read before getOrCreateNode runs, so it tells whether the id was already in the
    // peer tree before this call.
    ClientTreeNode existing  = tally.findNodeByType(nodeId);
    ClientTreeNode erClient = null;
    installed = existing != null;
    boolean temporary = TemporaryNode.isTemporaryId(nodeId);

    /*
     * Create the node as a temporary or a regular peer node
     */
    if(!temporary) {
      // The two calls differ only in their third argument, chosen by TemporaryNode.isTemporaryId.
      erClient = tally.getOrCreateNode(label, nodeId, 22, true);
    } else {
      erClient = tally.getOrCreateNode(label, nodeId, 4, true);
    }

    // The node is marked known whether it was found or created.
    erClient.setKnown(true);

    /*
     * Attach a newly created, non-temporary peer to the server
     */
    if(existing == null && !temporary) {
      // Only a brand-new, non-temporary node is cast to PeerNodeClient and updated from the
      // server, and that result becomes the return value.
      installed = ((PeerNodeClient)erClient).updateFromServer(client);
    }

    /*
     * link the nodes together in the user config tree
     */
    account.getPeers().linkNodes(parent, erClient);
    // The added node takes the place of the unknown one that a link which came first left in
    // Limbo, and that link is asked again for the zone list it ignored, as an opened address does.
    if(tally.getLimboNode().findChildById(nodeId) != null) {
      tally.removeNodeByType(nodeId);
      PeerThread link = erClient.presence.getIdleThread();
      if(link != null) link.sendObject(new PeerWrapper(17));
    }
    // Linking, registering and the FriendEvent FRIEND_ADDED below happen for every add that gets
    // past the duplicate check, whether or not attachTo succeeded.
    client.dispatchNodeAdded(nodeId);

    // With notifyChange set, a non-temporary node has its presence refreshed and is reconnected;
    // moveNode passes false and skips this.
    if(notifyChange && !temporary) {
      ClientTreeNode node = client.getUserAccounts().getSelectedSession().
        getPeers().findNodeByType(nodeId);
      if (node != null)
      node.presence.refreshNodes(true, true);

      client.reconnectNode(erClient);
    }

    client.eventHandler.postEvent(new FriendEvent(erClient.getNodeId(), FriendEvent.FRIEND_ADDED));

    // moveNode removes the original placement only when this result is true.
    return installed;
  }

  /**
   * Returns the string-table 'friend.new.group' name if no -103 node has it yet; otherwise it
   * returns that name with the first free numeric suffix, starting at 2. Example: with G and G(2)
   * taken, the loop tries G(2) and then returns G(3).
   */
  private String newGroupName() {
    UserAccount account = client.getUserAccounts().getSelectedSession();

    String grouping = client.skin.findStringTableEntry("friend.new.group");
    int num = 2;

    if(account.getPeers().findNode(-103, grouping) == null) {
      return grouping;
    }

    // The loop ends only when a free name is found; num has no upper bound.
    while(true) {
      String curName = grouping+"("+num+")";

      if(account.getPeers().findNode(-103, curName) == null) {
        return curName;
      }

      num++;
    }
  }

  /**
   * Creates a uniquely named group directly under the session's friends node and posts
   * GROUP_ADDED; no batch is opened here.
   */
  public void addGroup() {
    UserAccount account = client.getUserAccounts().getSelectedSession();

    ClientTreeNode parent = account.getPeers().getFriendsNode();

    /*
     * Make up group name and create the group
     */
    String name = newGroupName();
    // -103 is the same value newGroupName and addGroupItems use to find group nodes.
    ClientTreeNode node = new ClientTreeNode(account.getPeers(), name, -103, 6);
    account.getPeers().linkNodes(parent, node);

    client.
      eventHandler.postEvent(new FriendEvent(node.getNodeId(), FriendEvent.GROUP_ADDED));
  }

  /**
   * Display the shared properties dialog relative to the given window. The node is not used.
   *
   * @param referer Window the dialog is shown for.
   */
  public synchronized void showProperties(ClientTreeNode node, Window referer) {
    // Synchronized so that concurrent first calls create only one dialog; later calls show the
    // same instance again.
    if(propertiesDialog == null) {
      propertiesDialog = new AddPeerDialog(client);
    }

    propertiesDialog.show(referer);
  }

  /**
   * Adds a peer to the ban list, removes it from the contacts with the usual prompt, then posts
   * FRIEND_MOVED_TO_BAN and BAN_ADDED. The parameter client shadows the server field, so the
   * server is this.client throughout.
   */
  public void banPeer(PeerNodeClient client) {
    if(client == null) {
      return;
    }

    // reset the last update time
    client.setLastUpdate(0L);
    // lastUpdate has already been set to 0 when a null result from addPeer ends the method.
    PeerList.Peer node = this.client.getUserAccounts().getSelectedSession()
        .getBanList().addPeer(client.getName(), client.getNodeId());

    // node already is on banlist
    if (node == null) return;

    // refresh presence only after adding the node to the banlist
    client.presence.refreshNodes(true, true);

    // Because warning is set, other known placements of the same id are removed as well and the
    // user may be prompted; the two events below are posted whatever this call returns.
    removeContactChecked(client, false, true);

    this.client.eventHandler.postEvent(new FriendEvent(client.getNodeId(), FriendEvent.FRIEND_MOVED_TO_BAN));
    this.client.eventHandler.postEvent(new BanEvent(node.getId(), BanEvent.BAN_ADDED));
  }

  /*
   * GetSelected methods
   */

  protected NodeEntry getSelectedZone() {
    // getSelectedZone, both getSelectedContact forms and getSelectedBan read the last component of
    // the selection path and test the type of its user object; each returns null when nothing is
    // selected or the type differs.
    Object selected = null;
    NodeEntry entry = null;

    TreePath path = getSelectionPath();
    if(path != null) {
      selected = path.getLastPathComponent();
    }

    if(selected instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selected;

      if(treeNode.getUserObject() instanceof NodeEntry) {

        entry = (NodeEntry)treeNode.getUserObject();
      }
    }

    return entry;
  }

  /**
   * Accepts only PeerNodeClient and SubscriberNode user objects, so a plain ClientTreeNode such as
   * a group made by addGroup gives null; getSelectedContact(false) accepts any ClientTreeNode
   * instead.
   */
  public ClientTreeNode getSelectedContact() {
    Object selected     = null;
    ClientTreeNode node = null;

    TreePath path = getSelectionPath();
    if(path != null) {
      selected = path.getLastPathComponent();
    }

    if(selected instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selected;

      if(treeNode.getUserObject() instanceof PeerNodeClient) {

        node = (ClientTreeNode)treeNode.getUserObject();
      } else if(treeNode.getUserObject() instanceof SubscriberNode) {
        node = (ClientTreeNode)treeNode.getUserObject();
      }
    }

    return node;
  }

  /**
   * getSelectedContact(true) returns only PeerNodeClient objects or null, so this cast cannot
   * fail.
   */
  public PeerNodeClient getSelectedClient() {
    return (PeerNodeClient)getSelectedContact(true);
  }

  /**
   * Retrieve selected contact, allowing an optional client filter.
   *
   * @param clientOnly If set, only peer client nodes are returned.
   */
  public ClientTreeNode getSelectedContact(boolean clientOnly) {
    Object selected     = null;
    ClientTreeNode node = null;

    TreePath path = getSelectionPath();
    if(path != null) {
      selected = path.getLastPathComponent();
    }

    if(selected instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selected;

      if(treeNode.getUserObject() instanceof ClientTreeNode) {
        // With clientOnly false, any ClientTreeNode is returned, group and subscriber nodes
        // included.
        if(treeNode.getUserObject() instanceof PeerNodeClient || !clientOnly) {
          node = (ClientTreeNode)treeNode.getUserObject();
        }
      }
    }

    return node;
  }

  public PeerList.Peer getSelectedBan() {
    Object selected         = null;
    PeerList.Peer banRecord = null;

    TreePath path = getSelectionPath();
    if(path != null) {
      selected = path.getLastPathComponent();
    }

    if(selected instanceof DefaultMutableTreeNode) {
      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selected;

      if(treeNode.getUserObject() instanceof PeerList.Peer) {
        banRecord = (PeerList.Peer)treeNode.getUserObject();
      }
    }

    return banRecord;
  }

  /**
   * Set external group for a specified subscriber node.
   */
  protected void setExternalGroup(SubscriberNode external, ClientTreeNode group) {
    // The subscriber stores the group's name, not the node. A known subscriber is only resorted in
    // the shared model, while an unknown one is moved to friends by node id through its subscriber
    // client.
    external.getSubscriber().setLocalGroup(group.getName());
    if(external.isKnown()) {
      // resort node
      getTreeModel().resortNode(external.getTreeNode());
    } else {
       // external client
      external.getSubscriber().getClient().moveToFriends(external.getNodeId());
    }
  }

  /*
   * Contact Management methods
   */

  /**
   * Moves node specified to a group. If group is null, the node is moved to the general
   * contacts group, or to the friends node if that group does not exist. Optional safety
   * check parameter can be used to keep user from accidentally performing a node
   * rearrangement of a huge subtree.
   */
  public void moveNode(ClientTreeNode node, ClientTreeNode group, boolean copy, boolean safe) {
    /*
     * Initialize parent to be attached to if not specified
     */
    if(group == null) {
      // Same default as addContact: the localized general group, or the friends node when no group
      // has that name.
      group = client.
          getUserAccounts().getSelectedSession().getPeers().getFriendsNode().findGroupByName(client.skin.findStringTableEntry("contacts.general"));

      if(group == null) {
        group = client.
            getUserAccounts().getSelectedSession().getPeers().getFriendsNode();
      }
    }

    // locked is true when the group already holds this node. Special nodes are cast to
    // TemporaryNode and matched by label; all others are matched by id.
    boolean locked;

    /*
     * Look through children for a node with the same label and avoid redundant insertion
     */
    if(node.isSpecial()) {
      TemporaryNode special = (TemporaryNode)node;
      locked = group.findChildByName(special.getLabel()) != null;
    } else {
      locked = group.findChildById(node.getNodeId()) != null;
    }

    if(locked) {
      return;
    }

    // The prompt appears only when safe is set and the subtree holds a known online client; its
    // wording depends on copy.
    if(safe && hasOnlineDescendant(node)) {
      /*
       * Confirm about moving or copying nodes
       */
      String custom;

      if(copy) {
        custom = Toolbox.replaceAll(client.skin.findStringTableEntry("node.copy"), "%1",
            node.getName());
      } else {
        custom = Toolbox.replaceAll(client.skin.findStringTableEntry("node.move"), "%1",
            node.getName());
      }

      if(confirmSecurityAlert(client, custom) != 0) {
        return;
      }
    }

    /*
     * Nodes flagged 0x20 are never copied.
     */
    if((node.getFlags() & 0x20) > 0) {
      copy = false;
    }

    // The add and the removal run in one server batch, closed in finally.
    client.beginBatch();

    try {
      // The new placement is linked without notifyChange. The original is removed only for a move
      // and only when addContact reports the node installed. removeNodeCore gets the ban flag set,
      // so it posts FRIEND_REMOVED or GROUP_REMOVED for the old placement.
      if(addContact(group, node.getName(), node.getNodeId(), false)) {
        if(!copy) {
          removeNodeCore(node, true, false, false);
          node.presence.refreshNodes(true, true);
          client.reconnectNode(node);
        }
      }
    } finally {
      client.endBatch();
    }
  }

  /*
   * Menu items methods
   */

  private InstanceMenu createMenu(String id) {
    return client.skin.skinMenu.constructMenu(id, "???");
  }

  /**
   * Passes the item id, the ACTION_ tag, the listener and the parent to the skin's menu factory;
   * callers attach the target with putClientProperty afterwards.
   */
  protected InstanceMenuItem createMenuItem(JComponent parent, ActionListener action, String id, int tag) {
    return client.skin.skinMenu.constructMenuItem(id, "???", action, parent, tag);
  }

  /**
   * Creates menu for a peer group node.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createPeerNodeMenu(ActionListener action, Object target) {
    // One-item menu whose Properties entry uses ACTION_PEER_PROPERTIES and carries the target
    // under NODE_KEY.
    SkinPopupMenu menu = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = createMenuItem(menu, action, "Menu.PeerNode.Properties", ACTION_PEER_PROPERTIES);
    item.putClientProperty(NODE_KEY, target);

    return menu;
  }

  /**
   * Creates menu for a selected group node.
   *
   * @param action Listener that processes action commands.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createGroupMenu(ActionListener action, Object target) {
    // Group menu: Add with the group as target, Add Group when the model is ready, and the view
    // submenu, then Remove Group and Rename Group unless the group has the 0x20 flag bit. target
    // must be a ClientTreeNode, because the flag check casts it.
    SkinPopupMenu menu = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = createMenuItem(menu, action, "Menu.Friend.Add", ACTION_NEW);
    item.putClientProperty(NODE_KEY, target);

    if(((ContactTreeModel)getModel()).isReady()) {
      // The Add Group item carries no NODE_KEY, here and in every other menu built in this class.
      item = createMenuItem(menu, action, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    client.skin.skinMenu.addSeparator(menu);
    menu.add(createViewMenu(action));

    /*
     * Prevent system group's destruction
     */
    if((((ClientTreeNode)target).getFlags() & 0x20) == 0) {
      client.skin.skinMenu.addSeparator(menu);

      item = createMenuItem(menu, action, "Menu.Friend.Remove.Group", ACTION_REMOVE);
      item.putClientProperty(NODE_KEY, target);

      item = createMenuItem(menu, action, "Menu.Friend.Rename.Group", ACTION_RENAME);
      item.putClientProperty(NODE_KEY, target);
    }

    return menu;
  }

  /**
   * Submenu with Flat and Group items; their checked state shows which model is current.
   */
  private InstanceMenu createViewMenu(ActionListener action) {
    InstanceMenu view = createMenu("Menu.Friend.View");
    InstanceMenuItem item = createMenuItem(view, action, "Menu.Friend.Flat", ACTION_VIEW_FLAT);
    item.setState(getModel() instanceof FlatModel);
    item = createMenuItem(view, action, "Menu.Friend.Group", ACTION_VIEW_GROUP);
    item.setState(getModel() instanceof GroupModel);

    return view;
  }

  /**
   * Creates generic menu for selected tree.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createBackgroundMenu(ActionListener action) {
    // Menu with no target on any item: Add, Add Group when the model is ready, and the view
    // submenu.
    SkinPopupMenu menu = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = createMenuItem(menu, action, "Menu.Friend.Add", ACTION_NEW);

    if(((ContactTreeModel)getModel()).isReady()) {
      item = createMenuItem(menu, action, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    client.skin.skinMenu.addSeparator(menu);
    menu.add(createViewMenu(action));

    return menu;
  }

  /**
   * Adds one item per group whose parent is the friends node, ordered by Arrays.sort on the group
   * objects' natural order, which requires them to be Comparable. Each item carries the group
   * under GROUP_KEY, the moved object under NODE_KEY and the group's name as its text.
   */
  private void addGroupItems(InstanceMenu menu, ActionListener action, int verb, Object target) {
    /*
     * Add an item for each group directly below the friends node
     */
    ClientTreeNode friends = client.getUserAccounts().getSelectedSession().getPeers().getFriendsNode();
    Object [] groups = client.
        getUserAccounts().getSelectedSession().getPeers().getNodesOfType(-103).toArray();

    Arrays.sort(groups);

    for(int k = 0; k < groups.length; k++) {
      ClientTreeNode node = (ClientTreeNode)groups[k];

      if(node.getParent() == friends) {
        InstanceMenuItem item = createMenuItem(menu, action, "Menu.Friend.Group.Item", verb);
        item.putClientProperty(GROUP_KEY, node);
        item.putClientProperty(NODE_KEY, target);
        item.setText(node.getName());
      }
    }
  }

  /**
   * Create banlist menu specific to the ban instance.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createBanMenu(ActionListener action, Object target) {
    // Ban menu: Rename and Unban, then either a Move To submenu of groups tagged
    // ACTION_BAN_MOVE_TO_GROUP when the model is ready or a single Move To Friends item, then
    // Properties; each item except the submenu carries the ban record.
    PeerList.Peer bannedPeer = (PeerList.Peer)target;
    SkinPopupMenu menu = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = createMenuItem(menu, action, "Menu.Ban.Rename",
        ContactTree.ACTION_BAN_RENAME);

    item.putClientProperty(NODE_KEY, bannedPeer);

    client.skin.skinMenu.addSeparator(menu);
    item = createMenuItem(menu, action, "Menu.Ban.Unban", ContactTree.ACTION_UNBAN);
    item.putClientProperty(NODE_KEY, bannedPeer);

    if(((ContactTreeModel)getModel()).isReady()) {
      InstanceMenu moveTo = createMenu("Menu.Friend.MoveTo");
      addGroupItems(moveTo, action, ACTION_BAN_MOVE_TO_GROUP, bannedPeer);
      menu.add(moveTo);
    } else {
      item = createMenuItem(menu, action, "Menu.Ban.MoveToFriends",
        ContactTree.ACTION_MOVE_TO_FRIENDS);
      item.putClientProperty(NODE_KEY, bannedPeer);
    }

    client.skin.skinMenu.addSeparator(menu);
    item = createMenuItem(menu, action, "Menu.Ban.Properties", ContactTree.ACTION_BAN_PROPERTIES);
    item.putClientProperty(NODE_KEY, bannedPeer);

    return menu;
  }

  /**
   * Creates menu for a selected peer node.
   *
   * @param listener Listener that processes action commands.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createPeerMenu(Object listener, Object target, boolean contactTree) {
    if(!(listener instanceof ActionListener)) {
      return null;
    }

    ActionListener action  = (ActionListener)listener;
    // Here client is the target peer; the server, used for the skin and the session, is
    // this.client.
    PeerNodeClient client  = (PeerNodeClient)target;
    SkinPopupMenu menu = new SkinPopupMenu();
    this.client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = null;
    // last is true when no optional separator is owed: a section that adds items sets it to false,
    // and adding the separator sets it back to true.
    boolean last = true;

    // With contactTree set, the menu starts with Add and, when the peer's childList holds events,
    // a Receive item.
    if(contactTree) {
      item = createMenuItem(menu, action, "Menu.Friend.Add", ACTION_NEW);

      if(client.childList.size() > 0) { // we have pending events
        item = createMenuItem(menu, action, "Menu.Friend.Receive", ACTION_RECEIVE);
        item.putClientProperty(NODE_KEY, client);
      }
    }

    if(((ContactTreeModel)getModel()).isReady()) {
      item = createMenuItem(menu, action, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    this.client.skin.skinMenu.addSeparator(menu);
    InstanceMenu communicate = createMenu("Menu.Friend.Communication");

    /*
     * Add services and their custom menus to the menu
     */
    ServiceManager nodeMenus = this.client.getNodeMenus();

    // Each registered service adds its own entries for this peer's id to the Communication
    // submenu.
    for(int i = 0; i < nodeMenus.size(); i++) {
      PeerNodeMenu nodeMenu = (PeerNodeMenu)nodeMenus.get(i);

      nodeMenu.createNodeMenu(communicate, client.getNodeId());
    }

    menu.add(communicate);

    menu.add(createViewMenu(action));

    this.client.skin.skinMenu.addSeparator(menu);

    // A known peer gets Remove unless it has the 0x20 flag bit, then Rename for other peers or Set
    // Status and Clear Avatar for the session's own node, then Move To and Copy To submenus when
    // the model is ready. An unknown peer gets only a Move To submenu or a Move To Friends item.
    if(client.isKnown()) {
      // system clients can't be removed
      if((client.getFlags() & 0x20) == 0) {
        item = createMenuItem(menu, action, "Menu.Friend.Remove", ACTION_REMOVE);
        item.putClientProperty(NODE_KEY, client);
      }

      // can't rename self
      if(client.getNodeId() != this.client.getUserAccounts().getCurrentSessionId()) {
        item = createMenuItem(menu, action, "Menu.Friend.Rename", ACTION_RENAME);
        item.putClientProperty(NODE_KEY, client);

        last = false;
      } else {
        item = createMenuItem(menu, action, "Menu.Friend.Set.Status", ACTION_SET_STATUS);
        item.putClientProperty(NODE_KEY, client);

        // Clear Avatar appears only when the store holds a description with an avatar for this id.
        PeerDescription desc = PeerDescriptionStore.getDescription(client.getNodeId());

        if(desc != null && desc.avatar != null) {
          item = createMenuItem(menu, action, "Menu.Friend.Clear.Avatar", ACTION_CLEAR_AVATAR);
          item.putClientProperty(NODE_KEY, client);
        }

        last = false;
      }

      if(((ContactTreeModel)getModel()).isReady()) {
        if(!last) {
          this.client.skin.skinMenu.addSeparator(menu);
        }

        InstanceMenu moveTo = createMenu("Menu.Friend.MoveTo");
        InstanceMenu copyTo = createMenu("Menu.Friend.CopyTo");

        addGroupItems(moveTo, action, ACTION_MOVE_TO_GROUP, client);
        addGroupItems(copyTo, action, ACTION_COPY_TO_GROUP, client);

        // Copy To is added either way, but Move To is left out for peers with the 0x20 flag bit.
        if((client.getFlags() & 0x20) == 0) {
          menu.add(moveTo);
        }

        menu.add(copyTo);
      }
    } else if(((ContactTreeModel)getModel()).isReady()) {
      InstanceMenu moveTo = createMenu("Menu.Friend.MoveTo");
      addGroupItems(moveTo, action, ACTION_MOVE_TO_GROUP, client);
      menu.add(moveTo);
    } else {
      // Without the grouped model, an unknown peer's Move To Friends item uses the ACTION_REMOVE
      // tag, matching performAction's 'movetofriends' branch for non-ban selections.
      item = createMenuItem(menu, action, "Menu.Friend.MoveToFriends", ACTION_REMOVE);
      item.putClientProperty(NODE_KEY, client);
    }

    if(!last) {
      this.client.skin.skinMenu.addSeparator(menu);
      last = true;
    }

    // Online peers get Reconnect when known and Disconnect when not; both items carry
    // ACTION_RECONNECT.
    if(client.isOnline()) {
      last = false;

      if(client.isKnown()) {
        item = createMenuItem(menu, action, "Menu.Friend.Reconnect", ACTION_RECONNECT);
        item.putClientProperty(NODE_KEY, client);
      } else {
        item = createMenuItem(menu, action, "Menu.Friend.Disconnect", ACTION_RECONNECT);
        item.putClientProperty(NODE_KEY, client);
      }
    }

    /*
     * Users cannot ban their own nodes
     */
    if(client.getNodeId() != this.client.getUserAccounts().getCurrentSessionId()) {
        // Every peer except the session's own node gets Ban, which also clears last, so a
        // separator precedes Properties whenever Ban or a reconnect item was added.
        last = false;
        item = createMenuItem(menu, action, "Menu.Friend.Ban", ACTION_BAN);
        item.putClientProperty(NODE_KEY, client);
    }

    if(!last) {
      this.client.skin.skinMenu.addSeparator(menu);
      last = true;
    }

    // Properties closes the peer menu and carries the peer.
    item = createMenuItem(menu, action, "Menu.Friend.Properties", ACTION_PROPERTIES);
    item.putClientProperty(NODE_KEY, client);

    return menu;
  }

  /**
   * Creates menu for a selected temporary node.
   *
   * @param listener Listener that processes action commands.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createTemporaryNodeMenu(Object listener, Object target, boolean contactTree) {
    // Temporary nodes get a menu laid out like a peer's, with an External Message item in place of
    // the Communication submenu and no reconnect or ban items; Remove and Rename are always
    // included.
    if(!(listener instanceof ActionListener)) {
      return null;
    }

    ActionListener action   = (ActionListener)listener;
    TemporaryNode ctnClient = (TemporaryNode)target;
    SkinPopupMenu menu      = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = null;

    if(contactTree) {
      item = createMenuItem(menu, action, "Menu.Friend.Add", ACTION_NEW);

      if(ctnClient.childList.size() > 0) { // we have pending events
        item = createMenuItem(menu, action, "Menu.Friend.Receive", ACTION_RECEIVE);
        item.putClientProperty(NODE_KEY, ctnClient);
      }
    }

    if(((ContactTreeModel)getModel()).isReady()) {
      item = createMenuItem(menu, action, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    client.skin.skinMenu.addSeparator(menu);
    item = createMenuItem(menu, action, "Menu.Friend.External.Message", ACTION_EXTERNAL_MESSAGE);
    item.putClientProperty(NODE_KEY, ctnClient);

    menu.add(createViewMenu(action));

    client.skin.skinMenu.addSeparator(menu);

    item = createMenuItem(menu, action, "Menu.Friend.Remove", ACTION_REMOVE);
    item.putClientProperty(NODE_KEY, ctnClient);
    item = createMenuItem(menu, action, "Menu.Friend.Rename", ACTION_RENAME);
    item.putClientProperty(NODE_KEY, ctnClient);

    if(((ContactTreeModel)getModel()).isReady()) {
      client.skin.skinMenu.addSeparator(menu);

      InstanceMenu moveTo = createMenu("Menu.Friend.MoveTo");
      InstanceMenu copyTo = createMenu("Menu.Friend.CopyTo");

      addGroupItems(moveTo, action, ACTION_MOVE_TO_GROUP, ctnClient);
      addGroupItems(copyTo, action, ACTION_COPY_TO_GROUP, ctnClient);

      // As for peers, Move To is left out for nodes with the 0x20 flag bit, while Copy To stays.
      if((ctnClient.getFlags() & 0x20) == 0) {
        menu.add(moveTo);
      }

      menu.add(copyTo);
    }

    client.skin.skinMenu.addSeparator(menu);

    item = createMenuItem(menu, action, "Menu.Friend.Properties", ACTION_PROPERTIES);
    item.putClientProperty(NODE_KEY, ctnClient);

    return menu;
  }

  /**
   * Creates menu for a selected zone node.
   *
   * @param action Listener that processes action commands.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createZoneMenu(ActionListener action, NodeEntry target) {
    // Zone menu: Open and Properties for any zone; Edit, Remove and Rename only when the zone's
    // owning client has the active account's id.
    SkinPopupMenu menu = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    /*
     * Include main zone operations
     */
    InstanceMenuItem item = createMenuItem(menu, action, "Menu.Zone.Open", ACTION_ZONE_OPEN);
    item.putClientProperty(NODE_KEY, target);

    /*
     * Edit, remove and rename are only offered for zones of the active account.
     */
    if(target.getClient().getNodeId() == client.getActiveAccountId()) {
      client.skin.skinMenu.addSeparator(menu);

      item = createMenuItem(menu, action, "Menu.Zone.Edit", ACTION_ZONE_EDIT);
      item.putClientProperty(NODE_KEY, target);

      item = createMenuItem(menu, action, "Menu.Zone.Remove", ACTION_ZONE_REMOVE);
      item.putClientProperty(NODE_KEY, target);

      item = createMenuItem(menu, action, "Menu.Local.Zone.Rename", ACTION_ZONE_RENAME);
      item.putClientProperty(NODE_KEY, target);
    }

    client.skin.skinMenu.addSeparator(menu);

    item = createMenuItem(menu, action, "Menu.Zone.Properties", ACTION_PROPERTIES);
    item.putClientProperty(NODE_KEY, target);

    return menu;
  }

  /**
   * Create menu for managing selected external subscriber.
   *
   * @return Instance of a popup menu.
   */
  protected SkinPopupMenu createExternalFriendMenu(Object listener, Object target) {
    // External-subscriber menu whose Add, Receive, Remove, Rename, Message and Properties items
    // use the ACTION_EXTERNAL_ tags, while its group moves use ACTION_MOVE_TO_GROUP as peers do.
    if(!(listener instanceof ActionListener)) {
      return null;
    }

    ActionListener action          = (ActionListener)listener;
    SubscriberNode externalFriend  = (SubscriberNode)target;
    SkinPopupMenu menu             = new SkinPopupMenu();
    client.skin.skinMenu.initializePopup(menu);

    InstanceMenuItem item = null;

    item = createMenuItem(menu, action, "Menu.Friend.Add", ACTION_EXTERNAL_ADD);
    item.putClientProperty(NODE_KEY, externalFriend);

    if(externalFriend.childList.size() > 0) { // we have pending events
      item = createMenuItem(menu, action, "Menu.Friend.Receive", ACTION_EXTERNAL_RECEIVE);
      item.putClientProperty(NODE_KEY, externalFriend);
    }

    if(((ContactTreeModel)getModel()).isReady()) {
      item = createMenuItem(menu, action, "Menu.Friend.Add.Group", ACTION_ADD_GROUP);
    }

    client.skin.skinMenu.addSeparator(menu);
    item = createMenuItem(menu, action, "Menu.Friend.External.Message", ACTION_EXTERNAL_MESSAGE);
    item.putClientProperty(NODE_KEY, externalFriend);

    menu.add(createViewMenu(action));

    client.skin.skinMenu.addSeparator(menu);
    item = createMenuItem(menu, action, "Menu.Friend.Remove", ACTION_EXTERNAL_REMOVE);
    item.putClientProperty(NODE_KEY, externalFriend);
    item = createMenuItem(menu, action, "Menu.Friend.Rename", ACTION_EXTERNAL_RENAME);
    item.putClientProperty(NODE_KEY, externalFriend);

    client.skin.skinMenu.addSeparator(menu);

    /*
     * Unknown external nodes can be moved to a group or to friends.
     */
    if(!externalFriend.isKnown()) {
      // With the model ready, known and unknown subscribers both get a Move To submenu; otherwise
      // only unknown ones get a Move To Friends item, and known ones get nothing in this section.
      if(((ContactTreeModel)getModel()).isReady()) {
        InstanceMenu moveTo = createMenu("Menu.Friend.MoveTo");
        addGroupItems(moveTo, action, ACTION_MOVE_TO_GROUP, externalFriend);
        menu.add(moveTo);
      } else {
        item = createMenuItem(menu, action, "Menu.Friend.MoveToFriends", ACTION_EXTERNAL_MOVE);
        item.putClientProperty(NODE_KEY, externalFriend);
      }

      client.skin.skinMenu.addSeparator(menu);
    } else if(((ContactTreeModel)getModel()).isReady()) {
        // allow grouping to be changed
      InstanceMenu moveTo = createMenu("Menu.Friend.MoveTo");
      addGroupItems(moveTo, action, ACTION_MOVE_TO_GROUP, externalFriend);
      menu.add(moveTo);

      client.skin.skinMenu.addSeparator(menu);
    }

    item = createMenuItem(menu, action, "Menu.Friend.Properties", ACTION_EXTERNAL_PROPERTIES);
    item.putClientProperty(NODE_KEY, externalFriend);

    return menu;
  }

  /**
   * Rename a zone, subscriber, group, peer or ban entry with a user-specified name and
   * notify the parts of the system that need to know about the change.
   */
  public void renameContact(Object target, String name) {
    // A null name is ignored, and so is a name that is empty after trimming. The type checks run
    // in order: NodeEntry, SubscriberNode, then ClientTreeNode groups; a non-group ClientTreeNode
    // falls through to the peer and temporary-node branch, and PeerList.Peer is handled last.
    if(name == null) {
      return;
    }
    name = name.trim();
    if(name.length() > 0) {
      // handle zone rename
      if(target instanceof NodeEntry) {
        NodeEntry node = (NodeEntry)target;
        // The zone is looked up by the entry's id among the session's zones and renamed through
        // the local zone tree; an unchanged name is not filtered out in this branch.
        Zone zone = client.getUserAccounts().getSelectedSession().getZones().findZoneById(node.getId());

        client.qnextApp.getLocalZoneTree().renameZone(zone, name);
        return;

      // handle subscriber nodes
      } else if(target instanceof SubscriberNode) {
        SubscriberNode node = (SubscriberNode)target;
        // if the requested name is the same, don't reset name or update zones
        if(node.getName().equals(name)) {
          return;
        }
        // A subscriber's new name is set as the display name on its subscriber object, and no
        // FriendEvent is posted.
        node.getSubscriber().setDisplayName(name);
        client.updateNode(node);
        return;

      // handle typical client nodes
      } else if(target instanceof ClientTreeNode) {
        ClientTreeNode node = (ClientTreeNode)target;

        // A group is renamed only if no -103 node already has the new name; a clash is dropped
        // without notice and the method returns.
        if(node.isGroupNode()) {
          // if the requested name is the same, don't reset name
          if(node.getName().equals(name)) {
            return;
          }

          // If the new requested group name is unique, update node name
          if(client.
            getUserAccounts().getSelectedSession().getPeers().findNode(-103, name)
            == null) {
            node.setName(name);
            client.updateNode(node);
            client.
              eventHandler.postEvent(new FriendEvent(node.getNodeId(), FriendEvent.GROUP_RENAMED));
          }
          return ;
        }
      }

      // handle peers nodes and temporary nodes
      if(target instanceof PeerNodeClient || target instanceof TemporaryNode) {
        ClientTreeNode node = (ClientTreeNode)target;

        // if the requested name is the same, don't reset name or update zones
        if(node.getName().equals(name)) {
          return;
        }

        // Every node the peer list returns for this id is renamed and updated, so all placements
        // of the same peer show the new name; a peer linked under two groups has both nodes
        // renamed.
        ArrayList list = client.
             getUserAccounts().getSelectedSession().getPeers().getNodesOfType(node.getNodeId());

        for(int i = 0; i < list.size(); i++) {
          ClientTreeNode client = (ClientTreeNode)list.get(i);
          client.setName(name);
          this.client.updateNode(client);
        }

        /*
         * Propagate name change to the zones of this node.
         */
        Object [] zones = client.getZoneManager().toArray();
        // Zones whose owner id matches get the new owner name, with false passed to setOwnerName;
        // entries that are not ZoneExtension objects are skipped.
        for(int i = 0; i < zones.length; i++) {
          if(zones[i] instanceof ZoneExtension) {
            ZoneExtension zone = (ZoneExtension)zones[i];
            if(zone.getOwnerId() == node.getNodeId()) {
              zone.setOwnerName(name, false);
            }
          }
        }
        // After the zones, a live-frame update is scheduled and the account name for this id is
        // updated, before FRIEND_RENAMED is posted.
        this.client.getLiveFrame().scheduleUpdate(true);
        this.client.updateAccountName(node.getNodeId(), name);
        // generate rename event
        client.eventHandler.postEvent(new FriendEvent(node.getNodeId(), FriendEvent.FRIEND_RENAMED));
        return;

      } else if(target instanceof PeerList.Peer) {
        // A ban record is renamed in place, then a BanEvent BAN_RENAMED is posted.
        PeerList.Peer banRecord = (PeerList.Peer)target;

        if(banRecord.getName().equals(name)) {
          return;
        }

        banRecord.setName(name);
        client.eventHandler.postEvent(new BanEvent(banRecord.getId(), BanEvent.BAN_RENAMED));
        return;
      }
    }
  }

  /**
   * Handles action events generated on every node in the model that has been registered.
   *
   * @param userNode Node involved with event.
   * @param nodeAction Action that has been triggered on the node.
   * @param peerInstall Set on the second pass, after the events have been reset.
   */
  protected void handleNodeEvent(ClientTreeNode userNode, int nodeAction, boolean peerInstall) {
    // Only nodeAction 2 is handled; other values do nothing. It dispatches the first unprocessed
    // event of this one node, cycles back to the first event when all are processed, and for a
    // non-group node with no events runs the default service action.
    if(nodeAction == 2) {
      boolean result = false;
      int count = userNode.childList.size();

      /*
       * Dispatch the first unprocessed event on the list and mark it processed
       */
      for(int i = 0; i < count; i++) {
        NodeEvent event = userNode.childList.getEvent(i);

        // Unlike processNextEvent, the event is dispatched first and flagged afterwards.
        if(event != null && !event.getEventProcessed()) {
          client.dispatchNodeEvent(userNode, event);
          userNode.childList.setEventFlag(event, true);
          result = true;
          break;
        }
      }

      /*
       * All events already processed: reset them
       */
      if(count > 0 && !result && !peerInstall) {
        // peerInstall limits the recursion to one retry. Example: three events all processed and
        // peerInstall false: all three flags are cleared, and the recursive call, with peerInstall
        // true, dispatches event 0.
        for(int i = 0; i < count; i++) {
          NodeEvent event = userNode.childList.getEvent(i);

          if(event != null) {
            userNode.childList.setEventFlag(event, false);
          }
        }

        /*
         * Try once more on the same node
         */
        handleNodeEvent(userNode, nodeAction, true);
      }

      /*
       * No events on a non-group node: run the default node menu action.
       */
      if(count == 0 && !userNode.isGroupNode()) {
        // The first service whose isDefault returns true gets 'perform' with the node id; the
        // services after it are not asked.
        ServiceManager nodeMenus = client.getNodeMenus();

        for(int i = 0; i < nodeMenus.size(); i++) {
          PeerNodeMenu nodeMenu = (PeerNodeMenu)nodeMenus.get(i);

          if(nodeMenu.isDefault()) {
            nodeMenu.actionPerformed(userNode.getNodeId(), "perform");
            break;
          }
        }
      }
    }
  }

  /**
   * Update zone membership for a zone entry node under its parent peer node.
   */
  protected void syncZoneMembership(DefaultMutableTreeNode treeNode) {
    // Same guards as showNodeZoneProperties, and a null parent user object is also tolerated here;
    // a user object of another type still fails the cast.
    if (treeNode == null) return;

    if(!(treeNode.getUserObject() instanceof NodeEntry)) {
      return;
    }

    DefaultMutableTreeNode parentTreeNode = (DefaultMutableTreeNode)treeNode.getParent();
    if(parentTreeNode == null) {
      return;
    }

    NodeEntry zone = (NodeEntry)treeNode.getUserObject();
    PeerNodeClient parent = (PeerNodeClient)parentTreeNode.getUserObject();

    if(parent != null) {
      // Opens the zone through the zone manager with the owner's id, the zone id and the zone
      // name, passing null as the last argument.
      client.getZoneManager().openZone(parent.getNodeId(), zone.getId(), zone.getName(), null);
    }
  }
}
