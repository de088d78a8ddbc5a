/*
 * Skinned panel that implements the browse view by resolving its controls and images once, when
 * the skin finishes loading. onLoaded looks up each component by a key from PhotoBrowseSkin, loads
 * the file type icons and video stamps by fixed image names, builds the thumbnail border cache and
 * reads the spacing constants; the getters then return these cached fields. The combo box,
 * thumbnail scroll pane and details table getters always return null, so callers must cope with
 * their absence. The activate calls push a property into the skin and fire an update.
 */
package qnext.external.services.sphoto.browse.view.impl;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

import qnext.external.services.common.gui.skin.ComponentSkin;
import qnext.external.services.common.gui.skin.SkinPanel;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.sphoto.browser.ThumbnailBorderConfig;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.skin.SkinBorderCache;

public class PhotoBrowseViewImpl extends SkinPanel implements PhotoBrowseView {
	private InstanceImage preprocessImage;

	private ImageIcon photoIcon;
	private ImageIcon sharedPhotoIcon;
	private AbstractButton rotateButton;
	private AbstractButton rotateCcwButton;
	private AbstractButton checkAllButton;
	private AbstractButton unCheckAllButton; 
	private AbstractButton increaseThumbsButton;
	private AbstractButton decreaseThumbsButton;
	private AbstractButton slideshowButton;
	
	/**
	 * Held as a ThumbnailBorderConfig and handed out through getBorderCache as a SkinBorderCache.
	 */
	private ThumbnailBorderConfig borderCache;
	private ImageIcon bmpIcon;
	private ImageIcon gifIcon;
	private ImageIcon jpgIcon;
	private ImageIcon pngIcon;
	private ImageIcon tgaIcon;
	private ImageIcon tifIcon;
	private ImageIcon movieIcon;
	private ImageIcon videoStamp;
	private ImageIcon videoSelectedStamp;
	private InstanceImage activeBackgroundImage;
	private InstanceImage inactiveBackgroundImage;
	private InstanceLabel albumLabel;

    private AbstractButton okButton;
    private int thumbnailSpacingX;
    private int thumbnailSpacingY;

    public PhotoBrowseViewImpl() {
	    super();
	}
	
	@Override
	protected ComponentSkin getComponentSkin() {
		return PhotoBrowseSkin.getInstance();
	}
	
