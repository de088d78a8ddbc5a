/*
 * Binds the expanded viewer's toolbar buttons to popup menus for a PhotoBrowserView that this
 * class creates itself. The constructor calls bindButtons, which builds an anonymous view whose
 * refreshDisplay calls back into refreshButtons. bindButtons stores that view as panel and gives
 * the download, select and second slideshow buttons one listener each. Every click builds a fresh
 * SkinPopupMenu and shows it under its button, with items enabled from the view mode, the
 * watermark policy and the current photo and selection counts. setActive gates refreshes, and
 * destroy releases the view and detaches the listeners.
 */
package qnext.external.services.sphoto.viewer;

import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import qnext.external.services.common.delegate.GraphDelegate;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.core.selection.ToolbarButtons;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.skin.PhotoViewIds;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerController;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;

public class PhotoMenuController extends ToolbarButtons implements Destroyable {

	private ExpandedViewerSkin viewer;
	private PhotoBrowserView photoView;

	private AbstractButton viewButton;
	private AbstractButton saveMenuButton;
	private AbstractButton menuButton;
	private InstanceMenuItem saveViewItem;
	private InstanceMenuItem saveReducedItem;
	private InstanceMenuItem downloadItem;
	private InstanceMenuItem slideShowAllItem;
	private InstanceMenuItem slideShowSelectedItem;
	private ActionListener viewButtonListener;
	private ActionListener saveMenuListener;
	private ActionListener menuListener;
	/**
	 * While false, refreshButtons returns at once; setActive switches it and either refreshes or
	 * disables the buttons.
	 */
	private boolean active; 
	/**
	 * 0 until the first destroy, then 1, which makes later destroy calls return immediately.
	 */
	private int destroyState = 0;

	public PhotoMenuController(GraphDelegate skin) {
		super(skin);
		active = true;
		
		this.viewer = (ExpandedViewerSkin) skin.getSkinFrame();
		// An exception from binding is printed and not rethrown, so construction completes even
		// when some buttons were not bound.
		try {
			this.bindButtons();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the photo view and binds the toolbar buttons.
	 *
	 * @throws Exception
	 */
	@Override
	protected void bindButtons() throws Exception {
		super.bindButtons();
		
		// The anonymous subclass routes the view's refreshDisplay to this controller, so changes
		// in the view re-evaluate the toolbar buttons.
		this.photoView = new PhotoBrowserView((GraphDelegate) skin) {
			@Override
			public void refreshDisplay() {
				PhotoMenuController.this.refreshButtons();
			}
		};
		// panel is assigned before the popup button and the three menu buttons are bound, and the
		// select-button listener later adds selection items through it.
		this.panel = photoView;
		this.bindPopupButton(); 
		
		this.initSaveButton();
		this.initViewButton();
		this.initMenuButton();
	}

	/**
	 * Builds the save popup. The listener compares sources with fields that are overwritten on
	 * every build, so it always refers to the items of the newest popup.
	 */
	private void addSaveItems(JComponent menu) {
		PhotoViewIds skinIds = (PhotoViewIds)skin.getSkinFrame().getSkinKeys();
		SkinMenu skinMenu = skin.getSkinApi().getUtility().getSkinMenu();
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == saveViewItem) {
					((ExpandedViewerController)viewer.getMenuController()).saveView();
				}	else if (source == saveReducedItem) {
					((ExpandedViewerController)viewer.getMenuController()).showList(null, false);
		    	} else if (source == downloadItem) {
					((ExpandedViewerController)viewer.getMenuController()).showList(null, true);
		    }
			}
		};

		PhotoViewPanel model = this.getListModel();
		boolean fd;
		// Save View is offered only in preview mode (1), and it is enabled only when the viewer
		// layer currently holds a photo view.
		if (model.getViewMode() == 1) {
			saveViewItem = skinMenu.constructMenuItem("Photo.MenuItem.SaveView", null, listener, menu, 0);
			//Initialize saveView item state
			fd = ((PhotoPanel)skin).getLayer().hasPhotoView();
			saveViewItem.setEnabled(fd);
		}
		
		//Save items are only offered when saving isn't restricted
		Class classof = new WatermarkSettings().getClass();
		WatermarkSettings policy = (WatermarkSettings) ((GraphDelegate)this.skin).getBuildGraph().getForwardServices().getService(classof);
		
