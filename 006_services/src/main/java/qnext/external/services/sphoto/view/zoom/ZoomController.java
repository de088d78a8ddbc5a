package qnext.external.services.sphoto.view.zoom;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.lib.image.ImageScaling;
import qnext.external.services.lib.image.ScaledRect;
import qnext.external.services.lib.util.BinarySearch;
import qnext.external.services.lib.util.MathUtil;
import qnext.external.services.sphoto.core.PhotoSettings;
import qnext.external.services.sphoto.core.selection.PhotoItemView;
import qnext.external.services.sphoto.listener.PhotoActionListener;
import qnext.external.services.sphoto.sync2.PhotoSyncSender;
import qnext.external.services.sphoto.viewer.ViewMetrics;
import qnext.external.services.sphoto.client.RoiViewer.ContainerModeMarker;
import qnext.external.services.debuglog.DebugLog;
import qnext.external.services.lib.holder.Message;

/**
 * Zoom operations on an image. Uses scale factor and screen location to
 * cause a view (viewport) to seem to zoom into and out.
 */
public class ZoomController implements Destroyable {

    static
    {
    	if( null != PhotoSettings.FIELD_C )
    	{
    	    DebugLog.addFileStream( PhotoSettings.FIELD_C, "./services/KDbg_Photo_ViewImageCompProc.txt", 0 );
    	}
    }

	/** Fully zoomed-out scale factor */
	public static final double UNIT_ZOOM = 1.0;
	/** Square root of 2.0 */
	public static final double SQRT_2 = Math.sqrt(2.0);

	/** Screen view and scale factor to the visible image */
	private ViewTransform viewport;
	/** Allows displaying scaled images and forwarding zoom controls */
	private PhotoItemView host;
	/** Base parameters describing this image */
	private ViewMetrics model;
	/** Saved viewport states, oldest first */
	private Stack history = new Stack();
	/** Receives the visible image after each zoom */
	private PhotoSyncSender listener;
	/** Image last set with setImage, used when resetting the zoom */
	private ScaledRect pendingImage;

    private boolean introShown;

	/** Steps in the ratio of view-to-image when zooming in and out */
    private static final double[] ZOOM_STEPS = {0.1, 0.12, 0.15, 0.2, 0.25, 0.3, 0.4, 0.5, 0.6, 0.8, 1.0};
    /** Rounding precision for zoom steps */
    private static final double EPSILON = 0.001;

    /**
     * Construct controls for scaling an image to fit a view
     */
	public ZoomController( PhotoItemView host )
	{
		this.host = host;
		this.model = host.getImageSettings();
		viewport = new ViewTransform( host );
	}

	/**
	 * @param scale factor multiplied to zoom, (scale > 1.0) = in
	 */
	public int zoomAtCenter( double scale )
	{
		// Halves the component size with a shift, so an odd width or height rounds down, e.g. 801
		// gives x 400.
		return zoomAt( scale, (host.getComponent().getWidth() >> 1), (host.getComponent().getHeight() >> 1) );
	}

	/**
	 * Changes the scaling of the image about a point on (or off) the screen
	 *
     * @param scale factor multiplied to zoom, (scale > 1.0) = in
     * @param x1 screen x of the zoom center, -1 together with y1 for the view center
     * @param y1 screen y of the zoom center, -1 together with x1 for the view center
     * @return 0 when zoomed, 3 when the zoom was refused
	 */
	public int zoomAt( double scale, int x1, int y1 )
	{
	    // A null crop means canZoom refused the scale; nothing is loaded or sent in that case.
	    ScaledRect cropped = zoomImageAt( scale, x1, y1 );
	    int action1;
	    if( null != cropped )
	    {
	        // The image is committed before the listener hears of it, so history gets the new
	        // state first when the host loads it.
	        commitImage( cropped );
	        action1 = 0;
	        notifyListener( cropped );
	    }
	    else
	    {
	        action1 = 3;
	    }
        return action1;
	}

