package qnext.peernode.video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qnext.peernode.video.conference.AudioControls;
import qnext.peernode.video.measure.AnalysisListener;
import qnext.peernode.video.protocol.AvcMessageUtil;
import qnext.peernode.video.protocol.CallResponse;
import qnext.services.api.BroadcastNode;
import qnext.services.api.BroadcastNodeListener;

/**
 * Keeps the registered peer nodes in a synchronized list plus an array snapshot that the broadcast
 * and notify methods walk while holding the list lock.
 */
public final class PeerNodeRegistry
{
    /**
     * The list's own monitor is the lock for every compound step here, so the snapshot is rebuilt
     * under the same lock as the list change.
     */
    private final List nodes = Collections.synchronizedList(new ArrayList());
    // snapshot of the registered nodes, rebuilt on every change of the list
    private PeerNode[] nodeArray = new PeerNode[0];

    /**
     * Reads the size without the lock, so the result can already be stale when a concurrent add or
     * remove runs.
     */
    protected int getNodeCount()
    {
        return nodes.size();
    }

    protected void clear()
    {
        synchronized (nodes)
        {
            nodes.clear();
            nodeArray = buildNodeArray();
        }
    }

    protected void remove(PeerNode node)
    {
        synchronized (nodes)
        {
            nodes.remove(node);
            nodeArray = buildNodeArray();
        }
    }

    /**
     * Returns null for an index outside 0..size-1 instead of throwing.
     */
    protected PeerNode getNode(int index)
    {
        synchronized (nodes)
        {
            return (index >= 0 && index < nodes.size()) ? (PeerNode) nodes.get(index) : null;
        }
    }

    /**
     * Returns the shared snapshot itself, not a copy; it is empty until the first add, clear or
     * remove.
     */
    protected PeerNode[] getNodeArray()
    {
        return nodeArray;
    }

    /**
     * Callers hold the list lock, so the size and the copy agree.
     */
    private PeerNode[] buildNodeArray()
    {
        final PeerNode[] nodeArray = new PeerNode[nodes.size()];
        nodes.toArray(nodeArray);
        return nodeArray;
    }

    // broadcast callResponse to each node in registry
    protected void broadcast(CallResponse callResponse)
    {
        synchronized (nodes)
        {
            // Sends nothing if nothing was ever added, cleared or removed, because the snapshot
            // starts empty.
            for (int i = 0; i < nodeArray.length; i++)
            {
                AvcMessageUtil.broadcast(nodeArray[i].getNode(), callResponse);
            }
        }
    }

    // broadcast callResponse to each node in registry except source
    protected void broadcastExcept(CallResponse callResponse, BroadcastNode source)
    {
        synchronized (nodes)
        {
            for (int i = 0; i < nodeArray.length; i++)
            {
                // Nodes are matched by active thread ID, not identity, so any node sharing the
                // source's ID is skipped too.
                if (nodeArray[i].getNode().getActiveThreadID() != source.getActiveThreadID())
                    AvcMessageUtil.broadcast(nodeArray[i].getNode(), callResponse);
            }
        }
    }

    // notify all nodes in registry about new node joining update node with all nodes info
    protected void notifyJoined(BroadcastNode newNode, int conferenceMode)
    {
        // The lock is re-entrant, so the nested broadcast call takes it again without blocking.
        synchronized (nodes)
        {
            // notify the other nodes in the conference that we are joining - including this node
            broadcast(new CallResponse(10, true, conferenceMode, newNode.getActiveThreadID(), 0,
                    newNode.getActiveThreadName()));
            //update newNode
            for (int j = 0; j < nodeArray.length; j++)
            {
                // The new node gets one join message per other node, but never its own, since it
                // already got that from the broadcast above.
                if (nodeArray[j].getThreadId() != newNode.getActiveThreadID())
                    AvcMessageUtil.broadcast(newNode, new CallResponse(10, true, conferenceMode,
                            nodeArray[j].getThreadId(), 0, nodeArray[j].getNode().getActiveThreadName()));

            }
        }
    }

    // send the source node the state of every other node in registry
    protected void notifyStatus(BroadcastNode source, int conferenceMode)
    {
        synchronized (nodes)
        {
            for (int j = 0; j < nodeArray.length; j++)
            {
                if (nodeArray[j].getThreadId() != source.getActiveThreadID())
                {
                    // Status 2 is reported with code 6, any other status with code 5.
                    final int notifyCode = (nodeArray[j].getStatus() == 2) ? 6
                            : 5;
                    AvcMessageUtil.broadcast(source, new CallResponse(13, true, conferenceMode,
                            nodeArray[j].getThreadId(), 0, String.valueOf(notifyCode)));
                }
            }
        }
    }

    // notify all nodes in registry about callState
    protected void notifyState(BroadcastNode source, int sequenceId, int callState)
    {
        synchronized (nodes)
        {
            broadcast(new CallResponse(13, true, sequenceId, source.getActiveThreadID(), 0, String
                    .valueOf(callState)));
        }
    }

    // notify all nodes in registry except source about commandValue
    protected void notifyValue(BroadcastNode source, int sequenceId, int commandValue)
    {
        synchronized (nodes)
        {
            // The source is left out, unlike notifyState, which reaches every node including the
            // source.
            broadcastExcept(new CallResponse(13, true, sequenceId, source.getActiveThreadID(), 0,
                    String.valueOf(commandValue)), source);
        }
    }

    // return registered PeerNode by Id or null.
    public PeerNode findNode(int threadId)
    {
        synchronized (nodes)
        {
            for (int j = 0; j < nodes.size(); j++)
            {
                final PeerNode node = (PeerNode) nodes.get(j);
                if (node.getThreadId() == threadId)
                    return node;
            }
            return null;
        }
    }

    /**
     * Returns false if the ID is already registered.
     */
    protected boolean addNode(int id, int localId, BroadcastNode activeNode, UdpSessionRouter router, boolean dataOnly,
            BroadcastNodeListener responseListener, AudioControls audioControls)
    {
        // The lookup and the add take the lock separately, so two concurrent calls with the same
        // ID can both pass this check.
        final PeerNode node = findNode(id);
        if (null != node)
            return false;
        synchronized (nodes)
        {
            nodes.add(new ConferenceSession(id, localId, activeNode, router, dataOnly, responseListener, audioControls));
            nodeArray = buildNodeArray();
        }
        return true;
    }

    /**
     * Same duplicate rule as addNode, but registers a VideoCallNode that keeps a reference back to
     * this registry.
     */
    protected boolean addNodeWithListener(int id, BroadcastNode activeNode, UdpSessionRouter router,
            BroadcastNodeListener responseListener, AnalysisListener analysisListener)
    {
        final PeerNode node = findNode(id);
        if (null != node)
            return false;
        synchronized (nodes)
        {
            nodes.add(new VideoCallNode(id, activeNode, router, this, responseListener, analysisListener));
            nodeArray = buildNodeArray();
        }
        return true;
    }

}
