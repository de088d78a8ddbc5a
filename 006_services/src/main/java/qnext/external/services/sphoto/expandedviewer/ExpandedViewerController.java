/*
 * Carries out the expanded viewer's commands against two collaborators set from outside. The
 * PhotoPanel host supplies the skin frame, side splitter, popup helper and selection sync. The
 * PhotoViewerPanel model holds the current zoomable photo view and the photo list. setHost and
 * setModel must be called before any command, because most methods use both without null checks;
 * destroy clears them. Zoom commands act through the model's PhotoView and its ZoomController, and
 * do nothing until that view is ready. Several commands also touch the list model's view mode and
 * reopen a collapsed side splitter.
 */
package qnext.external.services.sphoto.expandedviewer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSplitPane;

import qnext.external.services.common.gui.FileTransferController;
import qnext.external.services.lib.path.FilePath;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.skin.PhotoCommands;
import qnext.external.services.sphoto.imagesave.PhotoSaveHandler;
import qnext.external.services.sphoto.print.PrintJobLauncher;
import qnext.external.services.sphoto.sync2.PhotoSyncSender;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.external.services.sphoto.viewer.PhotoMenuController;
import qnext.external.services.sphoto.viewer.PhotoPanel;
import qnext.external.services.sphoto.viewer.PhotoViewerPanel;
import qnext.external.services.sphoto.viewer.ViewMetrics;
import qnext.external.services.sphoto.view.zoom.ZoomController;
import qnext.external.services.sphoto.view.zoom.PhotoView;

public class ExpandedViewerController extends PhotoCommands
{

	/**
	 * Panel that owns the skin frame, splitter, helpers and sync sender; set by setHost and nulled
	 * by destroy.
	 */
	private PhotoPanel host;

	/**
	 * Viewer panel that supplies the zoomable photo view and receives the photo list; set by
	 * setModel and nulled by destroy.
	 */
	private PhotoViewerPanel model;

	public void setHost(PhotoPanel panel) 
	{
		host = panel;
	}

	public void setModel(PhotoViewerPanel viewerPanel) 
	{
		model = viewerPanel;
	}

	/**
	 * A null list means "use the current selection". If nothing is selected, everything is
	 * selected for the duration of the call and then deselected again. With popup true the photos
	 * go to the transfer dialog; otherwise they are saved through the host's size panel.
	 */
	public void showList(List photos, boolean popup)
	{
		boolean selectedAll = false;

	    if (null == photos) 
		{
	        photos = getView().getListModel().getSelectedPhotos();
			// A null selection counts as empty, so count is 0 for both null and empty lists.
			int count = (photos != null) ? photos
			.size() : 0;

			// nothing selected: temporarily select everything
			if (0 == count) 
			{
				selectedAll = true;
				selectAll();
			}
			// Read again after selectAll so the list reflects the temporary full selection.
			photos = getView().getListModel().getSelectedPhotos();
		}
		if (true == popup) 
		{
			fillThumbnailStrip(photos);
		} 
		else 
		{
			showThumbnails(photos);
		}
		// Only a selection made by this call is undone, so a caller's own selection is left as it
		// was.
		if (selectedAll) 
		{
			selectNone();
		}
	}

	
	public void showThumbnails(List photos)
	{
		host.getSizePanel().saveImages(photos);
	}


