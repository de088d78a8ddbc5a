/*
 * Builds a flat contact tree with five fixed section folders under the root (Online, Email,
 * Offline, Visitors, Banned), fills them from the selected session's peer model, anonymous node
 * and ban list, and then keeps them in step with later changes. lockEstablished does the first
 * fill and registers this object as a ban-list listener and a tree-model listener. After that,
 * treeNodesInserted, treeNodesRemoved and treeNodesChanged route client and entry nodes into the
 * folders, and onPeerAdded, onPeerRemoved and onPeerRenamed mirror the ban list under Banned.
 * matchesNode resolves the section folder above a target node and starts a contact action thread
 * chosen by the dragged object's type, while compareNodes supplies the sort order. Two hashtables
 * carry state from a removal event to the insertion that follows it, so the handlers share that
 * state and are synchronized.
 */
package qnext.gui.contacts;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.SkinFrame;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import qnext.client.user.ClientTreeNode;
import qnext.client.user.NetworkTreeModel;
import qnext.client.user.NodeEntry;
import qnext.client.user.PeerList;
import qnext.client.user.PeerNodeClient;
import qnext.client.user.SubscriberNode;
import qnext.client.user.TemporaryNode;

/**
 * Acts as its own sort interface through compareNodes and receives both ban-list callbacks and
 * tree-model events, so one instance serves as model, sorter and listener.
 */
public final class FlatModel extends ContactTreeModel implements PeerList.PeerListener
{
    // Constants
    public static final String FLAT_TYPE = "flat";
    private static final boolean SHOW_VISITORS = false;
    private static final boolean SHOW_BANNED = false;
    private static final boolean FILTER_SPAM = false;

    // Instance variables
    private DefaultMutableTreeNode onlineNode = new DefaultMutableTreeNode(new TreeLabel("Online", false));
    private DefaultMutableTreeNode offlineNode = new DefaultMutableTreeNode(new TreeLabel("Offline", false));
    /**
     * The constructor rebuilds the Online, Offline, Visitors and Banned folders but not this one,
     * so Email keeps the instance created here.
     */
    private DefaultMutableTreeNode emailNode = new DefaultMutableTreeNode(new TreeLabel("Email", false));
    private DefaultMutableTreeNode visitorsNode = new DefaultMutableTreeNode(new TreeLabel("Visitors", false));
    private DefaultMutableTreeNode bannedNode = new DefaultMutableTreeNode(new TreeLabel("Banned", false));

    // Cache variables for storing information about nodes with entries that have to expand when added
    private Hashtable pendingEntries = new Hashtable();

    /**
     * Maps a contact tree node to a Long holding the millisecond time its last entry was removed
     * while the contact was expanded; treeNodesInserted reads and clears it.
     */
    private Hashtable removalTimes = new Hashtable();
    /**
     * An entry that arrives within this window re-expands its contact: removed at 10000 ms and
     * re-inserted at 11500 ms gives 1500 < 2000, so the contact expands, but at 12500 ms it does
     * not.
     */
    private static final int RESORT_WINDOW_MS = 2000;

