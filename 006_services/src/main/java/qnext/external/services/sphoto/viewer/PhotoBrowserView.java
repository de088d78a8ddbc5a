/*
 * Abstract photo browser panel that takes its thumbnail scroll pane, details table, title image
 * and zoom combo from the expanded viewer skin frame of the graph delegate. extendPopupMenu fills
 * the right-click menu with view, slide show, selection, save, rotate and properties items. All of
 * them share one MenuActionListener, which dispatches by comparing the event source with the item
 * fields. prepareMenu then enables those items from the photo and selection counts, so it needs
 * extendPopupMenu to have run first. setViewMode rearranges the host's splitters, the thumbnail
 * orientation and the viewer mode name, and rotate and setViewMode both need the host to be a
 * PhotoPanel.
 */
package qnext.external.services.sphoto.viewer;

import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;

import qnext.external.services.sphoto.core.selection.PhotoTableView;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.skin.PhotoViewIds;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerController;
import qnext.external.services.sphoto.browser.ComponentInteractionHandler;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.common.delegate.GraphDelegate;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.table.header.SortableSelectionTable;
import qnext.services.api.SkinAPI;

public abstract class PhotoBrowserView extends PhotoViewPanel {
	protected JMenuItem viewImageItem;
	protected JMenuItem slideShowItem;
	protected JMenuItem propertiesItem;
	protected JMenuItem downloadOriginalsItem;
	protected JMenuItem saveReducedItem;
	protected JMenuItem rotateClockwiseItem;
	protected JMenuItem rotateCounterClockwiseItem;
	/**
	 * Set in the constructor from the graph's skin frame; createPhotoController fetches it again
	 * from host when it is still null.
	 */
	private ExpandedViewerSkin viewer;
	/**
	 * A single listener serves every popup item; its view back-reference is set in extendPopupMenu
	 * and cleared in destroy.
	 */
	private final MenuActionListener menuListener;
	
	/**
	 * Preview-mode side divider position in pixels, used when the skin constant below cannot be
	 * parsed as an integer.
	 */
	private static final int DEFAULT_SPLITTER_LOCATION = 120;
	private static final String PREVIEW_SPLITTER_LOCATION_KEY = "Photo.Client.PreviewMainSplitterLocation";
	
	public PhotoBrowserView(GraphDelegate graph) {
		super(graph);
		menuListener = new MenuActionListener();
		viewer = (ExpandedViewerSkin)graph.getSkinFrame();
	}
	
	@Override
	protected SkinLayout getSlideShowSkin() {
		return host.getSkinFrame();
	}

	@Override
	public ThumbnailPanel createThumbnailView() {
		InstanceScrollPane scroll = viewer.getScrollPane();
		return new ThumbnailPanel(scroll, host, true, true);
	}

	@Override
	public PhotoTableView createDetailsView() {
		InstanceTable table = viewer.getThumbnailTable();
		SkinAPI skinApi = viewer.getSkinApi();
		SortableSelectionTable sortTable = new SortableSelectionTable(skinApi, table, viewer);
		return new PhotoTableView(sortTable, host, true);
	}
	
	@Override
	public ComponentInteractionHandler createPhotoController() {
		// Falls back to the host's skin frame so the title image can be read even if the field has
		// not been assigned yet.
		if (null == viewer) {
			viewer = (ExpandedViewerSkin)host.getSkinFrame();
		}
		return new ComponentInteractionHandler(this, viewer.getTitleImage());
	}
	
	public JComboBox getZoomCombo() {
		return viewer.getComboBox();
	}
	
	/**
	 * Rotates every selected photo by degree, for example 90 from the clockwise item or -90 from
	 * the counter-clockwise item. If one of them is the photo the viewer layer is showing, the
	 * viewport is rotated as well, so the preview matches the rotated data.
	 */
	public void rotate(int degree) {
		//Get the old view
		PhotoPanel photoPanel = (PhotoPanel)host;
		PhotoViewerPanel layer = photoPanel.getLayer();
		PhotoItem oldViewPhoto = layer.getPhotoItem();
		
		// Stays null when the layer shows no photo, and then the loop rotates only the photos
		// themselves.
		Duid oldViewDuid = null;
		if (null != oldViewPhoto) {
			oldViewDuid = oldViewPhoto.getProperties().getDuid();
		}
		
		//See if the rotate occurred on the current photo to preview.
		List<PhotoItem> selected = (List<PhotoItem>) getSelectedPhotos();
		boolean found;
		for (PhotoItem photo : selected) {
			photo.rotate(degree);

			if (null != oldViewDuid) {
				found = true == photo.getProperties().getDuid().equals(oldViewDuid);
				if (true == found) {
					//If so, rotate the view component
					layer.rotateViewport(degree);
					//We did this, so don't do it again
					oldViewDuid = null;
				}
			}
		}
	}

