/*
 * Contract for a report: it supplies a layout string and writes itself.
 */
package qnext.external.services.sphoto.connector;

public interface ReportWriter {

    /**
     * New line constant
     */
    public static final String NEWLINE = "\n";

    public String getLayout();

    public void write();
}
