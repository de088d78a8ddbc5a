/*
 * Handles drops onto the album tree. Dropped image files, or a list of photos from the photo
 * panel, are added to the album of the selected tree node; photos the album already contains are
 * skipped, and the node is then refreshed through AlbumView.updateNode. For a file drop, the
 * secondary panel first turns the files into photo objects using the delegate's build graph. The
 * handler only receives; it never starts a drag of its own.
 */
package qnext.external.services.sphoto.album.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.util.FileListTransferable;
import qnext.external.services.lib.f.a.clipboard.ListTransferable;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;

public class TreeViewBinder extends TransferHandler
{
    private AlbumView albumView;
    private PhotoViewPanel selector;

    public TreeViewBinder(final AlbumView albumView)
    {
        this.albumView = albumView;
        this.selector = albumView.getSecondaryPanel();
    }

    @Override
    protected Transferable createTransferable(final JComponent c)
    {
        // Returning null creates no transfer, so dragging out of the tree exports nothing.
        return null;
    }

    @Override
    public boolean importData(final JComponent c, final Transferable t)
    {
        if (true == FileListTransferable.supportsFileTransfer(t))
        {
            final List files = Arrays.asList(FileListTransferable.extractFiles(t));

            BuildGraph buildGraph = albumView.getDelegate().getBuildGraph();
            // Turns the dropped files into photo objects, using the build graph from the album
            // view's delegate.
            List<? extends Image2> photos = selector.toPhotoInfoList(files, buildGraph);

            final AlbumTreeNode node = albumView.getSelectedNode();
            final Album album = node.getAlbum();

            // add the dropped photos to the selected album

            for (final Image2 photo : photos)
            {
                // Photos already in the album are skipped, so dropping the same file twice adds it
                // once.
                if (false == album.containsItem(photo))
                {
                    album.addItem(photo);
                }
            }

            // if album is visible then show new photos

            if (true == albumView.getCurrentAlbum().getDuid().equals(album.getDuid()))
            {
                albumView.getSecondaryPanel().moveSelectedPhotos(photos, -1);
            }
            albumView.updateNode(node);
        }
        else if (true == t.isDataFlavorSupported(ListTransferable.LIST_FLAVOR))
        {
            // For the in-application list flavor, the photos come from the panel's current
            // selection, not from the transferable's data.
            final AlbumTreeNode node = albumView.getSelectedNode();

            final List<? extends Image2> photos = albumView.getSecondaryPanel().getSelectedPhotos();
            for (final Image2 photo : photos)
            {
                Album album = node.getAlbum();
                if (false == album.containsItem(photo))
                {
                    album.addItem(photo);
                }
            }
            albumView.updateNode(node);
        }
        // Reports success for every drop, including one whose flavor neither branch handles.
        return true;
    }

    @Override
    public boolean canImport(final JComponent c, final DataFlavor[] flavors)
    {
        // Accepts as soon as any one offered flavor is a file list or the in-application list
        // flavor.
        for (int i = 0; i < flavors.length; i++)
        {
            final DataFlavor flavor = flavors[i];
            if (true == FileListTransferable.isSupportedFlavor(flavor))
            {
                return true;
            }
            else if (true == ListTransferable.LIST_FLAVOR.equals(flavor))
            {
                return true;
            }
        }

        return false;
    }

    @Override
    public int getSourceActions(final JComponent c)
    {
        return COPY_OR_MOVE;
    }
}
