/*
 * Accepts drag and drop of peer nodes only. A drag is rejected while hovering unless some flavor's
 * representation class is exactly PeerTransferData. On a drop, the first matching transfer data
 * has its node passed to the UserCallback's accept. Any other drop, and any exception along the
 * way, ends in rejectDrop.
 */
package qnext.client.audience;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import qnext.gui.contacts.PeerTransferHandler;

public class PeerDropTarget extends DropTarget
{
	private UserCallback	handler;
	
	public PeerDropTarget(UserCallback handler)
	{
		this.handler = handler;
	}
	
	
	private boolean hasPeerFlavor(DataFlavor [] flavors)
	{
		int i;
		
		for (i=0; i < flavors.length; i++)
		{
			// The check compares class identity, so a subclass of PeerTransferData does not match.
			if (flavors[i].getRepresentationClass() == PeerTransferHandler.PeerTransferData.class)
				return true;
		}
		
		return false;
	}

	
	private boolean handlePeerDrop(DropTargetDropEvent e)
	{
		try
		{
			int i;
			Object o = null;
			DataFlavor [] flavors = e.getCurrentDataFlavors();
			
			for (i=0; i < flavors.length; i++)
			{
				if (flavors[i].getRepresentationClass() == PeerTransferHandler.PeerTransferData.class)
				{									
					// Reading or handling the data may throw; the catch below then makes the
					// method return false, which leads to rejectDrop.
					o = e.getTransferable().getTransferData(flavors[i]);
	
					if (o instanceof PeerTransferHandler.PeerTransferData)
					{
						PeerTransferHandler.PeerTransferData data = (PeerTransferHandler.PeerTransferData)o;
						
						handler.accept(data.getNode());
						return true;
					}
				}	
			}
		}
		catch(Throwable e2) { }
		
		return false;
	}
	
	
	public void dragOver(DropTargetDragEvent e)
	{
		super.dragOver(e);
		
		try
		{	
			if (!hasPeerFlavor(e.getCurrentDataFlavors()))
			{
				e.rejectDrag();
			}
		}
		catch(Throwable e2) { }
	}
	
	
	public void drop(DropTargetDropEvent e)
	{
		try
		{
			if (hasPeerFlavor(e.getCurrentDataFlavors()))
			{
				if (handlePeerDrop(e))
					return;
			}
		} catch(Exception e2) { }
		
		e.rejectDrop();
	}
}
