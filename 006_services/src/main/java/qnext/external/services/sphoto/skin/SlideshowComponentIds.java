/*
 * Supplies the skin component ids for the slideshow dialog. Every id except INDICATE_LOADED is
 * built from the root id plus a dot, and getKeyPrefix returns that same prefix.
 */
package qnext.external.services.sphoto.skin;

/**
 * Ids specific to slideshow dialog.
 */
public class SlideshowComponentIds extends PhotoViewIds {

    public static final String ROOT_ID = "PLPHTSLSH";
    /**
     * Joining with "." gives ids of the form ROOT_ID followed by ".playButton" and so on.
     */
    static final String ROOT_PREFIX = ROOT_ID + ".";

    // sub-component identifiers
    public static final String IMAGE_VIEWER_PANE =
            ROOT_PREFIX + "ImageViewerPane";
    public static final String IMAGE_NAME_LABEL =
            ROOT_PREFIX + "ImageNameLabel";

    public static final String PREVIOUS_BUTTON =
            ROOT_PREFIX + "previousButton";
    public static final String PLAY_BUTTON =
            ROOT_PREFIX + "playButton";
    public static final String PAUSE_BUTTON =
            ROOT_PREFIX + "pauseButton";
    public static final String NEXT_BUTTON =
            ROOT_PREFIX + "nextButton";

    public static final String INDICATOR_TOGGLE =
            ROOT_PREFIX + "indicatorToggle";
    public static final String TIME_COUNTER_LABEL =
            ROOT_PREFIX + "TimeCounterLabel";
    public static final String INCREASE_TIME_BUTTON =
            ROOT_PREFIX + "increaseTimeButton";
    public static final String DECREASE_TIME_BUTTON =
            ROOT_PREFIX + "decreaseTimeButton";

    /**
     * Unlike the other ids, this one carries no root prefix.
     */
    public static final String INDICATE_LOADED =   "IndicateLoaded";

    public static final String DELAY_SLIDER = ROOT_PREFIX + "DelaySlider";

    /**
     * Holds the same string as TIME_COUNTER_LABEL, so both fields name one id.
     */
    public static final String TIME_COUNTER_LABEL_SECOND =
            ROOT_PREFIX + "TimeCounterLabel";

    /**
     * Returns the same prefix that the id constants above are built from.
     */
    @Override
    protected String getKeyPrefix() {
        return ROOT_PREFIX;
    }

}
