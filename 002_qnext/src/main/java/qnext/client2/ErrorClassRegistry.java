/*
 * Builds one shared table from ErrorCodes result codes to the exception class for each, and
 * answers lookups on it. getInstance creates the table on the first call and returns that same
 * object after that; lookupClass then reads it by code. Entries are added only in the private
 * constructor and are not changed afterwards.
 */
package qnext.client2;

import java.util.HashMap;

import qnext.error.CodedException;
import qnext.error.ErrorCodes;
import qnext.error.UnexpectedError;

// Maps result codes to the exception class used for them.
public class ErrorClassRegistry {
    /**
     * Raw map keyed by boxed Integer codes: each put and get autoboxes its int, so a lookup
     * matches by numeric value.
     */
    private HashMap classMap = null;
    private static ErrorClassRegistry instance = null;
    /**
     * Private, so instances come only from getInstance; every entry is added here before the
     * object is handed out.
     */
    private ErrorClassRegistry() {
        classMap = new HashMap();
        // SUCCESS maps to null, and HashMap.get also gives null for a code with no entry, so
        // lookupClass returns null in both cases.
        classMap.put( ErrorCodes.SUCCESS, null );
        // ClientException covers the unsupported, not-found, invalid-argument, overflow and
        // integer codes; most other codes use CodedException.
        classMap.put( ErrorCodes.ERROR_UNSUPPORTED, ClientException.class );
        classMap.put( ErrorCodes.ERROR_ABORTED, CodedException.class );
        // ERROR_INTERNAL is the only code mapped to UnexpectedError, which is unchecked because it
        // extends RuntimeException.
        classMap.put( ErrorCodes.ERROR_INTERNAL, UnexpectedError.class );
        classMap.put( ErrorCodes.ERROR_IO, CodedException.class );
        classMap.put( ErrorCodes.ERROR_NOT_FOUND, ClientException.class );
        classMap.put( ErrorCodes.ERROR_INVALID_ARG, ClientException.class );
        classMap.put( ErrorCodes.ERROR_OVERFLOW, ClientException.class );
        classMap.put( ErrorCodes.ERROR_INTEGER, ClientException.class );
        classMap.put( ErrorCodes.ERROR_LIMIT, CodedException.class );
        classMap.put( ErrorCodes.ERROR_STATE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_LONG_VALUE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_FALLBACK, CodedException.class );
        classMap.put( ErrorCodes.ERROR_CASE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_DO_FAILED, CodedException.class );
        classMap.put( ErrorCodes.ERROR_CLOSED, CodedException.class );
        classMap.put( ErrorCodes.ERROR_ACCESS, CodedException.class );
        classMap.put( ErrorCodes.ERROR_PARSE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_ALLOCATION, CodedException.class );
        classMap.put( ErrorCodes.ERROR_JUMP, CodedException.class );
        classMap.put( ErrorCodes.ERROR_CHAR, CodedException.class );
        classMap.put( ErrorCodes.ERROR_DATA, CodedException.class );
        classMap.put( ErrorCodes.ERROR_INDEX, CodedException.class );
        classMap.put( ErrorCodes.ERROR_BYTE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_JSON, CodedException.class );
        classMap.put( ErrorCodes.ERROR_CONNECTION, CodedException.class );
        classMap.put( ErrorCodes.ERROR_BUSY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_JOIN, CodedException.class );
        classMap.put( ErrorCodes.ERROR_NETWORK, CodedException.class );
        classMap.put( ErrorCodes.ERROR_KEY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_LOCK, CodedException.class );
        classMap.put( ErrorCodes.ERROR_SCHEMA, CodedException.class );
        classMap.put( ErrorCodes.ERROR_TIMEOUT, CodedException.class );
        classMap.put( ErrorCodes.ERROR_DEADLOCK, CodedException.class );
        classMap.put( ErrorCodes.ERROR_EMPTY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_READONLY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_VALUE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_VOID, CodedException.class );
        classMap.put( ErrorCodes.ERROR_HANDLE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_QUERY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_TRY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_WRITE, CodedException.class );
        classMap.put( ErrorCodes.ERROR_ENTRY, CodedException.class );
        classMap.put( ErrorCodes.ERROR_NEW, CodedException.class );
        classMap.put( ErrorCodes.ERROR_KIND, CodedException.class );
        classMap.put( ErrorCodes.ERROR_IF, CodedException.class );
        classMap.put( ErrorCodes.ERROR_ITEM, CodedException.class );
        classMap.put( ErrorCodes.ERROR_OPEN, CodedException.class );
        classMap.put( ErrorCodes.ERROR_JSON, CodedException.class );
        classMap.put( ErrorCodes.ERROR_FOR, CodedException.class );
        classMap.put( ErrorCodes.ERROR_FLUSH, CodedException.class );
    }
    
    /**
     * Synchronized on the class, so concurrent first calls build just one table; later calls still
     * take the lock, then return the stored instance.
     */
    protected static final synchronized ErrorClassRegistry getInstance() {
        if (instance == null) {
            instance = new ErrorClassRegistry();
        }
        return instance;
    }
    
    /**
     * Example: lookupClass(-1002) gives ClientException.class and lookupClass(-100) gives
     * UnexpectedError.class; a code with no entry, such as 0, gives null.
     */
    Class lookupClass( int v ) {
        return (Class)classMap.get( v );
    }
}
