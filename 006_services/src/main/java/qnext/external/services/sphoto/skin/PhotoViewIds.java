/*
 * Defines the skin resource keys of a photo view. Each instance key joins the prefix the subclass
 * returns with a fixed suffix. The static keys are compile-time constants that every skin shares.
 * Instance keys are fixed by what getKeyPrefix returns when the object is created.
 */
package qnext.external.services.sphoto.skin;

import qnext.external.services.common.gui.skin.SkinKeys;

public abstract class PhotoViewIds extends SkinKeys
{
	/**
	 * Called from the field initializer below, so it runs during superclass construction, before
	 * any subclass constructor or subclass field initializer; an override must return a constant
	 * and not read its own instance fields.
	 */
	protected abstract String getKeyPrefix();
	/**
	 * Fixed once per instance at construction time; the keys below are built from it and do not
	 * follow later changes.
	 */
	private String keyPrefix = getKeyPrefix();
	
	/**
	 * Instance keys carry the subclass prefix, so two skins can hold separate entries for the same
	 * widget. A null prefix yields keys starting with "null".
	 */
	public final String increaseThumbsKey = keyPrefix+"increasethumbs";
	/**
	 * With a prefix of "Album.", this key would be "Album.decreasethumbs".
	 */
	public final String decreaseThumbsKey = keyPrefix+"decreasethumbs";
	public final String slideshowKey = keyPrefix+"slideshow";
	public final String photoIconImageKey = keyPrefix+"photoIconImage"; 
	public final String photoIconSharedImageKey = keyPrefix+"photoIconSharedImage"; 
	public final String activeBackgroundImageKey = keyPrefix+"activeBackgroundImage";
	public final String inactiveBackgroundImageKey = keyPrefix+"inactiveBackgroundImage";
	
	/**
	 * Suffixes are case-sensitive and mix lower and upper initials, so a skin must use exactly
	 * these spellings.
	 */
	public final String sharedThumbnailViewScrollPaneKey = keyPrefix+"SharedThumbnailViewScrollPane";
	public final String sharedDetailsViewTableKey = keyPrefix+"SharedDetailsViewTable";
	public final String sharedAlbumLabelKey = keyPrefix+"SharedAlbumLabel";
	public final String sharedAlbumsComboKey = keyPrefix+"SharedAlbumsCombo";
	public final String checkAllKey = keyPrefix+"CheckAll";
	public final String unCheckAllKey = keyPrefix+"UnCheckAll";
	
	public final String rotateKey = keyPrefix+"rotate";
	
	public final String albumCoverKey = keyPrefix+"Album.Cover";
	public final String thumbnailZoomKey = keyPrefix+"ThumbnailZoom";
	
	
	/**
	 * Menu, file icon and layout keys are static and share one namespace across all skins, unlike
	 * the prefixed instance keys above.
	 */
	public static final String menuItemPrefix = "Photo.MenuItem.";
	
	/**
	 * Concatenations of static final String constants are compile-time constants. Values such as
	 * "Photo.MenuItem.SmallThumbnails" are therefore inlined into the code that uses them.
	 */
	public static final String menuSmallThumbnails = menuItemPrefix+"SmallThumbnails";
	public static final String menuMediumThumbnails = menuItemPrefix+"MediumThumbnails";
	public static final String menuLargeThumbnails = menuItemPrefix+"LargeThumbnails";
	public static final String menuHugeThumbnails = menuItemPrefix+"HugeThumbnails";
	public static final String menuDetailsView = menuItemPrefix+"DetailsView";
	/**
	 * The value "Photo.MenuItem.RenameAlbum" is the same text AlbumShareMenu passes as a literal,
	 * so the two must change together to keep naming the same entry.
	 */
	public static final String menuRenameAlbum = menuItemPrefix+"RenameAlbum";
	/**
	 * This is DeleteAlbum; AlbumShareMenu uses a separate RemoveAlbum key.
	 */
	public static final String menuDeleteAlbum = menuItemPrefix+"DeleteAlbum";
	public static final String menuAddToQCast = menuItemPrefix+"AddToQCast";
	public static final String menuFullView = menuItemPrefix+"FullView";
	public static final String menuProperties = menuItemPrefix+"Properties";
	public static final String menuCheckAll = menuItemPrefix+"CheckAll";
	/**
	 * Ends in "UncheckAll" with a lowercase c, unlike the instance key unCheckAllKey, which ends
	 * in "UnCheckAll".
	 */
	public static final String menuUncheckAll = menuItemPrefix+"UncheckAll";
	public static final String menuRemoveFromQCast = menuItemPrefix+"RemoveFromQCast";
	
