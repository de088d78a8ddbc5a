package qnext.external.services.sphoto.core.selection;

import com.zalrelix.skin.InstancePanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.reference.SoftEntry;
import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.BaseComponent;
import qnext.external.services.lib.processing.ExecutionContext;
import qnext.external.services.lib.processing.LifecycleComponent;
import qnext.external.services.lib.processing.State;
import qnext.external.services.lib.processing.StateMachine;
import qnext.external.services.lib.holder.Message;
import qnext.external.services.sphoto.browser.ThumbnailComponent;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.listener.PhotoActionListener;
import qnext.external.services.sphoto.listener.PhotoEventListener;
import qnext.external.services.sphoto.model.PhotoViewItemWithImage;
import qnext.external.services.sphoto.viewer.ViewMetrics;

/************************************************************************************************************************
 * An abstract class for representing photo items in the views
 ************************************************************************************************************************/
public abstract class PhotoItemView extends LifecycleComponent {
	
	/**
	 * Last rectangle passed to showImage; loadImage compares against it to skip duplicate
	 * requests, and clearImage resets it to force a reload.
	 */
	private ScaledRect recentRectImage = null;
	
	/** The skin */
	protected SkinToolbarBase skin;
	
	/** The base panel */
	private InstancePanel panel;
	
	/** The photo item that this component represents */
    protected Photo photoItem;
    
    /** True if an image has been loaded from disk */
    private boolean imageLoaded = false;
    
    /** The view point and rotation configuration */
    protected ViewMetrics imageSettings;
    
    /** A soft reference to the decoded image */
    protected SoftEntry imageHolder;
    
    /** Listener to sent rotation, selection and image scale updates */
	private PhotoActionListener outSelectView;

	/** A listener to display progress */
    protected ProgressListener progressListener;
    
    /** Listener to select image data */
	protected SelectionCallback overlay;
    
	/** Obtains progress messages from loader */
	protected Span progress;
    
	/** Listener to update the image display */
	private ImageUpdateListener inUpdateView;
	
	/** Listener to update skin metrics when component is resized */
	private ResizeListener resizeListener;


	/** A defer handler for the async load */
    private EdtDispatcher dataListener = new EdtDispatcher() {
		/**
		 * Do the load in the event queue
		 */
		@Override
		public void handle(Object data) {
			
			// Abandon if no longer running
			if (false == PhotoItemView.this.isRunningOrHalted()) {
				// Loads can complete after the component has stopped or been destroyed, so late
				// callbacks are dropped here.
				return;
			}

			// Abandon if photo has been deleted
			if (false == photoItem.isRotated()) {
				// The item reports itself ready through isRotated; nothing is sized or painted
				// until it returns true.
				return;
			}
			
			// Obtain image dimensions if not already loaded
			if (false == imageLoaded) {
				// Load data
				imageLoaded = imageSettings.load(photoItem, true);
				
				// Abandon if the image failed to load
				if (false == imageLoaded) {
					// imageLoaded stays false, so the next dispatch of this handler retries the
					// load.
					return;
				}
			}
			
			// Component should be visible, and image loaded
			if (false == isRunningOrHalted() || false == imageLoaded) {
				// The running state is checked again because the load above may take time, and the
				// component can stop meanwhile.
				return;
			}

			// Determine the correct size 
			Dimension componentSize = null;
			
			// If a resize is pending
			if (null != pendingSize) {
				// Use that size
				componentSize = pendingSize;
				// The pending size is used only once; later resizes go straight to onResize
				// through onComponentResized.
				pendingSize = null;
			}
			
			// Otherwise obtain the current resize
			else {
				// With no resize deferred, the panel's current size is used, which may be 0x0 if
				// it has not been laid out yet.
				JComponent comp = PhotoItemView.this.getComponent();
				componentSize = comp.getSize();
			}
			
			// Set the image size
	        PhotoItemView.this.onResize(componentSize);
			
			// Perform custom action after load
			onReady();
		}
	};
	
