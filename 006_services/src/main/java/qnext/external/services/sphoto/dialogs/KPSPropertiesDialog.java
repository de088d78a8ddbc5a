/*
 * Shows a photo's metadata as rows in a property table dialog. The caller hands over the photo and
 * the skin layout; onInit then subscribes to the photo, so each change to it reruns
 * updateProperties. updateProperties fills fixed rows (name, size, date, bytes, depth, rotation,
 * type, encoding, frame rate) from known keys, picks a file-type icon, and adds every remaining
 * non-excluded property. Hiding the dialog destroys it, and dispose unsubscribes from the photo
 * and drops both references.
 */
package qnext.external.services.sphoto.dialogs;

import com.zalrelix.skin.SkinException;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import qnext.external.services.common.data.interf.EdtDispatcher;
import qnext.external.services.common.gui.properties2.PropertyTableDialog;
import qnext.external.services.common.gui.skin.SkinPanelParams;
import qnext.external.services.sphoto.browse.view.api.PhotoBrowseView;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.skin.SkinLocalePhoto;

/**
 * This dialog displays information about a file.
 */
public class KPSPropertiesDialog extends PropertyTableDialog {
    private Photo photo;
    private PhotoBrowseView skinLayout;
    private DialogHideListener componentListener;


    public KPSPropertiesDialog(SkinPanelParams params, boolean modal) throws SkinException {
        super( params, modal );
        init();
    }

    public KPSPropertiesDialog(SkinPanelParams params) throws SkinException {
        super( params );
        init();
    }

    /**
     * Called from both constructors, so every instance destroys itself when hidden.
     */
    protected void init() {
        componentListener = new DialogHideListener();
        addComponentListener( componentListener );
    }

    /**
     * Must be called before onInit and updateProperties, which dereference the photo without a
     * null check.
     */
    public void setPhotoImage(Photo photo) {
        this.photo = photo;
    }

    /**
     * Needed before updateProperties whenever the photo has an Encoding, because the icon getters
     * are called on it.
     */
    public void setPhotoSkinLayout(PhotoBrowseView skinLayout) {
        this.skinLayout = skinLayout;
    }

    /**
     * From here on, every command the photo sends reruns updateProperties through photoListener.
     */
    @Override
    protected void onInit() {
        photo.addListener( photoListener );
    }


