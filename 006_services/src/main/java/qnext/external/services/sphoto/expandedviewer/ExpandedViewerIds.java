/*
 * Builds the skin lookup keys for the expanded viewer. Each key is the service tag from
 * PhotoConfig, a dot, and a component name. ExpandedViewerSkin.onLoaded looks its components up by
 * these strings, and getKeyPrefix hands the same prefix to the base key class.
 */
package qnext.external.services.sphoto.expandedviewer;

import qnext.external.services.sphoto.core.PhotoConfig;
import qnext.external.services.sphoto.skin.PhotoViewIds;

/**
 * Contains all the needed id keys to retrieve values from the skin.
 */
public class ExpandedViewerIds extends PhotoViewIds 
{

	/**
	 * Root Key
	 */
	final static public String ROOT = PhotoConfig.getInstance().getServiceTag();

	/**
	 * Declared after ROOT because static fields initialise in order. If the tag were "photo",
	 * MAIN_SPLIT would be "photo.mainsplit".
	 */
	static final String KEY_PREFIX = ROOT + '.';

	/**
	 * Keys for the two split panes; the main one is fetched through
	 * ExpandedViewerSkin.getMainSplitter.
	 */
	public static final  String MAIN_SPLIT = KEY_PREFIX + "mainsplit";
	public static final  String LEFT_SPLIT = KEY_PREFIX + "leftsplit";
	/**
	 * Keys for the take-control toggle and its synchronisation status label.
	 */
	public static final  String TAKE_CONTROL = KEY_PREFIX + "TakeControl";
	public static final  String SYNCH_STATUS = KEY_PREFIX + "SynchStatus";
	/**
	 * Keys for the download, select and slideshow buttons; the select button is the one
	 * showInZoomView forces into the pressed state.
	 */
	public static final  String DOWNLOAD = KEY_PREFIX + "Download";
	public static final  String SELECT = KEY_PREFIX + "Select";
	public static final  String SLIDESHOW = KEY_PREFIX + "Slideshow";
	public static final  String TITLE_IMAGE = KEY_PREFIX + "TitleImage";
	/**
	 * Keys for the container and image panels; the slideshow image panel has its own key separate
	 * from the normal image panel.
	 */
	public static final  String VIEWER_CONTAINER = KEY_PREFIX
			+ "ExpandedViewerContainer";
	public static final  String IMAGE_PANEL = KEY_PREFIX
			+ "ExpandedViewerImagePanel";
	public static final  String IMAGE_PANEL_SLIDESHOW = KEY_PREFIX
			+ "ExpandedViewerImagePanelSlideshow";
	/**
	 * Keys for the resize and status panels along the viewer's bottom edge.
	 */
	public static final  String RIGHT_BOTTOM_RESIZE_PANEL = KEY_PREFIX
			+ "ExpandedViewerRightBottomResizePanel";
	public static final  String BOTTOM_RESIZE_PANEL = KEY_PREFIX
			+ "ExpandedViewerBottomResizePanel";
	public static final  String STATUS_PANEL = KEY_PREFIX
			+ "ExpandedViewerStatusPanel";
	/**
	 * Key for the quality indicator image.
	 */
	public static final  String QUALITY_INDICATOR = KEY_PREFIX
			+ "ExpandedViewerQualityIndicator";
	/**
	 * Keys for the cursor images used by the pan and zoom tools, including the pressed pan state
	 * and the maximum-zoom state.
	 */
	public static final  String PAN_CURSOR_IMAGE = KEY_PREFIX
			+ "ExpandedViewerPanCursorImage";
	public static final  String PAN_PRESSED_CURSOR_IMAGE = KEY_PREFIX
			+ "ExpandedViewerPanPressedCursorImage";
	public static final  String ZOOM_IN_CURSOR_IMAGE = KEY_PREFIX
			+ "ExpandedViewerZoomInCursorImage";
	public static final  String ZOOM_OUT_CURSOR_IMAGE = KEY_PREFIX
			+ "ExpandedViewerZoomOutCursorImage";
	public static final  String ZOOM_INTO_CURSOR_IMAGE = KEY_PREFIX
			+ "ExpandedViewerZoomIntoCursorImage";
	public static final  String ZOOM_MAX_CURSOR_IMAGE = KEY_PREFIX
			+ "ExpandedViewerZoomMaxCursorImage";
	/**
	 * Keys for the tool buttons: pan, the three zoom modes, the original-size button and both
	 * rotation directions.
	 */
	public static final  String PAN = KEY_PREFIX
			+ "ExpandedViewerPan";
	public static final  String ZOOM_IN = KEY_PREFIX
			+ "ExpandedViewerZoomIn";
	public static final  String ZOOM_OUT = KEY_PREFIX
			+ "ExpandedViewerZoomOut";
	public static final  String ZOOM_INTO = KEY_PREFIX
			+ "ExpandedViewerZoomInto";
	public static final  String ORIGINAL = KEY_PREFIX
			+ "ExpandedViewerOriginal";
	public static final  String ROTATE = KEY_PREFIX
			+ "ExpandedViewerRotate";
	public static final  String ROTATE_C = KEY_PREFIX
			+ "ExpandedViewerRotateC";
	/**
	 * Keys for the zoom and delay sliders and their labels, plus the name and size labels and the
	 * info table.
	 */
	public static final  String ZOOM_SLIDER_LABEL = KEY_PREFIX
			+ "ExpandedViewerZoomSliderLabel";
	public static final  String DELAY_SLIDER_LABEL = KEY_PREFIX
			+ "ExpandedViewerDelaySliderLabel";
	public static final  String NAME_LABEL = KEY_PREFIX
			+ "ExpandedViewerNameLabel";
	public static final  String SIZE_LABEL = KEY_PREFIX
			+ "ExpandedViewerSizeLabel";
	public static final  String INFO_TABLE = KEY_PREFIX
			+ "ExpandedViewerInfoTable";
	public static final  String ZOOM_SLIDER = KEY_PREFIX
			+ "ExpandedViewerZoomSlider";
	public static final  String DELAY_SLIDER = KEY_PREFIX
			+ "ExpandedViewerDelaySlider";
	/**
	 * Keys for the previous and next buttons; the controller checks their enabled state before
	 * changing photos.
	 */
	public static final  String PREVIOUS_PHOTO = KEY_PREFIX
			+ "ExpandedViewerPreviousPhoto";
	public static final  String NEXT_PHOTO = KEY_PREFIX
			+ "ExpandedViewerNextPhoto";
	/**
	 * Keys for the separate slideshow play and pause buttons.
	 */
	public static final  String SLIDESHOW_PLAY = KEY_PREFIX
			+ "ExpandedViewerSlideshowPlay";
	public static final  String SLIDESHOW_PAUSE = KEY_PREFIX
			+ "ExpandedViewerSlideshowPause";


	/**
	 * Key for the album cover panel.
	 */
	public static final  String ALBUM_COVER_PANEL = KEY_PREFIX
			+ "AlbumCoverPanel";

	/**
	 * Key for the photo sharing logo image.
	 */
	public static final  String PHOTO_SHARING_LOGO = KEY_PREFIX
			+ "PhotoSharingLogo";
	
	/**
	 * Gives the base key class the same service-tag prefix used to build the keys above.
	 */
	@Override
	protected String getKeyPrefix()
	{
		return KEY_PREFIX;
	}

}
