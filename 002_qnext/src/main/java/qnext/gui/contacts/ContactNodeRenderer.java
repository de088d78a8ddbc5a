/*
 * Renders one row of the contacts tree as a Swing panel that is reused for every row.
 * configureRenderer fills the labels, icons, description and action bar from the node's user
 * object. It also places the side and avatar panels according to whether the node is active. Mouse
 * handling takes tree coordinates, subtracts the row bounds and then the child's offset inside
 * this panel, and passes the result to the action bar, avatar panel and expander; clicks and popup
 * menus map a hovered icon index from 0 to 3 to a named peer menu. Tooltips depend on the node
 * that configureRenderer stores as a client property and on strings that only loadLabels fills.
 */
package qnext.gui.contacts;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.implement.PeerNodeMenu;
import qnext.client.server.QNextServer;
import qnext.client.user.ClientTreeNode;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

public class ContactNodeRenderer extends ContactBasePanel implements ActionListener
{

  /**
   * Client property key under which configureRenderer stores the tree node it last rendered;
   * getToolTipText reads it back to know which row the tooltip is for.
   */
  private static final String LIST_OBJECT_KEY = "LIST_OBJECT";
  /**
   * Row-local x below which handleClick consumes a click; the indent panel built in the
   * constructor is one pixel narrower, so 4 pixels wide.
   */
  private static final int INDENT_THRESHOLD = 5;
  //********************************************************************************
  // Data Members
  //********************************************************************************
  private ContactTreePainter parent;


  /**
   * Avatar shown for special nodes instead of a stored description avatar.
   */
  private ImageIcon defaultAvatar = null;

  private JLabel avatarLabel = new ContactLabel();
  private JLabel nameLabel = new JLabel();
  private JLabel statusLabel = new JLabel();

  /**
   * Badge at the bottom of the side panel; handleClick tests whether a click hits its icon to
   * toggle the row's expansion.
   */
  private NodeCountBadge hoverArea = new NodeCountBadge();
  private ContactEventPanel expander = null;
  private ContactDetailPanel descriptionPanel = null;
  private ContactToolsPanel actionBar = null;
  private ContactAvatarPanel avatarPanel = null;

  private JPanel headerPanel = new JPanel();
  private JPanel sidePanel = new JPanel();

  /**
   * These five strings stay null until loadLabels runs. friendTooltip is filled with placeholders
   * %1 to %5 and emailTooltip with %1 and %2.
   */
  private String friendTooltip = null;
  private String emailTooltip = null;
  private String visitorStatus = null;
  private String friendStatus = null;
  private String bannedStatus = null;

  /**
   * Template labels are never added to the panel; only their foreground colour and font are copied
   * onto live labels and badges.
   */
  private InstanceLabel onlineTemplate;
  private InstanceLabel offlineTemplate;
  private InstanceLabel statusTemplate;
  private InstanceLabel offlineStatusTemplate;
  private InstanceLabel zoneControlTemplate;
  private InstanceLabel descriptionLabelsTemplate;
  private InstanceLabel descriptionValuesTemplate;
  private InstanceLabel avatarMessageTemplate;

  private JLabel northSpacer = new JLabel();
  private JLabel southSpacer = new JLabel();

  /**
   * Fallback used when PeerDescriptionStore has no entry for a node id; its name, email and phone
   * texts come from loadLabels.
   */
  private PeerDescription defaultDescription;