    /**
     * Runs on each photo change as well as on first fill. Rows are keyed by localized labels for
     * the fixed fields and by raw property names for the rest.
     */
    @Override
    protected void updateProperties() {
        String fileName = photo.getName();
        setRowValue( getLocalizedString( SkinLocalePhoto.propFileNameKey ), fileName );

        String type = photo.getString("Type");
        String encoding = photo.getString("Encoding");
        if ( null != encoding ) {
            // The encoding is lowercased and normalized, so "JPEG" becomes "jpg" and "TIFF"
            // becomes "tif". png, bmp, gif and tga are kept as they are, and anything else, such
            // as "mpeg", counts as a movie. One of the seven icon branches below therefore always
            // matches.
            String pictureType = encoding.toLowerCase();
            if( pictureType.equals("jpeg") ) {
                pictureType = "jpg";
            }
            else if( pictureType.equals("tiff") ) {
                pictureType = "tif";
            }
            else if( pictureType.equals("png") ||
                    pictureType.equals("bmp") ||
                    pictureType.equals("gif") ||
                    pictureType.equals("tga") ) {
                // -- no action required
            }
            else {
                // -- otherwise, process as if a movie
                pictureType = "movie";
            }
            ImageIcon imageIcon = null;
            if( pictureType.equals("bmp") ) {
                imageIcon = skinLayout.getBmpFileIcon();
            }
            else if( pictureType.equals("gif") ) {
                imageIcon = skinLayout.getGifFileIcon();
            }
            else if( pictureType.equals("jpg") ) {
                imageIcon = skinLayout.getJpgFileIcon();
            }
            else if( pictureType.equals("png") ) {
                imageIcon = skinLayout.getPngFileIcon();
            }
            else if( pictureType.equals("tga") ) {
                imageIcon = skinLayout.getTgaFileIcon();
            }
            else if( pictureType.equals("tif") ) {
                imageIcon = skinLayout.getTifFileIcon();
            }
            else if( pictureType.equals("movie") ) {
                imageIcon = skinLayout.getMovieFileIcon();
            }
            // The current icon is replaced only when the skin returned one.
            if( null != imageIcon ) {
                dialog.getImage().setIcon( imageIcon );
            }
        }
        setStatusText( fileName );

        int width = photo.getIntOrZero( "Width [Pixels]" );
        int height = photo.getIntOrZero( "Height [Pixels]" );
        String sizeStr = "";
        // The size row stays empty unless both dimensions are known. Megapixels use 1024*1024
        // pixels: 2048 x 1536 gives 3145728 / 1048576 = 3.0, which "#.#" prints as "3"; 1600 x
        // 1200 gives about 1.83, which prints as "1.8".
        if (0 != width && 0 != height) {
            sizeStr = "" + width + " x " + height;
            float megapixels = ( (float) (width * height) ) / (1024.0f * 1024.0f);
            String mpxStr = ""; {
            DecimalFormat df = new DecimalFormat("#.#");
            mpxStr = df.format( megapixels );
        }
            sizeStr += " (" + mpxStr + " " + getLocalizedString( SkinLocalePhoto.propMpxKey ) + ")";
        }
        setRowValue( getLocalizedString( SkinLocalePhoto.propImageSizeKey ),  sizeStr);

        long dateModified = photo.getLongOrZero( "DateModified" );
        String modifTimeStr;
        // A zero timestamp means unknown and shows as blank; any other value is shown by
        // Date.toString in the default time zone.
        if( 0 == dateModified ) {
            modifTimeStr = "";
        }
        else {
            modifTimeStr = new Date( dateModified ).toString();
        }
        setRowValue(  getLocalizedString( SkinLocalePhoto.propDateModifKey ), modifTimeStr );

        long sizeInBytes = photo.getLongOrZero("Size [Bytes]");
        setRowValue(getLocalizedString(SkinLocalePhoto.propFileSizeKey), formatSize(sizeInBytes));

        // Unlike rotation and frame rate, this row always appears, reading "0" bits when the depth
        // is missing.
        int bitDepth = photo.getIntOrZero( "BitDepth");
        setRowValue( getLocalizedString( SkinLocalePhoto.propDepthKey), "" + bitDepth + " " + getLocalizedString( SkinLocalePhoto.propBitsKey ) );

        int rotationDegrees = photo.getIntOrZero( "RotationDegree");
        // Rotation appears only when non-zero, for example "90" followed by the localized unit.
        if ( 0 != rotationDegrees ) {
            setRowValue( getLocalizedString( SkinLocalePhoto.propRotationKey), "" + rotationDegrees + " " + getLocalizedString( SkinLocalePhoto.propRotationUnitKey ) );
        }


        if( null != type ) {
            setRowValue( getLocalizedString( SkinLocalePhoto.propTypeKey), type );
        }


        // Encoding is read a second time here, and its row is added only when present.
        String enc = photo.getString("Encoding");
        if( null != enc ) {
            setRowValue( getLocalizedString( SkinLocalePhoto.propEncodingKey), enc );
        }

        // A zero frame rate hides the row; otherwise float concatenation prints values such as
        // "25.0".
        float frameRate = photo.getFloatOrZero( "FrameRate" );
        if ( 0 != frameRate ) {
            setRowValue( getLocalizedString( SkinLocalePhoto.propFrameRateKey), "" + frameRate + " " + getLocalizedString( SkinLocalePhoto.propFrameRateUnitKey ) );
        }

        // -- set the rest of the properties set
        for( Iterator i = photo.iterator(); i.hasNext(); ) {
            // Every key and value must be a String, or these casts throw ClassCastException.
            // Entries are skipped when null or listed in alExclude.
            Map.Entry entry = (Map.Entry)i.next();
            String propName = (String)entry.getKey();
            String propValue = (String)entry.getValue();
            // -- make sure the entries aren't already displayed above and have a valid value
            if( null != propValue && null != propName && false==alExclude.contains( propName ) ) {
                setRowValue( propName, propValue );
                setRowHighlighted( propName, metadataTextKeys.contains( propName ) );
            }
        }

        // Resizing comes after all rows are set, so the pane fits the final row count.
        getSkinContentPane().resizeComponents();
    }

    public void updateSize() {

    }

    public void showDialog() {
        // The dialog is shown with input disabled.
        setEnabled(false);
        setVisible(true);
    }

    /**
     * Keys that either already have a fixed row above or are not meant for display. Arrays.asList
     * makes the list fixed-size, so adding to it throws.
     */
    public static final List alExclude = Arrays.asList(
            new String[]{
                    "Name",
                    "Type",
                    "Width [Pixels]",
                    "Height [Pixels]",
                    "DateModified",
                    "Size [Bytes]",
                    "BitDepth",
                    "RotationDegree",
                    "Encoding",
                    "FrameRate",
                    "Error",
                    "MaxAllowedHorizontalResolution",
                    "MaxAllowedVerticalResolution",
                    "url",
            } );

    /**
     * Extra properties whose rows are highlighted in the table.
     */
    private static final List metadataTextKeys = Arrays.asList(new String[]{
            "Image Description",
            "User Comment",
            "Artist",
            "Copyright",
    });

    /**
     * Ignores the command itself and rebuilds all rows from the photo's current state.
     */
    private EdtDispatcher photoListener = new EdtDispatcher() {
        @Override
        public void handle(Object command) {
            updateProperties();
        }
    };

    private class DialogHideListener implements ComponentListener {
        public void componentShown(ComponentEvent event) {
        }

        /**
         * Each hide calls destroy directly, so the dialog is not reused after it closes.
         */
        public void componentHidden(ComponentEvent event) {
            KPSPropertiesDialog.this.destroy();
        }

        public void componentMoved(ComponentEvent event) {
        }

        public void componentResized(ComponentEvent event) {
        }
    }

    /**
     * The listener is removed before the photo reference is dropped, so photo must still be set
     * here. The component listener is removed only if init created it.
     */
    @Override
    protected void doDisposeInSwingThread() {
        photo.removeListener( photoListener );
        photo = null;                
        if ( null != componentListener ) {
            removeComponentListener( componentListener );
        }
        skinLayout = null;
        super.doDisposeInSwingThread();
    }
}
