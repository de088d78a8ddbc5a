/*
 * Holds a photo panel's persisted layout as XML attributes: the thumbnail zoom levels, the side
 * and main splitter divider positions, and whether the thumbnail view is on. update(true) captures
 * these from the owning PhotoPanel, and update(false) applies them back to it. setOwner must be
 * called before update or the divider getters run, since these dereference owner whenever a
 * divider is unset.
 */
package qnext.external.services.sphoto.viewer;

import org.w3c.dom.Element;

import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.xml.XmlBean;
import qnext.external.services.common.config.ConfigBase;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.core.selection.ZoomLevels;

public class ViewerConfig extends ConfigBase 
						  implements Destroyable, XmlBean {
	/**
	 * Both constants are 32000. A divider holding this value has never been recorded, and its
	 * getter then derives a position from the splitter's maximum.
	 */
	public static final int DEFAULT_DIVIDER = 32000;
	public static final int UNSET_DIVIDER = 32000;

	/**
	 * Pixels subtracted from the side splitter's maximum when no side divider is stored; for
	 * example, a maximum of 800 gives 710.
	 */
	public static final int THUMB_MARGIN = 90;
	
	private ZoomLevels config;
	private int dividerOne;
	private int dividerTwo;
	
	private boolean thumbEnabled;
	private int thumbSize;
	
	/**
	 * Transient, so the owning panel is not part of the persisted state.
	 */
	private transient PhotoPanel owner;
	
	public static final String CONFIG_NAME = "ViewerGuiConfiguration";
	
	protected static final String THUMB_SIZE_ATTR = "thumb-size";
	protected static final String DIVIDER_ONE_ATTR = "div-1";
	protected static final String DIVIDER_TWO_ATTR = "div-2";
	
	public ViewerConfig() {
		super();
		this.config = new ZoomLevels();
		this.dividerOne = UNSET_DIVIDER;
		this.dividerTwo = UNSET_DIVIDER;
		
		this.thumbEnabled = true;
		this.thumbSize = 0;
		
		this.config.setLevel(1);
	}

	public ZoomLevels getConfig() {
		return config;
	}
	
	public void setConfig(ZoomLevels config) {
		this.config = config;
	}
	
	public int getDividerOne() {
		return (UNSET_DIVIDER == this.dividerOne) 
			   ? owner.getSideSplitter().getMaximumDividerLocation() - THUMB_MARGIN
		   	   : dividerOne;
	}
	
	public void setDividerOne(int dividerOne) {
		this.dividerOne = dividerOne;
	}
	
	public int getDividerTwo() {
		return (UNSET_DIVIDER == this.dividerTwo)
			   ? owner.getMainSplitter().getMaximumDividerLocation(): dividerTwo;
	}
	
	public void setDividerTwo(int dividerTwo) {
		this.dividerTwo = dividerTwo;
	}
	
	public boolean isThumbEnabled() {
		return this.thumbEnabled;
	}
	
	public void setThumbEnabled(boolean thumbEnabled) {
		this.thumbEnabled = thumbEnabled;
	}
	
	public int getThumbSize() {
		return this.thumbSize;
	}
	
	public void setThumbSize(int thumbSize) {
		this.thumbSize = thumbSize;
	}
	
	/**
	 * true copies the live splitter positions, thumbnail flag and zoom model into this object.
	 * false restores the main divider, selects mode 0 or mode 2 from the flag, and hands the zoom
	 * model back to the thumbnail view.
	 */
	public void update(boolean updateSettings) {
		if(updateSettings == true) {
			this.setDividerOne(owner.getSideSplitter().getDividerLocation());
			// Thumbnail view (mode 0) squeezes the main splitter; the divider kept is the photo view's.
			if (owner.view.getViewMode() != 0) {
				this.setDividerTwo(owner.getMainSplitter().getDividerLocation());
			}
			
			// The thumbnail flag is true only when the view's current component is a
			// ThumbnailPanel.
			boolean enabled = (owner.view.getCurrentView() instanceof ThumbnailPanel);
			
			this.setThumbEnabled(enabled);
			this.setConfig(owner.view.getThumbnailView().getThumbModel());
			
			return;
		}
		owner.getMainSplitter().setDividerLocation(this.getDividerTwo());
		
		boolean enabled = this.isThumbEnabled();
		// Restoring calls setViewMode, so it follows that method's layout rules for mode 0 or mode
		// 2.
		owner.view.setViewMode(enabled ? 0 : 2);
		owner.view.getThumbnailView().addModel(this.getConfig());
	}
	
	public void setOwner(PhotoPanel owner) {
		this.owner = owner;
	}
	
	public void destroy() {
		MemoryUtil.release(this.config);
		
		this.owner = null;
		this.config = null;
	}
	
	/**
	 * Only the presence of thumb-size matters; its value is not read, and presence resets the zoom
	 * level to 1. A divider attribute that is not an integer makes Integer.parseInt throw
	 * NumberFormatException out of this method.
	 */
	public void readXml(Element root) {
		if (null == root) {
			DebugLog.log("Null root XML element", DebugLog.LogLevel.ERROR, true);
			return;
		}
		
		String attribute = root.getAttribute(THUMB_SIZE_ATTR);
		if (null != attribute && 0 != attribute.length()) {
			this.setThumbEnabled(true);
			this.config.setLevel(1);
		} else {
			this.setThumbEnabled(false);
		}
		
		this.setDividerOne(Integer.parseInt(root.getAttribute(DIVIDER_ONE_ATTR)));
		this.setDividerTwo(Integer.parseInt(root.getAttribute(DIVIDER_TWO_ATTR)));
	}
	
	public void writeXml(Element root) {
		//This item is only present when the thumbnail view is active
		if (this.isThumbEnabled()) {
			// Writing thumb-size only when thumbnails are on is what lets readXml infer the flag
			// from whether the attribute is present.
			root.setAttribute(THUMB_SIZE_ATTR, Integer.toString(this.config.getLevel()));
		}
		
		// The raw fields are written, so an unset divider is saved as 32000 and reads back as
		// unset.
		root.setAttribute(DIVIDER_ONE_ATTR, Integer.toString(this.dividerOne));
		root.setAttribute(DIVIDER_TWO_ATTR, Integer.toString(this.dividerTwo));
	}
}
