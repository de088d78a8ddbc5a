/*
 * Loads the expanded viewer's skin from PLPHTViewer.xml in the sphoto resource folder. When
 * loading finishes, each named component is looked up by its ExpandedViewerIds key and kept in a
 * field for other code to fetch. onLoaded also wraps the zoom and delay sliders' skin UI in a
 * SkinnedSliderUI and reads the thumbnail spacing constants. The setters at the end write string
 * properties into the skin and call fireUpdate only when updateProperty reports a change.
 * Component getters return null until onLoaded has run.
 */
package qnext.external.services.sphoto.expandedviewer;

import com.zalrelix.skin.InstanceImage;
import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceScrollPane;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceSplitter;
import com.zalrelix.skin.InstanceTable;
import com.zalrelix.skin.SkinSliderUI;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinKeys;
import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.common.gui.skin.SkinnedSliderUI;
import qnext.external.services.sphoto.skin.PhotoViewSkin;

public class ExpandedViewerSkin extends PhotoViewSkin
{
	  /**
	   * Filled from the shared thumbnail and details keys inherited from the base id class, not
	   * from keys defined in ExpandedViewerIds.
	   */
	  protected InstanceScrollPane scrollPane2 = null;
	  protected InstanceTable thumbnailTable = null;

	  /**
	   * Split panes and toolbar buttons looked up in onLoaded; the controller reads the select,
	   * previous and next buttons from here.
	   */
	  protected InstanceSplitter mainSplitter;
	  protected InstanceSplitter leftSplitter;
	  protected AbstractButton downloadButton;
	  protected AbstractButton selectButton;
	  protected AbstractButton slideshowButton;
	 
	  protected AbstractButton takeControlButton;
	  protected InstanceLabel synchStatusLabel;

	  protected AbstractButton panButton;
	  protected AbstractButton zoomInButton;
	  protected AbstractButton zoomOutButton;
	  protected AbstractButton zoomIntoButton;
	  protected AbstractButton rotateButton;
	  protected AbstractButton rotateCounterClockwiseButton;
	  protected AbstractButton previousPhotoButton;
	  protected AbstractButton nextPhotoButton;
	  protected AbstractButton slideshowPlayButton;
	  protected AbstractButton slideshowPauseButton;

	  /**
	   * Panels that make up the viewer area, assigned in onLoaded.
	   */
	  protected InstancePanel viewerContainer;
	  protected InstancePanel imagePanel;
	  protected InstancePanel slideshowImagePanel;
	  protected InstancePanel rightBottomResizePanel;
	  protected InstancePanel bottomResizePanel;
	  protected InstancePanel statusPanel;

	  private static final String resourcePath = "qnext/external/services/sphoto";
	  private static final String skinFileName = "PLPHTViewer.xml";

	  /**
	   * Cursor images, labels, table and sliders looked up in onLoaded and exposed only through
	   * getters.
	   */
	  private InstanceImage qualityIndicator;
	  private InstanceImage panCursorImage;
	  private InstanceImage panPressedCursorImage;
	  private InstanceImage zoomInCursorImage;
	  private InstanceImage zoomOutCursorImage;
	  private InstanceImage zoomIntoCursorImage;
	  private InstanceImage zoomMaxCursorImage;
	  private InstanceLabel zoomSliderLabel;
	  private InstanceLabel delaySliderLabel;
	  private InstanceLabel nameLabel;
	  private InstanceLabel sizeLabel;
	  private InstanceTable infoTable;
	  private InstanceSlider zoomSlider;
	  private InstanceSlider delaySlider;
	  private InstanceImage titleImage;
	  private InstanceImage photoSharingLogo ;

	  private InstancePanel albumCoverPanel;
	  /**
	   * Thumbnail spacing read once from the skin's constants during onLoaded.
	   */
	  private int thumbnailSpacingX;
	  private int thumbnailSpacingY;

	/**
	 * Key set for this skin; it is used for every lookup in onLoaded and returned by getSkinKeys.
	 */
	private final ExpandedViewerIds ids = new ExpandedViewerIds();

