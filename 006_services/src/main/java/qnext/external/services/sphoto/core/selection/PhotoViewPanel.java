/*
 * Keeps an ordered list of photos and shows it either as a thumbnail panel or as a table, with
 * subclasses supplying both views and the interaction controller. setViewMode decides which view's
 * scroll pane is visible and, when the shown view changes, moves the previous view's items,
 * selection and focus into the new one. A popup menu is rebuilt on each popup trigger and its
 * items all feed one shared MenuActionHandler, which turns a choice into a thumbnail size or a
 * view switch. Edits to the photo list lock on the panel and go through setModified, whose hook
 * calls the abstract refreshDisplay. Slide shows are built from the selection or the whole list,
 * and destroy tears down listeners, views and slide-show parts.
 */
package qnext.external.services.sphoto.core.selection;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.skin.SkinUtility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.GraphOwner;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.image.loader.LoaderCache;
import qnext.external.services.lib.file.FileOperations;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.browser.AbstractPhotoPanel;
import qnext.external.services.sphoto.browser.ComponentInteractionHandler;
import qnext.external.services.sphoto.browser.PhotoMenuComponent;
import qnext.external.services.sphoto.album.tree.AlbumView;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.dialogs.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.dialogs.KPSSlideShowDialog;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.skin.PhotoCommands;
import qnext.external.services.sphoto.skin.SlideshowSkin;
import qnext.external.services.sphoto.ui.slideshow.SlideShowPanel;

public abstract class PhotoViewPanel implements Destroyable
{
  private static final boolean ENABLED = true;
  private KPSSlideShowDialog slideShowDialog = null;
  private Destroyable pendingView;
  private boolean focused;
  /**
   * The panel's own photo list; every mutator except removePhotosByIndex locks on this panel while
   * changing it, and getPhotos hands out this same list rather than a copy.
   */
  protected LinkedList photos = new LinkedList();
  protected ThumbnailPanel thumbnailView;
  protected PhotoTableView detailsView;

  private InstanceMenuItem smallThumbnailsItem;
  private InstanceMenuItem mediumThumbnailsItem;
  private InstanceMenuItem largeThumbnailsItem;
  private InstanceMenuItem hugeThumbnailsItem;
  private InstanceMenuItem detailsItem;
  private InstanceMenuItem selectAllItem;
  private InstanceMenuItem selectNoneItem;
  protected AbstractPhotoListView currentView;
  protected ComponentInteractionHandler photoController;
  protected GuiHost host;
  private boolean popupEnabled = true;
  protected boolean modified = false;
  protected File folder;

  protected SlideShowPanel slideShowModel;
  private SkinLayout slideShowSkin;

  /**
   * Shared by the thumbnail container and the details table, so the focused flag follows whichever
   * of the two views holds keyboard focus.
   */
  private final FocusListener focusHandler = new FocusListener()
  {
    public void focusGained(FocusEvent e)
    {
      setFocused(true);
      onFocusGained();
    }

    public void focusLost(FocusEvent e)
    {
      // When focus moves to a combo box, panels that are not an AbstractPhotoPanel keep their
      // focused state; an AbstractPhotoPanel is marked unfocused as for any other focus loss.
      if (e.getOppositeComponent() instanceof JComboBox)
      {
        if (false == PhotoViewPanel.this instanceof AbstractPhotoPanel)
          return;
      }

      setFocused(false);
    }
  };

  /**
   * The same 0 to 3 values are used as thumbnail sizes by the menu handler, but setViewMode shows
   * thumbnails only for 0, 1 and 3; MODE_LARGE and MODE_NONE select the details table.
   */
  public static final int MODE_NONE = -1;
  public static final int MODE_SMALL = 0;
  public static final int MODE_MEDIUM = 1;
  public static final int MODE_LARGE = 2;
  public static final int MODE_HUGE = 3;

  /**
   * Starts at MODE_NONE so that the constructor's setViewMode(0) is not skipped by the equal-mode
   * early return.
   */
  private int viewMode = MODE_NONE;
  private final MenuActionHandler menuHandler = new MenuActionHandler();

