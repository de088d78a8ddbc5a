/*
 * Unchecked error that ErrorClassRegistry gives for ERROR_INTERNAL; its constructors pass the
 * message and cause straight to RuntimeException.
 */
package qnext.error;

public class UnexpectedError extends RuntimeException {
    
    public UnexpectedError() {
        super();
    }    
    
    public UnexpectedError( String msg ) {
        super(msg);
    }
    
    public UnexpectedError( String msg, Throwable cause ) {
        super(msg,cause);
    }
    
}
