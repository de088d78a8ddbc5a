/*
 * A photo view used for printing: it records the size handed to onComponentResized as the source
 * pixel size. Once setImageHolder receives the final rendered holder, it keeps that holder's
 * render target and tells registered PageRenderedListeners. print then draws the image into the
 * margins rectangle on page 0 only, with the same rotate-to-match and fit-and-centre steps as
 * PhotoPageable.drawImage. paintContent is overridden to draw nothing.
 */
package qnext.external.services.sphoto.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.RenderTarget;
import qnext.external.services.sphoto.model.PhotoViewItem;
import qnext.external.services.sphoto.album.model.Photo;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.skin.PhotoViewSkin;

public class PhotoPrintable extends PhotoItemView implements Printable, Destroyable{
    /**
     * Null until the final image holder arrives; print needs both it and pageSize set first.
     */
    private RenderTarget renderer;
    /**
     * Created on the first addListener; holds PageRenderedListeners in the order added.
     */
    private List listeners;
    private static final double CM_PER_INCH = 2.54;
    private static final double POINTS_PER_INCH = 72.0;
    private static final double POINTS_PER_CM = 28.346456692913385;
    private Dimension pageSize;
    /**
     * Values in centimetres: origin 1 cm right and 2 cm down, a 6 × 7 cm box.
     */
    private Rectangle2D.Double margins = new Rectangle2D.Double(1, 2, 6, 7);
    // 0 = alive, 1 = destroying
    private int destroyState = 0;

    @Override
    protected void onResize(Dimension size) {
        // A size with zero width or height is ignored rather than fitted.
        if (0.0 == size.getWidth() || 0.0 == size.getHeight()) {
            return;
        }
        fitImageToSize(size);
    }

    public PhotoPrintable(PhotoViewSkin skin, Photo photo) {
        super(skin, photo);
    }

    @Override
    public void setImageHolder(ImageHolder imageHolder) {
        // Holders of other types are ignored, and a PhotoViewItem counts only once its source has
        // reached its end, so intermediate stages never notify.
        if (imageHolder instanceof PhotoViewItem) {
            PhotoViewItem item = (PhotoViewItem)imageHolder;
            if (item.getSource().getCurrent() == item.getSource().getEnd()) {
                renderer = imageHolder.getImageBuffer().toRenderTarget();
                notifyListeners(imageHolder);
            }
        }
    }

    private void printDocument() {
        PrinterJob printJob = PrinterJob.getPrinterJob();

        // The default page is kept but its paper is replaced by a fresh default Paper whose
        // imageable area covers the whole sheet, so margins are measured from the paper edge.
        PageFormat pageFormat = printJob.defaultPage();
        Paper paper = new Paper();
        paper.setImageableArea(0.0, 0.0, paper.getWidth(), paper.getHeight());
        pageFormat.setPaper(paper);
        printJob.setPrintable(this, pageFormat);

        try {
            // Print errors are only written to standard error.
            printJob.print();
        } catch (PrinterException pe) {
            System.err.println(pe);
        }
    }

    public int print(Graphics g, PageFormat format, int pageIndex) {


        // Only page 0 exists, so a job using this Printable gets one page.
        if (pageIndex == 0) {
            Graphics2D g2 = (Graphics2D) g;
            
            int pageImageWidth;
            int pageImageHeight;
            g2.translate(margins.x*POINTS_PER_CM, margins.y*POINTS_PER_CM);

            /////////////////////////////////////////////////////////////////////
            // DEBUG: RENDER ROTATION FRAME (OUTER)
            g.setColor(Color.RED);
            Rectangle2D.Double frame = new Rectangle2D.Double(0, 0, margins.width*POINTS_PER_CM, margins.height*POINTS_PER_CM);
            g2.draw(frame);
            /////////////////////////////////////////////////////////////////////

            /////////////////////////////////////////////////////////////////////
            // ROTATION
            // ORIENTATIONS MUST BE THE SAME PORTRAIT / LANDSCAPE
            if((margins.width>margins.height && pageSize.width<pageSize.height) ||
               (margins.width<margins.height && pageSize.width>pageSize.height)){ 
                pageImageWidth = pageSize.height;
                pageImageHeight = pageSize.width;
            }else{
                pageImageWidth = pageSize.width;
                pageImageHeight = pageSize.height;                
            }
            /////////////////////////////////////////////////////////////////////

            ///////////////////////////////////////////////////////////////////////
            // SCALING
            double scaleX = margins.width/pageImageWidth;
            double scaleY = margins.height/pageImageHeight;
            double scale = POINTS_PER_CM;
            if(scaleX<scaleY){
                scale *= scaleX;
                g2.translate(0, (margins.height-scaleX*pageImageHeight)*POINTS_PER_CM/2);
            }else{
                scale *= scaleY;
                if(scaleX>scaleY){
                    g2.translate((margins.width-scaleY*pageImageWidth)*POINTS_PER_CM/2, 0);
                }
            }            
            g2.scale(scale, scale);
            ///////////////////////////////////////////////////////////////////////

            /////////////////////////////////////////////////////////////////////
            // ROTATION
            if(pageSize.width != pageImageWidth){
                g2.translate(pageImageWidth, 0);
                g2.rotate(Math.PI/2);
            }            
            /////////////////////////////////////////////////////////////////////

            renderer.drawLayer(getImage2(), false, g2, 0, 0, pageSize.width, pageSize.height, null);
            return PAGE_EXISTS;
        }
        return NO_SUCH_PAGE;
    }

    @Override
    public void paintContent(Graphics graphics) {
    }

    @Override
    public void destroy(){
        // The first call marks the view as destroying and runs the parent's teardown; any later
        // call returns at once.
        if (0 == destroyState) {
            synchronized (this) {
                if (0 == destroyState) {
                    destroyState = 1;
                }
            }
        } else if (1 == destroyState) {
            return;
        }
        super.destroy();
    }
    
    @Override
    public void onComponentResized(Dimension size) {
        // Kept by reference before the parent handles the resize; PhotoPageable passes the
        // Dimension it fills from the photo's pixel properties.
        pageSize = size;
        super.onComponentResized(size);
    }

    /**
     * Duplicates are not checked, so a listener added twice is told twice.
     */
    public void addListener(PageRenderedListener listener) {
        if (null == listeners) {
            listeners = new LinkedList();
        }
        listeners.add(listener);
    }

    /**
     * Removes one registration; does nothing when no listener was ever added.
     */
    public void removeListener(PageRenderedListener listener) {
        if (null != listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Listeners run in the order added, on whichever thread calls setImageHolder.
     */
    private void notifyListeners(ImageHolder imageHolder) {
        if (null != listeners) {
            for (Iterator it = listeners.iterator(); it.hasNext();) {
                ((PageRenderedListener)it.next()).onRendered(this, imageHolder);
            }
        }
    }
}