  /**
   * Builds a fixed component tree once: a 9 px west gutter, 2 px north and south spacers, and a
   * center holding the header over the description panel. The header row has the status icon on
   * the west, the expander over the status label in the center, and the action bar on the south.
   */
  public ContactNodeRenderer(ContactTreePainter gui)
  {
    super();


    this.parent = gui;
    // The skin is read from the client before any template labels are created, because every
    // template below comes from that same skin.
    this.setSkin(parent.getClient().skin);

    // Initialize Components
    avatarPanel = new ContactAvatarPanel(parent.getClient().skin);
    defaultDescription = new PeerDescription();

    // Retrieve Images
    defaultAvatar = Skin.findImage("Image.Friends.Contact.Email.Avatar");

    // Read Format Templates
    onlineTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.online");
    offlineTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.offline");
    statusTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.status");
    offlineStatusTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.offline.status");
    zoneControlTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.zone.control");
    descriptionLabelsTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.description.labels");
    descriptionValuesTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.description.values");
    avatarMessageTemplate = gui.getClient().skin.utility.createTemplateLabel("MAIN.friends.template.avatar.message");

    // Initialize Eye Candy
    hoverArea.setForeground(zoneControlTemplate.getForeground());
    hoverArea.setFont(zoneControlTemplate.getFont());

    // The avatar panel copies its message style from the template, so the template must exist
    // before this call.
    avatarPanel.syncLabelStyle(avatarMessageTemplate);

    // Initialize Render Cells
    actionBar = new ContactToolsPanel(gui);
    descriptionPanel = new ContactDetailPanel(gui, descriptionLabelsTemplate, descriptionValuesTemplate);
    // nameLabel is not added to any panel here; it is handed to the expander, and setEditor later
    // finds its container through getParent.
    expander = new ContactEventPanel(gui, nameLabel);

    // Initialize Panel
    this.setLayout(new BorderLayout());
    this.setOpaque(false);

    JPanel  westPanel = new JPanel();
	  // Left gutter of 9 pixels; mouse offsets computed later include it through the parent-chain
	  // walk.
	  westPanel.setPreferredSize(new Dimension(9, 1));
	  westPanel.setOpaque(false);

    northSpacer.setPreferredSize(new Dimension(1, 2));
    northSpacer.setOpaque(false);

    southSpacer.setPreferredSize(new Dimension(1, 2));
    southSpacer.setOpaque(false);

    avatarLabel.setOpaque(false);
    nameLabel.setOpaque(false);
    statusLabel.setOpaque(false);

    Skin.setAntialias(nameLabel);

    JPanel centerPanel = new JPanel();
    centerPanel.setOpaque(false);
    centerPanel.setLayout(new BorderLayout());

	  this.add(westPanel, BorderLayout.WEST);
    this.add(northSpacer, BorderLayout.NORTH);
    this.add(southSpacer, BorderLayout.SOUTH);
    this.add(centerPanel, BorderLayout.CENTER);

    headerPanel.setOpaque(false);
    headerPanel.setLayout(new BorderLayout());
    centerPanel.add(headerPanel, BorderLayout.NORTH);
    centerPanel.add(descriptionPanel, BorderLayout.CENTER);

    JPanel detailPanel = new JPanel();
    detailPanel.setOpaque(false);
    detailPanel.setLayout(new BorderLayout());

    sidePanel.setOpaque(false);
    sidePanel.setLayout(new BorderLayout());

    JPanel rowPanel = new JPanel();
    rowPanel.setOpaque(false);
    rowPanel.setLayout(new BorderLayout());

    rowPanel.add(avatarLabel, BorderLayout.WEST);
    rowPanel.add(detailPanel, BorderLayout.CENTER);
    rowPanel.add(actionBar, BorderLayout.SOUTH);

	 JPanel panel = new JPanel();
	 panel.setOpaque(false);
	 panel.setLayout(new BorderLayout());

    JPanel indentPanel = new JPanel();
	  // Indent of INDENT_THRESHOLD - 1 = 4 pixels, placed left of the expander and status label.
	  indentPanel.setPreferredSize(new Dimension(INDENT_THRESHOLD - 1, 1));
	  indentPanel.setOpaque(false);

	  detailPanel.add(indentPanel, BorderLayout.WEST);
    detailPanel.add(panel, BorderLayout.CENTER);

    panel.add(expander, BorderLayout.NORTH);
    panel.add(statusLabel, BorderLayout.CENTER);

    JPanel eastPanel = new JPanel();
    eastPanel.setOpaque(false);

    sidePanel.add(eastPanel, BorderLayout.CENTER);
    // The side panel's placement is not fixed here; configureRenderer moves it between the header
    // and the description panel for each row.
    sidePanel.add(hoverArea, BorderLayout.SOUTH);

    headerPanel.add(rowPanel, BorderLayout.CENTER);
    headerPanel.add(sidePanel, BorderLayout.EAST);

    // If the painter is not yet activated, the tooltip, status and default description strings
    // stay null until loadLabels is called later.
    if (gui.isActivated())
      loadLabels();
  }

