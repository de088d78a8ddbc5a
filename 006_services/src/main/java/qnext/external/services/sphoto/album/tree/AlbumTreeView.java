/*
 * Binds a skin-defined photo browsing panel to Java fields. Once the base class has loaded the
 * view, onLoaded looks up each child component, icon and spacing constant by its skin name, casts
 * it to the expected Swing or skin type and caches it. Controllers then reach these parts only
 * through the getters, and none of the getters does a lookup itself. So before onLoaded has run,
 * the field-backed getters return null, or 0 for the spacing values. Three methods push state back
 * out: setAlbumCount, activatePhoto and activateFullView each write a named string property and
 * notify listeners through fireUpdate.
 */
package qnext.external.services.sphoto.album.tree;

import com.zalrelix.skin.InstanceComboBox;
import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.InstanceTree;
import com.zalrelix.skin.Skin;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import qnext.external.services.common.gui.skin.ComponentSkin;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.wizard.config.ConfigPanelBase;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.browser.ThumbnailBorderConfig;
import qnext.external.services.sphoto.skin.SkinBorderCache;

/**
 * Implements PhotoBrowseView by handing out parts that the skin builds. No field is set by a
 * constructor, so an instance is usable only after the framework has called onLoaded.
 */
public class AlbumTreeView extends ConfigPanelBase implements PhotoBrowseView
{
    /**
     * Both panels are found under literal names rather than through AlbumShareSkin constants, so
     * renaming them in the skin means editing the strings in onLoaded.
     */
    private InstancePanel sourcePanel;
    private InstancePanel qcastPanel;

    private InstanceScrollPane thumbnailScrollPane;
    private InstanceTable thumbnailTable;

    private InstanceImage previewImage;
    private ImageIcon sourceIcon;
    private ImageIcon qcastIcon;
    private AbstractButton backButton;
    private AbstractButton forwardButton;
    private AbstractButton photoViewButton;
    private AbstractButton thumbnailButton;
    private AbstractButton listButton;
    private AbstractButton detailButton;
    private AbstractButton sortButton;
    private AbstractButton filterButton;
    private AbstractButton addButton;
    private AbstractButton removeButton;
    private AbstractButton selectAllButton;
    private SkinBorderCache borderCache;


    private ImageIcon bmpIcon;
    private ImageIcon gifIcon;
    private ImageIcon jpgIcon;
    private ImageIcon pngIcon;
    private ImageIcon tgaIcon;
    private ImageIcon tifIcon;
    private ImageIcon movieIcon;

    /**
     * Stamps for video thumbnails, one plain and one for the selected state; they are fetched with
     * Skin.findImage rather than as components.
     */
    private ImageIcon videoThumbnailStamp;
    private ImageIcon videoThumbnailSelectedStamp;

    private ImageIcon defaultAlbumCover;
    private ImageIcon templateAlbumCover;

    private InstanceImage photoFrameImage;
    private InstanceImage photoFrameSelectedImage;

    private InstanceTree photoTree;

    /**
     * Gaps between thumbnails, read from the skin's integer constants in onLoaded; they stay 0
     * until then.
     */
    private int thumbnailSpacingX;
    private int thumbnailSpacingY;

    private InstanceScrollPane infoScrollPane;
    private InstanceTable infoTable;
    private InstanceSplitter splitter;
    private InstanceLabel statusLabel;

    private JToggleButton toggleButton;

    /**
     * Supplies the AlbumShareSkin singleton. onLoaded casts the inherited componentSkin field to
     * AlbumShareSkin, so that field must hold an instance of that class or the cast fails.
     */
    @Override
    protected ComponentSkin getComponentSkin()
    {
        return AlbumShareSkin.getInstance();
    }

