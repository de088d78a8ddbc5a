/*
 * Mirrors the selected session's peer tree as a grouped contact tree. lockEstablished copies the
 * friends' group hierarchy under the root, giving each group Online, Email and Offline label
 * children, puts unknown anonymous peers under Visitors and ban-list peers under Banned, then
 * listens to the ban list and the source tree model. The tree* callbacks then turn source-model
 * events into matching inserts, removals and refreshes here, finding mirror nodes by their shared
 * user objects. Drops go through matchesNode, which resolves the target to a group, Visitors or
 * Banned and starts the matching action thread. savedStates and collapseTimes carry node state
 * from a removal event to a later insertion.
 */
package qnext.gui.contacts;

import com.zalrelix.audio.SoundEffects;
import com.zalrelix.skin.GenericTreeModel;
import com.zalrelix.skin.SkinFrame;

import java.util.ArrayList;
import java.util.Hashtable;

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
 * The GroupModel is the contact tree model used in group mode. With this mode,
 * your contacts are organized into user customized groups.
 */
public final class GroupModel extends ContactTreeModel implements PeerList.PeerListener {
	/**
	 * Returned by getDisplayName as this mode's identifier.
	 */
	public static final String GROUP_TYPE = "group";

	// A node that holds the peers that are not known contacts.
	private DefaultMutableTreeNode visitorsNode = null;

	// A node that holds all banned peers.
	private DefaultMutableTreeNode bannedNode = null;

	// These nodes are inserted into each group to categorize nodes within the
	// group.
	private TreeLabel onlineLabel = null, offlineLabel = null, emailLabel = null;

	// Saved node states, used by treeNodesInserted() to restore cached nodes and
	// expanded states, and the times at which expanded peers lost their last entry.
	private Hashtable savedStates = new Hashtable(), collapseTimes = new Hashtable();

	// A peer whose entries are re-added within this time after it lost its last
	// entry while expanded is expanded again.
	private static final int EXPAND_WINDOW_MS = 2000;

	private static final boolean flagR = false;

	private static final boolean flagK = false;

	private static final boolean flagI = false;

	/**
	 * Creates a new GroupModel object with its Visitors and Banned nodes.
	 */
	public GroupModel(ContactTree c, SkinFrame sf, DefaultMutableTreeNode d) {
		super(c, sf, d);
		// Makes compareNodes decide the order of sibling nodes.
		setSortInterface(this);
		visitorsNode = new DefaultMutableTreeNode(new TreeLabel("Visitors", false));
		bannedNode = new DefaultMutableTreeNode(new TreeLabel("Banned", false));
		// These three label objects are shared: the Online, Email and Offline children of every
		// group wrap these same instances. That is why labelOrder and the findNodeByUserObject
		// lookups can match them by identity.
		onlineLabel = new TreeLabel("Online", true);
		offlineLabel = new TreeLabel("Offline", true);
		emailLabel = new TreeLabel("Email", true);

		// Without a skin frame the built-in English labels stay. With one, each label, the root's
		// included, takes its skin string-table entry, so the root's user object must be a
		// TreeLabel.
		if (sf != null) {
			((TreeLabel) d.getUserObject()).setLabel(sf.getSkin().findStringTableEntry("node.label.root"));
			((TreeLabel) visitorsNode.getUserObject())
					.setLabel(sf.getSkin().findStringTableEntry("node.label.visitors"));
			((TreeLabel) bannedNode.getUserObject()).setLabel(sf.getSkin().findStringTableEntry("node.label.banned"));
			onlineLabel.setLabel(sf.getSkin().findStringTableEntry("node.label.online"));
			offlineLabel.setLabel(sf.getSkin().findStringTableEntry("node.label.offline"));
			emailLabel.setLabel(sf.getSkin().findStringTableEntry("node.label.email"));
		}

		// Visitors is added before Banned, and labelOrder also ranks Visitors (4) ahead of Banned
		// (5).
		insertNodeInto(visitorsNode, d, d.getChildCount());
		insertNodeInto(bannedNode, d, d.getChildCount());
	}