  private QNextServer getClientSession()
  {
    return (parent.getClient());
  }

  //******************************************************************************
  // Interface TreeCellRenderer begins
  //******************************************************************************

  public Dimension getPreferredSize()
  {
	 // The size that BorderLayout computes passes through the painter's sizeToViewport, so the
	 // painter has the final say over the row size the tree uses.
	 return this.parent.sizeToViewport(super.getPreferredSize());
  }

  /**
   * Reads every localized text from the skin string table: description headers, default
   * description values, tooltip templates, status words and the avatar help text. It then asks the
   * action bar to refresh its own tooltips, and it can be called again to reload after a skin
   * change.
   */
  protected void loadLabels()
  {
    String exp_title;
    String exp_subtitle;
    String exp_footer;

    exp_title = parent.getClient().skin.findStringTableEntry("contact.description.name");
    exp_subtitle = parent.getClient().skin.findStringTableEntry("contact.description.email");
    exp_footer = parent.getClient().skin.findStringTableEntry("contact.description.phone");

    defaultDescription.name = parent.getClient().skin.findStringTableEntry("contact.description.name.default");
    defaultDescription.email = parent.getClient().skin.findStringTableEntry("contact.description.email.default");
    defaultDescription.phone = parent.getClient().skin.findStringTableEntry("contact.description.phone.default");

    descriptionPanel.titleLabel.setText(exp_title);
    descriptionPanel.subtitleLabel.setText(exp_subtitle);
    descriptionPanel.footerLabel.setText(exp_footer);

    friendTooltip = this.getClientSession().skin.findStringTableEntry("friend.node.tooltip");
    emailTooltip = this.getClientSession().skin.findStringTableEntry("email.node.tooltip");

    visitorStatus = this.getClientSession().skin.findStringTableEntry("node.status.visitor");
    friendStatus = this.getClientSession().skin.findStringTableEntry("node.status.friend");
    bannedStatus = this.getClientSession().skin.findStringTableEntry("node.status.banned");

    avatarPanel.toolTip = parent.getClient().skin.findStringTableEntry("contact.avatar.help");
    actionBar.refreshTooltips();
  }

  private String getStateText(SubscriberNode sub_node)
  {
    return (sub_node.getSubscriber().getStateString());    
  }

  private String getNodeStatus(PeerNodeClient peer_client)
  {
    String text = null;

    // The ban list is checked first, so a peer who is both known and banned is shown as banned
    // rather than friend.
    if (this.getClientSession().getUserAccounts().getSelectedSession().getBanList().findPeerById(peer_client.getNodeId()) != null)
      text = bannedStatus;
    else if (peer_client.isKnown())
      text = friendStatus;
    else
      text = visitorStatus;
    return text;
  }

  /**
   * Offline always wins over the presence code. When online, codes 1 to 5 map to Away, NA, DND,
   * Busy and BRB, and any other value, including 0 or a negative number, maps to Online. For
   * example, presence 3 gives DND for an online peer and Offline for an offline one.
   */
  private String getPresenceText(PeerNodeClient peer_client, int presence)
  {
    String text = null;

    if (!peer_client.isOnline())
      text = this.getClientSession().skin.findStringTableEntry("protocol.state.Offline");
    else
    {
      switch (presence)
      {
       case 1:
        text = this.getClientSession().skin.findStringTableEntry("protocol.state.Away");
        break;
       case 2:
        text = this.getClientSession().skin.findStringTableEntry("protocol.state.NA");
        break;
       case 3:
        text = this.getClientSession().skin.findStringTableEntry("protocol.state.DND");
        break;
       case 4:
        text = this.getClientSession().skin.findStringTableEntry("protocol.state.Busy");
        break;
       case 5:
        text = this.getClientSession().skin.findStringTableEntry("protocol.state.BRB");
        break;
       default:
        text = this.getClientSession().skin.findStringTableEntry("protocol.state.Online");
        break;
      }
    }
    return text;
  }

