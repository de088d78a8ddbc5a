/*
 * Dispatches incoming KFSTransferData on its own thread: enqueue appends a packet and wakes the
 * thread, and run takes packets in arrival order and hands each to the TransferFilter registered
 * under its packet UID. register and unregister maintain that UID table for PacketRegistry users.
 * After destroy, every public method returns at once and the collections are disposed.
 */
package qnext.external.services.file.client;

import java.util.Hashtable;
import java.util.Vector;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;
import qnext.external.services.common.client.ClientRegistry;
import qnext.external.services.file.common.PausableThread;
import qnext.external.services.file.common.debug.DebugFlags;
import qnext.external.services.file.common.transfer.TransferFilter;
import qnext.external.services.file.common.data.message.KFSTransferData;
import qnext.external.services.file.common.data.message.KFSStatusMessage;
import qnext.external.services.lib.external.util.dispose.CollectionUtil;

/**
 * Dispatches received packets to the handlers registered for them, on its own thread.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ClientPool extends PausableThread implements PacketRegistry
{
	// A synchronized Vector, so other threads can append while run removes from the front.
	private Vector pendingData;
	// Maps packet UID to the filter waiting for packets with that UID.
	private Hashtable pendingPackets;
	// Within this class only run takes this lock, around dispatching one packet.
	private Object lock2 = new Object();
	// 0 while active, 1 after destroy.
	private volatile int state;
	
	public ClientPool(ClientRegistry sessionOwner) 
	{    
		pendingData = new Vector();
		pendingPackets = new Hashtable();
		state = 0;
		super.setName("FSS ClientPool UID:" + sessionOwner.getThreadID() + " Zone: " + sessionOwner.getZoneName());
	}

	@Override
	public void run()
	{
		super.running = true;
		
		while(running)
		{
			try
			{
				// Sleeps until resumeThread instead of spinning while there is nothing to dispatch.
				if(pendingData.isEmpty())
				{
					super.pauseThread();
					super.waitIdle();
					continue;
				}
				
				// After destroy the loop spins here until terminate clears the running flag.
				if(state == 1)
					continue;
				
				KFSTransferData ktd = (KFSTransferData)pendingData.remove(0);

				if(ktd != null)
				{
					synchronized(lock2)
					{
						int cmd = ktd.getCommand();
							
						// Command 0 logs the init and then falls through into the shared UID
						// lookup below.
						switch(cmd)
						{
							case -1:
								if (ktd instanceof KFSStatusMessage)
									handleError ((KFSStatusMessage)ktd);
								break;
							case 0:
								if (DebugFlags.clientLogEnabled) DebugLog.log(DebugFlags.logPath, "<- Client receive init");
							case 2:
							case 110:
							case 301:
							case 302:
							case 303:
							case 304:
							case 305:
								Long packetUID = ktd.getPacketUID();
								TransferFilter gr = (TransferFilter)pendingPackets.get(packetUID);
								
								if(gr != null)
								{
									// A filter stays registered until it accepts a packet, so it
									// can be handed several packets with the same UID first.
									if(gr.accepts(ktd))
										unregister(packetUID);
								}
								else
									DebugLog.log("Not processed packet: uid=" + packetUID + " cmd=" + cmd, LogLevel.ERROR, false);
								break;
							default:
								DebugLog.log("ClientPool unknown command: " + ktd.getCommand(), LogLevel.WARN, false);
								break;
						}
					}
				}
				// Waits 50 ms after each packet before taking the next.
				super.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}		
	}
	
	public void enqueue(Object obj)
	{
		if(state == 1)
			return;
		
		KFSTransferData data = (KFSTransferData)obj;
		pendingData.add(data);
		// Wakes run if it paused on an empty queue.
		super.resumeThread();
	}
	
	public void register(Long packetUID, TransferFilter task)
	{
		if(state == 1)
			return;
		
		if(null != packetUID && null != task)
		{
			pendingPackets.put(packetUID, task);
			super.resumeThread();
		}
	}
	
	public void unregister(Long packetUID)
	{
		if(state == 1)
			return;
		
		pendingPackets.remove(packetUID);
	}

	public void destroy()
	{
		if(state == 1)
			return;
		
		// state is set before anything is disposed, so enqueue, register and unregister stop
		// changing the collections before they are disposed.
		state = 1;
		super.terminate();
		CollectionUtil.dispose(pendingData);
		CollectionUtil.dispose(pendingPackets);
	}

	private void handleError (KFSStatusMessage packet)
	{
		DebugLog.log("onError response is not used: " + packet, LogLevel.ERROR, false);
	}

}
