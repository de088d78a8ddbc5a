/*
 * Holds the photo commands that a skin dispatcher invokes and maps each onto the ListHost given
 * through setView, mostly by reaching the view's list model and its current or thumbnail view.
 * setView must be called before any command, because every command dereferences the view.
 * showProperties keeps at most one properties dialog open by closing the previous one first.
 * destroy closes that dialog and drops the view, after which commands can no longer run.
 */
package qnext.external.services.sphoto.skin;

import qnext.external.services.common.gui.skin.GuiHost;
import qnext.external.services.common.gui.skin.SkinActionHandler;
import qnext.external.services.common.gui.skin.SkinLayout;
import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.sphoto.browser.DualPhotoView;
import qnext.external.services.sphoto.album.tree.AlbumView;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.ListHost;
import qnext.external.services.sphoto.core.selection.ThumbnailPanel;
import qnext.external.services.sphoto.dialogs.KPSPhotoBrowseDialog;
import qnext.external.services.sphoto.dialogs.KPSPropertiesDialog;
import qnext.external.services.sphoto.viewer.PhotoItem;

/**
 * Set of actions required by skin, abstracts mapping to the particular 
 * method invocation.
 */
public class PhotoCommands implements SkinActionHandler, Destroyable {
    
    private ListHost view;
    /**
     * The currently open properties dialog, or null; it is replaced by each showProperties call
     * and cleared by closeProperties.
     */
    private KPSPropertiesDialog propertiesDialog;
    
    // 0 = active, 1 = being destroyed
    private int destroyState = 0;
    
    public PhotoCommands() {
    }
    
    public void setView( ListHost view ) {
        this.view = view;
    }
    
    protected ListHost getView() {
        return view;
    }
    
    /**
     * Selecting all is expressed as switching the current view into multi-select mode, and
     * selectNone switches that mode back off.
     */
    public void selectAll() {
        view.getListModel().getCurrentView().setMultiSelectMode( true );
    }
    
    public void selectNone() {
        view.getListModel().getCurrentView().setMultiSelectMode( false );
    }
    
    public void copySelectedPhotos() {
        // Only a DualPhotoView host can copy; for any other host this method does nothing.
        if( view instanceof DualPhotoView ) {
            (( DualPhotoView) view).copySelectedPhotos();
        }
    }
    
    public void increaseThumbnailSize() {
        // The size is changed on the thumbnail model first, so the following refreshAll and
        // repaintAll draw with the new size; decreaseThumbnailSize follows the same order.
        ThumbnailPanel thumbnails = view.getListModel().getThumbnailView();
        thumbnails.getThumbModel().increaseSize();
        thumbnails.refreshAll();
        view.repaintAll();
    }
    
    public void resetPhotoView() {
        view.getListModel().getCurrentView().layoutItems();
    }
    
    public void checkAll() {
        view.getListModel().getCurrentView().setScrollable( true );
    }
    
    public void uncheckAll() {
        view.getListModel().getCurrentView().setScrollable( false );
    }
    
    public void decreaseThumbnailSize() {
        ThumbnailPanel thumbnails = view.getListModel().getThumbnailView();
        thumbnails.getThumbModel().decreaseSize();
        thumbnails.refreshAll();
        view.repaintAll();
    }
    
    // view modes: 0 = thumbnails, 1 = preview, 2 = details
    public void showThumbnailsView() {
        view.getListModel().setViewMode( 0 );
    }
    
    public void showPreviewView() {
        view.getListModel().setViewMode( 1 );
    }
    
    public void showDetailsView() {
        view.getListModel().setViewMode( 2 );
    }
    
    public void startSlideshow() {
        view.getListModel().startSlideShow(false);
    }
    
    /**
     * Requires the host's skin frame to be a PhotoBrowseView, such as a PhotoViewSkin subclass;
     * otherwise the cast throws ClassCastException.
     */
    public void showFullView() {
        ((PhotoBrowseView) view.getListModel().getHost().getSkinFrame()).activateFullView();
    }
    
    public void showProperties( Photo props ) {
        // Closing first means a second call replaces the open dialog instead of opening another
        // one beside it.
        closeProperties();
        //fall back to the focused item
        if( null == props ) {
            Object propItem = view.getListModel().getCurrentView().getFocusedItem();
            // With no argument and nothing focused, no dialog is shown, and any previous dialog
            // has already been closed at this point.
            if( null == propItem ) {
                return;
            }
            // A focused PhotoItem supplies its Photo through getProperties; any other focused
            // object must itself be a Photo, or the cast fails.
            if( propItem instanceof PhotoItem ) {
                props = ( (PhotoItem) propItem ).getProperties();
            } else
                props = (Photo) propItem;
        }
        //get host and frame
        GuiHost guiHost = view.getListModel().getHost();
        PhotoBrowseView frame = (PhotoBrowseView) guiHost.getSkinFrame();
        // Browse mode is chosen when the host is an AlbumView or a KPSPhotoBrowseDialog; any other
        // host opens the dialog in non-browse mode.
        boolean isBrowseMode = true == guiHost instanceof AlbumView ||
                true == guiHost instanceof KPSPhotoBrowseDialog;
        propertiesDialog = (KPSPropertiesDialog) KPSPropertiesDialog.createDialog( (SkinLayout) frame, isBrowseMode, KPSPropertiesDialog.class );
        propertiesDialog.setPhotoImage( props );
        propertiesDialog.setPhotoSkinLayout( frame );
        propertiesDialog.initComponents();
        propertiesDialog.showDialog();
    }
    
    public void closeProperties() {
        if( null != propertiesDialog) {
            propertiesDialog.destroy();
            propertiesDialog = null;  
        }
    }
    
    public void rotateClockwise() {
    }
    
    public void rotateCounterClockwise() {
        
    }
    
    /**
     * Closes the properties dialog and releases the view.
     */
    public void destroy() {
        // The first call moves the state from 0 to 1 under the lock and then goes on to the
        // cleanup below; a later call that sees 1 returns at once.
        if( destroyState == 0 ) {
            synchronized( this ) {
                if( destroyState == 0 ) {
                    destroyState = 1;
                }
              
            }
        } else if( destroyState == 1 ) {
            return;
        }
        closeProperties();
        // Every command method dereferences view, so none of them may be called after destroy.
        view = null;
    }
    
}
