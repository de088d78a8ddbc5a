/*
 * Singleton skin descriptor for the photo browse panel. It tells the base skin class that its
 * source is the photo service configuration and that its name is PhotoBrowse. It also exposes the
 * lookup keys the browse view uses to find its skinned components. Each key is the skin prefix
 * plus a fixed suffix, computed once when the single instance is built.
 */
package qnext.external.services.sphoto.browse.view.impl;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.wizard.config.ConfigPanelSkinBase;
import qnext.external.services.sphoto.core.PhotoConfig;

public final class PhotoBrowseSkin extends ConfigPanelSkinBase {
	public final String preprocessImageKey = getPrefix()+"PreprocessImage";
    public final String thumbnailScrollPaneKey = getPrefix() + "SharedThumbnailViewScrollPane";
    public final String detailsTableKey = getPrefix() + "SharedDetailsViewTable";
    public final String photoIconKey = getPrefix() + "photoIconImage"; 
    public final String sharedPhotoIconKey = getPrefix() + "photoIconSharedImage";
    public final String checkAllKey = getPrefix()+"CheckAll";
    public final String unCheckAllKey = getPrefix()+"UnCheckAll";
    public final String increaseThumbsKey = getPrefix()+"increasethumbs";
    public final String decreaseThumbsKey = getPrefix()+"decreasethumbs";
    public final String slideshowKey = getPrefix()+"slideshow";
    public final String rotateKey = getPrefix() + "rotate";
    public final String rotateCcwKey = getPrefix() + "rotatecc";
    public final String albumLabelKey = getPrefix() + "SharedAlbumLabel";
    public final String activeBackgroundImageKey = getPrefix() + "activeBackgroundImage";
    public final String inactiveBackgroundImageKey = getPrefix() + "inactiveBackgroundImage";
    public final String okButtonKey = getPrefix() + "Button.Ok";
    /**
     * Created on the first getInstance call and kept for the life of the class.
     */
    private static PhotoBrowseSkin instance = null;
	/**
	 * @return Returns the instance.
	 */
	public static synchronized PhotoBrowseSkin getInstance() {
		// The method is synchronized on the class, so concurrent first calls still create only one
		// instance.
		if (null == instance) {
			instance = new PhotoBrowseSkin();
		}
		return instance;
	}

	// Singleton pattern. Use the static getInstance().
	private PhotoBrowseSkin() {
		super();
	}

	@Override
	protected BaseService getSkinSource() {
		return PhotoConfig.getInstance();
	}

	@Override
	protected String getSkinName() {
		return "PhotoBrowse";
	}
}