    /**
     * Zooms in on a point located in the view
     *
     * @return 0 when zoomed, 2 when the zoom was refused
     */
	public int zoomInAt( int x, int y )
	{
        ScaledRect cropped = zoomImageAt( zoomFactor( false ), x, y );
        int action;
        if( null != cropped )
        {
            commitImage( cropped );
            action = 0;
            notifyListener( cropped );
        }
        else
        {
            action = 2;
        }
		return action;
	}

	/**
	 * Zoom into a region described in screen pixels
	 */
	public int zoomToRegion( Rectangle screenRect )
	{
		final int w1 = screenRect.width;
		final int h1 = screenRect.height;
		final int result;
		if( (0 < w1) && (0 < h1) )
		{
			final int x2 = screenRect.x + (w1 >> 1);
			final int y2 = screenRect.y + (h1 >> 1);
			final double w = host.getComponent().getWidth();
			final double h = host.getComponent().getHeight();
			// The factor is the ratio of geometric-mean sides, so area is matched rather than
			// either side: a 100x100 region in an 800x200 view gives sqrt(160000)/100 = 4.0.
			final double s = Math.sqrt( w1 * h1 );
			result = zoomAt( Math.sqrt( w * h ) / s, x2, y2 );
		}
		else
		{
			// An empty or negative-sized region is refused without touching the viewport.
			result = 2;
		}
		return result;
	}

	/**
	 * Reduce the zoom about a point on the screen
	 *
	 * @return 0 when zoomed, 3 when the zoom was refused
	 */
	public int zoomOutAt( int x, int y )
	{
        ScaledRect cropped = zoomImageAt( zoomFactor( true ), x, y );
        int action;
        if( null != cropped )
        {
            commitImage( cropped );
            action = 0;
            notifyListener( cropped );
        }
        else
        {
            action = 3;
        }
		return action;
	}

	private synchronized ScaledRect zoomImageAt( double scale, int screenX, int screenY )
	{
		// Must run before the viewport is changed, since a refused zoom has to leave the view as
		// it was.
		if( false == canZoom( scale ) )
		{
			return null;
		}
		double newZoom = viewport.getZoom() * scale;
		// The zoom never drops below UNIT_ZOOM, even if scale would take it lower; the pan below
		// still uses the unclamped scale.
		if( UNIT_ZOOM > newZoom )
		{
			newZoom = UNIT_ZOOM;
		}
        // The right and bottom edges are read before any setViewLeft or setViewTop call, because
        // those calls move them.
        double imageX1 = viewport.getViewRight();
        double imageY1 = viewport.getViewBottom();
        // Both ordinates must be -1 to select the view-center branch; one -1 alone is used as a
        // real screen point.
        if( (-1 != screenX) && (-1 != screenY) )
		{
			// center the new view on the image point under the screen point
			final double unitX = viewport.toImageX( screenX );
			final double unitY = viewport.toImageY( screenY );
			// Half the view size divided by scale: the new view spans 1/scale of the old, centered
			// on the point.
			final double scale2 = UNIT_ZOOM / (2.0 * scale);
			viewport.setPanX( unitX - (scale2 * viewport.getViewWidthUnits()) );
			viewport.setPanY( unitY - (scale2 * viewport.getViewHeightUnits()) );
		}
		else
		{
			// scale the view about its own center
			final double imageX0 = viewport.getViewLeft();
			final double imageY0 = viewport.getViewTop();
			final double imageXc = 0.5 * (imageX1 + imageX0);
			final double imageYc = 0.5 * (imageY1 + imageY0);
			final double scale2 = UNIT_ZOOM / scale;
			// Each edge moves toward the center by 1/scale, e.g. scale 2 with left 0 and center
			// 100 gives left 50.
			viewport.setPanX( (scale2 * (imageX0 - imageXc)) + imageXc );
			viewport.setPanY( (scale2 * (imageY0 - imageYc)) + imageYc );
		}
		viewport.setZoom( newZoom );
		return cropVisibleImage();
	}

