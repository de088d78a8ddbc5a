package qnext.external.services.sphoto.view.zoom;

import qnext.external.services.sphoto.core.PhotoSettings;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import qnext.external.services.common.data.reference.SoftEntry;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImagePyramid;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.RenderTarget;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.image.TileId;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.buffer.ThumbnailBounds;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.ItemPainter;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.skin.PhotoViewSkin;
import qnext.external.services.sphoto.client.RoiViewer.BooleanPair;
import qnext.external.services.sphoto.model.PhotoViewItem;
import qnext.external.services.sphoto.model.PhotoViewItemWithImage;

/**
 * 
 * This component implements the logic of displaying and zooming images in the Photo application.
 * 
 */
public class PhotoView extends PhotoItemView implements ItemPainter, Destroyable {

	/** A key for the hint */
	private static final String TOOLTIP_KEY = "IDS_PH_CLN_ZW_TOT_HINT";
	
	/** This pageImage is used for caching display state */
	private ScaledRect pageImage;

	/** The size of the widget */
	private Dimension size = new Dimension(0, 0);
	
	/** The viewport is used for image zoom */
	private ZoomController viewport = new ZoomController(this);

	/** The zoomController is used to update the viewport when the mouse zooms in and out on the image */
	private PanTool zoomController = new PanTool(this, viewport);
	
	/**
	 * Handles left-button presses and drags when the mouse mode is PAN; it moves the view through
	 * the shared viewport.
	 */
	private PanController panController = new PanController(this, viewport);
	
	/** The cursor manager keeps track of the mouse zoom state. */
	private CursorManager mouseState;
	/**
	 * While false, both handleClick and handleDrag return at once, so no zoom, pan or cursor
	 * change happens.
	 */
	private boolean inputEnabled = true;
	
	/** The set of listeners */
	private ListenerSet listeners = new ListenerSet();
    
	/**
	 * The listeners are other ItemPainters who don't necessarily need to be inside this stacking context.  This can be used 
	 * to paint items on top of this photo.
	 */
	public void addListener(ItemPainter item) {
		listeners.add(item);
	}
	public void removeListener(ItemPainter item) {
		listeners.remove(item);
	}
	
	/**
	 * Every method except clearAll locks on the listener set itself, so painting and changes from
	 * other threads never interleave.
	 */
	protected class ListenerSet {
		
		private HashSet listeners = new HashSet();
		
		public void add(ItemPainter p) {
			synchronized (listeners) {
				listeners.add(p);
			}
		}
		public void remove(ItemPainter p) {
			synchronized (listeners) {
				listeners.remove(p);
			}
		}
		
		public void clearAll() {
			synchronized (listeners) {
				listeners.clear();
			}
			// After this the inner set is null, so a later add, remove or paintAll on this
			// instance throws a NullPointerException.
			listeners = null;
		}
	
		public void paintAll(Graphics g) {
			synchronized (listeners) {
				Iterator i = listeners.iterator();
				// The lock is held across every paintItem call, so a listener must not add or
				// remove listeners from inside its paint.
				while (true == i.hasNext()) {
					((ItemPainter)(i.next())).paintItem(g);
				}
			}
		}
	}
	
	/** Support FPS logging for developers */
	private static final boolean debugDump = false;
	private long frameCount;
	private long lastFpsTime;
	
