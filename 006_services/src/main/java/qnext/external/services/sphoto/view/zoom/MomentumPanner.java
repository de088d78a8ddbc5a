package qnext.external.services.sphoto.view.zoom;

import java.awt.geom.Point2D;
import java.util.LinkedList;

import qnext.external.services.lib.f.a.util.Destroyable;
import qnext.external.services.lib.f.a.util.MemoryUtil;
import qnext.external.services.sphoto.core.selection.DragBounds;
import qnext.external.services.sphoto.core.selection.SelectionOverlay;

/**
 * Selection overlay that keeps a short history of end points and can hold
 * the drag extent to a given width-to-height ratio and within given bounds.
 */
class MomentumPanner extends SelectionOverlay
{

    /**
     * Ratios at or beyond this, or at or below 0.0001, leave the end point unadjusted.
     */
    private final double MAX_ZOOM_RATIO = 10000.0;

    private PointHistory history;

    public MomentumPanner() {}
    
    /**
     * Create an overlay that records its last end points.
     * @param pointHistory number of points to keep
     */
    public MomentumPanner( int pointHistory )
    {
        history = new PointHistory( pointHistory );
    }

    /**
     * Records the point and sets it as the start corner.
     * @param x start corner x ordinate
     * @param y start corner y ordinate
     */
    public void recordPosition( int x, int y )
    {
        if( null != history )
        {
            history.addPoint( x, y );
        }
        // The start point is recorded in history too, so the history mixes start and end points.
        super.setStart( x, y );
    }
    
    /**
     * @param ex1 end corner x ordinate
     * @param ey1 end corner y ordinate
     */
    @Override
    public void setEnd( double ex1, double ey1 )
    {
        if( null != history )
        {
            history.addPoint( ex1, ey1 );
        }
        super.setEnd( ex1, ey1 );
    }

    /**
     * Sets the end corner, then grows the shorter side to keep the ratio.
     * @param zoomRatio width-to-height ratio to keep
     */
    public void applyMomentum( double moveX, double moveY, double zoomRatio )
    {
        // applyMomentum calls setEnd twice; holding the bounds lock keeps both writes together.
        synchronized( bounds2 )
        {
            setEnd( moveX, moveY );
            if( (0.0001 < zoomRatio) && (MAX_ZOOM_RATIO > zoomRatio) )
            {
                double dx = bounds2.getDeltaX();
                double dy = bounds2.getDeltaY();
                double absX = Math.abs( dx );
                double absProjY = Math.abs( dy ) * zoomRatio;
                // The side that is short for the ratio is grown, never shrunk: dx 40, dy 10, ratio
                // 2 gives height 20.
                if( absProjY < absX )
                {
                    double scaledY = absX / zoomRatio;
                    double y = 0.0 < dy ? +scaledY : -scaledY;
                    bounds2.setHeight( y );
                }
                else
                {
                    double x = 0.0 < dx ? +absProjY : -absProjY;
                    bounds2.setWidth( x );
                }
                // Re-sets the end so the adjusted corner is also recorded in history.
                setEnd( bounds2.getX2(), bounds2.getY2() );
            }
        }
    }

    /**
     * Like applyMomentum, then limits the drag extent to the given bounds.
     */
    public void clampMomentum( double endX, double endY, double zoomRatio, DragBounds total )
    {
        // Nested call takes the same lock again, which Java monitors allow.
        synchronized( bounds2 )
        {
            applyMomentum( endX, endY, zoomRatio );
            if( (0.0001 < zoomRatio) && (MAX_ZOOM_RATIO > zoomRatio) )
            {
                final double minX = total.getX1();
                final double minY = total.getY1();
                final double maxX = total.getX2();
                final double maxY = total.getY2();
                double dx1 = bounds2.getDeltaX();
                double x1 = dx1;
                if( x1 > maxX )
                {
                    x1 = maxX;
                }
                else if( x1 < minX )
                {
                	x1 = -minX;
                }
                else
                {
                    x1 = Math.abs( x1 );
                }
                // Height is derived from the clamped width; if it then passes the height limits,
                // width is recomputed from the height.
                double y = x1 / zoomRatio;
                double dy1 = bounds2.getDeltaY();
                if( (0.0 < dy1) && (y > maxY) )
                {
                    y = maxY;
                    x1 = y * zoomRatio;
                }
                else if( (0.0 > dy1) && ((-1 * y) < minY) )
                {
                	y = -minY;
                	x1 = y * zoomRatio;
                }
                else
                {
                    y = Math.abs( y );
                }
                // Signs come from the original deltas, so the drag keeps its direction.
                double defX = 0.0 < dx1 ? +x1 : -x1;
                double defY = 0.0 < dy1 ? +y : -y;
                bounds2.setWidth( defX );
                bounds2.setHeight( defY );
            }
        }
    }

    /**
     * Projects the end point onto the current drag direction through the
     * latest recorded point, then clamps the result.
     */
    public void moveAlongHistory( int endX, int endY, double zoomRatio, DragBounds total )
    {
        synchronized( bounds2 )
        {
            final double miniX = bounds2.getDeltaX();
            final double miniY = bounds2.getDeltaY();
            // A zero-length drag has no direction, so the end point is clamped as given.
            final double miniV = (miniX * miniX) + (miniY * miniY);
            if( 0.0 < miniV )
            {
                // Index 0 is the newest recorded point; it needs a history created with a size of
                // at least one.
                Point2D.Double testPoint = history.getPoint( 0 );
                final double testX1 = testPoint.x;
                final double testY1 = testPoint.y;
                final double testX2 = endX;
                final double testY2 = endY;
                // Scalar projection of the move onto the drag vector, divided by its squared
                // length.
                final double cosTheta = (((testX2 - testX1) * miniX) + ((testY2 - testY1) * miniY)) / miniV;
                final double absX = cosTheta * miniX;
                final double absY = cosTheta * miniY;
                clampMomentum( testX1 + absX, testY1 + absY, zoomRatio, total );
            }
            else
            {
                clampMomentum( endX, endY, zoomRatio, total );
            }
        }
    }

	/**
	 * @see qnext.external.services.sphoto.core.selection.SelectionOverlay#destroy()
	 */
	@Override
	public void destroy()
	{
		MemoryUtil.release( history );
		history = null;
		super.destroy();
	}

    protected class PointHistory implements Destroyable
    {
        private LinkedList points = new LinkedList();

        public PointHistory( int size )
        {
            for( int j = 0; j < size; j++ )
            {
                Point2D.Double newPoint = new Point2D.Double();
                points.addFirst( newPoint );
            }
        }

        /** Reuses the oldest point as the newest one */
        public void addPoint( double endX, double endY )
        {
            Point2D.Double newPoint = (Point2D.Double) points.getLast();
            newPoint.x = endX;
            newPoint.y = endY;
            points.addFirst( newPoint );
            points.removeLast();
        }

        public Point2D.Double getPoint( int index )
        {
            return (Point2D.Double) points.get( index );
        }
        
		/**
		 * @see qnext.external.services.lib.f.a.util.Destroyable#destroy()
		 */
		public void destroy()
		{
			points.clear();
			points = null;
		}
        
    }
}