  /**
   * Tooltip priority is: the expander's tooltip, then, on the active row only, the action bar and
   * the own-row avatar panel, then a tooltip built from the stored node, and finally the default.
   */
  public String getToolTipText(MouseEvent evt)
  {
    String tooltip;
    DefaultMutableTreeNode tree_node = (DefaultMutableTreeNode)
      getClientProperty(LIST_OBJECT_KEY);

    // The expander is checked for every row, active or not, so hovering an event icon overrides
    // the node tooltip.
    tooltip = expander.getToolTipText();

    if (tooltip != null)
      return tooltip;

    if (parent.isActiveNode(tree_node))
    {
      tooltip = actionBar.getToolTipText();
      if (tooltip != null)
        return tooltip;

      if (tree_node.getUserObject() instanceof PeerNodeClient)
      {
        PeerNodeClient peer_node = (PeerNodeClient)tree_node.getUserObject();
        // The avatar tooltip applies only on the row of the current session's own node.
        if (peer_node.getNodeId() == this.getClientSession().getUserAccounts().getCurrentSessionId())
        {
          tooltip = avatarPanel.getToolTipText();
          if (tooltip != null)
            return tooltip;
        }
      }
    }

    if (tree_node != null)
      return (buildTooltip(tree_node.getUserObject()));

    return super.getToolTipText(evt);
  }

  /**
   * Substitutes the placeholders in order: %1 with the name, %2 with the decimal node id, %3 with
   * getName3, %4 with the banned, friend or visitor word, and %5 with the presence text from the
   * service flags. The painter's normalizeText is applied last, and friendTooltip must already be
   * loaded.
   */
  private String buildFriendTooltip(PeerNodeClient peer_client)
  {
    String copy = Toolbox.replaceAll(
      friendTooltip, "%1", peer_client.getName());
    copy = Toolbox.replaceAll(
      copy, "%2", Integer.toString(peer_client.getNodeId()));
    copy = Toolbox.replaceAll(
      copy, "%3", peer_client.getName3());
    copy = Toolbox.replaceAll(
      copy, "%4", this.getNodeStatus(peer_client));
    copy = Toolbox.replaceAll(
      copy, "%5", this.getPresenceText(peer_client, peer_client.getServiceFlags()));
    return (parent.normalizeText(copy));    
  }

  /**
   * Email rows substitute %1 with the name and %2 with the label, then normalize through the
   * painter.
   */
  private String buildEmailTooltip(TemporaryNode node)
   {
    String copy = Toolbox.replaceAll(
      emailTooltip, "%1", node.getName());
    copy = Toolbox.replaceAll(
      copy, "%2", node.getLabel());
    return (parent.normalizeText(copy));
  }

  private String getPresenceTooltip(SubscriberNode node)
  {
    return node.getSubscriber().getToolTip();    
  }

 /**
  * Any user object that is not a temporary, peer or subscriber node yields an empty string, and
  * configureRenderer passes that straight to setToolTipText.
  */
 protected String buildTooltip(Object data)
  {
   if (data instanceof TemporaryNode)
   {
    return (buildEmailTooltip((TemporaryNode)data));
   }
   else if (data instanceof PeerNodeClient)
   {
    return (buildFriendTooltip((PeerNodeClient)data));
   }
    else if (data instanceof SubscriberNode)
    {
     return (getPresenceTooltip((SubscriberNode)data));
    }
   return ("");
  }

  public void actionPerformed(ActionEvent evt)
  {
    // Menu items arrive from the popup that createPopupMenu builds, and each carries the context
    // array under the "node" client property.
    InstanceMenuItem menu_item = (InstanceMenuItem)evt.getSource();
    this.getClientSession().skin.skinMenu.getMenuItemID(
      menu_item);
    // context[0] is the hovered action-bar index and context[1] is the node id, packed in that
    // order by createPopupMenu.
    int[] context = (int[])menu_item.getClientProperty("node");
    PeerNodeMenu menu = null;
    String action = "properties";

    // For example, context {2, 42} selects the Video Conference menu and sends action
    // "properties.audio" for node 42. An index outside 0 to 3 leaves menu null, and the call does
    // nothing.
    switch (context[0])
    {
     case 0:
      menu = this.getClientSession().findMenuByName("Instant Message");
      break;
     case 1:
      menu = this.getClientSession().findMenuByName("File Transfer");
      break;
     case 2:
      menu = this.getClientSession().findMenuByName("Video Conference");
      action += ".audio";
      break;
     case 3:
      menu = this.getClientSession().findMenuByName("Video Conference");
      action += ".video";
      break;
    }
    if (menu == null)
      return;
    menu.actionPerformed(context[1], action);
  }

