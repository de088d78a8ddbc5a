package qnext.gui;

import com.zalrelix.skin.ComponentTree;
import com.zalrelix.skin.FrameTree;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstanceQuery;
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
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import qnext.client.audience.NodeZoneKey;
import qnext.client.audience.QcastList;
import qnext.client.events.LocalZoneEvent;
import qnext.client.layout.AdvertisementDialog;
import qnext.client.layout.ZoneLayoutTab;
import qnext.client.properties.PropertyRegister;
import qnext.client.server.ConnectionRegistry;
import qnext.client.server.QNextServer;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.Zone;
import qnext.gui.contacts.ContactTree;

/**
Defines the tree where the user's share zones are listed.
*/
public class LocalZoneTree extends InstanceTree implements PropertyRegister.PropertyListener, KeyListener {
/*
DETAILS:
*/
    /**
    The icon for a zone.
    */
    private ImageIcon zoneIcon = null;

    /**
    The QNext instance this tree belongs to.
    */
    private QNextServer context = null;

    /**
    Handles events from this tree.
    */
    private ZoneTreeListener treeListener = new ZoneTreeListener(this);

    /**
    The dialog used to show the advertisement for the share zone.
    */
    private AdvertisementDialog propertiesDialog = null;

    //**** These are the actions that can be performed on a selected share zone.
    /**
    The action code for opening a selected share zone.
    */
    public static final int ACTION_OPEN = 100;

    /**
    The action code for removing a selected share zone.
    */
    public static final int ACTION_REMOVE = 101;

    /**
    The action code for renaming a selected share zone.
    */
    public static final int ACTION_RENAME = 102;

    /**
    The action code for showing the properties of a selected share zone.
    */
    public static final int ACTION_PROPERTIES = 103;

    /**
    This action code creates a new share zone and edits its name.
    */
    public static final int ACTION_NEW = 104;

    /**
    Show the dialog for publishing (promoting) one's share zone.
    */
    public static final int ACTION_ADVERTISE = 105;

    /**
    The popup menu for a share zone stores the associated
    share zone using this client property.
    */
    protected static final String NODE_PROPERTY = "node";