	public static final String menuRotateClockwise = menuItemPrefix+"RotateClockwise";
	public static final String menuRotateCounterClockwise = menuItemPrefix+"RotateCounterClockwise";
	/**
	 * The plural download and save keys are separate entries from the singular
	 * menuDownloadOriginal and menuSaveReducedImage below.
	 */
	public static final String menuDownloadOriginals = menuItemPrefix+"DownloadOriginals";
	public static final String menuSaveReducedImages = menuItemPrefix+"SaveReducedImages";
	
	public static final String menuSelectAll = menuItemPrefix+"SelectAll";
	public static final String menuSelectNone = menuItemPrefix+"SelectNone";
	public static final String menuBestFit = menuItemPrefix+"BestFit";
	public static final String menuZoom50 = menuItemPrefix+"Zoom50";
	public static final String menuZoom100 = menuItemPrefix+"Zoom100";
	public static final String menuZoom200 = menuItemPrefix+"Zoom200";
	public static final String menuZoomIn = menuItemPrefix+"ZoomIn";
	public static final String menuZoomOut = menuItemPrefix+"ZoomOut";
	public static final String menuSaveView = menuItemPrefix+"SaveView";
	public static final String menuDownloadOriginal = menuItemPrefix+"DownloadOriginal";
	public static final String menuSaveReducedImage = menuItemPrefix+"SaveReducedImage";
	public static final String menuNextPhoto = menuItemPrefix+"NextPhoto";
	public static final String menuPreviousPhoto = menuItemPrefix+"PreviousPhoto";
	public static final String menuViewImage = menuItemPrefix+"ViewImage";
	
	public static final String menuSlideShow = menuItemPrefix+"SlideShow";
	public static final String menuSlideShowAll = menuItemPrefix+"SlideShowAll";
	public static final String menuSlideShowSelected = menuItemPrefix+"SlideShowSelected";
	
	/**
	 * File icon keys use the "Photo.FileIcon." prefix, with one per image extension plus one for
	 * movies.
	 */
	public static final String fileIconBmp = "Photo.FileIcon.Bmp";
	public static final String fileIconGif = "Photo.FileIcon.Gif";
	public static final String fileIconJpg = "Photo.FileIcon.Jpg";
	public static final String fileIconPng = "Photo.FileIcon.Png";
	public static final String fileIconTga = "Photo.FileIcon.Tga";
	public static final String fileIconTif = "Photo.FileIcon.Tif";
	public static final String fileIconMovie = "Photo.FileIcon.Movie";
	public static final String defaultAlbumCover = "Photo.DefaultAlbumCover";
	public static final String templateAlbumCover = "Photo.TemplateAlbumCover";
	public static final String videoThumbnailStamp = "Photo.VideoThumbnailStamp";
	public static final String videoThumbnailSelectedStamp = "Photo.VideoThumbnailSelectedStamp";
	/**
	 * Horizontal and vertical thumbnail spacing are looked up under separate keys.
	 */
	public static final String thumbnailSpacingX = "Photo.Thumbnail.Spacing.X";
	public static final String thumbnailSpacingY = "Photo.Thumbnail.Spacing.Y";

	/**
	 * These two keys carry neither the menu prefix nor the "Photo." prefix.
	 */
	public static final String fullViewActivated = "FullViewActivated";
	public static final String photoAlbumsCount = "PhotoAlbumsCount";
}