	/**
	 * @return The image that is visible though the viewport
	 */
	private ScaledRect cropVisibleImage()
	{
		final Rectangle2D.Double area = model.getFitRect();
		double width = viewport.getViewWidthUnits();
		double height = viewport.getViewHeightUnits();
		double x = viewport.getViewLeft();
		double y = viewport.getViewTop();
		final double x2 = viewport.getViewRight();
		final double y2 = viewport.getViewBottom();
        // Views hanging past the right or bottom edge of the fit rectangle are shifted back first,
        // and then the left and top limits win if the view is larger than the area.
        final double negativeX = x2 - area.width;
		if( 0.0 < negativeX )
		{
		    x -= negativeX;
		}
		final double negativeY = y2 - area.height;
		if( 0.0 < negativeY )
		{
		    y -= negativeY;
		}
		if( area.x > x )
		{
		    x = area.x;
		}
		if( area.y > y )
		{
		    y = area.y;
		}
		// Width and height are trimmed only after the origin is settled, so the crop never runs
		// past the fit area.
		if( area.getWidth() < (x + width) )
		{
			width = area.getWidth() - x;
		}
		if( area.getHeight() < (y + height) )
		{
			height = area.getHeight() - y;
		}
		final Rectangle2D.Double bound = new Rectangle2D.Double();
		bound.setRect( x, y, width, height );
        ScaledRect cropped = new ScaledRect();
		cropped.setRect( bound );
		cropped.setScale( viewport.getScreenScale() );
        // The clamped origin is written back, so the viewport itself never stays outside the image
        // after a crop.
        viewport.setPanX( x );
        viewport.setPanY( y );
        return cropped;
	}

    /**
     * Fit the image to fill the view
     */
	public synchronized void fitImage( final ScaledRect image )
	{
		final int w = host.getComponent().getWidth();
		final int h = host.getComponent().getHeight();
		// A component that is not laid out yet (zero size) leaves the viewport unchanged.
		if( (0 < w) && (0 < h) )
		{
			final int scaledWidth = model.getResolutionWidth();
			final int scaledHeight = model.getResolutionHeight();
			final int screenScale = ImageScaling.fitDimension( w, h, scaledWidth, scaledHeight );
			final Rectangle2D.Double imageBounds = image.getRect();
			final double imageScale = image.getScale();
			double imageFitScale;
			if( PhotoSettings.PHOTO_SYNC_MODE.equals( "RoiOnly" ) )
			{
				// scale factor that forces the ROI to fit the current screen
				imageFitScale = Math.min( (w / imageBounds.width), (h / imageBounds.height) );				
			}
			else
			{
				// keep the image scale unless the ROI would not fit the screen
				imageFitScale = Math.min( (w < (imageBounds.width * imageScale)) ? (w / imageBounds.width) : imageScale,
						(h < (imageBounds.height * imageScale)) ? (h / imageBounds.height) : imageScale );
			}
			// center the scaled image at the host screen
			viewport.setPanX( imageBounds.getCenterX() - ((w / imageFitScale) / 2.0) );
			viewport.setPanY( imageBounds.getCenterY() - ((h / imageFitScale) / 2.0) );
			// Zoom is stored relative to the fitted screen scale, so a full fit of the whole image
			// is UNIT_ZOOM.
			viewport.setZoom( imageFitScale / screenScale );
			commitImage( cropVisibleImage() );
		}
	}

	/**
	 * Load the first or a new image into view
	 *
	 * @param image at current resolution
	 */
	public void setImage( ScaledRect image )
	{
		// Stored even when null, which makes resetZoom fall back to the current view instead of
		// refitting.
		pendingImage = image;
		if( image != null )
		{
			fitImage( image );
		}
	}

	public synchronized ScaledRect getVisibleImage()
	{
		return cropVisibleImage();
	}

	/**
	 * Shift viewport by relative distance
	 *
	 * @param screenX horizontal distance in screen pixels
	 * @param screenY vertical distance in screen pixels
	 */
	public synchronized ScaledRect panBy( int screenX, int screenY )
	{
		// The view moves opposite to the drag, so dragging right shows content further left.
		final double imageX = viewport.toImageLength( screenX );
		final double imageY = viewport.toImageLength( screenY );
		viewport.setPanX( viewport.getViewLeft() - imageX );
		viewport.setPanY( viewport.getViewTop() - imageY );
		return cropVisibleImage();
	}