    //**** The toolbar button handles.
  private static final int NEW_TOOL_INDEX = 0;
  private static final int OPEN_TOOL_INDEX = 1;
  private static final int SHARE_TOOL_INDEX = 2;
  private static final int REMOVE_TOOL_INDEX = 3;
  private static final int RENAME_TOOL_INDEX = 4;
  private static final int PROPERTIES_TOOL_INDEX = 5;
  private static final int ADVERTISE_TOOL_INDEX = 6;
  private static final int EXTRA_TOOL_INDEX = 7;
  /**
   * The array holds seven slots, indexes 0 through 6; EXTRA_TOOL_INDEX only sizes it and must stay
   * one past the last used index, so a new button index needs this bound raised too.
   */
  private InstanceQuery[] toolButtons =
    new InstanceQuery[EXTRA_TOOL_INDEX - NEW_TOOL_INDEX];

/*
METHODS:
*/
    /**
    Construct the tree of the local share zones.
    */
    public LocalZoneTree(QNextServer context, SkinFrame frame,
            ComponentTree tree, FrameTree frameTree, Insets insets) {
    super(frame, tree, frameTree, insets);
        this.context = context;

        // With a null frame no button is looked up, every slot stays null, and setToolEnabled then
        // skips each button silently.
        if(frame != null) {
      zoneIcon = Skin.findImage("Image.Share.Zone");

      //  Get the tool bar button handles.
      toolButtons[NEW_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.new");
      toolButtons[OPEN_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.open");
      toolButtons[SHARE_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.share");
      toolButtons[REMOVE_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.remove");
      toolButtons[RENAME_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.rename");
      toolButtons[PROPERTIES_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.properties");
      toolButtons[ADVERTISE_TOOL_INDEX] = frame.getSkinContentPane().
        findComponent("MAIN.layout.tool.advertise");
        }

        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setRootVisible(false);
        setShowsRootHandles(false);
        // Losing focus or clicking elsewhere commits the edited name rather than discarding it, so
        // treeNodesChanged and the rename run.
        setInvokesStopCellEditing(true);

        setCellRenderer(new ZoneTreeCellRenderer());
        // The editor is built around the renderer just installed, so the renderer must be set
        // first or the cast would apply to the default renderer.
        setCellEditor(new ZoneTreeCellEditor(this,
            (DefaultTreeCellRenderer) getCellRenderer()));

        //  Listen for mouse and selection events on the tree.
        addMouseListener(treeListener);
        // The same listener object also serves as the model listener, added in setModel once a
        // GenericTreeModel is installed.
        addTreeSelectionListener(treeListener);

        //  Allow direct editing of the text in a row's UI component.
        setEditable(true);

        //  The menu and tool states depend upon the selection.
        updateToolStates();

        //  Register for the "Properties" action.
        PropertyRegister.add(this, this);

        //  Enter and Space are turned into mouse events; this class sees each key first.
        addKeyListener(new TreeKeyHandler(this, this));
    }


    /**
    Handle key events: Delete removes the selected zone.
    */
  public void keyPressed(KeyEvent e)
  {
    // Only Delete is handled here; if the event is consumed, TreeKeyHandler skips its own Enter
    // and Space handling for it.
    if(e.getKeyCode() == KeyEvent.VK_DELETE)
    {
              Zone selection = getSelectedZone();
              if(selection != null) {
        runZoneAction(selection, ACTION_REMOVE);
        // The event is consumed only when a zone is selected, so with no selection the key still
        // reaches the handler's later checks.
        e.consume();
              }
        return;
    }


  }  // keyPressed(KeyEvent)


    /**
    Ignore key release.
    */
  public void keyReleased(KeyEvent e)
  {
  }  // keyReleased(KeyEvent)


    /**
    Ignore key typed.
    */
  public void keyTyped(KeyEvent e)
  {
  }  // keyTyped(KeyEvent)


  /**
   * The properties entry point goes through the same string dispatch as the toolbar, so it runs on
   * a separate worker thread.
   */
  public void propertyActionPerformed(Component source) {
    performToolAction("properties");
  }

  public boolean isPropertyEnabled(Component source) {
    return (getSelectedZone() != null);
  }

    /**
    Perform a tool action.
    The argument is the last part of the "gui key".
    */
  public void performToolAction(String menuKey)
  {
    // The selection is read once here and may be null; for "new" it is ignored, and the other
    // actions check for null in the worker thread.
    Zone selection = getSelectedZone();

    // Keys not listed here are ignored without error, and "share" has no action even though its
    // button is always enabled.
    if(menuKey.equals("new")) {
      runZoneAction(selection, ACTION_NEW);
    } else if(menuKey.equals("open")) {
      runZoneAction(selection, ACTION_OPEN);
    } else if(menuKey.equals("remove")) {
      runZoneAction(selection, ACTION_REMOVE);
    } else if(menuKey.equals("rename")) {
      runZoneAction(selection, ACTION_RENAME);
    } else if(menuKey.equals("properties")) {
      runZoneAction(selection, ACTION_PROPERTIES);
    } else if(menuKey.equals("advertise")) {
      runZoneAction(selection, ACTION_ADVERTISE);
    }

  }

    /**
     * Only this path passes a confirm flag; runZoneAction leaves it at true, and only the
     * properties action reads it.
     */
    public void runZoneActionAsync(Zone node, int action, boolean confirm) {
  new ZoneActionThread(node, action, confirm).start();
    }

    /**
    Run a particular action on a particular zone, In a different thread.
    */
    public void runZoneAction(Zone node, int action) {
        // Every action runs off the calling thread, so code that touches Swing inside it must go
        // through Toolbox.invokeAndWait.
        new ZoneActionThread(node, action).start();
    }

    /**
    Set the enable state for a particular tool button.
    */
  private void setToolEnabled(int button, boolean bEnabled)
  {
      if(toolButtons[button] != null) {
          toolButtons[button].getBaseComponent().setEnabled(bEnabled);
      }
  }


    public void updateToolStates() {
        // Remove, rename, open, properties and advertise are enabled only when a Zone is selected;
        // new and share are always enabled.
        Zone node = getSelectedZone();

    //  Set the tool button states.
    setToolEnabled(NEW_TOOL_INDEX, true);
    setToolEnabled(SHARE_TOOL_INDEX, true);
    setToolEnabled(REMOVE_TOOL_INDEX, (node != null));
    setToolEnabled(RENAME_TOOL_INDEX, (node != null));
    setToolEnabled(OPEN_TOOL_INDEX, (node != null));
    setToolEnabled(PROPERTIES_TOOL_INDEX, (node != null));
    setToolEnabled(ADVERTISE_TOOL_INDEX, (node != null));
  }

    /**
    Set the model to the specified model.
    */
    public void setModel(TreeModel model) {
        super.setModel(model);
        // Only a GenericTreeModel gets the listener, so renaming by editing works only with that
        // model type.
        if(model instanceof GenericTreeModel) {
            model.addTreeModelListener(treeListener);
        }
    }

    /**
    Get the zone that is selected in this tree.
    */
    public Zone getSelectedZone() {
        Object comp = null;
        Zone retval = null;
        TreePath path = getSelectionPath();

        if(path != null) {
            comp = path.getLastPathComponent();
        }

        // Rows whose node is not a DefaultMutableTreeNode carrying a Zone give null, the same as
        // having no selection.
        if(comp instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode) comp;

            if(treeNode.getUserObject() instanceof Zone) {
                retval = (Zone) treeNode.getUserObject();
            }
        }

        return retval;
    }


    private void startEditing(final TreePath path)
    {
    // The call goes to the superclass on purpose, because this class overrides startEditingAtPath
    // to do nothing.
    super.startEditingAtPath(path);

    }


    public void editPath(final TreePath path, final boolean finalTry) {
    // Editing must start on the event thread, and the text is selected after editing starts so
    // typing replaces the whole name; finalTry is not used.
    Toolbox.invokeAndWait(new Runnable() {
      public void run() {
    startEditing(path);
    ((ZoneTreeCellEditor) getCellEditor()).selectAllText();
    LocalZoneTree.this.repaint();
      }
    });
  }


    /**
    Ignored; editing is started only through editPath.
    */
    public void startEditingAtPath(TreePath path) {
        // noop
    }

    /**
    Select the given zone in the tree.
    */
    public void selectZone(Zone node) {
        if(node == null) {
        return;
    }

        //  Get the tree path.
        TreePath path = new TreePath(node.getTreeNode().
            getPath());

        setSelectionPath(path);
        makeVisible(path);
  // Selecting a zone always starts editing its name, which the new-zone action relies on.
  editPath(path, true);
    }


    /**
    Return true if the given name is available as a new zone name.
    */
    public boolean isNameAvailable(Zone node, String text) {
  //  Return false if the name is empty.
  if(text.length() == 0) return false;

  //  Return false if the node is non-null and the name does not change.
  //  Return true if the name is changed to one that differs only in case.
  if(node != null) {
      // Keeping the exact same name counts as unavailable, so renameZone leaves the zone unchanged
      // and posts no events.
      if(node.getName().
          equals(text)) {
          return false;
      } else if(node.getName().
          equalsIgnoreCase(text)) {
          // A change only in letter case is allowed before the directory lookup, which might
          // otherwise find the zone itself under that name.
          return true;
      }
  }

    //  Return false if the name is already in use by a local zone.
    if(context.getUserAccounts().getSelectedSession().getZones().findZoneByName(text) != null) {
        return false;
    }

    return true;
    }

    /**
    Get the next available (unused) zone name starting with "new zone".
    */
    private String nextZoneName() {
        String newZoneStr =
      context.skin.findStringTableEntry("zone.new.zone");

        // For example, if the base name and "(2)" are taken, the loop returns the base name
        // followed by "(3)", with no space before the bracket.
        if(isNameAvailable(null, newZoneStr) == true) {
            return newZoneStr;
        }

        int num = 2;  //  start with 2 since the plain name counts as the first

  // The loop has no upper bound and ends only when a free name turns up.
  while(true) {
      String zoneName =  newZoneStr + "(" + num + ")";

      if(isNameAvailable(null, zoneName) == true) {
    return zoneName;
      }
      num++;
  }

    }


    /**
    Create a new zone in the local account directory with a
    default name.
    */
    private Zone createZone() {
        Zone zone = new Zone(context);
        // The name is chosen before the zone is added to the directory, so the availability check
        // does not see the new zone itself.
        zone.setName(nextZoneName());
        zone.setUid(context.getUserAccounts().
      getSelectedSession().getZones().allocateId());

        //  Add this to the local accounts directory.
        context.getUserAccounts().getSelectedSession().getZones().addZone(
      zone);
        zone.register();

        //  Ensure that we have a matching server zone.
        ConnectionRegistry hive =
      context.connectionManager.getGroupTree();
        qnext.client.server.Zone serverZone =
      hive.findById(zone.getUid());
        // A registry entry is added only when the id has none, so an existing server zone with
        // that id is reused.
        if(serverZone == null) {
            hive.addEntry(zone.getName(), zone.getUid());
        }

        //  Announce the new zone.
        context.eventHandler.postEvent(new
            LocalZoneEvent(zone.getUid(), 0));

        //  Update the local node's setting for this zone.
        PeerNodeClient localNode = context.getLocalNode();
  // The new zone starts disabled in the local node's access settings before being saved.
  localNode.nodeOptions.addIdToNodes(zone.getUid(), false);

  context.updateZoneAccess(localNode, zone, true, false);

  //  The caller will need to edit the newly created zone's name.
  return zone;
    }

    /**
    Delete a zone immediately.
    */
    private void deleteZoneNow(Zone node, boolean doConfirm,
  boolean removeAllSubscriptions, boolean doCommand) {
  if(node == null) {
      return;
  }

  //  Get the "parent" node of the given zone node from the local account.
  ClientTreeNode parentNode =
      context.getLocalNode();

  //  If requested, display a confirmation dialog.
  if(doConfirm) {
      String message = context.skin.findStringTableEntry(
    "node.removing");
  message = Toolbox.replaceAll(message, "%1",
      node.getName());
  // Any answer other than 0 cancels the delete before anything is changed.
  if(ContactTree.confirmSecurityAlert(context, message)
      != 0) {
      return;
  }
  }

  //  Is the zone active?
  boolean isActive = context.getUserAccounts().
      getSelectedSession().isZonePublic(node);

  //  Mark the share as deleted so its state will be stored as deleted.
  node.setShuttingDown(true);
  // Setting the zone as deleted and modified lets the following updateZone store it as deleted
  // rather than drop it.
  node.setShuttingDown(true);

  //  Tell the local server to remove the zone.
  if(doCommand) {
      parentNode.nodeOptions.removeIdFromNodes(node.getUid(), false);
  }

  //  Get rid of the local layout widget.
  ZoneLayoutTab zoneWidget =
      context.getMemberManager().findByUid(
    node.getUid());
  // A zone with no open tab is allowed; the tab step is then skipped.
  if(zoneWidget != null) {
      zoneWidget.setPanelVisible(false);
      context.getMemberManager().closeItem(
    zoneWidget);
      //  Closing the editor saved its layout as a new zone under
      //  the same id: that zone is the one removed.
      node = context.getUserAccounts().getSelectedSession().
    getZones().findZoneById(node.getUid());
      node.setShuttingDown(true);
  }

  //  Remove it from the local account directory.
  context.getUserAccounts().getSelectedSession().getZones().removeZone(
      node);

  //  Stop and remove the share from the local server.
  qnext.client.server.Zone serverZone =
      context.connectionManager.getGroupTree().findById(node.getUid());
  if(serverZone != null) {
      serverZone.register();
  }

  //  Update the state of the tree menu and tool buttons.
  context.eventHandler.postEvent(new
            LocalZoneEvent(node.getUid(), 1));

  //  Save the change.
  context.updateZoneAccess(parentNode, node, true, false);

  //  If this was active, make another zone active.
  if(isActive) {
      // Another zone is activated only after the deleted one is gone, so it cannot be chosen
      // again.
      context.getUserAccounts().getSelectedSession().scheduleUpdate();
  }

  //  Optionally iterate over all the keys associated with
  //  the zone and remove them.
  if(removeAllSubscriptions) {
      QcastList
    associations = context.getUserAccounts().getSelectedSession().getExternalMappings();
      Object[] keys = associations.findByKind(node.getUid());
      // Each subscription key tied to this zone id is removed, and the configuration is written
      // last so it includes these removals.
      for(int i = 0; i < keys.length; i++) {
    associations.removeEntry((NodeZoneKey) keys[i]);
      }
  }

  //  Save the configuration.
  context.writeConfig();
    }


    /**
    Remove a zone from the local account directory and
    optionally remove all of its associations to QcastList
    objects.
    @param removeAllSubscriptions  Set to true to delete all associations
      that reference this zone, if any.  Set to false to leave them intact.
    @param doCommand  Set to true to issue a command to remove
      the zone from the server.
    */
    public void removeZone(final Zone node, final boolean doConfirm,
  final boolean removeAllSubscriptions, final boolean doCommand) {
  // The delete runs on the event thread and blocks the calling worker until it finishes, including
  // any confirmation dialog.
  Toolbox.invokeAndWait(new Runnable() {
      public void run() {
    deleteZoneNow(node, doConfirm, removeAllSubscriptions,
        doCommand);
      }
  });

    }

    public static String sanitizeName(String name) {
  //  Convert illegal characters to underscores and limit the name to
  //  32 characters.
  name = name.replace('&', '_');
  // The characters &, :, / and ? each become underscores, trimming comes next, and the 32
  // character limit applies last, so a trimmed result may end in spaces again.
  name = name.replace(':', '_');
  name = name.replace('/', '_');
  name = name.replace('?', '_');
  name = name.trim();  //  final trim
  //  Final limit check.
  if(name.length() > 32) {
      name = name.substring(0, 32);
  }

  return name;
    }


    /**
    Rename an existing zone.
    The availability of the name is checked in its sanitized form.
    */
    public void renameZone(final Zone node, String newName) {
        // A null zone or name does nothing.
        if((node == null) || (newName == null)) {
      return;
  }

  //  Handle illegal characters.
  if(isNameAvailable(node, sanitizeName(newName)))
  {
  } else {
      return;
  }

  //  Change the name in the node.
  node.setName(newName);

  //  Update the tree.
  ((GenericTreeModel) getModel()).nodeChanged(node.getTreeNode());

  //  Post the change in the local account directory.
  context.eventHandler.postEvent(new
      LocalZoneEvent(node.getUid(), 2));

  //  Now update the zone name in the tab label.
  ZoneLayoutTab zoneWidget =
      context.getMemberManager().findByUid(
    node.getUid());
  int tabLen =
      context.getMemberManager().indexOf(zoneWidget);
  // A zone with no tab gets index -1 and no title change.
  if(tabLen >= 0) {
      context.getLayoutTabs().setTitleAt(tabLen, node.getName());
  }

  //  If the zone is active, refresh the active zone.
  boolean isActive = context.getUserAccounts().
      getSelectedSession().isZonePublic(node);
  if(isActive) {
    // An active zone is re-activated through activateNextZone so the change is picked up.
    context.getUserAccounts().getSelectedSession().scheduleUpdate();
  }

  //  Get the owner of the node from the local account.
  ClientTreeNode parentNode =
      context.getLocalNode();

  //  Update the local account's directory (for rename).
  context.updateZoneAccess(parentNode, node, true, true);
    }

/*
The treeListener class.
*/
    /**
    Listen for events on the tree.
    This includes mouse, selection, model and menu action events.
    */
    public class ZoneTreeListener extends MouseAdapter
  implements ActionListener, TreeSelectionListener, TreeModelListener {

        /**
        The tree that this class is listing events for.
        */
        private LocalZoneTree owner = null;

        /**
        The TreePath of the node the user selected when the popup was posted.
        */
        private TreePath popupPath = null;

        /**
        The constructor.
        */
        public ZoneTreeListener(LocalZoneTree owner) {
            this.owner = owner;
        }

        /**
        Handle mouse clicks on the tree.
        A double-click opens the zone.
        */
        private void handleClick(TreePath path, int clickCount) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
                          path.getLastPathComponent();
            if(treeNode == null)
                return;

            Object userObject = treeNode.getUserObject();  //  zone
            if(userObject == null)
                return;

            if(clickCount == 2) {  //  double-click to open share zone
                if(context == null)
                    return;

                if(userObject instanceof Zone) {
                    Zone node = (Zone) userObject;

                  //  Open the share zone.
                  runZoneAction(node, ACTION_OPEN);
                }
            }
        }

        /**
        Called when the mouse is pressed.
        Checks for both popup trigger and left double-click.
        */
        public void mousePressed(MouseEvent event) {
            // Pressing on empty space clears the selection, which disables the zone-only tools
            // through valueChanged.
            if(owner.getRowForLocation(event.getX(), event.getY()) == -1) {
                owner.clearSelection();
                return;  //  no selected node below this event
            }

            TreePath path = owner.getPathForLocation(event.getX(),
                event.getY());
            // The row is selected before the popup is shown, so menu actions and getSelectedZone
            // see the clicked zone.
            owner.setSelectionPath(path);  //  set selection to item we clicked on

            handleClick(path, event.getClickCount()); //  check left double-click

            //  Test popup menu support.
            showPopupIfTrigger(path, event);
        }

        /**
        Called when the mouse is released.
        Pops up the context menu at the selected (under the mouse) node.
        */
        public void mouseReleased(MouseEvent event) {
            // Popup triggers differ by platform, some on press and some on release, so both events
            // are checked.
            if(owner.getRowForLocation(event.getX(), event.getY()) != -1) {
                TreePath path = owner.getPathForLocation(event.getX(),
                    event.getY());
                showPopupIfTrigger(path, event);  //  show menu for node
            }
        }


        /**
        Create a particular menu item of the popup menu.
        */
        private InstanceMenuItem createMenuItem(JComponent parent,
      String keyName, int id) {
      return context.skin.skinMenu.constructMenuItem(
                      keyName, "???", this, parent, id);
        }


        /**
        Create the popup menu for a local user account zone node.
        Gives each menu item an action code as its id and
        sets each menu item's client property value to the given zone.
        */
        private SkinPopupMenu createPopupMenu(Zone node) {
            SkinPopupMenu menu = new SkinPopupMenu();
            context.skin.skinMenu.initializePopup(menu);

            //**** NODE-RELATED ITEMS *******************************************
            InstanceMenuItem newShareMenuItem = createMenuItem(menu,
          "Menu.Local.Zone.New", ACTION_NEW);
      // Each item carries the zone, so actionPerformed runs on the zone under the popup even if
      // the selection has changed since.
      newShareMenuItem.putClientProperty(NODE_PROPERTY, node);

            InstanceMenuItem openShareMenuItem = createMenuItem(menu,
          "Menu.Local.Zone.Edit", ACTION_OPEN);
      openShareMenuItem.putClientProperty(NODE_PROPERTY, node);

      InstanceMenuItem removeShareMenuItem = createMenuItem(menu,
          "Menu.Local.Zone.Delete", ACTION_REMOVE);
      removeShareMenuItem.putClientProperty(NODE_PROPERTY, node);

            InstanceMenuItem renameShareMenuItem = createMenuItem(menu,
          "Menu.Local.Zone.Rename", ACTION_RENAME);
      renameShareMenuItem.putClientProperty(NODE_PROPERTY, node);

            //**** Separator *****************************************************
            context.skin.skinMenu.addSeparator(menu);

      //  "Advertise zone".
      InstanceMenuItem advertiseShareMenuItem = createMenuItem(menu,
          "Menu.Local.Zone.Advertise", ACTION_ADVERTISE);
      advertiseShareMenuItem.putClientProperty(NODE_PROPERTY, node);

            //**** PROPERTIES *****************************************************
            context.skin.skinMenu.addSeparator(menu);

      InstanceMenuItem propertyMenuItem = createMenuItem(menu,
          "Menu.Local.Zone.Properties", ACTION_PROPERTIES);
      propertyMenuItem.putClientProperty(NODE_PROPERTY, node);

            return menu;
        }

        /**
        If the given mouse event is a popup trigger, pop up the menu.
        Determines which type of menu to show by checking the user object
        of the lowest level tree node in the given path.
        @param path - the clicked-on tree path.
        @param event - the event that occured.
        */
        private void showPopupIfTrigger(TreePath path, MouseEvent event) {
            if(!event.isPopupTrigger())
                return;  //  not a popup trigger - no menu

            popupPath = path;  //  remember the clicked path

            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode) path.getLastPathComponent();
            // With a DefaultMutableTreeNode path the last component is never null, so this check
            // is only a guard.
            if(treeNode == null) return;  //  no menu without a tree node

            Object userObject = treeNode.getUserObject();  //  FOR menu dispatch
            if(userObject == null) return;  //  no menu without a user object

            SkinPopupMenu menu = null;

            if(userObject instanceof Zone) {  //  node
                menu = createPopupMenu((Zone) userObject);
            }

            if(menu != null) {
                menu.show(event.getComponent(), event.getX(), event.getY());
            }
        }


        /**
        Called when the value of some nodes changed.
        An edited name renames the zone.
        */
        public void treeNodesChanged(TreeModelEvent event) {
            DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode) event.getTreePath().
                              getLastPathComponent();
            if(treeNode == null) {
                return;
            }

            //  The first changed child carries the edited name.
            Object[] children = event.getChildren();
            if(children != null && children.length > 0) {
                // The first changed child's user object, at this point the edited String, is
                // sanitized before renameZone checks its availability.
                String newName = sanitizeName((String) ((DefaultMutableTreeNode)
                    children[0]).getUserObject());
                Object node = treeNode.getUserObject();
                if(node instanceof Zone) {
                    Zone zone = (Zone) node;

                //  The user entered a new name.
                //  Rename the zone in case it is different.
                    renameZone(zone, newName);
                }
            }

            //  Expand the current tree model's root.
            LocalZoneTree.this.expandPath(new TreePath(getModel().getRoot()));
        }

        /**
        Called when more nodes are inserted.
        */
        public void treeNodesInserted(TreeModelEvent event) {
            //  Expand the current tree model's root.
            LocalZoneTree.this.expandPath(new TreePath(getModel().getRoot()));
        }

        /**
        Called when some nodes are removed.
        */
        public void treeNodesRemoved(TreeModelEvent event) {
            //  Expand the current tree model's root.
            LocalZoneTree.this.expandPath(new TreePath(getModel().getRoot()));
        }

        /**
        Called when the tree's structure changed.
        */
        public void treeStructureChanged(TreeModelEvent event) {
            //  Expand the current tree model's root.
            LocalZoneTree.this.expandPath(new TreePath(getModel().getRoot()));
        }



        /**
        Handle popup menu item selections by running the
        item's action on its zone.
        */
        public void actionPerformed(ActionEvent event) {
            InstanceMenuItem menuItem = (InstanceMenuItem) event.getSource();

      // The menu item's id is the action code passed to createMenuItem.
      int actionID = context.skin.skinMenu.getMenuItemID(menuItem);
            Object zoneObject = menuItem.getClientProperty(NODE_PROPERTY);

            //  Cast up the client property object to a Zone.
            Zone zone = null;
            // A missing or non-Zone property becomes null; the actions check for null themselves,
            // except new, rename and advertise.
            if(zoneObject instanceof Zone) {
                zone = (Zone) zoneObject;
            }

            //  Run the given action on the given zone.
      runZoneAction(zone, actionID);
        }


        /**
        Respond to changes in the tree's selection.
        Update the toolbar icons to enabled or disabled.
        */
        public void valueChanged(TreeSelectionEvent e) {
            //  Set the toolbar buttons based on whether or
            //  not there is a selected node.
      updateToolStates();
        }


    } // invoked menu commands, listens for events on the menus

/*
The thread that performs a zone action (like open or delete).
*/
    private class ZoneActionThread extends Thread {
      private Zone zone;
      private int action;
      /**
       * The first constructor leaves confirm at true and names the thread after the action; the
       * second keeps the default thread name.
       */
      private boolean confirm = true;


    /**
    The constructors.
    */
      public ZoneActionThread(Zone zone, int action) {
      super("Local zone menu action worker thread: " + action);
      this.zone = zone;
      this.action = action;
      }

      public ZoneActionThread(Zone zone, int action, boolean confirm) {
    this.zone = zone;
      this.action = action;
    this.confirm = confirm;
      }


    /**
    The thread starts here.
    */
      public void run() {

    switch(action) {
        //  A right-click menu item ("Open").
        case ACTION_OPEN:
            if(zone != null)
    context.getMemberManager().showTab(zone.getUid());
            break;

        //  "Remove"
        case ACTION_REMOVE:
            if(zone != null)
                removeZone(zone, true, true, true);
            break;

        //  "Rename".
        case ACTION_RENAME:
            // Rename edits the current selection, not the given zone, and the edit is started on
            // the event thread by editPath.
            setEditable(true);
            TreePath path = getSelectionPath();
            if(path != null) {
          editPath(path, true);
            }
            break;

        //  "Properties"
        case ACTION_PROPERTIES:
            if(zone != null) {
          context.showZoneProperties(zone, confirm);
            }
            break;

        //  A right-click menu item, also used by the tools menu.
        case ACTION_NEW:
      //  Create a zone, select it and start editing its name.
      selectZone(createZone());

            break;


        //  Show the advertisement dialog for the selected share zone.
        case ACTION_ADVERTISE:
            Toolbox.invokeAndWait(new Runnable() {
          public void run() {
        // One dialog is made lazily and reused, with setUser pointing it at each later zone.
        if(propertiesDialog == null) {
            propertiesDialog = new AdvertisementDialog(context,
          zone);
        } else {
            propertiesDialog.setUser(zone);
        }

        //  Make the dialog visible.
        propertiesDialog.showDialog();
          }
      });

            break;


        default:
            break;
    }
      }

    }


    /**
    Define the cell renderer for the tree.
    */
    private class ZoneTreeCellRenderer extends DefaultTreeCellRenderer {
        private Color background = Color.black;
        private Border selectionBorder = null;
        private Border defaultBorder = BorderFactory.createLineBorder(background);


        public Component getTreeCellRendererComponent(
        JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
            int row, boolean hasFocus) {
            JLabel comp = (JLabel) super.getTreeCellRendererComponent(tree,
                value, sel, expanded, leaf, row, hasFocus);

            //  Use the tree's colors, or its selection colors for the
            //  selected row.
            if(!sel) {
                // The cast needs the tree to be an InstanceTree, which holds only for the tree
                // this renderer was installed on.
                comp.setForeground(((InstanceTree) tree).getForeground());
                comp.setBackground(((InstanceTree) tree).getBackground());
                comp.setOpaque(tree.isOpaque());
            } else  {
                comp.setForeground(((InstanceTree) tree).getSelectionForeground());
                comp.setBackground(((InstanceTree) tree).getSelectionBackground());
                comp.setOpaque(true);
            }

            //  Lazily set the borders depending on the focus
            //  border color and the tree's background.
            if(selectionBorder == null && LocalZoneTree.this.context != null) {
                // The focus border is built once, the first time a context is present, and is
                // never rebuilt.
                selectionBorder =
                    BorderFactory.createLineBorder(
                  LocalZoneTree.this.context.skin.getFocusColor());
            }
            // The default border follows the tree's background so unfocused rows keep the same
            // size without a visible frame.
            if(((InstanceTree) tree).getBackground() != background) {
                background = ((InstanceTree) tree).getBackground();
                defaultBorder = BorderFactory.createLineBorder(background);
            }

            if(hasFocus) {
                comp.setBorder(selectionBorder);
            } else {
                comp.setBorder(defaultBorder);
            }

            // Every row, including non-zone rows, shows the zone icon.
            comp.setIcon(LocalZoneTree.this.zoneIcon);

            return comp;
        }
    }


    /**
    Edit a zone's name in the tree.
    */
    private class ZoneTreeCellEditor extends DefaultTreeCellEditor {
        public ZoneTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
        }


        public Component getTreeCellEditorComponent(JTree tree,
      Object value, boolean isSelected, boolean expanded,
            boolean leaf, int row) {

            Component editor = super.getTreeCellEditorComponent(tree,
                value, isSelected, expanded, leaf, row);

            // The editor shows the zone icon instead of the icon from the renderer.
            editingIcon = LocalZoneTree.this.zoneIcon;

            // Take on the tree's colors
            if(editingComponent instanceof DefaultTextField) {
                DefaultTextField textField =
                    (DefaultTextField) editingComponent;
                textField.setForeground(((InstanceTree) tree).getForeground());
        textField.setBackground(((InstanceTree) tree).getBackground());
                textField.setSelectionColor(((InstanceTree) tree).
                    getSelectionBackground());
                textField.setSelectedTextColor(((InstanceTree) tree).
                    getSelectionForeground());
            }

            return editor;
        }

        /**
        Select all the text in the editing component.
        */
        public void selectAllText() {
            // The editing component exists only after editing has started, so this has effect only
            // after startEditing.
            Component editor = editingComponent;

            if(editor instanceof JTextField) {
                JTextField textField = (JTextField) editor;
                textField.selectAll();
            }
        }


    }


}
