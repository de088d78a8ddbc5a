package qnext.external.services.irc.qnext.notify;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import qnext.external.services.common.gui.layout.ComponentLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.irc.core.IrcCommands;
import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.ReplyServerListener;
import qnext.external.services.irc.core.StatusSource;
import qnext.external.services.irc.core.plugin.IrcPlugin;
import qnext.external.services.irc.qnext.resources.ModeFlags;
import qnext.external.services.irc.qnext.gui.qnext.client.notify.NotifyDialog;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyConfig;
import qnext.external.services.irc.qnext.gui.qnext.config.notify.NotifyConfigListener;
import qnext.external.services.irc.qnext.support.TextUtil;

/**
 * Tracks the online status of the nicks in the notify list. Every connected
 * server is polled with ISON; the 303 reply signs entries on and off, and a
 * USERHOST (302 reply) is used to fetch the address of a nick that came online.
 * The result is shown as a tree with an online group (one node per server
 * connection, holding its online nicks) and an offline group.
 */

public class NotifyManager extends IrcPlugin implements NotifyConfigListener, ReplyServerListener, NotifyDialog.ListListener {
    private static final String ISON_COMMAND = "ISON";
    private static final long POLL_INTERVAL_MS = (long) 60 * 1000L;

    private final Timer pollTimer = new Timer();
    private final NotifyList notifyList = new NotifyList();
    private String isonQuery;
    private final Map entries = new Hashtable();
    private DefaultTreeModel treeModel;
    private DefaultMutableTreeNode onlineNode;
    private DefaultMutableTreeNode offlineNode;
    private NotifyDialog listener;
	private static final boolean DEBUG = false;

    public NotifyManager(IrcConnection uplink) {
        super(uplink);
    }