	/**
	 * A UI to handle component painting
	 */
	private PanelUI panelUi = new PanelUI() {
		/**
		 * Renders the component
		 */
		@Override
		public void paint(Graphics g, JComponent c) {
			
			// Abandon if no longer active unless thumbnail, and not ready
			if (false == 
				(PhotoItemView.this instanceof ThumbnailComponent) && (
					false == PhotoItemView.this.isRunningOrHalted() 
					|| 
					false == photoItem.isRotated())) {
				// Thumbnails are always painted; other views skip painting until they are running
				// and the item reports ready.
				return;
			}
			
			// Create a graphics clone
			Graphics cg = null;
			
	        // Painting uses a copy of the graphics, so colour changes do not leak into the
	        // caller's Graphics, and the copy is disposed in finally.
	        try {
	        	// Obtain a copy
	        	cg = g.create();
	        	
	        	// Paint component
	        	cg.setColor(panel.getComponentTemplate().getAttributes().getForeground());
	                
	       		// Take note of last paint
	           	lastPaintTime = System.currentTimeMillis(); 
	                
	           	// Repaint content
	           	paintContent(cg);
	        } 
	        
	        // Handle errors
	        catch (Exception e) {
				// Exceptions are caught so that a failure in paintContent cannot break the Swing
				// paint cycle.
				e.printStackTrace();
			}
			
			// Release copy
			finally {
				if (null != cg) {
					cg.dispose();
				}
			}
		}
	};

	// Repaint logic
	private static final boolean ENABLED = true;
	/**
	 * MIN_PAINT_INTERVAL_MS and ENABLED are not read by the code in this class.
	 */
	private static final int MIN_PAINT_INTERVAL_MS = 30;
	/**
	 * About 30 frames per second. A repaint requested 10 ms after the last paint is delayed by 33
	 * - 10 = 23 ms.
	 */
	private static final int FRAME_INTERVAL_MS = 33;
	
	/** A timer to defer repaints */
	private Timer repaintTimer;
	
	/** The time when the component was last painted */
	private long lastPaintTime;
	
	/** A listener to manage repaint timer */
	private RepaintTimerListener repaintListener = new RepaintTimerListener();
	
	// A size that waits until the image is loaded
	private Dimension pendingSize;
	/**
	 * Set once by destroy so that a second call returns early.
	 */
	private boolean destroyed = false;
	
	/**
	 * Constructor
	 * @param skin The skin
	 * @param element The element to represent
	 */
	public PhotoItemView(PhotoBrowseView skin, Photo element) {
        photoItem = element;
        // The view passed in must also be a SkinnedDialog and a SkinContext, or these casts throw
        // ClassCastException.
        this.skin = (SkinToolbarBase) skin;
        
    	// Listener to update skin metrics when component is resized
    	resizeListener = new ResizeListener();
        
        SkinInstancePanel panel = new SkinInstancePanel((SkinLayout) skin);
        // The back reference lets panel owners find this view; detachPanel clears it.
        panel.setUserData(this);
        setPanel(panel);
        
        // Progress starts as an empty span; progress listeners read this same instance.
        progress = new Span(0, 0, 1);
        
        imageSettings = new ViewMetrics();
	}
	
	/**
	 * Set the base panel
	 * @param panel The instance panel
	 */
	public void setPanel(InstancePanel panel) {
		// Unhook existing panel if set
		if (null != this.panel) {
			// Detaching the old panel removes the listener and UI, so one resize does not notify
			// this view twice.
			detachPanel();
		}
		
		// Hook in new panel
		this.panel = panel;
		
		// Set its ui to this
		panel.setUI(panelUi);
		
		// Listen to resize and visibility changes
		panel.addComponentListener(resizeListener);
		
		// Flush changes
        panel.repaint();
	}
	
	/**
	 * @return True if the fields required to paint have been initialized
	 */
	public boolean isReady() {
		// Component should be visible, and have dimensions
		return isRunningOrHalted() && photoItem.isRotated();  
	}
	