  /**
   * Both press and release are checked because Swing reports the popup trigger on press on some
   * platforms and on release on others.
   */
  private MouseListener popupMouseListener = new MouseAdapter()
  {
    public void mousePressed(MouseEvent e)
    {
      if(e.isPopupTrigger())
        showPopup(e.getX(), e.getY());
    }
    public void mouseReleased(MouseEvent e)
    {
      if(e.isPopupTrigger())
        showPopup(e.getX(), e.getY());
    }
  };

////////////////////////////////////////////////////////////////////////////////
  public PhotoViewPanel(GuiHost host)
  {
    this.host = host;

    // The controller and both views are created before setViewMode runs, because it reads both
    // scroll panes. These abstract factories run during this constructor, before any subclass
    // field initializers.
    photoController = createPhotoController();
    thumbnailView = createThumbnailView();
    thumbnailView.setListModel(this);

    detailsView = createDetailsView();
    detailsView.setListModel(this);
    thumbnailView.container.addFocusListener(focusHandler);
    detailsView.table.addFocusListener(focusHandler);

    // With currentView still null, this only selects the thumbnail view, calls its onFocusLost,
    // and then refreshView calls its onFocusGained; no state is carried over.
    setViewMode(0);
  }

////////////////////////////////////////////////////////////////////////////////
  public abstract ThumbnailPanel createThumbnailView();

////////////////////////////////////////////////////////////////////////////////
  public abstract PhotoTableView createDetailsView();
////////////////////////////////////////////////////////////////////////////////

  public abstract ComponentInteractionHandler createPhotoController();

////////////////////////////////////////////////////////////////////////////////
  public void refreshHostState()
  {
    ((PhotoBrowseView)host.getSkinFrame()).activatePhoto();
  }
  
////////////////////////////////////////////////////////////////////////////////
  public GuiHost getHost()
  {
    return host;
  }

