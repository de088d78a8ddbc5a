/*
 * Base skin for the photo browser screens. Once the skin layout loads, onLoaded looks up the
 * shared components by the ids a subclass returns from getSkinKeys. It also builds a border cache
 * for thumbnails and loads file-type icons, album covers and video stamps by fixed image names.
 * The results sit in fields that the getters expose, so they are null until onLoaded has run.
 * fireUpdate is redirected onto the Swing event thread, and activatePhoto and activateFullView set
 * skin properties and refresh only when updateProperty returns true.
 */
package qnext.external.services.sphoto.skin;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import qnext.external.services.common.gui.skin.SkinLabels;
import qnext.external.services.common.gui.skin.SkinToolbarBase;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;

/**
 * Base skin for photo views. Binds the shared images, table, combo box,
 * buttons, border cache and file type icons.
 */
public abstract class PhotoViewSkin extends SkinToolbarBase implements SkinLabels, PhotoBrowseView {

    /**
     * Bound to the increase-thumbnails id and returned by getIncreaseThumbsButton.
     */
    protected AbstractButton firstButton;

    /**
     * Bound to the decrease-thumbnails id and returned by getDecreaseThumbsButton.
     */
    protected AbstractButton secondButton;

    /**
     * Bound to the slideshow id and returned by getSlideshowButton.
     */
    protected AbstractButton thirdButton;

    /**
     * Built from the current skin in onLoaded, so it is null before loading.
     */
    private SkinBorderCache borderCache;

    /**
     * The active background image; secondImage below holds the inactive one.
     */
    protected InstanceImage mainImage;
    
    protected InstanceImage secondImage;
    
    private InstanceScrollPane scrollPane;

    private InstanceTable table;
    
    private InstanceLabel label;
    
    private InstanceComboBox comboBox;
    
    /**
     * fourthButton through eighthButton hold, in order, the check-all, uncheck-all, rotate,
     * album-cover and thumbnail-zoom buttons.
     */
    private AbstractButton fourthButton;
    
    private AbstractButton fifthButton;

    private AbstractButton sixthButton;
    
    private AbstractButton seventhButton;
    
    private AbstractButton eighthButton;
    
    /**
     * These file-type icons, and the album covers and video stamps below, are fetched by image
     * name in onLoaded.
     */
    private ImageIcon bmpIcon;
    
    private ImageIcon gifIcon;
    
    private ImageIcon jpgIcon;
    
    private ImageIcon pngIcon;
    
    private ImageIcon tgaIcon;
    
    private ImageIcon tifIcon;
    
    private ImageIcon movieIcon;
    
    private ImageIcon videoThumbnailStamp;
    
    private ImageIcon videoThumbnailSelectedStamp;
    
    private ImageIcon defaultAlbumCover;
    
    private ImageIcon templateAlbumCover;
      
    public static final int DEFAULT_COLUMNS = 2;
    
    /**
     * Taken from the photo icon image component; previewIcon comes from the shared photo icon
     * image and is returned by getSharedPhotoIcon.
     */
    protected ImageIcon thumbnailIcon;

    protected ImageIcon previewIcon;
    
