/*
 * Exception that keeps the raw bytes behind a failure and, when they are present, their UTF-8 text
 * and the ErrorInfo that ErrorParser builds from that text.
 */
package qnext.client2;

import com.zalrelix.http.error.ErrorInfo;
import com.zalrelix.http.error.ErrorParser;

public class ParsedDataException extends Exception {
    private byte[] data = null;
    private String text = null;
    private ErrorInfo parsed = null;

    public ParsedDataException(String msg, byte[] fromData ) {
        super(msg);
        data = fromData;
        if (fromData != null) {
            try {
                text = new String( fromData, "utf-8" );
                // If parsing throws, text keeps its decoded value while parsed stays null; with
                // null fromData all three fields stay null.
                parsed = ErrorParser.parse( text );
            } catch (Exception e) {
                // decoding or parsing failures leave the remaining fields unset
                Object x = null;
            }
        }
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return text;
    }

    public ErrorInfo getParsed() {
        return parsed;
    }
}