	/**
	 * @return True if the dimensions have not been acquired, and the load has not completed
	 */
	public boolean isLoadPending() {
		// Only true when neither a load has succeeded nor the metrics already hold a valid size.
		return false == imageLoaded && false == imageSettings.hasValidSize();
	}

	/**
	 * Detach the base panel from this
	 */
	protected void detachPanel() {
		// Unhook listeners
		panel.removeComponentListener(resizeListener);
		
		// Remove UI
		panel.setUI(null);
		
		// Remove back reference
		if (panel instanceof SkinInstancePanel) {
			((SkinInstancePanel) panel).setUserData(null);
		}
	}

	// Image cache actions
	
	/**
	 * @return A listener to collect decoded images
	 */
	public PhotoEventListener getInUpdateView() {
		// If not set
		if (null == inUpdateView) {
			// Listen for incoming image updates
			inUpdateView = new ImageUpdateListener();
		}
		
		// Return reference
		return inUpdateView;
	}
	
	/**
	 * @return The callback that receives image requests
	 */
	public PhotoActionListener getOutSelectView() {
		// May be null until setOutSelectView is called; LoadTask and showImage call it without a
		// null check.
		return outSelectView;
	}

	/**
	 * Define the callback that receives image requests
	 * @param outSelectView The callback that receives image requests
	 */
	public void setOutSelectView(PhotoActionListener outSelectView) {
		this.outSelectView = outSelectView;
	}

	/**
	 * @return This photo's name
	 */
	public String getTitle() {
		// "Name" is the item attribute key used for the title.
		return photoItem.getString("Name");
	}
	
	/**
	 * @return The cached decoded image, or null if none is held
	 */
	protected ImageHolder getCurrentImage() {
		// If not set
		if (null == imageHolder) {
			// Abandon
			return null;
		}
		
		// Obtain current entry
		ImageHolder image = (ImageHolder) imageHolder.get();
		
		// Return it
		return image;
	}
	
	/**
	 * Fix the display image in memory
	 * @param cached True fixes the image in memory, false releases it
	 */
	protected void setCached(boolean cached) {
		// Throws if no image has arrived yet, because imageHolder is only created in
		// ImageUpdateListener.
		imageHolder.setStrongRef(cached);
	}
	
	/**
	 * Set the current displayed image
	 * @param holder The decoded image
	 */
	protected abstract void setImageHolder(ImageHolder holder);
	
	/**
	 * @return The local item metadata
	 */
	public TreeItem getItemData() {
		// Return skin item
		return photoItem.getData();
	}
	
	/**
	 * Load the image and other elements
	 */
	@Override
	protected ExecutionContext createStateMachine() {
        // Each start creates a fresh LoadTask, which registers and removes the data listener.
        return new LoadTask(this);
	}
	
	/**
	 * A hook to perform secondary actions when the dimensions, selection, rotation data etc are acquired
	 */
	protected void onReady() {
		
		// Do nothing by default
	}

	/**
	 * @return The ui
	 */
	public PanelUI getPanelUi() {
		// Returns null after destroy.
		return panelUi;
	}
	
	/**
	 * An overridable method to paint the component 
	 * @param g The component graphics
	 */
	protected void paintContent(Graphics g) {}
	
	/**
	 * Request a repaint. This will be deferred if the last paint was less than a frame ago
	 */
	protected void requestRepaint() {
		// force is false, so calls within one frame are merged into a single deferred repaint.
		scheduleRepaint(false);
	}
	
	/**
	 * Schedule a repaint for the next frame
	 * @param force True redraws immediately, false schedules repaint for next frame
	 */
	protected synchronized void scheduleRepaint(boolean force) {
		// If a timer is currently pending
		if (null != repaintTimer) {
			// Abandon
			return;
		}

		// Calculate elapsed time since last paint
		long elapsed = System.currentTimeMillis() - lastPaintTime;
		
		// If unpainted
		if (0 == lastPaintTime 
				// Or the current frame is old
				|| elapsed >= FRAME_INTERVAL_MS 
				// Or an immediate repaint is requested
				|| true == force) {
			// Repaint now
			getComponent().repaint();
		}
		
		// Otherwise defer
		else {
			// Create a timer
			repaintTimer = new Timer(FRAME_INTERVAL_MS - (int) elapsed, repaintListener);
			// The timer fires once; RepaintTimerListener clears it so the next request can
			// schedule another.
			repaintTimer.setRepeats(false);
			// The Swing Timer fires on the event thread. Until then, further requests return early
			// because repaintTimer is not null.
			repaintTimer.start();
		}
	}
	
