/*
 * Shows photos one at a time in a skinned dialog, either full view or with navigation controls.
 * PhotoRing keeps a small window of views around currentIndex in photoFiles. Keys, the timer and
 * nextPhoto/previousPhoto all go to the model's showNext/showPrevious. moveForward and
 * moveBackward shift the window and call updateDisplay, which puts the current view into
 * imagePanel and refreshes the counter and name in infoPanel. updateProgress pushes loading from
 * one finished view to the next one in the step direction. setPhotoViewPanel must run before
 * jbInit and setVisible, because both read the panel, its host or guiConfiguration.
 */
package qnext.external.services.sphoto.dialogs;

import com.zalrelix.skin.ApplicationBridge;
import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceQuery;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinException;
import com.zalrelix.skin.SkinFrame;
import com.zalrelix.skin.SkinWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.skin.ResizeableGuiConfiguration;
import qnext.external.services.common.gui.skin.SkinDialogBase;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.browser.SlideShowComponent;
import qnext.external.services.sphoto.browser.SlideShowComponent.SlideShowListener;
import qnext.external.services.sphoto.ui.slideshow.SliderControl;
import qnext.external.services.sphoto.ui.slideshow.SlideShowPanel;
import qnext.external.services.sphoto.ui.slideshow.SlideView;
import qnext.external.services.sphoto.ui.slideshow.SlideItem;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;
import qnext.external.services.sphoto.skin.SlideshowSkin;
import qnext.external.services.sphoto.core.selection.ProgressListener;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.external.services.sphoto.viewer.PhotoPanel;
import qnext.external.services.sphoto.viewer.PreviewPanel;
import qnext.external.services.sphoto.viewer.ViewController;

