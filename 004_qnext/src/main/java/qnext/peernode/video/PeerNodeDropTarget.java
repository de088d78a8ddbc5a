/*
 * Drop target that rejects drags lacking a peer node flavor. On a drop it passes the dropped
 * peer's UID and its stored action id to the owning VideoNode's actionPerformed.
 */
package qnext.peernode.video;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import qnext.services.peernode.PeerNodeDataFlavor;

// we need this to handle peerNode drop event.
public final class PeerNodeDropTarget
    extends DropTarget
{
    private String actionId;
    final VideoNode owner;

    protected PeerNodeDropTarget(String actionId, VideoNode owner)
    {
        super();
        this.actionId = actionId;
        this.owner = owner;
    }

    private boolean hasPeerNodeFlavor(DataFlavor[] flavor)
    {
        for (int i = 0; i < flavor.length; i++)
        {
            // Matches only when the representation class is exactly PeerNodeDataFlavor, not a
            // subclass.
            if (flavor[i].getRepresentationClass() == PeerNodeDataFlavor.class)
                return true;
        }
        return false;
    }

    public void dragOver(DropTargetDragEvent e)
    {
        super.dragOver(e);
        // Base dragOver handling runs first; then drags with no peer node flavor are rejected.
        if (!hasPeerNodeFlavor(e.getCurrentDataFlavors()))
        {
            e.rejectDrag();
        }
    }

    public void drop(DropTargetDropEvent e)
    {
        try
        {
            // A drop without the flavor is neither accepted nor rejected here.
            if (hasPeerNodeFlavor(e.getCurrentDataFlavors()) && e.getCurrentDataFlavors().length > 0)
            {
                e.acceptDrop(e.getDropAction());
                Transferable tr = e.getTransferable();
                // Transfer data of another type leaves the drop accepted but triggers no action.
                Object tmp = tr.getTransferData(PeerNodeDataFlavor.getDataFlavor());
                if (tmp instanceof PeerNodeDataFlavor)
                {
                    PeerNodeDataFlavor flavor = (PeerNodeDataFlavor) tmp;
                    owner.actionPerformed(flavor.getPeerNodeWrapper().getUID(), actionId);
                }
            }
        }
        catch (Exception ex)
        {
            // Any exception while reading the transfer data or dispatching the action rejects the
            // drop.
            e.rejectDrop();
        }
    }
}