    /**
     * Registers this model as the sort interface before adding any folders, then appends the five
     * folders to the root; the order they appear in once sorted comes from getSectionIndex, not
     * from this insertion order.
     */
    public FlatModel(ContactTree tree, SkinFrame skin, DefaultMutableTreeNode rootNode)
    {
        super(tree, skin, rootNode);
        setSortInterface(this);

        this.onlineNode = new DefaultMutableTreeNode(new TreeLabel("Online", false));
        this.offlineNode = new DefaultMutableTreeNode(new TreeLabel("Offline", false));
        this.visitorsNode = new DefaultMutableTreeNode(new TreeLabel("Visitors", false));
        this.bannedNode = new DefaultMutableTreeNode(new TreeLabel("Banned", false));
        // Without a skin the English labels stay in place; with one, the root's user object is
        // cast to TreeLabel, so it must hold a TreeLabel.
        if (skin != null)
        {
            ((TreeLabel) rootNode.getUserObject()).setLabel(skin.getSkin().findStringTableEntry("node.label.root"));
            ((TreeLabel) this.onlineNode.getUserObject()).setLabel(skin.getSkin().findStringTableEntry("node.label.online"));
            ((TreeLabel) this.offlineNode.getUserObject()).setLabel(skin.getSkin().findStringTableEntry("node.label.offline"));
            ((TreeLabel) this.emailNode.getUserObject()).setLabel(skin.getSkin().findStringTableEntry("node.label.email"));
            ((TreeLabel) this.visitorsNode.getUserObject()).setLabel(skin.getSkin().findStringTableEntry("node.label.visitors"));
            ((TreeLabel) this.bannedNode.getUserObject()).setLabel(skin.getSkin().findStringTableEntry("node.label.banned"));
        }
        // Each folder is appended at the current child count, so the folders follow any children
        // the root already has, in the order written.
        insertNodeInto(this.onlineNode, rootNode, rootNode.getChildCount());
        insertNodeInto(this.emailNode, rootNode, rootNode.getChildCount());
        insertNodeInto(this.offlineNode, rootNode, rootNode.getChildCount());
        insertNodeInto(this.visitorsNode, rootNode, rootNode.getChildCount());
        insertNodeInto(this.bannedNode, rootNode, rootNode.getChildCount());
    }

    /**
     * Returns the constant "flat" type key, not a localized label.
     */
    public String getDisplayName()
    {
        return FLAT_TYPE;
    }

    public boolean isReady()
    {
        return false;
    }

    /**
     * Handles a PeerNodeClient dropped under a section folder. It returns true for Online,
     * Offline, Visitors and Banned even when no action starts, and false for Email or for a folder
     * whose user object is not a TreeLabel. Actions run on a newly started
     * ContactMenuDispatchThread, so this method returns without waiting for them.
     */
    private boolean applyPeerAction(DefaultMutableTreeNode node, DefaultMutableTreeNode folderNode, boolean hasExpanded)
    {
        PeerNodeClient client = (PeerNodeClient) node.getUserObject();
        if (folderNode.getUserObject() instanceof TreeLabel)
        {
            // In Online or Offline only unknown clients start ACTION_REMOVE; the drop still counts as
            // handled either way.
            if (folderNode == this.onlineNode || folderNode == this.offlineNode)
            {
                if (!client.isKnown())
                {
                    new ContactMenuDispatchThread(this.tree, client, null, null, null, ContactTree.ACTION_REMOVE).start();
                }
                return true;
            } else if (folderNode == this.visitorsNode)
            {
                // In Visitors, ACTION_REMOVE runs only for known clients whose 0x20 flag bit is clear.
                if ((client.getFlags() & 0x20) == 0 && client.isKnown())
                {
                    new ContactMenuDispatchThread(this.tree, client, null, null, null, ContactTree.ACTION_REMOVE).start();
                }
                return true;
            } else if (folderNode == this.bannedNode)
            {
                // ACTION_BAN never targets the local user's own id.
                if (client.getNodeId() != this.tree.getServer().getActiveAccountId())
                {
                    new ContactMenuDispatchThread(this.tree, client, null, null, null, ContactTree.ACTION_BAN).start();
                }
                return true;
            }
        }
        return false;
    }

    private boolean handleFolderAction(DefaultMutableTreeNode node, DefaultMutableTreeNode folderNode, boolean hasExpanded)
    {
        return false;
    }

    /**
     * For a ban-list Peer, a drop on Online or Offline starts ACTION_BAN_MOVE_TO_GROUP and a drop
     * on Visitors starts ACTION_UNBAN; Email and Banned return false and start nothing.
     */
    private boolean handleEntryAction(DefaultMutableTreeNode node, DefaultMutableTreeNode folderNode, boolean hasExpanded)
    {
        PeerList.Peer entry = (PeerList.Peer) node.getUserObject();
        if (folderNode == this.onlineNode || folderNode == this.offlineNode)
        {
            new ContactMenuDispatchThread(this.tree, null, entry, null, null, ContactTree.ACTION_BAN_MOVE_TO_GROUP).start();
            return true;
        } else if (folderNode == this.visitorsNode)
        {
            new ContactMenuDispatchThread(this.tree, null, entry, null, null, ContactTree.ACTION_UNBAN).start();
            return true;
        }

        return false;
    }