	@Override
	public void extendPopupMenu(JPopupMenu menu) {
		// Each call rebuilds the items and overwrites the item fields, so the listener compares
		// sources against the most recently built menu.
		SkinMenu skinMenu = host.getSkinApi().getUtility().getSkinMenu();
		menuListener.view = this;
		PhotoViewIds skinIds = (PhotoViewIds)host.getSkinFrame().getSkinKeys();
		viewImageItem = skinMenu.constructMenuItem("Photo.MenuItem.ViewImage", null, menuListener, menu, 0);
		slideShowItem = skinMenu.constructMenuItem("Photo.MenuItem.SlideShow", null, menuListener, menu, 0);
		skinMenu.addSeparator(menu);
		addSelectionMenuItems(menu);
		
		//Save items are only offered when saving isn't restricted
		Class classof = (new WatermarkSettings()).getClass();
		// The watermark policy is looked up by class through the build graph's forward services.
		// When it is enabled, the save items are not built, and on a first build their fields stay
		// null, which prepareMenu checks for.
		WatermarkSettings policy = (WatermarkSettings) ((GraphDelegate)this.host).getBuildGraph().getForwardServices().getService(classof);
		if (!policy.isEnabled()) {
			//Add save menu items
			skinMenu.addSeparator(menu);
			
			saveReducedItem = skinMenu.constructMenuItem("Photo.MenuItem.SaveReducedImages", null, menuListener, menu, 0);
			downloadOriginalsItem = skinMenu.constructMenuItem("Photo.MenuItem.DownloadOriginals", null, menuListener, menu, 0);
		}
		
		//Now add rotate items
		skinMenu.addSeparator(menu);
		
		rotateClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateClockwise", null, menuListener, menu, 0);
		rotateCounterClockwiseItem = skinMenu.constructMenuItem("Photo.MenuItem.RotateCounterClockwise", null, menuListener, menu, 0);
		skinMenu.addSeparator(menu);
		
		propertiesItem = skinMenu.constructMenuItem("Photo.MenuItem.Properties", null, menuListener, menu, 0);
	}
	
	/**
	 * Dereferences slideShowItem, the rotate items, propertiesItem and viewImageItem without null
	 * checks, so extendPopupMenu must have built the menu already.
	 */
	@Override
	public void prepareMenu() {
		//The download and slide show items depend on the number of items in the collection.
		List items = getPhotos();
		// A null list counts as empty; for example, 0 photos disables the slide show and both save
		// items.
		boolean enabled = null != items && 0 < items.size();
		slideShowItem.setEnabled(enabled);
		
		if (null != downloadOriginalsItem) {
			downloadOriginalsItem.setEnabled(enabled);
		}
		
		if (null != saveReducedItem) {
			saveReducedItem.setEnabled(enabled);
		}
		
		//Depends on the selection
		items = getSelectedPhotos();
		// The remaining items act on the selection, so they are enabled only when at least one
		// photo is selected.
		enabled = null != items && 0 < items.size();
		rotateClockwiseItem.setEnabled(enabled);
		rotateCounterClockwiseItem.setEnabled(enabled);
		
		propertiesItem.setEnabled(enabled);
		viewImageItem.setEnabled(enabled);
	}
	