    @Override
    protected void onLoaded() {
        super.onLoaded();
        
        // The skin is read once here and handed to the border cache built below.
        Skin skin = getContext().getSkinApi().getSkin();
        // getDialogSkin must return a PhotoViewIds, otherwise the cast fails and nothing is
        // bound.
        PhotoViewIds ids = (PhotoViewIds) getSkinKeys();
        mainImage = (InstanceImage) findComponent( ids.activeBackgroundImageKey );
        secondImage = (InstanceImage) findComponent( ids.inactiveBackgroundImageKey );
        scrollPane = (InstanceScrollPane) findComponent( ids.sharedThumbnailViewScrollPaneKey );
        table = (InstanceTable) findComponent( ids.sharedDetailsViewTableKey );
        label = (InstanceLabel) findComponent( ids.sharedAlbumLabelKey );
        comboBox = (InstanceComboBox) findComponent( ids.sharedAlbumsComboKey );
        
        // create border cache
        borderCache = new SkinBorderCache( skin );

        firstButton = (AbstractButton) findComponent( ids.increaseThumbsKey );
        secondButton = (AbstractButton) findComponent( ids.decreaseThumbsKey );
        thirdButton = (AbstractButton) findComponent( ids.slideshowKey );
        fourthButton = (AbstractButton) findComponent( ids.checkAllKey ); 
        fifthButton = (AbstractButton) findComponent( ids.unCheckAllKey );
        sixthButton = (AbstractButton) findComponent( ids.rotateKey );
        seventhButton = (AbstractButton) findComponent( ids.albumCoverKey );
        eighthButton = (AbstractButton) findComponent( ids.thumbnailZoomKey );
        InstanceImage img = (InstanceImage) 
                findComponent( ids.photoIconImageKey );
        // Assigned only when the component exists; otherwise thumbnailIcon keeps its previous
        // value, which is null on first load. The same holds for previewIcon.
        if( null != img )
            thumbnailIcon = img.getIcon();

        InstanceImage extImg = (InstanceImage)
                findComponent( ids.photoIconSharedImageKey );
        if( null != extImg )
            previewIcon = extImg.getIcon();
            
        // These are looked up through the static Skin.findImage by fixed names rather than through
        // the ids object, so every subclass shares the same icon names.
        bmpIcon = Skin.findImage( "Photo.FileIcon.Bmp" );
        gifIcon = Skin.findImage( "Photo.FileIcon.Gif" );
        jpgIcon = Skin.findImage( "Photo.FileIcon.Jpg" );
        pngIcon = Skin.findImage( "Photo.FileIcon.Png" );
        tgaIcon = Skin.findImage( "Photo.FileIcon.Tga" );
        tifIcon = Skin.findImage( "Photo.FileIcon.Tif" );
        movieIcon = Skin.findImage( "Photo.FileIcon.Movie" );
        defaultAlbumCover = Skin.findImage( "Photo.DefaultAlbumCover" );
        templateAlbumCover = Skin.findImage( "Photo.TemplateAlbumCover" );
        videoThumbnailStamp = Skin.findImage( "Photo.VideoThumbnailStamp" );
        videoThumbnailSelectedStamp = Skin.findImage( "Photo.VideoThumbnailSelectedStamp" );
    }
    
    public AbstractButton getIncreaseThumbsButton() {
        return firstButton;
    }

    public AbstractButton getDecreaseThumbsButton() {
        return secondButton;
    }
    
    public AbstractButton getSlideshowButton() {
        return thirdButton;
    }    

    public SkinBorderCache getBorderCache() {
        return borderCache;
    }

    public ImageIcon getPhotoIcon() {
        return thumbnailIcon;
    }

    public ImageIcon getSharedPhotoIcon() {
        return previewIcon;
    }

    public InstanceImage getActiveBackgroundImage() {
        return mainImage;
    }

    public InstanceImage getInactiveBackgroundImage() {
        return secondImage;
    }
    
    public InstanceTable getDetailsTable() {
        return table;
    }
    
    public InstanceScrollPane getThumbnailScrollPane() {
        return scrollPane;
    }
    
    public InstanceLabel getAlbumLabel() {
        return label;
    }
    
    public InstanceComboBox getComboBox() {
        return comboBox;
    }
    
    public AbstractButton getCheckAllButton() { 
        return fourthButton;
    }
    
    public AbstractButton getUnCheckAllButton() { 
        return fifthButton;
    }
    
    public AbstractButton getRotateButton() {
        return sixthButton;
    }
    
    /**
     * Returns the button bound to the album-cover id.
     */
    public AbstractButton getSeventhButton() {
        return seventhButton;
    }
    
    /**
     * Returns the button bound to the thumbnail-zoom id.
     */
    public AbstractButton getEighthButton() {
        return eighthButton;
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
    
    public ImageIcon getDefaultAlbumCover() {
        return defaultAlbumCover;
    }
    
    public ImageIcon getTemplateAlbumCover() {
        return templateAlbumCover;
    }
    
    public ImageIcon getVideoSelectedStamp() {
        return videoThumbnailSelectedStamp;
    }
    
    public ImageIcon getVideoStamp() {
        return videoThumbnailStamp;
    }
    
    /*
     * Always refreshes on the event dispatch thread.
    */
    @Override
    public void fireUpdate() {
        // Off the event thread, a Runnable that calls this method again is queued with
        // invokeLater, and the caller returns without waiting. On the event thread the check
        // passes and the parent update runs.
        if( !SwingUtilities.isEventDispatchThread() ) {
            SwingUtilities.invokeLater( new Runnable() {
            public void run() {
                    fireUpdate();
                }
            } );
            return;
        }
        super.fireUpdate();
    }
    
    public void activatePhoto() {
        // The property value is always the text "true", so this only ever sets the flag. When
        // updateProperty returns false, no update is fired; activateFullView behaves the same way.
        if( updateProperty( "PhotoActivated", String.valueOf( true ))) {
            fireUpdate();
        }
    }

    public void activateFullView() {
        if( updateProperty( "FullViewActivated", String.valueOf( true ))) {
            fireUpdate();
        }
    }
}
