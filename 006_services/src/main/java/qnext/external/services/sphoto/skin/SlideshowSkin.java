/*
 * Skin for the slideshow dialog. It names its layout through the resource folder, skin name and
 * layout file. getSkinKeys returns SlideshowComponentIds so the parent onLoaded can bind the
 * shared photo components, after which this class looks up the slideshow controls by their
 * prefixed ids. The playing flag is only stored and read through setPlaying and isPlaying, and
 * thumbnail spacing is zero in both directions.
 */
package qnext.external.services.sphoto.skin;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstancePanel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.InstanceToggleIcon;

import javax.swing.AbstractButton;

public class SlideshowSkin extends PhotoViewSkin {

    public static final String RESOURCE_PACKAGE = "qnext/external/services/sphoto";
    public static final String LAYOUT_FILE = "slideshow.xml";

    private InstancePanel imageViewerPane;
    private InstanceLabel imageNameLabel;
    private InstanceLabel timeCounterLabelSecond;

    private AbstractButton previousButton;
    private AbstractButton playButton;
    private AbstractButton pauseButton;
    private AbstractButton nextButton;

    private InstanceToggleIcon indicatorToggle;
    private InstanceLabel timeCounterLabel;

    private AbstractButton increaseTimeButton;
    private AbstractButton decreaseTimeButton;
    private InstanceSlider delaySlider;
    /**
     * Returned by getSkinKeys; because it is a PhotoViewIds subclass, it satisfies the cast in the
     * parent onLoaded.
     */
    private SlideshowComponentIds componentIds = new SlideshowComponentIds();

    private boolean playing;

    public String getSkinFolder() {
        return RESOURCE_PACKAGE;
    }

    public String getSkinName() {
        return SlideshowComponentIds.ROOT_ID;
    }

    public String getSkinFileName() {
        return LAYOUT_FILE;
    }
    
    
    @Override
    protected void onLoaded() {
        // The parent binds the shared buttons, images and icons first, reading its ids from
        // getSkinKeys, which here returns componentIds.
        super.onLoaded();
        
        // The ids are static constants read through the componentIds instance; each lookup uses
        // ROOT_ID, a dot and the control name.
        imageViewerPane = 
            (InstancePanel) findComponent( componentIds.IMAGE_VIEWER_PANE );
        imageNameLabel = 
            (InstanceLabel) findComponent( componentIds.IMAGE_NAME_LABEL);
        
        previousButton =
            (AbstractButton) findComponent( componentIds.PREVIOUS_BUTTON );
        playButton = 
            (AbstractButton) findComponent( componentIds.PLAY_BUTTON );
        pauseButton = 
            (AbstractButton) findComponent( componentIds.PAUSE_BUTTON );
        nextButton = 
            (AbstractButton) findComponent( componentIds.NEXT_BUTTON );

        indicatorToggle =
            (InstanceToggleIcon) findComponent( componentIds.INDICATOR_TOGGLE );
        timeCounterLabel =
            (InstanceLabel) findComponent( componentIds.TIME_COUNTER_LABEL );
        increaseTimeButton =
            (AbstractButton) findComponent( componentIds.INCREASE_TIME_BUTTON );
        decreaseTimeButton = 
            (AbstractButton) findComponent( componentIds.DECREASE_TIME_BUTTON );
        delaySlider = 
            (InstanceSlider) findComponent( componentIds.DELAY_SLIDER );

        // TIME_COUNTER_LABEL_SECOND has the same value as TIME_COUNTER_LABEL, so this lookup uses
        // the same id as the one for timeCounterLabel.
        timeCounterLabelSecond =
            (InstanceLabel) findComponent( componentIds.TIME_COUNTER_LABEL_SECOND );
    }
    
    public InstanceSlider getDelaySlider() {
        return delaySlider;
    }
    
    
    public InstancePanel getImageViewerPane() {
        return imageViewerPane;
    }
    
    public InstanceLabel getImageNameLabel() {
        return imageNameLabel;
    }
    
    public AbstractButton getPreviousButton() {
        return previousButton;
    }
    
    public AbstractButton getPlayButton() {
        return playButton;    
    }

    public AbstractButton getPauseButton() {
        return pauseButton;    
    }

    public AbstractButton getNextButton() {
        return nextButton;    
    }
    
    public InstanceToggleIcon getIndicatorToggle() {
        return indicatorToggle;        
    }

    public InstanceLabel getTimeCounterLabel() {
        return timeCounterLabel;        
    }
    
    public AbstractButton getIncreaseTimeButton() {
        return increaseTimeButton;    
    }

    public AbstractButton getDecreaseTimeButton() {
        return decreaseTimeButton;    
    }
    
    @Override
    public qnext.external.services.common.gui.skin.SkinKeys getSkinKeys() {
        // Replaces the parent's keys with the slideshow ids; PhotoViewSkin.onLoaded casts this
        // value to PhotoViewIds.
        return componentIds;
    }
    
    public boolean isPlaying() {
        return playing;
    }
    
    public void setPlaying( boolean status ) {
        this.playing = status;
    }
    
    /**
     * Slideshow thumbnails are laid out with no horizontal gap, and getThumbnailSpacingY likewise
     * gives no vertical gap.
     */
    public int getThumbnailSpacingX() {
        return 0;
    }
    
    public int getThumbnailSpacingY() {
        return 0;
    }

    public InstanceLabel getTimeCounterLabelSecond() {
        return timeCounterLabelSecond;
    }
}