	/**
	 * Handle component resize
	 * @param size The new component dimensions
	 */
	protected void onResize(Dimension size) {
		// Nothing by default
	}
	
	/**
	 * Release all resources
	 */
	@Override
	public void destroy() {
		// Double-checked flag: only the first caller gets past this and runs the teardown below.
		if (false == destroyed) {
			synchronized (this) {
				if (false == destroyed) {
					// When this thread finds destroyed already set inside the lock, it still goes
					// on to run the teardown below.
					destroyed = true;
				}
			}
		}
		else {
			// Already destroyed, so nothing is released twice.
			return;
		}
		
		// Allow normal work
		super.destroy();
		
		// Release component resources
		detachPanel();
		
		// These are released before being set to null, while the references are still reachable.
		MemoryUtil.releaseAll(new Object[] {
				inUpdateView,
				dataListener,
				progress,
				resizeListener,
				imageSettings
				});
		
		// Null all
		imageSettings = null;
		// Callbacks that arrive after this point would meet null fields; the running-state checks
		// in those callbacks are what prevent that.
		photoItem = null;
		overlay = null;
		progressListener = null;
		skin = null;
		recentRectImage = null;
		inUpdateView = null;
		outSelectView = null;
		resizeListener = null;
		progress = null;
		dataListener = null;
		// The panel keeps its own reference to the UI, but detachPanel has already replaced it
		// with null.
		panelUi = null;
	}

    /**
     * Handles component resize events
     */
	private class ResizeListener implements ComponentListener {
		/**
		 * Perform component resize
		 */
		@Override
		public void componentResized(ComponentEvent e) {
			// Handle resize
			onComponentResized(e.getComponent().getSize());
			
		}
		
		/**
		 * Unhandled
		 */
		@Override
		public void componentMoved(ComponentEvent e) {}
		/**
		 * Unhandled
		 */
		@Override
		public void componentShown(ComponentEvent e) {}
		
		/**
		 * Unhandled
		 */
		@Override
		public void componentHidden(ComponentEvent e) {}
	}

	/**
	 * Defines a routine to load the data
	 */
	private class LoadTask extends StateMachine {
		/**
		 * Attach component and initialize
		 * @param image The parent
		 */
		public LoadTask(BaseComponent image) {
			// The state machine is bound to this view as its component.
			super(image);
		}

		/**
		 * Start loading the data
		 */
		@Override
		public State getStartState() {
			// Obtain duid
			Duid id = getItemData().getDuid();
			
			// Pass the details to be sent to the service
			getOutSelectView().onJob(id);

			// If the photo item is not null
			if (null != photoItem) {
				// Request metadata
		        photoItem.addListener(dataListener);
			}
			
			// Reload if reactivated
			addListener(State.running, new Listener() {
				/**
				 * Reload
				 */
				@Override
				public void run() {
					// Request data
					dataListener.onObject(photoItem);
				}
			});
			// Call super
			return super.getStartState();
		}
		
		/**
		 * Abandon data requests
		 */
		@Override
		public State getStopState() {
			// If the photo item is not null
			if (null != photoItem) {
				// Abandon data request
				photoItem.removeListener(dataListener);
			}
			
			// Call super
			return super.getStopState();
		}
	}