	//View modes: 0 thumbnails, 1 preview, 3 slide show
	@Override
	public void setViewMode(int viewMode) {
		int oldViewMode = this.getViewMode();
		// Returning early keeps splitter positions and the viewer mode untouched when the mode
		// does not change.
		if (oldViewMode == viewMode) { return; }

		JSplitPane splitter = ((PhotoPanel)host).getSideSplitter();
		// Thumbnails: a proportional location of 1.0 and a resize weight of 1.0 give all the space
		// and any extra space to the left component.
		if (viewMode == 0) {
			splitter.setDividerLocation(1.0);
			splitter.setResizeWeight(1.0);
			thumbnailView.setOrientation(1);
			
			if (null != this.slideShowModel) {
				slideShowModel.setAutoPlay(false);
			}
			
			viewer.setViewerMode("ThumbnailsView");
        } else {
            // Every mode other than 0 switches the thumbnail strip to orientation 2. Mode 2 gets
            // only this, with no splitter or viewer-mode change.
            thumbnailView.setOrientation(2);
            
            if (viewMode == 1) {
            	// Integer.parseInt throws NumberFormatException for a null or non-numeric
            	// constant, so a missing constant also falls back to the default location.
            	String splitterString = host.getSkinApi().getSkin().findConstant(PREVIEW_SPLITTER_LOCATION_KEY);
            	try {
            		splitter.setDividerLocation(Integer.parseInt(splitterString));
            	} catch (NumberFormatException e) {
                    splitter.setDividerLocation(DEFAULT_SPLITTER_LOCATION);
                }
            	splitter.setResizeWeight(0.0);
            	// Thumbnail view squeezed the main splitter; the photo view takes back the kept divider.
            	ViewerConfig config = (ViewerConfig) ((PhotoPanel)host).getGuiConfiguration();
            	if (oldViewMode == 0 && null != config) {
            		// Lays out the side splitter before the stored main divider from the
            		// configuration is restored, and only when leaving thumbnail mode with a
            		// configuration present.
            		splitter.validate();
            		((PhotoPanel)host).getMainSplitter().setDividerLocation(config.getDividerTwo());
            	}
            
            	// getViewMode() here still returns the mode being left, because super.setViewMode
            	// is called only after these branches; that is why the slide-show check below
            	// works.
            	if (null != slideShowModel) {
            		slideShowModel.setAutoPlay(false);
            		
            		//If previous mode was slide show, set the focus
            		if (this.getViewMode() == 3) {
            			Object object = slideShowModel.getCurrentItem();
            			if (null != object) {
            				currentView.setFocusedItem(object);
            			}
            		}
            	}
            	viewer.setViewerMode("PreviewView");	
            } else if (viewMode == 3) { 
            	// Slide show: divider location 0 gives the whole side splitter to its right
            	// component.
            	splitter.setDividerLocation(0);
            	splitter.setResizeWeight(0.0);
            	
            	viewer.setViewerMode("Slideshow");
            }            
		}
		
		// After the mode is recorded, preview mode pushes the focused photo's data item into the
		// viewer layer; a focused item that is not a PhotoItem is ignored.
		super.setViewMode(viewMode);
		if (viewMode == 1) {
			Object selected = currentView.getFocusedItem();
			if (null != selected) {
				if (selected instanceof PhotoItem) {
					PhotoItem photo = (PhotoItem)selected;
					PhotoPanel photoView = ((PhotoPanel)host);
					PhotoViewerPanel layer = photoView.getLayer();
					layer.setCurrentItem(photo.getDataItem());
				}
			}
		}
	}
	
	/**
	 * true switches to thumbnail mode; false leaves the mode unchanged. In both cases the flag is
	 * passed to setSearchEmpty.
	 */
	public void setThumbnailMode(boolean mode) {
		if (mode == true) {
			this.setViewMode(0);
		}
		
		viewer.setSearchEmpty(mode);
	}
	
	@Override
	public void destroy() {
		menuListener.view = null;
		super.destroy();
	}

	/**
	 * Static, so it holds the view only through the view field. Sources matching no item field are
	 * ignored. In showList, the boolean chooses original downloads (true) or reduced saves
	 * (false).
	 */
	private static class MenuActionListener extends Object implements ActionListener {
		public PhotoBrowserView view;

		@Override
		public void actionPerformed(ActionEvent event) {
			Object source = event.getSource();
			if(source == view.viewImageItem) {
				view.refreshHostState();
				
			} else if (source == view.slideShowItem) {
				view.startSlideShowFromSelection();
				
			} else if (source == view.saveReducedItem) {
				ExpandedViewerController controller = (ExpandedViewerController)view.host.getSkinFrame().getMenuController();
				controller.showList(null, false);
			} else if (source == view.downloadOriginalsItem) {
				ExpandedViewerController controller = (ExpandedViewerController)view.host.getSkinFrame().getMenuController();
				controller.showList(null, true);
				
			} else if (source == view.propertiesItem) {
				ExpandedViewerController controller = (ExpandedViewerController)view.host.getSkinFrame().getMenuController();
				controller.showProperties(null);
				
			} else if (source == view.rotateClockwiseItem) {
				//Rotate photos clockwise
				view.rotate(90);
				
			} else if (source == view.rotateCounterClockwiseItem) {
				//Rotate photos counter clockwise
				view.rotate(-90);
			}
		}
	}	
}
