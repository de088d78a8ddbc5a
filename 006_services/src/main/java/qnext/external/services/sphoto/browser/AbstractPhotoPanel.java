/*
 * Provides a photo browser panel that borrows its thumbnail scroll pane and details table from an
 * album tree frame and adds a context menu of copy, full view, selection, thumbnail and properties
 * commands. Selection lives both in the inherited view and in a remembered set of items, and
 * syncSelectedItems re-marks current photos by path after the view mode changes or photos are
 * added. extendPopupMenu must run before prepareMenu, because it creates the menu items that
 * prepareMenu enables. The bound toggle button is switched on the event thread, followed by a
 * relayout of the host frame's content pane.
 */
package qnext.external.services.sphoto.browser;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.header.SortableSelectionTable;
import qnext.external.services.sphoto.core.selection.PhotoTableView;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.skin.PhotoCommands;
import qnext.external.services.sphoto.album.tree.AlbumTreeView;
import qnext.external.services.sphoto.album.tree.AlbumView;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.services.api.SkinAPI;

public abstract class AbstractPhotoPanel extends PhotoViewPanel
{
    /**
     * Remembered selection, shared by setItemSelected and syncSelectedItems under the lock on this
     * panel; as a set, adding the same object twice keeps one entry.
     */
    protected Collection selectedItems = new HashSet();
    protected JMenuItem fullViewItem;
    private JMenuItem propertiesItem;
    private JMenuItem addToQCastItem;
    private JToggleButton toggleButton;

    public AbstractPhotoPanel(GuiHost gui, JToggleButton toggle)
    {
        super(gui);
        toggleButton=toggle;
        thumbnailView.setOrientation(3);
    }

    @Override
    public ThumbnailPanel createThumbnailView()
    {
        InstanceScrollPane imagePane = null;
        // Only an AlbumTreeView frame supplies the scroll pane; with any other frame no thumbnail
        // view is built and null is returned, as createDetailsView does for its table.
        if(host.getSkinFrame() instanceof AlbumTreeView)
            imagePane = ((AlbumTreeView) host.getSkinFrame()).getInfoScrollPane();
        else
            return null;

        return new ThumbnailPanel(imagePane, host,true,false);
    }

    @Override
    public PhotoTableView createDetailsView()
    {
        SortableSelectionTable table = null;
        InstanceTable imageTable = null;
        if(host.getSkinFrame() instanceof AlbumTreeView)
            imageTable = ((AlbumTreeView) host.getSkinFrame()).getInfoTable();
        else
            return null;

        SkinAPI api = host.getSkinFrame().getSkinApi();
        table = new SortableSelectionTable(api, imageTable, (SkinToolbarBase) host.getSkinFrame());
        table.setupDefault();

        return new PhotoTableView(table, host,false);
    }

    @Override
    public ComponentInteractionHandler createPhotoController()
    {
        return null;
    }

