package qnext.external.services.sphoto.skin;

import com.zalrelix.skin.FrameBorder;
import com.zalrelix.skin.Skin;
import com.zalrelix.skin.SkinBorder;

import java.util.HashMap;
import java.util.Map;

import javax.swing.border.Border;

import qnext.external.services.common.gui.skin.SkinUtils;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.debuglog.DebugLog.LogLevel;

/**
 * Simple cache for thumbnail borders loaded from the skin.
 */
public class SkinBorderCache {

    /**
     * Specifies border for non-selected thumbnail.
    */
    protected static final String THUMBNAIL_BORDER_KEY = "Border.Thumbnail.Image";

    /**
     * Specifies border for selected thumbnail.
    */
    protected static final String SELECTED_THUMBNAIL_BORDER_KEY = "Border.Thumbnail.Image.Selected";
    /**
     * Specifies a border to be returned for non-selected image.
    */
    public static final String IN_KEY = "IN";
    /**
     * Keys combine image or video (I/V), selected or not (S/N) and a trailing S when a flag is
     * shown, as composed by borderKey.
     */
    public static final String IS_KEY = "IS";
    public static final String INS_KEY = "INS";
    public static final String ISS_KEY = "ISS";
    public static final String VN_KEY = "VN";
    public static final String VS_KEY = "VS";
    public static final String VNS_KEY = "VNS";
    public static final String VSS_KEY = "VSS";

    /**
     * Capacity 8 fits the eight state keys.
     */
    private final Map borders = new HashMap( 8 );

    private final Skin skin;

    /**
     * Only the four unflagged states are prefetched; flagged keys reach getBorder uncached and
     * fall back.
     */
    private static final String[][] DEFAULT_BORDERS = new String[][] {
            { IN_KEY, THUMBNAIL_BORDER_KEY },
            { IS_KEY, SELECTED_THUMBNAIL_BORDER_KEY },
            { VN_KEY, THUMBNAIL_BORDER_KEY },
            { VS_KEY, SELECTED_THUMBNAIL_BORDER_KEY },
    };

    /**
     * Creates the cache and pre-fetches default
     * borders.
    */
    public SkinBorderCache( final Skin skin ) {
        this( skin, DEFAULT_BORDERS );
    }

    /**
     * Creates the cache and pre-fetches given
     * borders.
    */
    protected SkinBorderCache( final Skin skin, final String[][] prefetch ) {
        this.skin = skin;
        for( int i = 0; i < prefetch.length; i++ )
            loadBorder( prefetch[ i ][ 0 ], prefetch[ i ][ 1 ] );
    }

    /**
     * Creates skin border from the skin and
     * stores it in cache (pre-fetch).
    */
    protected void loadBorder( final String key, final String borderKey ) {

        // A border missing from the skin is replaced by the plain or selected thumbnail border
        // matching the key's selection state.
        FrameBorder border = SkinUtils.findBorder( skin, borderKey );

        if( null == border ) {
            String defKey = isSelectedKey( key ) ?
                    SELECTED_THUMBNAIL_BORDER_KEY : THUMBNAIL_BORDER_KEY;
            border = SkinUtils.findBorder( skin, defKey );
        }

        // If the fallback is also missing, a SkinBorder is still built from null and cached.
        SkinBorder skinBorder = new SkinBorder( border );

        borders.put( key, skinBorder );
    }

    /**
     * Checks if border is required for selected thumbnail.
    */
    protected final boolean isSelectedKey( final String key ) {
        return IS_KEY.equals( key ) ||
                ISS_KEY.equals( key ) ||
                VS_KEY.equals( key ) ||
                VSS_KEY.equals( key );
    }

    /**
     * Get cached border or fall back to a default one.
    */
    public Border getBorder( final String key ) {
        // A miss falls back one step: selected keys fall back to IS, others to IN, both prefetched
        // by default. Recursion ends there only if those are cached; a missing default
        // falls back to itself without end.
        Border border = ( Border ) borders.get( key );
        if( null == border ) {
            //attempt for default border
            String defKey = isSelectedKey( key ) ? IS_KEY : IN_KEY;
            border = getBorder( defKey );
            if( null == border )
                DebugLog.log( "Cannot get border: " + defKey, LogLevel.WARNING, false );
        }
        return border;
    }

    /**
     * Composes key for selection, flag and video state.
    */
    public static final String borderKey( final boolean isSelected, final boolean hasFlag, final boolean isVideo ) {
        String borderKey;
        if( false == isVideo )
            if( isSelected )
                if( hasFlag )
                    borderKey = ISS_KEY;
                else
                    borderKey = IS_KEY;
            else
            if( hasFlag )
                borderKey = INS_KEY;
            else
                borderKey = IN_KEY;
        else
            // video
        if( isSelected )
            if( hasFlag )
                borderKey = VSS_KEY;
            else
                borderKey = VS_KEY;
        else
        if( hasFlag )
            borderKey = VNS_KEY;
        else
            borderKey = VN_KEY;

        return borderKey;
    }

    /**
     * Get cached border for the given cell state.
     *
     * @param isSelected true if cell displays selection area.
     * @param hasFlag true if cell displays a flag.
     * @param isVideo true if cell displays video thumbnail
    */
    public Border getBorderFor( final boolean isSelected, final boolean hasFlag, final boolean isVideo ) {
        final String borderKey = borderKey( isSelected, hasFlag, isVideo );
        return getBorder( borderKey );
    }
}