    /**
     * A listener to reset the repaint timer and maybe repeat the repaint
     */
    private class RepaintTimerListener implements ActionListener {
		/**
		 * Cancel future repaints for this frame, and repaint
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Stop timer
			repaintTimer.stop();
			// The reference is cleared before scheduleRepaint, or that call would see a pending
			// timer and return.
			repaintTimer = null;
			
			// Repaint in current frame
			PhotoItemView.this.scheduleRepaint(true);
		}
	}

	/**
	 * A listener to handle image update
	 */
	private class ImageUpdateListener implements PhotoEventListener {
		/**
		 * Set the image holder
		 */
		@Override
		public void onImageEvent(Message message) {
			// Obtain image
			ImageHolder[] s = (ImageHolder[]) message.getPayload();
			// Only the first image in the payload array is used; an empty array throws.
			ImageHolder image = s[0];
			
			// If the data holder represents a full size image
			if (false == image instanceof PhotoViewItemWithImage) {
				// Store in cache
				PhotoItemView.this.imageHolder = new SoftEntry(image);
				// Full-size images are held strongly so they are not collected while on display;
				// the soft reference alone could lose them.
				PhotoItemView.this.setCached(true);
			}
			
			// Set the image
			setImageHolder(image);
		}						
	}

	/**
	 * Set the view that displays progress
	 * @param progressListener The listener to display progress
	 */
	public void setProgressView(ProgressListener progressListener) {
		// Take note of view
		this.progressListener = progressListener;

		// If a view is associated
		if (null != progressListener) {
			// Cause view to paint
			progressListener.updateProgress(progress);
		}
	}

	/**
	 * Set an overlay to display 
	 * @param overlay A renderable data overlay
	 */
	public void setOverlay(SelectionCallback overlay) {
		// Set overlay
		this.overlay = overlay;
	}

	/**
	 * Load a ScaledRect
	 * @param pendingImageRect The image to load
	 * @return True if the image was requested, false if it is unchanged
	 */
	public boolean loadImage(ScaledRect pendingImageRect) {
		// If an image is active
		ScaledRect recentImageRect = getImage2();
		// A change is when there is no previous rectangle, or when the new one differs from it; &&
		// binds before ||.
		boolean change =
				
				// And the new image rectangle is distinct
				null != recentImageRect && false == pendingImageRect.isSameAs(recentImageRect)
					// Or there is no destination image
					|| null == recentImageRect;
		
		// If still considered same
		if (false == change) {
			// If no image is cached
			ImageHolder currentImage = getCurrentImage();
			// Even for the same rectangle, a reload is forced if the soft-cached image has been
			// collected.
			if (null == currentImage) {
				// Force load
				change = true;
			}
		}
		
		// If state has changed
		if (true == change) {
			// Load image
			showImage(pendingImageRect);
		}
		
		// Return status
		return change;
		
	}
	
	/**
	 * Define the rectangle of the selected image 
	 * @param pendingImageRect A rectangle of the selected image
	 */
	public void showImage(ScaledRect pendingImageRect) {
		// Take note of image rect
		this.recentRectImage = pendingImageRect;
		
		// Send message to update displayed image
		getOutSelectView().onPhotoAction(new Message(new ScaledRect[] { pendingImageRect }));
	}
	
	/**
	 * Return the latest image rect
	 * @return The image rect
	 */
	public ScaledRect getImage2() {
		// Null until the first showImage call or after clearImage.
		return recentRectImage;
	}
	
	/**
	 * Clear the last displayed image so it can be reloaded
	 */
	public void clearImage() {
		// Erase reference
		this.recentRectImage = null;
	}
	
	/**
	 * @return The skin
	 */
	public SkinToolbarBase getSkin3() {
		// Null after destroy.
		return skin;
	}
	
	/**
	 * Return rotation and view data
	 * @return A reference to the current view and orientation settings
	 */
	public ViewMetrics getImageSettings() {
		// Return local reference
		return imageSettings;
	}

	/**
	 * @return The component
	 */
	public JComponent getComponent() {
		// Null after destroy only if setPanel was never called; detachPanel does not clear this
		// field.
		return panel;
	}
	
