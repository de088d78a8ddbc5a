/*
 * Routes the commands of the album sharing page to two targets. The cover and settings commands go
 * to the AlbumView given at construction. Removing, adding, rotating and the slideshow act on the
 * photo view set through setPhotoView. Every method that casts getView() to DualPhotoView needs
 * setPhotoView to have been called with that view first.
 */
package qnext.external.services.sphoto.album.tree;

import java.util.List;

import qnext.external.services.sphoto.browser.DualPhotoView;
import qnext.external.services.sphoto.imageloader.Album;
import qnext.external.services.sphoto.imageloader.Image2;
import qnext.external.services.sphoto.skin.PhotoCommands;

/**
 * The photo commands of the album sharing page: besides the common photo commands it adds the
 * selected local photos to the shared album, removes them from it, makes the selected shared photo
 * the album cover and opens the sharing settings.
 */
public class AlbumShareListener extends PhotoCommands {

    private final AlbumView albumView;

    public AlbumShareListener(AlbumView albumView) {
        this.albumView = albumView;
    }

    public void setPhotoView(DualPhotoView view) {
        setView(view);
    }

    /**
     * The first selected photo of the shared album becomes its cover.
     */
    public void setAlbumCover() {
        // Does nothing without a current album or with an empty selection. Otherwise the first
        // selected photo's duid becomes the cover, and the current tree node is refreshed
        // afterwards.
        Album album = albumView.getCurrentAlbum();
        List selected = ((DualPhotoView) getView()).getThumbnailPanel().getSelectedPhotos();
        if (null == album || null == selected || selected.isEmpty()) {
            return;
        }
        album.setCover(((Image2) selected.get(0)).getDuid());
        albumView.refreshCurrentNode();
    }

    public void showSettingsDialog() {
        albumView.showSettingsDialog();
    }

    /**
     * Removes the selected photos from the shared album.
     */
    public void removeFromSharedAlbum() {
        ((DualPhotoView) getView()).removeSelectedPhotos();
    }

    /**
     * Adds the selected local photos to the shared album.
     */
    public void addToSharedAlbum() {
        ((DualPhotoView) getView()).copySelectedPhotos();
    }

    /**
     * Rotates the selected photos of the shared album.
     */
    @Override
    public void rotateClockwise() {
        ((DualPhotoView) getView()).getThumbnailPanel().rotateAll(90);
    }

    /**
     * Passes -90 to the same rotateAll that rotateClockwise passes 90 to.
     */
    @Override
    public void rotateCounterClockwise() {
        ((DualPhotoView) getView()).getThumbnailPanel().rotateAll(-90);
    }

    /**
     * Delegates to the inherited startSlideshow.
     */
    public void startSlideshow2() {
        startSlideshow();
    }
}
