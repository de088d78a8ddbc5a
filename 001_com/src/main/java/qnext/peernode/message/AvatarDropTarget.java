package qnext.peernode.message;

import com.zalrelix.utility.FileTools;
import com.zalrelix.utility.ImageTools;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * AvatarDropTarget handles drag and dropping a custom avatar on the chat panel
 */
public class AvatarDropTarget extends DropTarget
{
    /** chat panel associated with target */
    private InstantMessagePanel chat;

    /** peer overlay panel container */
    private PeerOverlayPanel overlayPanel;

    /**
     * Construct a new instance for the chat panel.
     *
     * @param chat parent panel
     * @param overlayPanel parent container
     */
    public AvatarDropTarget(InstantMessagePanel chat, PeerOverlayPanel overlayPanel)
    {
        // The target is constructed without a component. It acts only through drop.
        super();
        this.chat = chat;
        this.overlayPanel = overlayPanel;
    }

    /**
     * Process drop event for a custom avatar.
     *
     * @param e DropTargetDropEvent data to process
     */
    public void drop(DropTargetDropEvent e)
    {
        try
        {
            Object data = null;

            // A drop offering no flavors is neither accepted nor rejected and is ignored.
            if (e.getCurrentDataFlavors().length > 0)
            {
                // The drop is accepted before the data is read, because the transfer data is
                // fetched afterwards.
                e.acceptDrop(e.getDropAction());

                // A native file list is preferred. Otherwise a newline-separated list of URIs is
                // read.
                if (e.getTransferable().isDataFlavorSupported(DataFlavor.javaFileListFlavor))
                {
                    data = e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                }
                else if (e.getTransferable().isDataFlavorSupported(DataFlavor.stringFlavor))
                {
                    // get the string
                    data = e.getTransferable().getTransferData(DataFlavor.stringFlavor);

                    // look for file:
                    StringTokenizer uritok = new StringTokenizer(((String)data), "\n\r");
                    List list = new ArrayList();

                    while (uritok.hasMoreTokens())
                    {
                        String s = uritok.nextToken();

                        // Only "file:" URIs that exist on disk are kept.
                        if (s.toLowerCase().startsWith("file:"))
                        {
                            // A malformed URI throws, which the catch turns into rejectDrop.
                            File f = new File(new URI(s));

                            if (f.exists())
                            {
                                list.add(f);
                            }
                        }
                    }

                    // An empty result becomes null, so the drop is ignored.
                    data = (list.size() > 0) ? list : null;
                }
            }

            if (data == null)
            {
                return;
            }

            List list = (List)data;

            // must be one file dropped
            if (list.size() != 1)
            {
                return;
            }

            // file must be image
            File file = (File)list.get(0);

            // The file is checked by extension only.
            if (!ImageTools.isImageFile(FileTools.getExtension(file)))
            {
                return;
            }

            // set the local avatar
            this.chat.getPeerMenuAPI().setLocalAvatar(file);
        }
        catch (Exception ex)
        {
            // we're done
            e.rejectDrop();
        }
    }
}
