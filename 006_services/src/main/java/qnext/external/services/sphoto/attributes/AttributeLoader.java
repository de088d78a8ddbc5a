/*
 * Collects metadata from every image filter in the registry for one file path and stores the
 * cleaned string values in a property bag. loadImageAttributes takes the path from the loader's
 * source and hands it to loadTileAttributes. That method asks each non-null filter for its
 * attribute map, passes every value through normalizeValue and stores only the values that
 * survive. A filter that throws is logged, and the remaining filters still run.
 */
package qnext.external.services.sphoto.attributes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.image.ImageFilterRegistry;
import qnext.external.services.lib.image.filter.ImageFilter;
import qnext.external.services.lib.image.filter.ImageFilterException;
import qnext.external.services.lib.image.loader.AbstractImageLoader;
import qnext.external.services.text.util.StringUtils;

/**
 * Copies the string attributes found by the registered image filters into a property bag.
 */
public class AttributeLoader
{
    private static final boolean DEBUG = false;

    /**
     * Values longer than this are cut to this many characters, after trimming and sanitizing.
     */
    public static final int MAX_VALUE_LENGTH = 128;

    /**
     * Returns null for non-string values and for strings that are empty after trimming and
     * sanitizing. Otherwise it returns the interned text, cut to MAX_VALUE_LENGTH; a 200-character
     * value comes back as its first 128 characters.
     */
    private static String normalizeValue( final Object value )
    {
        if( value instanceof String ) {
            String ret = StringUtils.sanitize( ( (String) value ).trim() ).intern();
            int len = ret.length();
            if( len > 0 ) {
                if( len > MAX_VALUE_LENGTH ) {
                    ret = ret.substring( 0, MAX_VALUE_LENGTH );
                }
                return ret;
            }
        }
        return null;
    }

    public static final void loadImageAttributes( AbstractImageLoader imageLoader,
                                                  PropertyBag pb )
    {
        // A null loader or bag is logged, and the bag is left untouched.
        if( ( null == imageLoader ) || ( null == pb ) ) {
            DebugLog.logMessage( "Incorrect Function Param", DebugLog.LogLevel.ERROR, false );
            return;
        }
        String file = imageLoader.getSource();
        loadTileAttributes( file, pb );
    }

    public static final void loadTileAttributes( final String tileAbsolutePath,
                                                 final PropertyBag pb )
    {
        BufferedImage image = null;
        // A null path or bag is logged and the method returns before any filter is asked.
        if( ( null == tileAbsolutePath ) || ( null == pb ) ) {
            DebugLog.logMessage( "Incorrect Function Param", DebugLog.LogLevel.ERROR, false );
            return;
        }
        final List extractors = ImageFilterRegistry.getFilters();
        // Filters are read by index from the registry list, and null entries are skipped.
        for( int i = 0; i < extractors.size(); i++ ) {
            final ImageFilter extractor = (ImageFilter) extractors.get( i );
            if( null != extractor ) {
                try {
                    final Map attributes = extractor.extractAttributes( tileAbsolutePath );
                    if( null != attributes ) {
                        for( final Iterator iter = attributes.entrySet().iterator(); iter.hasNext(); ) {
                            final Map.Entry entry = (Map.Entry) iter.next();
                            final String key = (String) entry.getKey();
                            String value = normalizeValue( entry.getValue() );
                            // Values that normalizeValue rejected arrive here as null and are not
                            // stored, so the key is never set.
                            if( ( null != value ) && ( 0 != value.length() ) ) {
                                pb.setString( key, value );
                            }
                        }
                    }
                }
                catch( final IOException ioe ) {
                    // A failing filter only loses its own attributes; the loop goes on with the
                    // next filter.
                    DebugLog.logException( ioe, DebugLog.LogLevel.ERROR );
                }
                catch( final ImageFilterException ife ) {
                    DebugLog.logException( ife, DebugLog.LogLevel.ERROR );
                }
            }
        }
    }
}