    @Override
    public void extendPopupMenu(JPopupMenu popup)
    {
        SkinMenu skinMenu = host.getSkinApi().getUtility().getSkinMenu();

        // build some menu items
        ActionListener menuActionListener = new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // All three items share this listener and are told apart by identity against the
                // fields assigned in extendPopupMenu, so those fields must hold the very items
                // added to the popup.
                Object component = event.getSource();

                if (component == fullViewItem)
                {
                    ((PhotoBrowseView) host.getSkinFrame()).activateFullView();
                }
                else if (component == propertiesItem)
                {
                    // show properties dialog
                    PhotoCommands commands = (PhotoCommands) host.getSkinFrame().getMenuController();
                    commands.showProperties(null);
                }
                else if(component == addToQCastItem){
                    PhotoCommands commands = (PhotoCommands) host.getSkinFrame().getMenuController();
                    commands.copySelectedPhotos();
                }
            }
        };

        // Popup order is add-to-QCast, full view, the inherited selection items, the thumbnail
        // menu, then properties, split by separator calls, with two calls in a row before the
        // thumbnail menu. Assigning the item fields here is what prepareMenu relies on afterwards.
        addToQCastItem = skinMenu.constructMenuItem("Photo.MenuItem.AddToQCast",null, menuActionListener, popup,0);
        skinMenu.addSeparator(popup);
        fullViewItem = skinMenu.constructMenuItem("Photo.MenuItem.FullView", null, menuActionListener, popup, 0);
        skinMenu.addSeparator(popup);


        addSelectionMenuItems(popup);
        skinMenu.addSeparator(popup);

        skinMenu.addSeparator(popup);
        buildThumbnailMenu(popup);
        skinMenu.addSeparator(popup);

        propertiesItem = skinMenu.constructMenuItem("Photo.MenuItem.Properties", null, menuActionListener, popup, 0);

    }

    @Override
    public void prepareMenu()
    {
        List selectedPhotos = getSelectedPhotos();

        // A null or empty list counts as no selection; one selected photo makes anySelected true
        // and enables properties and full view.
        boolean anySelected = null!=selectedPhotos && 0<selectedPhotos.size();
        boolean thumbnailView = anySelected && getCurrentView() instanceof ThumbnailPanel;


        propertiesItem.setEnabled(anySelected);
        fullViewItem.setEnabled(anySelected);

        int n=getSelectedPhotos().size();


        addToQCastItem.setEnabled(n>0);

    }

    @Override
    public void onTitleChanged(String newTitle)
    {
        // title change ignored
    }

    protected void setItemSelected(Object item, boolean selected)
    {
        // Holds the same lock as syncSelectedItems, which re-enters here, so the set change and
        // the view update happen together.
        synchronized (this)
        {
            if (selected)
            {
                selectedItems.add(item);
            }
            else
            {
                selectedItems.remove(item);
            }

            // Every item must be an Image2; any other object is already in the set when this cast
            // throws ClassCastException.
            Image2 localImg=(Image2)item;
            getCurrentView().updateItem(localImg, selected);
        }
    }

    public void setItemsSelected(List items, boolean selected)
    {
        Iterator iterator = items.iterator();
        while (iterator.hasNext())
        {

            Image2 image = (Image2) iterator.next();
            setItemSelected(image, selected);
        }
    }

    /**
     * Marks the current photos whose path matches a remembered selected item
     * as selected again.
     */
    protected void syncSelectedItems()
    {
        synchronized (this)
        {
            // Works on a copy of the remembered set so matched entries can be dropped without
            // touching selectedItems; each remembered item then marks at most one current photo.
            Iterator imageIterator = photos.iterator();
            List workSpace = new LinkedList();

            if (selectedItems != null && selectedItems.size() > 0)
            {
                workSpace.addAll(selectedItems);
                while (imageIterator.hasNext())
                {
                    Image2 localImg=(Image2)imageIterator.next();

                    Iterator selectedIterator = workSpace.iterator();

                    while (selectedIterator.hasNext())
                    {
                        Image2 selectedItem=(Image2)selectedIterator.next();
                        // Matching is by path, not identity. Example: remembered paths A and B,
                        // current photos A, C, B: A matches and leaves {B}, C finds nothing, B
                        // matches and empties the copy.
                        if (selectedItem.getPath().equals(localImg.getPath()))
                        {
                            setItemSelected(localImg, true);
                            workSpace.remove(selectedItem);
                            // Leaving the inner loop right after removing from workSpace keeps its
                            // iterator from being used on the changed list, which would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setViewMode(final int modeIndex)
    {
        // Remembered selections are re-applied to whichever view is current after the mode change.
        super.setViewMode(modeIndex);
        syncSelectedItems();
    }

    @Override
    public void addPhotos(List imageList, int index)
    {
        super.addPhotos(imageList, index);
        syncSelectedItems();
    }

    public void unselectToggleButton()
    {
        // Posted to the Swing event thread; the host must be an AlbumView for the relayout.
        // selectToggleButton does the same with the opposite state.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                toggleButton.setSelected(false);
                ((AlbumView) host).getLayout().getSkinFrame().getSkinContentPane().resizeComponents();
            }
        });
    }

    public void selectToggleButton()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                toggleButton.setSelected(true);
                ((AlbumView) host).getLayout().getSkinFrame().getSkinContentPane().resizeComponents();
            }
        });


    }

}