  public int getViewMode()
  {
    return viewMode;
  }

////////////////////////////////////////////////////////////////////////////////
  public void setViewMode(int newMode)
  {
    // Switching between two thumbnail modes, for example 0 to 1, leaves currentView unchanged, so
    // only refreshView runs; the thumbnail size itself lives in the thumbnail model and is set by
    // MenuActionHandler.
    if (viewMode == newMode)
      return;

    viewMode = newMode;

    List prHistory = null;
    List selection = null;
    Object focused = null;
    boolean changeResolution = false;
    // MODE_LARGE is left out on purpose, so setViewMode(MODE_LARGE) shows the details table; the
    // menu's details item relies on this.
    boolean useThumbnails = (newMode == MODE_SMALL) || (newMode == MODE_MEDIUM) || (newMode == MODE_HUGE);

    thumbnailView.getScrollPane().setVisible(useThumbnails);
    detailsView.getScrollPane().setVisible(!useThumbnails);

    // State is carried over whenever the shown view changes, so the new view is filled from the
    // photos; on the first call from the constructor currentView is still null.
    if (null != currentView && currentView != (useThumbnails ? thumbnailView : detailsView))
    {
      // The items, selection and focus are read from the old view here, before currentView is
      // reassigned below.
      prHistory = getCurrentView().getItems();
      selection = getCurrentView().getSelectedItems();
      focused = currentView.getFocusedItem();
      changeResolution = true;
    }

    if (useThumbnails && currentView != thumbnailView)
    {
      currentView = thumbnailView;
      thumbnailView.onFocusLost();
    }
    else if (!useThumbnails && currentView != detailsView)
    {
      currentView = detailsView;
    }

    if (changeResolution)
    {
      currentView.refresh();
      currentView.moveSelection(photos, -1);
      currentView.setMultiSelectMode(false);
      currentView.replaceSelection(prHistory);
      currentView.selectItems(selection, true);
      currentView.onFocusGained();
      onViewModeChanged(useThumbnails);
      if (null != focused)
      {
        currentView.setFocusedItem(focused);
      }
      host.reset();
    }
    refreshView();
  }

////////////////////////////////////////////////////////////////////////////////
  public AbstractPhotoListView getCurrentView()
  {
    return currentView;
  }

////////////////////////////////////////////////////////////////////////////////
  public String getResourceString(Integer key)
  {
    if (null != host)
      return host.getLocalizedText(key);
    return null;
  }

  
////////////////////////////////////////////////////////////////////////////////
  public void buildThumbnailMenu(JPopupMenu popup)
  {
    final boolean NEW_MENU = true;

    // Thumbnail items are built once and cached; later calls re-add the cached items to the new
    // popup. A PhotoMenuComponent gets no items here, so for it this branch runs on every call and
    // builds nothing.
    if (null == smallThumbnailsItem)
    {
      SkinMenu skinMenu = host.getSkinApi().getUtility().getSkinMenu();
      menuHandler.owner = this;

      if (false == this instanceof PhotoMenuComponent)
      {
        smallThumbnailsItem = skinMenu.constructMenuItem("Photo.MenuItem.SmallThumbnails", null, menuHandler, popup, 0);
        
        // NEW_MENU is always true, so each of these conditions reduces to the instanceof checks:
        // an AbstractPhotoPanel gets only small and large sizes, with no medium, huge or details
        // item.
        if (NEW_MENU == false || false == this instanceof AbstractPhotoPanel)
          mediumThumbnailsItem = skinMenu.constructMenuItem("Photo.MenuItem.MediumThumbnails", null, menuHandler, popup, 0);

        largeThumbnailsItem = skinMenu.constructMenuItem("Photo.MenuItem.LargeThumbnails", null, menuHandler, popup, 0);

        if(NEW_MENU == false || false == this instanceof AbstractPhotoPanel)
          hugeThumbnailsItem = skinMenu.constructMenuItem("Photo.MenuItem.HugeThumbnails", null, menuHandler, popup, 0);
      }

      if(NEW_MENU == false
      || (
           false == this instanceof AbstractPhotoPanel
           && false == this instanceof PhotoMenuComponent
         )
        )
      {
        detailsItem = skinMenu.constructMenuItem("Photo.MenuItem.DetailsView", null, menuHandler, popup, 0);
      }
    }
    else
    {
      // This branch is reached only after the first branch has built items, which means this panel
      // is not a PhotoMenuComponent; the medium, huge and details items are re-added under the
      // same AbstractPhotoPanel condition that created them.
      popup.add(smallThumbnailsItem);
      if (
           NEW_MENU == false
           || (
                false == this instanceof AbstractPhotoPanel
                && false == this instanceof PhotoMenuComponent
              )
         )
        popup.add(mediumThumbnailsItem);
      popup.add(largeThumbnailsItem);

      if (
           NEW_MENU == false
           || (
                false == this instanceof AbstractPhotoPanel
                && false == this instanceof PhotoMenuComponent
              )
         )
      {
        popup.add(hugeThumbnailsItem);
        popup.add(detailsItem);
      }
      SkinUtility.resetPopup(popup);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void updateMenuItemStates()
  {
    if (null == smallThumbnailsItem)
      return;

    boolean inThumbnailsMode = (getCurrentView() instanceof ThumbnailPanel);
    int thumbnailMode = getThumbnailView().getThumbModel().getMode();
    smallThumbnailsItem.setState(inThumbnailsMode && (0 == thumbnailMode));
    // Medium and huge are created together, so checking only medium guards both; thumbnail model
    // modes 0 to 3 match the small, medium, large and huge items.
    if (null != mediumThumbnailsItem)
    {
      mediumThumbnailsItem.setState(inThumbnailsMode && (1 == thumbnailMode));
      hugeThumbnailsItem.setState(inThumbnailsMode && (3 == thumbnailMode));
    }
    largeThumbnailsItem.setState(inThumbnailsMode && (2 == thumbnailMode));
    if (null != detailsItem)
      detailsItem.setState(!inThumbnailsMode);

    // Only the small and large items are enabled or disabled by the photo count; with no photos
    // both are greyed out.
    List photos = getPhotos();
    int photoCount = (null == photos) ? 0 : photos.size();
    smallThumbnailsItem.setEnabled(photoCount > 0);
    largeThumbnailsItem.setEnabled(photoCount > 0);
  }

////////////////////////////////////////////////////////////////////////////////
  public void addSelectionMenuItems(JPopupMenu popup)
  {
    SkinMenu skinMenu = host.getSkinApi().getUtility().getSkinMenu();
    menuHandler.owner = this;

    selectAllItem = skinMenu.constructMenuItem("Photo.MenuItem.SelectAll", null, menuHandler, popup, 0);
    selectNoneItem = skinMenu.constructMenuItem("Photo.MenuItem.SelectNone", null, menuHandler, popup, 0);
  }

////////////////////////////////////////////////////////////////////////////////
  public void updateSelectionItems()
  {
    // As in updateMenuItemStates: the items exist once a popup menu has been built.
    if (null == selectAllItem)
      return;

    List photos = getPhotos();
    int photoCount = (null == photos) ? 0 : photos.size();
    int selectedPhotoCount = getSelectedPhotos().size();
    // Example: with 5 photos and 5 selected, Select All is disabled and Select None is enabled;
    // with no photos both are disabled.
    selectAllItem.setEnabled(photoCount > 0 && selectedPhotoCount < photoCount);
    selectNoneItem.setEnabled(photoCount > 0 && selectedPhotoCount > 0);
  }

////////////////////////////////////////////////////////////////////////////////
  public void prepareMenu()
  {
  }

////////////////////////////////////////////////////////////////////////////////
  public void extendPopupMenu(JPopupMenu popup)
  {
  }

////////////////////////////////////////////////////////////////////////////////
  public void setPopupEnabled(boolean enable)
  {
    if (enable == popupEnabled)
      return;

    popupEnabled = enable;
    getCurrentView().setInteractive(enable);
  }

////////////////////////////////////////////////////////////////////////////////
  private void showPopup(int x, int y)
  {
    if (!popupEnabled)
      return;

    // A fresh popup is built on every trigger, so extendPopupMenu and the state updates that
    // follow see the current photos and selection.
    SkinPopupMenu popup = new SkinPopupMenu();
    SkinMenu skinMenu = host.getSkinApi().getUtility().getSkinMenu();
    skinMenu.initializePopup(popup);
    extendPopupMenu(popup);
    updateMenuItemStates();
    updateSelectionItems();
    prepareMenu();

    int popupX, popupY;
    popupX = x;
    // The mouse point is relative to the scrolled content, while the popup is shown relative to
    // the scroll pane, so the scroll offset is subtracted: a click at y=500 with the vertical bar
    // at 300 gives popupY=200.
    popupY = y - getCurrentView().getScrollPane().getVerticalScrollBar().getValue();

    if (getCurrentView() instanceof ThumbnailPanel)
    {
      ThumbnailPanel tp = (ThumbnailPanel)getCurrentView();
      // A thumbnail panel with any orientation other than 3 takes its offset from its active
      // scroll bar along x and keeps y unchanged.
      if(tp.getOrientation() != 3)
      {
        popupX = x - tp.getActiveScrollBar().getValue();
        popupY = y;
      }
    }
    if (getCurrentView() instanceof PhotoTableView)
    {
      // The table header sits above the viewport inside the scroll pane, so its height is added to
      // keep the popup under the pointer.
      popupY += detailsView.table.getTableHeader().getHeight();
    }

    popup.show(getCurrentView().getScrollPane(), popupX, popupY);
  }

////////////////////////////////////////////////////////////////////////////////
  public void addPopupListener(JComponent component)
  {
    component.addMouseListener(popupMouseListener); 
  }

////////////////////////////////////////////////////////////////////////////////
  public void removePopupListener(JComponent component)
  {
    component.removeMouseListener(popupMouseListener);
  }

////////////////////////////////////////////////////////////////////////////////
  public void onTitleChanged(String album)
  {
    refreshView();
  }

////////////////////////////////////////////////////////////////////////////////
  public static List listImages(File dir)
  {
    // Returns null only when the listing itself is null; a folder without usable images gives an
    // empty list.
    File[] list = FileOperations.listFiles(dir, 2); 
    if (null == list)
      return null;

    List folders = new LinkedList();
    for (int i = 0; i < list.length; i++)
    {
      // An entry is kept only if LoaderCache supports its path and it is a regular file, so
      // directories are dropped even when their name matches.
      if(false == LoaderCache.isSupported(list[i].toString()))
        continue;

      if (true == list[i].isFile())
        folders.add(list[i]);
    }
    list = null;
    return folders; 
  }

////////////////////////////////////////////////////////////////////////////////
  public List toPhotoInfoList(List files, BuildGraph buildgraph)
  {
    // Returns null rather than an empty list when given no files. The buildgraph argument is not
    // used in the conversion.
    if (true == files.isEmpty())
      return null;

    // Only the first element is checked, and only a message is printed; the loop still casts every
    // element to File.
    if (false == files.get(0) instanceof File)
      System.out.println("List must contain File objects!");
    List plist = new LinkedList();
    Iterator it = files.iterator();
    
    
    while (it.hasNext())
    {
      File file = (File)it.next();
      String path = file.getPath();
      String name = file.getName();
      plist.add(new Image2(name, path));
    }
    return plist;
  }

////////////////////////////////////////////////////////////////////////////////
  public void setFolder(File folder)
  {
    this.folder = folder;

    clearPhotos();

    List fileList = listImages(this.folder);
    if (null != fileList && fileList.size() > 0)
    {
      // The host must implement GraphOwner here, or this cast throws ClassCastException.
      List photoList = toPhotoInfoList(fileList, ((GraphOwner)host).getBuildGraph());
      fileList = null;
      if (null != photoList && photoList.size() > 0)
        addPhotos(photoList, -1);
    }

    String name;
    // The title uses the drive's display name for a drive root and the full path for any other
    // folder.
    if (FilePath.isDrive(folder))
    {
      name = FilePath.getDisplayName(folder);
    }
    else
    {
      name = folder.toString();
    }
    onTitleChanged(name);
  }

////////////////////////////////////////////////////////////////////////////////
  public String getFolderPath()
  {
    if (null != folder)
      return folder.getPath();
    return null;
  }

////////////////////////////////////////////////////////////////////////////////
  public void refreshView()
  {
    currentView.onFocusGained();
  }

////////////////////////////////////////////////////////////////////////////////
  public void syncThumbnailSelection()
  {
    if (currentView != thumbnailView)
      return;

    thumbnailView.refreshAll();
  }

////////////////////////////////////////////////////////////////////////////////
  public void clearPhotos()
  {
    // The view is refreshed inside the lock so it sees the emptied list; setModified(true) then
    // triggers refreshDisplay through onModifiedChanged.
    synchronized (this)
    {
      photos.clear();
      currentView.refresh();
      setModified(true);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void movePhoto(int oldIndex, int newIndex)
  {
    synchronized (this)
    {
      // newIndex counts positions after the removal: in [A,B,C,D], moving 0 to 2 gives [B,C,A,D].
      // The views are not told about the move.
      Object photo = photos.get(oldIndex);
      photos.remove(oldIndex);
      photos.add(newIndex, photo);
      setModified(true);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void moveSelectedPhotos(List indices, int target)
  {
    synchronized (this)
    {
      Vector moved = new Vector();
      int removed = 0;

      // stays true while every moved photo came from before the target
      boolean end = true;

      // Walking from the last index backwards keeps the earlier indices valid while removing,
      // which holds only if the indices are ascending; out-of-range indices are skipped, and moved
      // keeps the photos in their original order.
      for (int i = indices.size() - 1; i > -1; i--)
      {
        int index = ((Integer)indices.get(i)).intValue();

        if (index > -1 && index < photos.size())
        {
          Object movedItem = photos.remove(index);
          if (index < target)
          {
            removed++;
          }
          else
          {
            end = false;
          }

          moved.add(0, movedItem);
        }
      }

      // Each removal before the target shifts it left by one. Example: [A,B,C,D,E], indices [0,1],
      // target 3: insertAt = 3 - 2 = 1, plus 1 because every moved photo came from before the
      // target, giving [C,D,A,B,E]. With indices [3,4] and target 1 the result is [A,D,E,B,C].
      int insertAt = target - removed;
      if (end)
        insertAt++;
      for (int i = 0; i < moved.size(); i++)
      {
        Object movedItem = moved.elementAt(i);
        photos.add(insertAt, movedItem);
        insertAt++;
      }
      setModified(true);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void moveToIndex(Photo photo, int newIndex)
  {
    synchronized (this)
    {
      // Removal uses equals and takes only the first match; if the photo is absent nothing changes
      // and modified stays as it was.
      if (photos.remove(photo))
      {
        photos.add(newIndex, photo);
        setModified(true);
      }
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void addPhotos(List newPhotos, int destIndex)
  {
    if (null == newPhotos)
    {
      new Exception("Invalid input image list!!!").printStackTrace();
      return;
    }

    synchronized (this)
    {
      // The caller's list must be a LinkedList for this cast. It is copied so that its contents
      // can be put back after it is trimmed below.
      LinkedList photosCopy = (LinkedList)((LinkedList)newPhotos).clone();
      // This drops photos already on the panel, so duplicates are not added. Example: with photos
      // [A,B] and newPhotos [B,C], only C is appended and only C is passed to the view.
      newPhotos.removeAll(photos);

      if (-1 == destIndex)
        photos.addAll(newPhotos);
      else
        photos.addAll(destIndex, newPhotos);

      currentView.moveSelection(newPhotos, destIndex);
      newPhotos.clear();

      // The caller's list is restored to its original contents, [B,C] in the example above, though
      // it is briefly changed while the lock is held.
      newPhotos.addAll(photosCopy);
      setModified(true);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void removeSelectedPhotos()
  {
    synchronized (this)
    {
      // The selection is read before the view's selection is cleared, and those photos are then
      // removed from the panel's list.
      List selection = currentView.getSelectedItems();
      currentView.clearSelection();
      photos.removeAll(selection);
      setModified(true);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public List getSelectedPhotos()
  {
    return currentView.getSelectedItems();
  }

////////////////////////////////////////////////////////////////////////////////
  public void removePhotoAt(int index)
  {
    synchronized (this)
    {
      // The view and the list are given the same index, so they must hold the photos in the same
      // order.
      currentView.removeAt(index);
      photos.remove(index);
      setModified(true);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void removePhoto(Object photo)
  {
    synchronized (this)
    {
      // The lock is re-entrant, so the nested call to removePhotoAt, which takes the same lock,
      // does not block. Only the first equal photo is removed.
      int index = photos.indexOf(photo);
      if (-1 < index)
        removePhotoAt(index);
    }
  }

////////////////////////////////////////////////////////////////////////////////
  public void removePhotos(List toBeRemoved)
  {
    synchronized (this)
    {
      Iterator iterator = toBeRemoved.iterator();      
      List indices = new LinkedList();
      while (iterator.hasNext())
      {
        Object photo = iterator.next();
        // Indices are collected before removeAll, because afterwards indexOf would no longer find
        // the photos. They follow the order of toBeRemoved and are not sorted.
        int index = photos.indexOf(photo);
        if(-1 != index)
          indices.add(new Integer(index)); 
      }
      photos.removeAll(toBeRemoved);
      getCurrentView().removeItems(indices);
    }
  }

  public void removePhotosByIndex(List toBeRemoved)
  {
    // indices are sorted ascending, so each removal shifts the later ones by one
    Collections.sort(toBeRemoved);
    Iterator iterator = toBeRemoved.iterator();
    int count = 0;
    while (iterator.hasNext())
    {
      int index = ((Integer)(iterator.next())).intValue();
      // Example: [A,B,C,D] with indices [3,1] sorts to [1,3]; removing 1-0 drops B to give
      // [A,C,D], then 3-1=2 drops D to give [A,C]. The caller's list is left sorted and is passed
      // on to the view.
      photos.remove(index - count);
      count ++;
    }
    getCurrentView().removeItems(toBeRemoved);
  }

////////////////////////////////////////////////////////////////////////////////
  public List getPhotos()
  {
    return photos;
  }

////////////////////////////////////////////////////////////////////////////////
  public void loadPhotosFrom(Album album)
  {
    clearPhotos();
    addPhotos(album.getPhotos(), -1);
    // Loading counts as unmodified: the true set by clearPhotos and addPhotos is reset here. The
    // album's list is briefly trimmed and then restored by addPhotos.
    setModified(false);
  }

////////////////////////////////////////////////////////////////////////////////
  public void copyPhotosTo(Album album)
  {
    synchronized (this)
    {
      // The album receives the panel's live list; saving it clears the modified flag.
      album.replaceChildren(photos);
      setModified(false);
    }
  }

  private KPSSlideShowDialog createSlideShowDialog()
  {
    KPSSlideShowDialog ctlView = (KPSSlideShowDialog)getSlideShowSkin().createChildDialog(KPSSlideShowDialog.class);
    // The panel is set on the dialog before jbInit. If either call throws, the exception is logged
    // and the partly set up dialog is still returned.
    try
    {
      ctlView.setPhotoViewPanel(this);
      ctlView.jbInit();
    }
    catch (Exception ex)
    {
      DebugLog.log(ex);
    }
    return ctlView;
  }

  private Destroyable getNoneProvider()
  {
    return null;
  }
//////////////////////////////////////////////////////////////////////////////////
  public void startSlideShowFromSelection()
  {
    startSlideShow(true);
  }

////////////////////////////////////////////////////////////////////////////////
  public void startSlideShow(boolean fromSelection)
  {
    // Earlier slide-show parts are released first; disposeSlideShowModel also drops the cached
    // skin, so getSlideShowSkin builds a new one below.
    disposeSlideShowModel();
    disposeSlideShow();

    try
    {
      List list;
      Object startFrom = null;
      if (fromSelection)
      {
        // With two or more photos selected, the show uses the selection list itself rather than a
        // copy.
        list = getSelectedPhotos();
        // fewer than two selected: show the whole album, starting at the selected photo
        if (null == list || list.size() < 2)
        {
          if (null != list && list.size() == 1)
            startFrom = list.get(0);
          list = (List)((LinkedList)getPhotos()).clone();
        }
      }
      else
        list = (List)((LinkedList)getPhotos()).clone();

      // An empty panel only logs a warning and returns before the view mode or any slide-show part
      // is changed.
      if (null == list || 0 == list.size())
      {
        DebugLog.log("Cannot start SlideShow: No photos in the album", DebugLog.LogLevel.WARNING, false);
        return;
      }

      if (startFrom == null)
        startFrom = list.get(0);
      // MODE_HUGE shows the thumbnail view.
      setViewMode(MODE_HUGE);
      // getSlideShowSkin is protected and can be overridden; only a SlideshowSkin gets a dialog,
      // and without one the model is created but not shown here.
      if (getSlideShowSkin() instanceof SlideshowSkin)
        slideShowDialog = createSlideShowDialog();


      slideShowModel = createSlideShowModel();
      slideShowModel.setItems(list);
      slideShowModel.setCurrentItem(startFrom);

      if (slideShowDialog != null)
      {
        slideShowDialog.setModel(slideShowModel);
        slideShowDialog.setVisible(true);
      }
    }
    catch (Throwable th)
    {
      // Any Throwable from building or showing the slide show is printed, and the method returns
      // without rethrowing.
      th.printStackTrace();
    }
  }

  protected SkinLayout getSlideShowSkin()
  {
    // The skin is created lazily and cached until disposeSlideShowModel clears it; it starts
    // playing only when the host is an AlbumView or a KPSPhotoBrowseDialog.
    if (null == slideShowSkin)
    {
      slideShowSkin = new SlideshowSkin();
      if (true == host instanceof AlbumView || true == host instanceof KPSPhotoBrowseDialog)
      {
        if(slideShowSkin instanceof SlideshowSkin)
          ((SlideshowSkin)slideShowSkin).setPlaying(true);
      }
      // The slideshow skin is laid out with the host's skin.
      slideShowSkin.getContext().setSkinApi(host.getSkinApi());
    }
    return slideShowSkin;
  }

  protected SlideShowPanel createSlideShowModel()
  {
    SlideShowPanel model = null;
    try
    {
      // Returns null if any step throws, for example when the host is not a GraphOwner; the
      // exception is logged.
      SkinLayout skin = getSlideShowSkin();
      model = new SlideShowPanel(skin, host);
      model.setModel(((GraphOwner)host).getBuildGraph());
    }
    catch (Exception ex)
    {
      DebugLog.log(ex);
    }
    return model;
  }

  public void playSlideShow()
  {
    startSlideShowFromSelection();
  }

  ////////////////////////////////////////////////////////////////////////////////
  public void setModified(boolean b)
  {
    // onModifiedChanged runs even when the value does not change, so every call leads to
    // refreshDisplay.
    modified = b;
    onModifiedChanged();
  }

  public boolean isModified()
  {
    return modified;
  }

  public ThumbnailPanel getThumbnailView()
  {
    return thumbnailView;
  }

  public List getThumbnailPhotos()
  {
    return getThumbnailView().getSelectedItemList();
  }

  public PhotoTableView getDetailsView()
  {
    return detailsView;
  }

  public GuiHost getHostContainer()
  {
    return host;
  }

  public abstract void refreshDisplay();

  /**
   * onFocusGained, onViewModeChanged, onModifiedChanged and refreshAll are hooks that by default
   * all call refreshDisplay.
   */
  public void onFocusGained()
  {
    refreshDisplay();
  }

  public void onViewModeChanged(boolean thumbnailMode)
  {
    refreshDisplay();
  }

  public void onModifiedChanged()
  {
    refreshDisplay();
  }

  public void refreshAll()
  {
    refreshDisplay();
  }

  ////////////////////////////////////////////////////////////////////////////////
  public void setFocused(boolean b)
  {
    // The controller is told only about real changes, and it may be null if createPhotoController
    // returned null.
    if (focused != b)
    {
      if (photoController != null)
        photoController.setFocused(b);
      focused = b;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  public void disposeSlideShowModel()
  {
    if (null != slideShowModel)
    {
      slideShowModel.destroy();
      slideShowModel = null;
    }
    if (slideShowSkin != null)
    {
      slideShowSkin.dispose();
      slideShowSkin = null;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  public void disposeSlideShow()
  {
    if (null != slideShowDialog)
    {
      slideShowDialog.destroy();
      slideShowDialog = null;
    }

    if (null != pendingView)
    {
      pendingView.destroy();
      pendingView = null;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  public void releaseSlideShow()
  {
    disposeSlideShow();
  }

////////////////////////////////////////////////////////////////////////////////
  public void destroy()
  {
    // Detaches the shared menu handler from this panel before slide-show parts and views are
    // released.
    menuHandler.owner = null;
    releaseSlideShow();
    disposeSlideShowModel();

    // Focus listeners are removed before the views are destroyed. photos is set to null below, so
    // no list method may be called after destroy.
    detailsView.table.removeFocusListener(focusHandler);
    thumbnailView.container.removeFocusListener(focusHandler);

    detailsView.destroy();
    thumbnailView.destroy();
    photos.clear();
    photos = null;
    if (null != photoController)
      photoController.destroy();
  }

  /**
   * One handler serves every popup item of a panel, telling them apart by comparing the event
   * source with the panel's item fields; owner is set whenever items are built.
   */
  private static class MenuActionHandler implements ActionListener
  {
    public PhotoViewPanel owner;

    public void actionPerformed(ActionEvent ae)
    {
      Object source = ae.getSource();

      // The mode starts as the current thumbnail size, so the select items and any unmatched
      // source leave it unchanged.
      int mode = owner.getThumbnailView().getThumbModel().getMode();

      if (source == owner.smallThumbnailsItem)
      {
        if (owner instanceof AbstractPhotoPanel)
          ((AbstractPhotoPanel)owner).unselectToggleButton();
        mode = 0;
      }
      else if (source == owner.mediumThumbnailsItem)
        mode = 1;
      else if (source == owner.largeThumbnailsItem)
      {
        if (owner instanceof AbstractPhotoPanel)
          ((AbstractPhotoPanel)owner).selectToggleButton();
        mode = 2;
      }
      else if (source == owner.hugeThumbnailsItem)
        mode = 3;
      else if (source == owner.detailsItem)
      {
        // The details item switches to the table through MODE_LARGE and returns before the
        // thumbnail size is touched.
        if (false == owner.getCurrentView() instanceof PhotoTableView)
          owner.setViewMode(PhotoViewPanel.MODE_LARGE);
        return;
      }
      else if (source == owner.selectAllItem)
      {
        ((PhotoCommands)owner.host.getSkinFrame().getMenuController()).selectAll();
      }
      else if (source == owner.selectNoneItem)
      {
        ((PhotoCommands)owner.host.getSkinFrame().getMenuController()).selectNone();
      }

      // Every other item, including Select All and Select None, reaches this step, so choosing one
      // while the table is shown switches back to thumbnails.
      if (owner.getCurrentView() instanceof PhotoTableView)
        owner.setViewMode(0);

      // The size is written, and thumbnails refreshed, only when it differs; refreshDisplay runs
      // in either case.
      if (owner.getThumbnailView().getThumbModel().getMode() != mode)
      {
        owner.getThumbnailView().getThumbModel().setMode(mode);
        owner.syncThumbnailSelection();
      }
      owner.refreshDisplay();
    }
  }
}