    @Override
    protected void onLoaded()
    {
        super.onLoaded();

        final Skin skin = getContext().getSkinApi().getSkin();
        // Gives access to the skin's name constants. Each findComponent result below is cast to a
        // fixed type, so a skin entry of a different type throws ClassCastException during
        // loading.
        final AlbumShareSkin shareSkin = (AlbumShareSkin)this.componentSkin;

        sourcePanel = (InstancePanel)findComponent("Pane.Source");
        qcastPanel = (InstancePanel)findComponent("Pane.Qcast");

        thumbnailScrollPane = (InstanceScrollPane)findComponent(shareSkin.THUMBNAIL_SCROLL_PANE);

        thumbnailTable = (InstanceTable)findComponent(shareSkin.THUMBNAIL_TABLE);

        // Only the ImageIcon of these two image components is kept, not the components;
        // getPhotoIcon and getSharedPhotoIcon hand them out.
        sourceIcon = ((InstanceImage)findComponent(shareSkin.s_ic_source)).getIcon();
        qcastIcon = ((InstanceImage)findComponent(shareSkin.s_ic_qcast)).getIcon();

        previewImage = (InstanceImage)findComponent(shareSkin.s_ic_preview);

        photoTree = (InstanceTree)findComponent(shareSkin.PHOTO_TREE);

        statusLabel = (InstanceLabel)findComponent(shareSkin.b_Status);

        splitter = (InstanceSplitter)findComponent(shareSkin.PHOTO_SPLITTER);

        sortButton = (AbstractButton)findComponent(shareSkin.SORT_BUTTON);

        filterButton = (AbstractButton)findComponent(shareSkin.FILTER_BUTTON);

        photoViewButton = (AbstractButton)findComponent(shareSkin.b_PhotoView);
        thumbnailButton = (AbstractButton)findComponent(shareSkin.b_ThumbnailView);
        listButton = (AbstractButton)findComponent(shareSkin.b_ListView);

        // The button found under the b_Back name is stored as detailButton, and getDetailButton
        // returns it.
        detailButton = (AbstractButton)findComponent(shareSkin.b_Back);
        selectAllButton = (AbstractButton)findComponent(shareSkin.b_SelectAll);

        // The border cache is built from the context skin rather than found by name.
        borderCache = new ThumbnailBorderConfig(skin);

        addButton = (AbstractButton)findComponent(shareSkin.b_Add);
        removeButton = (AbstractButton)findComponent(shareSkin.b_Remove);

        toggleButton = (JToggleButton)findComponent(shareSkin.s_b_toggle);


        // File-type icons and album covers come from the static Skin.findImage lookup by key, not
        // through findComponent.
        bmpIcon = Skin.findImage("Photo.FileIcon.Bmp");
        gifIcon = Skin.findImage("Photo.FileIcon.Gif");
        jpgIcon = Skin.findImage("Photo.FileIcon.Jpg");
        pngIcon = Skin.findImage("Photo.FileIcon.Png");
        tgaIcon = Skin.findImage("Photo.FileIcon.Tga");
        tifIcon = Skin.findImage("Photo.FileIcon.Tif");
        movieIcon = Skin.findImage("Photo.FileIcon.Movie");
        defaultAlbumCover = Skin.findImage("Photo.DefaultAlbumCover");
        templateAlbumCover = Skin.findImage("Photo.TemplateAlbumCover");

        videoThumbnailStamp = Skin.findImage("Photo.VideoThumbnailStamp");
        videoThumbnailSelectedStamp = Skin.findImage("Photo.VideoThumbnailSelectedStamp");

        photoFrameImage = (InstanceImage)findComponent(shareSkin.s_photo_image);
        photoFrameSelectedImage = (InstanceImage)findComponent((shareSkin.s_photo_image_selected));

        // The third argument, 0, is the fallback passed for a missing constant.
        thumbnailSpacingX = SkinUtils.findIntConstant(getContext().getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.X", 0);
        thumbnailSpacingY = SkinUtils.findIntConstant(getContext().getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.Y", 0);

        infoScrollPane = (InstanceScrollPane)findComponent((shareSkin.INFO_TABLE_SCROLL_PANE));
        infoTable = (InstanceTable)findComponent(shareSkin.INFO_TABLE);

    }

    public InstanceTree getPhotoTree()
    {
        return this.photoTree;
    }

    /**
     * These two getters hand out the buttons found under b_Add and b_Remove.
     */
    public AbstractButton getIncreaseThumbsButton()
    {
        return addButton;
    }

    public AbstractButton getDecreaseThumbsButton()
    {
        return removeButton;
    }

    public SkinBorderCache getBorderCache()
    {
        return borderCache;
    }

    /**
     * Returns the button found under b_SelectAll.
     */
    public AbstractButton getSlideshowButton()
    {
        return selectAllButton;
    }

    /**
     * Returns the table named THUMBNAIL_TABLE in the skin; the info table has its own getter,
     * getInfoTable.
     */
    public InstanceTable getDetailsTable()
    {
        return this.thumbnailTable;
    }


    public ImageIcon getPhotoIcon()
    {
        return sourceIcon;
    }

    public ImageIcon getSharedPhotoIcon()
    {
        return qcastIcon;
    }

    public InstanceScrollPane getThumbnailScrollPane()
    {
        return thumbnailScrollPane;
    }

    public InstanceImage getPreviewImage()
    {
        return previewImage;
    }


    /**
     * Always false: this view never reports a pending layout change.
     */
    public boolean isLayoutDirty()
    {
        return false;
    }


    /**
     * Always returns null, so callers must handle a missing combo box; getAlbumLabel does the same
     * for the label.
     */
    public InstanceComboBox getComboBox()
    {
        return null;
    }


    public AbstractButton getCheckAllButton()
    {
        return backButton;
    }

    public AbstractButton getUnCheckAllButton()
    {
        return forwardButton;
    }


    /**
     * Returns the button found under b_PhotoView.
     */
    public AbstractButton getRotateButton()
    {
        return photoViewButton;
    }


    public AbstractButton getThumbnailButton()
    {
        return thumbnailButton;
    }

    public AbstractButton getSortButton()
    {
        return sortButton;
    }

    public AbstractButton getFilterButton()
    {
        return filterButton;
    }

    public AbstractButton getListButton()
    {
        return listButton;
    }

    public AbstractButton getDetailButton()
    {
        return detailButton;
    }


    /**
     * The count is stored as its decimal string, e.g. 12 becomes "12". fireUpdate runs only when
     * updateProperty returns true.
     */
    public void setAlbumCount(final int nAlbums)
    {
        if (true == updateProperty("PhotoAlbumsCount", String.valueOf(nAlbums)))
        {
            fireUpdate();
        }
    }


    public ImageIcon getBmpFileIcon()
    {
        return this.bmpIcon;
    }

    public ImageIcon getGifFileIcon()
    {
        return this.gifIcon;
    }

    public ImageIcon getJpgFileIcon()
    {
        return this.jpgIcon;
    }

    public ImageIcon getPngFileIcon()
    {
        return this.pngIcon;
    }

    public ImageIcon getTgaFileIcon()
    {
        return this.tgaIcon;
    }

    public ImageIcon getTifFileIcon()
    {
        return this.tifIcon;
    }

    public ImageIcon getMovieFileIcon()
    {
        return this.movieIcon;
    }

    public ImageIcon getDefaultAlbumCover()
    {
        return this.defaultAlbumCover;
    }

    public ImageIcon getTemplateAlbumCover()
    {
        return this.templateAlbumCover;
    }

    public ImageIcon getVideoSelectedStamp()
    {
        return this.videoThumbnailSelectedStamp;
    }

    public ImageIcon getVideoStamp()
    {
        return this.videoThumbnailStamp;
    }

    /**
     * Unlike setAlbumCount, this notifies listeners on every call, whatever updateProperty
     * returns. The property is always set to "true", and nothing here resets it.
     */
    public void activatePhoto()
    {
        updateProperty("PhotoActivated", String.valueOf(true));
        fireUpdate();
    }

    public void activateFullView()
    {
        updateProperty("FullViewActivated", String.valueOf(true));
        fireUpdate();
    }

    public InstanceLabel getAlbumLabel()
    {
        return null;
    }

    public InstanceImage getActiveBackgroundImage()
    {
        return photoFrameImage;
    }

    public InstanceImage getInactiveBackgroundImage()
    {
        return photoFrameSelectedImage;
    }

    /**
     * Returns the value read in onLoaded, or 0 before that call.
     */
    public int getThumbnailSpacingX()
    {
        return thumbnailSpacingX;
    }

    public int getThumbnailSpacingY()
    {
        return thumbnailSpacingY;
    }

    /**
     * @return the sourcePanel
     */
    public InstancePanel getSourcePanel()
    {
        return sourcePanel;
    }


    public InstanceScrollPane getInfoScrollPane()
    {
        return infoScrollPane;
    }


    public InstanceTable getInfoTable()
    {
        return infoTable;
    }


    /**
     * @return the splitter
     */
    public InstanceSplitter getSplitter()
    {
        return splitter;
    }


    public InstanceLabel getStatusLabel()
    {
        return statusLabel;
    }


    /**
     * The skin entry s_b_toggle must be a JToggleButton, or onLoaded fails with
     * ClassCastException.
     */
    public JToggleButton getToggleButton()
    {
        return toggleButton;
    }


    public InstancePanel getQcastPanel()
    {
        return qcastPanel;
    }



}