	protected boolean canZoom( final double scale )
	{
		boolean forward;
		final int w = model.getResolutionWidth();
		final int h = model.getResolutionHeight();
		final int cw = host.getComponent().getWidth();
		final int ch = host.getComponent().getHeight();
		if( (-1 != w) && (-1 != h) )
		{
			// compare the requested screen scale against resolution times view size
			final int subW = w * cw;
			final int subH = h * ch;
			final double requested = viewport.getScreenScale() * scale;
			// The zoom is allowed only while the requested scale stays below both limits.
			forward = (subW > requested) && (subH > requested);
		}
		else
		{
			// resolution unknown, allow the zoom
			forward = true;
		}
		return forward;
	}

	public ViewTransform getState()
	{
		return viewport;
	}

	/**
	 * Return image display to original state
	 */
	public void resetZoom()
	{
	    if( pendingImage != null )
	    {
	        fitImage( pendingImage );
	    }
	    else {
	        viewport.setZoom( Math.max( UNIT_ZOOM, viewport.getZoom() ) );
	        pushImageToView();
	    }
        // After a reset the history holds exactly one state, the reset view.
        history.clear();
        pushHistory();
	}

    /**
     * Sends the container mode message to the action listener only once
     */
    private void showIntroOnce( PhotoActionListener actionListener )
    {
        if( false == introShown )
        {
            introShown = true;
            // Later calls skip this; introShown is never cleared here.
            actionListener.onPhotoAction( new Message( new ContainerModeMarker() ) );
        }
    }

	protected void pushImageToView()
	{
        PhotoActionListener actionListener = host.getOutSelectView();
        if( actionListener != null )
        {
            showIntroOnce( actionListener );
            final ScaledRect cropped = getVisibleImage();
            host.showImage( cropped );
		    notifyListener( cropped );
        }
	}

	/**
	 * Push the current viewport to the presentation layer
	 */
	public void commitImage( ScaledRect cropped )
	{
        PhotoActionListener actionListener = host.getOutSelectView();
        if( actionListener != null )
        {
            showIntroOnce( actionListener );
            // History grows only when the host accepts the image.
            if( true == host.loadImage( cropped ) )
            {
                pushHistory();
            }
        }
	}

	protected void pushHistory()
	{
	    ZoomSnapshot view = viewport.getState();
		history.push( view );
	}

	/**
	 * @param level number of states to step back, or -1 for the oldest state
	 */
	public void goBack( int level )
	{
		final int n = history.size();
		ZoomSnapshot ancestor = null;
		if( 0 < level )
		{
		    // always keep the oldest state
			final int back = Math.min( level, (n - 1) );
			if( 0 < back )
			{
				for( int j = 0; j < back; j++ )
				{
					history.pop();
				}
				ancestor = (ZoomSnapshot) history.peek();
			}
		}
		else if( -1 == level )
		{
	        // An empty history leaves the view as it is.
	        if( 0 < n )
	        {
	            ancestor = (ZoomSnapshot) history.get( 0 );
	            history.clear();
	            history.push( ancestor );
	        }
		}
		if( null != ancestor )
		{
		    // The old image is cleared before restoring, then the restored view is shown and sent
		    // to the listener.
		    host.clearImage();
			viewport.setState( ancestor );
			pushImageToView();
		}
	}

	/**
	 * @return Screen scale relative to the largest fitted image dimension
	 */
	public double getZoomRatio()
	{
		final int scale = viewport.getScreenScale();
		return calcScale( scale );
	}

	public double fitScale( int w, int h )
	{
		final double zoomFit;
		// Wider-than-view images fit by width, others by height.
		if( model.getScale() > ((double) w / h) )
		{
			zoomFit = w / (double) model.getResolutionWidth();
		}
		else
		{
			zoomFit = h / (double) model.getResolutionHeight();
		}
		return zoomFit;
	}