    @Override
    public synchronized void start() {
        super.start();

        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                final String online = connection.getFormatter().getMessageById(ModeFlags.NOTIFY_ONLINE);
                final String offline = connection.getFormatter().getMessageById(ModeFlags.NOTIFY_OFFLINE);

                onlineNode = new GroupNode(NotifyTreeNode.TYPE_ONLINE, online);
                offlineNode = new GroupNode(NotifyTreeNode.TYPE_OFFLINE, offline);

                DefaultMutableTreeNode top = new DefaultMutableTreeNode("ROOT");
                treeModel = new DefaultTreeModel(top);
                treeModel.insertNodeInto(onlineNode, top, 0);
                treeModel.insertNodeInto(offlineNode, top, 1);

                if(listener != null) {
                    listener.setTreeModel(treeModel);
                    listener.addListListener(NotifyManager.this);
                }
            }
        });

        TimerTask timerTask = new TimerTask() {
            @Override
			public void run() {
                pollOnlineStatus();
            }
        };
        pollTimer.schedule(timerTask, new Date(), POLL_INTERVAL_MS);
    }

    @Override
    public synchronized void stop() {
        if(pollTimer != null) {
            pollTimer.cancel();
        }

        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                treeModel.removeNodeFromParent(onlineNode);
                treeModel.removeNodeFromParent(offlineNode);

                treeModel = null;
                if(listener != null) {
                    listener.removeListListener(NotifyManager.this);
                    listener = null;
                }
            }
        });

        entries.clear();
        notifyList.clear();

        super.stop();
    }

    public synchronized void setListener(final NotifyDialog listener) {
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                NotifyManager.this.listener = listener;
            }
        });
    }

	/*
	 * @see qnext.external.services.irc.core.plugin.IrcPlugin#sourceOpened(qnext.external.services.irc.core.IrcConnection)
	 */
	@Override
	public synchronized void connectionEstablished(IrcConnection event) {
        if(false == event instanceof IrcConnection) {
            return;
        }

        NickNode node = findNickNode(event.getHost());

        if(null != node) {
            // Server previously seen, increment the reference count and track this connection
            node.refCount++;
            entries.put(event, node);
            event.addReplyListener(this);
        } else {
            // New server seen, add it to the tree directly
            final NickNode nickNode = new NickNode(event);
            entries.put(event, nickNode);
            event.addReplyListener(this);

            sendIsonIfNeeded(event);

            ComponentLayout.invokeLater(new Runnable() {
                public void run() {
                    int index = Collections.binarySearch(
                        Collections.list(onlineNode.children()),
                        nickNode,
                        new NickComparator()
                    );

                    if(index < 0) {
                        /**
                         * Uses Collections.binarySearch(..) to determine the insertion
                         * point of the node among the children of the onlineNode,
                         * which are kept in sorted order. When the item is not found,
                         * binarySearch returns (-(insertion point) - 1), so the
                         * insertion point is '-x - 1'.
                         */
                        index = -index - 1;
                    }

                    treeModel.insertNodeInto(nickNode, onlineNode, index);
                }
            });

            if(notifyList.isEnabled() && notifyList.isPopupWindow()) {
                ComponentLayout.invokeLater(new Runnable() {
                    public void run() {
                        if(listener != null) {
                            listener.showDialog();
                        }
                    }
                });
            }
        }
	}

	/*
	 * @see qnext.external.services.irc.core.plugin.IrcPlugin#sourceClosed(qnext.external.services.irc.core.IrcConnection)
	 */
	@Override
	public synchronized void connectionLost(IrcConnection event) {
        if(false == event instanceof IrcConnection) {
            return;
        }

        event.removeReplyListener(this);
        String nick = event.getHost();

        final NickNode node = findNickNode(nick);

        if(null != node) {
            node.refCount--;
            entries.remove(event);

            // Only remove node if no more references from multiple connections
            if(node.refCount == 0) {

                // Sign off all visible notify entries that are on the closed server
                Iterator visit = notifyList.visibleIterator();
                while(visit.hasNext()) {
                    NotifyEntry entry = (NotifyEntry) visit.next();
                    if(entry != null && entry.isOnServer(nick)) {
                        entry.signOff();
                        if(entry.shouldNotifyOffline()) {
                            fireNotifyOffline();
                        }
                    }
                }

                ComponentLayout.invokeLater(new Runnable() {
                    public void run() {
                        treeModel.removeNodeFromParent(node);
                    }
                });

                refreshTree();
            }
        }
	}

    public synchronized void onListChanged() {
        pollOnlineStatus();
    }

    public synchronized void applyConfig(NotifyConfig newConfig) {
        notifyList.load(newConfig);

        StringBuffer isonCommand = new StringBuffer(ISON_COMMAND);

        Iterator nicks = notifyList.entryIterator();
        while(nicks.hasNext()) {
            NotifyEntry entry = (NotifyEntry) nicks.next();
            isonCommand.append(' ').append(entry.getNick());
        }
        isonQuery = isonCommand.toString();
    }

	/*
	 * @see qnext.external.services.irc.core.ReplyServerListener#replyReceived(java.lang.String, java.lang.String, java.lang.String[], qnext.external.services.irc.core.IrcConnection)
	 */
	public synchronized Boolean replyReceived(String server, String reply, String[] splits, IrcConnection uplink) {
        if("303".equals(reply) && entries.containsKey(uplink)) {
            uplink.getStatusSource().setIsonPending(false);

            String signOnServer = uplink.getHost();
            String nicks = splits[1];

            Set notifiedNicks = new HashSet();

            if(nicks != null && nicks.length() > 0) {
                String[] checkNicks = nicks.split("\\s+");

                for(int i = 0; i < checkNicks.length; i++) {
                    NotifyEntry entry = notifyList.getEntry(checkNicks[i]);

                    if(entry != null && !entry.isOnline()) {
                        entry.signOn(signOnServer);

                        uplink.getStatusSource().setUserhostPending(true);
                        uplink.execute("USERHOST " + entry.getNick());
                    }

                    if(entry != null) {
                        notifiedNicks.add(entry);
                    }
                }
            }

            // Entries still visible after removing the reported ones have signed off
            notifyList.removeVisible(notifiedNicks);
            Iterator visit = notifyList.visibleIterator();
            while(visit.hasNext()) {
                NotifyEntry entry = (NotifyEntry) visit.next();
                if(entry != null && entry.isOnServer(signOnServer) &&
                    notifyList.containsNick(entry.getNick())) {

                    String signOffText = entry.formatSignOff(notifyList.isDisplayAddress(),
                        notifyList.isDisplayTime());

                    if(notifyList.isEnabled()) {
                        uplink.display("\u0002\u0003" + '4' + signOffText);

                        if(notifyList.isShowInactive()) {
                            reportToStatusWindow(signOffText);
                        }

                        if(entry.shouldNotifyOffline()) {
                            fireNotifyOffline();
                        }
                    }
                }
            }
            notifyList.addVisible(notifiedNicks);

            refreshTree();
        } else if("302".equals(reply)) {
            uplink.getStatusSource().setUserhostPending(false);

            String userhost = splits[1];
            int eq = userhost.indexOf('=');
            if(eq < 0) {
                return Boolean.FALSE;
            }
            String nick = userhost.substring(0, eq);

            NotifyEntry entry = notifyList.getEntry(nick);
            if(entry != null) {
                entry.setInfo(userhost.substring(userhost.indexOf('@') + 1));

                if(notifyList.isEnabled()) {
                    String signOnText = entry.buildSignOnText(notifyList.isDisplayAddress(),
                        notifyList.isDisplayTime());

                    uplink.display("\u0002\u0003" + '4' + signOnText);

                    if(entry.shouldWhois()) {
                        uplink.execute("WHOIS " + entry.getNick());
                    }

                    if(notifyList.isShowInactive()) {
                        reportToStatusWindow(signOnText);
                    }

                    if(entry.shouldNotifyOnline()) {
                        fireNotifyOnline();
                    }
                }
            }
        }

        return Boolean.FALSE;
    }

    private void pollOnlineStatus() {
        if(notifyList.isEmpty()) {
            notifyList.clear();
            refreshTree();
            return;
        }

        Iterator nickNodes = entries.keySet().iterator();
        while(nickNodes.hasNext()) {
            sendIson((IrcConnection)nickNodes.next(), isonQuery);
        }
    }

    private void sendIsonIfNeeded(IrcConnection uplink) {
        if(notifyList.isEmpty()) {
            return;
        }
        sendIson(uplink, isonQuery);
    }

    private void sendIson(IrcConnection uplink, String isonQuery) {
        if(IrcCommands.isEventThread()) {
            executeISONprivate(uplink, isonQuery);
        } else {
            IrcCommands.invokeLater(this, "executeISONprivate", new Object[] { uplink, isonQuery });
        }
    }

    public static void executeISONprivate(IrcConnection uplink, String query) {
        if(false == uplink.isConnected()) {
            return;
        }

        uplink.getStatusSource().setIsonPending(true);

        uplink.execute(query);
	}

    private void reportToStatusWindow(String message) {
    	try {
	        if(connection.getWindows() != null && false == connection.getWindows().getActiveSource() instanceof StatusSource) {
	            connection.getWindows().getActiveSource().report("\u0002\u0003" + '4' + message);
	        }
    	}
    	catch(NullPointerException except) {
    		DebugLog.log(except, LogLevel.WARNING);
    	}
    	catch(Exception except) {
    		DebugLog.log(except, LogLevel.ERROR);
    	}
	}

    private void fireNotifyOnline() {
        connection.getSounds().playSound("Irc.NotifyOnline");
    }

    private void fireNotifyOffline() {
        connection.getSounds().playSound("Irc.NotifyOffline");
    }

    private void refreshTree() {
        ComponentLayout.invokeLater(new Runnable() {
            public void run() {
                if(listener == null) {
                    return;
                }

                offlineNode.removeAllChildren();

                for(int i = 0; i < onlineNode.getChildCount(); i++) {
                    ((DefaultMutableTreeNode)onlineNode.getChildAt(i)).removeAllChildren();
                }

                Iterator iter = notifyList.entryIterator();
                while(iter.hasNext()) {
                    NotifyEntry entry = (NotifyEntry) iter.next();

                    OnlineNickNode node = OnlineNickNode.forEntry(entry);

                    if(entry.isOnline()) {
                        String server = entry.getServer();

                        NickNode serverNode = findNickNode(server);
                        if(serverNode != null) {
                            serverNode.add(node);
                        } else {
                            offlineNode.add(node);
                        }
                    } else {
                        offlineNode.add(node);
                    }
                }

                treeModel.reload();
                listener.expandAll();
            }
        });
    }

    private NickNode findNickNode(String server) { // Iterate the connection keys to find a matching server
        Iterator iter = entries.keySet().iterator();
        while(iter.hasNext()) {
            NickNode theServer = (NickNode)entries.get(iter.next());
            if(server.equals(theServer.connection.getHost())) {
                return theServer;
            }
        }
        return null;
    }

    private static class NickComparator implements Comparator {
        public int compare(Object o1, Object o2) {

            NickNode nodeA = (NickNode) o1;
            NickNode nodeB = (NickNode) o2;

            IrcConnection connA = nodeA.connection;
            IrcConnection connB = nodeB.connection;
            return connA.getHost().compareToIgnoreCase(connB.getHost());
        }
    }

    public abstract static class NotifyTreeNode extends DefaultMutableTreeNode {
        public static final int TYPE_ONLINE = 0;
        public static final int TYPE_OFFLINE = 1;
        public static final int TYPE_CONNECTION = 2;
        public static final int TYPE_ENTRY = 3;

        private int type;

        private NotifyTreeNode(int type, Object object, boolean allowsChildren) {
        	super(object, allowsChildren);
        	
			if(null == object) {
        	    throw new IllegalArgumentException("Should specify a not NULL value");
        	}

        	this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    public abstract static class LabelledNode extends NotifyTreeNode {
        public abstract String getLabel();

		private LabelledNode(int type, Object object, boolean allowsChildren) {
			super(type, object, allowsChildren);
		}
    }//LabelledNode



    // Node for the online or the offline group

    private static class GroupNode extends NotifyTreeNode {
		public GroupNode(int theType, Object object) {
			super(theType, object, true);
		}
    }//GroupNode


    // Node for a server connection; the online nicks on that server are added below it

    private static class NickNode extends NotifyTreeNode {
        private final IrcConnection connection;
        private int refCount = 1;

        private NickNode(IrcConnection uplink) {
            super(TYPE_CONNECTION, uplink.getHost(), true);
            this.connection = uplink;
        }
    }//NickNode


    // Node for a nick contained in the notify list

    private static class OnlineNickNode extends LabelledNode {
        private final NotifyEntry entry;
        private OnlineNickNode(Object object, boolean allowsChildren, NotifyEntry entry) {
            super(TYPE_ENTRY, object, allowsChildren);

            this.entry = entry;
        }

        static OnlineNickNode forEntry(NotifyEntry entry) {
            String detail = entry.getDetail();
            String display;
            if(detail != null && detail.length() != 0) {
                display = entry.getNick() + " (" + detail + ')';
            } else {
                display = entry.getNick();
            }

            return new OnlineNickNode(display, false, entry);
        }

        public String getLabel() {
            if(entry.isOnline()) {
                return entry.getInfo() +
                    " Time online " + formatElapsed(entry.getElapsedSeconds());
            }
            return null;
        }

        private static String formatElapsed(long secs) {
            return TextUtil.formatDuration(secs);
        }
    }//OnlineNickNode
}