	public String getDisplayName() {
		return GROUP_TYPE;
	}

	public boolean isReady() {
		return true;
	}

	/**
	 * Called when a Peer node is dragged and dropped onto a group node.
	 */
	private boolean dropPeer(DefaultMutableTreeNode source, DefaultMutableTreeNode target, boolean isLocal) {
		// matchesNode routes only PeerNodeClient sources here, so the cast holds.
		PeerNodeClient p = (PeerNodeClient) source.getUserObject();

		if (target.getUserObject() instanceof ClientTreeNode) {
			ClientTreeNode n = (ClientTreeNode) target.getUserObject();

			// A drop onto a group the peer already sits under is rejected with false.
			if (p.isDescendantOf(n)) {
				return false;
			}

			if (n.isGroupNode()) {
				// Only a local drag of a known peer takes the ACTION_COPY_TO_GROUP path; every other drop
				// into a group uses ACTION_MOVE_TO_GROUP.
				if (isLocal && p.isKnown()) {
					new ContactMenuDispatchThread(tree, p, null, n, null, ContactTree.ACTION_COPY_TO_GROUP).start();
				} else {
					new ContactMenuDispatchThread(tree, p, null, n, null, ContactTree.ACTION_MOVE_TO_GROUP).start();
				}

				// True means the drop was accepted and its action thread is already running.
				return true;
			}
		} else if (target.getUserObject() instanceof TreeLabel) {
			if (target == visitorsNode) {
				// Dropping on Visitors dispatches a removal only for a known peer whose flag bit
				// 0x20 is clear. True is returned either way, so the drop counts as handled even
				// when nothing is dispatched.
				if ((p.getFlags() & 0x20) == 0) {
					if (p.isKnown()) {
						new ContactMenuDispatchThread(tree, p, null, null, null, ContactTree.ACTION_REMOVE).start();
					}
				}

				return true;
			} else if (target == bannedNode) {
				// The peer whose node id equals the active account id is never banned by a drop.
				if (p.getNodeId() != tree.getServer().getActiveAccountId()) {
					new ContactMenuDispatchThread(tree, p, null, null, null, ContactTree.ACTION_BAN).start();
				}

				return true;
			}
		}

		// Any other target, such as a group's Online or Offline label, refuses the drop.
		return false;
	}