  //******************************************************************************
  // MenuProvider Implementation
  //******************************************************************************

  protected SkinPopupMenu createPopupMenu(
    DefaultMutableTreeNode tree_node, TreePath path, MouseEvent evt)
  {
    // Note: Right now the popup menu will only display if the user is hovering
    // over an icon.

    int state = actionBar.getHoverIndex();
    // The popup is shown only while the action bar reports a hovered icon; -1 means none, and
    // returning null suppresses the menu.
    if (state == -1)
      return null;

    ClientTreeNode list_node = (ClientTreeNode)tree_node.getUserObject();
    int node_id = list_node.getNodeId();

    // Same packing that actionPerformed unpacks: the hover index first, then the node id.
    int[] context = new int[2];
      context[0] = state;
      context[1] = node_id;    
    return (parent.getTree().buildPopupMenu(this, context));
  }

  protected boolean performMenuAction(
    DefaultMutableTreeNode tree_node, TreePath path, MouseEvent evt)
  {
    // The hover index is recomputed from this event's position rather than taken from stored hover
    // state.
    int state = actionBar.getHoverIndexAt(evt);

    PeerNodeMenu menu = null;
    String action = "perform";

    // Same index-to-menu mapping as actionPerformed, but the actions use the "perform" prefix, for
    // example "perform.video" for index 3.
    switch (state)
    {
     case 0:
      menu = this.getClientSession().findMenuByName("Instant Message");
      break;
     case 1:
      menu = this.getClientSession().findMenuByName("File Transfer");
      break;
     case 2:
      menu = this.getClientSession().findMenuByName("Video Conference");
      action += ".audio";
      break;
     case 3:
      menu = this.getClientSession().findMenuByName("Video Conference");
      action += ".video";
      break;
    }
    // Returning false tells the caller that the click did not hit a known action icon.
    if (menu == null)
      return false;

    ClientTreeNode list_node = (ClientTreeNode)tree_node.getUserObject();
    int node_id = list_node.getNodeId();
    menu.actionPerformed(node_id, action);
    return true;
  }

  /**
   * Returns five flags for the action bar icons. Index 0 is always enabled; peer rows also enable
   * index 1 and tie indexes 2 to 4 to online state. An offline peer gives {true, true, false,
   * false, false}, and any non-peer row enables only index 0.
   */
  private boolean [] getMenuEnabledStates(DefaultMutableTreeNode list_node)
  {
    boolean[] states = new boolean [] { true, false, false, false, false };

    if (list_node.getUserObject() instanceof PeerNodeClient)
    {
      PeerNodeClient peer_node = (PeerNodeClient)list_node.getUserObject();

      states[1] = true;
      states[3] = peer_node.isOnline();
      states[2] = peer_node.isOnline();
      states[4] = peer_node.isOnline();
    }

    return states;
  }

  //******************************************************************************
  // Interface MouseCompoundListener begins
  //******************************************************************************

