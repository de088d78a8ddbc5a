/*
 * Records a multipart part's headers and the offsets of its content inside the request body, and
 * setContent files the part into the request. setName and setFileName must be called before
 * setContent, which reads them to decide where the part goes. A file part is stored as this
 * object, while a text part is decoded to a String first.
 */
package qnext.client.http;

import java.io.UnsupportedEncodingException;

/**
 * One part of a multipart/form-data body, read by MultipartReader. The content stays in the
 * request body: a part only knows where it starts and how long it is. A file's part is filed in
 * the request's query entries under its form name; a part that is not a file gives its text
 * there, and as a parameter.
 */
public final class Part {

    private String name = null;
    private String fileName = null;
    private String contentType = null;
    private int start = 0;
    private int length = 0;

    protected void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilename() {
        return fileName;
    }

    protected void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * @return the part's content type; text/plain when the part names none
     */
    public String getContentType() {
        return (contentType == null) ? "text/plain" : contentType;
    }

    /**
     * @return the offset of the content in the request body
     */
    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    protected void setContent(HTTPConnect connection, byte[] data, int start, int end) {
        this.start = start;
        // The length is clamped at zero: end 10 with start 12 gives 0, not -2.
        this.length = Math.max(0, end - start);
        if (name == null)
            return;
        if (fileName != null) {
            connection.request.putQuery(name, this);
            return;
        }
        String encoding = connection.request.getEncoding();
        String text;
        try {
            // The text is decoded with the request's charset, or ISO-8859-1 when the request names
            // none.
            text = new String(data, this.start, this.length, (encoding == null) ? "iso-8859-1" : encoding);
        } catch (UnsupportedEncodingException e) {
            // If the charset name is not supported, decoding falls back to the platform default.
            text = new String(data, this.start, this.length);
        }
        connection.request.putQuery(name, text);
        // Text parts are also stored as parameters, so getParam finds them the same way it finds
        // request-line values.
        connection.request.putParameter(name, text);
    }
}