public class KPSSlideShowDialog extends SkinDialogBase implements ComponentListener, ProgressListener,
		Destroyable {
	private static final int MAX_PRELOAD_COUNT = 2;
	
	public static final Dimension PRELOAD_THUMBNAIL_IMAGE_DIMENSION=new Dimension(200, 200);
	private InstancePanel imageViewPanel;
	private PhotoViewPanel photoViewPanel;
	
	/**
	 * settings
	 */
	private ResizeableGuiConfiguration guiConfiguration;

	/**
	 * Rebuilt on every setAutomaticMode(true), and stopped and cleared when automatic mode is
	 * switched off.
	 */
	private Timer automaticTimer;
	/**
	 * Mirrors whether automatic advancing is on; componentHidden and resetTimer read it.
	 */
	private boolean automaticMode;

	/**
	 * Interval of the automatic timer: 5000 ms, so one advance every 5 seconds.
	 */
	private int delayMillis = 5000;
	
	/**
	 * Gets every navigation request: keys, timer ticks, nextPhoto and previousPhoto.
	 */
	private SlideShowPanel model;
	/**
	 * Its type decides which view class insertPhoto builds: a PhotoPanel host gives ViewController
	 * views, any other host gives SlideShowComponent views. Its frame is also the owner that
	 * setVisible centers the dialog on.
	 */
	private GuiHost viewController;

	public void setModel(SlideShowPanel ssModel) {
		model = ssModel;
	}

	/**
	 * Slide counter and file name
	 */
	private 
	SliderControl infoPanel;

	/**
	 * List of slide items
	 */
	private List photoFiles;

	/**
	 * Index of the current photo
	 */
	private int currentIndex;
	
	/**
	 * Destroyed in componentHidden, which leaves its photos null; setVisible(true) then builds a
	 * replacement with the same currentPos and ahead.
	 */
	private PhotoRing photoRing;
	
	/**
	 * Fills imageViewPanel; the UI of the current non-ViewController view is installed on it.
	 */
	private InstancePanel imagePanel;
	
	/**
	 * Attached only to the current SlideShowComponent and removed from the previous one, so only
	 * the slide on screen triggers repaints.
	 */
	private SlideShowListener repaintListener = new SlideShowListener() {
		public void onChange() {
			imagePanel.repaint();
		}
	};
	
	/**
	 * 0 until destroy runs, then 1; a second destroy call returns at once.
	 */
	private int destroyState;
	
	/**
	 * It may be null.
	 */
	private BuildGraph buildGraph;

	/**
	 * Window bounds saved just before maximizing; setWindowState(WINDOW_NORMAL) restores them.
	 */
	public Rectangle lastFrameBounds;

	public KPSSlideShowDialog(SkinPanelParams panelParams) throws SkinException {
		super(panelParams);
		destroyState = 0;
	}

	/**
	 * Creates a new, empty configuration on each call, so any saved size, location or maximized
	 * flag is dropped. jbInit later replaces viewController with getHost().
	 */
	public void setPhotoViewPanel(PhotoViewPanel photoViewPanel) {
		this.photoViewPanel = photoViewPanel;
		this.viewController = photoViewPanel.getHostContainer();
		guiConfiguration = new ResizeableGuiConfiguration();
	}

	/**
	 * Displays Current and Previous Photo
	 */
	private void updateDisplay() {
		// A ViewController draws through its own PreviewPanel. Its loaded indicator stays off
		// until updateProgress sees its Span finish. Any other view has its UI installed directly
		// and counts as loaded at once. The previous ViewController loses its progress listener
		// and is set to mode 2, which is the mode updateProgress looks for when it chains loading.
		SlideView current = photoRing.getCurrentPhoto();
		SlideView previous = photoRing.getPreviousPhoto();
		if (current instanceof ViewController) {
			infoPanel.setIndicateLoaded(false);
			ViewController viewController = (ViewController) current;
			PreviewPanel view = viewController.getView();
			view.setProgressView(this);
			view.setPanel(imagePanel);
			viewController.setMode(1);
		} else {
			infoPanel.setIndicateLoaded(true);
			imagePanel.setUI(current.getPanelUI());
			if(previous instanceof SlideShowComponent) {
				((SlideShowComponent)previous).removeListener(repaintListener);
			}
			if(current instanceof SlideShowComponent) {
				((SlideShowComponent)current).addListener(repaintListener);
			}
		}
		updateCounter();
		updateFileName();
		if(previous instanceof ViewController) {
			ViewController prevViewController = (ViewController) previous;
			PreviewPanel prevView = prevViewController.getView();
			prevView.setProgressView(null);
			prevViewController.setMode(2);
		}
	}

	/**
	 * Sizes imagePanel to 0,0,Parent.Width,Parent.Height, so it always covers imageViewPanel, and
	 * realizes it inside that panel. Hides the minimize button. Escape hides the dialog, which
	 * runs componentHidden. Space or Right shows the next slide; Backspace or Left shows the
	 * previous one.
	 */
	public void jbInit() throws Exception {

		imageViewPanel = ((SlideshowSkin)getSkinHolder()).getImageViewerPane();
		imagePanel = new SkinInstancePanel(getSkinHolder());

		ComponentBounds comB = imagePanel.getComponentBounds();
		comB.setX("0");
		comB.setY("0");
		comB.setWidth("Parent.Width");
		comB.setHeight("Parent.Height");
		
		imagePanel.getFrameComponent().setSkinBounded(true);

		imagePanel.getFrameComponent().realizeParent(imageViewPanel, imagePanel);

		imagePanel.getFrameComponent().realizeComponent(getSkinHolder().getSkinApi().getSkin(), imagePanel,
				imagePanel.getComponentTemplate());
		
		// Overwrites the getHostContainer() value that setPhotoViewPanel stored.
		viewController = photoViewPanel.getHost();

		addComponentListener(this);

		InstanceQuery query = getSkinContentPane().findTaggedComponent("Title.Minimize");
		if (null != query) {
		    query.getBaseComponent().setVisible(false);
		}
		
		addKeyListener(new KeyAdapter() {

			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
				case KeyEvent.VK_ESCAPE:
					setVisible(false);
					break;
				case KeyEvent.VK_SPACE:
				case KeyEvent.VK_RIGHT:
					model.showNext();
					break;
				case KeyEvent.VK_BACK_SPACE:
				case KeyEvent.VK_LEFT:
					model.showPrevious();
					break;
				}
			}
		});
		
		getSkinContentPane().resizeComponents();
	}

	/**
	 * Updates the loading indicator and starts loading the next photo
	 * once the given progress is complete.
	 * @param span the progress of a photo being loaded
	 */
	public void updateProgress(Span span) {
		// Logs an error but carries on when called off the event dispatch thread.
		if(false == SwingUtilities.isEventDispatchThread()) {
			DebugLog.error("This should execute in the event dispatch thread " + DebugLog.threadInfo());
		}
		ViewController currentPhoto = (ViewController) photoRing.getCurrentPhoto();
		ViewController loadedController = null;
		int loadedPos = -1;
		Vector photos = photoRing.getPhotos();
		int photoCount = photos.size();
		// Finds the ring slot whose view reports this same Span object; views that are not
		// ViewControllers, or have no PreviewPanel, are skipped.
		for(int i=0;i<photoCount;i++) {
			Object photo = photos.get(i);
			if(! (photo instanceof ViewController))
				continue;
			ViewController viewController = (ViewController) photo;
			PreviewPanel view = viewController.getView();
			if(null == view)
				continue;
			if(view.getProgress() == span) {
				loadedController = viewController;
				loadedPos = i;
				break;
			}
		}
		if(-1 == loadedPos)
			return; //The target is not found, nothing to do
		
		// The Span is finished when current equals end. The slot one step further on, for example
		// slot 0 after a finish at slot 1 with step -1, is promoted from mode 2 to mode 3 only if
		// it is in mode 2. It also gets this dialog as its progress view, so each finish starts
		// the next load and loading runs along the ring one slot at a time.
		if(span.getCurrent() == span.getEnd()) {
			if(loadedController == currentPhoto) {
				// The current photo has finished loading
				infoPanel.setIndicateLoaded(true);
			}
			int nextPos = loadedPos + photoRing.getStep();
			if(nextPos<photoCount && nextPos>=0) {
				ViewController nextController = (ViewController) photos.get(nextPos);
				if(2 == nextController.getMode()) {
					nextController.setMode(3);
					nextController.getView().setProgressView(this);
				}
			}
		} else {
			if(loadedController == currentPhoto) {
				infoPanel.setIndicateLoaded(false);
			}
		}
	}

	/**
	 * Shows the name of the current photo.
	 */
	public void updateFileName() {
		// The name comes from an Image2 or from PhotoItem properties; any other item type shows an
		// empty name. Any exception, for example from a missing or empty ring, also clears the
		// text.
		try {
			SlideItem item = photoRing.getCurrentPhoto().getItem();
			String name = "";
			if(item instanceof Image2) {
				Image2 image = (Image2)item;
				name = image.getName();
			} else if(item instanceof PhotoItem) {
				name = ((PhotoItem)item).getProperties().getName();
			}
			infoPanel.setStatusText(name);
		} catch (Exception e) {
			infoPanel.setStatusText("");
		}
	}

	/**
	 * Shows the position of the current photo.
	 */
	public void updateCounter() {
		try {
			// The counter is 1-based: currentIndex 0 of 12 files shows "1/12".
			int size = photoFiles.size();
			String extraText = (currentIndex + 1) + "/" + size;
			infoPanel.setExtraText(extraText);
		} catch (Exception e) {
			infoPanel.setStatusText("");
		}
	}

	public void nextPhoto() {
		model.showNext();
	}

	public void previousPhoto() {
		model.showPrevious();
	}

	/**
	 * Removes Controls
	 */
	public void removeNavigationControls() {
		/*
		 * Place the viewer in the top-level panel
		 */
		Container parent = imageViewPanel.getParent();
		// Leaves imageViewPanel as the only child of its parent, so every sibling control goes
		// away.
		parent.removeAll();
		parent.add(imageViewPanel);
		ComponentBounds componentBounds = imageViewPanel.getComponentBounds();
		// x is 2 and width is Parent.Width minus 2*x, so an 800-pixel parent gives a 796-pixel
		// viewer with 2 pixels free on each side.
		componentBounds.setX("2");
		componentBounds.setY("0");
		componentBounds.setWidth("Parent.Width -2*tag{this}.x");
		componentBounds.setHeight("Parent.Height");
		imageViewPanel.getFrameComponent().setSkinBounded(true);

		InstanceQuery query = getSkinContentPane()
				.findTaggedComponent("Resize.BottomRight.Background");
		if (null != query) {
			query.getBaseComponent().setVisible(false);
		}
		getSkinContentPane().setTitle(getLocalizedString(SkinLocalePhoto.fullViewDlgTitleKey));
	}
	
	public void setVisible(boolean value) {
		if(true == value) {
			// Photos are null after componentHidden destroyed the ring; the new ring keeps the old
			// window shape and reloads around currentIndex.
			if (null != photoRing && null == photoRing.getPhotos()) {
				PhotoRing oldRing = photoRing;
				photoRing = new PhotoRing(oldRing.currentPos, oldRing.ahead);
				photoRing.reloadAround(currentIndex);
			}
			Toolkit toolkit = Toolkit.getDefaultToolkit();

			Dimension screenDimension = toolkit.getScreenSize();
			
			// With no saved size the dialog is centered on the owner frame and clamped to the
			// screen. Owner at (100,50), 800x600, with a 400x300 dialog gives x=100+200=300 and
			// y=50+150=200. A dialog whose right edge passes the screen width is moved left to
			// screen width minus dialog width.
			if(null == guiConfiguration.getSize()) {
				Component ownerComponent = viewController.getSkinFrame().getFrame();
				Dimension ownerDimension = ownerComponent.getSize();
				Point ownerLocation = ownerComponent.getLocationOnScreen();
				
				int x = ownerLocation.x + (ownerDimension.width-this.getWidth())/2;
				int y = ownerLocation.y + (ownerDimension.height-this.getHeight())/2;
				if(x<0)
					x = 0;
				if(y<0)
					y = 0;
				if(x+this.getWidth()>screenDimension.getWidth()) {
					x = (int) screenDimension.getWidth() - this.getWidth();
				}
				if(y+this.getHeight()>screenDimension.getHeight()) {
					y = (int) screenDimension.getHeight() - this.getHeight();
				}
				setLocation(x, y);
			} else if(true != guiConfiguration.isMaximized()) {
				setSize(guiConfiguration.getSize());
				setLocation(guiConfiguration.getLocation());
			} else {
				setWindowState(SkinFrame.WINDOW_MAXIMIZE);
			}
		}
		super.setVisible(value);
	}

	public void setAutomaticMode(boolean value) {
		// The old timer is stopped before it is replaced, so only one timer ever advances the
		// slides. The Swing timer repeats every delayMillis on the event dispatch thread.
		if (value) {
			if (null != automaticTimer)
				automaticTimer.stop();
			automaticTimer = new Timer(delayMillis, new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					nextPhoto();
				}
			});
			automaticTimer.start();
		} else {
			if (null != automaticTimer) {
				automaticTimer.stop();
				automaticTimer = null;
			}
		}
		automaticMode = value;
	}

	/**
	 * Replaces the running timer, so the next automatic advance is a full delayMillis away.
	 */
	public void resetTimer() {
		if(true == automaticMode)
			setAutomaticMode(true);
	}
	
	public void destroy() {
		{
			// The check and the switch to 1 happen under the lock, so the teardown below runs at
			// most once. super.destroy() comes last, after this class's own references are
			// released.
			synchronized(this) {
				if(0 == destroyState) {
					if(0 == destroyState)
						destroyState = 1;
				} else if(1 == destroyState) {
					return;
				}
			}
		}
		removeComponentListener(this);
		imagePanel.setUI(null);
		if (null != automaticTimer)
			automaticTimer.stop();
		MemoryUtil.releaseAll(new Object[] { photoRing, infoPanel });
		photoRing = null;
		infoPanel = null;
		photoFiles = null;
		
		imageViewPanel = null;
		viewController = null;
		automaticTimer = null;
		buildGraph = null;
		
		photoViewPanel = null;
		imagePanel = null;
		
		super.destroy();
	}

	public BuildGraph getBuildGraph() {
		return buildGraph;
	}

	public void setBuildGraph(BuildGraph buildGraph) {
		this.buildGraph = buildGraph;
	}

	public InstancePanel getImageViewPanel() {
		return imageViewPanel;
	}
	
	/**
	 * WINDOW_MAXIMIZE maximizes and WINDOW_NORMAL restores; other values are passed only to the
	 * superclass. The maximized flag is written to the configuration so the next setVisible(true)
	 * can reuse it.
	 */
	public void setWindowState(int action) {
		super.setWindowState(action);
		switch (action) {
		// lastFrameBounds is saved only when the window is not yet at the maximized bounds.
		// Otherwise maximizing twice would overwrite the normal bounds with the maximized ones.
		case SkinFrame.WINDOW_MAXIMIZE:
			guiConfiguration.setMaximized(true);
			applyWindowState(SkinFrame.WINDOW_MAXIMIZE);
			if (this.getWindowState() != SkinFrame.WINDOW_MAXIMIZE) {
				lastFrameBounds = getWindow().getBounds();
				Rectangle rect = getMaximizedBounds();
				getWindow().setBounds(rect);
				getSkinContentPane().resizeComponents();
				SkinWindow.updateSizedWindow(this, true, true);
			}
			getSkinContentPane().resizeComponents();
			break;
		case SkinFrame.WINDOW_NORMAL:
			guiConfiguration.setMaximized(false);
			applyWindowState(SkinFrame.WINDOW_NORMAL);
			// Without bounds saved by an earlier maximize, only the skin's restore action is
			// applied.
			if (lastFrameBounds != null) {
				getWindow().setBounds(lastFrameBounds);
				getSkinContentPane().resizeComponents();
				SkinWindow.updateSizedWindow(this, true, true);
			}
			break;
		}
	}
	
	/**
	 * Utility method to determine the bounds of the window after maximization.
	 * 
	 * @return the maximized window bounds
	 */
	private Rectangle getMaximizedBounds() {
		// The skin bridge fills the rectangle when one exists. Otherwise the whole screen from the
		// origin is used, for example 0,0,1920,1080.
		Rectangle bounds = new Rectangle();
		Skin skin = context.getSkinApi().getSkin();
		ApplicationBridge bridge = skin.getBridge();
		if (null != bridge) {
			bridge.getMaximizeRect(bounds);
		} else {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension screenSize = toolkit.getScreenSize();
			bounds.x = 0;
			bounds.y = 0;
			bounds.width = screenSize.width;
			bounds.height = screenSize.height;
		}
		return bounds;
	}

	/**
	 * Applies the skin's state action for the given window state to this dialog.
	 * 
	 * @param action
	 *            the window state
	 */
	private void applyWindowState(int action) {
		// Turns the numeric state into the skin action name through getWindowState(int).
		getSkin().performStateAction(this, getWindowState(action));
	}

	/**
	 * Retrieve the name of a window action given a window state value.
	 * 
	 * @param windowState
	 *            the window state.
	 * @return the window state action.
	 * @see #getWindowState()
	 */
	public static String getWindowState(int windowState) {
		// WINDOW_NORMAL and any other unlisted value fall through to "window.restore".
		switch (windowState) {
		case SkinFrame.WINDOW_MINIMIZE:
			return "window.minimize";
		case SkinFrame.WINDOW_MAXIMIZE:
			return "window.maximize";
		default:
			return "window.restore";
		}
	}

	/**
	 * Derived from the window: missing or hidden counts as WINDOW_MINIMIZE, bounds equal to the
	 * maximized area count as WINDOW_MAXIMIZE, anything else counts as WINDOW_NORMAL.
	 */
	public int getWindowState() {
		if (getWindow() == null) {
			return SkinFrame.WINDOW_MINIMIZE;
		} else if (!getWindow().isVisible()) {
			return SkinFrame.WINDOW_MINIMIZE;
		} else {
			Rectangle bounds = getMaximizedBounds();
			// Exact equality: bounds one pixel off the maximized area count as WINDOW_NORMAL.
			if (getWindow().getBounds().equals(bounds)) {
				return SkinFrame.WINDOW_MAXIMIZE;
			} else {
				return SkinFrame.WINDOW_NORMAL;
			}
		}
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
		// Size and location are saved here for the next setVisible(true). The automatic mode is
		// switched off and its buttons are reset. The ring's views are released.
		guiConfiguration.setSize(getSize());
		guiConfiguration.setLocation(getLocation());

		if (true == automaticMode) {
			setAutomaticMode(false);
			infoPanel.getButtons().reset();
		}
		if (null != photoRing)
			photoRing.destroy();
	}

	/**
	 * The window holds capacity = currentPos + ahead + 1 slots: the slots behind, the current one
	 * at currentPos, then ahead slots after it. With fewer files the window shrinks and the
	 * current slot is centered. With 3 files, currentPos 2 and ahead 2, capacity becomes 3, last
	 * 2, currentPos 1 and ahead 1.
	 */
	protected class PhotoRing implements Destroyable {
		private int currentPos;
		private int ahead;
		private int last;
		private int capacity;
		/**
		 * +1 after moveForward and -1 after moveBackward; it sets which neighbour counts as
		 * previous and which way loading chains.
		 */
		private int step;
		private Vector photos;
		private int destroyState;
		
		public int getStep() {
			return step;
		}

		public Vector getPhotos() {
			return photos;
		}
		
		public PhotoRing(int currentPos, int ahead) {
			destroyState = 0;
			step = 1;
			this.currentPos = currentPos;
			this.ahead = ahead;
			last = currentPos + ahead;
			capacity = last + 1;
			if (photoFiles.size() < capacity) {
				capacity = photoFiles.size();
				last = capacity - 1;
				this.currentPos = last / 2 /*integer division*/;
				this.ahead = last - this.currentPos;
			}
			this.photos = new Vector(capacity);

		}

		/**
		 * <code>insertPhoto</code> inserts photo into the ring.
		 * 
		 * @param pos
		 *            the position in the ring
		 * @param photo
		 *            the item to show
		 */
		public void insertPhoto(int pos, SlideItem photo) {
			// Builds a fresh view for the item and puts it at pos; the view class follows the
			// outer viewController's type.
			SlideView slideShowComponent;
			if(KPSSlideShowDialog.this.viewController instanceof PhotoPanel) {
				slideShowComponent = new ViewController(KPSSlideShowDialog.this.model);
			} else {
				slideShowComponent = new SlideShowComponent(
						viewController, model);
			}
			slideShowComponent.bindItem(photo);
			photos.add(pos, slideShowComponent);
		}

		/**
		 * @return the current photo
		 */
		public SlideView getCurrentPhoto() {
			return getPhotoAt(currentPos);
		}

		/**
		 * 
		 * @return the photo behind the current
		 */
		public SlideView getPreviousPhoto() {
			// The previous photo lies against the step direction: with currentPos 1 and step -1 it
			// is slot 2. Outside the window the result is null.
			int prevPos = currentPos - step;
			if(true!=(prevPos<photos.size() && prevPos>=0))
				return null;
			return getPhotoAt(currentPos - step);
		}

		/**
		 * <code>getPhotoAt</code> returns the photo at desired location
		 * 
		 * @param pos
		 *            the position in the ring
		 * @return the photo at that position
		 */
		protected SlideView getPhotoAt(int pos) {
			return (SlideView) photos.get(pos);
		}

		public void moveForward() {
			// Wraps around: with 5 files, currentIndex 4 becomes 0. The file at (currentIndex +
			// ahead) % count then enters at the last slot and slot 0 leaves; currentIndex 0, ahead
			// 2 and 5 files bring in file 2.
			currentIndex++;
			if (photoFiles.size() < currentIndex + 1) {
				currentIndex = 0;
			}
			step = 1;
			int fileCount = photoFiles.size();
			if(true==(0==fileCount))
				return;
			shiftPhoto((currentIndex + ahead) % fileCount, 0, last);
		}

		public void moveBackward() {
			// Wraps to the last file. The incoming file is currentIndex - currentPos, plus the
			// file count if negative: currentIndex 0, currentPos 1 and 5 files give file 4. It
			// enters at slot 0 while the last slot leaves.
			currentIndex--;
			if (currentIndex < 0) {
				currentIndex = photoFiles.size() - 1;
			}
			step = -1;
			int fileCount = photoFiles.size();
			if(true==(0==fileCount))
				return;
			{
				int offset = currentIndex - currentPos;
				if(0>offset)
					offset += fileCount;
				shiftPhoto(offset, last, 0);
			}
		}
		
		/**
		 * When the window holds every file, the leaving view is moved to the other end as it is,
		 * since it already shows the file that belongs there. Otherwise it is destroyed and a new
		 * view for the file at index takes its place.
		 */
		protected void shiftPhoto(int index, int screenPosFrom, int screenPosTo) {
			SlideItem photo = (SlideItem) photoFiles
					.get(index);
			if (capacity == photoFiles.size()) {
				SlideView scc = getPhotoAt(screenPosFrom);
				photos.removeElementAt(screenPosFrom);
				photos.add(screenPosTo, scc);
			} else {
				SlideView scc = getPhotoAt(screenPosFrom);
				scc.destroy();
				photos.removeElementAt(screenPosFrom);
				insertPhoto(screenPosTo, photo);
			}
			KPSSlideShowDialog.this.updateDisplay();
		}

		public void reloadAround(int index) {
			// Fills the slots from index-currentPos to index+ahead, wrapping negatives once and
			// overflow by modulo. Index 0, currentPos 1, ahead 1 and 5 files put files 4, 0 and 1
			// in slots 0, 1 and 2.
			int start = index - currentPos;
			int end = index + ahead;
			int size;
			clearPhotos();
			for (int i = start; i <= end; i++) {
				int j = i;
				if (0 > j)
					j += (size = photoFiles.size());
				int screenPos = i - start;
				insertPhoto(screenPos, (SlideItem) photoFiles.get(j
						% (size = photoFiles.size())));
			}
			KPSSlideShowDialog.this.updateDisplay();
		}

		protected void clearPhotos() {
			MemoryUtil.release(photos);
		}

		public void destroy() {
			// The first call sets the state under the lock; once the state is 1, later calls
			// return before releasing anything.
			if(0 == destroyState) {
				synchronized(this) {
					if(0 == destroyState)
						destroyState = 1;
				}
			} else if(1 == destroyState) {
				return;
			}
			// Stop listening to the current slide show component
			{
				// Detaches repaintListener from the current view so a released view no longer
				// repaints imagePanel.
				Object photo = getCurrentPhoto();
				if(photo instanceof SlideShowComponent) {
					((SlideShowComponent)photo).removeListener(repaintListener);
				}
			}
			MemoryUtil.release(photos);
			// A null photos field is what setVisible(true) checks to rebuild the ring.
			photos = null;
		}
	}
	
	
}
