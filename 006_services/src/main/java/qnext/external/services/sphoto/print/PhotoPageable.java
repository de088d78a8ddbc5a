/*
 * Prints a list of photos by filling each page's layout areas in order, one photo per area. All
 * pages share one PageFormat and use this object as their Printable. For each photo, print renders
 * a fresh PhotoPrintable view and blocks until it reports the finished image. It then draws that
 * image into its area, turned to match the area's orientation and scaled to fit without
 * distortion.
 */
package qnext.external.services.sphoto.print;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.util.concurrent.atomic.AtomicBoolean;

import qnext.external.services.common.data.interf.ObjectListener;
import qnext.external.services.lib.processing.BuildGraph;
import qnext.external.services.lib.processing.DynamicFilter;
import qnext.external.services.lib.image.ImageHolder;
import qnext.external.services.lib.image.RenderTarget;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.sphoto.viewer.PhotoItem;
import qnext.external.services.sphoto.album.model.Photo;

public class PhotoPageable implements Pageable, Printable {

    private final PageLayout layout;
    private final int pageCount;
    private final PhotoItem[] documents;

    public PhotoPageable(PhotoItem[] photoItems, PageLayout layout){
        this.documents = photoItems;
        this.layout = layout;
        // The page count rounds up: 7 photos on a 3-area layout give 7 / 3 = 2 plus 1 for the
        // remainder, so 3 pages; a layout with no areas makes this division throw
        // ArithmeticException.
        int pages = documents.length/layout.getAreaCount();
        if(documents.length % layout.getAreaCount() != 0){
            pages++;
        }
        pageCount = pages;
    }

    public int getNumberOfPages(){
        return pageCount;
    }

    public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException{
        return layout.getPageFormat();
    }

    public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
        return this;
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
        
        Rectangle2D.Double[] areas = layout.getAreas();

