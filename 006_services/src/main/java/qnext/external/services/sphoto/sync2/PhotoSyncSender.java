/*
 * Sender that wraps each value in the record type the sync side expects and sends it with the
 * given id through sendWithId. Each record type matches one branch of SyncProcessor.deliver.
 */
package qnext.external.services.sphoto.sync2;

import qnext.external.services.common.data.node.TreeItem;
import qnext.external.services.common.message.MessageListener;
import qnext.external.services.common.message.Sender;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.sphoto.core.record.AlbumIdRecord;
import qnext.external.services.sphoto.core.record.ImageCropRecord;
import qnext.external.services.sphoto.core.record.ImageDataRecord;
import qnext.external.services.sphoto.core.record.RotationRecord;

/**
 * Helper class - a photo synchronization specific sender class.
 * <p>
 */
public class PhotoSyncSender extends Sender {
    public PhotoSyncSender(MessageListener ml) {
        super( ml );
    }

    /**
     * The int travels as an AlbumIdRecord's album id; SyncProcessor turns it into setPendingIndex.
     */
    public void sendInt(int id, int intValue) {
        AlbumIdRecord aird = new AlbumIdRecord();
        aird.setAlbumId( intValue );
        sendWithId(id, aird);
    }

    /**
     * The tree travels in an ImageDataRecord; SyncProcessor passes it to setPendingAlbum.
     */
    public void sendImageData(int id, TreeItem tree) {
        ImageDataRecord idr = new ImageDataRecord();
        idr.setImageData( tree );
        sendWithId(id, idr);
    }

    public void sendImage(int id, ScaledRect imageval) {
        // The crop rectangle travels in an ImageCropRecord; SyncProcessor passes it to
        // setPendingImage.
        ImageCropRecord icr = new ImageCropRecord();
        icr.setImageCrop(imageval);
        sendWithId(id, icr);
    }


    /**
     * Carries the value as rotation degrees in a RotationRecord.
     */
    public void sendRotation(int id, int intval)
    {
        // SyncProcessor applies the degrees through setPendingPosition.
        RotationRecord irc = new RotationRecord();
        irc.setRotationDegrees( intval );
        sendWithId(id, irc);
    }
}
