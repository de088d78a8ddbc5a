/*
 * Checked exception of the buffer file classes for unreadable, malformed or missing data or areas,
 * carrying only a message.
 */
package qnext.external.services.lib.storage.buffer;

/**
 * A buffer file or one of its areas cannot be read, written or found.
 */
public class BufferException extends Exception {

    public BufferException(String message) {
        super(message);
    }
}