        // The page index picks a slice: with 3 areas and 7 photos, page 2 starts at photo 6 and
        // ends at min(9, 7) - 1 = 6, so only area 0 is filled; page 3 starts at 9 and does not
        // exist.
        int startPhotoIndex = pageIndex * areas.length;
        if(startPhotoIndex >= documents.length){
            return Printable.NO_SUCH_PAGE;
        }
        int endPhotoIndex = Math.min(startPhotoIndex+areas.length, documents.length)-1;
        for(int item = startPhotoIndex; item <= endPhotoIndex; item++){
            // Each photo gets its own Graphics copy so the translate, scale and rotate in
            // drawImage don't carry over to the next area.
            Graphics2D g2 = (Graphics2D)graphics.create();
            renderPage(g2, documents[item], areas[item-startPhotoIndex]);
            g2.dispose();
        }


        
        return Printable.PAGE_EXISTS;
    }

    private void renderPage(final Graphics2D graphics, PhotoItem model, final Rectangle2D.Double area){
        // The copy shares the model's data item, build graph and dynamic filter but gets its own
        // image view, which must be a PhotoPrintable or the cast below throws ClassCastException.
        final PhotoItem copy = new PhotoItem(3, model.getDataItem());
        BuildGraph buildGraph = model.getBuildGraph();
        copy.setBuildGraph(buildGraph);
        copy.setDynamicFilter(buildGraph.getDynamicFilter());
        final PhotoPrintable view = (PhotoPrintable)copy.getImageView();

        DynamicFilter mediator = copy.getDynamicFilter();
        // If wiring the view or item to the filter fails, this photo is skipped and its area stays
        // blank.
        try {
            mediator.annotate(view, "getInUpdateView", "setOutSelectView");
            mediator.accepts(view);

            mediator.annotate(copy, "getInUpdateProperty", "setOutSelectProperty");
            mediator.accepts(copy);

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        final Dimension size = new Dimension();

        // Function for sizing the photoview
        copy.getProperties().addListener(new ObjectListener(){public void onObject(Object obj){
            Photo photo = copy.getProperties();
            String w = photo.getString("Width [Pixels]");
            String h = photo.getString("Height [Pixels]");

            size.width = Integer.parseInt(w);
            size.height = Integer.parseInt(h);

            view.onComponentResized(size);
           }});
        final Object lock = new Object();
        // The flag lets the wait loop see a render that finished before waiting began, so the
        // notify is not lost.
        final AtomicBoolean done = new AtomicBoolean(false);
        // Registered before start so the render event cannot be missed; it draws into this page's
        // Graphics and then releases the waiting thread.
        view.addListener(new PageRenderedListener(){
            public void onRendered(Object sender, ImageHolder imageHolder) {
                PhotoPageable.this.drawImage(graphics, imageHolder.getImageBuffer().toRenderTarget(), size, view.getImage2(), area);
                synchronized(lock){
                    done.set(true);
                    lock.notifyAll();
                }
            }
        });

        view.start();
        copy.start();
        // block until the view has rendered the photo
        synchronized(lock){
            // renderPage, and so print, returns only after onRendered has run; an interrupt is
            // printed and waiting resumes.
            while(!done.get()){
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    private void drawImage(Graphics2D graphics, RenderTarget renderer, Dimension sourceSize, ScaledRect image, Rectangle2D.Double area){

        int pageImageWidth, pageImageHeight;
        // Moves the origin to the area's top-left corner, converting centimetres to points.
        graphics.translate(area.x * 28.346456692913385, area.y * 28.346456692913385);

        /////////////////////////////////////////////////////////////////////
        // DEBUG: RENDER ROTATION FRAME (OUTER)
        graphics.setColor(Color.RED);
        Rectangle2D.Double frame = new Rectangle2D.Double(0, 0, area.width * 28.346456692913385, area.height * 28.346456692913385);
        graphics.draw(frame);
        /////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////
        // ROTATION
        // ORIENTATIONS MUST BE THE SAME PORTRAIT / LANDSCAPE
        if((area.width>area.height && sourceSize.width<sourceSize.height) ||
           (area.width<area.height && sourceSize.width>sourceSize.height)){
            pageImageWidth = sourceSize.height;
            pageImageHeight = sourceSize.width;
        }else{
            pageImageWidth = sourceSize.width;
            pageImageHeight = sourceSize.height;
        }
        /////////////////////////////////////////////////////////////////////

        ///////////////////////////////////////////////////////////////////////
        // SCALING
        double scaleX = area.width/pageImageWidth;
        // Scales are centimetres per pixel and the smaller wins so the whole image fits, with the
        // spare space on the other axis split to centre it: a 15 × 10 cm area and a 4000 × 3000
        // image give 0.00375 and 0.00333, so scaleY wins and x shifts by (15 - 13.33) / 2 ≈ 0.83
        // cm, about 23.6 points.
        double scaleY = area.height/pageImageHeight;
        double scale = 28.346456692913385;
        if(scaleX<scaleY){
            scale *= scaleX;
            graphics.translate(0, (area.height-scaleX*pageImageHeight) * 28.346456692913385 / 2);
        }else{
            scale *= scaleY;
            if(scaleX>scaleY){
                graphics.translate((area.width-scaleY*pageImageWidth) * 28.346456692913385 / 2, 0);
            }
        }
        // After this, one user-space unit is one source pixel, so the image is drawn at its own
        // pixel size.
        graphics.scale(scale, scale);
        ///////////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////////
        // ROTATION
        if(sourceSize.width != pageImageWidth){
            // Shifting right by the rotated width and then turning 90 degrees clockwise lays the
            // source's top edge along the area's right side.
            graphics.translate(pageImageWidth, 0);
            graphics.rotate(Math.PI/2);
        }
        /////////////////////////////////////////////////////////////////////

        renderer.drawLayer(image, false, graphics, 0, 0, sourceSize.width, sourceSize.height, null);
    }    
}