  protected void forwardMouseEvent(
    DefaultMutableTreeNode list_node, TreePath path,
    MouseEvent evt, boolean row_selected)
  {
    JComponent component;
    Container container;

	  // Converts the event from tree coordinates into row-local ones. For example, an event at
	  // x=130 in a row whose bounds start at x=20 gives load_x=110.
	  Rectangle load_bounds = this.parent.getTree().getRowBounds(this.parent.getTree().getRowForPath(path));
	  int load_x = evt.getX() - load_bounds.x;
	  int load_y = evt.getY() - load_bounds.y;

    if (row_selected)
    {
      component = actionBar;
      int path_x = 0;
      int path_y = 0;

      // Sums each ancestor's position to find the action bar's offset within this panel. The walk
      // stops at null if the component is not currently attached under this panel, and the offsets
      // reflect the layout from the most recent configureRenderer call.
      for (container = component; container != this; container = container.getParent())
      {
        if (container == null)
          break;

        path_x += container.getX();
        path_y += container.getY();
      }
      // The action bar receives a point relative to its own origin, together with the current
      // enabled flags, so it can pick the hovered icon.
      actionBar.updateHover(list_node, load_x - path_x,
        load_y - path_y, getMenuEnabledStates(list_node));

      // XXX: handle mouse over avatar
      if (list_node.getUserObject() instanceof PeerNodeClient)
      {
        PeerNodeClient peer_node = (PeerNodeClient)list_node.getUserObject();

        // Avatar selection is tracked only on the selected row that belongs to the current
        // session's own node.
        if (peer_node.getNodeId() == this.getClientSession().getUserAccounts().getCurrentSessionId())
        {
          component = avatarPanel;

          path_x = 0;
          path_y = 0;

          for (container = component;
               container != this; container = container.getParent())
          {
            if (container == null)
              break;

            path_x += container.getX();
            path_y += container.getY();
          }
          avatarPanel.updateSelection(list_node, load_x - path_x,
            load_y - path_y);
	     }
      }
    }

    // XXX: handle mouse over event
    component = expander;
    int path_x = 0;
    int path_y = 0;

    for (container = component; container != this; container = container.getParent())
    {
      if (container == null)
        break;

      path_x += container.getX();
      path_y += container.getY();
    }

    expander.updateHoverFromMouse(list_node, load_bounds, path_x, load_x - path_x, load_y - path_y);
  }

  /**
   * Uses the same row-local and then child-local translation as forwardMouseEvent, but starts from
   * raw x and y and tests only the avatar panel.
   */
  protected boolean hitTestAvatar(
    DefaultMutableTreeNode list_node, TreePath path, int x, int y)
  {
    JComponent component;
    Container container;

	  Rectangle load_bounds = this.parent.getTree().getRowBounds(this.parent.getTree().getRowForPath(path));
	  int load_x = x - load_bounds.x;
	  int load_y = y - load_bounds.y;

    // XXX: handle mouse over avatar
    component = avatarPanel;
    int path_x = 0;
    int path_y = 0;

    for (container = component; container != this;
         container = container.getParent())
    {
      if (container == null)
        break;

      path_x += container.getX();
      path_y += container.getY();
    }

    return (avatarPanel.containsPoint(list_node, load_x - path_x, load_y - path_y));    
  }

  /**
   * Full reset of the hover and selection state in all three interactive children.
   */
  protected void resetState()
  {
    actionBar.resetHover();
    avatarPanel.clearSelection();
    expander.clearHover();
  }

  /**
   * Lighter refresh: the action bar and avatar state are always cleared, but the expander's hover
   * survives unless forced is true.
   */
  protected void refreshState(boolean forced)
  {
    actionBar.clearHover();
    avatarPanel.resetSelection();

    if (forced)
      expander.resetHoverState();
  }

  protected boolean handleClick(
    DefaultMutableTreeNode list_node, TreePath path,
    MouseEvent evt, boolean row_selected)
  {
    // The expander gets the first chance at the click; if it handles the click, nothing else runs.
    if (expander.handleEventClick(list_node, evt))
      return true;

    Rectangle load_bounds = this.parent.getTree().getRowBounds(this.parent.getTree().getRowForPath(path));
    int load_x = evt.getX() - load_bounds.x;
    int load_y = evt.getY() - load_bounds.y;

    // Clicks in the first 5 pixels of the row are consumed without any action; for example,
    // load_x=3 returns true.
    if (load_x < INDENT_THRESHOLD)
      return true;

    if (list_node.getUserObject() instanceof PeerNodeClient)
    {
      // A click on the badge icon of a peer row is always consumed, but it toggles expansion only
      // when the row is already selected.
      if (hoverArea.isInsideIcon(load_bounds, load_x, load_y))
      {
        if (row_selected)
        {
          // Expanded state is in the tree structure
          if (parent.getTree().isCollapsed(path))
            parent.getTree().expandPath(path);
          else
            parent.getTree().collapsePath(path);
        }

        return true;
      }

      if (list_node.getChildCount() == 0)
      {
        return false;
      }
    }
    return false;
  }

