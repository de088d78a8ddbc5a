/*
 * Runs a skinned slideshow: it places a panel inside the skin's image area, keeps a list of items
 * with a current index, and holds a SlideWindow of views for the current item and its neighbours.
 * A SliderControl subclass connects the skin's buttons and delay slider to navigation and to a
 * Swing Timer that calls showNext every slideDelayMs. Each slide replacement or reload ends in
 * refreshSlides, which puts the current view into the panel and updates the counter and name.
 * setItems must run before setCurrentItem or any move, because it creates the window that
 * setCurrentItem fills. As a ProgressListener, updateProgress turns the load indicator on and off
 * and chains loading toward the next controller in the movement direction.
 */
package qnext.external.services.sphoto.ui.slideshow;

import com.zalrelix.skin.ComponentBounds;
import com.zalrelix.skin.InstancePanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.common.gui.SkinInstancePanel;
import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.sphoto.browser.SlideShowComponent;
import qnext.external.services.sphoto.buffer.Span;
import qnext.external.services.sphoto.core.selection.PhotoViewPanel;
import qnext.external.services.sphoto.core.selection.ProgressListener;
import qnext.external.services.sphoto.expandedviewer.ExpandedViewerSkin;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.skin.SlideshowSkin;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.external.services.sphoto.viewer.PhotoPanel;
import qnext.external.services.sphoto.viewer.PreviewPanel;
import qnext.external.services.sphoto.viewer.ViewController;
import qnext.external.services.sphoto.viewer.ViewerConfig;

public class SlideShowPanel implements ViewHost, ProgressListener, Destroyable {
    private static final int PRELOAD_COUNT = 2;
    public static final Dimension DEFAULT_SIZE = new Dimension( 200, 200 );

    private Timer slideTimer;
    /**
     * Whether autoplay is on; restartTimer rebuilds the timer only while this is true.
     */
    private boolean timerRunning;

    /**
     * Delay between automatic slides; onLevelChanged in buildUi replaces it with level times 1000,
     * so level 5 gives 5000 ms.
     */
    private int slideDelayMs = 5 * 1000;
    private GuiHost config;
    SkinLayout skin;
    private SliderControl controls;
    private List items;
    /**
     * Index into items of the item in the window's current slot; moves wrap it around both ends of
     * the list.
     */
    private int currentIndex;
    private SlideWindow window;
    private InstancePanel panel;
    private int destroyState = 0;

    /**
     * Construct a slideshow panel inside the skin's image panel.
     */
    public SlideShowPanel( SkinLayout skin, GuiHost config ) throws Exception {
        this.skin = skin;
        this.config = config;
        buildUi();
    }

    public void onSlideEvent( PhotoViewPanel view ) {
    }

    /**
     * Brings the panel in line with the window after a move or reload. Controller views load
     * asynchronously, so the loaded indicator is cleared and the view reports progress here;
     * component views draw at once, so the indicator is set and their PanelUI is installed
     * directly.
     */
    private void refreshSlides() {
        SlideView current = window.getCurrent();
        SlideView previous = window.getPrevious();
        if ( current instanceof ViewController ) {
            controls.setIndicateLoaded( false );
            ViewController controller = ( ViewController ) current;
            PreviewPanel preview = controller.getView();
            preview.setProgressView( this );
            preview.setPanel( panel );
            // The current controller gets mode 1; the one leaving the current slot gets mode 2
            // below, the value updateProgress checks before switching a neighbour to mode 3.
            controller.setMode( 1 );
        } else {
            controls.setIndicateLoaded( true );
            panel.setUI( current.getPanelUI() );
            // The repaint listener follows the current component, so only that one can trigger
            // repaints.
            if ( previous instanceof SlideShowComponent ) {
                ( ( SlideShowComponent ) previous ).removeListener( repaintListener );
            }
            if ( current instanceof SlideShowComponent ) {
                ( ( SlideShowComponent ) current ).addListener( repaintListener );
            }
        }

        // The counter goes first because setExtraText only stores it, and refresh then writes it
        // out together with the name.
        updateCounter();
        refresh();
        // The controller one slot behind the movement stops reporting progress; getPrevious
        // returns null when that slot lies outside the window.
        if ( previous instanceof ViewController ) {
            ViewController controller = ( ViewController ) previous;
            controller.getView().setProgressView( null );
            controller.setMode( 2 );
        }
    }
    /**
     * Repaints the panel whenever the current SlideShowComponent reports a change.
     */
    private SlideShowComponent.SlideShowListener repaintListener = new SlideShowComponent.SlideShowListener() {
        public void onChange() {
            panel.repaint();
        }
    };

