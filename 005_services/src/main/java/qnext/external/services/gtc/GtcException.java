/*
 * Exception carrying one of the numeric ERROR_ codes. The message is the prefix followed by the
 * code, so new GtcException(ERROR_NOT_FOUND) reads "GTC ERROR: 5".
 */
package qnext.external.services.gtc;

public class GtcException extends Exception {
   
   public static final int ERROR_GENERAL = 1;
   public static final int ERROR_INVALID_DATA  = 2;
   public static final int ERROR_INVALID_STATE = 3;
   public static final int ERROR_IO = 4;
   public static final int ERROR_NOT_FOUND = 5;
   public static final int ERROR_ACCESS = 6;
   
   private final int errorCode;
   
   
   public GtcException(int errorCode) {
      this(errorCode,"GTC ERROR: ");
   }
   
   
   public GtcException(int errorCode, String messagePrefix) {
      super(messagePrefix + errorCode);
      this.errorCode = errorCode;
   }
   
   
   /**
    * Callers branch on this value, as the web handler does for ERROR_NOT_FOUND.
    */
   public final int getErrorCode() {
      return errorCode;
   }
}
