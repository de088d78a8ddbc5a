package qnext.external.services.sphoto.viewer;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstanceMenuItem;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinMenu;
import com.zalrelix.skin.SkinPopupMenu;
import com.zalrelix.utility.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.TransformCache;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.f.a.clipboard.ListTransferable;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.view.watermark.WatermarkSettings;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.ProgressOverlayPanel;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerController;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.sphoto.view.zoom.PhotoView;
import qnext.external.services.sphoto.view.zoom.ViewChangeListener;
import qnext.external.services.sphoto.view.zoom.ZoomMode;
import qnext.external.services.sphoto.view.zoom.ZoomSnapshot;
import qnext.services.api.SkinAPI;

/**
 * Panel showing a single photo with zoom, rotation and navigation controls.
 */
public class PhotoViewerPanel extends LifecycleComponent implements
	ViewConstants
{

    /** Maximum zoom to represent in the slider */
    private static final int MAX_ZOOM_PERCENT = 200;

    /** Parent photo module. */
    private PhotoPanel module;

    /** The viewer panel. */
    private JPanel leftPanel;

    /** Indicates whether we are ready to display. */
    private boolean ready;

    /** The current photo. */
    private TreeItem currentItem;

    /** The pending photo. */
    private TreeItem pendingItem;

    /** Button selecting {@link ZoomMode#PAN}. */
    private AbstractButton bestFitButton;

    /** Button selecting {@link ZoomMode#ZOOM_IN}. */
    private AbstractButton fullSizeButton;

    /** Button selecting {@link ZoomMode#ZOOM_OUT}. */
    private AbstractButton fillWidthButton;

    /** Button selecting {@link ZoomMode#ZOOM_INTO}. */
    private AbstractButton fillHeightButton;

    /** Menu item bound to best fit. */
    private InstanceMenuItem bestFitItem;

    /** Menu item bound to zoom to 50%. */
    private InstanceMenuItem zoom50Item;

    /** Menu item bound to zoom to 100%. */
    private InstanceMenuItem zoom100Item;

    /** Menu item bound to zoom to 200%. */
    private InstanceMenuItem zoom200Item;

    /** Menu item bound to zoom in. */
    private InstanceMenuItem zoomInItem;

    /** Menu item bound to zoom out. */
    private InstanceMenuItem zoomOutItem;

    /** Rotate clockwise in popup menu. */
    private JMenuItem rotateClockwiseItem;

    /** Rotate counter clockwise in popup menu. */
    private JMenuItem rotateCounterClockwiseItem;

    /** Save current view. */
    private InstanceMenuItem saveViewItem;

    /** Download original photo. */
    private InstanceMenuItem downloadOriginalItem;

    /** Save reduced image item. */
    private InstanceMenuItem saveReducedItem;

    /** Show photo properties. */
    private InstanceMenuItem propertiesItem;

    /** Select next photo in list. */
    private InstanceMenuItem nextPhotoItem;

    /** Select previous photo in list. */
    private InstanceMenuItem previousPhotoItem;

    /** Rotate clockwise button. */
    private AbstractButton rotateClockwiseButton;

    /** Rotate counter clockwise button. */
    private AbstractButton rotateCounterClockwiseButton;

    /** Next photo in list. */
    private AbstractButton nextPhotoButton;

    /** Previous photo in list. */
    private AbstractButton previousPhotoButton;

    /** Info about the current photo */
    private InfoTable infoTable;

    /** The photo model */
    private PhotoItem photoItem;

    /** The photo view */
    private PhotoView photoView;

    /** Photo load progress bar */
    private ProgressOverlayPanel progressBar;

    /** Current zoom mode. */
    private ZoomMode zoomMode = ZoomMode.PAN;

    /** Drop target holder. */
    private DropTargetHolder dropHolder;

    /** Skin API. */
    private SkinAPI skinApi;

    /** Indicates whether the instance is interactive or not. */
    private boolean interactive = true;

    /**
     * Defines if we are currently in progress to load a photo or not.
     */
    private boolean busy = false;

    /** The expanded viewer skin. */
    private ExpandedViewerSkin viewerUi;

    /** ZoomSlider listener. */
    private ZoomSliderListener zoomListener;

    /**
     * Extended modifier bits for mouse buttons 1 to 3 being held (0x400 | 0x800 | 0x1000 in
     * InputEvent). While any button is down, key presses do not switch the zoom mode, so a drag in
     * progress keeps its mode.
     */
    private static final int MODIFIER_MASK = 0x1C00;

    /** Handles button clicks. */
    private ActionListener buttonListener;

    /** Popup menu handler. */
    private MouseListener popupListener;

    /** Current panel Component. */
    private JComponent currentPanel;

    private static final boolean DEBUG = false;

    private ObjectListener loadListener;

    /**
     * Listens for PAN and ZOOM key events and sets the mouse mode on the View
     * accordingly.
     */
    public KeyListener keyListener = new KeyAdapter()
    {

	@Override
	public void keyPressed(KeyEvent e)
	{
	    // Ignores Shift/Ctrl while a mouse button is held, so an active pan or zoom drag is not
	    // switched mid-gesture.
	    if (0 != (e.getModifiersEx() & MODIFIER_MASK))
		return;

	    ZoomMode newMode = null;
	    if (KeyEvent.VK_SHIFT == e.getKeyCode())
	    {
		newMode = ZoomMode.ZOOM_OUT;

	    } else if (KeyEvent.VK_CONTROL == e.getKeyCode())
	    {
		newMode = ZoomMode.ZOOM_IN;
	    }

	    // Passes saveMode true, so zoomMode is left untouched and keyReleased can restore it. Keys
	    // other than Shift and Ctrl leave newMode null, which setZoomMode ignores.
	    setZoomMode(newMode, true);
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
	    // Only the two mode keys restore the stored mode; releasing any other key leaves the
	    // temporary mode in place.
	    int keyCode = e.getKeyCode();
	    if (KeyEvent.VK_SHIFT == keyCode || KeyEvent.VK_CONTROL == keyCode)
		reapplyZoom();
	}
    };

    private List photoList;

    private ViewChangeListener viewListener = new ViewChangeListener()
    {

	public void onChanged(ZoomSnapshot snapshot)
	{
	    double zoom = photoView.getViewport().getZoomRatio();
	    updateZoom(zoom);

	    /* Emulate a mouse-entered event on the view. */
	    photoView.handleClick(new MouseEvent(leftPanel,
		    MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, 0, false));

	}

    };

    /**
     * Defines if we are currently adjusting the slider or not to disable the
     * ChangeListener.
     */
    private boolean adjustingSlider;

    private int disposeState = 0;

    public PhotoViewerPanel(ExpandedViewerSkin viewerUi)
    {
	this.viewerUi = viewerUi;
    }

    private void initButtons()
    {

	bestFitButton = viewerUi.getPanButton();
	fullSizeButton = viewerUi.getZoomInButton();
	fillWidthButton = viewerUi.getZoomOutButton();
	fillHeightButton = viewerUi.getZoomIntoButton();

	rotateClockwiseButton = viewerUi.getRotateButton2();
	rotateCounterClockwiseButton = viewerUi
		.getRotateCounterClockwiseButton();

	nextPhotoButton = viewerUi.getPreviousPhotoButton();
	previousPhotoButton = viewerUi.getNextPhotoButton();

	infoTable = new InfoTable(viewerUi.getInfoTable());

	ButtonGroup bg = new ButtonGroup();
	bg.add(bestFitButton);
	bg.add(fullSizeButton);
	bg.add(fillHeightButton);
	bg.add(fillWidthButton);

	buttonListener = new ActionListener()
	{

	    public void actionPerformed(ActionEvent e)
	    {
		if (e.getSource() == rotateClockwiseButton)
		{
		    rotate(90);
		    return;
		} else if (e.getSource() == rotateCounterClockwiseButton)
		{
		    rotate(-90);
		    return;
		} else if (e.getSource() == nextPhotoButton)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.goToPreviousPhoto();
		    return;
		} else if (e.getSource() == previousPhotoButton)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.goToNextPhoto();
		    return;
		}

		ZoomMode newMode = null;
		if (e.getSource() == bestFitButton)
		{
		    newMode = ZoomMode.PAN;

		} else if (e.getSource() == fullSizeButton)
		{
		    newMode = ZoomMode.ZOOM_IN;

		} else if (e.getSource() == fillWidthButton)
		{
		    newMode = ZoomMode.ZOOM_OUT;

		} else if (e.getSource() == fillHeightButton)
		{
		    newMode = ZoomMode.ZOOM_INTO_REGION;
		}

		setZoomMode(newMode, false);
	    }
	};

	bestFitButton.addActionListener(buttonListener);
	fullSizeButton.addActionListener(buttonListener);
	fillWidthButton.addActionListener(buttonListener);
	fillHeightButton.addActionListener(buttonListener);
	rotateClockwiseButton.addActionListener(buttonListener);
	rotateCounterClockwiseButton.addActionListener(buttonListener);
	nextPhotoButton.addActionListener(buttonListener);
	previousPhotoButton.addActionListener(buttonListener);

    }

    private void addPopupListener()
    {
	// setup popup listener
	if (null == popupListener)
	{
	    popupListener = new MouseAdapter()
	    {
		@Override
		public void mousePressed(MouseEvent e)
		{
		    // some platforms trigger the popup on press
		    if (true == e.isPopupTrigger())
			showPopupMenu(e, currentPanel);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
		    // others trigger it on release
		    if (true == e.isPopupTrigger())
			showPopupMenu(e, currentPanel);
		}
	    };
	}

	currentPanel.addMouseListener(popupListener);

    }

    private void showPopupMenu(MouseEvent me, JComponent host)
    {
	if (false == interactive)
	    return;

	// create the popup menu
	SkinPopupMenu popup = new SkinPopupMenu();
	// set the look and feel of the popup menu
	module.getSkinApi().getUtility().getSkinMenu().initializePopup(popup);
	// load up the menu items
	buildPopupMenu(popup, me.getX(), me.getY());
	// show the popup menu
	popup.show(host, me.getX(), me.getY());

    }

    /**
     * Rotate the image.
     * 
     * @param degrees
     *            The number of degrees to rotate.
     */
    public void rotate(int degrees)
    {
	rotateView(degrees, false);
    }

    /**
     * Rotates the view, and optionally saves the changes.
     * 
     * @param degrees
     *            The number of degrees to rotate.
     * @param save
     *            Save the changes
     */
    public void rotateView(int degrees, boolean save)
    {
	// call photo items rotation and set the properties
	photoItem.rotate(degrees);

	// get a handy reference to the properties
	Photo currProps = photoItem.getProperties();

	// save the rotation at the time of the request
	int deg = currProps.getInt("RotationDegree", -1);

	// Without saving, store the rotation on the matching list item
	if (false == save)
	    storeRotation(deg);

	// Rotate the item to the given degree
	rotateToDegree(deg);

	// commit the state
	if (true == save)
	{

	    SearchResults results = module.getCurrentSelector();
	    if (null != results)
	    {
		results.refreshItem(currentItem);
	    }
	}

	// Rotate the view panel
	rotateViewport(degrees);
    }

    private void storeRotation(int deg)
    {
	for (PhotoItem iter : (List<PhotoItem>) this.module.view.getCurrentView()
		.getItems())
	{
	    if (iter.getProperties().getDuid().equals(currentItem.getDuid()))
	    {
		iter.getProperties().setInt("RotationDegree", deg);
		break;
	    }
	}
    }

    /**
     * Rebuilds a throwaway PhotoItem for the current item and blocks until its reported rotation
     * equals deg. Each attempt attaches the item to the dynamic filter and then rejects it again,
     * so no extra item stays accepted. If the requested degree is never reported, this loops
     * forever on the calling thread.
     */
    private void rotateToDegree(int deg)
    {
	int delta;
	do
	{
	    // Uses the same constructor arguments as loadPhoto.
	    PhotoItem item = new PhotoItem(1, currentItem);
	    item.setBuildGraph(getBuildGraph());
	    // Listener that waits until the rotation is reported
	    RotationWaiter listener = new RotationWaiter();
	    item.getProperties().addListener(listener);
	    getDynamicFilter().annotate(item, "getInUpdateProperty",
		    "setOutSelectProperty");
	    getDynamicFilter().accepts(item);
	    item.start();

	    // will block until we get what we want
	    delta = listener.awaitRotation();

	    item.getProperties().removeListener(listener);
	    getDynamicFilter().rejects(item);

	} while (delta != deg);
    }

    /**
     * Build popup menu
     * 
     * @param popupMenu
     * @param x
     *            Click source x coordinate
     * @param y
     *            Click source y coordinate
     */
    private void buildPopupMenu(JComponent popupMenu, final int x, final int y)
    {

	SkinMenu skinMenu = module.getSkinApi().getUtility().getSkinMenu();

	// Define the listener for the menu item clicks
	ActionListener listener = new ActionListener()
	{
	    public void actionPerformed(ActionEvent e)
	    {
		Object source = e.getSource();
		if (source == bestFitItem)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.bestFit();

		} else if (source == zoom50Item)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.zoomToActualSize(0.5);

		} else if (source == zoom100Item)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.zoomToActualSize(1.0);

		} else if (source == zoom200Item)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.zoomToActualSize(2.0);

		} else if (source == zoomInItem)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.instantZoomIn(x, y);

		} else if (source == zoomOutItem)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.instantZoomOut(x, y);

		} else if (source == saveViewItem)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.saveView();

		} else if (source == saveReducedItem)
		{
		    List list = new LinkedList();
		    list.add(photoItem);
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.showList(list, false);

		} else if (source == downloadOriginalItem)
		{
		    List list = new LinkedList();
		    list.add(photoItem);
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.showList(list, true);

		} else if (source == propertiesItem)
		{
		    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
			    .getMenuController();
		    controller.showProperties(photoItem.getProperties());

		} else if (source == nextPhotoItem)
		    showNextPhoto();
		else if (source == previousPhotoItem)
		    showPreviousPhoto();
		else if (source == rotateClockwiseItem)
		    rotate(90);

		else if (source == rotateCounterClockwiseItem)
		    rotate(-90);

	    }
	};

	// Construct the menu items and add them to the menu
	bestFitItem = skinMenu.constructMenuItem("Photo.MenuItem.BestFit", null,
		listener, popupMenu, 0);
	zoom50Item = skinMenu.constructMenuItem("Photo.MenuItem.Zoom50", null,
		listener, popupMenu, 0);

	zoom100Item = skinMenu.constructMenuItem("Photo.MenuItem.Zoom100", null,
		listener, popupMenu, 0);

	zoom200Item = skinMenu.constructMenuItem("Photo.MenuItem.Zoom200", null,
		listener, popupMenu, 0);

	zoomInItem = skinMenu.constructMenuItem("Photo.MenuItem.ZoomIn", null,
		listener, popupMenu, 0);

	zoomOutItem = skinMenu.constructMenuItem("Photo.MenuItem.ZoomOut", null,
		listener, popupMenu, 0);

	skinMenu.addSeparator(popupMenu);

	// Rotate items appear only when the matching buttons are enabled, which the load listener does
	// once the photo is ready.
	if (rotateClockwiseButton.isEnabled())
	    rotateClockwiseItem = skinMenu.constructMenuItem(
		    "Photo.MenuItem.RotateClockwise", null, listener, popupMenu,
		    0);

	if (rotateCounterClockwiseButton.isEnabled())
	    rotateCounterClockwiseItem = skinMenu.constructMenuItem(
		    "Photo.MenuItem.RotateCounterClockwise", null, listener,
		    popupMenu, 0);

	skinMenu.addSeparator(popupMenu);

	// Only show next/ previous photo menu items when there is more than one
	// photo in the photo list
	boolean showNextPrevious = null != photoList && 1 < photoList.size();
	// showNextPrevious is true only when the list holds at least two photos.
	if (1 == (showNextPrevious ? 1 : 0))
	{
	    nextPhotoItem = skinMenu.constructMenuItem(
		    "Photo.MenuItem.NextPhoto", null, listener, popupMenu,
		    0);

	    previousPhotoItem = skinMenu.constructMenuItem(
		    "Photo.MenuItem.PreviousPhoto", null, listener, popupMenu,
		    0);

	    skinMenu.addSeparator(popupMenu);
	}

	saveViewItem = skinMenu.constructMenuItem("Photo.MenuItem.SaveView",
		null, listener, popupMenu, 0);
	saveViewItem.setEnabled(hasPhotoView());

	Class serviceClass = new WatermarkSettings().getClass();
	WatermarkSettings bs = (WatermarkSettings) getServiceLocator().getService(
		serviceClass);
	// Saving a reduced image and downloading the original are offered only when the builder
	// service is not restricted.
	if (false == bs.isEnabled())
	{
	    // Show the operations to retrieve images directly from the
	    // original location
	    saveReducedItem = skinMenu.constructMenuItem(
		    "Photo.MenuItem.SaveReducedImage", null, listener,
		    popupMenu, 0);

	    downloadOriginalItem = skinMenu.constructMenuItem(
		    "Photo.MenuItem.DownloadOriginal", null, listener,
		    popupMenu, 0);
	}

	skinMenu.addSeparator(popupMenu);
	propertiesItem = skinMenu.constructMenuItem("Photo.MenuItem.Properties",
		null, listener, popupMenu, 0);

    }

    /**
     * Set the zoom mode.
     * 
     * <p/>
     * With {@code saveMode} set the mode is only switched temporarily, so
     * that releasing the modifier key restores the stored mode.
     * 
     * @param mode
     *            The mode.
     */
    public void setZoomMode(ZoomMode mode, boolean saveMode)
    {

	// A null mode comes from keys or sources that map to no mode. A null view means no photo is
	// loaded yet.
	if (null == photoView || null == mode)
	    return;

	if (photoView.getMouseMode() == mode)
	    return;

	// Only a permanent change updates zoomMode. A temporary (key-held) mode leaves it as the value
	// that reapplyZoom restores.
	if (false == saveMode)
	    zoomMode = mode;

	photoView.setMouseMode(mode);
	selectModeButton(mode);

	/* emulate the mouse entering the view. */
	photoView.handleClick(new MouseEvent(leftPanel,
		MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, 0, false));

    }

    /**
     * Reapply the zoom mode.
     * 
     */
    public void reapplyZoom()
    {
	if (null == photoView)
	    return;

	boolean changed = zoomMode != photoView.getMouseMode();

	// A pan still in progress is ended with a synthetic button-1 release before the mode changes,
	// so the pan controller is not left dragging.
	if (true == photoView.getPanController().isPanning())
	    // release the active pan
	    photoView.handleClick(new MouseEvent(leftPanel,
		    MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 0, false,
		    MouseEvent.BUTTON1));

	photoView.setMouseMode(zoomMode);
	selectModeButton(zoomMode);

	// The synthetic mouse-entered event is sent only when the mode actually differs. This lets the
	// view refresh its mode-dependent state without duplicate events.
	if (true == changed)
	    /* emulate the mouse entering the view. */
	    photoView.handleClick(new MouseEvent(leftPanel,
		    MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, 0, false));

    }

    /**
     * Really load the photo
     * 
     * @return
     */
    protected boolean loadPhoto()
    {
	// Set up the photo view
	photoItem = new PhotoItem(1, currentItem);
	photoItem.setBuildGraph(getBuildGraph());
	photoView = (PhotoView) photoItem.getImageView();
	photoView.setInputEnabled(interactive);

	photoView.getViewport().setListener(module.getSelectionSync());
	photoView.setProgressView(progressBar);
	photoView.setOverlay(progressBar);

	photoView.getViewport().getState().setController(viewListener);

	DynamicFilter filter = getDynamicFilter();

	filter.annotate(photoView, "getInUpdateView",
		"setOutSelectView");
	filter.accepts(photoView);

	// Set up the photo item
	filter.annotate(photoItem, "getInUpdateProperty",
		"setOutSelectProperty");
	filter.accepts(photoItem);

	photoItem.start();
	photoView.start();

	// make sure that the rotate buttons have an initial enabled state
	rotateClockwiseButton.setEnabled(false);
	rotateCounterClockwiseButton.setEnabled(false);

	// setup a load listener, which will enable certain
	// controls in the GUI, such as the zoom slider
	loadListener = new EdtDispatcher()
	{
	    @Override
	    public void handle(Object object)
	    {
		// Late property events after disposal, or after the item is unloaded, are dropped.
		if (1 == disposeState || null == photoItem)
		    return;

		// Ignores callbacks from a listener belonging to an earlier photo. unloadPhoto and
		// loadPhoto replace loadListener, so only the newest listener acts.
		if (loadListener != this)
		    return;

		Photo properties = photoItem.getProperties();

		if (false == properties.isRotated())
		    return;

		// Rotation degree could be zero
		if (properties.getString("RotationDegree") == null)
		    return;

		// Metrics
		ViewMetrics metrics = photoView.getViewport().getModel();
		if (false == metrics.hasValidSize())
		    return;

		if ("NOT AVAILABLE".equals(properties.getName()))
		    return;

		if (true == interactive)
		{
		    // enable rotation
		    rotateClockwiseButton.setEnabled(true);
		    rotateCounterClockwiseButton.setEnabled(true);

		    viewerUi.getZoomSlider().setMaximum(MAX_ZOOM_PERCENT);
		}

		infoTable.showInfo(properties);

		// module.refreshSelection runs only on the first successful load after each unloadPhoto,
		// which resets ready.
		if (false == ready)
		{
		    // refresh the selection once the photo is ready
		    ready = true;
		    module.refreshSelection();

		}

	    }
	};

	photoItem.getProperties().addListener(loadListener);

	// Run the load listener once in case the properties are already there
	SwingUtilities.invokeLater(new Runnable()
	{

	    public void run()
	    {
		if (null != loadListener)
		    loadListener.onObject(null);
	    }
	});

	// Put the photo view on the drop target
	dropHolder.showPhoto(photoView);

	if (interactive)
	    // Enable the zoom slider when the photo view is ready
	    viewerUi.setZoomViewEnabled(true);

	// report success
	return true;
    }

    protected void unloadPhoto()
    {
	ready = false;

	dropHolder.showPhoto(null);

	// clean up the view and the item
	DynamicFilter filter = getDynamicFilter();

	if (null != photoView)
	{

	    // dereference the selector
	    photoView.getViewport().setListener(null);
	    filter.rejects(photoView);
	    photoView = null;
	}

	if (null != photoItem)
	{
	    // end the listener for this item
	    photoItem.getProperties().removeListener(loadListener);
	    // end this item
	    filter.rejects(photoItem);
	    photoItem = null;
	}
	// Clearing the listener also silences the pending invokeLater call from loadPhoto.
	loadListener = null;
    }

    /**
     * If the view is ready to be displayed or not.
     * 
     * @return true If ready.
     */
    public boolean isLoaded()
    {
	return ready;

    }

    public boolean hasPhotoView()
    {
	return null != photoView;
    }

    private void setupComponents()
    {
	dropHolder = new DropTargetHolder(viewerUi.getImagePanel());
	progressBar = createProgressBar(viewerUi.getStatusPanel());
	initButtons();
	setControlsEnabled(false);

	InstanceSlider slider = viewerUi.getZoomSlider();
	if (null != slider)
	{
	    zoomListener = new ZoomSliderListener();
	    slider.addChangeListener(zoomListener);
	    slider.setMinimum(0);
	    slider.setMaximum(MAX_ZOOM_PERCENT);
	    slider.setValue(0);

	}

	// Attach keyboard input handler
	module.controller.getPhotoView().getCurrentView().getScrollPane()
		.addKeyListener(keyListener);

	// Attach keyboard input handler to the thumbnail area
	ThumbnailPanel thumbPanel = module.controller.getPhotoView()
		.getThumbnailView();
	thumbPanel.container.addKeyListener(keyListener);
	thumbPanel.getScrollPane().addKeyListener(keyListener);

    }

    private void setControlsEnabled(boolean enabled)
    {
	// The best-fit button stands in for the whole control group, so repeated calls with the same
	// state do nothing.
	if (enabled == bestFitButton.isEnabled())
	    return;

	bestFitButton.setEnabled(enabled);
	fullSizeButton.setEnabled(enabled);
	fillWidthButton.setEnabled(enabled);
	fillHeightButton.setEnabled(enabled);
	rotateClockwiseButton.setEnabled(enabled);
	rotateCounterClockwiseButton.setEnabled(enabled);

	InstanceSlider slider = viewerUi.getZoomSlider();
	if (null != slider)
	    slider.setEnabled(enabled);

    }

    private void selectModeButton(ZoomMode mode)
    {
	if (ZoomMode.PAN == mode)
	    bestFitButton.setSelected(true);
	else if (ZoomMode.ZOOM_IN == mode)
	    fullSizeButton.setSelected(true);
	else if (ZoomMode.ZOOM_OUT == mode)
	    fillWidthButton.setSelected(true);
	else if (ZoomMode.ZOOM_INTO_REGION == mode)
	    fillHeightButton.setSelected(true);
    }

    public PhotoView getPhotoView()
    {
	return photoView;
    }

    public PhotoItem getPhotoItem()
    {
	return photoItem;
    }

    public synchronized void setPhotoList(final List list)
    {
	photoList = list;

	// The list is stored under the lock, but the button state is updated later on the EDT. It
	// changes only while interactive and only when it differs.
	SwingUtilities.invokeLater(new Runnable()
	{
	    public void run()
	    {
		// Enable only if there is more than one photo in the list
		boolean enabled = null != list && 1 < list.size();

		if (interactive && enabled != previousPhotoButton.isEnabled())
		{
		    previousPhotoButton.setEnabled(enabled);
		    nextPhotoButton.setEnabled(enabled);
		}
	    }
	});
    }

    public List getPhotoList()
    {
	return photoList;
    }

    public synchronized void showNextPhoto()
    {
	int idx = photoList.indexOf(currentItem);
	idx++;
	// Wraps to the first photo after the last. If currentItem is not in the list, indexOf gives
	// -1, so this starts at index 0.
	if (photoList.size() <= idx)
	    idx = 0;

	setCurrentItem((TreeItem) photoList.get(idx));
    }

    public synchronized void showPreviousPhoto()
    {
	int idx = photoList.indexOf(currentItem);
	idx--;
	// Wraps to the last photo before the first. If currentItem is not in the list, this also lands
	// on the last photo.
	if (idx < 0)
	    idx = photoList.size() - 1;

	setCurrentItem((TreeItem) photoList.get(idx));
    }

    /**
     * Get the photo.
     * 
     * @return The photo.
     */
    public TreeItem getCurrentItem()
    {
	return currentItem;
    }

    /**
     * Set the current item.
     * 
     * @param item
     *            The photo.
     */
    public synchronized void setCurrentItem(TreeItem item)
    {
	// check against the pending item
	if (null == pendingItem)
	{
	    // do nothing if we were told to load the current item.
	    if (null != currentItem && item.equals(currentItem))
		return;

	} else
	{
	    // do nothing if this item matches pending item
	    if (item.equals(pendingItem))
		return;

	}

	loadItem(item);
    }

    protected void loadItem(TreeItem item)
    {
	currentItem = item;

	// Unload must run before load: the old view and item are detached from the filter and their
	// listener removed before the new ones are created. pendingItem is cleared only after the
	// load.
	unloadPhoto();
	loadPhoto();

	pendingItem = null;
    }

    /**
     * Moves the view position to follow a rotation of the photo.
     * 
     * @param degrees
     *            The number of degrees to rotate.
     */
    public void rotateViewport(int degrees)
    {
	if (null == currentItem)
	    return;

	((ExpandedViewerController) module.getSkinFrame().getMenuController())
		.restoreSplitter();

	// Grab previous values for the view
	ZoomSnapshot snap = photoView.getViewport().getState()
		.getState();

	Rectangle2D.Double viewRegion = photoView.getViewport().getVisibleImage()
		.getRect();

	Point2D.Double dest = new Point2D.Double();
	ViewMetrics m = photoView.getViewport().getModel();

	// The old pan origin is mapped through the same rotation and fit transform the image gets. The
	// view then shows the same region after the rotation.
	Point2D.Double orig = new Point2D.Double(snap.panX, snap.panY);

	AffineTransform transform = TransformCache.rotationTransformFitted(
		degrees, true, (float) m.getFitRect().width,
		(float) m.getFitRect().height, m.getResolutionWidth(),
		m.getResolutionHeight());

	// Apply to the current top left corner
	transform.transform(orig, dest);
	snap.panX = dest.x;
	snap.panY = dest.y;

	// After rotating, the mapped origin is a different corner of the old view region. Subtracting
	// the region width (for 90) or height (for -90) turns it back into the top-left corner.
	if (90 == degrees)
	{
	    // Shift by the size of the view region
	    snap.panX -= viewRegion.getWidth();

	} else if (-90 == degrees)
	{
	    snap.panY -= viewRegion.getHeight();
	}

	// Reloading replaces photoView. The snapshot must be restored on the new viewport after
	// loadItem, not before it.
	loadItem(currentItem);
	photoView.getViewport().getState().setState(snap);

	return;
    }

    /**
     * Create the progress bar.
     * 
     * @param container
     *            The container for the Skin.
     * @return The progress bar.
     */
    private ProgressOverlayPanel createProgressBar(JPanel container)
    {
	// String painting is off, so the bar shows no text.
	ProgressOverlayPanel pb = new ProgressOverlayPanel(skinApi, container);
	pb.getProgressBar().setStringPainted(false);
	pb.addIconLabel(viewerUi.getQualityIndicator().getIcon());
	return pb;
    }

    /**
     * Whether a photo is currently being loaded.
     * 
     * @return True if busy.
     */
    public boolean isBusy()
    {
	return busy;
    }

    /**
     * Informs of zoom changes.
     * 
     * @param zoom
     *            The zoom value.
     */
    private void updateZoom(final double zoom)
    {
	// make sure we are invoked via EDT
	if (false == SwingUtilities.isEventDispatchThread())
	{
	    try
	    {
		SwingUtilities.invokeAndWait(new Runnable()
		{
		    public void run()
		    {
			try
			{
			    updateZoom(zoom);

			} catch (Exception exc)
			{
			    exc.printStackTrace();
			}
		    }
		});

	    } catch (Exception e)
	    {
		e.printStackTrace();
	    }
	    return;
	}

	// Update and display the zoomed percentage
	int displayValue = (int) Math.round(zoom * 100.0);
	String text = displayValue + "%";
	viewerUi.getZoomSliderLabel().setText(text);

	progressBar.setDoneValue(displayValue);

	// Update the slider without triggering user driven events
	InstanceSlider slider = viewerUi.getZoomSlider();
	if (null != slider)
	{
	    Dimension viewSize = photoView.getComponent().getSize();
	    double fitVal = photoView.getViewport().fitScale(
		    (int) viewSize.getWidth(), (int) viewSize.getHeight());
	    int intVal = (int) Math.round(fitVal * 100.0);

	    // adjustingSlider keeps ZoomSliderListener from reacting to these programmatic changes,
	    // which would otherwise feed back into controller.zoomToActualSize.
	    adjustingSlider = true;
	    // Adjust the slider's minimum value
	    slider.setMinimum(100 <= intVal ? 100 : intVal);

	    // The maximum grows past MAX_ZOOM_PERCENT when the view is zoomed further, so setValue is
	    // not clamped.
	    if (displayValue > slider.getMaximum())
		// Adjust the maximum value if necessary
		slider.setMaximum(displayValue);
		
	    // Set the slider value
	    if (slider.getValue() != displayValue)
		slider.setValue(displayValue);

	    adjustingSlider = false;
	}

	viewerUi
		.getSkinFrame()
		.getSkinContentPane()
		.resizeComponents(
			viewerUi.getZoomSliderLabel().getParent());
    }

    @Override
    protected ExecutionContext createStateMachine()
    {
	return new LoadingState(this);
    }

    @Override
    public void destroy()
    {
	// Double-checked transition to disposeState 1 under the lock. A second call that sees 1
	// returns before super.destroy(). The load listener also checks this value and stops reacting
	// once disposal has started.
	if (0 == disposeState)
	{
	    synchronized (this)
	    {
		if (0 == disposeState)
		{
		    disposeState = 1;
		}
	    }
	} else if (1 == disposeState)
	{
	    // Already being disposed
	    return;
	}
	super.destroy();

	// Detach callback for keyboard input
	module.controller.getPhotoView().getCurrentView().getScrollPane()
		.removeKeyListener(keyListener);

	// Detach callback for keyboard input from the thumbnail area
	ThumbnailPanel thumbPanel = module.controller.getPhotoView()
		.getThumbnailView();
	thumbPanel.container.removeKeyListener(keyListener);
	thumbPanel.getScrollPane().removeKeyListener(keyListener);

	// clean up any button listeners
	bestFitButton.removeActionListener(buttonListener);
	fullSizeButton.removeActionListener(buttonListener);
	fillWidthButton.removeActionListener(buttonListener);
	fillHeightButton.removeActionListener(buttonListener);

	rotateClockwiseButton.removeActionListener(buttonListener);
	rotateCounterClockwiseButton.removeActionListener(buttonListener);

	viewerUi.getZoomSlider().removeChangeListener(zoomListener);

	MemoryUtil.releaseAll(new Object[] { leftPanel, progressBar, dropHolder });
	leftPanel = null;
	photoItem = null;
	progressBar = null;
	dropHolder = null;
	currentItem = null;
	bestFitButton = null;
	photoView = null;
	skinApi = null;
	viewerUi = null;
	progressBar = null;
	module = null;
	fullSizeButton = null;
	fillHeightButton = null;
	fillWidthButton = null;
    }

    /**
     * Set the component to be interactive or not.
     * 
     * <p/>
     * If the component is not interactive it means the user cannot interact
     * with the buttons and the photo view is not able to respond to mouse
     * events.
     * 
     * @param isInteractive
     *            Set to true for interactive, else false.
     */
    public void setInteractive(boolean isInteractive)
    {
	if (isInteractive == interactive)
	    return;

	interactive = isInteractive;
	setControlsEnabled(interactive);

	// Only enable previous/next if there is more than one photo
	boolean enabled = interactive && null != photoList
		&& 1 < photoList.size();
	previousPhotoButton.setEnabled(enabled);
	nextPhotoButton.setEnabled(enabled);

	viewerUi.setZoomViewEnabled(isInteractive);

	PhotoView photoView = getPhotoView();
	if (null != photoView)
	    photoView.setInputEnabled(interactive);

	if (interactive)
	{
	    AbstractButton buttons[] = new AbstractButton[] { bestFitButton,
		    fullSizeButton, fillWidthButton, fillHeightButton };

	    // re-fire the change listeners of the selected mode button
	    for (int idx = 0; idx < buttons.length; ++idx)
	    {
		AbstractButton button = buttons[idx];
		if (button.isSelected())
		{
		    ChangeEvent ev = new ChangeEvent(button);
		    ChangeListener freckin_frackin[] = button.getChangeListeners();
		    for (int jdx = 0; jdx < freckin_frackin.length; ++jdx)
		    {
			ChangeListener frackin = freckin_frackin[jdx];
			frackin.stateChanged(ev);
		    }

		    break;
		}
	    }
	}
    }

    /**
     * Table showing information about the current image.
     * <p/>
     * The table has one column with a custom cell renderer and never shows the
     * column header. Rows represent key-value pairs.
     * 
     */
    private class InfoTable
    {

	private final InstanceTable table;

	public InfoTable(InstanceTable table)
	{
	    this.table = table;
	    this.table.setModel(new InfoTableModel());
	    this.table.getTableHeader().setVisible(false);
	    this.table.setShowGrid(false);
	    this.table.setIntercellSpacing(new Dimension(0, 0));
	    this.table.setCellSelectionEnabled(false);
	    this.table.setBorder(null);
	    ToolTipManager.sharedInstance().registerComponent(this.table);

	    TableColumnModel tcm = this.table.getColumnModel();
	    TableColumn tc = tcm.getColumn(0);
	    tc.setCellRenderer(new InfoCellRenderer());
	}

	public void showInfo(Photo photo)
	{
	    InfoTableModel model = (InfoTableModel) table.getModel();
	    model.updateInfo(photo);
	}

	/**
	 * Custom renderer for displaying key-value pairs.
	 * 
	 */
	private class InfoCellRenderer extends DefaultTableCellRenderer
	{

	    private static final int MAX_LABEL_LENGTH = 28;

	    /**
	     * String representation: {@code "<html><code>&lt;b&gt;Name :
	     * &lt;/b&gt;MyImage.jpg</code></html>"}.
	     * 
	     */
	    @Override
	    public Component getTableCellRendererComponent(JTable table,
		    Object value, boolean isSelected, boolean hasFocus, int row,
		    int column)
	    {
		// apply the default rendering first
		super.getTableCellRendererComponent(table, value, isSelected,
			hasFocus, row, column);
		if (value instanceof InfoRow)
		{
		    // We expect data to be InfoRow objects
		    InfoRow data = (InfoRow) value;
		    // Truncate the metadata title and value down to the
		    // max allowed amount
		    String label = data.name + " : ";
		    int labelLength = label.length();
		    String val = data.value;

		    setToolTipText(val);

		    // Values are cut only when the label alone fits in MAX_LABEL_LENGTH but label plus
		    // value does not. For example, a 10-character label gets the first 14 characters of
		    // the value plus "...". The full value remains in the tooltip.
		    if (null != val && MAX_LABEL_LENGTH >= labelLength && MAX_LABEL_LENGTH < labelLength
			    + val.length())
			val = val.substring(0, MAX_LABEL_LENGTH
				- labelLength - 4)
				+ "...";

		    StringBuilder builder = new StringBuilder();
		    builder.append("<html>").append("<b>").append(label)
			    .append("</b>").append(val).append("</html>");
		    setText(builder.toString());
		}
		return this;
	    }
	}

	private class InfoTableModel extends DefaultTableModel
	{

	    /**
	     * One cell per row which may contain any number of
	     * characters/spaces.
	     * 
	     */
	    @Override
	    public int getColumnCount()
	    {
		return 1;
	    }

	    /**
	     * Cells are not editable.
	     * 
	     */
	    @Override
	    public boolean isCellEditable(int row, int column)
	    {
		return false;
	    }

	    /**
	     * Fill the rows from the properties of the given photo.
	     * 
	     * @param photo
	     *            The photo properties.
	     */
	    public void updateInfo(Photo photo)
	    {
		// The rows are rebuilt from scratch on every call. Rows that are zero or missing, such as
		// dimensions and date, are left out, so the row count varies.
		dataVector.removeAllElements();

		// Add all metadata properties, in the desired display order
		addRow(
			module.getLocalizedText(SkinLocalePhoto.dvNameKey),
			photo.getString("Name"));

		// Add handy description of the image encoding type
		addRow(module.getLocalizedText(SkinLocalePhoto.dvTypeKey),
			photo.getString("Encoding"));

		// Add handy description of the image size
		String size = Toolbox.bytesToDisplay(
			photo.getLongOrZero("Size [Bytes]"), " bytes", " KB",
			" MB");
		addRow(module.getLocalizedText(SkinLocalePhoto.dvSizeKey), size);

		int width = photo.getIntOrZero("Width [Pixels]");
		int height = photo.getIntOrZero("Height [Pixels]");

		// Add handy description for width x height of image
		if (0 != width && 0 != height)
		{
		    String dimensions = width + " x " + height;
		    addRow(module.getLocalizedText(SkinLocalePhoto.dvDimensionsKey),
			    dimensions);
		}

		// Add handy description of the image date field
		String date = photo.getString("Date/Time");
		// The information may be missing
		if (null == date)
		{
		    long modDate = photo.getLongOrZero("DateModified");
		    if (0 != modDate)
			date = DateFormat.getDateTimeInstance().format(
				new Date(modDate));
		}
		if (null != date)
		    addRow(module.getLocalizedText(SkinLocalePhoto.dvDateKey), date);

		fireTableRowsUpdated(0, dataVector.size());
	    }

	    private void addRow(String key, String value)
	    {
		// get the rows in rowData (easier to build up than a
		// vector)
		Object rowData[] = new Object[] { new InfoRow(key, value) };
		// convert the row (array) into a vector
		Vector row = convertToVector(rowData);
		// finally add the row-vector to the datavector
		dataVector.add(row);
	    }
	}

	/**
	 * Holder for two Strings, name of the attribute and its value.
	 * 
	 */
	private class InfoRow
	{

	    private final String name;
	    private final String value;

	    public InfoRow(String name, String value)
	    {
		this.name = name;
		this.value = value;
	    }
	}
    }

    public class DropTargetHolder implements Destroyable
    {

	private Vector /* DropTarget[] */dropTargets = new Vector();
	private DropTargetListener dropListener = new DropHandler();
	private int dropActions = DnDConstants.ACTION_COPY_OR_MOVE;
	private JPanel panel;

	/**
	 * Pressing on the photo tells the thumbnail list that it lost focus.
	 */
	private MouseListener panelMouseListener = new MouseAdapter()
	{
	    @Override
	    public void mousePressed(MouseEvent ev)
	    {
		// Ensure that the list of thumbnails knows we are no longer
		// focused on selections
		module.view.getCurrentView().onFocusLost();
	    }
	};

	public DropTargetHolder(JPanel panel)
	{
	    this.panel = panel;

	    // The drop target is registered on the image panel itself, so drops still work while the
	    // photo component is being swapped.
	    DropTarget targ = new DropTarget(this.panel, dropActions,
		    dropListener, true);
	    dropTargets.add(targ);
	}

	/**
	 * Show the photo.
	 * 
	 * @param photoView
	 *            The photo view.
	 */
	public void showPhoto(final PhotoView photoView)
	{
	    // Must be triggered by EDT
	    if (false == SwingUtilities.isEventDispatchThread())
	    {
		try
		{
		    SwingUtilities.invokeLater(new Runnable()
		    {
			public void run()
			{
			    try
			    {
				showPhoto(photoView);

			    } catch (Exception exc)
			    {
				exc.printStackTrace();
			    }

			}
		    });

		} catch (Exception e)
		{
		    e.printStackTrace();
		}
		return;
	    }

	    // Null means we just want to clear the dynamic view
	    if (null == photoView)
	    {
		if (0 < panel.getComponentCount())
		{
		    Component comp = panel.getComponent(0);
		    if (null != comp)
		    {
			// Make sure we no longer listen for mouse events
			comp.removeMouseListener(panelMouseListener);
			comp.removeMouseListener(popupListener);
		    }

		    panel.removeAll();
		}

		// Nothing more to do
		return;
	    }

	    InstancePanel instancePanel = (InstancePanel) photoView
		    .getComponent();

	    // Update the photoView to fill up its parent
	    instancePanel.setVisible(false);
	    ComponentBounds bounds = instancePanel.getComponentBounds();
	    bounds.setX("0");
	    bounds.setY("0");
	    bounds.setWidth("Parent.Width");
	    bounds.setHeight("Parent.Height");

	    instancePanel.getFrameComponent().setSkinBounded(true);

	    panel.removeAll();
	    panel.add(instancePanel);
	    instancePanel.setVisible(true);

	    // Make the panel act as current panel for popup menu
	    currentPanel = instancePanel;
	    addPopupListener();

	    // Clicking the photo clears the thumbnail list focus
	    instancePanel.addMouseListener(panelMouseListener);

	    if (interactive)
	    {
		setControlsEnabled(true);
	    }

	    // A new view starts in its own mouse mode, so the stored zoomMode is applied again.
	    reapplyZoom();

	    viewerUi.getSkinFrame().getSkinContentPane()
		    .resizeComponents(viewerUi.getViewerContainer());

	}

	public void destroy()
	{
	    panel.setDropTarget(null);
	    MemoryUtil.releaseAll(new Object[] { dropListener, dropTargets });
	}

	class DropHandler implements DropTargetListener
	{

	    private boolean hasSupportedFlavor(DropTargetDragEvent ev)
	    {
		return (ev.isDataFlavorSupported(ListTransferable.LIST_FLAVOR));
	    }

	    private DataFlavor getTransferFlavor(DropTargetDropEvent ev)
	    {
		DataFlavor flavor = null;

		// Only local transfers of the list flavor are accepted. Anything else yields null and the
		// drop is rejected.
		if (ev.isLocalTransfer() == true
			&& ev.isDataFlavorSupported(ListTransferable.LIST_FLAVOR))
		{
		    flavor = ListTransferable.LIST_FLAVOR;
		}
		return flavor;
	    }

	    private boolean isDragAcceptable(DropTargetDragEvent ev)
	    {

		if (false == hasSupportedFlavor(ev))
		{
		    if (null != PhotoSettings.FIELD_C)
			DebugLog.log(PhotoSettings.FIELD_C,
				"isDragOk data flavor is not supported");
		    return false;
		}

		// Check the action
		int action = ev.getDropAction();
		if ((action & dropActions) == 0)
		{
		    if (null != PhotoSettings.FIELD_C)
			DebugLog.log(PhotoSettings.FIELD_C, "isDragOk: Unsupported action"
				+ DebugLog.actionToString(action));
		    return false;
		}

		return true;
	    }

	    public void dragEnter(DropTargetDragEvent ev)
	    {

		if (false == isDragAcceptable(ev))
		    ev.rejectDrag();
		else
		    ev.acceptDrag(ev.getDropAction());
	    }

	    public void dragOver(DropTargetDragEvent ev)
	    {

		if (false == isDragAcceptable(ev))
		    ev.rejectDrag();
		else
		    ev.acceptDrag(ev.getDropAction());
	    }

	    public void dropActionChanged(DropTargetDragEvent ev)
	    {

		if (false == isDragAcceptable(ev))
		    ev.rejectDrag();
		else
		    ev.acceptDrag(ev.getDropAction());
	    }

	    public void dragExit(DropTargetEvent ev)
	    {
	    }

	    public void drop(DropTargetDropEvent ev)
	    {
		// Check flavor
		DataFlavor flavor = getTransferFlavor(ev);
		if (flavor == null)
		{
		    ev.rejectDrop();
		    return;
		}

		if ((ev.getSourceActions() & dropActions) == 0)
		{
		    ev.rejectDrop();
		    return;
		}

		Object obj = null;
		try
		{
		    // Acknowledge that we accept the drop
		    ev.acceptDrop(dropActions);

		    // Get the data, check for nullity
		    Transferable tr = ev.getTransferable();
		    obj = tr.getTransferData(flavor);

		    // Bail out if we cannot have our way with it
		    if (obj == null)
			throw new NullPointerException();

		} catch (Throwable ex)
		{
		    System.err.println("Couldn't get transfer data: "
			    + ex.getMessage());
		    ex.printStackTrace();
		    ev.dropComplete(false);
		    return;
		}

		// The object should be a list
		if (obj instanceof List)
		{
		    List content = (List) obj;
		    // Only the first element is used; it is read as an index into the controller's photo
		    // items. An empty list throws here after acceptDrop.
		    Object element = content.get(0);

		    // We expect an integer index into the photo items
		    if (element instanceof Integer)
		    {
			List photoItems = module.controller.getPhotoView()
				.getCurrentView().getItems();
			int idx = ((Integer) element).intValue();
			// Out-of-range indices are ignored, but the drop is still reported as complete.
			if (idx > -1 && idx < photoItems.size())
			{
			    // Show the correct photo in the viewer
			    PhotoItem item = (PhotoItem) photoItems.get(idx);
			    setCurrentItem(item.getProperties().getData());
			}

			ev.dropComplete(true);
			return;

		    } else
		    {
			// We have rejected the drop
			ev.dropComplete(false);
			return;
		    }

		} else
		{
		    // We have rejected the drop
		    ev.dropComplete(false);
		    return;
		}
	    }
	}
    }

    private class LoadingState extends StateMachine
    {

	public LoadingState(BaseComponent owner)
	{
	    super(owner);

	}

	@Override
	public State getInitState()
	{
	    try
	    {
		// If no viewer is available, setup is skipped and the default initial state is returned.
		// module and the components then stay null.
		if (false == viewerUi.isLoaded())
		    return super.getInitState();

		leftPanel = (JPanel) viewerUi.getLeftSplitter()
			.getLeftComponent();

		skinApi = (SkinAPI) PhotoViewerPanel.this.getServiceLocator()
			.getService(SkinAPI.class);
		module = (PhotoPanel) PhotoViewerPanel.this.getServiceLocator()
			.getService(new PhotoPanel().getClass());
		setupComponents();

		viewerUi.setZoomViewEnabled(false);

	    } catch (Exception exc)
	    {
		exc.printStackTrace();
		return State.halted;
	    }

	    return super.getInitState();
	}
    }

    private static class RotationWaiter implements ObjectListener
    {
	private int rotation = -1;

	/**
	 * Records the rotation from any Photo report. It wakes the waiter only when the value is not
	 * -1, which is the "not yet known" marker shared with awaitRotation.
	 */
	public synchronized void onObject(Object object)
	{
	    if (object instanceof Photo)
	    {
		this.rotation = ((Photo) object)
			.getInt("RotationDegree", -1);
		if (-1 != this.rotation)
		    notify();
	    }
	}

	/**
	 * Blocks the calling thread until a report with a non-negative "RotationDegree" arrives. An
	 * interrupt is printed and the wait resumes, so this method only returns once a rotation has
	 * been reported.
	 */
	public synchronized int awaitRotation()
	{
	    while (-1 == this.rotation)
	    {
		try
		{
		    wait();
		} catch (InterruptedException inte)
		{
		    inte.printStackTrace();
		}
	    }

	    return this.rotation;
	}
    }

    /**
     * Zoom slider listener.
     * 
     * 
     */
    private class ZoomSliderListener implements ChangeListener
    {
	public void stateChanged(ChangeEvent e)
	{
	    // Programmatic slider updates from updateZoom and changes made with no photo loaded are
	    // ignored.
	    if (true == adjustingSlider || null == photoView)
		return;

	    InstanceSlider slider = viewerUi.getZoomSlider();
	    int value = slider.getValue();
	    ExpandedViewerController controller = (ExpandedViewerController) viewerUi
		    .getMenuController();
	    float zoomFactor = value / 100.0f;

	    // ignore changes below float precision
	    if (0.009 < Math
		    .abs(zoomFactor - photoView.getViewport().getZoomRatio()))
		controller.zoomToActualSize(zoomFactor);

	    return;

	}
    }

}