    public void buildUi() throws Exception {
        InstancePanel parentPanel;

        // Only the two known skins are supported; any other throws before anything is built.
        if ( skin instanceof ExpandedViewerSkin ) {
            ExpandedViewerSkin viewerSkin = ( ExpandedViewerSkin ) skin;

            parentPanel = viewerSkin.getSlideshowImagePanel();

        } else if ( skin instanceof SlideshowSkin ) {
            SlideshowSkin slideshowSkin = ( SlideshowSkin ) skin;

            parentPanel = slideshowSkin.getImageViewerPane();
        } else {
            throw new IllegalStateException();
        }
        panel = new SkinInstancePanel( skin );
        ComponentBounds componentBounds = panel.getComponentBounds();

        // The bounds are skin expressions that place the panel at its parent's origin and stretch
        // it to the parent's full size.
        componentBounds.setX( "0" );
        componentBounds.setY( "0" );
        componentBounds.setWidth( "Parent.Width" );
        componentBounds.setHeight( "Parent.Height" );

        panel.getFrameComponent().setSkinBounded( true );
        panel.getFrameComponent().realizeParent( parentPanel, panel );
        panel.getFrameComponent().realizeComponent( skin.getSkinApi().getSkin(), panel, panel.getComponentTemplate() );

        // -1 is outside SliderControl's 1 to 15 range, so the default level is kept unless a
        // ViewerConfig supplies one.
        int thumbSize = -1;

        if ( config instanceof ViewerConfig ) {
            // The stored thumb size is used as the delay level; SlideWindow.destroy writes the
            // slider level back through setThumbSize.
            ViewerConfig viewerConfig = ( ( ViewerConfig ) config.getGuiConfiguration() );

            thumbSize = viewerConfig.getThumbSize();
        }

        // The SliderControl constructor already calls onLevelChanged and, through
        // PlaybackControls, onStart, so autoplay is running at level times 1000 ms before controls
        // is assigned.
        controls = new SliderControl( skin, thumbSize ) {
            public void onStart() {
                setAutoPlay( true );
            }

            public void onStop() {
                setAutoPlay( false );
            }

            // onNext comes from the skin's previous-photo button, so it steps back; restartTimer
            // goes first so the new slide gets a full delay when autoplay is on.
            public void onNext() {
                restartTimer();
                showPrevious();
            }

            public void onPrevious() {
                restartTimer();
                showNext();
            }

            @Override
            public void onLevelChanged( int level ) {
                // Example: level 8 sets an 8000 ms delay and, if autoplay is on, starts a new
                // timer with it.
                slideDelayMs = level * 1000;
                restartTimer();
            }
        };

        config.getContext().getSkinFrame().getSkinContentPane().resizeComponents();
    }


    public void updateProgress( Span span ) {
        // Calls made off the event dispatch thread are only logged; the work below still runs.
        if ( false == SwingUtilities.isEventDispatchThread() ) {
            DebugLog.log( "This should execute in the event dispatch thread " + DebugLog.callerInfo() );
        }
        // The cast requires the current slide to be a ViewController.
        ViewController currentView = ( ViewController ) window.getCurrent();

        // find a controller associated with this request.
        ViewController matchView = null;
        int index = -1;
        // The matching slide is found by the identity of its preview's progress span, not by
        // equality.
        Vector slides = window.getSlides();
        int size = slides.size();
        for ( int i = 0; i < size; i++ ) {
            Object o = slides.get( i );
            if ( o instanceof ViewController ) {
                ViewController candidate = ( ViewController ) o;
                PreviewPanel preview = candidate.getView();
                if ( null != preview && ( preview.getProgress() == span ) ) {
                    matchView = candidate;
                    index = i;
                    break;
                }
            }
        }

        // A span that belongs to no slide in the window is ignored.
        if ( -1 == index ) {
            return;
        }

        // A span whose current position equals its end counts as fully loaded.
        if ( span.getCurrent() == span.getEnd() ) {
            if ( matchView == currentView ) {
                controls.setIndicateLoaded( true );
            }
            // Example: with direction 1, a finished slide at index 1 selects index 2. The
            // neighbour index does not wrap, so the chain stops at either end of the window.
            int next = index + window.getDirection();
            if ( next < size && next >= 0 ) {
                ViewController candidate = ( ViewController ) slides.get( next );
                // initiate the next slide load in this direction.
                if ( 2 == candidate.getMode() ) {
                    candidate.setMode( 3 );
                    candidate.getView().setProgressView( this );
                }
            }
        } else if ( matchView == currentView ) {
            controls.setIndicateLoaded( false );
        }

    }

