/*
 * Registers the photo module's localized string keys with the SkinStrings base and publishes one
 * Integer handle per key. The resourceKeys array lists the resource names. Each public constant is
 * initialized by registerString with the next index taken from keyIndex, so constants and array
 * entries pair up by position. Java runs static initializers in textual order, so the array is
 * ready before the first registration and the trace block runs after the last.
 */
package qnext.external.services.sphoto.skin;

import qnext.external.services.common.gui.skin.SkinStrings;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.common.LogConfig;

/**Contains initialization for Photo strings.
*/
public class SkinLocalePhoto extends SkinStrings{

    /**
     * The order here must match the order of the constants below: adding or removing an entry
     * without the matching constant shifts every later constant onto the wrong key. The array
     * holds 33 names, at indexes 0 to 32.
     */
    private static final String[] resourceKeys = {
        //full view dialog
        "IDS_PH_FULLVIEW_DLG_TITLE",
        //details view table
        "IDS_PH_COM_DV_NAME",
        "IDS_PH_COM_DV_TYPE",
        "IDS_PH_COM_DV_SIZE",
        "IDS_PH_COM_DV_DIMENSIONS",
        "IDS_PH_COM_DV_DATE",
        //properties
        "IDS_PH_COM_PROP_MPX",
        "IDS_PH_COM_PROP_BITS",
        "IDS_PH_COM_PROP_FILE_NAME",
        "IDS_PH_COM_PROP_IMAGE_SIZE",
        "IDS_PH_COM_PROP_DATE_MODIF",
        "IDS_PH_COM_PROP_FILE_SIZE",
        "IDS_PH_COM_PROP_DEPTH",
        "IDS_PH_COM_PROP_ROTATION",
        "IDS_PH_COM_PROP_ROTATION_UNIT",
        "IDS_PH_COM_PROP_ENCODING",
        "IDS_PH_COM_PROP_FRAME_RATE",
        "IDS_PH_COM_PROP_FRAME_RATE_UNIT",
        "IDS_PH_COM_PROP_TYPE",
        //save view dialog
        "IDS_PH_CLN_SAVE_VIEW_DLG_TITLE",
        "IDS_PH_CLN_ERR_SAVE_VIEW",
        "IDS_PH_CLN_LOADING",
        "IDS_PH_CFG_PROPERTIES_DLG_TITLE",
        //wizard
        "IDS_PH_WZD_DEFAULT_ALBUM_NAME",
        "IDS_PH_WZD_NO_SHARED_IMAGES_ERROR",
        "IDS_PH_WZD_LABEL_IMAGE_COUNT",
        "IDS_PH_WZD_BTN_ZOOM_IN",
        "IDS_PH_WZD_BTN_ZOOM_OUT",
        "IDS_PH_DRM_TITLE",
        // DRM Management Message
        "IDS_PH_MSG_IN_CONTROL",
        "IDS_PH_MSG_UNDER_CONTROL",
        "IDS_PH_MSG_NO_CONTROL",
        "IDS_PH_MSG_TITLE_CONTROL"
    };
    /**
     * Post-incremented by each registration, so it ends at 33 once the class is initialized.
     */
    static int keyIndex = 0;
    //full view dialog
    public static final Integer fullViewDlgTitleKey = registerString( resourceKeys, keyIndex++);
    //details view table
    public static final Integer dvNameKey = registerString( resourceKeys, keyIndex++);
    /**
     * Worked example: fullViewDlgTitleKey took index 0 and dvNameKey took 1, so this constant
     * takes 2 and pairs with "IDS_PH_COM_DV_TYPE".
     */
    public static final Integer dvTypeKey = registerString( resourceKeys, keyIndex++);
    public static final Integer dvSizeKey = registerString( resourceKeys, keyIndex++);
    public static final Integer dvDimensionsKey = registerString( resourceKeys, keyIndex++);
    public static final Integer dvDateKey = registerString( resourceKeys, keyIndex++);
    //properties
    public static final Integer propMpxKey = registerString( resourceKeys, keyIndex++);
    /**
     * Counting on, the five details-view keys end at index 5 and propMpxKey took 6, so this
     * constant takes 7 and pairs with "IDS_PH_COM_PROP_BITS".
     */
    public static final Integer propBitsKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propFileNameKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propImageSizeKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propDateModifKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propFileSizeKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propDepthKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propRotationKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propRotationUnitKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propEncodingKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propFrameRateKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propFrameRateUnitKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propTypeKey = registerString( resourceKeys, keyIndex++);
    //save view dialog
    public static final Integer saveViewDlgTitleKey = registerString( resourceKeys, keyIndex++);
    /**
     * The thirteen property keys span indexes 6 to 18 and the save dialog title took 19, so this
     * constant takes 20 and pairs with "IDS_PH_CLN_ERR_SAVE_VIEW".
     */
    public static final Integer saveViewErrorKey = registerString( resourceKeys, keyIndex++);
    public static final Integer loadingKey = registerString( resourceKeys, keyIndex++);
    public static final Integer propertiesDlgTitleKey = registerString( resourceKeys, keyIndex++);
    //wizard
    public static final Integer defaultAlbumNameKey = registerString( resourceKeys, keyIndex++);
    public static final Integer noSharedImagesErrorKey = registerString( resourceKeys, keyIndex++);
    public static final Integer imageCountLabelKey = registerString( resourceKeys, keyIndex++);
    public static final Integer zoomInButtonKey = registerString( resourceKeys, keyIndex++);
    public static final Integer zoomOutButtonKey = registerString( resourceKeys, keyIndex++);
    /**
     * Takes index 28, the last of the wizard group, matching "IDS_PH_DRM_TITLE", which the array
     * also lists before its DRM message comment.
     */
    public static final Integer drmTitleKey = registerString( resourceKeys, keyIndex++);
    // DRM Management Message
    public static final Integer msgInControlKey = registerString( resourceKeys, keyIndex++);
    public static final Integer msgUnderControlKey = registerString( resourceKeys, keyIndex++);
    public static final Integer msgNoControlKey = registerString( resourceKeys, keyIndex++);
    /**
     * The last registration, at index 32, which leaves keyIndex at 33.
     */
    public static final Integer msgTitleControlKey = registerString( resourceKeys, keyIndex++);


    static {
            // Runs after every constant above has been registered; when the inherited traceEnabled
            // flag is on, it logs the size of the inherited resourceStrings.
            if( traceEnabled )
                DebugLog.log( LogConfig.logTarget, "SkinLocalePhoto loaded, resourceStrings - " + resourceStrings.size() );
    };

} // SkinLocalePhoto class
