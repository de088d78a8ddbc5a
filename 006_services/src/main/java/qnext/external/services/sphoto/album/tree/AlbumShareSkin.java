/*
 * Holds the component keys of the album sharing page in one shared instance. The skin comes from
 * the photo service configuration under the template name "AlbumShare". Each key is the prefix
 * from the inherited getPrefix followed by a fixed suffix. The keys are built once, when the
 * instance is created, so each key stays the same string for as long as that instance lives.
 */
package qnext.external.services.sphoto.album.tree;

import qnext.external.services.common.BaseService;
import qnext.external.services.common.gui.wizard.config.ConfigPanelSkinBase;
import qnext.external.services.sphoto.core.PhotoConfig;

/**
 * Component keys of the album sharing page (template "AlbumShare" of the photo service).
 */
public final class AlbumShareSkin extends ConfigPanelSkinBase {
    /**
     * With a prefix P, this key is P followed by "ThumbnailScrollPane", and every key below
     * follows the same pattern.
     */
    public final String THUMBNAIL_SCROLL_PANE = getPrefix() + "ThumbnailScrollPane";
    public final String THUMBNAIL_TABLE = getPrefix() + "ThumbnailTable";
    public final String s_ic_source = getPrefix() + "SourceIcon";
    public final String s_ic_qcast = getPrefix() + "SharedIcon";
    public final String s_ic_preview = getPrefix() + "PreviewImage";
    public final String PHOTO_TREE = getPrefix() + "AlbumTree";
    public final String b_Status = getPrefix() + "StatusLabel";
    public final String PHOTO_SPLITTER = getPrefix() + "Splitter";
    public final String SORT_BUTTON = getPrefix() + "SortButton";
    public final String FILTER_BUTTON = getPrefix() + "FilterButton";
    public final String b_PhotoView = getPrefix() + "PhotoViewButton";
    public final String b_ThumbnailView = getPrefix() + "ThumbnailViewButton";
    public final String b_ListView = getPrefix() + "ListViewButton";
    public final String b_Back = getPrefix() + "BackButton";
    public final String b_SelectAll = getPrefix() + "SelectAllButton";
    public final String b_Add = getPrefix() + "AddButton";
    public final String b_Remove = getPrefix() + "RemoveButton";
    public final String s_b_toggle = getPrefix() + "ViewToggle";
    public final String s_photo_image = getPrefix() + "PhotoFrameImage";
    public final String s_photo_image_selected = getPrefix() + "PhotoFrameSelectedImage";
    public final String INFO_TABLE_SCROLL_PANE = getPrefix() + "InfoScrollPane";
    public final String INFO_TABLE = getPrefix() + "InfoTable";

    /**
     * Created lazily on the first getInstance call and then reused.
     */
    private static AlbumShareSkin instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AlbumShareSkin getInstance() {
        if (null == instance) {
            instance = new AlbumShareSkin();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the keys.
     */
    private AlbumShareSkin() {
        super();
    }

    /**
     * Skin data for these keys is taken from the photo service configuration.
     */
    @Override
    protected BaseService getSkinSource() {
        return PhotoConfig.getInstance();
    }

    @Override
    protected String getSkinName() {
        return "AlbumShare";
    }
}
