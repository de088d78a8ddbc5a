/*
 * Limits how many file transfers run at once. queueSend and queueGet wrap a transfer in a send or
 * resume task, append it to that kind's pending list and try to start it. A task starts only while
 * fewer than eight of its kind are active; starting registers the queue as the transfer's listener
 * and moves the task into the active list. When a transfer finishes or fails, its task is found by
 * transfer identity and dropped, and the next pending task of the same kind starts. The static
 * sendFile and requestFile run a task at once and bypass both limits.
 */
package qnext.external.services.irc.qnext.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import qnext.external.services.irc.core.IrcConnection;
import qnext.external.services.irc.core.dcc.DCCFileListener;
import qnext.external.services.irc.core.dcc.DccFileTransfer;

/**
 * Manages a queue of file transfers so that we do not run more
 * than a fixed number of sends and gets at any one time.
 */
public final class DccTransferQueue implements DCCFileListener {
    private static final int MAX_ACTIVE_SENDS = 8;
    private static final int MAX_ACTIVE_GETS = 8;
    
    private ArrayList activeSends;
    private ArrayList activeGets;
    private LinkedList pendingSends = new LinkedList();
    private LinkedList pendingGets = new LinkedList();
    
    private static final boolean debug = false;
    
    public DccTransferQueue() {
        this.activeSends = new ArrayList( MAX_ACTIVE_SENDS );
        this.activeGets  = new ArrayList( MAX_ACTIVE_GETS );
    }
    
    public void queueSend( DccFileTransfer transfer, IrcConnection connection, String fileName, String nick ) {
        DccSendTask task = new DccSendTask( transfer, connection, fileName, nick );
        pendingSends.addLast( task );
        startNextSend();
    }
    
    public void queueGet( DccFileTransfer transfer, String localPath, String nick, Integer resumePosition ) {
        DccResumeTask task = new DccResumeTask( transfer, localPath, nick, resumePosition );
        pendingGets.addLast( task );
        startNextGet();
    }
    
    private void startNextGet() {
        if( true == pendingGets.isEmpty() ) {
            return;
        }
        
        // For example, with eight gets active, a ninth queueGet leaves its task pending until a
        // finished or failed callback frees a slot.
        if( activeGets.size() >= MAX_ACTIVE_GETS ) {
            // Already have our max.
            return;
        }
        
        // removeFirst keeps pending gets in arrival order.
        DccTransferTask task = (DccTransferTask)pendingGets.removeFirst(); 
        if( task != null ) {
            // The listener and the slot are taken before the task starts, so a transfer that ends
            // at once still frees its slot.
            task.transfer.addListener( this );
            activeGets.add( task );
            task.runOnEventThread();
        }
    }
    
    private void startNextSend() {
        if( true == pendingSends.isEmpty() ) {
            return;
        }
        
        if( activeSends.size() >= MAX_ACTIVE_SENDS ) {
            // Already have our max.
            return;
        }
        
        DccTransferTask task = (DccTransferTask)pendingSends.removeFirst(); 
        if( task != null ) {
            task.transfer.addListener( this );
            activeSends.add( task );
            task.runOnEventThread();
        }
    }
    
	public void started( DccFileTransfer transfer ) {
    }

	public void transmitted( Integer position, DccFileTransfer transfer ) {
    }

	public void finished( DccFileTransfer transfer ) {
        this.onTransferDone( transfer );
    }

    public void failed( DccFileTransfer transfer ) {
        this.onTransferDone( transfer );
	}

    private void onTransferDone( DccFileTransfer transfer ) {
        // The list is picked by the transfer's direction, not by the task type, so a transfer
        // queued through queueGet must report isReceiving for its slot to be freed.
        boolean isGet = transfer.isReceiving();
        boolean removedTask = false;
        if( isGet ) {
            removedTask = this.removeFromList( this.activeGets, transfer );
        } else {
            removedTask = this.removeFromList( this.activeSends, transfer );
        }
        
        // A callback for a transfer that is not in the active list starts nothing, so one freed
        // slot starts at most one pending task.
        if( removedTask ) {
            if( isGet ) {
                startNextGet();
            } else {
                startNextSend();
            }
        }
    }
    private boolean removeFromList( ArrayList list, DccFileTransfer transfer ) {
        boolean removed = false;
        DccTransferTask toRemove = null;
        for( Iterator i = list.iterator(); i.hasNext(); ) {
            DccTransferTask current = (DccTransferTask)i.next();
            // Matching is by reference, so a different transfer object equal in content does not
            // match.
            if( current.transfer == transfer ) {
                toRemove = current;
                break;
            }
        }
        
        if( toRemove != null ) {
            removed = list.remove( toRemove );
            // Unregistering here means later callbacks for this transfer no longer reach the
            // queue.
            toRemove.transfer.removeListener( this );
        }
        return removed;
    }
    
    /**
     * Start this dcc send immediately, without queueing it.
     */
    public static void sendFile( DccFileTransfer transfer, IrcConnection connection, String fileName, String nick ) {
        // This task is never added to the active lists, so it neither counts against nor frees a
        // slot.
        DccSendTask sendTask = new DccSendTask( transfer, connection, fileName, nick );
        sendTask.runOnEventThread();
    }
    
    /**
     * Start this dcc get immediately, without queueing it.
     */
    public static void requestFile( DccFileTransfer transfer, String localPath, String nick, Integer resumePosition ) {
        DccResumeTask task = new DccResumeTask( transfer, localPath, nick, resumePosition );
        task.runOnEventThread();
    }
}