  /**
   * Reuses this renderer as the editor. It configures the row as unselected, then puts the editor
   * component where the name label was, or where the status label was on the user's own row. The
   * font and colour are copied so the text looks unchanged while editing.
   */
  protected Component setEditor(
    DefaultMutableTreeNode node, boolean isSelected,
    boolean leaf, Component edit)
  {
    boolean is_user;
    Container container;

    // Pressing elsewhere in the tree ends editing, before the editor is placed.
    addStopEditingOnPress(this.parent.getTree(), true);

    // Get ready for accepting the editor as a text field
    configureRenderer(node, false, leaf, false);

    // Swap the single content in the user's editor text if the
    // editor applies to the user's status
    is_user = false;
    JComponent reference = this.nameLabel;
    if (node.getUserObject() instanceof PeerNodeClient)
    {
      PeerNodeClient peer_client;

      peer_client = (PeerNodeClient)node.getUserObject();
      is_user = (peer_client.getNodeId() ==
                 this.getClientSession().getUserAccounts().getCurrentSessionId());

      if (is_user)
        reference = this.statusLabel;
    }

    container = reference.getParent();

    container.remove(reference);
    // The own status editor goes to SOUTH, under the expander; a name editor goes to NORTH.
    container.add(edit, is_user ? BorderLayout.SOUTH : BorderLayout.NORTH);

    edit.setFont(reference.getFont());
    edit.setForeground(reference.getForeground());

    if (is_user)
    {
      // Prefills the editor with the current status text so the user edits rather than retypes it.
      if (edit instanceof JTextField)
      	((JTextField)edit).setText(this.statusLabel.getText());
    }
    // Alternate rows are painted opaque with the painter's background only while selected.
    if (isAlternateRow(node))
    {
      this.setOpaque(isSelected);
      this.setBackground(this.parent.getBackgroundColor());
    }

    return (this);
  }

  protected Component configureRenderer(
    DefaultMutableTreeNode tree_node,
    boolean row_selected, boolean has_focus, boolean leaf)
  {
    // The user object must be a ClientTreeNode, or this cast throws.
    ClientTreeNode list_node = (ClientTreeNode)tree_node.getUserObject();

    setToolTipText(buildTooltip(tree_node.getUserObject()));
    nameLabel.setText(tree_node.toString());
    hoverArea.updateForNode(parent, tree_node, has_focus);

	  // Detaching the avatar and side panels first makes their placement below depend only on this
	  // node, not on the previously rendered row.
	  headerPanel.remove(avatarPanel);
    if (sidePanel.getParent() != null)
    	sidePanel.getParent().remove(sidePanel);

    ImageIcon status_icon = this.getClientSession().getContactsModel().getPeerIcon(list_node, true);
    avatarLabel.setIcon(status_icon);

    String status_text = "";
    if (list_node instanceof TemporaryNode)
    {
      TemporaryNode email_node = (TemporaryNode)list_node;
      status_text = email_node.getLabel();
    }
    else if (list_node instanceof PeerNodeClient)
    {
      PeerNodeClient peer_client = (PeerNodeClient)list_node;
      status_text = peer_client.getName3();
    }
    else if (list_node instanceof SubscriberNode)
    {
      SubscriberNode sub_node = (SubscriberNode)list_node;
      status_text = getStateText(sub_node);
    }

    // An empty status becomes a single space so the label still takes one line of height.
    statusLabel.setText(status_text.length() > 0 ? status_text : " ");

    // Swap template for offline nodes
    if (!list_node.isOnline() && !list_node.isSpecial())
    {
      nameLabel.setForeground(offlineTemplate.getForeground());
      nameLabel.setFont(offlineTemplate.getFont());

      statusLabel.setForeground(offlineStatusTemplate.getForeground());
      statusLabel.setFont(offlineStatusTemplate.getFont());
    }
    else
    {
      nameLabel.setForeground(onlineTemplate.getForeground());
      nameLabel.setFont(onlineTemplate.getFont());

      statusLabel.setForeground(statusTemplate.getForeground());
      statusLabel.setFont(statusTemplate.getFont());
    }

    actionBar.setVisible(parent.isActiveNode(tree_node));
    actionBar.updateIcons(getMenuEnabledStates(tree_node));

    // On the active row, the side panel moves into the description panel's east side and the
    // avatar panel takes the header's east slot; on other rows, the side panel returns to the
    // header.
    if (parent.isActiveNode(tree_node))
    {
      descriptionPanel.add(sidePanel, BorderLayout.EAST);
      headerPanel.add(avatarPanel, BorderLayout.EAST);
    }
    else
    {
      headerPanel.add(sidePanel, BorderLayout.EAST);
    }

    // Falls back to the default description when none is stored for this node id.
    PeerDescription peer_desc = PeerDescriptionStore.getDescription(list_node.getNodeId());
    if (peer_desc == null)
      peer_desc = defaultDescription;
    avatarPanel.setCustomAvatar(list_node.isSpecial() ? defaultAvatar : peer_desc.avatar);
    // The avatar is shown only on the row of the current session's own node.
    avatarPanel.setAvatarVisible(list_node.getNodeId() == this.getClientSession().getUserAccounts().getCurrentSessionId());

    // Special nodes must be TemporaryNode instances, or the cast on the next line throws.
    if (list_node.isSpecial())
    {
      descriptionPanel.valueLabel.setText(list_node.getName());
      descriptionPanel.extraLabel.setText(((TemporaryNode) list_node).getLabel());
      descriptionPanel.noteLabel.setText(" ");
    }
    else
    {
      // Each empty description field is shown as a single space so the rows keep their height.
      descriptionPanel.valueLabel.setText(peer_desc.name.length() == 0 ? " " :
        peer_desc.name);
      descriptionPanel.extraLabel.setText(peer_desc.email.length() == 0 ? " " :
        peer_desc.email);
      descriptionPanel.noteLabel.setText(peer_desc.phone.length() == 0 ? " " :
        peer_desc.phone);
    }
    descriptionPanel.setVisible(parent.isActiveNode(tree_node));
    expander.rebuildEventIcons(tree_node, list_node);

    // Badges, icons, in front of avatar
    parent.decorateWithBadge(list_node, avatarLabel);
    parent.applyNodeIcon(tree_node, avatarLabel);

    // Keep the tree node reference
    this.putClientProperty(LIST_OBJECT_KEY, tree_node);
    return (this);
  }

