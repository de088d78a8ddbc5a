/*
 * Drives the slideshow's play, pause, next and previous buttons, taken from either an
 * ExpandedViewerSkin or a SlideshowSkin, and turns their clicks into PlaybackListener calls. One
 * ActionListener is shared by all the buttons and tells them apart by the event source.
 * Construction fetches the buttons, attaches that listener and at once enters the playing state,
 * so the listener's onStart runs before the constructor returns. The click handler, markPlaying
 * and reset keep the playing flag and the skin's play/pause look in step.
 */
package qnext.external.services.sphoto.ui.slideshow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.sphoto.skin.SlideshowSkin;

public class PlaybackControls implements Destroyable{
    protected AbstractButton playButton;
    protected AbstractButton pauseButton;
    protected AbstractButton nextButton;
    protected AbstractButton previousButton;
    /**
     * True between a start and a stop; markPlaying sets it during construction, and reset clears
     * it without telling the listener.
     */
    protected boolean playing = false;
    protected PlaybackListener listener;
    private SkinLayout skin;
    /**
     * Single handler registered on every button; it tells them apart by comparing
     * event.getSource() with the fields by identity.
     */
    private ActionListener buttonListener;

    public PlaybackControls( SkinLayout skin, PlaybackListener listener ) {
        this.skin = skin;
        this.listener = listener;
        // Any failure while fetching buttons is swallowed. initControls fetches previous, next,
        // play and pause in that order, so every button after the failing step stays null.
        try {
            initListeners();
        } catch ( Exception e ) {
        }
    }

    /**
     * Enters the playing state: notifies the listener first, then selects pause and shows the
     * pause look, either through the ExpandedViewerSkin's play state or by swapping play and pause
     * visibility on a SlideshowSkin.
     */
    private void markPlaying() {
        listener.onStart();
        playing = true;
        pauseButton.setSelected( true );
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            viewerSkin.setPlayState( true );
        } else if ( skin instanceof SlideshowSkin ) {
            playButton.setVisible( false );
            pauseButton.setVisible( true );
        }
    }

    private void initListeners() {
        buttonListener = new ActionListener() {
            public void actionPerformed( ActionEvent event ) {
                // A play click starts playback only when it is not already playing, so repeated
                // clicks never fire onStart twice; while playing it just re-selects the play
                // button.
                if ( playButton == event.getSource() ) {
                    if ( !playing ) {
                        listener.onStart();
                        playing = true;
                    } else {
                        playButton.setSelected( true );
                    }
                    // The visible state is switched only when a pause button exists to swap in.
                    if ( null != pauseButton ) {
                        if ( skin instanceof ExpandedViewerSkin ) {
                            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

                            viewerSkin.setPlayState( true );
                        } else if ( skin instanceof SlideshowSkin ) {
                            playButton.setVisible( false );
                            pauseButton.setVisible( true );
                        }
                    }
                } else if ( pauseButton == event.getSource() ) {
                    if ( null != playButton ) {
                        playButton.setSelected( false );
                    }
                    playing = false;
                    listener.onStop();
                    if ( skin instanceof ExpandedViewerSkin ) {
                        ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

                        viewerSkin.setPlayState( false );
                    } else if ( skin instanceof SlideshowSkin ) {
                        if ( null != playButton ) {
                            playButton.setVisible( true );
                        }
                        pauseButton.setVisible( false );
                    }
                } else if ( nextButton == event.getSource() ) {
                    listener.onNext();
                } else if ( previousButton == event.getSource() ) {
                    listener.onPrevious();
                }

            }
        };
        // Runs after buttonListener exists, because each init method registers it on its button.
        initControls();
    }

    private void initControls() {
        // Each button is fetched only while its field is null; coming from the constructor all
        // four are null, so all four are fetched.
        if ( null == previousButton ) {
            initPreviousButton();
        }
        if ( null == nextButton ) {
            initNextButton();
        }
        if ( null == playButton ) {
            initPlayButton();
        }
        if ( null == pauseButton ) {
            initPauseButton();
        }
        // Playback starts as soon as the controls are built.
        markPlaying();
    }

    private void initPlayButton() {
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            playButton = viewerSkin.getSlideshowPlayButton();
        } else {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;
            playButton = slideshowSkin.getPlayButton();
        }
        playButton.addActionListener( buttonListener );
    }

    private void initPauseButton() {
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            pauseButton = viewerSkin.getSlideshowPauseButton();
        } else {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;
            pauseButton = slideshowSkin.getPauseButton();
        }
        pauseButton.addActionListener( buttonListener );
    }

    private void initNextButton() {
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            // The field named nextButton holds the skin's previous-photo button, and its clicks
            // are reported as onNext; SlideShowPanel answers onNext by moving to the previous
            // item, so the skin button and the movement agree.
            nextButton = viewerSkin.getPreviousPhotoButton();
        } else {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;
            nextButton = slideshowSkin.getPreviousButton();
        }
        nextButton.addActionListener( buttonListener );
    }

    private void initPreviousButton() {
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            // Likewise previousButton holds the skin's next-photo button; its clicks are reported
            // as onPrevious, which SlideShowPanel answers with showNext.
            previousButton = viewerSkin.getNextPhotoButton();
        } else {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;
            previousButton = slideshowSkin.getNextButton();
        }
        previousButton.addActionListener( buttonListener );
    }

    /**
     * Returns only the flag and the look to the stopped state; the listener gets no onStop call.
     */
    public void reset() {
        playing = false;
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            viewerSkin.setPlayState( false );
        } else if ( skin instanceof SlideshowSkin ) {
            playButton.setVisible( true );
            pauseButton.setVisible( false );
        }
    }

    /**
     * Enables or disables all four buttons together; SlideShowPanel disables them when the list
     * has one item or none.
     */
    public void setControlsEnabled( boolean enable ) {
        nextButton.setEnabled( enable );
        playButton.setEnabled( enable );
        pauseButton.setEnabled( enable );
        previousButton.setEnabled( enable );
    }

    /**
     * 0 while live, 1 once destroy has run.
     */
    private int destroyState = 0;
    public void destroy(){
        // The first call marks the object destroyed and goes on to detach the listener; any later
        // call returns here.
        if ( destroyState == 0 ){
            synchronized( this ){
                if ( destroyState == 0 ){
                    destroyState = 1;
                }
             }
        } else if ( destroyState == 1 ){
            return;
        }
        playButton.removeActionListener( buttonListener );
        nextButton.removeActionListener( buttonListener );        
        previousButton.removeActionListener( buttonListener );        
    }
}