    /**
     * Shows the current item's name. Other item types get an empty name, and any exception, such
     * as window still being null, also clears the text.
     */
    public void refresh() {
        try {
            SlideItem item = window.getCurrent().getItem();
            String s = "";
            if ( item instanceof Image2 ) {
                s = ( ( Image2 ) item ).getName();
            } else if ( item instanceof PhotoItem ) {
                s = ( ( PhotoItem ) item ).getProperties().getName();
            }
            controls.setStatusText( s );

        } catch ( Exception ex ) {
            controls.setStatusText( "" );
        }
    }

    public void updateCounter() {
        try {
            int count = items.size();
            // One-based, so index 2 in a list of 10 reads 3/10.
            String s = ( currentIndex + 1 ) + "/" + count;
            controls.setExtraText( s );

        } catch ( Exception ex ) {
            // On failure the status text is cleared and the stored counter text keeps its last
            // value.
            controls.setStatusText( "" );
        }
    }


    /**
     * Set the list of items to show in this slide show.
     *
     * @param items The items to show.
     */
    public void setItems( List items ) {
        // The old window is destroyed and a new one sized for this list is made. It holds no
        // slides until setCurrentItem calls reloadAround, and currentIndex is not reset here.
        this.items = items;

        if ( null != window ) {
            window.destroy();
            window = null;
        }
        window = new SlideWindow( 1, 1 );

        // With one item or none there is nothing to step through, so the buttons and the slider
        // are disabled.
        controls.getButtons().setControlsEnabled( items.size() > 1 );
        controls.setSliderEnabled( items.size() > 1 );
    }


    /**
     * Retrieves the current item shown.
     *
     * @return The item currently shown.
     */
    public Object getCurrentItem() {
        return ( currentIndex >= 0 && currentIndex < items.size() ) ? items.get( currentIndex ) : null;
    }

    /**
     * Set the current item to show.
     *
     * @param item THe item to set.
     */
    public void setCurrentItem( Object item ) {
        // An item not in the list falls back to the first item.
        currentIndex = items.indexOf( item );

        if ( -1 == currentIndex ) {
            currentIndex = 0;
        }

        window.reloadAround( currentIndex );
    }

    /**
     * Show the next item in the slideshow.
     */
    public void showNext() {
        window.moveNext();
    }

    /**
     * Show the previous item in the slideshow.
     */
    public void showPrevious() {
        window.movePrevious();
    }

    /**
     * Any running timer is stopped before a new one is made, so only one timer fires at a time.
     * The Swing Timer repeats, calling showNext on the event dispatch thread every slideDelayMs.
     */
    public void setAutoPlay( boolean autoPlay ) {
        if ( autoPlay ) {
            if ( null != slideTimer ) {
                slideTimer.stop();
            }

            slideTimer = new Timer( slideDelayMs, new ActionListener() {
                public void actionPerformed( ActionEvent event ) {
                    showNext();
                }
            } );
            slideTimer.start();
        } else {
            if ( null != slideTimer ) {
                slideTimer.stop();
                slideTimer = null;
            }
        }
        timerRunning = autoPlay;
    }

    /**
     * Restarting replaces the timer, so the next automatic step comes a full delay after this call
     * and uses the current slideDelayMs.
     */
    public void restartTimer() {
        if ( true == timerRunning ) {
            setAutoPlay( true );
        }
    }
    /**
     * Defines a "window" around the current item in the set.
     */
    protected class SlideWindow implements Destroyable {
        /**
         * Slots 0 to lastOffset hold the views of consecutive items, wrapping around the list, and
         * slot before holds the current item; for example, slots hold items 4, 0, 1 when
         * currentIndex is 0 in a list of five.
         */
        private int before;
        private int after;
        private int lastOffset;