	@Override
	protected void onLoaded() {
		// Base loading completes before any of the lookups below.
		super.onLoaded();

		setMode(1);
		
		Skin skin = getSkinApi().getSkin();
		
		// componentSkin is expected to be the PhotoBrowseSkin singleton returned by
		// getComponentSkin; any other skin would make this cast throw ClassCastException.
		final PhotoBrowseSkin browseSkin = (PhotoBrowseSkin)super.componentSkin;

		// These two lookups call getIcon on the result at once, so a key that finds nothing causes
		// a NullPointerException here, while the plain lookups below would only store null.
		photoIcon = ( (InstanceImage)findComponent(browseSkin.photoIconKey)).getIcon();
		sharedPhotoIcon = ( (InstanceImage)findComponent(browseSkin.sharedPhotoIconKey)).getIcon();
		preprocessImage = (InstanceImage)findComponent(browseSkin.preprocessImageKey);
	    rotateButton = (AbstractButton)findComponent(browseSkin.rotateKey);
	    rotateCcwButton = (AbstractButton)findComponent(browseSkin.rotateCcwKey);
	    checkAllButton = (AbstractButton)findComponent(browseSkin.checkAllKey);
	    unCheckAllButton = (AbstractButton)findComponent(browseSkin.unCheckAllKey);
	    slideshowButton = (AbstractButton)findComponent(browseSkin.slideshowKey);
	    
	    // Built from the skin fetched at the start of this method.
	    borderCache = new ThumbnailBorderConfig(skin);
	    
	    increaseThumbsButton = (AbstractButton)findComponent(browseSkin.increaseThumbsKey);
	    decreaseThumbsButton = (AbstractButton)findComponent(browseSkin.decreaseThumbsKey);
	    // These icons are found through the static Skin.findImage by fixed names, not through the
	    // prefixed keys of PhotoBrowseSkin.
	    bmpIcon = Skin.findImage("Photo.FileIcon.Bmp");
	    gifIcon = Skin.findImage("Photo.FileIcon.Gif");
	    jpgIcon = Skin.findImage("Photo.FileIcon.Jpg");
	    pngIcon = Skin.findImage("Photo.FileIcon.Png");
	    tgaIcon = Skin.findImage("Photo.FileIcon.Tga");
	    tifIcon = Skin.findImage("Photo.FileIcon.Tif");
	    movieIcon = Skin.findImage("Photo.FileIcon.Movie");
	    videoStamp = Skin.findImage("Photo.VideoThumbnailStamp");
	    videoSelectedStamp = Skin.findImage("Photo.VideoThumbnailSelectedStamp");
        albumLabel = (InstanceLabel) findComponent(browseSkin.albumLabelKey);
        activeBackgroundImage = (InstanceImage) findComponent(browseSkin.activeBackgroundImageKey);
        inactiveBackgroundImage = (InstanceImage) findComponent(browseSkin.inactiveBackgroundImageKey);
        okButton = (AbstractButton) findComponent(browseSkin.okButtonKey);

        // 0 is passed as the fallback for when the skin defines no such constant; the result is
        // cached for getThumbnailSpacingX.
        thumbnailSpacingX = SkinUtils.findIntConstant(getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.X", 0);
        thumbnailSpacingY = SkinUtils.findIntConstant(getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.Y", 0);
	}

	public AbstractButton getCheckAllButton() {
		return checkAllButton;
	}

	public AbstractButton getUnCheckAllButton() {
		return unCheckAllButton;
	}

    /**
     * Always null; this panel has no combo box.
     */
    public InstanceComboBox getComboBox() {
        return null;
    }

    public AbstractButton getIncreaseThumbsButton() {
	    return increaseThumbsButton;
	}
	
	public AbstractButton getDecreaseThumbsButton() {
	    return decreaseThumbsButton;
	}
	
	/**
	 * Final, so subclasses can't replace the border cache built in onLoaded; it is null until
	 * then.
	 */
	public final SkinBorderCache getBorderCache() {
	    return borderCache;
	}
	
	public InstanceScrollPane getThumbnailScrollPane() {
        return null;
	}
	
	public InstanceTable getDetailsTable() {
        return null;
	}
	
	public AbstractButton getSlideshowButton() {
	    return slideshowButton;
	}
	
	public ImageIcon getPhotoIcon() {
		return photoIcon;
	}
	
	public ImageIcon getSharedPhotoIcon() {
		return sharedPhotoIcon;
	}
	
	public InstanceImage getPreprocessImage() {
		return preprocessImage;
	}

	/**
	 * Always reports the skin as enabled.
	 */
	public boolean isSkinEnabled() {
	    return true;
	}

	public AbstractButton getRotateButton() {
		return rotateButton;
	}

	public AbstractButton getRotateCcwButton() {
		return rotateCcwButton;
	}
	
	public AbstractButton getOkButton() {
		return okButton;
	}

	public ImageIcon getBmpFileIcon() {
		return bmpIcon;
	}

	public ImageIcon getGifFileIcon() {
		return gifIcon;
	}

	public ImageIcon getJpgFileIcon() {
		return jpgIcon;
	}

	public ImageIcon getPngFileIcon() {
		return pngIcon;
	}

	public ImageIcon getTgaFileIcon() {
		return tgaIcon;
	}

	public ImageIcon getTifFileIcon() {
		return tifIcon;
	}
	
	public ImageIcon getMovieFileIcon() {
		return movieIcon;
	}

	public ImageIcon getVideoSelectedStamp() {
		return videoSelectedStamp;
	}

	public ImageIcon getVideoStamp() {
		return videoStamp;
	}

	public void activatePhoto()
	{
		// The value is the string true; fireUpdate then publishes the changed property.
		updateProperty("PhotoActivated", String.valueOf(true));
		fireUpdate();
	}

	public void activateFullView()
	{
		updateProperty("FullViewActivated", String.valueOf(true));
		fireUpdate();
	}

    public InstanceLabel getAlbumLabel() {
        return albumLabel;
    }

    public InstanceImage getActiveBackgroundImage() {
        return activeBackgroundImage;
    }
    
    public InstanceImage getInactiveBackgroundImage() {
        return inactiveBackgroundImage;
    }

    /**
     * Returns the value read from the skin in onLoaded, or 0 before loading or when no constant
     * was found.
     */
    public int getThumbnailSpacingX() {
        return thumbnailSpacingX;
    }

    public int getThumbnailSpacingY() {
        return thumbnailSpacingY;
    }
}