    /**
     * A SubscriberNode dropped on Visitors or Banned plays the "error" sound and counts as
     * handled; any other folder returns false with no sound.
     */
    private boolean handleNoticeAction(DefaultMutableTreeNode node, DefaultMutableTreeNode folderNode)
    {
        if (folderNode == this.visitorsNode || folderNode == this.bannedNode)
        {
            SoundEffects.play("error");
            return true;
        }
        return false;
    }

    /**
     * Finds the labelled folder at or above the target, then dispatches on the dragged node's user
     * object in the order TemporaryNode, PeerNodeClient, PeerList.Peer, SubscriberNode, and the
     * first match wins. It returns false when the target has no labelled ancestor or the user
     * object is none of these types.
     */
    public boolean matchesNode(DefaultMutableTreeNode node, DefaultMutableTreeNode target, boolean hasExpanded)
    {
        DefaultMutableTreeNode folderNode = findOwnerNode(target);
        if (folderNode != null)
        {
            if (node.getUserObject() instanceof TemporaryNode)
            {
                return handleFolderAction(node, folderNode, hasExpanded);
            } else if (node.getUserObject() instanceof PeerNodeClient)
            {
                return applyPeerAction(node, folderNode, hasExpanded);
            } else if (node.getUserObject() instanceof PeerList.Peer)
            {
                return handleEntryAction(node, folderNode, hasExpanded);
            } else if (node.getUserObject() instanceof SubscriberNode)
            {
                return handleNoticeAction(node, folderNode);
            }
        }
        return false;
    }

    /**
     * Walks parent links upward, starting with the node itself, and returns the first node whose
     * user object is a TreeLabel. For example, an entry under a contact under Online walks from
     * entry to contact to Online and returns Online. A null input, or a chain with no label, gives
     * null.
     */
    public DefaultMutableTreeNode findOwnerNode(DefaultMutableTreeNode node)
    {
        while (node != null)
        {
            if (node.getUserObject() instanceof TreeLabel)
            {
                return node;
            }
            node = (DefaultMutableTreeNode) node.getParent();
            if (node == null)
            {
                return null;
            }
        }
        return null;
    }


    public void lockReleased(Object lock)
    {
    }

    /**
     * Appends nodes without checking for existing children, so each call adds another copy of
     * every contact and registers the listeners again; the folders are filled before any listener
     * is registered.
     */
    public synchronized void lockEstablished(Object lock)
    {
        // Populate the online, email and offline nodes
        List nodes = this.tree.getServer().getUserAccounts().getSelectedSession().getPeers().getVisibleNodes(false, true, true);
        // Each visible node is tested for special first, then for online, so a special contact
        // goes to Email even when it is online.
        for (int j = 0; j < nodes.size(); j++)
        {
            ClientTreeNode clientNode = (ClientTreeNode) (nodes.get(j));
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(clientNode);
            if (clientNode.isSpecial())
            {
                insertNodeInto(childNode, this.emailNode, this.emailNode.getChildCount());
            } else if (clientNode.isOnline())
            {
                insertNodeInto(childNode, this.onlineNode, this.onlineNode.getChildCount());
            } else
            {
                insertNodeInto(childNode, this.offlineNode, this.offlineNode.getChildCount());
            }
        }

        // Populate the "visitors" node
        DefaultMutableTreeNode anonymousNode = this.tree.getServer().getUserAccounts().getSelectedSession().getPeers().getAnonymousNode().getTreeNode();
        // Only PeerNodeClient children of the anonymous node that are not known go to Visitors;
        // known clients and any other child types are skipped.
        for (int j = 0; j < anonymousNode.getChildCount(); j++)
        {
            Object clientNode = ((DefaultMutableTreeNode) anonymousNode.getChildAt(j)).getUserObject();
            if (clientNode instanceof PeerNodeClient)
            {
                PeerNodeClient peerNodeClient = (PeerNodeClient) clientNode;
                if (!peerNodeClient.isKnown())
                {
                    insertNodeInto(new DefaultMutableTreeNode(peerNodeClient), this.visitorsNode, this.visitorsNode.getChildCount());
                }
            }
        }

        // Populate the "banned" node
        for (int j = 0; j < this.tree.getServer().getUserAccounts().getSelectedSession().getBanList().getPeerCount(); j++)
        {
            PeerList.Peer clientNode = this.tree.getServer().getUserAccounts().getSelectedSession().getBanList().getPeer(j);
            insertNodeInto(new DefaultMutableTreeNode(clientNode), this.bannedNode, this.bannedNode.getChildCount());
        }

        // Expand the "online" and "visitors" node
        this.tree.expandPath(new TreePath(this.onlineNode.getPath()));
        this.tree.expandPath(new TreePath(this.visitorsNode.getPath()));
        // Listen for changes to the peer list (and the tree)
        this.tree.getServer().getUserAccounts().getSelectedSession().getBanList().addListener(this);
        this.tree.getTreeModel().addTreeModelListener(this);
        new TreeNodeChangeListener(this.tree, this);
    }