        private int windowSize;
        /**
         * 1 after moveNext and -1 after movePrevious; reloadAround keeps the last value.
         */
        private int direction = 1;
        private Vector slides;
        private int destroyState = 0;

        public int getDirection() {
            return direction;
        }

        public Vector getSlides() {
            return slides;
        }


        // Construct a window with the specified number of items before and the specified number of items after
        // the current centered item.
        public SlideWindow( int before, int after ) {
            this.before = before;
            this.after = after;
            this.lastOffset = before + after;
            this.windowSize = lastOffset + 1;

            // A short list shrinks the window. Example: before and after of 1 give 3 slots; a list
            // of 2 gives 2 slots with before 0 and after 1, and a list of 1 gives one slot with
            // both 0.
            if ( items.size() < windowSize ) {
                windowSize = items.size();
                lastOffset = windowSize - 1;
                this.before = lastOffset / 2;
                this.after = lastOffset - this.before;
            }

            slides = new Vector( windowSize );
        }

        /**
         * Create a view object for the item, set the object on the view, and put the view
         * into the working set.
         *
         * @param offset Offset of the view inside the window.
         * @param item   Item to place in the view.
         */
        protected void addSlide( int offset, SlideItem item ) {
            SlideView view;
            // A PhotoPanel host gets ViewController views, and any other host gets
            // SlideShowComponent views.
            if ( config instanceof PhotoPanel ) {
                view = new ViewController( SlideShowPanel.this );
            } else {
                view = new SlideShowComponent( config, SlideShowPanel.this );
            }

            view.bindItem( item );
            // Inserting shifts the later slots up by one.
            slides.add( offset, view );
        }

        /**
         * @return The SlideView object at the current location.
         */
        public SlideView getCurrent() {
            return getSlide( before );
        }

        /**
         * @return The SlideView object one step back against the direction of movement, or null if outside the window.
         */
        public SlideView getPrevious() {
            // Example with before 1: this is slot 0 after moveNext and slot 2 after movePrevious.
            int offset = before - direction;

            if ( offset < slides.size() && offset >= 0 ) {
                return getSlide( before - direction );
            }

            return null;
        }

        /**
         * Retrieve a slide by offset.
         *
         * @param offset Offset to get.
         * @return The slide at this offset.
         */
        protected SlideView getSlide( int offset ) {
            return ( SlideView ) slides.get( offset );
        }

        /**
         * Move the window and current item one position right.
         */
        public void moveNext() {
            // Wraps past the last item back to 0.
            currentIndex++;

            if ( items.size() < currentIndex + 1 ) {
                currentIndex = 0;
            }

            direction = 1;

            // update data in the first item.
            int size = items.size();

            // An empty list leaves the window untouched.
            if ( 0 == size ) {
                return;
            }

            // The slot that falls behind, slot 0, is dropped, and the item after places past the
            // new current one is appended at the end. Example with 5 items: currentIndex 4 becomes
            // 0, item 1 is loaded, and slots holding 3, 4, 0 become 4, 0, 1.
            replaceSlide( ( currentIndex + after ) % size, 0, lastOffset );
        }

        /**
         * Move the window and current item one position left.
         */
        public void movePrevious() {
            currentIndex--;

            if ( currentIndex < 0 ) {
                currentIndex = items.size() - 1;
            }

            direction = -1;

            // update data in the last item.
            int size = items.size();

            if ( 0 == size ) {
                return;
            }

            // The item entering at the front lies before places behind the new current one; adding
            // size once corrects a negative result.
            int toLoad = currentIndex - before;

            if ( 0 > toLoad ) {
                toLoad += size;
            }

            // Example with 5 items: currentIndex 0 becomes 4, item 3 is loaded, and slots holding
            // 4, 0, 1 become 3, 4, 0.
            replaceSlide( toLoad, lastOffset, 0 );
        }