	@Override
	protected void onLoaded()
	{
		// The base class's loading runs before any lookups of this skin's own components.
		super.onLoaded();

		// Each lookup is cast to its expected type, so a skin component of another type throws
		// ClassCastException during loading.
		mainSplitter = (InstanceSplitter)findComponent(ids.MAIN_SPLIT);
		leftSplitter = (InstanceSplitter)findComponent(ids.LEFT_SPLIT);
		takeControlButton = (AbstractButton)findComponent(ids.TAKE_CONTROL);
		synchStatusLabel = (InstanceLabel)findComponent(ids.SYNCH_STATUS);
		downloadButton = (AbstractButton)findComponent(ids.DOWNLOAD);
		selectButton = (AbstractButton)findComponent(ids.SELECT);
		slideshowButton = (AbstractButton)findComponent(ids.SLIDESHOW);

		// Thumbnail list view
		scrollPane2 = (InstanceScrollPane)findComponent(ids.sharedThumbnailViewScrollPaneKey);
		thumbnailTable = (InstanceTable)findComponent(ids.sharedDetailsViewTableKey);
		
		titleImage = (InstanceImage)findComponent(ids.TITLE_IMAGE);
		panButton = (AbstractButton)findComponent(ids.PAN);
		zoomInButton = (AbstractButton)findComponent(ids.ZOOM_IN);
		zoomOutButton = (AbstractButton)findComponent(ids.ZOOM_OUT);
		zoomIntoButton = (AbstractButton)findComponent(ids.ZOOM_INTO);
		rotateButton = (AbstractButton)findComponent(ids.ROTATE);
		rotateCounterClockwiseButton = (AbstractButton)findComponent(ids.ROTATE_C);
		previousPhotoButton = (AbstractButton)findComponent(ids.PREVIOUS_PHOTO);
		nextPhotoButton = (AbstractButton)findComponent(ids.NEXT_PHOTO);
		slideshowPlayButton = (AbstractButton)findComponent(ids.SLIDESHOW_PLAY);
		slideshowPauseButton = (AbstractButton)findComponent(ids.SLIDESHOW_PAUSE);
		zoomSliderLabel = (InstanceLabel)findComponent(ids.ZOOM_SLIDER_LABEL);
		delaySliderLabel = (InstanceLabel)findComponent(ids.DELAY_SLIDER_LABEL);
		nameLabel = (InstanceLabel)findComponent(ids.NAME_LABEL);
		sizeLabel = (InstanceLabel)findComponent(ids.SIZE_LABEL);
		infoTable = (InstanceTable)findComponent(ids.INFO_TABLE);

		zoomSlider = (InstanceSlider)findComponent(ids.ZOOM_SLIDER);
		delaySlider = (InstanceSlider)findComponent(ids.DELAY_SLIDER);

		// Slider extension BEGIN ----------------------------------------------------
		
		//Zoom slider UI
		SkinSliderUI lAdapter = ( SkinSliderUI ) zoomSlider.getUI();
		// The new UI wraps the skin's existing SkinSliderUI, which getUI must return for the cast
		// above to hold.
		SkinnedSliderUI ui = new SkinnedSliderUI( zoomSlider, lAdapter );
		zoomSlider.setUI( ui );
		
		// Delay slider UI
		lAdapter = ( SkinSliderUI ) delaySlider.getUI();
		// The delay slider gets the same wrapping as the zoom slider.
		ui = new SkinnedSliderUI( delaySlider, lAdapter );
		delaySlider.setUI( ui );
		
		// Slider extension END -------------------------------------------------------

		
		imagePanel = (InstancePanel)findComponent(ids.IMAGE_PANEL);
		slideshowImagePanel = (InstancePanel)findComponent(ids.IMAGE_PANEL_SLIDESHOW);
		bottomResizePanel = (InstancePanel)findComponent(ids.BOTTOM_RESIZE_PANEL);
		rightBottomResizePanel = (InstancePanel)findComponent(ids.RIGHT_BOTTOM_RESIZE_PANEL);
		statusPanel = (InstancePanel)findComponent(ids.STATUS_PANEL);

		// The viewer container is assigned after the panels it presumably encloses, but no lookup
		// depends on another's result.
		viewerContainer = (InstancePanel)findComponent(ids.VIEWER_CONTAINER);

		panCursorImage = (InstanceImage)findComponent(ids.PAN_CURSOR_IMAGE);
		panPressedCursorImage = (InstanceImage)findComponent(ids.PAN_PRESSED_CURSOR_IMAGE);
		zoomInCursorImage = (InstanceImage)findComponent(ids.ZOOM_IN_CURSOR_IMAGE);
		zoomOutCursorImage = (InstanceImage)findComponent(ids.ZOOM_OUT_CURSOR_IMAGE);
		zoomIntoCursorImage = (InstanceImage)findComponent(ids.ZOOM_INTO_CURSOR_IMAGE);
		zoomMaxCursorImage = (InstanceImage)findComponent(ids.ZOOM_MAX_CURSOR_IMAGE);
		qualityIndicator = 
        (InstanceImage)findComponent(ids.QUALITY_INDICATOR);
		photoSharingLogo = 
        (InstanceImage)findComponent(ids.PHOTO_SHARING_LOGO);
		
		albumCoverPanel = (InstancePanel)findComponent(ids.ALBUM_COVER_PANEL);
		
		// Spacing constants are read from the loaded skin by name; 0 is passed as the last
		// argument to each lookup.
		thumbnailSpacingX = SkinUtils.findIntConstant( getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.X", 0);
		thumbnailSpacingY = SkinUtils.findIntConstant( getSkinApi().getSkin(), "Photo.Thumbnail.Spacing.Y", 0);
	}

	/**
	 * Folder holding the skin file; the same string as the private resourcePath constant.
	 */
	public String getSkinFolder() {
		return "qnext/external/services/sphoto";
	}

	/**
	 * The skin is named by the service tag, the same root used to prefix every key.
	 */
	public String getSkinName()
	{
		return ids.ROOT;
	}

	/**
	 * Same file name as the private skinFileName constant.
	 */
	public String getSkinFileName()
	{
		return "PLPHTViewer.xml";
	}

	public InstanceImage getTitleImage() {
		return this.titleImage;
	}

	public InstanceSplitter getMainSplitter() {
		return this.mainSplitter;
	}

	public AbstractButton getDownloadButton() {
		return this.downloadButton;
	}

	/**
	 * Used by the controller to press the select button when switching to the zoom view.
	 */
	public AbstractButton getSelectButton() {
		return this.selectButton;
	}

	public AbstractButton getSlideshowButton2() {
		return this.slideshowButton;
	}

	public AbstractButton getPanButton() {
		return this.panButton;
	}

	public AbstractButton getZoomInButton() {
		return this.zoomInButton;
	}

	public AbstractButton getZoomOutButton() {
		return this.zoomOutButton;
	}

	public AbstractButton getZoomIntoButton() {
		return this.zoomIntoButton;
	}

	public AbstractButton getRotateButton2() {
		return this.rotateButton;
	}

	public AbstractButton getRotateCounterClockwiseButton() {
		return this.rotateCounterClockwiseButton;
	}

	/**
	 * Its enabled state decides whether goToPreviousPhoto may proceed.
	 */
	public AbstractButton getPreviousPhotoButton() {
		return this.previousPhotoButton;
	}

	/**
	 * Its enabled state decides whether goToNextPhoto may proceed.
	 */
	public AbstractButton getNextPhotoButton() {
		return this.nextPhotoButton;
	}

	public AbstractButton getSlideshowPlayButton() {
		return this.slideshowPlayButton;
	}

	public AbstractButton getSlideshowPauseButton() {
		return this.slideshowPauseButton;
	}

	public InstanceImage getQualityIndicator() {
		return this.qualityIndicator;
	}

	public InstanceImage getPanCursorImage() {
		return this.panCursorImage;
	}

	public InstanceImage getPanPressedCursorImage() {
		return this.panPressedCursorImage;
	}

	public InstanceImage getZoomInCursorImage() {
		return this.zoomInCursorImage;
	}

	public InstanceImage getZoomOutCursorImage() {
		return this.zoomOutCursorImage;
	}

	public InstanceImage getZoomIntoCursorImage() {
		return this.zoomIntoCursorImage;
	}

	public InstanceImage getZoomMaxCursorImage() {
		return this.zoomMaxCursorImage;
	}

	public InstanceLabel getZoomSliderLabel() {
		return this.zoomSliderLabel;
	}

	public InstanceLabel getDelaySliderLabel() {
		return this.delaySliderLabel;
	}

	public InstanceLabel getNameLabel() {
		return this.nameLabel;
	}

	public InstanceLabel getSizeLabel() {
		return this.sizeLabel;
	}

	public InstanceTable getInfoTable() {
		return this.infoTable;
	}

	public InstanceSlider getZoomSlider() {
		return this.zoomSlider;
	}

	public InstanceSlider getDelaySlider() {
		return this.delaySlider;
	}

	public InstancePanel getViewerContainer() {
		return this.viewerContainer;
	}

	public InstancePanel getImagePanel() {
		return this.imagePanel;
	}

	public InstancePanel getSlideshowImagePanel() {
		return this.slideshowImagePanel;
	}

	public InstancePanel getRightBottomResizePanel() {
		return this.rightBottomResizePanel;
	}

	public InstancePanel getBottomResizePanel() {
		return this.bottomResizePanel;
	}

	public InstancePanel getStatusPanel() {
		return this.statusPanel;
	}

    
	public InstanceImage getPhotoSharingLogo()
	{
		return this.photoSharingLogo;
	}

    
	public InstancePanel getAlbumCoverPanel()
    {
		return this.albumCoverPanel;
	}

    
	/**
	 * Returns the scroll pane found under the shared thumbnail-view key.
	 */
	public InstanceScrollPane getScrollPane()
	{
		return this.scrollPane2;
	}

	/**
	 * Returns the table found under the shared details-view key.
	 */
	public InstanceTable getThumbnailTable() {
		return this.thumbnailTable;
	}

	public InstanceSplitter getLeftSplitter() {
		return this.leftSplitter;
	}

	public AbstractButton getTakeControlButton() {
		return this.takeControlButton;
	}

	public InstanceLabel getSynchStatusLabel() {
		return this.synchStatusLabel;
	}

	/**
	 * Hands the base skin this key set so its own lookups use the service-tag prefix.
	 */
	@Override
	public SkinKeys getSkinKeys() {
		return ids;
	}

	/**
	 * Stores "true" or "false" under ZoomViewEnabled and fires an update only if the value
	 * changed.
	 */
	public void setZoomViewEnabled(boolean enabled) {
		if (true == updateProperty("ZoomViewEnabled", String.valueOf(enabled)))
			fireUpdate();
	}

	/**
	 * A changed mode also sets Invalidate to "true" before the single update, so both properties
	 * reach listeners together.
	 */
	public void setViewerMode(String mode)
	{
		if (updateProperty("ViewerMode", mode)) {
			updateProperty("Invalidate", "true");

			fireUpdate();
		}
	}

	/**
	 * Stores the search flag as "true" or "false"; a change also sets Invalidate before firing.
	 */
	public void setSearch(boolean search)
	{
		if (updateProperty("Search", String.valueOf(search))) {
			updateProperty("Invalidate", "true");

			fireUpdate();
		}
	}

	/**
	 * Fires an update only when the ButtonsEnabled value actually changes.
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		if (updateProperty("ButtonsEnabled", String.valueOf(enabled))) {
			fireUpdate();
		}
	}

	/**
	 * Fires an update only when the DownloadAllowed value actually changes.
	 */
	public void setDownloadAllowed(boolean allowed)
	{
		if (updateProperty("DownloadAllowed", String.valueOf(allowed))) {
			fireUpdate();
		}

	}

	/**
	 * Invalidate is set only when the flag changes to empty; changing back to non-empty fires the
	 * update without it.
	 */
	public void setSearchEmpty(boolean empty)
	{
		if (updateProperty("SearchEmpty", String.valueOf(empty))) {
			if (true == empty) {
				updateProperty("Invalidate", "true");
			}
			fireUpdate();
		}
	}

	/**
	 * Maps true to "Playing" and false to "Paused" and fires only on a change.
	 */
	public void setPlayState(boolean playing) 
	{
		if (updateProperty("PlayState", playing ? "Playing" 
				                  : "Paused"))
		{
		fireUpdate();
		}
	}

	/**
	 * Horizontal spacing read from the skin during onLoaded; 0 before loading.
	 */
	public int getThumbnailSpacingX() {
		return this.thumbnailSpacingX;
	}

	/**
	 * Vertical spacing read from the skin during onLoaded; 0 before loading.
	 */
	public int getThumbnailSpacingY() {
		return this.thumbnailSpacingY;
	}
}
