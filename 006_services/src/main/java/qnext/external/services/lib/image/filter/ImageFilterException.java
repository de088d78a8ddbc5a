/*
 * Checked exception an image filter throws when it cannot read a file's attributes; it carries
 * only a message.
 */
package qnext.external.services.lib.image.filter;

/**
 * An image file's attributes cannot be read by a filter.
 */
public class ImageFilterException extends Exception {

    public ImageFilterException(String message) {
        super(message);
    }
}
