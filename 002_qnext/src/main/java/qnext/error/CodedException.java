/*
 * Exception type that ErrorClassRegistry assigns to most failure codes; its code is set at
 * construction and can be replaced through setCode.
 */
package qnext.error;

/**
 * An exception that carries a numeric result code.
 */
public class CodedException extends Exception {

    /**
     * Every constructor overwrites this default, so a new object holds ERROR_ABORTED only when
     * that code is passed in.
     */
    private int code = ErrorCodes.ERROR_ABORTED;

    public CodedException(int code) {
        super();
        this.code = code;
    }
    
    public CodedException(int code, String msg ) {
        super(msg);
        this.code = code;
    }    
    
    public CodedException(int code, String msg, Throwable cause ) {
        super( msg, cause );
        this.code = code;
    }
    
    public int getCode() {
        return code;
    }
    
    public void setCode(int m) {
        code = m;
    }    
}