    /**
     * Re-expands Online and Visitors, then signals a change from the root so the whole tree is
     * redrawn.
     */
    public void refreshTree()
    {
        // Expand the "online" and "visitors" node
        this.tree.expandPath(new TreePath(this.onlineNode.getPath()));
        this.tree.expandPath(new TreePath(this.visitorsNode.getPath()));
        notifyNodesChanged(this.rootNode);
    }

    /**
     * Compares by object identity against each folder's own label, so a separate TreeLabel with
     * the same text ranks 0 and sorts before every folder. The ranks are Online 1, Email 2,
     * Visitors 3, Offline 4, Banned 5.
     */
    private int getSectionIndex(TreeLabel label)
    {
        int value = 0;
        if (label == this.onlineNode.getUserObject())
        {
            value = 1;
        } else if (label == this.emailNode.getUserObject())
        {
            value = 2;
        } else if (label == this.visitorsNode.getUserObject())
        {
            value = 3;
        } else if (label == this.offlineNode.getUserObject())
        {
            value = 4;
        } else if (label == this.bannedNode.getUserObject())
        {
            value = 5;
        }
        return value;
    }

    /**
     * Returns true when node1 should come before node2. Two folders compare by section rank, two
     * client nodes by recency, and any other pair by lower-cased label.
     */
    public boolean compareNodes(DefaultMutableTreeNode node1, DefaultMutableTreeNode node2)
    {
        // Top-level section nodes are ordered by their section index
        if ((node1.getUserObject() instanceof TreeLabel) &&
                (node2.getUserObject() instanceof TreeLabel))
        {
            TreeLabel label1 = (TreeLabel) node1.getUserObject();
            TreeLabel label2 = (TreeLabel) node2.getUserObject();
            // Visitors (3) against Offline (4) gives true, so Visitors is shown above Offline even
            // though it was inserted after it.
            return getSectionIndex(label1) < getSectionIndex(label2);
        } else if ((node1.getUserObject() instanceof ClientTreeNode) &&
                (node2.getUserObject() instanceof ClientTreeNode))
        {
            ClientTreeNode clientTreeNode1 = (ClientTreeNode) node1.getUserObject();
            ClientTreeNode clientTreeNode2 = (ClientTreeNode) node2.getUserObject();
            // Nodes with a nonzero time come first, newest first, and zero-time nodes follow in
            // alphabetical order. For example, 500 vs 300 gives true, 0 vs 300 gives false, 300 vs
            // 0 gives true, and 0 vs 0 falls back to comparing labels.
            long time1 = clientTreeNode1.getLastUpdate();
            long time2 = clientTreeNode2.getLastUpdate();
            if (time1 == 0)
            {
                // For a userObject with lastTime of zero we will
                // not sort other object which have lastTime non-zero
                // since they are sorted by time
                // For a 0 time userObject we will sort it normally
                if (time2 > 0)
                {
                    return false;
                }
                // Lower-casing both labels makes "alice" sort before "Bob" rather than after it.
                String nodeLabel1 = node1.toString().toLowerCase();
                String nodeLabel2 = node2.toString().toLowerCase();
                return (nodeLabel1.compareTo(nodeLabel2) < 0);
            } else if (time2 == 0)
            {
                return true;
            }
            // Otherwise we sort by last update time stamps
            return (time1 > time2);
        }
        // This fallback covers mixed pairs, such as a folder against a contact, and other object
        // types.
        String nodeLabel1 = node1.toString().toLowerCase();
        String nodeLabel2 = node2.toString().toLowerCase();
        return (nodeLabel1.compareTo(nodeLabel2) < 0);
    }

