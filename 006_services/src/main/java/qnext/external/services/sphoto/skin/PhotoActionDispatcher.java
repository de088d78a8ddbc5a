/*
 * Translates skin action events into calls on a photo command object. onAction takes the first
 * value of the event's action collection and compares it against a fixed set of action names. It
 * then invokes the matching method on the inherited handler, cast to PhotoCommands; several
 * actions also need that handler to implement AlbumShareListener at runtime. The ForbidDownloads
 * action instead flips a boolean property in the ConfigPanelBase given at construction and fires
 * an update.
 */
package qnext.external.services.sphoto.skin;

import com.zalrelix.skin.InstanceQuery;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import qnext.external.services.common.gui.skin.SkinActionRouter;
import qnext.external.services.common.gui.wizard.config.ConfigPanelBase;
import qnext.external.services.sphoto.album.tree.AlbumShareListener;

/**
 * Default implementation of action dispatcher. Dispatcher only traps actions
 * and forwards them into the target object. Target object is a
 * PhotoCommands instance.
 */
public abstract class PhotoActionDispatcher extends SkinActionRouter {

    private final static boolean debug = false;
    private ConfigPanelBase settings;
    
    public PhotoActionDispatcher() {
    }
    
    public PhotoActionDispatcher( ConfigPanelBase settings ) {
        this.settings = settings;
    }

    @Override
    protected void onAction( InstanceQuery query, Collection actionValues ) {
        // Until a handler is attached, every action is dropped without effect.
        if( handler == null )
            return;
        PhotoCommands cmd = (PhotoCommands) handler;
        String actionStr = "";

        Iterator iter = actionValues.iterator();
        Object action;
        try {
            // Only the first value in the collection selects the action, and any further values
            // are ignored. An empty collection throws NoSuchElementException here; it is caught
            // below, so the event is ignored.
            action = iter.next();

            // Names are compared with equals against literal strings, so matching is
            // case-sensitive, and a name that matches no branch does nothing.
            if( action.equals( "SetCover" )) {
                // For this and each other AlbumShareListener branch, the handler object must also
                // implement AlbumShareListener, otherwise the cast throws ClassCastException.
                AlbumShareListener freePhoto = ( AlbumShareListener ) cmd;
                freePhoto.setAlbumCover();
            } else if( action.equals( "AdvancedOptions" )) {
                AlbumShareListener freePhoto = ( AlbumShareListener ) cmd;
                freePhoto.showSettingsDialog();
            } else if( action.equals( "ForbidDownloads" )) {
                actionStr = action.toString();
                // Boolean.valueOf yields true only for the text "true" in any letter case, so a
                // missing or unrecognised value counts as false and is written back as "true";
                // "TRUE", for example, becomes "false". This branch requires the constructor that
                // takes settings.
                boolean current = Boolean.valueOf( settings.getProperty2( actionStr ));
                settings.updateProperty( actionStr, String.valueOf( !current ));
                // The update is fired after the new value has been stored, so listeners read the
                // toggled value.
                settings.fireUpdate();
            } else if( action.equals( "Rotate.Clockwise" )) {
                cmd.rotateClockwise();
            } else if( action.equals( "Rotate.CounterClockwise" )) {
                cmd.rotateCounterClockwise();
            } else if( action.equals( "RemoveFromQCast" )) {
                AlbumShareListener freePhoto = ( AlbumShareListener ) cmd;
                freePhoto.removeFromSharedAlbum();
             } else if( action.equals( "AddToQCast" )) {
                AlbumShareListener freePhoto = ( AlbumShareListener ) cmd;
                freePhoto.addToSharedAlbum();
            } else if( action.equals( "IncreaseThumbnailSize" ))
                cmd.increaseThumbnailSize();
            else if( action.equals( "DecreaseThumbnailSize" ))
                cmd.decreaseThumbnailSize();
            else if( action.equals( "ToggleThumbnailSize" ))
                { AlbumShareListener freePhoto = ( AlbumShareListener ) cmd;
                // ToggleThumbnailSize is routed to startSlideshow2 on the AlbumShareListener side,
                // not to a PhotoCommands method.
                freePhoto.startSlideshow2();}
            else if( action.equals( "DetailsView" ))
                cmd.showDetailsView();
            else if( action.equals( "ThumbnailsView" ))
                cmd.showThumbnailsView();
            else if( action.equals( "PreviewView" ))
                cmd.showPreviewView();
            else if( action.equals( "SelectAll" ))
                cmd.selectAll();
            else if( action.equals( "SelectNone" ))
                cmd.selectNone();
            else if( action.equals( "Slideshow" ))
                cmd.startSlideshow();
            else if( action.equals( "FullView" ))
                cmd.showFullView();
            else if( action.equals( "CheckAll" ))
                cmd.checkAll();
            else if( action.equals( "UncheckAll" ))
                cmd.uncheckAll();
        } catch ( NoSuchElementException ex) {
            return;
        }
    }

    /**
     * Re-declared abstract, so every concrete dispatcher must supply its application name.
     */
    @Override
    protected abstract String getApplicationName();
}
