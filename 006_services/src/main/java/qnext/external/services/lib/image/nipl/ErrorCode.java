package qnext.external.services.lib.image.nipl;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Error codes of NIPL and their messages.
 */
public class ErrorCode {
    public static final String [] MESSAGES;
    private static LinkedList errorCodes = new LinkedList();
    private static LinkedList errorMessages = new LinkedList();
    /** operation was succeed */
    public static final int NO_ERROR = register(0, "no error");
    /** unknown error */
    public static final int UNKNOWN = register(1, "unknown");
    /** memory was already end */
    public static final int OUT_OF_MEMORY = register(2, "out of memory");
    /** function is not implemented */
    public static final int NOT_IMPLEMENTED = register(3, "not implement");
    /** incorrect param input to fuction */
    public static final int INCORRECT_PARAM = register(4, "incorrect param");
    /** unsupported color format */
    public static final int UNSUPPORTED_COLOR = register(5, "unsupport color");
    /** can not open file or stream */
    public static final int CANNOT_OPEN = register(6, "cannot open");
    /** error was occurred while input/output */
    public static final int IO_ERROR = register(7, "io");
    /** operation can not be done, because bad a cast */
    public static final int BAD_CAST = register(8, "bad cast");
    /** format of input or output is not supported */
    public static final int UNSUPPORTED = register(9, "unsupport");
    /** file was not found */
    public static final int NOT_FOUND = register(10, "not found");
    /** can not get needed access */
    public static final int ACCESS_DENIED = register(11, "access denied");
    /** operation is not able to be done with for this state of object */
    public static final int INCORRECT_STATE = register(12, "incorrect state");
    /** bug inside nipl library */
    public static final int LIB_INTERNAL = register(13, "lib internal");
    /** given to read file is not match to the file*/
    public static final int INCORRECT_FILE_TYPE = register(14, "incorrect file type");
    /** not correct initialization of object */
    public static final int INCORRECT_INIT = register(16, "incorrect init");
    /** incorrect deletion of object */
    public static final int INCORRECT_DELETE = register(17, "incorrect delete");
    /** can not calculate some value */
    public static final int INCORRECT_CALC = register(18, "incorrect calc");
    /** object was accessed by two and more threads */
    public static final int ACCESS_UNSYNCHRONIZED = register(19, "access unsynchronize");
    /** operation was not effective */
    public static final int INEFFECTIVE = register(20, "ineffective");
    /** operation done outside roi*/
    public static final int OUTSIDE_ROI = register(21, "outside roi");
    public static final int PROFILE = register(22, "profile");
    public static final int SYSTEM = register(23, "system");

    /**
     * A negative or repeated code only prints a stack trace and is not recorded. The number is
     * still returned, so the constant gets a code with no message.
     */
    public static int register(int errNum, String error)
    {
        if(errNum < 0)
            new IllegalArgumentException("errNum = " + errNum + " must be not negative").printStackTrace();
        else
        {
            Integer iEN = new Integer(errNum);
            if(errorCodes.contains(iEN))
                new Throwable("errNum = " + errNum +" is used already.").printStackTrace();
            else
            {
                errorCodes.add(iEN);
                errorMessages.add(error);
            }
        }
        return errNum;
    }

    static {
        // Runs after every register call above, because static initializers run in source order.
        // The array is sized to the largest code plus one; unused slots such as 15 stay null.
        MESSAGES = new String[(Integer) Collections.max(errorCodes) + 1];
        Iterator code = errorCodes.iterator();
        Iterator message = errorMessages.iterator();
        while(code.hasNext()) {
            String pM = (String) message.next();
            int pC = ((Integer) code.next()).intValue();
            MESSAGES[pC] = pM;
        }
        // The lists are released here. Any register call after class initialization throws
        // NullPointerException.
        errorCodes = errorMessages = null;
    }


}
