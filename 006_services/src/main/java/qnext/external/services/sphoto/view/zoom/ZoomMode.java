/*
 * Defines a fixed set of zoom-function constants, each wrapping a private integer id. The private
 * constructor means the five public instances are the only ones, so callers can compare them by
 * reference, and toString maps the id back to a display name.
 */
package qnext.external.services.sphoto.view.zoom;

/**
 * Indicates which zoom function is active.
 */
public class ZoomMode
{

    /**
     * These ids are used only inside this class; toString must be kept in step with them.
     */
    private static final int UNDEFINED_ID = 0;
    private static final int PAN_ID = 1;
    private static final int ZOOM_IN_ID = 2;
    private static final int ZOOM_OUT_ID = 3;
    private static final int ZOOM_REGION_ID = 4;

    public static final ZoomMode UNDEFINED = new ZoomMode( UNDEFINED_ID );
    public static final ZoomMode PAN = new ZoomMode( PAN_ID );
    public static final ZoomMode ZOOM_IN = new ZoomMode( ZOOM_IN_ID );
    public static final ZoomMode ZOOM_OUT = new ZoomMode( ZOOM_OUT_ID );
    public static final ZoomMode ZOOM_INTO_REGION = new ZoomMode( ZOOM_REGION_ID );

    private int mode;
 
    private ZoomMode( int mode )
    {
        this.mode = mode;
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
    	final String typeName;
        if( UNDEFINED_ID == mode )
        {
        	typeName = "Undefined";
        }
        else if( PAN_ID == mode )
        {
        	typeName = "Pan";
        }
        else if( ZOOM_IN_ID == mode )
        {
        	typeName = "Zoom In";
        }
        else if( ZOOM_OUT_ID == mode )
        {
        	typeName = "Zoom Out";
        }
        else if( ZOOM_REGION_ID == mode )
        {
        	typeName = "Zoom Into Region";
        }
        else
        {
        	// None of the five constants reach this branch; it covers any other id.
        	typeName = "Unexpected";
        }
        return typeName;
    }
    
}
