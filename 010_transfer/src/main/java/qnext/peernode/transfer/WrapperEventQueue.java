/*
 * Thread that takes TransferSpec objects in FIFO order and handles each one by its replacePolicy.
 * For some policies it builds FileEvent objects and inserts them into the host. It sends the
 * wrapper to the node through TransferPacketCodec, and for some policies it also updates the
 * host's existing events. Sending happens only when the node exists and a broadcast node is
 * available. dequeue blocks until work arrives, and shutdown wakes it so it returns null.
 */
package qnext.peernode.transfer;

import java.io.File;
import java.util.ArrayList;

import qnext.services.api.BroadcastNode;

public class WrapperEventQueue extends Thread
{	private boolean stopped;
	private ArrayList pending=new ArrayList();
	private TransferSession host;
	private int nodeId;

	//------------------------------------------
	protected WrapperEventQueue(TransferSession host,int nodeId)
	{	super(TransferNode.threadGroup,"File Transfer Wrapper Event Queue: "+nodeId);
		this.host=host;
		this.nodeId=nodeId;
	}

	//------------------------------------------
	protected synchronized void enqueue(TransferSpec spec)
	{	pending.add(spec);
		notifyAll();
	}
	//------------------------------------------
	protected synchronized TransferSpec dequeue()
	{	TransferSpec spec=null;
		// The loop rechecks after each wake, so a wake-up with no work goes back to waiting.
		while ((pending.size() == 0) && !stopped)
		{	try {wait();}catch(InterruptedException ie){}
		}
		// After shutdown, specs still pending are not returned.
		if (!stopped)
		{	spec=(TransferSpec)pending.get(0);
			pending.remove(0);
		}
		return spec;
	}
	//------------------------------------------
	protected synchronized void shutdown()
	{	stopped=true;
		notifyAll();
	}
	
	//------------------------------------------
	private boolean processEvents(TransferWrapper wrapper,FileEvent[] eArray)
	{	if (host.getPeerMenuAPI().getNode(nodeId).nodeExists())
		{	BroadcastNode node=host.getPeerMenuAPI().getBroadcastNode(nodeId);
			if (node != null)
			{	if (eArray != null) host.insertEvents(eArray,false);
				TransferPacketCodec.sendWrapper(wrapper, node);
				return true;
		}	}
		return false;
	}
	//------------------------------------------
	private boolean processEvent(TransferWrapper wrapper, FileEvent fileEvent)
	{	FileEvent[] eArray=null;
		if (fileEvent != null)
		{	eArray=new FileEvent[1];
			eArray[0]=fileEvent;
		}
		return processEvents(wrapper,eArray);
	}
	//------------------------------------------
	public void run()
	{	while (!stopped)
		{	TransferSpec spec=dequeue();
			// Null only comes back after shutdown, and the loop condition then ends the thread.
			if (spec == null) continue;
			// A replacePolicy value other than 0 to 5 matches no case, so that spec is dropped.
			switch (spec.replacePolicy)
			{	case 0:
				{  processEvents(spec.wrapper,null);
					// Policy 0 sends the wrapper alone, then removes the spec's events from the
					// node.
					host.removeEventsFromNode(spec.events);
					break;
				}
				case 2:
				{  FileEvent fileEvent=new FileEvent(host,spec.wrapper.filename,spec.file.getAbsolutePath(),
													 spec.wrapper.destPath,spec.wrapper.size, 1, true, spec.wrapper.replacePolicy,
													 spec.monitor,false);
					// Policy 2 builds one event for the spec's file and fires its update before
					// sending.
					fileEvent.fireUpdate(true);
					processEvent(spec.wrapper, fileEvent);
					break;
				}
				case 4:
				{  FileEvent[] eArray=new FileEvent[spec.eventObjects.length];
					for (int i=0; i < spec.eventObjects.length; i++)
					{	File file=(File)spec.eventObjects[i];
						TransferWrapper wrapper=(TransferWrapper)spec.wrapperObjects[i];
						eArray[i]=new FileEvent(host,wrapper.filename, file.getAbsolutePath(),
							  				    wrapper.destPath, wrapper.size, 1, true, wrapper.replacePolicy,
												spec.monitor, false);
						eArray[i].fireUpdate(true);
					}
					processEvents(spec.wrapper, eArray);
					break;
				}
				case 1:
				case 5:
				{  processEvent(spec.wrapper, null);
					// Both flags are true only for policy 1. Policy 5 sends the same wrapper but
					// passes false.
					host.applyEvents(spec.events, (spec.replacePolicy == 1), (spec.replacePolicy == 1),spec.active);
					break;
				}
				case 3:
				{  processEvent(spec.wrapper, null);
					break;
	}	}	}	}
}
