/*
 * Photo panel bound to a PhotoBrowseView skin frame: it builds its thumbnail and details views
 * from that frame and supplies a popup menu of photo actions. It mirrors every add or remove of
 * photos into the listener panel, calling setItemsSelected with true on add and false on removal.
 * The menu items are created by extendPopupMenu and then enabled or disabled by prepareMenu, so
 * extendPopupMenu must run first. The removal methods deselect in the listener before handing off
 * to the superclass, while the photos are still present.
 */
package qnext.external.services.sphoto.browser;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.common.gui.table.header.SortableSelectionTable;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.PhotoTableView;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.skin.PhotoCommands;
import qnext.external.services.sphoto.album.tree.AlbumShareListener;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.services.api.SkinAPI;

public abstract class PhotoMenuComponent extends PhotoViewPanel
{
  protected JMenuItem albumCoverItem;
  protected JMenuItem fullViewItem;
  protected JMenuItem removeItem;
  protected JMenuItem propertiesItem;
  protected JMenuItem rotateClockwiseItem;
  protected JMenuItem rotateCounterClockwiseItem;

  protected AbstractPhotoPanel listener;

  /**
   * When the superclass has set up a photo controller, the frame's combo box becomes one of its
   * focus sources and the album label one of its mouse sources.
   */
  public PhotoMenuComponent(GuiHost host, AbstractPhotoPanel listener)
  {
    super(host);
    this.listener = listener;

    if (null != photoController) {
      photoController.addFocusHandler(getCombo());

      PhotoBrowseView displayComponent = (PhotoBrowseView)host.getSkinFrame();
      photoController.addMouseHandler(displayComponent.getAlbumLabel());
    }

    thumbnailView.setOrientation(3);
  }


  /**
   * Returns null when the skin frame is not a PhotoBrowseView; otherwise the thumbnails live in
   * that frame's thumbnail scroll pane.
   */
  public ThumbnailPanel createThumbnailView()
  {
    if ((host.getSkinFrame() instanceof PhotoBrowseView))
    {
      InstanceScrollPane scrollPane = ((PhotoBrowseView)host.getSkinFrame()).getThumbnailScrollPane();

      return new ThumbnailPanel(scrollPane, host, true, false);
    }

    return null;
  }

  /**
   * Wraps the frame's details table in a sortable selection table with its default setup. Returns
   * null when the frame is not a PhotoBrowseView; the frame must also be a SkinToolbarBase,
   * because it is cast to one.
   */
  public PhotoTableView createDetailsView()
  {
    if ((host.getSkinFrame() instanceof PhotoBrowseView))
    {
      PhotoBrowseView displayComponent = (PhotoBrowseView)host.getSkinFrame();
      InstanceTable table = displayComponent.getDetailsTable();
      SkinAPI api = ((SkinToolbarBase)displayComponent).getSkinApi();
      SortableSelectionTable selectTable = new SortableSelectionTable(api, table, (SkinToolbarBase)displayComponent);

      selectTable.setupDefault();

      return new PhotoTableView(selectTable, host, true);
    }

    return null;
  }

  public ComponentInteractionHandler createPhotoController()
  {
    return null;
  }

  /**
   * Casts without checking, so the skin frame must be a PhotoBrowseView.
   */
  public JComboBox getCombo() {
    return ((PhotoBrowseView)host.getSkinFrame()).getComboBox();
  }

  /**
   * Rotates each selected photo by the same number of degrees.
   */
  public void rotateAll(int degree)
  {
    List photos = getSelectedPhotos();
    for (Iterator iterator = photos.iterator(); iterator.hasNext(); )
    {
      Photo photo = (Photo)iterator.next();
      photo.rotate(degree);
    }
  }

