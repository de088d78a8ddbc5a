/*
 * Binds the skin's delay slider, its level label, an optional image-name label and a
 * PlaybackControls into one control, which a subclass completes with onLevelChanged and the four
 * PlaybackListener callbacks. Delay levels 1 to 15 map linearly onto slider values from 0 to the
 * slider's maximum and back. Construction fetches the slider and builds the label, then pushes the
 * starting level to the slider, the subclass and the level label. Only then does it create the
 * buttons, which call onStart at once. The status label shows a text followed by the stored extra
 * text.
 */
package qnext.external.services.sphoto.ui.slideshow;

import com.zalrelix.skin.InstanceLabel;
import com.zalrelix.skin.InstanceSlider;
import com.zalrelix.skin.SkinFrame;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import qnext.external.services.common.gui.skin.EllipsisLabel;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.sphoto.skin.SlideshowSkin;

public abstract class SliderControl implements PlaybackListener, Destroyable {
    protected InstanceLabel label;
    private String extraText = "";
    InstanceSlider slider;
    protected PlaybackControls buttons;
    private ChangeListener sliderListener;

    /**
     * LEVEL_RANGE is 14, the number of steps between the lowest and highest level.
     */
    private static final int MAX_LEVEL = 15;
    private static final int MIN_LEVEL = 1;
    private static final int DEFAULT_LEVEL = 5;
    private static final int LEVEL_RANGE = MAX_LEVEL - MIN_LEVEL;

    protected AbstractButton extraButton;
    private SkinLayout skin;
    /**
     * Current delay level; the slider listener updates it only when the slider reaches a different
     * level.
     */
    private int level = DEFAULT_LEVEL;

    /**
     * Construct with the given level; a level outside 1 to 15 keeps the default.
     */
    public SliderControl( SkinLayout skin, int level ) {
        this.skin = skin;
        if ( MIN_LEVEL <= level && level <= MAX_LEVEL ) {
            this.level = level;
        }

        // A failure during init is printed and swallowed, so the fields after the failing step
        // stay null.
        try {
            init();
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void init() {
        slider = createSlider();
        label = createLabel();
        initSlider();
        buttons = createButtons();
    }

    private void initSlider() {
        // The slider is set before its listener is attached, so this setValue does not report
        // back; showLevel then tells the subclass and the label explicitly.
        setSliderLevel( level );
        showLevel( level );

        sliderListener = new ChangeListener() {
            public void stateChanged( ChangeEvent event ) {
                if ( !( event.getSource() instanceof InstanceSlider ) ) {
                    return;
                }

                int value = slider.getValue();
                int newLevel = sliderToLevel( value );
                // Slider moves that round to the same level cause no update.
                if ( level != newLevel ) {
                    // The subclass sees the new level before this field changes.
                    showLevel( newLevel );
                    SliderControl.this.level = newLevel;
                }
            }
        };
        slider.addChangeListener( sliderListener );
    }

    private int sliderToLevel( int sliderValue ) {
        // Example with maximum 100: value 50 gives round(0.5 * 14 + 1) = 8, value 0 gives 1 and
        // value 100 gives 15.
        return ( int ) Math.round( ( ( double ) sliderValue / ( double ) slider.getMaximum() ) * LEVEL_RANGE + MIN_LEVEL );
    }

    public void setSliderLevel( int level ) {
        // Inverse of sliderToLevel: level 5 with maximum 100 gives round(100 * 4 / 14) = 29, which
        // maps back to 5.
        int sliderValue = ( int ) Math.round( slider.getMaximum() * ( level - MIN_LEVEL ) / ( double ) LEVEL_RANGE );
        slider.setValue( sliderValue );
    }

    public int getLevel() {
        return level;
    }

    /**
     * Label for the delay level, not the image-name label made by createLabel; other skin types
     * throw.
     */
    private InstanceLabel getLabel() {
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            return viewerSkin.getDelaySliderLabel();
        } else if ( skin instanceof SlideshowSkin ) {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;

            return slideshowSkin.getTimeCounterLabelSecond();
        }

        throw new IllegalStateException();
    }

    /**
     * Only a SlideshowSkin has an image-name label, converted to an EllipsisLabel; otherwise the
     * result is null, and setStatusText then does nothing.
     */
    private InstanceLabel createLabel() {
        InstanceLabel result = null;
        if( skin instanceof SlideshowSkin ) {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;
            result = EllipsisLabel.convertToEllipsisLabel( slideshowSkin.getImageNameLabel(), skin.getSkinApi(), skin.getSkinFrame() );
        }
        return result;
    }

    private InstanceSlider createSlider() {
        InstanceSlider slider;

        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            slider = viewerSkin.getDelaySlider();
        } else if ( skin instanceof SlideshowSkin ) {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;

            slider = slideshowSkin.getDelaySlider();
        } else {
            throw new IllegalArgumentException();
        }
        return slider;
    }

    private void showLevel( int level ) {
        onLevelChanged( level );

        InstanceLabel levelLabel = getLabel();

        levelLabel.setText( String.valueOf( level ) );
        skin.getSkinFrame().getSkinContentPane().resizeComponents( levelLabel.getParent() );
    }

    /**
     * Passing this makes this control the buttons' PlaybackListener.
     */
    private PlaybackControls createButtons() {
        return new PlaybackControls( skin, this );
    }

    public abstract void onLevelChanged( int level );

    /**
     * Shows the given text followed by the extra text in parentheses.
     *
     * @param s Text to show.
     */
    public void setStatusText( String s ) {
        // Example: the text Photo with extra text 3/10 shows Photo (3/10).
        if ( null != label ) {
            label.setText( s + " (" + extraText + ")" );
        }
    }

    public void setExtraText( String extraText ) {
        // Only stored; it appears on the next setStatusText.
        this.extraText = extraText;
    }

    public void setIndicateLoaded( boolean loaded ) {
        SkinFrame frame = skin.getSkinFrame();

        // Sends the skin the state action string made of the skin name, .IndicateLoaded= and true
        // or false.
        skin.getSkinApi().getSkin().performStateAction( frame, skin.getSkinName() + "." + "IndicateLoaded" + "=" + loaded );
    }


    public PlaybackControls getButtons() {
        return buttons;
    }

    public void setSliderEnabled( boolean enable ) {
        slider.setEnabled( enable );
    }
    private int destroyState = 0;

    public void destroy(){
         if ( destroyState == 0 ){
             synchronized( this ){
                 if ( destroyState == 0 ){
                    destroyState = 1;
                 }
              }
         } else if ( destroyState == 1 ){
             return;
         }
        // Detaches the name label from its parent, stops slider events and destroys the buttons;
        // the guard above makes any later call return early.
        if( null != label ){
            label.getParent().remove( label );
        }
        if( null != slider ){
            slider.removeChangeListener( sliderListener );
        }
        buttons.destroy();
    }    



}