  /**
   * Active nodes never count as alternate. Other nodes alternate by sibling index: indexes 0, 2
   * and 4 return true, and 1 and 3 return false.
   */
  private boolean isAlternateRow(DefaultMutableTreeNode node)
  {
    if (!parent.isActiveNode(node))
    {
      Object foo = node.getUserObject();
      ClientTreeNode list_node = (ClientTreeNode)foo;

      int index = parent.getSiblingIndex(node);
      return (index % 2 == 0);
    }

    return false;
  }

  protected void paintRowBackground(
    Graphics g, DefaultMutableTreeNode tree_node,
    Rectangle path_bounds, Rectangle panel_bounds, int row, boolean has_focus)
  {
    // The active row always draws its row lines first. Peer and temporary rows add a second pass
    // only without focus, and subscriber rows always add it.
    if (parent.isActiveNode(tree_node))
    {
      parent.paintRowLines(g, panel_bounds, true, true);
      if ((tree_node.getUserObject() instanceof PeerNodeClient) ||
        (tree_node.getUserObject() instanceof TemporaryNode))
      {
        if (!has_focus)
          parent.paintRowLines(g, panel_bounds, false, true);
      }
      else if ((tree_node.getUserObject() instanceof SubscriberNode))
      {
        parent.paintRowLines(g, panel_bounds, false, true);
      }
    }
    else
    {
      // The selection fill spans the path's x and width but the panel's y and height, so it covers
      // the row from its indent to the row's width.
      if (parent.getTree().isRowSelected(row))
      {
        g.setColor(parent.getTree().getSelectionBackground());
        g.fillRect(path_bounds.x, panel_bounds.y, path_bounds.width, panel_bounds.height);
      }
      else
      {
        if (isAlternateRow(tree_node))
        {
          g.setColor(parent.getBackgroundColor());
          g.fillRect(path_bounds.x, panel_bounds.y, path_bounds.width, panel_bounds.height);
        }
      }
    }

    // Focused peer and temporary rows get one more row-line pass on top, whether they are active
    // or not.
    if ((tree_node.getUserObject() instanceof PeerNodeClient) ||
      (tree_node.getUserObject() instanceof TemporaryNode))
    {
      if (has_focus)
        parent.paintRowLines(g, panel_bounds, false, false);
    }
  }
}
