/*
 * Callbacks that PlaybackControls fires for start, stop, next and previous clicks.
 */
package qnext.external.services.sphoto.ui.slideshow;

public interface PlaybackListener {
    public void onStart();
    public void onStop();
    public void onNext();
    public void onPrevious();
}