	/**
	 * Creates a photo viewer for the given skin and object.
	 */
	public PhotoView(PhotoViewSkin skin, Photo photo) {
		// The tooltip lookup below needs the component and skin that the superclass sets up.
		super(skin, photo);
		
		String tooltip = skin.getSkinApi().getSkin().findStringTableEntry(TOOLTIP_KEY);
		if (null != tooltip && 0 < tooltip.length()) {
			this.getComponent().setToolTipText(tooltip);
		}

		// A failure while wiring input is printed and swallowed, so the view is still built but
		// may not respond to the mouse.
		try {
			setupInputListeners();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupInputListeners() {
		// The cursor manager must exist before any mouse event arrives, because both handlers read
		// its mode.
		mouseState = new CursorManager(this);
		addListener(zoomController);			
		// Every button event, including enter and exit, goes to handleClick, which branches on the
		// event id.
		getComponent().addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) { handleClick(e); }
			public void mousePressed(MouseEvent e) { handleClick(e); }
			public void mouseReleased(MouseEvent e) { handleClick(e); }
			public void mouseEntered(MouseEvent e) { handleClick(e); }
			public void mouseExited(MouseEvent e) { handleClick(e); }
		});
		getComponent().addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) { handleDrag(e); }
			public void mouseMoved(MouseEvent e) { handleDrag(e); }
		});
	}
	
	@Override
	protected void onResize(Dimension d) {	
		// A zero-sized resize is skipped, so a hidden or collapsed widget keeps its current zoom.
		if (0. != d.getWidth() && 0. != d.getHeight()) {
			viewport.resetZoom();
		}
	}

	private void updatePreview(ImageHolder image, ScaledRect sr) {
		if (image instanceof PhotoViewItem) {
			PhotoViewItem item = (PhotoViewItem)image;
			ThumbnailBounds ss = item.getTarget();
			ss.setWidth(sr.getScale());
			ss.setHeight(sr.getScale());
			Span span = item.getSource();
			if (null != overlay) {
				overlay.onChanged(ss);
			}
			if (null != progressListener) {
				progressListener.updateProgress(span);
			}
		}
	}
	
	/** Update the FPS if it has been at least a second since the last update */
	private void updateFps() {
		frameCount++;
		long t = System.currentTimeMillis();
		long d = (t - lastFpsTime) / 1000;
		// Logs only when the clock is within the first 10 ms of a second and more than one whole
		// second has passed since the last log. For example, with 130 frames over d = 2 seconds it
		// logs fps 65.
		if (10 > (t % 1000) && 1 < d) {
			if (0 != lastFpsTime) DebugLog.log("diffSec: " + d + "   fps: " + (frameCount / d));
			lastFpsTime = t;
			frameCount = 0;
		}
	}
	
	protected BufferedImage renderImage(Graphics g) {
		
		ImageHolder image = super.getCurrentImage();
		JComponent widget = getComponent();
		int width = widget.getWidth();
		int height = widget.getHeight();
		
		// With no image, the viewport is still told to push its state so that it stays consistent;
		// nothing is drawn.
		if (null == image) {
			image = null;
			viewport.pushImageToView();
			return null;
		}
		if (null == image.getImageBuffer()) {
			return null;
		}

		ScaledRect imageScaledRect = image.getLayer();

		// Get the visible region.
		ScaledRect visibleSR = viewport.getVisibleImage();
		
		// Align the image with the visible region at the model's aspect ratio.
		Rectangle2D.Double aspectRectangle= ImageScaling.aspectRectangle(viewport.getModel().getScale());
		ScaledRect target = new ScaledRect();		
		ImageScaling.alignTile(visibleSR, aspectRectangle, imageScaledRect, target);
		cacheImage(target);

		// Update the progress components if it is an update to the output of a service.
		updatePreview(image, target);

		Rectangle2D.Double targetRegion = target.getRect();
		// Transform the target region to the current screen scale.
		int viewScale = viewport.getState().getScreenScale();
		// The output size is the target region size times the screen scale. For example, a width
		// of 0.5 at scale 800 gives 400 pixels.
		int vopx = (int)Math.round(targetRegion.getWidth() * viewScale);
		int vopy = (int)Math.round(targetRegion.getHeight() * viewScale);
		int x = 0, y = 0;
		
		Graphics splotchOnMyWall = g;
		// A null Graphics means a capture call: the image is built offscreen and returned without
		// being drawn or centred.
		boolean notInPaintMethod = (null == g); 
		BufferedImage bi = new BufferedImage(vopx, vopy, BufferedImage.TYPE_INT_RGB);
		Graphics igc = bi.getGraphics();
		
		if (false == notInPaintMethod) {
			// Centres the rendered image in the widget. For example, a 1000 pixel wide widget and
			// a 400 pixel wide image give x = 300.
			x = (width-vopx)>>1;
			y = (height-vopy)>>1;
		}
		
		// Render raster
		Map tiles = null;
		// Only the reference is read under the lock; setImageHolder replaces the whole map instead
		// of changing it, so iterating this snapshot is not disturbed by new tiles.
		synchronized (this) {
			tiles = cachedTiles;
		}
		for (Map.Entry e : (Set<Map.Entry>)(tiles.entrySet())) {
			SoftEntry entry = (SoftEntry)e.getValue(); 
			if (null != entry) {
				PhotoViewItemWithImage tile = (PhotoViewItemWithImage)entry.get();
				if (null != tile) {
					drawTile(igc, tile, entry);
				}
			} 			
	    }

		igc.dispose();
		// The zoom tool is given the same offset used for drawing, so that its mouse coordinates
		// match the centred image.
		zoomController.setMouseOffset(x, y);

		if (false == notInPaintMethod) splotchOnMyWall.drawImage(bi, x, y, null);
		return bi;
	}
	/** Cached tiles that are being rendered. */
	private Map cachedTiles = new TreeMap();
	/** The kind of slice that is currently chosen */
	private byte selectedKind;
	private ImagePyramid document;

	/**
	 * Each tile is drawn scaled into the output so that the pyramid layer it came from lines up
	 * with the visible region.
	 */
	private void drawTile(Graphics g, PhotoViewItemWithImage tile, SoftEntry entry) {
		
		ImageHolder image = tile;
		if (null != image) {
			
			RenderTarget target = image.getImageBuffer().toRenderTarget();
			ScaledRect imageScaledRect = image.getLayer();

			Rectangle2D.Double imageRegion = imageScaledRect.getRect();
			// Get the visible region.
			ScaledRect visibleSR = viewport.getVisibleImage();
			Rectangle2D.Double visible = visibleSR.getRect();
		
			TileId source = tile.getImageSource();
			
			boolean intersect = visibleSR.getRect().intersects(imageScaledRect.getRect());
			// Tiles outside the visible region are not drawn and no longer need to be held strongly.
			if (false == intersect) {
				// Tiles outside the view stay cached only through a soft reference, so the garbage
				// collector may reclaim them.
				entry.setStrongRef(false);
				return;
			}
			{
				byte kind = source.getLayer();
				// Layer 0 and the most recently loaded layer stay strongly held. Other layers are
				// drawn only while their span is still in progress (end differs from current);
				// once it is finished they are skipped.
				if (0 == kind || kind == selectedKind) {
					entry.setStrongRef(true);
				}
				else {
					entry.setStrongRef(false);
					if (image instanceof PhotoViewItem) {
						Span span = ((PhotoViewItem)image).getSource();
						if (0 != ((span.getEnd() == (span.getCurrent()) ? 0 : 1)));
						else return;
					}
				}
			}
			
			// Transform the target and visible regions to the current screen scale.
			int viewScale = viewport.getState().getScreenScale();
			int channels = imageScaledRect.getScale();
			int layerWidth = (int)Math.round(imageRegion.getWidth() * channels);
			int layerHeight = (int)Math.round(imageRegion.getHeight() * channels);
			
			byte columns = document.getParams().getTilesX(source.getLayer());
			byte rows = document.getParams().getTilesY(source.getLayer());
			// The full layer size in screen units uses the longer side times its tile count. For
			// example, a 512x384 layer with 4 columns gives 2048.
			int fullScreenScale = (layerHeight < layerWidth) ? (layerWidth * columns) : (layerHeight * rows);
			// This factor maps layer pixels to output pixels. For example, viewScale 1024 over
			// 2048 gives 0.5.
			double screenScale = (double) viewScale / fullScreenScale;
			
			int virtualScreenWidth = (int)Math.round(layerWidth * screenScale);
			int virtualScreenHeight = (int)Math.round(layerHeight * screenScale);
	
			// Position the image
			int x = -(int)(visible.getX() * channels * screenScale);
			int y = -(int)(visible.getY() * channels * screenScale);
			int X = x, Y = y;
			// Position the tile on top of the pyramid.
			int tx = 0, ty = 0;
			int cx = source.getX(), cy = source.getY();
			// The tile grid position is rotated by the configured angle. For 90 and 270 the rows
			// and columns swap axes, and any other value leaves only the base offset.
			switch (getImageSettings().getRotation()) {
			case 0:
				X += virtualScreenWidth * cx;
				Y += virtualScreenHeight * cy;
				break;
			case 90:
				X += virtualScreenWidth * (rows - cy - 1);
				Y += virtualScreenHeight * cx;
				break;
			case 180:
				X += virtualScreenWidth * (columns - cx - 1);
				Y += virtualScreenHeight * (rows - cy - 1);
				break;
			case 270:
				X += virtualScreenWidth * cy;
				Y += virtualScreenHeight * (columns - cx - 1);
				break;
			default:
				break;
			}
			
			int sw = target.getBufferedImage().getWidth();
			int sh = target.getBufferedImage().getHeight();
			target.drawBufferRegion(g, tx, ty, sw, sh, X, Y, virtualScreenWidth, virtualScreenHeight, null);
		}
	}
	
	public BufferedImage captureImage() {
		return renderImage(null);
	}

	@Override
	public void paintContent(Graphics g) {	
		
		// Nothing can be rendered if the zoom level is not set yet.
		if (-1 == viewport.getState().getZoom() || false == getImageSettings().hasValidSize()) return;

		renderImage(g);
		
		JComponent c = getComponent();
		int w = c.getWidth();
		int h = c.getHeight();
		// The size is recorded after rendering, so it holds the dimensions used for the most
		// recent paint.
		size.setSize(w, h);
		
		// Listeners paint after the photo, so they appear on top of it.
		listeners.paintAll(g);
	}

	/**
	 * Registers a loaded tile for rendering and requests a repaint.
	 */
	@Override
	public void setImageHolder(ImageHolder image) {
		if (image instanceof PhotoViewItemWithImage) {
			PhotoViewItemWithImage tile = (PhotoViewItemWithImage)image;
			ImagePyramid pyramid = tile.getThumbnail();
			// The first pyramid seen is kept for the rest of the view's life; tiles from later
			// pyramids do not replace it.
			if (null != pyramid && null == document) {
				document = pyramid;
			}
			TileId source = tile.getImageSource();
			// The layer of the newest tile becomes the selected one, so drawTile keeps only that
			// layer and layer 0 strongly held.
			selectedKind = source.getLayer();
			SoftEntry entry = new SoftEntry(tile);
			entry.setStrongRef(true);
			// Replace the map so that renderers holding the old one are not disturbed.
			synchronized (this) {
				// A copy is made and the reference is swapped, so readers that took the old map
				// keep a stable view of it.
				TreeMap map = new TreeMap(cachedTiles);
				map.put(source, entry);
				cachedTiles = map;
			}
		}
		requestRepaint();
	}
		
	private int state = 0;
	public void destroy() {
		// The check, then the locked re-check, ensure that only the first caller moves state from
		// 0 to 1. A call made while state is already 1 returns without doing anything.
		if (0 == state) {
			synchronized (this) {
				if (0 == state) state = 1;
			}
		}
		else if (1 == state) return;
		super.destroy();
		// Helpers are released before their fields are cleared. Mouse events arriving after
		// destroy would fail on the null fields.
		MemoryUtil.releaseAll(new Object[]{mouseState, listeners, panController, viewport, zoomController});
		mouseState = null;
		listeners = null;
		panController = null;
		viewport = null;
		zoomController = null;
		size = null;
		pageImage = null;
	}

	/* **************************************************
		ItemPainter support
	   ************************************************** */
	
	/**
	 * Handy method for painting items over this view.
	 */
	public void paintItem(Graphics g) {
		getComponent().paint(g);
	}
	public void setParent(ItemPainter o) { }
	public boolean isSelected() { return true; }
	public void setSelected(boolean selected) { }

	/* **************************************************
		Mouse input handling
	   ************************************************** */
	
	/**
	 * Mode configuration helpers.  These methods are basically a wrapper for the CursorManager.
	 */
	public void setMouseMode(ZoomMode mode) {
		mouseState.setMode(mode);
	}
	public ZoomMode getMouseMode() {
		return mouseState.getMode();
	}
	
	/**
	 * Enables or disables mouse operations.
	 */
	public void setInputEnabled(boolean enable) {
		inputEnabled = enable;
	}
	
	
	/**
	 * Handles mouse button events according to the mode of the CursorManager and the zoom state of the viewport.
	 */
	public void handleClick(MouseEvent e) {
		if (false == inputEnabled) return;
		
		if (false == isReady()) return;
				
		if (true == isLoadPending()) return;
		
		int type = e.getID();
		int ex = e.getX();
		int ey = e.getY();
			
		ViewTransform viewState = viewport.getState();
		
		ZoomMode mode0 = mouseState.getMode();
		int button = e.getButton();
		switch (button) {
		case MouseEvent.BUTTON1:
			// A double-click with no Ctrl, Shift or Alt zooms in whatever the current mode; any
			// other left-button event is handled by mode below.
			if (2 == e.getClickCount() && MouseEvent.MOUSE_CLICKED == type && (0 == (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK)) && 
					(0 == (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK)) &&
							(0 == (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK))) {
				// A plain double-click zooms in at the pointer.
				viewport.zoomInAt(ex, ey);
			}
			else
			switch (type) {
			case MouseEvent.MOUSE_PRESSED:
				if (ZoomMode.ZOOM_IN == mode0) {
					viewport.zoomInAt(ex, ey);
				}
				else if (ZoomMode.ZOOM_OUT == mode0) {
					viewport.zoomOutAt(ex, ey);
				}
				else if (ZoomMode.PAN == mode0) {
					panController.onPress(ex, ey);
					// Pan start and pan end each post a flag pair to the selection view; the order
					// of the pair is reversed between the two.
					getOutSelectView().onPhotoAction(new Message(new BooleanPair(true, false)));
				}
				else if (ZoomMode.ZOOM_INTO_REGION == mode0) {
					zoomController.onPress(ex, ey);
				}
				break;
			case MouseEvent.MOUSE_RELEASED:
				if (ZoomMode.ZOOM_IN == mode0 || ZoomMode.ZOOM_OUT == mode0) ;
				else if (ZoomMode.PAN == mode0) {
					panController.onDrag(ex, ey);
					getOutSelectView().onPhotoAction(new Message(new BooleanPair(false, true)));
				}
				else if (ZoomMode.ZOOM_INTO_REGION == mode0) {
					zoomController.onDrag(ex, ey);
				}
				break;
			}
			break;
		
		case MouseEvent.BUTTON3:
			// The right button acts on the number of clicks.
			switch (type) {
			case MouseEvent.MOUSE_PRESSED:
				// The click count chooses the action: 1 acts through the zoom tool, 2 steps back
				// in history, 3 steps the other way.
				switch (e.getClickCount()) {

				case 1:
					zoomController.onRelease(ex, ey);
					break;

				case 2:
					viewport.goBack(1);
					break;

				case 3:
					viewport.goBack(-1);
					break;
				}
				break;
			}
			break;
		}
		
		// If the mouse changed state, then we must change the Cursor to indicate the new mode.
		ZoomMode mode1 = mouseState.getMode();
		
		double zoom = viewState.getZoom();
		// At zoom 1 there is nothing to pan or zoom out of, so the cursor falls back to its
		// default mode.
		if (((ZoomMode.PAN == mode1) || (ZoomMode.ZOOM_OUT == mode1)) && (1. == zoom)) {
			mouseState.setUnavailableCursor();
		}
		else if ((button == MouseEvent.BUTTON1 || (MouseEvent.MOUSE_ENTERED == type)) && (false == panController.isPanning())) {
			// Entering the component is treated as a release, so the cursor shows its resting
			// state for the mode.
			if (MouseEvent.MOUSE_ENTERED == type) type = MouseEvent.MOUSE_RELEASED;
			mouseState.applyCursor(type);
		}
		
	}
	
	public void handleDrag(MouseEvent e) {
		if (false == inputEnabled) return;
		
		if (false == isReady()) return;
				
		if (true == isLoadPending()) return;

		int ex = e.getX();
		int ey = e.getY();
			
		ZoomMode mode = mouseState.getMode();
		int type = e.getID();
		if (type == MouseEvent.MOUSE_DRAGGED) {
			if (ZoomMode.PAN == mode && true == panController.isPanning()) {
				// While dragging the pan, the cursor is kept in its pressed look.
				mouseState.applyCursor(MouseEvent.MOUSE_PRESSED);
				panController.onMove(ex, ey);
			}
			else if (ZoomMode.ZOOM_INTO_REGION == mode && true == zoomController.isPanning()) {
				zoomController.onMove(ex, ey);
			}
		}
	}
	
	/**
	 * Remembers which pageImage is being shown, replacing it when the given region differs.
	 */
	private void cacheImage(ScaledRect sr) {
		boolean isPageImageNull = (null == pageImage);
		boolean isPageImageNew = true;
		if (false == isPageImageNull) {
			// The region is replaced only when it differs, so an equal region keeps the earlier
			// object.
			isPageImageNew = (false == sr.isSameAs(pageImage)) ? true : false;
		}
		
		if (true == isPageImageNew) {
			pageImage = sr;
		}
	}	
	
	/**
	 * Calculates the pixel scale from the aspect ratio and the configured scale factor.
	 */
	protected double getPixelScale() {
		double factor = getImageSettings().getScale();
		double aspectRatio = getAspectRatio();
		// For example, an aspect ratio of 1.5 with a factor of 3 gives a scale of 0.5. A factor of
		// 0 gives infinity or NaN.
		return aspectRatio / factor;
	}
	
	/* **************************************************
		Direct accessors
	   ************************************************** */
	
	public ZoomController getViewport() {
		return viewport;
	}
	
	public PanController getPanController() {
		return panController;
	}

	private static int dumpIndex;

	private static final boolean traceEnabled = false;
	private void dumpImage(PhotoViewItemWithImage tile) {
		BufferedImage bi = tile.getImageBuffer().toRenderTarget().getBufferedImage();
		try {
			ImageIO.write(bi, "jpeg", new File("s:\\test\\pic" + dumpIndex + ".jpg"));
		}
		catch (IOException e) {
			DebugLog.logException(e);
		}
		dumpIndex++;
	}
	
}
