/*
 * Checked exception holding only a message and an optional cause, passed straight to Exception.
 */
package qnext.client2;

public class ProcessingException extends Exception {
    public ProcessingException() {
        super();
    }
    
    public ProcessingException(String m) {
        super(m);
    }

    public ProcessingException(String m, Throwable cause) {
        super(m,cause);
    }
}