  public void extendPopupMenu(JPopupMenu menu)
  {
    SkinMenu skinMenu = host.getSkinApi().getUtility().getSkinMenu();

    // One listener serves every item and picks its branch by comparing the event source against
    // the stored item fields. Each field must therefore hold the item built below for that action
    // to fire.
    ActionListener menuListener = new ActionListener()
    {
      public void actionPerformed(ActionEvent action) {
        Object source = action.getSource();

        if (source == albumCoverItem)
        {
          ((AlbumShareListener)host.getSkinFrame().getMenuController()).setAlbumCover();
        }
        else if (source == removeItem)
        {
          removeSelectedPhotos();
        }
        else if (source == fullViewItem)
        {
          ((PhotoBrowseView)host.getSkinFrame()).activateFullView();
        }
        else if (source == propertiesItem)
        {
          ((PhotoCommands)host.getSkinFrame().getMenuController()).showProperties(null);
        }
        else if (source == rotateClockwiseItem)
        {
          ((PhotoCommands)host.getSkinFrame().getMenuController()).rotateClockwise();
        }
        else if (source == rotateCounterClockwiseItem)
        {
          ((PhotoCommands)host.getSkinFrame().getMenuController()).rotateCounterClockwise();
        }
      }
    };
    // Items are laid out as: remove, full view, selection items, the two rotations, thumbnail
    // items, then properties. A separator splits each group from the next.
    removeItem = skinMenu.constructMenuItem("Photo.MenuItem.RemoveFromQCast", null, menuListener, menu, 0);

    skinMenu.addSeparator(menu);

    fullViewItem = skinMenu.constructMenuItem("Photo.MenuItem.FullView", null, menuListener, menu, 0);

    skinMenu.addSeparator(menu);

    addSelectionMenuItems(menu);

    skinMenu.addSeparator(menu);

    rotateClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateClockwise", null, menuListener, menu, 0);

    rotateCounterClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateCounterClockwise", null, menuListener, menu, 0);

    skinMenu.addSeparator(menu);

    buildThumbnailMenu(menu);

    skinMenu.addSeparator(menu);

    propertiesItem = skinMenu.constructMenuItem("Photo.MenuItem.Properties", null, menuListener, menu, 0);
  }

  /**
   * The actions are enabled only when at least one photo is selected; a null or empty selection
   * disables all five. Only removeItem is null-checked, so the other items must already exist from
   * extendPopupMenu.
   */
  public void prepareMenu()
  {
    List photoItems = getSelectedPhotos();
    boolean containsItems = (null != photoItems) && (0 < photoItems.size());

    if (null != removeItem) {
      removeItem.setEnabled(containsItems);
    }
    propertiesItem.setEnabled(containsItems);

    fullViewItem.setEnabled(containsItems);
    rotateClockwiseItem.setEnabled(containsItems);
    rotateCounterClockwiseItem.setEnabled(containsItems);
  }

  /**
   * Newly added photos are also marked selected in the listener panel.
   */
  public void addPhotos(List models, int position)
  {
    super.addPhotos(models, position);

    if (null != listener)
    {
      listener.setItemsSelected(models, true);
    }
  }

  /**
   * Builds a fresh Image2 from each model's name and path, so the panel receives new objects
   * rather than the caller's models. Every model must be an Image2.
   */
  public void addCopies(List models, int position)
  {
    List photos = new LinkedList();
    for (Iterator iterator = models.iterator(); true == iterator.hasNext(); )
    {
      Image2 image = (Image2)iterator.next();
      String name = image.getName();
      String path = image.getPath();
      photos.add(new Image2(name, path));
    }
    addPhotos(photos, position);
  }

  /**
   * The lock keeps the element at index the same between reading it for deselection and removing
   * it.
   */
  public void removePhotoAt(int index)
  {
    synchronized (this)
    {
      if (null != listener)
      {
        List models = new LinkedList();
        models.add(photos.get(index));
        listener.setItemsSelected(models, false);
      }

      super.removePhotoAt(index);
    }
  }

  /**
   * The selection is read before the superclass removes it, so the listener deselects exactly the
   * photos being removed.
   */
  public void removeSelectedPhotos()
  {
    List selectedItems = getSelectedPhotos();
    if (null != listener)
    {
      listener.setItemsSelected(selectedItems, false);
    }
    super.removeSelectedPhotos();
  }

  /**
   * Deselection runs first, while photos still holds the panel's contents, and under the same lock
   * as the clear.
   */
  public void clearPhotos()
  {
    synchronized (this)
    {
      if (null != listener)
      {
        listener.setItemsSelected(photos, false);
      }
      super.clearPhotos();
    }
  }

  public void setFocused(boolean value)
  {
    super.setFocused(value);

  }
}