	/**
	 * Called when a Visitor node is dragged and dropped onto a group node.
	 */
	private boolean dropVisitor(DefaultMutableTreeNode source, DefaultMutableTreeNode target, boolean isLocal) {
		TemporaryNode v = (TemporaryNode) source.getUserObject();

		if (target.getUserObject() instanceof ClientTreeNode) {
			ClientTreeNode n = (ClientTreeNode) target.getUserObject();

			// Same ancestor rule as dropPeer: a drop onto a group above the visitor is refused.
			if (v.isDescendantOf(n)) {
				return false;
			}

			if (n.isGroupNode()) {
				// Unlike dropPeer there is no isKnown test: every local drag copies and every
				// other drag moves.
				if (isLocal) {
					new ContactMenuDispatchThread(tree, v, null, n, null, ContactTree.ACTION_COPY_TO_GROUP).start();
				} else {
					new ContactMenuDispatchThread(tree, v, null, n, null, ContactTree.ACTION_MOVE_TO_GROUP).start();
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Called when a PeerList$Peer node is dragged and dropped onto a group node.
	 */
	private boolean dropBanned(DefaultMutableTreeNode source, DefaultMutableTreeNode target, boolean isLocal) {
		// Ban-list entries are PeerList.Peer objects rather than client nodes.
		PeerList.Peer p = (PeerList.Peer) source.getUserObject();

		if (target.getUserObject() instanceof ClientTreeNode) {
			ClientTreeNode n = (ClientTreeNode) target.getUserObject();

			if (n.isGroupNode()) {
				// The banned peer goes in the second argument slot, and the client slot is null.
				new ContactMenuDispatchThread(tree, null, p, n, null, ContactTree.ACTION_BAN_MOVE_TO_GROUP).start();
				return true;
			}
		} else if (target.getUserObject() instanceof TreeLabel) {
			if (target == visitorsNode) {
				// Dropping a banned peer onto Visitors unbans it.
				new ContactMenuDispatchThread(tree, null, p, null, null, ContactTree.ACTION_UNBAN).start();
				return true;
			}
		}

		// Dropping onto Banned itself or onto any other label is refused.
		return false;
	}

	// ==============================================================================================================================================

	/**
	 * Called when a Subscriber node is dropped onto a node. Anything but a group
	 * node plays the error sound.
	 */
	private boolean rejectDrop(DefaultMutableTreeNode source, DefaultMutableTreeNode target) {
		SubscriberNode s = (SubscriberNode) source.getUserObject();
		if (target.getUserObject() instanceof ClientTreeNode) {
			ClientTreeNode n = (ClientTreeNode) target.getUserObject();

			if (n.isGroupNode()) {
				// A subscriber dropped on a group starts a ContactMenuWorker with action code 15.
				new ContactMenuWorker(tree, n, s, 15).start();
				return true;
			}
		} else {
			// The error sound plays only when the target's user object is not a ClientTreeNode. A
			// non-group ClientTreeNode target returns false silently.
			SoundEffects.play("error");
		}

		return false;
	}

	// ==============================================================================================================================================

	/**
	 * Called by the dragging algorithm to determine if a peer, subscriber, or
	 * visitor can be dropped on the target node.
	 */
	public boolean matchesNode(DefaultMutableTreeNode source, DefaultMutableTreeNode target, boolean isLocal) {
		// The raw target is first resolved to its owning group, Visitors or Banned node. So a drop
		// onto a peer or label inside a group counts as a drop onto that group.
		DefaultMutableTreeNode t = findOwnerNode(target);

		if (t != null) {
			// Each drop helper both decides and acts: a true result means its action has already
			// been started.
			if (source.getUserObject() instanceof TemporaryNode) {
				return dropVisitor(source, t, isLocal);
			} else if (source.getUserObject() instanceof PeerNodeClient) {
				return dropPeer(source, t, isLocal);
			} else if (source.getUserObject() instanceof PeerList.Peer) {
				return dropBanned(source, t, isLocal);
			} else if (source.getUserObject() instanceof SubscriberNode) {
				return rejectDrop(source, t);
			}
		}

		// Returned for a target with no owner node and for any unrecognized source type.
		return false;
	}

	/**
	 * Walks from node itself up through its parents, stopping at the first group ClientTreeNode or
	 * at Visitors or Banned. For an entry under a peer under group G's Online label, this returns
	 * G's node. At the root, whose user object is a TreeLabel, it returns null.
	 */
	public DefaultMutableTreeNode findOwnerNode(DefaultMutableTreeNode node) {
		if (node != null) {
			for (;;) {
				if (node.getUserObject() instanceof ClientTreeNode) {
					if (((ClientTreeNode) node.getUserObject()).isGroupNode()) {
						return node;
					}
				}

				if (node == visitorsNode || node == bannedNode) {
					return node;
				}

				if ((node = (DefaultMutableTreeNode) node.getParent()) == null) {
					break;
				}
			}
		}

		return null;
	}

	// Removes every subscriber at or below the given node as a friend.
	private void removeFriendsRecursive(DefaultMutableTreeNode node) {
		// A depth-first, pre-order walk: each subscriber at or below node is dropped via
		// removeFriend with true, and a null node does nothing.
		if (node != null) {
			if (node.getUserObject() instanceof SubscriberNode) {
				SubscriberNode s = (SubscriberNode) node.getUserObject();
				s.getSubscriber().getClient().removeFriend(s.getNodeId(), true);
			}

			for (int i = 0; i < node.getChildCount(); i++) {
				removeFriendsRecursive((DefaultMutableTreeNode) node.getChildAt(i));
			}
		}
	}

	public void lockReleased(Object object) {
		// When no node wraps object, the null lookup result makes the removal a no-op.
		removeFriendsRecursive(findNodeByUserObject(rootNode, object));
	}

	// ==============================================================================================================================================

	private void populateGroups(DefaultMutableTreeNode source, DefaultMutableTreeNode target,
			DefaultMutableTreeNode onlineNode, DefaultMutableTreeNode offlineNode, DefaultMutableTreeNode emailNode) {
		// Copies the direct children of source into this model, skipping any client node that
		// reports isExpanded. Groups recurse, and peers land in the bucket passed in by the
		// caller.
		for (int i = 0; i < source.getChildCount(); i++) {
			DefaultMutableTreeNode p = (DefaultMutableTreeNode) source.getChildAt(i);
			Object o = p.getUserObject();

			if (o instanceof ClientTreeNode) {
				ClientTreeNode n = (ClientTreeNode) o;

				if (!n.isExpanded()) {
					DefaultMutableTreeNode d = new DefaultMutableTreeNode(n);

					// A new group is appended to target with Online, Email and Offline children in
					// that order. It then recurses with those three as buckets, so nested groups
					// sit beside the labels inside their parent group.
					if (n.isGroupNode()) {
						insertNodeInto(d, target, target.getChildCount());

						DefaultMutableTreeNode onlineItem = new DefaultMutableTreeNode(onlineLabel);
						insertNodeInto(onlineItem, d, d.getChildCount());

						DefaultMutableTreeNode emailItem = new DefaultMutableTreeNode(emailLabel);
						insertNodeInto(emailItem, d, d.getChildCount());

						DefaultMutableTreeNode offlineItem = new DefaultMutableTreeNode(offlineLabel);
						insertNodeInto(offlineItem, d, d.getChildCount());
						populateGroups(p, d, onlineItem, offlineItem, emailItem);
					} else if (n.isSpecial()) {
						if (emailNode != null) {
							insertNodeInto(d, emailNode, emailNode.getChildCount());
						}
					} else if (n.isOnline()) {
						if (onlineNode != null) {
							insertNodeInto(d, onlineNode, onlineNode.getChildCount());
						}
					} else {
						if (offlineNode != null) {
							insertNodeInto(d, offlineNode, offlineNode.getChildCount());
						}
					}
				}
			}
		}
	}

	public synchronized void lockEstablished(Object object) {
		// Both lookups go through the currently selected session, so a session must be selected
		// when this runs.
		NetworkTreeModel n = tree.getServer().getUserAccounts().getSelectedSession().getPeers();
		PeerList ps = tree.getServer().getUserAccounts().getSelectedSession().getBanList();

		// Null buckets mean only groups are copied at the top level, and peers sitting directly
		// under the friends node are left out.
		populateGroups(n.getFriendsNode().getTreeNode(), rootNode, null, null, null);

		DefaultMutableTreeNode a = n.getAnonymousNode().getTreeNode();

		// Only unknown PeerNodeClients directly under the anonymous node become visitors.
		for (int i = 0; i < a.getChildCount(); i++) {
			DefaultMutableTreeNode c = (DefaultMutableTreeNode) a.getChildAt(i);
			Object o = c.getUserObject();

			if (o instanceof PeerNodeClient) {
				PeerNodeClient p = (PeerNodeClient) o;

				if (!p.isKnown()) {
					insertNodeInto(new DefaultMutableTreeNode(p), visitorsNode, visitorsNode.getChildCount());
				}
			}
		}

		// Banned children are appended in ban-list index order.
		for (int i = 0; i < ps.getPeerCount(); i++) {
			PeerList.Peer p = ps.getPeer(i);
			insertNodeInto(new DefaultMutableTreeNode(p), bannedNode, bannedNode.getChildCount());
		}

		tree.expandPath(new TreePath(visitorsNode.getPath()));
		// Listeners are attached only after the initial copy. From here on, changes arrive through
		// the onPeer* and tree* callbacks.
		ps.addListener(this);
		tree.getTreeModel().addTreeModelListener(this);
		new TreeNodeChangeListener(tree, this);
	}

	// ==============================================================================================================================================

	public void refreshTree() {
		ArrayList v = new ArrayList();
		// Gathers nodes of type code -103 below the root and expands the Online label node found
		// beneath each one, if any.
		collectNodesByType(v, rootNode, -103);

		for (int i = 0; i < v.size(); i++) {
			DefaultMutableTreeNode t = findNodeByUserObject((DefaultMutableTreeNode) v.get(i), onlineLabel);

			if (t != null) {
				tree.expandPath(new TreePath(t.getPath()));
			}
		}

		tree.expandPath(new TreePath(visitorsNode.getPath()));
		// Refreshes the root and all its descendants once the expansions are done.
		notifyNodesChanged(rootNode);
	}

	// ==============================================================================================================================================

	private int labelOrder(TreeLabel t) {
		// Fixed label ranks by identity: Online 1, Email 2, Offline 3, Visitors 4, Banned 5. Any
		// other label, the root's included, gets 0 and sorts first.
		int n = 0;

		if (t == onlineLabel) {
			n = 1;
		} else if (t == emailLabel) {
			n = 2;
		} else if (t == offlineLabel) {
			n = 3;
		} else if (t == visitorsNode.getUserObject()) {
			n = 4;
		} else if (t == bannedNode.getUserObject()) {
			n = 5;
		}

		return n;
	}

	// ==============================================================================================================================================

	/**
	 * Called by the sorting algorithm to determine if p0 sorts before p1.
	 */
	public boolean compareNodes(DefaultMutableTreeNode p0, DefaultMutableTreeNode p1) {
		// Client nodes always sort before non-client nodes such as the label nodes.
		if (p0.getUserObject() instanceof ClientTreeNode) {
			if (!(p1.getUserObject() instanceof ClientTreeNode)) {
				return true;
			}
		}

		if (p1.getUserObject() instanceof ClientTreeNode) {
			if (!(p0.getUserObject() instanceof ClientTreeNode)) {
				return false;
			}
		}

		if (p0.getUserObject() instanceof TreeLabel && p1.getUserObject() instanceof TreeLabel) {
			int n0 = labelOrder((TreeLabel) p0.getUserObject());
			int n1 = labelOrder((TreeLabel) p1.getUserObject());
			// Labels sort by labelOrder. For example Online (1) comes before Offline (3), and
			// equal ranks give false.
			return n0 < n1;
		} else if (p0.getUserObject() instanceof ClientTreeNode && p1.getUserObject() instanceof ClientTreeNode) {
			ClientTreeNode c0 = (ClientTreeNode) p0.getUserObject();
			ClientTreeNode c1 = (ClientTreeNode) p1.getUserObject();
			long n0 = c0.getLastUpdate(), n1 = c1.getLastUpdate();

			// If c0 has no update time.
			if (n0 == 0) {
				// Sort it below any node that has one.
				if (n1 > 0) {
					return false;
				}

				// Compare strings for display sort.
				return p0.toString().toLowerCase().compareTo(p1.toString().toLowerCase()) < 0;
			}

			// If c1 has no update time.
			if (n1 == 0) {
				// Sort above, c0 has one.
				return true;
			}

			// When both have times, the newer one sorts first: 500 versus 300 gives true, and
			// equal times give false both ways.
			return n0 > n1;
		}

		// Remaining pairs are ordered by lowercase display text, so "alice" comes before "Bob".
		return p0.toString().toLowerCase().compareTo(p1.toString().toLowerCase()) < 0;
	}

	// ==============================================================================================================================================

	/**
	 * Called by the PeerList when a peer is removed.
	 */
	public synchronized void onPeerRemoved(int nodeId) {
		// Only the Banned subtree is searched; an id with no node there is ignored.
		DefaultMutableTreeNode p = findGroupNode(bannedNode, nodeId);

		if (p != null) {
			removeNodeFromParent(p);
		}
	}

	// ==============================================================================================================================================

	/**
	 * Called by the PeerList when a peer is added.
	 */
	public synchronized void onPeerAdded(PeerList.Peer p) {
		// Appends the new ban-list peer as a child of Banned.
		insertNodeInto(new DefaultMutableTreeNode(p), bannedNode, bannedNode.getChildCount());
		if (bannedNode.getChildCount() == 1) {

		}
	}

	// ==============================================================================================================================================

	/**
	 * Called when a peer is renamed.
	 */
	public synchronized void onPeerRenamed(int nodeId) {
		// Refreshes the node's display, then sends its current display text to the server as the
		// account name for that id.
		DefaultMutableTreeNode t = findGroupNode(bannedNode, nodeId);

		if (t != null) {
			nodeChanged(t);
			tree.getServer().updateAccountName(nodeId, t.toString());
		}
	}

	/**
	 * Looks only at root's direct children and matches only group ClientTreeNodes whose name
	 * equals s, ignoring case. A null s matches nothing, and nested groups are never found.
	 */
	private DefaultMutableTreeNode findPeerByName(DefaultMutableTreeNode root, String s) {
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) root.getChildAt(i);

			if (n.getUserObject() instanceof ClientTreeNode) {
				ClientTreeNode c = (ClientTreeNode) n.getUserObject();

				if (c.isGroupNode()) {
					if (c.getName().equalsIgnoreCase(s)) {
						return n;
					}
				}
			}
		}

		return null;
	}

	public synchronized void treeNodesChanged(TreeModelEvent e) {
		// When queueEvent returns true, the event is not processed here. Event kinds use codes 0
		// for changed, 1 for structure, 2 for inserted and 3 for removed.
		if (queueEvent(e, 0)) {
			return;
		}

		// Only the last node on the event's path is examined. Its mirror in this model is found by
		// user object and refreshed.
		Object[] a = e.getPath();
		int n = a.length - 1;

		if (n >= 0 && a[n] instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) a[n];
			Object o = node.getUserObject();

			if (o instanceof PeerNodeClient || o instanceof SubscriberNode || o instanceof TemporaryNode) {
				ClientTreeNode c = (ClientTreeNode) o;
				DefaultMutableTreeNode t = findNodeByUserObject(rootNode, c);

				if (t != null) {
					nodeChanged(t);
				}
			} else if (o instanceof NodeEntry) {
				NodeEntry entry = (NodeEntry) o;
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				PeerNodeClient peerNode = (PeerNodeClient) parent.getUserObject();

				DefaultMutableTreeNode t = findNodeByUserObject(rootNode, peerNode);

				if (t != null) {
					t = findNodeByUserObject(t, entry);

					if (t != null) {
						nodeChanged(t);
					}
				}
			}
		}
	}

	// ==============================================================================================================================================

	public synchronized void treeStructureChanged(TreeModelEvent e) {
		// Structure changes are only queued; there is no rebuild here.
		if (queueEvent(e, 1)) {
			return;
		}
	}

	// ==============================================================================================================================================

	public synchronized void treeNodesInserted(TreeModelEvent e) {
		if (queueEvent(e, 2)) {
			return;
		}

		Object[] c = e.getChildren();

		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) c[i];
				Object o = node.getUserObject();

				if (o instanceof ClientTreeNode) {
					ClientTreeNode n = (ClientTreeNode) o;

					// If the inserted node is a group node:
					if (n.isGroupNode()) {
						// Falls back to the root when the group's parent has no mirror, for
						// example a parent that is the friends node, which is never copied.
						DefaultMutableTreeNode p = findNodeByUserObject(rootNode, n.getParent());
						if (p == null) {
							p = rootNode;
						}

						// The labeled block lets groups under the protocols node skip mirroring
						// with break, while still reaching the continue below.
						protocolModel: {
							if (n.isDescendantOf(tree.getServer().getUserAccounts().getSelectedSession().getPeers()
									.getProtocolsNode())) {
								break protocolModel;
							}

							DefaultMutableTreeNode d = new DefaultMutableTreeNode(n);
							insertNodeInto(d, p, p.getChildCount());

							// Same Online, Email, Offline layout that populateGroups builds.
							insertNodeInto(new DefaultMutableTreeNode(onlineLabel), d, d.getChildCount());
							insertNodeInto(new DefaultMutableTreeNode(emailLabel), d, d.getChildCount());
							insertNodeInto(new DefaultMutableTreeNode(offlineLabel), d, d.getChildCount());
							TreePath t = new TreePath(d.getPath());
							tree.expandPath(t);

							// Only when this model is the one displayed, and the group is under
							// the friends node, is the new group selected, revealed and put
							// straight into edit mode.
							if (tree.getModel() == this) {
								if (n.isDescendantOf(
										tree.getServer().getUserAccounts().getSelectedSession().getPeers().getFriendsNode())) {
									tree.setSelectionPath(t);
									tree.makeVisible(t);
									tree.setEditable(true);
									tree.startEditingOnEdt(t, true);
								}
							}
						}

						// Skips the peer handling below, which would otherwise see the group
						// again.
						continue;
					}
				}

				if (o instanceof PeerNodeClient || o instanceof SubscriberNode || o instanceof TemporaryNode) {
					ClientTreeNode n = (ClientTreeNode) o;
					// A node removed during a resort is reused, keeping its entry children. Its
					// flag records whether it was expanded.
					ContactTreeModel.NodeFlag node0 = (ContactTreeModel.NodeFlag) savedStates.get(n);
					DefaultMutableTreeNode t;

					if (node0 != null) {
						savedStates.remove(n);
						t = node0.node;
					} else {
						t = new DefaultMutableTreeNode(n);
					}

					NetworkTreeModel networkModel = tree.getServer().getUserAccounts().getSelectedSession().getPeers();

					// Unknown peers are mirrored only when their parent is the anonymous node. The
					// first visitor then expands Visitors.
					if (!n.isKnown()) {
						if (n.getParent() == networkModel.getAnonymousNode()) {
							insertNodeInto(t, visitorsNode, visitorsNode.getChildCount());
							if (visitorsNode.getChildCount() == 1) {
								tree.expandPath(new TreePath(visitorsNode.getPath()));
							}
						}
					} else {

						// Known peers under the session's online node are not mirrored. Note that
						// return ends handling of the whole event, including any later children.
						if (n.getParent() == networkModel.getOnlineNode()) {
							return;
						}

						DefaultMutableTreeNode groupNode = null;

						// Subscribers are placed by their local group name, falling back to the
						// skin's "contacts.general" group. Other peers go under the mirror of
						// their source parent.
						if (o instanceof SubscriberNode) {
							SubscriberNode s = (SubscriberNode) n;
							groupNode = findPeerByName(rootNode, s.getSubscriber().getLocalGroup());

							if (groupNode == null) {
								groupNode = findPeerByName(rootNode,
										tree.getServer().skin.findStringTableEntry("contacts.general"));
							}
						} else {
							groupNode = findNodeByUserObject(rootNode, n.getParent());
						}

						// With no group mirror found, the method returns and the rest of the event
						// is not handled.
						if (groupNode == null) {
							return;
						}

						// Same bucket order as populateGroups: special goes to Email, online goes
						// to Online, and anything else goes to Offline.
						if (n.isSpecial()) {
							DefaultMutableTreeNode e0 = findNodeByUserObject(groupNode, emailLabel);
							if (e0 != null) {
								insertNodeInto(t, e0, e0.getChildCount());
							}
						} else if (n.isOnline()) {
							DefaultMutableTreeNode c2 = findNodeByUserObject(groupNode, onlineLabel);

							if (c2 != null) {
								insertNodeInto(t, c2, c2.getChildCount());

								// Re-expands a resorted peer that was expanded before its removal.
								if (node0 != null && node0.flag) {
									tree.expandPath(new TreePath(t.getPath()));
								}

								// The first online peer in a group opens that group's Online
								// label.
								if (c2.getChildCount() == 1) {
									tree.expandPath(new TreePath(c2.getPath()));
								}
							}
						} else {
							// Resetting lastUpdate to 0 makes compareNodes order offline peers by
							// name.
							n.setLastUpdate(0L);
							DefaultMutableTreeNode o1 = findNodeByUserObject(groupNode, offlineLabel);

							if (o1 != null) {
								insertNodeInto(t, o1, o1.getChildCount());

								if (o1.getChildCount() == 1) {
								}
							}
						}
					}
				} else if (o instanceof NodeEntry) {
					NodeEntry entry = (NodeEntry) o;
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
					PeerNodeClient peerNode = (PeerNodeClient) parent.getUserObject();

					ClientTreeNode onlineNode = tree.getServer().getUserAccounts().getSelectedSession().getPeers()
							.getOnlineNode();
					// Entries of peers under the online node are ignored, and the return ends the
					// whole event.
					if (peerNode.getParent() == onlineNode) {
						return;
					}

					DefaultMutableTreeNode t = findNodeByUserObject(rootNode, peerNode);
					if (t == null) {
						return;
					}

					// Guards against mirroring the same entry twice.
					if (findNodeByUserObject(t, entry) == null) {
						insertNodeInto(new DefaultMutableTreeNode(entry), t, t.getChildCount());

						// On a peer's first entry, the peer is expanded again if its last entry
						// was removed while expanded less than EXPAND_WINDOW_MS ago. For example,
						// removal at 10,000 ms and re-add at 11,500 ms gives 1,500 < 2000, so it
						// expands; a re-add at 12,500 ms does not. The recorded time is discarded
						// either way.
						if (t.getChildCount() == 1) {
							boolean flag = false;

							if (!flag) {
								Long timeRemoved = (Long) collapseTimes.get(t);
								if (timeRemoved != null) {
									if ((System.currentTimeMillis() - timeRemoved.longValue()) < EXPAND_WINDOW_MS) {
										flag = true;
									}

									collapseTimes.remove(t);
								}
							}

							if (flag) {
								tree.expandPath(new TreePath(t.getPath()));
							}
						}
					}
				}
			}
		}
	}

	// ==============================================================================================================================================

	/**
	 * Called when a group, peer, subscriber or entry node is removed from the tree.
	 */
	public synchronized void treeNodesRemoved(TreeModelEvent e) {
		// Mirrors removals. Groups, peers and entries are each located by user object, and an item
		// with no mirror is ignored.
		if (queueEvent(e, 3)) {
			return;
		}

		Object[] c = e.getChildren();

		for (int i = 0; i < c.length; i++) {
			if (c[i] instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode c1 = (DefaultMutableTreeNode) c[i];
				Object o = c1.getUserObject();

				if (o instanceof ClientTreeNode) {
					ClientTreeNode n = (ClientTreeNode) o;

					if (n.isGroupNode()) {
						// Removing a group's mirror also removes its labels and every peer beneath
						// them.
						DefaultMutableTreeNode t = findNodeByUserObject(rootNode, n);

						if (t != null) {
							removeNodeFromParent(t);
						}

						continue;
					}
				}

				if (o instanceof PeerNodeClient || o instanceof SubscriberNode || o instanceof TemporaryNode) {
					ClientTreeNode n = (ClientTreeNode) o;
					DefaultMutableTreeNode t = findNodeByUserObject(rootNode, n);

					if (t != null) {
						// Only a ResortTreeModelEvent saves the node and its expanded state for
						// treeNodesInserted to reuse; a plain removal discards them.
						if (e instanceof GenericTreeModel.ResortTreeModelEvent) {
							savedStates.put(n,
									new ContactTreeModel.NodeFlag(t, tree.isExpanded(new TreePath(t.getPath()))));
						}

						removeNodeFromParent(t);
					}
				} else if (o instanceof NodeEntry) {
					NodeEntry e2 = (NodeEntry) o;
					// The owning peer comes from the entry itself, not from its position in the
					// tree.
					PeerNodeClient p = e2.getClient();

					DefaultMutableTreeNode t = findNodeByUserObject(rootNode, p);
					if (t != null) {
						DefaultMutableTreeNode g = findNodeByUserObject(t, e2);

						if (g != null) {
							// When the last entry of an expanded peer is removed, the time is
							// recorded under the peer's mirror node so a quick re-add can restore
							// the expansion.
							if (t.getChildCount() == 1) {
								if (tree.isExpanded(new TreePath(t.getPath()))) {
									collapseTimes.put(t, new Long(System.currentTimeMillis()));
								}
							}

							removeNodeFromParent(g);
						}
					}
				}
			}
		}
	}
}