	/**
	 * @return The aspect ratio of the content area
	 */
	public double getAspectRatio() {
		
		// With zero height this gives Infinity or NaN, not an exception.
		double ratio = (double) getComponent().getWidth() / (double) getComponent().getHeight();
		
		// For example, a 400x300 component gives 1.333.
		return ratio;
		
	}

	/**
	 * @return The current decoding progress
	 */
	public Span getProgress() {
		// Return value
		return progress;
	}

	/**
	 * Handle component resize events
	 * @param size The new component size
	 */
	public void onComponentResized(Dimension size) {
		// If new size is smaller than laying out
		if (size.getWidth() <= 0.0 || size.getHeight() <= 0.0) {
			// Abandon change
			return;
		}

		// If not ready to display
		if (false == (PhotoItemView.this instanceof ThumbnailComponent) && (
					false == isRunningOrHalted() || false == imageLoaded)) {
			// Store dimensions to resize
			pendingSize = size;
			
			// Abandon repaint
			return;
		}
		
		// If repainting should go ahead
		onResize(size);
	}
	
	/**
	 * Perform standard scaling to fill the shorter of the width or height
	 * @param bounds The viewable area
	 */
	public void fitImageToSize(Dimension bounds) {
		// If not valid to be drawn
		if (bounds.getWidth() <= 0.0 || bounds.getHeight() <= 0.0) {
			// Abandon
			return;
		}

		// Obtain the ideal content scale
		int viewSize = ImageScaling.fitDimension(
				(int) bounds.getWidth(), 
				(int) bounds.getHeight(), 
				imageSettings.getResolutionWidth(), 
				imageSettings.getResolutionHeight()
				);

		// Create a pending image
		ScaledRect pendingImage = new ScaledRect();
		// The scale returned by fitDimension for the bounds against the view size is set as the
		// requested scale.
		pendingImage.setScale(viewSize);
		
		// Use the configured ratio
		Rectangle2D.Double imageRectangle = ImageScaling.aspectRectangle(imageSettings.getScale());
		// The rectangle comes from the stored scale setting, not from the bounds.
		pendingImage.setRect(imageRectangle);
		
		// Load the image
		loadImage(pendingImage);
	}
	
	/***
	 * Allow the image to cover the whole bounds even if it exposes edges
	 * @param bounds The avilable view
	 */
	public void fitImageWithScale(Dimension bounds) {
		// If not valid to be drawn
		if (bounds.getWidth() <= 0.0 || bounds.getHeight() <= 0.0) {
			// Abandon
			return;
		}

		// Create a pending image
		ScaledRect pendingImage = new ScaledRect();
		
		// Fill the bounds
		Rectangle2D.Double imageRectangle = ImageScaling.aspectRectangle((double) bounds.width / bounds.height / getImageSettings().getScale());
		
		// If the width offset small
		if (imageRectangle.width < 1.0) {
			// Centralize horizontally
			imageRectangle.x += (1.0 - imageRectangle.width) / 2.0;
		}
		
		// If the height is small
		if (imageRectangle.height < 1.0) {
			// Centralize vertically
			imageRectangle.y += (1.0 - imageRectangle.height) / 2.0;
		}

		// The offsets centre the shorter axis. For example, a width of 0.6 moves x by 0.2.
		pendingImage.setRect(imageRectangle);
		
		// Use the original aspect ratio to fit the bounds
		Rectangle2D.Double refRectangle = getImageSettings().getFitRect();
		// The larger of the clipped width and height fractions is the visible portion that sets
		// the scale.
		double minFactor = Math.max(Math.min(refRectangle.getWidth(), imageRectangle.getWidth()), Math.min(refRectangle.getHeight(), imageRectangle.getHeight()));
		// For example, 800x600 bounds with minFactor 0.5 gives a scale of round(800 / 0.5) = 1600.
		int newScale = (int)Math.round(Math.max(bounds.width, bounds.height) / minFactor);
		
		// Set the scale
		pendingImage.setScale(newScale);
		
		// Load the image
		loadImage(pendingImage);
	}

}
