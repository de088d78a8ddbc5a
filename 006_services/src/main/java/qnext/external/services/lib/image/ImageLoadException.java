package qnext.external.services.lib.image;

/**
 * Image load exception - thrown when the image cannot be loaded from source file/uri
 */
public class ImageLoadException extends Exception {

    /**
     * The file name or URI is appended as given.
     */
    private static final String MESSAGE_PREFIX = "Cannot load image file: ";

    public ImageLoadException( String filename) {
        super( MESSAGE_PREFIX + filename);
    }
    
}