	/**
	 * Asks for a target folder and aborts before any transfer if the user cancels (null). Each
	 * photo's duid is then queued with an index 0, 1, 2, and so on. Every element must be a
	 * PhotoItem. An exception stops the loop and skips the remaining photos, but the dialog is
	 * still shown.
	 */
	private void fillThumbnailStrip(List imageList)
	{
		FileTransferController ftc = host.getPopupHelper();

		FilePath firstFile = ftc.chooseTargetFolder();
		if (null == firstFile) {
			return;
		}
		ftc.registerCurrentFile(firstFile);
		int num = 0;
		try
		{
			for (Iterator it = imageList.iterator(); it.hasNext();) 
			{
				ftc.startTransfer(
						((PhotoItem) it.next()).getProperties()
						.getDuid(), num++);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		ftc.showDialog();
	}


	/**
	 * Does nothing when no photo view is open. Otherwise it saves the view through a save handler
	 * parented to the host's frame, passing the current item's name.
	 */
	public void saveView()
	{
		PhotoView photoView = model.getPhotoView();
		if (null == photoView) {
			return;
		}
		PhotoSaveHandler saveHandler = new PhotoSaveHandler(
				host.getSkinApi());

		saveHandler.setParentFrame(host.getSkinFrame().getFrame());
		saveHandler.saveImage(photoView, model
				.getPhotoItem()
				.getProperties().getName());
	}


	/**
	 * Selects the first item and clears the search-empty flag. It drops view mode 3 back to mode 1
	 * and finally switches the search state off. The host's skin frame must be an
	 * ExpandedViewerSkin.
	 */
	public void exitSearch()
	{
		host.selectFirst();
		ExpandedViewerSkin skin = (ExpandedViewerSkin)host.getSkinFrame();
		skin.setSearchEmpty(false);

		if (getView().getListModel().getViewMode() == 3) 
		{
			getView().getListModel().setViewMode(1);
		}

		((ExpandedViewerSkin) host.getSkinFrame()).setSearch(false);
	}

	/**
	 * Rebuilds the model's photo list from the items of the current view, in view order, passing
	 * each item's data object rather than the item itself.
	 */
	private void refreshPhotoList() 
	{
		// The viewer steps through the photos' tree items, as PhotoPanel.publishSelectedItems
		// hands them on.
		List photos = new LinkedList();
		for (PhotoItem item : (List<PhotoItem>) getView().getListModel().getCurrentView().getItems())
			photos.add(item.getProperties().getData());
		model.setPhotoList(photos);
	}

	/**
	 * Ignored unless the host is interactive; otherwise it only resynchronises the model's photo
	 * list with the current view.
	 */
	public void previewView()
	{
		if (!host.isInteractive())
		{
			return;
		}
		refreshPhotoList();
	}

	/**
	 * Requires an interactive host and a focused item. It forces view mode 1 and makes sure the
	 * select button shows as pressed. It then reopens the splitter, makes the focused photo the
	 * model's current item and refreshes the photo list.
	 */
	public void showInZoomView()
	{
		if (!host.isInteractive()) 
		{
			return;
		}

		PhotoViewPanel viewPanel = getView().getListModel();
		Object item = viewPanel.getCurrentView().getFocusedItem();
		if (null == item) {
			return;
		}
		if (1 != viewPanel.getViewMode()) 
		{
			viewPanel.setViewMode(1);
			AbstractButton button = ((ExpandedViewerSkin) host
					.getSkinFrame()).getSelectButton();
			if (false == button.isSelected()) {
				button.setSelected(true);
			}
		}	
		restoreSplitter();
		// The focused item must be a PhotoItem whose image view is the viewer package's PhotoView,
		// not the zoom package's PhotoView used elsewhere in this class.
		qnext.external.services.sphoto.viewer.PhotoView imageView = 
          (qnext.external.services.sphoto.viewer.PhotoView)((PhotoItem)item)
          .getImageView();		
		model.setCurrentItem(imageView.getItemData());
		refreshPhotoList();
	}

	/**
	 * Acts only in view mode 1. The divider counts as collapsed when it sits at the left or right
	 * inset; for example, with a left inset of 2 and the divider at 2, it is moved back to its
	 * last location.
	 */
	public void restoreSplitter() 
	{
		if (getView().getListModel().getViewMode() != 1) 
		{
			return;
		}
		JSplitPane jsp = host.getSideSplitter();
		Insets insets = jsp.getInsets();
		int pos = jsp.getDividerLocation();

		boolean collapsed = ((pos == insets.left) || (pos == insets.right));

		if (collapsed) {
		    jsp.setDividerLocation(jsp.getLastDividerLocation());
		}
	}

	/**
	 * A coordinate of -1 is replaced by the middle of the component, so an 800x600 component zooms
	 * in at (400, 300); any other value is used as given.
	 */
	public void instantZoomIn(int centerX, int centerY)
	{
	    PhotoView photoView = model.getPhotoView();
		if (null == photoView || false == photoView.isReady()) {
			return;
		}

		Dimension size = photoView.getComponent().getSize();
		if (-1 == centerX) {
			centerX = size.width / 2;
		}
		if (-1 == centerY) 
		{
			centerY = size.height / 2;
		}
		ZoomController zoom = 
        photoView.getViewport();
		zoom.zoomInAt(centerX, centerY);

	}

	/**
	 * Same centre rule as instantZoomIn: -1 on either axis becomes half the component's width or
	 * height before zoomOutAt is called.
	 */
	public void instantZoomOut(int centerX, int centerY) 
	{
		PhotoView photoView = model.getPhotoView();
		if (null == photoView 
              || false == photoView.isReady()) {
			return;
		}

		Dimension size = photoView.getComponent().getSize();
		if (-1 == centerX) {
			centerX = size.width / 2;
		}
		if (-1 == centerY)
		{
			centerY = size.height / 2;
		}
		ZoomController zoom
        = photoView.getViewport();
		zoom.zoomOutAt(centerX, centerY);
	}

	/**
	 * Target zoom is the photo's larger side divided by the zoom model's maximum dimension, times
	 * scale. For a 3000x2000 photo with a base of 1000 and scale 1, d is 3.0. With a current ratio
	 * of 1.5, the relative factor passed on is 2.0.
	 */
	public void zoomToActualSize(double scale)
	{
		PhotoView photoView = model.getPhotoView();
		if (null == photoView || false == photoView.isReady()) {
			return;
		}
		ZoomController zoom
        = photoView.getViewport();
		ViewMetrics metrics = photoView
        .getImageSettings();

		int width = metrics.getResolutionWidth();
		int height = metrics.getResolutionHeight();
		int originalWidth = metrics.getResolutionWidth();
		int originalHeight = metrics.getResolutionHeight();

		if (-1 != originalWidth && -1 != originalHeight) {
			width = originalWidth;
			height = originalHeight;
		}
		int baseSize = zoom.getModel().getMaxDimension();

		double d = 1.0D;

		// The larger side decides; on a tie the width is used.
		if (width < height) {
			d = (double) height / baseSize;
		} else {
			d = (double) width / baseSize;
		}
		d *= scale;

		// zoomAtCenter takes a factor of the current zoom
		zoom.zoomAtCenter(d / zoom.getZoomRatio());
	}
	/**
	 * Ignored while the model is busy or while the skin's next button is disabled, so the button's
	 * enabled state gates keyboard or action use as well.
	 */
	public void goToNextPhoto() {
		if (true == model.isBusy()) {
			return;
		}

		if (!((ExpandedViewerSkin) host.getSkinFrame())
				.getNextPhotoButton().isEnabled()) {
			return;
		}
		restoreSplitter();
		model.showNextPhoto();
	}

	/**
	 * Same gates as goToNextPhoto, using the previous button's enabled state.
	 */
	public void goToPreviousPhoto()
	{
		if (true == model.isBusy()) {
			return;
		}

		if (!((ExpandedViewerSkin) host.getSkinFrame())
				.getPreviousPhotoButton().isEnabled()) {
			return;
		}
		restoreSplitter();
		model.showPreviousPhoto();
	}

	/**
	 * Prints the focused item, which must be a PhotoItem; without a focused item nothing happens.
	 */
	public void printPhoto()
	{
		Object item = getView().getListModel()
        .getCurrentView().getFocusedItem();
		if (null == item) {
			return;
        }
		new PrintJobLauncher()
        .printLabels((PhotoItem)item);
	}

	/**
	 * Zooms back to the base scale: the zoom factor is the reciprocal of the view's zoom, which is 1
	 * at the base scale (the photo fitted to the view).
	 */
	public void bestFit()
	{
		PhotoView photoView = model.getPhotoView();
		if (null == photoView
              || false == photoView.isReady()) {
			return;
        }

		ZoomController zoom
        = photoView.getViewport();
		zoom.zoomAtCenter(1.0D / zoom.getState().getZoom());
	}
	/**
	 * getView() must be a PhotoMenuController; the photo view is turned by 90 degrees.
	 */
	@Override
	public void rotateClockwise() 
	{
		PhotoMenuController menuController = (PhotoMenuController) getView();
		menuController.getPhotoView().rotate(90);
	}

	/**
	 * Turns the photo view by -90 degrees through the same PhotoMenuController cast as
	 * rotateClockwise.
	 */
	@Override
	public void rotateCounterClockwise()
	{
		PhotoMenuController menuController = (PhotoMenuController) getView();
		menuController.getPhotoView().rotate(-90);
	}

	/**
	 * Toggles the selection sync. Only when the toggle turns it on does the host resync the
	 * selection with -1 and show the first error; turning it off does nothing more.
	 */
	public void takeControl()
	{
		PhotoSyncSender sync = host.getSelectionSync();
		sync.setEnabled(!sync.getEnabled());
		if (sync.getEnabled())
		{
			host.syncSelection(-1);
			host.showFirstError();
		}
	}

	/**
	 * 0 until the first destroy call sets it to 1; a call that finds it already at 1 returns at
	 * once, so the teardown below runs on the first call.
	 */
	private int destroyState22 = 0;
	@Override
	public void destroy()
	{
		if (destroyState22 == 0)
		{
			synchronized (this) 
			{
				if (destroyState22 == 0) {
					destroyState22 = 1;
				}
			}
		} 
		else if (destroyState22 == 1)
		{
			return;
		}
		host = null;
		model = null;
		super.destroy();
	}

}
