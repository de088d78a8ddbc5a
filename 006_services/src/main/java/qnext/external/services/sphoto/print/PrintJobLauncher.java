/*
 * Prints one photo three times on a 21 × 29.7 cm page: two 10 × 15 cm areas side by side across
 * the top and one 15 × 10 cm area below them. The job runs on a new thread, so printLabels returns
 * at once while PhotoPageable's print waits for each photo to render.
 */
package qnext.external.services.sphoto.print;

import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterJob;

import qnext.external.services.sphoto.viewer.PhotoItem;

public class PrintJobLauncher {

    public void printLabels(final PhotoItem item){
        Thread t = new Thread(new Runnable() {

            public void run() {
                PrinterJob printJob = PrinterJob.getPrinterJob();
                printJob.setPageable(new PhotoPageable(new PhotoItem[]{
                    item, item, item},
                    new PageLayout(21.0, 29.7, new Rectangle2D.Double[]{
                        new Rectangle2D.Double(0.33, 0.5, 10.0, 15.0),
                        new Rectangle2D.Double(10.66, 0.5, 10.0, 15.0),
                        new Rectangle2D.Double(3.5, 16, 15.0, 10.0)
                    })));
                try {
                    // print() runs without a dialog; failures are only printed.
                    printJob.print();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        t.start();


    }

}
