/*
 * Drives a slide-show view of one photo. bindItem wraps the slide item's data in a new PhotoItem,
 * registers it and its preview panel with the host model's dynamic filter, starts both and sizes
 * them to the preload thumbnail dimension. A property listener refreshes the host while the
 * controller is attached. detach undoes attach by removing the listener and the filter
 * registrations. attach, bindItem and destroy each call detach before replacing or releasing the
 * item.
 */
package qnext.external.services.sphoto.viewer;

import javax.swing.plaf.PanelUI;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.ui.slideshow.SlideItem;
import qnext.external.services.sphoto.ui.slideshow.SlideView;
import qnext.external.services.sphoto.ui.slideshow.ViewHost;
import qnext.external.services.sphoto.dialogs.KPSSlideShowDialog;

public class ViewController extends SlideView {
	// attributes
	private int mode;
	/**
	 * True only after every registration in attach succeeded; onUpdate and detach check it.
	 */
	private boolean attached;
	/**
	 * 0 until destroy first runs, then 1, so later destroy calls return early.
	 */
	private int destroyState = 0;
	
	private PhotoItem photoItem;
	private PreviewPanel preview;	
	private EdtDispatcher updateListener = new EdtDispatcher() {
		// the delegate for actions by the wrapped photo
		@Override
		public void handle(Object obj) {
			onUpdate();
		}
	};
	
	public static final int MODE_FIT = 1;
	public static final int MODE_ACTUAL = 2;
	public static final int MODE_FILL = 3;

	
	public ViewController(ViewHost host) {
		super(host);
	}

	@Override
	public void bindItem(SlideItem item) {
		// The previous item is detached before its fields are overwritten.
		if (null != photoItem || null != preview) {
			detach();
		}
		PhotoItem photo = (PhotoItem) item;

		photoItem = new PhotoItem(2, photo.getDataItem());
		BuildGraph buildGraph = host.getModel();
		photoItem.setBuildGraph(buildGraph);
		DynamicFilter filter = buildGraph.getDynamicFilter();
		photoItem.setDynamicFilter(filter);
		
		preview = (PreviewPanel) photoItem.getImageView();
		
		// Starting and switching to MODE_ACTUAL happen only when attach succeeded.
		attach();
		if (true == attached) {
			preview.start();
			photoItem.start();
			setMode(MODE_ACTUAL);
		}
	}
	
	@Override
	public SlideItem getItem() {
		return photoItem;
	}
	
	@Override
	public PanelUI getPanelUI() {
		return preview.getPanelUi();
	}
   
	public void setMode(int mode) {
		this.mode = mode;
		
		// FILL and FIT both fit to the host size, and ACTUAL uses the fixed preload thumbnail
		// dimension. Any other value is stored without resizing.
		switch (mode) {
			case MODE_FILL:
			case MODE_FIT: {
				preview.fitImageToSize(host.getSize());
				break;
			}
			case MODE_ACTUAL: {
				preview.fitImageToSize(KPSSlideShowDialog.PRELOAD_THUMBNAIL_IMAGE_DIMENSION);
				break;
			}
		}
	}
	
	public int getMode() {
		return mode;
	}
	
	/**
	 * Runs when the item's properties notify; the host refreshes only when attached and the Name
	 * property is set.
	 */
	protected void onUpdate() {
		synchronized (this) { 
			if (false == attached) {
				return;
			}
			if (null != photoItem.getProperties().getString("Name")) {
				host.refresh();
			}
		}
	}
   
	protected boolean attach() {
		if (true == attached) {
			detach();
		}
		
		DynamicFilter filter = photoItem.getDynamicFilter();
	    // Any exception leaves attached false, so onUpdate ignores events and detach does nothing.
	    try {
	      filter.annotate(preview, "getInUpdateView", "setOutSelectView");
	      filter.accepts(preview);
	      filter.annotate(photoItem, "getInUpdateProperty", "setOutSelectProperty");
	      filter.accepts(photoItem);
	      photoItem.getProperties().addListener(updateListener);
	      attached = true;
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	attached = false;
	    }
		
		return attached;
	}
	
	protected void detach() {
		if ((false == attached) || (null == photoItem)) {
			return;
		}
		Photo properties = photoItem.getProperties();
		if (null != properties) {
			properties.removeListener(updateListener);
		}
		DynamicFilter filter = photoItem.getDynamicFilter();
		// Filter registrations are withdrawn only while the item is running or halted; the
		// listener is removed in either case.
		if (true == photoItem.isRunningOrHalted()) {
			filter.rejects(preview);
			filter.rejects(photoItem);
		}
		attached = false;
	}
	
	public void destroy() {
		// The check is repeated under the lock. The first call sets the state to 1 and continues;
		// any later call sees 1 and returns.
		if (0 == destroyState) {
			synchronized (this) {
				if (0 == destroyState) {
					destroyState = 1;
				}
			}
		}
		else if (1 == destroyState) {
			return;
		}
		
		detach();
		
		// Released only after detach has had the chance to unregister the listener and the filter
		// entries.
		MemoryUtil.releaseAll(
				new Object[] {
						updateListener, photoItem
				});

		updateListener = null;
		photoItem = null;
		preview = null;
	}

	public PreviewPanel getView() {
	   return preview;
	}
}
