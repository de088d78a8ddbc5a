/*
 * Defines the int result codes that ErrorClassRegistry uses as map keys, in ranges: -2 and -4,
 * then -100, then -1001 to -1007, then -2000 to -2038, then -3001 and -3002. Codes are compared by
 * value, so two constants with the same number cannot be told apart.
 */
package qnext.error;

// Numeric result codes; SUCCESS is the only non-negative one.
public class ErrorCodes {
    /**
     * SUCCESS is 1, not 0, so a zero result matches no constant here.
     */
    public static final int SUCCESS = 1;
    public static final int ERROR_UNSUPPORTED = -2;
    public static final int ERROR_ABORTED = -4;
    /**
     * ERROR_INTERNAL, -100, is the one code the registry maps to the unchecked UnexpectedError.
     */
    public static final int ERROR_INTERNAL = -100;
    public static final int ERROR_IO = -1001;
    public static final int ERROR_NOT_FOUND = -1002;
    public static final int ERROR_INVALID_ARG = -1003;
    public static final int ERROR_OVERFLOW = -1004;
    public static final int ERROR_INTEGER = -1006;
    public static final int ERROR_LIMIT = -1007;
    public static final int ERROR_STATE = -2000;
    public static final int ERROR_LONG_VALUE = -2001;
    public static final int ERROR_FALLBACK = -2002;
    public static final int ERROR_CASE = -2003;
    public static final int ERROR_DO_FAILED = -2004;
    public static final int ERROR_CLOSED = -2005;
    public static final int ERROR_ACCESS = -2006;
    public static final int ERROR_PARSE = -2007;
    public static final int ERROR_ALLOCATION = -2009;
    public static final int ERROR_JUMP = -2010;
    public static final int ERROR_CHAR = -2011;
    public static final int ERROR_DATA = -2012;
    public static final int ERROR_INDEX = -2013;
    public static final int ERROR_BYTE = -2014;
    public static final int ERROR_CONNECTION = -2015;
    public static final int ERROR_BUSY = -2016;
    public static final int ERROR_JOIN = -2017;
    public static final int ERROR_NETWORK = -2018;
    public static final int ERROR_KEY = -2019;
    public static final int ERROR_LOCK = -2020;
    public static final int ERROR_SCHEMA = -2021;
    public static final int ERROR_TIMEOUT = -2022;
    public static final int ERROR_DEADLOCK = -2023;
    public static final int ERROR_EMPTY = -2024;
    public static final int ERROR_FORMAT = -2025;
    public static final int ERROR_READONLY = -2026;
    public static final int ERROR_VALUE = -2027;
    public static final int ERROR_VOID = -2028;
    public static final int ERROR_HANDLE = -2029;
    public static final int ERROR_QUERY = -2030;
    public static final int ERROR_TRY = -2031;
    public static final int ERROR_WRITE = -2032;
    /**
     * ERROR_ENTRY and ERROR_NEW both equal -2033, so a result of -2033 matches either constant and
     * the registry holds a single entry for the pair.
     */
    public static final int ERROR_ENTRY = -2033;
    public static final int ERROR_NEW = -2033;
    public static final int ERROR_KIND = -2034;
    public static final int ERROR_IF = -2035;
    public static final int ERROR_ITEM = -2036;
    public static final int ERROR_OPEN = -2037;
    public static final int ERROR_JSON = -2038;
    public static final int ERROR_FOR = -3001;
    public static final int ERROR_FLUSH = -3002;
}
