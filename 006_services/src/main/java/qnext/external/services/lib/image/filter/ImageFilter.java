package qnext.external.services.lib.image.filter;

import java.io.IOException;
import java.util.Map;

/**
 * Reads named attributes (metadata) of an image file.
 */
public interface ImageFilter {

    /**
     * The attributes found in the file, names to string values; null when the filter has none
     * for it.
     */
    public Map extractAttributes(String path) throws IOException, ImageFilterException;
}