	private double calcScale( final int screenScale )
	{
        final int maxDimension = model.getMaxDimension();
        final int fittedWidth = model.getResolutionWidth();
        final int fittedHeight = model.getResolutionHeight();
		final double multiplier;
		if( (-1 != fittedWidth) && (-1 != fittedHeight) )
		{
			// Uses the larger fitted side; falls back to the max dimension when the fitted size is
			// unknown (-1).
			multiplier = Math.max( fittedWidth, fittedHeight );
		}
		else
		{
			multiplier = maxDimension;
		}
		return screenScale / multiplier;
	}

	private static double nextZoomStep( final double zoomScale, boolean out )
	{
        final double magnitudeSupSmall = MathUtil.log10Scaled( zoomScale );
        final double magnitude = Math.ceil( magnitudeSupSmall );
		// Normalizes to a mantissa under the next power of ten, rounded to EPSILON so values such
		// as 0.1999999 match table entries.
		double magScale = Math.pow( 10.0, magnitude );
		double large = zoomScale / magScale;
		large /= EPSILON;
		final double largeSmall = Math.round( large );
		final double rounded = largeSmall * EPSILON;
		int step = BinarySearch.findIndex( ZOOM_STEPS, rounded, out );
		if( 0 > step )
		{
			// below the table: wrap to the previous power of 10
			step = ZOOM_STEPS.length - 2;
			magScale /= 10.0;				
		}
		else if( step >= ZOOM_STEPS.length )
		{
			// above the table: wrap to the next power of 10
			step = 1;
			magScale *= 10.0;
		}
		return ZOOM_STEPS[step] * magScale;
	}

	/**
	 * The scale factor that moves the zoom to the next step of ZOOM_STEPS.
	 *
	 * @param out true to step out, false to step in
	 */
	protected double zoomFactor( boolean out )
    {
        double ratio = UNIT_ZOOM;
        final int resolutionWidth = model.getResolutionWidth();
        final int resolutionHeight = model.getResolutionHeight();
        if( (-1 != resolutionWidth) && (-1 != resolutionHeight) )
        {
            final double screenScale = viewport.getScreenScale();
            final int divide = Math.max( resolutionWidth, resolutionHeight );
            if( 0 < divide )
            {
                // Current zoom as screen pixels per image pixel of the longest side.
                final double current = screenScale / divide;
                double inc = nextZoomStep( current, out );
                // below 3% the steps are whole percents, never less than 1%
                if( 0.03 > inc )
                {
                    if( 0.02 > inc )
                    {
                        if( 0.01 > inc )
                        {
                            inc = 0.01;
                        }
                        else
                        {
                        	if( out )
                    		{
                        	inc = 0.01;
                    		}
                        	else
                        	{
                                inc = 0.02;
                        	}
                        }
                    }
                    else
                    {
                        if( out )
                        {
                            inc = 0.02;
                        }
                        else
                        {
                            inc = 0.03;
                        }
                    }
                }
                // Returned as a multiplier on the current zoom, e.g. 0.25 from 0.2 gives 1.25;
                // with unknown size it stays 1.0.
                ratio = inc / current;
                if( null != PhotoSettings.FIELD_C )
                {
                    DebugLog.log( PhotoSettings.FIELD_C, "; Zoom Cur: " + current + "; Zoom Next: " + inc + "; Scale Increase Rounded: " + ratio );
                }
            }
        }
        return ratio;
	}

	/**
	 * @return Model for which this zooms an image
	 */
	public ViewMetrics getModel()
	{
		return model;
	}

	public void setListener( PhotoSyncSender state )
	{
		listener = state;
	}

	public void notifyListener( ScaledRect cropped )
	{
		// Images go out only while the sender reports ready; others are dropped, not queued.
		if( ( listener != null ) && listener.getEnabled() )
		{
			listener.sendImage( -1, cropped );
		}
	}

	/**
     * @see qnext.external.services.lib.f.a.util.Destroyable#destroy()
     */
	public void destroy()
	{
        // Fields are nulled, so any call after destroy fails.
        MemoryUtil.release( new Object[]
        { viewport, history } );
        viewport = null;
        history = null;
		host = null;
		model = null;
	}
}