		// With the watermark policy enabled, reduced-save and download items are not built at all.
		if (false == policy.isEnabled()) {
			saveReducedItem = skinMenu.constructMenuItem("Photo.MenuItem.SaveReducedImages", null, listener, menu, 0);
	        downloadItem = skinMenu.constructMenuItem("Photo.MenuItem.DownloadOriginals", null, listener, menu, 0);
		}
	}
	
	/**
	 * Builds the slide show popup. For example, with 5 photos and 0 selected, "all" is enabled and
	 * "selected" is disabled; with 0 photos both are disabled.
	 */
	private void addSlideShowItems(JComponent menu) {
		PhotoViewIds skinIds = (PhotoViewIds)skin.getSkinFrame().getSkinKeys();
		SkinMenu skinMenu = skin.getSkinApi().getUtility().getSkinMenu();
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
		    	if(source == slideShowAllItem) {
		    		photoView.startSlideShow(false);
		    	} else if(source == slideShowSelectedItem) {
		    		photoView.startSlideShow(true);
				}
			}
		};

		slideShowAllItem = skinMenu.constructMenuItem("Photo.MenuItem.SlideShowAll", null, listener, menu, 0);
		slideShowSelectedItem = skinMenu.constructMenuItem("Photo.MenuItem.SlideShowSelected", null, listener, menu, 0);
		
		List<?> icons = photoView.getSelectedPhotos();
		List<?> photos = photoView.getPhotos();
		int photoCount = (null == photos) ? 0 : photos.size();
		int selectionCount = (null == icons) ? 0 : icons.size();
		
		slideShowAllItem.setEnabled(photoCount > 0);
		slideShowSelectedItem.setEnabled(selectionCount > 0 && photoCount > 0);
	}
	
	protected void initViewButton() {
		viewButton = viewer.getDownloadButton();
		// A skin without this button leaves it unbound; the listener is created once and reused if
		// this method runs again.
		if (null == viewButton) { return; }
		
		if (null == this.viewButtonListener) {
			viewButtonListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					SkinMenu skinMenu = skin.getSkinApi().getUtility().getSkinMenu();
					SkinPopupMenu menu = new SkinPopupMenu();
					skinMenu.initializePopup(menu);
					addSaveItems(menu);
					menu.show(viewButton, 0, viewButton.getHeight());
				}				
			};
		}
		
		viewButton.addActionListener(viewButtonListener);
	}
	
	protected void initSaveButton() {
		// The select button's popup shows the panel's selection items, refreshed by
		// updateSelectionItems just before display.
		saveMenuButton = viewer.getSelectButton();
		if (null == saveMenuButton) { return; }

		if (null == this.saveMenuListener) {
			saveMenuListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					SkinPopupMenu menu = new SkinPopupMenu();
					skin.getSkinApi().getUtility().getSkinMenu().initializePopup(menu);
					
					//Append selection items.
					panel.addSelectionMenuItems(menu);
					panel.updateSelectionItems();
					
					menu.show(saveMenuButton, 0, saveMenuButton.getHeight());
				}				
			};
		}
		
		saveMenuButton.addActionListener(saveMenuListener);
	}
	
	protected void initMenuButton() {
		menuButton = viewer.getSlideshowButton2();
		if (null == menuButton) { return; }
		
		if (null == this.menuListener) {
			menuListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					SkinPopupMenu menu = new SkinPopupMenu();
					skin.getSkinApi().getUtility().getSkinMenu().initializePopup(menu);
					
					//Append slide show items
					addSlideShowItems(menu);					
					
					menu.show(menuButton, 0, menuButton.getHeight());
				}				
			};
		}
		
		menuButton.addActionListener(menuListener);
	}


	/**
	 * Repeating the current state does nothing, so refresh or disable runs only on an actual
	 * change.
	 */
	public void setActive(boolean active) {
		if (active == this.active) { return; }
		this.active = active;
		if (active) {
			refreshButtons();
		} else {
			disableButtons();
		}
	}
	
	@Override
	public void refreshButtons() {
		if (false == this.active) { return; }
		
		super.refreshButtons();

		// After the superclass refresh, the viewer's buttons are enabled only when the view holds
		// at least one photo, with a null list counting as zero.
		List<?> icons = photoView.getPhotos();
		int size = (null == icons) ? 0 : icons.size();
		viewer.setButtonsEnabled(0 < size);
	}

	@Override
	public PhotoViewPanel getListModel() {
		return photoView;
	}
	
	@Override
	public void disableButtons() {
		super.disableButtons();
		if (null != this.viewButton) {
			this.viewButton.setEnabled(false);
		}
		if (null != this.saveMenuButton) {
			this.saveMenuButton.setEnabled(false);
		}
	}
	
	public PhotoBrowserView getPhotoView() {
		return photoView;
	}
	
	@Override
	public void destroy() {
		// The first call moves the state from 0 to 1 and runs the teardown; a call that finds 1
		// returns without repeating it.
		int state = this.destroyState;
		if (state == 0) {
			synchronized (this) {
				if (this.destroyState == 0) {
					this.destroyState = 1;
				}
			}
		} else if (state == 1) {
			return;
		}
		super.destroy();
		
		// The view is released before the listeners are removed from whichever buttons were found
		// during binding.
		MemoryUtil.release(new Object[] {
			this.photoView
		});
		
		if (null != viewButton) {
			viewButton.removeActionListener(viewButtonListener);
		}
		
		if (null != saveMenuButton) {
			saveMenuButton.removeActionListener(saveMenuListener);
		}
		
		if (null != menuButton) {
			menuButton.removeActionListener(menuListener);
		}
	}
}