    /**
     * Looks up the banned row by client id; an id that is not present under Banned is ignored.
     */
    public synchronized void onPeerRemoved(int clientId)
    {
        DefaultMutableTreeNode node = findGroupNode(this.bannedNode, clientId);
        if (node != null)
        {
            removeNodeFromParent(node);
        }
    }

    /**
     * Each added peer is appended at the end of Banned with no check for a row that is already
     * there.
     */
    public synchronized void onPeerAdded(PeerList.Peer peer)
    {
        insertNodeInto(new DefaultMutableTreeNode(peer), this.bannedNode, this.bannedNode.getChildCount());

        if (this.bannedNode.getChildCount() == 1)
        {
        }
    }

    /**
     * Refreshes the banned row, then sends its current display text to the server as the account
     * name; nothing happens when the id is not under Banned.
     */
    public synchronized void onPeerRenamed(int clientId)
    {
        DefaultMutableTreeNode node = findGroupNode(this.bannedNode, clientId);
        if (node != null)
        {
            nodeChanged(node);
            this.tree.getServer().updateAccountName(clientId, node.toString());
        }
    }

    /**
     * If queueEvent accepts the event, it is not handled now. Otherwise the last node of the
     * event's path is inspected: a client is matched by node id anywhere under the root, and a
     * NodeEntry is matched through its parent's PeerNodeClient and its group id. Only the matching
     * mirror node is refreshed.
     */
    public synchronized void treeNodesChanged(TreeModelEvent e)
    {
        if (queueEvent(e, 0))
        {
            return;
        }
        Object[] children = e.getPath();
        int index = children.length - 1;
        if (index >= 0)
        {
            Object clientNode = children[index];
            if (clientNode instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) clientNode;
                Object userObject = childNode.getUserObject();
                if (userObject instanceof PeerNodeClient || userObject instanceof SubscriberNode
                        || userObject instanceof TemporaryNode)
                {
                    ClientTreeNode clientTreeNode = (ClientTreeNode) userObject;
                    DefaultMutableTreeNode clientNode2 = findContactNode(this.rootNode, clientTreeNode.getNodeId());
                    if (clientNode2 != null)
                    {
                        nodeChanged(clientNode2);
                    }
                } else if (userObject instanceof NodeEntry)
                {
                    NodeEntry entry = (NodeEntry) userObject;
                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) childNode.getParent();
                    // The parent's user object is cast to PeerNodeClient, so an entry under any
                    // other kind of node throws a ClassCastException here.
                    PeerNodeClient client = (PeerNodeClient) parentNode.getUserObject();
                    DefaultMutableTreeNode clientNode2 = findContactNode(this.rootNode, client.getNodeId());
                    if (clientNode2 != null)
                    {
                        DefaultMutableTreeNode folderNode = findChildByGroupId(clientNode2, entry.getId());
                        if (folderNode != null)
                        {
                            nodeChanged(folderNode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes the event to queueEvent with its own code and does no further handling.
     */
    public synchronized void treeStructureChanged(TreeModelEvent e)
    {
        if (queueEvent(e, 1))
        {
            return;
        }
    }

    /**
     * Handles each inserted child in turn after offering the event to queueEvent. A client whose
     * id is already mirrored ends the whole method, not just that child, so later children in the
     * same event are skipped.
     */
    public synchronized void treeNodesInserted(TreeModelEvent e)
    {
        if (queueEvent(e, 2))
        {
            return;
        }
        Object[] children = e.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children[i];
                Object clientNode = childNode.getUserObject();
                if (clientNode instanceof PeerNodeClient || clientNode instanceof SubscriberNode
                        || clientNode instanceof TemporaryNode)
                {
                    ClientTreeNode newClientNode = (ClientTreeNode) clientNode;
                    if (findContactNode(this.rootNode, newClientNode.getNodeId()) != null)
                    {
                        return;
                    }

                    // A pending record from a resort removal supplies the old tree node and its
                    // user object, so the contact comes back with its existing children and its
                    // saved expanded state.
                    Integer numClientTreeNode = new Integer(newClientNode.getNodeId());
                    NodeFlag nodeFlag = (NodeFlag) this.pendingEntries.get(numClientTreeNode);
                    DefaultMutableTreeNode newNode;
                    if (nodeFlag != null)
                    {
                        this.pendingEntries.remove(numClientTreeNode);
                        newNode = nodeFlag.node;
                        newClientNode = (ClientTreeNode) newNode.getUserObject();
                    } else
                    {
                        newNode = new DefaultMutableTreeNode(newClientNode);
                    }
                    NetworkTreeModel model = this.tree.getServer().getUserAccounts().getSelectedSession().getPeers();
                    // Placement runs in order: an unknown client goes to Visitors only when its
                    // parent in the peer model is the anonymous node, and otherwise is not
                    // inserted; a known client goes to Email if special, Online if online, and
                    // Offline if neither.
                    if (!newClientNode.isKnown())
                    {
                        if (newClientNode.getParent() == model.getAnonymousNode())
                        {
                            insertNodeInto(newNode, this.visitorsNode, this.visitorsNode.getChildCount());
                            // If the visitors node has just appeared, then we want to expand it automatically
                            if (this.visitorsNode.getChildCount() == 1)
                            {
                                this.tree.expandPath(new TreePath(this.visitorsNode.getPath()));
                            }
                        }
                    } else if (newClientNode.isSpecial())
                    {
                        insertNodeInto(newNode, this.emailNode, this.emailNode.getChildCount());
                    } else if (newClientNode.isOnline())
                    {
                        insertNodeInto(newNode, this.onlineNode, this.onlineNode.getChildCount());
                        // The saved expanded state is restored only for contacts placed in Online.
                        if (nodeFlag != null)
                        {
                            if (nodeFlag.flag)
                            {
                                this.tree.expandPath(new TreePath(newNode.getPath()));
                            }
                        }
                        // If the online node has just appeared, then we want to expand it automatically
                        if (this.onlineNode.getChildCount() == 1)
                        {
                            this.tree.expandPath(new TreePath(this.onlineNode.getPath()));
                        }
                    } else
                    {
                        // Resetting the time to 0 makes compareNodes sort offline contacts
                        // alphabetically instead of by recency.
                        newClientNode.setLastUpdate(0);
                        insertNodeInto(newNode, this.offlineNode, this.offlineNode.getChildCount());
                        if (this.offlineNode.getChildCount() == 1)
                        {
                        }
                    }
                } else if (clientNode instanceof NodeEntry)
                {
                    // The entry is attached to the mirrored contact with the same node id; the
                    // method returns if that contact is not mirrored, and adds nothing when a
                    // child with the same group id already exists.
                    NodeEntry entry = (NodeEntry) clientNode;
                    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) childNode.getParent();
                    PeerNodeClient client = (PeerNodeClient) parentNode.getUserObject();
                    DefaultMutableTreeNode clientNode2 = findContactNode(this.rootNode, client.getNodeId());
                    if (clientNode2 == null)
                    {
                        return;
                    }
                    DefaultMutableTreeNode folderNode = findChildByGroupId(clientNode2, entry.getId());
                    if (folderNode == null)
                    {
                        insertNodeInto(new DefaultMutableTreeNode(entry), clientNode2, clientNode2.getChildCount());
                        // Re-expand the contact if its last entry was removed from an expanded node just before
                        if (clientNode2.getChildCount() == 1)
                        {
                            // Since the flag starts false, only a recorded removal time can cause
                            // the contact to expand.
                            boolean hasExpanded = false;
                            if (!hasExpanded)
                            {
                                Long timeObject = (Long) this.removalTimes.get(clientNode2);
                                if (timeObject != null)
                                {
                                    long timeLatestRemoved = timeObject.longValue();
                                    long timeNow = System.currentTimeMillis();
                                    if ((timeNow - timeLatestRemoved) < RESORT_WINDOW_MS)
                                    {
                                        hasExpanded = true;
                                    }
                                    // The record is cleared whether or not it fell inside the
                                    // window, so one removal allows at most one re-expansion.
                                    this.removalTimes.remove(clientNode2);
                                }
                            }
                            if (hasExpanded)
                            {
                                this.tree.expandPath(new TreePath(clientNode2.getPath()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes mirror nodes for removed clients and entries. Resort events and removals that leave
     * a copy behind in the peer model are handled differently from plain removals.
     */
    public synchronized void treeNodesRemoved(TreeModelEvent e)
    {
        if (queueEvent(e, 3))
        {
            return;
        }
        Object[] children = e.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof DefaultMutableTreeNode)
            {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) children[i];
                Object clientNode = childNode.getUserObject();
                if (clientNode instanceof PeerNodeClient || clientNode instanceof SubscriberNode
                        || clientNode instanceof TemporaryNode)
                {
                    NetworkTreeModel model = this.tree.getServer().getUserAccounts().getSelectedSession().getPeers();
                    ClientTreeNode newClientNode = (ClientTreeNode) clientNode;
                    boolean hasDuplicate = false;
                    // For a plain removal, it scans every peer-model node with the same id; if any
                    // has a parent with node id -103, the mirror node is kept and pointed at that
                    // remaining node.
                    if (!(e instanceof GenericTreeModel.ResortTreeModelEvent))
                    {
                        ArrayList clientNodes = model.getNodesOfType(newClientNode.getNodeId());
                        for (int j = 0; j < clientNodes.size(); j++)
                        {
                            ClientTreeNode otherNode = (ClientTreeNode) clientNodes.get(j);
                            if (otherNode.getParent() != null)
                            {
                                if (otherNode.getParent().getNodeId() == -103)
                                {
                                    hasDuplicate = true;
                                    break;
                                }
                            }
                        }
                    }
                    // The mirror node is found by its user object rather than by id; if none is
                    // found, the next child is checked.
                    DefaultMutableTreeNode curNode = findNodeByUserObject(this.rootNode, newClientNode);
                    if (curNode == null)
                    {
                        continue;
                    }
                    if (hasDuplicate)
                    {
                        // The mirror node now holds whatever object findNodeByType returns for the
                        // id, so later lookups by user object match that object.
                        curNode.setUserObject(model.findNodeByType(newClientNode.getNodeId()));
                    }
                    if (e instanceof GenericTreeModel.ResortTreeModelEvent)
                    {
                        // Stores the node and its expanded state under the id, so that the insert
                        // following the resort reuses them.
                        this.pendingEntries.put(new Integer(newClientNode.getNodeId()), new NodeFlag(curNode, this.tree.isExpanded(new TreePath(curNode.getPath()))));
                    }
                    // A mirror node is removed when there is no duplicate; a node that sits
                    // directly in Visitors is removed even when there is one.
                    if (!hasDuplicate || (curNode.getParent() == this.visitorsNode))
                    {
                        removeNodeFromParent(curNode);
                    }
                } else if (clientNode instanceof NodeEntry)
                {
                    NodeEntry entry = (NodeEntry) clientNode;
                    // The contact is found through the entry's own client reference and then the
                    // child with the entry's group id is looked up under it.
                    PeerNodeClient client = entry.getClient();
                    DefaultMutableTreeNode parentNode = findNodeByUserObject(this.rootNode, client);
                    if (parentNode != null)
                    {
                        DefaultMutableTreeNode childNode2 = findChildByGroupId(parentNode, entry.getId());
                        if (childNode2 != null)
                        {
                            // Only when the entry is the contact's last child and the contact is
                            // expanded is the time recorded, so treeNodesInserted can re-expand
                            // the contact if a new entry arrives within the window.
                            if ((parentNode.getChildCount() == 1) && this.tree.isExpanded(new TreePath(parentNode.getPath())))
                            {
                                this.removalTimes.put(parentNode, new Long(System.currentTimeMillis()));
                            }
                            removeNodeFromParent(childNode2);
                        }
                    }
                }
            }
        }
    }
}
