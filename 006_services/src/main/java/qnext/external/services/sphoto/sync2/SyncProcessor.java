/*
 * Asynchronous sink that turns incoming values into calls on a PhotoPanel. A BooleanValue switches
 * a synced flag. Crop, rotation, image-data and album-id records reach the viewer only while
 * synced, but an IntValue selection always does. With no viewer set, every input is logged as a
 * warning and dropped.
 */
package qnext.external.services.sphoto.sync2;

import qnext.external.services.common.message.AsyncSink;
import qnext.external.services.common.message.BooleanValue;
import qnext.external.services.common.message.IntValue;
import qnext.external.services.common.message.Value;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.sphoto.core.record.AlbumIdRecord;
import qnext.external.services.sphoto.core.record.ImageCropRecord;
import qnext.external.services.sphoto.core.record.ImageDataRecord;
import qnext.external.services.sphoto.core.record.RotationRecord;
import qnext.external.services.sphoto.viewer.PhotoPanel;

public class SyncProcessor extends AsyncSink {


    private PhotoPanel viewer = null;

    /**
     * Starts false, so every record is ignored until a true BooleanValue arrives.
     */
    private boolean synced = false;

    public void setViewer(PhotoPanel browser) {
        viewer = browser;
    }

    @Override
    protected void deliver(Value input) {

        if ( viewer == null ) {
            DebugLog.log("No viewerGui set in KPSSynchronizeProcessor to handle " + input, DebugLog.LogLevel.WARNING, false);
            return;
        }

        if ( input instanceof ImageCropRecord ) {
            if ( synced) {
                ScaledRect imcArea = ((ImageCropRecord) input).getImageCrop();
                viewer.setPendingImage(imcArea);
            }
        } else if ( input instanceof RotationRecord ) {
            if ( synced) {
                RotationRecord rrIn = (RotationRecord) input;
                viewer.setPendingPosition( rrIn.getRotationDegrees() );
            }

        } else if ( input instanceof ImageDataRecord ) {
            if ( synced) {
                ImageDataRecord idrIn = ( ImageDataRecord ) input;
                viewer.setPendingAlbum(idrIn.getImageData());
            }

        } else if ( input instanceof AlbumIdRecord ) {
            if ( synced) {
                AlbumIdRecord aidrIn = ( AlbumIdRecord ) input;
                viewer.setPendingIndex(aidrIn.getAlbumId());
            }

        } else if ( input instanceof BooleanValue ) {
            BooleanValue bval = (BooleanValue)input;
            // A repeated value, such as true followed by true, is ignored, so the panel is not
            // toggled again.
            if ( synced == bval.getValue() ) {
                return;
            }

            synced = bval.getValue();
            // While synced, local interaction is off and navigation is shown; disconnecting
            // reverses both.
            viewer.setInteractive(!synced);
            viewer.setNavigationVisible(synced);
            if ( synced ) {
                viewer.showSecondError();
            } else {
                // disconnected
                viewer.showThirdError();
                // On disconnect, the pending index resets to -1 and the pending album to null
                // before the current selection is published.
                viewer.setPendingIndex(-1);
                viewer.setPendingAlbum(null);
                viewer.publishSelectedItems();
            }

        } else if ( input instanceof IntValue ) {
            IntValue ival = (IntValue)input;
            // Selection by index applies whether or not the viewer is synced.
            viewer.selectIndex( ival.getValue() );
        } else {
            // Any other value type is logged and dropped.
            DebugLog.log("KPSSynchronizeProcessor cannot process " + input, DebugLog.LogLevel.WARNING, false);

        }
    }
}
