/*
 * Tracks, per duid, the send state of nodes this side has created and reacts when the node set
 * cancels them. onNodeCreated and updateInterest record retries, child counts and versions in
 * pendingStates and subscribe the duid with the shared cancel listener. That listener resends a
 * node through the sink while retries remain, and afterwards hands only newer versions to the
 * consumer. The index listener sends the parent relation's pending duids to the sink when idle is
 * reported. destroy unsubscribes every tracked duid and drops the sink.
 */
package qnext.external.services.common.data.send;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import qnext.external.services.common.data.DataVersion;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.VersionedDuid;
import qnext.external.services.common.data.exception.DataException;
import qnext.external.services.common.data.interf.CancelListener;
import qnext.external.services.common.data.interf.IndexListener;
import qnext.external.services.common.data.interf.ResponseHandler;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.RootNode;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.data.node.TreeNode2;
import qnext.external.services.common.data.client.ChildState;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.holder.Message;

public class SendController implements Destroyable
{
    protected final Map nodeCache;

    private PacketSender sink;

    private ResponseHandler consumer;

    private SendNodeFactory nodeFactory;

    private Map pendingStates;

    private CancelListener listener;

    IndexListener idleListener;

    public SendController()
    {
        // Hashtable rejects null keys, so every duid used here must be non-null.
        pendingStates = new Hashtable();

        this.nodeCache = new Hashtable();

        listener = new CancelListener()
            {
                /**
                 * Resends the node while retries remain, otherwise passes
                 * newer versions to the consumer.
                 * 
                 * @param message a <code>Message</code> value
                 */
                public void onCancel(Message message)
                {
                    // After destroy, cancellations are ignored, since the sink has been cleared.
                    if (1 == destroyState) {
                        return;
                    }

                    TreeNode2 node = (TreeNode2)message.getPayload();
                    Duid duid = node.getDuid();

                    ChildState state = (ChildState)pendingStates.get(duid);
                    // No pending state for this duid.
                    if (null == state) {
                        return;
                    }

                    // A container node is stored in the state only if children have been counted
                    // for its duid.
                    if (0 < state.getChildCount())
                    {
                        if (node instanceof NodeContainer)
                        {
                            state.setNode(node);
                        }
                    }

                    // Each cancellation while retries remain resends the node and spends one retry
                    // instead of reaching the consumer.
                    if (0 < state.getRetryCount())
                    {
                        state.decrementRetryCount();
                        getSink().sendNodes(new TreeNode2[] { node });
                    }
                    else
                    {
                        DataVersion current = state.getVersion();
                        // Only a version comparing strictly greater than the stored one is
                        // delivered; an equal or older version is dropped.
                        if (1 == (0 < node.getVersion().compareTo(current) ? 1 : 0))
                        {
                            // Stores the delivered version, so only later newer nodes are
                            // passed on.
                            state.setVersion(node.getVersion());
                            getConsumer().onResponse(node.getData2());
                        }
                    }
                }
            };

        idleListener = new IndexListener()
            {
                public void onIndex(int duidCount)
                {
                    // When this is invoked from SendNodeFactory.notifyIdle, it runs before the
                    // pending duids are cleared, so they are still readable here.
                    if (0 == duidCount)
                    {
                        flushPending();
                    }
                }
            };
    }

    public PacketSender getSink()
    {
        return sink;
    }

    public void setSink(PacketSender value)
    {
        sink = value;
    }

    private ResponseHandler getConsumer()
    {
        return consumer;
    }

    public void setConsumer(ResponseHandler consumer)
    {
        this.consumer = consumer;
    }

    public SendNodeFactory getNodeFactory()
    {
        return nodeFactory;
    }

    public void setNodeFactory(SendNodeFactory nodeCache)
    {
        nodeFactory = nodeCache;
    }

    /**
     * Adds or removes interest in the given node and updates its
     * subscription.
     */
    public void updateInterest(VersionedDuid versioned, boolean shouldSend)
    {
        Duid duid = versioned.getDuid();

        // Losing interest drops the whole state, including retries and child count, rather than
        // decrementing it.
        if (false == shouldSend)
        {
            ChildState state = (ChildState)pendingStates.remove(duid);
        }
        else
        {
            ChildState state = (ChildState)pendingStates.get(duid);

            if (null == state)
            {
                state = new ChildState();
                pendingStates.put(duid, state);
            }

            // Repeated interest in a duid raises its child count and overwrites its version with
            // the latest one passed.
            state.incrementChildCount();
            state.setVersion(versioned.getVersion());
        }

        Subscription sub = new Subscription(duid, listener, shouldSend);

        // The subscription is updated in both cases, and then the factory is asked to check for
        // idle, which may notify its index listeners.
        getNodeFactory().updateSubscription(sub);
        getNodeFactory().notifyIdle();
    }

    /**
     * Registers a retry for the created node, creates the root node when
     * needed and subscribes to the node.
     * 
     * @param src a <code>TreeItem</code> value
     */
    public void onNodeCreated(TreeItem src)
    {
        Duid duid = src.getDuid();
        ChildState state = (ChildState)pendingStates.get(duid);

        if (null == state)
        {
            state = new ChildState();
            pendingStates.put(duid, state);
        }
        // Every creation, including a repeat for the same duid, adds one retry before interest is
        // registered.
        state.incrementRetryCount();

        Tuid tuid = src.getTuid();
        if (true == RootNode.rootTuid.equals(tuid))
        {
            // The root node is created lazily when a root tuid arrives and none exists. A
            // DataException is printed, and the interest is still registered.
            if (null == (RootNode)nodeFactory.getRoot())
            {
                try
                {
                    getNodeFactory().createRootNode();
                }
                catch (DataException ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        VersionedDuid versioned = src.getData2();
        updateInterest(versioned, true);
    }

    public CancelListener getListener()
    {
        return listener;
    }

    private void flushPending()
    {
        // A null array means nothing is pending and nothing is sent.
        Duid[] duids = getNodeFactory().getDuidParentNodeRelation().getPendingDuids();
        if (null == duids)
            return;

        getSink().sendDuids(duids);
    }

    private void releaseAll()
    {
        // Every tracked duid is unsubscribed with the shared listener before the map is cleared.
        Iterator it = pendingStates.keySet().iterator();
        while (true == it.hasNext())
        {
            Duid duid = (Duid)it.next();
            Subscription sub = new Subscription(duid, listener, false);
            getNodeFactory().updateSubscription(sub);
        }

        pendingStates.clear();
    }

    public void destroy()
    {
        if (destroyState == 0)
        {
            synchronized (this) {
                if (destroyState == 0) {
                    destroyState = 1;
                }
            }
        }
        else if (destroyState == 1) {
            return;
        }

        // Subscriptions are dropped while the node factory is still set; only the sink is cleared
        // afterwards.
        releaseAll();

        setSink(null);
    }

    private int destroyState = 0;

}