        /**
         * Replace the slide from 'from' with a new item.
         *
         * @param itemIndex Item to load.
         * @param fromSlot  Slot to move from.
         * @param toSlot    Slot to move to.
         */
        protected void replaceSlide( int itemIndex, int fromSlot, int toSlot ) {
            // When every item already has a view in the window, the leaving view is the entering
            // item's view, so it is moved rather than destroyed and rebuilt. Example: 3 items in
            // slots holding 2, 0, 1; moving next shifts item 2's view to the end, giving 0, 1, 2.
            boolean reload = ( windowSize == items.size() );
            SlideItem item = ( SlideItem ) items.get( itemIndex );
            if ( reload ) {
                // Simply swap slides.
                SlideView view = getSlide( fromSlot );
                slides.removeElementAt( fromSlot );
                slides.add( toSlot, view );
            } else {
                {
                    // The view is read before removal, because removeElementAt shifts the later
                    // slots down.
                    SlideView view = getSlide( fromSlot );
                    view.destroy();
                    slides.removeElementAt( fromSlot );
                    addSlide( toSlot, item );
                }
            }

            refreshSlides();
        }

        /**
         * Reload the whole window around an item.
         *
         * @param itemIndex Item index to use.
         */
        public void reloadAround( int itemIndex ) {
            // Example: itemIndex 0 with 5 items and before and after of 1 gives start -1 and end
            // 1, loading items 4, 0, 1.
            int start = itemIndex - before;
            int end = itemIndex + after;

            // Destroy and clear out the slides first.
            clearSlides();

            int currentItemIndex;

            // Slides are inserted by offset from 0, so the vector must be empty when this loop
            // starts.
            for ( int index = start; index <= end; index++ ) {
                currentItemIndex = index;
                int size = items.size();
                // Adding size once fixes a negative index, and the modulo fixes an index past the
                // end.
                if ( 0 > currentItemIndex ) {
                    currentItemIndex += size;
                }

                currentItemIndex = currentItemIndex % size;
                addSlide( index - start, ( SlideItem ) items.get( currentItemIndex ) );
            }

            refreshSlides();
        }

        /**
         * Destroy all the slides.
         */
        protected void clearSlides() {
            MemoryUtil.release( slides );
        }

        public void destroy() {
            if ( destroyState == 0 ) {
                synchronized ( this ) {
                    if ( destroyState == 0 ) {
                        destroyState = 1;
                    }
                }
            } else if ( destroyState == 1 ) {
                return;
            }

            // The delay level is saved as the viewer configuration's thumb size, where buildUi
            // reads it back.
            if ( config instanceof PhotoPanel ) {
                int level = controls.getLevel();
                PhotoPanel photoPanel = ( PhotoPanel ) config;
                ViewerConfig viewerConfig = ( ViewerConfig ) photoPanel.getGuiConfiguration();
                viewerConfig.setThumbSize( level );
            }

            SlideView current = getCurrent();
            // Only the current component carries the repaint listener, because refreshSlides moves
            // it on every change.
            if ( current instanceof SlideShowComponent ) {
                ( ( SlideShowComponent ) current ).removeListener( repaintListener );
            }
            MemoryUtil.release( slides );
            slides = null;
        }

    }

    public void componentResized( ComponentEvent event ) {
    }

    public void componentShown( ComponentEvent event ) {
    }


    /**
     * Later calls return early. The first call stops the timer, hands the window and controls to
     * MemoryUtil and then clears the fields.
     */
    public void destroy(){
        synchronized( this ){
             if ( destroyState == 0 ){
                 synchronized( this ){
                     if ( destroyState == 0 ){
                        destroyState = 1;
                     }
                  }
             } else if ( destroyState == 1 ){
                 return;
             }
        }
        panel.setUI( null );

        if ( null != slideTimer ){
            slideTimer.stop();
        }
        MemoryUtil.releaseAll( new Object[] {window,controls} );
        window = null;
        controls = null;
        items = null;
        slideTimer = null;
        model = null;
    }

    /**
     * Display size given to views through ViewHost.
     */
    public Dimension getSize() {
        return panel.getSize();
    }

    private BuildGraph model;

    public BuildGraph getModel() {
        return model;
    }

    /**
     * Model handed to views through ViewHost.getModel; destroy clears it.
     */
    public void setModel( BuildGraph model ) {
        this.model = model;
    }
    public Rectangle bounds;
    
}
